// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.IFormView;

/** An operation: its key and option. */
public class AbstractOperate {
    private final String operateKey;
    private final OperateOption option;
    private IFormView view;
    private boolean cancel;

    public AbstractOperate(String operateKey, OperateOption option) {
        this.operateKey = operateKey;
        this.option = option;
    }

    public String getOperateKey() {
        return operateKey;
    }

    /** The name of the operation: its key (the stand-in has no operation captions). */
    public LocaleString getOperateName() {
        return new LocaleString(operateKey);
    }

    public OperateOption getOption() {
        return option;
    }

    /** The view the operation runs on. */
    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public boolean isCancel() {
        return cancel;
    }

    /** Cancelled before it runs, as a cancelled beforeDoOperation does. */
    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
