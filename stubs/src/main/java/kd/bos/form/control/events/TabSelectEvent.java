// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form.control.events;

import java.util.EventObject;

/** A tab page was selected. */
public class TabSelectEvent extends EventObject {
    private final String tabKey;

    public TabSelectEvent(Object source, String tabKey) {
        super(source);
        this.tabKey = tabKey;
    }

    public String getTabKey() {
        return tabKey;
    }
}
