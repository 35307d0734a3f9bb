// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form.events;

import java.util.EventObject;

/** An event a plugin may cancel. */
public class CancelEventArgs extends EventObject {
    private boolean cancel;

    public CancelEventArgs(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
