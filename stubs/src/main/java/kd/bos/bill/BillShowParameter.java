// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

/** Opens a bill form, new or on the record with the given primary key. */
public class BillShowParameter extends FormShowParameter {
    private Object pkId;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
        if (pkId != null && getStatus() == OperationStatus.ADDNEW) {
            setStatus(OperationStatus.EDIT);
        }
    }
}
