// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.context;

import java.util.Locale;

/**
 * The context of the current request: user, org and language. One per thread; tests and the
 * example set the values through the plain setters, e.g. {@code RequestContext.get().setCurrUserId(100L)}.
 */
public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);

    private long currUserId = 1L;

    private String userName = "administrator";

    private long orgId = 1L;

    private Locale lang = Locale.SIMPLIFIED_CHINESE;

    public static RequestContext get() {
        return CURRENT.get();
    }

    /** Drops the current thread's context; the next get() starts from the defaults. */
    public static void reset() {
        CURRENT.remove();
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getUserName() {
        return userName;
    }

    public long getOrgId() {
        return orgId;
    }

    public Locale getLang() {
        return lang;
    }
}
