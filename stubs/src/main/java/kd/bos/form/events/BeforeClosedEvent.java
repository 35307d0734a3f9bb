// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form.events;

/** Before the view closes. Cancelling keeps it open. */
public class BeforeClosedEvent extends CancelEventArgs {
    public BeforeClosedEvent(Object source) {
        super(source);
    }
}
