// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.fileservice;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;

/**
 * A file service: files kept under one folder of the temp directory, addressed by a path
 * ("/a/b.pdf"). Where a path is read, a download URL is accepted too: the text after "path=" is
 * the path, and a temp-file-cache URL is read from the temp file cache.
 */
public class FileService {

    private final Path root;

    FileService(Path root) {
        this.root = root;
    }

    /** Stores the stream's bytes under the path and returns the path. */
    public String upload(String path, InputStream in) {
        Path file = locate(path);
        try {
            Files.createDirectories(file.getParent());
            Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return toPath(path);
    }

    /** The file's content; fails when there is no such file. */
    public InputStream getInputStream(String pathOrUrl) {
        if (TempFileCache.isTempUrl(pathOrUrl)) {
            return CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(pathOrUrl);
        }
        try {
            return new ByteArrayInputStream(Files.readAllBytes(locate(pathOrUrl)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The file's size in bytes; fails when there is no such file. */
    public long getFileSize(String pathOrUrl) {
        if (TempFileCache.isTempUrl(pathOrUrl)) {
            return CacheFactory.getCommonCacheFactory().getTempFileCache().getSize(pathOrUrl);
        }
        try {
            return Files.size(locate(pathOrUrl));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void delete(String pathOrUrl) {
        try {
            Files.deleteIfExists(locate(pathOrUrl));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The path of a path or download URL, always starting with "/". */
    static String toPath(String pathOrUrl) {
        String path = pathOrUrl;
        int at = path.indexOf("path=");
        if (at >= 0) {
            path = path.substring(at + "path=".length());
            int end = path.indexOf('&');
            if (end >= 0) {
                path = path.substring(0, end);
            }
            try {
                path = URLDecoder.decode(path, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        path = path.replace('\\', '/');
        while (path.startsWith("//")) {
            path = path.substring(1);
        }
        return path.startsWith("/") ? path : "/" + path;
    }

    private Path locate(String pathOrUrl) {
        Path file = root.resolve(toPath(pathOrUrl).substring(1)).normalize();
        if (!file.startsWith(root)) {
            throw new IllegalArgumentException("path outside the file service: " + pathOrUrl);
        }
        return file;
    }
}
