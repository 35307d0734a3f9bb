// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form.field.events;

import java.util.EventObject;

/** Rows were picked in an F7 picker. */
public class AfterF7SelectEvent extends EventObject {
    public AfterF7SelectEvent(Object source) {
        super(source);
    }
}
