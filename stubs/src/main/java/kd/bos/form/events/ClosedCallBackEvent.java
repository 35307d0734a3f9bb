// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form.events;

import java.util.EventObject;

/** A form shown with a close callback has closed, with the data it returned. */
public class ClosedCallBackEvent extends EventObject {
    private final String actionId;
    private final Object returnData;

    public ClosedCallBackEvent(Object source, String actionId, Object returnData) {
        super(source);
        this.actionId = actionId;
        this.returnData = returnData;
    }

    public String getActionId() {
        return actionId;
    }

    public Object getReturnData() {
        return returnData;
    }
}
