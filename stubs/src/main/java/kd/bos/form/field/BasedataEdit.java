// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;

/** The edit control of a reference (base data) field, with its F7 picker. */
public class BasedataEdit extends FieldEdit {
    public final List<BeforeF7SelectListener> beforeF7SelectListeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        beforeF7SelectListeners.add(listener);
    }

    public void fireBeforeF7Select(BeforeF7SelectEvent e) {
        new ArrayList<>(beforeF7SelectListeners).forEach(l -> l.beforeF7Select(e));
    }
}
