// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.fileservice;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The file services: attachments and images, each in its own folder under
 * {@code <java.io.tmpdir>/kd-files/}.
 */
public final class FileServiceFactory {

    private static final FileService ATTACHMENT = new FileService(folder("attachment"));

    private static final FileService IMAGE = new FileService(folder("image"));

    public static FileService getAttachmentFileService() {
        return ATTACHMENT;
    }

    public static FileService getImageFileService() {
        return IMAGE;
    }

    /** A folder under the temp directory where the stand-in keeps its files. */
    public static Path folder(String name) {
        return Paths.get(System.getProperty("java.io.tmpdir"), "kd-files", name).toAbsolutePath().normalize();
    }
}
