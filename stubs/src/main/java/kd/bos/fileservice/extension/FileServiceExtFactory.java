// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.fileservice.extension;

/**
 * The path mappings of the file services. Paths are stored as shown, so the attachment mapping
 * only makes the path absolute ("a/b.pdf" gives "/a/b.pdf").
 */
public final class FileServiceExtFactory {

    public static FileServiceExt getAttachFileServiceExt() {
        return path -> path.startsWith("/") ? path : "/" + path;
    }
}
