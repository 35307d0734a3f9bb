// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;

/** Tab pages. */
public class Tab extends Container {
    public final List<TabSelectListener> tabSelectListeners = new ArrayList<>();

    public void addTabSelectListener(TabSelectListener listener) {
        tabSelectListeners.add(listener);
    }

    /** Selects the tab page of the key; the listeners hear tabSelected. */
    public void activeTab(String tabKey) {
        props.put("activeTab", tabKey);
        TabSelectEvent evt = new TabSelectEvent(this, tabKey);
        new ArrayList<>(tabSelectListeners).forEach(l -> l.tabSelected(evt));
    }
}
