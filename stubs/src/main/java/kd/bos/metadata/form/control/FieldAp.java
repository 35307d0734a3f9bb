// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.metadata.form.control;

import kd.bos.entity.Tips;
import kd.bos.form.control.Control;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.form.ControlAp;

/** Design metadata of a field's edit control. */
public class FieldAp extends ControlAp {
    private Tips ctlTips;

    public Tips getCtlTips() {
        return ctlTips;
    }

    public void setCtlTips(Tips ctlTips) {
        this.ctlTips = ctlTips;
    }

    @Override
    protected Control newControl() {
        return new FieldEdit();
    }
}
