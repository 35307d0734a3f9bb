// Stand-in of the HR libraries, for running the plugins here.
package kd.sdk.hr.hspm.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.url.UrlService;

/**
 * Helpers of the personnel file.
 */
public final class BusinessUtils {

    /** The full download address of an attachment: its url, with this server's address put before a relative one. */
    public static String getDownUrl(DynamicObject attachment) {
        String url = attachment.getString("url");
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return UrlService.getDomainContextUrl() + (url.startsWith("/") ? url : "/" + url);
    }
}
