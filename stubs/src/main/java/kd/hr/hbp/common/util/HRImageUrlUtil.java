// Stand-in of the HR libraries, for running the plugins here.
package kd.hr.hbp.common.util;

import kd.bos.url.UrlService;

/**
 * Image addresses.
 */
public final class HRImageUrlUtil {

    /**
     * The full address of a stored image: absolute addresses are kept, a stored path is served
     * by the image download address of this server.
     */
    public static String getImageFullUrl(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return UrlService.getDomainContextUrl() + "/image/download.do?path=" + (path.startsWith("/") ? path : "/" + path);
    }
}
