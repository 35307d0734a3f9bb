// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form.control.events;

import java.util.EventObject;

/** A click on an item (a toolbar button) of a control. */
public class ItemClickEvent extends EventObject {
    private final String itemKey;

    public ItemClickEvent(Object source, String itemKey) {
        super(source);
        this.itemKey = itemKey;
    }

    public String getItemKey() {
        return itemKey;
    }
}
