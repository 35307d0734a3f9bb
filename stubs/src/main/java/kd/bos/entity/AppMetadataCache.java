// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.entity;

/** Applications by number. */
public final class AppMetadataCache {

    public static AppInfo getAppInfo(String appNumber) {
        // Any number gives an AppInfo with no lookup; the platform reads the application's
        // metadata.
        return new AppInfo(appNumber);
    }
}
