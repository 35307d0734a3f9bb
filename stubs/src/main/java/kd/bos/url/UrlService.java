// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.url;

/**
 * Addresses of this server. The domain comes from the System property "domain.contextUrl",
 * by default "http://localhost:8080/app" (this machine).
 */
public final class UrlService {

    /** The server address with its context path, without a trailing slash. */
    public static String getDomainContextUrl() {
        String url = System.getProperty("domain.contextUrl", "http://localhost:8080/app");
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
