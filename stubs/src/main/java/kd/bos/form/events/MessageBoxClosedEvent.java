// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.MessageBoxResult;

/** A confirmation was answered. */
public class MessageBoxClosedEvent extends EventObject {
    private final String callBackId;
    private final MessageBoxResult result;
    private final String customVaule;

    public MessageBoxClosedEvent(Object source, String callBackId, MessageBoxResult result, String customVaule) {
        super(source);
        this.callBackId = callBackId;
        this.result = result;
        this.customVaule = customVaule;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public MessageBoxResult getResult() {
        return result;
    }

    /** The result as the lower-case name of the button: "yes", "no", "cancel" or "none". */
    public String getResultValue() {
        return result.name().toLowerCase();
    }

    public String getCustomVaule() {
        return customVaule;
    }
}
