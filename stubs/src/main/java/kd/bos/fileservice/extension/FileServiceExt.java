// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.fileservice.extension;

/**
 * Maps the path shown in a URL to the path the file service stores the file under.
 */
public interface FileServiceExt {

    String getRealPath(String path);
}
