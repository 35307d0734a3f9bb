/*
 * A dialog for editing family members. It fills its grid from the serialized family rows its
 * parent passes in, and on "determine" it sends the edited rows back and closes. The parent owns
 * both ends of the exchange: it writes the rows under "param_fammem" and reads the reply under
 * "return_dataflag", each a Base64-serialized list of rows.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 家庭成员更新
 */
public class AppEdiFamUpdatePlugin extends AbstractFormPlugin {

    /** The fields of a family row that the dialog shows and returns. */
    private static final String[] FAMILY_FIELDS = {"memtitle", "memberrel", "menname", "membirth", "mempolitlook",
        "mempolstatus", "memunit", "memtype"};

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The system's family rows arrive as a Base64-serialized list under param_fammem.
        String famStr = (String) this.getView().getFormShowParameter().getCustomParam("param_fammem");
        // Without the parameter the grid keeps whatever the new data created.
        if (famStr == null) {
            return;
        }
        List<DynamicObject> famDynObjList = (List<DynamicObject>) SerializationUtils.deSerializeFromBase64(famStr);// NOSONAR
        // The grid is cleared before the rows are created, so the passed rows replace any default
        // rows rather than being appended. This also makes the row indices 0..n-1 line up with the
        // list.
        this.getView().getModel().deleteEntryData("entryentity");
        this.getView().getModel().batchCreateNewEntryRow("entryentity", famDynObjList.size());
        for (int num = 0; num < famDynObjList.size(); num++) {
            for (String field : FAMILY_FIELDS) {
                // Each value is copied by field name, so every passed row must carry all the
                // FAMILY_FIELDS properties.
                this.getView().getModel().setValue(field, famDynObjList.get(num).get(field), num);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // Only the "determine" operation returns data; any other operation leaves the dialog open
        // with nothing sent.
        if ("determine".equals(args.getOperateKey())) {
            // The parent reads the rows under return_dataflag, as the resume update returns its own.
            List<DynamicObject> dynObjList = new ArrayList<>(this.getView().getModel().getEntryEntity("entryentity"));
            Map<String, String> map = new HashMap<>(1);
            map.put("return_dataflag", SerializationUtils.serializeToBase64(dynObjList));
            this.getView().returnDataToParent(map);
            // The dialog closes only after the data has been handed to the parent.
            this.getView().close();
        }
    }
}
