// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form.control.events;

import java.util.EventObject;

/** Hears clicks on a control; the event's source is the control. */
public interface ClickListener {
    default void click(EventObject evt) {
    }
}
