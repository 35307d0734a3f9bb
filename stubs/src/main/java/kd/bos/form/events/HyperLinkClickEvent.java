// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form.events;

import java.util.EventObject;

/** A click on a hyperlink of a field. */
public class HyperLinkClickEvent extends EventObject {
    private final String fieldName;

    public HyperLinkClickEvent(Object source, String fieldName) {
        super(source);
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }
}
