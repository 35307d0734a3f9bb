// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form.field;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** The edit control of an attachment field. */
public class AttachmentEdit extends FieldEdit {
    public void setDisplayProp(String displayProp) {
        props.put("displayProp", displayProp);
    }

    public void setEditSearchProp(String editSearchProp) {
        props.put("editSearchProp", editSearchProp);
    }

    /**
     * Sends the attachments (maps of uid, name, url, size, type, description) to the client, which puts
     * them into the field as a user's upload does: each becomes a bd_attachment row that the field lists;
     * a map with "delete" true takes the file of its uid out of the field. The plugins hear the field's
     * change. The last ones sent are kept in props "attachments".
     */
    @SuppressWarnings("unchecked")
    public void postBack(Object attachments, int row, int parentRow) {
        props.put("attachments", attachments);
        IDataModel model = getView().getModel();
        DynamicObjectCollection old = (DynamicObjectCollection) model.getValue(getKey());
        DynamicObjectCollection value = new DynamicObjectCollection(old.getDynamicObjectType(), model.getDataEntity());
        value.addAll(old);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("bd_attachment");
        for (Map<String, Object> file : (List<Map<String, Object>>) attachments) {
            if (Boolean.TRUE.equals(file.get("delete"))) {
                value.removeIf(r -> String.valueOf(file.get("uid")).equals(r.getDynamicObject("fbasedataid").getString("uid")));
                continue;
            }
            DynamicObject attachment = helper.generateEmptyDynamicObject();
            for (String name : new String[]{"uid", "name", "url", "size", "type", "description"}) {
                attachment.set(name, file.get(name));
            }
            attachment.set("createtime", new Date());
            attachment.set("modifytime", new Date());
            helper.saveOne(attachment);
            value.addNew().set("fbasedataid", attachment);
        }
        model.setValue(getKey(), value);
    }
}
