// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.metadata.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.Control;

/** Design metadata of a control: its key; it builds the control's runtime metadata and the control. */
public abstract class ControlAp {
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** The runtime metadata: id (the key) and type (the control class's simple name). */
    public Map<String, Object> createControl() {
        Map<String, Object> control = new HashMap<>();
        control.put("id", key);
        control.put("type", newControl().getClass().getSimpleName());
        return control;
    }

    /** The control of this metadata. */
    public Control buildRuntimeControl() {
        Control control = newControl();
        control.setKey(key);
        return control;
    }

    protected abstract Control newControl();
}
