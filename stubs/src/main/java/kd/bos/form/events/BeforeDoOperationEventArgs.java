// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form.events;

import kd.bos.form.operate.AbstractOperate;

/** Before an operation runs; its source is the operation. Cancelling stops it. */
public class BeforeDoOperationEventArgs extends CancelEventArgs {
    public BeforeDoOperationEventArgs(AbstractOperate source) {
        super(source);
    }
}
