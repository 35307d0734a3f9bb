// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.fileservice.FileServiceFactory;
import kd.bos.url.UrlService;

/**
 * Files kept for a while (uploads in progress, downloads offered to the user), in the folder
 * {@code <java.io.tmpdir>/kd-files/tempfile/<id>/<name>}. Each file has a URL
 * {@code <domain>/tempfile/download.do?configKey=tempfile&id=<id>}; a file read after its
 * timeout is gone.
 */
public class TempFileCache {

    private static final String MARK = "tempfile/download.do?configKey=tempfile&id=";

    private static final TempFileCache INSTANCE = new TempFileCache();

    private final Path root = FileServiceFactory.folder("tempfile");

    private final Map<String, Long> expiries = new ConcurrentHashMap<>();

    static TempFileCache get() {
        return INSTANCE;
    }

    /** True when the text is a URL of this cache. */
    public static boolean isTempUrl(String url) {
        return url != null && url.contains(MARK);
    }

    /** Keeps the stream's bytes for timeoutSeconds and returns the full URL. */
    public String saveAsFullUrl(String name, InputStream in, int timeoutSeconds) {
        String id = UUID.randomUUID().toString().replace("-", "");
        Path file = root.resolve(id).resolve(safeName(name));
        try {
            Files.createDirectories(file.getParent());
            Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        expiries.put(id, System.currentTimeMillis() + timeoutSeconds * 1000L);
        return UrlService.getDomainContextUrl() + "/" + MARK + id;
    }

    /** Keeps the bytes for timeoutSeconds and returns the full URL. */
    public String saveByteAsUrl(String name, byte[] data, int timeoutSeconds) {
        return saveAsFullUrl(name, new ByteArrayInputStream(data), timeoutSeconds);
    }

    /** The content of a URL of this cache; fails when unknown or timed out. */
    public InputStream getInputStream(String url) {
        try {
            return new ByteArrayInputStream(Files.readAllBytes(locate(url)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The size in bytes of the file of a URL of this cache. */
    public long getSize(String url) {
        try {
            return Files.size(locate(url));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Path locate(String url) {
        if (!isTempUrl(url)) {
            throw new IllegalArgumentException("not a temp file URL: " + url);
        }
        String id = url.substring(url.indexOf(MARK) + MARK.length());
        int end = id.indexOf('&');
        id = end >= 0 ? id.substring(0, end) : id;
        Long expiry = expiries.get(id);
        if (expiry == null || expiry < System.currentTimeMillis()) {
            throw new IllegalStateException("temp file not found or timed out: " + url);
        }
        try (java.util.stream.Stream<Path> files = Files.list(root.resolve(id))) {
            return files.findFirst().orElseThrow(() -> new IllegalStateException("temp file missing: " + url));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String safeName(String name) {
        String plain = name == null ? "" : name.trim().replace('/', '_').replace('\\', '_');
        return plain.isEmpty() || ".".equals(plain) || "..".equals(plain) ? "file" : plain;
    }
}
