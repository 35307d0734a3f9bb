// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form.field;

import kd.bos.form.control.Control;

/** The edit control of a field. */
public class FieldEdit extends Control {
    public void setMustInput(boolean mustInput) {
        props.put("mustinput", mustInput);
    }
}
