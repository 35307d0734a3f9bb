// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form.field.events;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.events.CancelEventArgs;

/** The F7 picker of a filter column of a list is about to open. */
public class BeforeFilterF7SelectEvent extends CancelEventArgs {
    private final String fieldName;
    private final Map<String, Object> customParams = new HashMap<>();

    public BeforeFilterF7SelectEvent(Object source, String fieldName) {
        super(source);
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }
}
