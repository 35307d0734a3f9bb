// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.metadata.form.control;

import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.metadata.form.ControlAp;

/** Design metadata of a label and its text. */
public class LabelAp extends ControlAp {
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    @Override
    protected Control newControl() {
        Label label = new Label();
        label.setText(name);
        return label;
    }
}
