// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.util;

/**
 * Reads settings. The settings are the JVM's System properties.
 */
public final class ConfigurationUtil {

    public static String getString(String key) {
        return System.getProperty(key);
    }
}
