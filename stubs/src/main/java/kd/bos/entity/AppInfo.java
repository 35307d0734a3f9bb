// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.entity;

/** An application, known by its number. */
public class AppInfo {

    private final String number;

    public AppInfo(String number) {
        this.number = number;
    }

    /** The application id; here the application number serves as its id. */
    public String getId() {
        return number;
    }
}
