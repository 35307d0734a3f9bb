// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.license;

/**
 * Result of {@link LicenseServiceHelper#check}: whether the licence passed and the message.
 */
public class LicenseCheckResult {

    private final boolean pass;

    private final String message;

    public LicenseCheckResult(boolean pass, String message) {
        this.pass = pass;
        this.message = message;
    }

    public boolean isPass() {
        return pass;
    }

    public String getMessage() {
        return message;
    }
}
