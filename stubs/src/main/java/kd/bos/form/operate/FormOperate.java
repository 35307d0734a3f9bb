// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.ListSelectedRowCollection;

/** An operation of a form or list, with the rows it acts on. */
public class FormOperate extends AbstractOperate {
    private final ListSelectedRowCollection listSelectedData;

    public FormOperate(String operateKey, OperateOption option, ListSelectedRowCollection listSelectedData) {
        super(operateKey, option);
        this.listSelectedData = listSelectedData;
    }

    public ListSelectedRowCollection getListSelectedData() {
        return listSelectedData;
    }
}
