// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.cache;

/**
 * Entry to the caches.
 */
public class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public TempFileCache getTempFileCache() {
        return TempFileCache.get();
    }
}
