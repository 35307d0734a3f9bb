// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form.operate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;

/** Mutex locks of pages. */
public class MutexHelper {
    /** Page ids whose locks were released, in order. */
    public static final List<String> RELEASED = new ArrayList<>();

    /** Releases the locks the page holds. */
    public static void release(IFormView view) {
        // Only records the page id in RELEASED; no lock is freed here, unlike the platform's
        // helper, which releases the page's mutex locks.
        RELEASED.add(view.getPageId());
    }
}
