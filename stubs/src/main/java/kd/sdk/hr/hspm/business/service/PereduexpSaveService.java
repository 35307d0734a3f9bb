// Stand-in of the HR libraries, for running the plugins here.
package kd.sdk.hr.hspm.business.service;

import java.util.function.BiFunction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.hspm.common.enums.PereduexpcerttypeFieldEnum;

/**
 * The save operation of the education record dialog. The record (hrpi_pereduexp) takes the person
 * and the layout's fields of hrpi_pereduexp; each certificate type marked "operatetype_&lt;type&gt;"
 * "1" is saved as a certificate of the record (hrpi_pereduexpcert) with the values of its
 * "&lt;field&gt;_&lt;type&gt;" fields, one marked "0" is deleted. The dialog's data gets the record's id.
 */
public class PereduexpSaveService implements BiFunction<IFormView, FormOperate, OperationResult> {

    private static final String OPERATETYPE = "operatetype_";

    @Override
    public OperationResult apply(IFormView view, FormOperate operate) {
        DynamicObject data = view.getModel().getDataEntity();
        HRBaseServiceHelper eduHelper = new HRBaseServiceHelper("hrpi_pereduexp");
        long id = data.getLong("id");
        DynamicObject edu = id > 0L ? eduHelper.loadDynamicObject(id) : eduHelper.generateEmptyDynamicObject();
        edu.set("person", data.get("person"));
        JSONArray groups = JSON.parseObject((String) view.getFormShowParameter().getCustomParam("params")).getJSONArray("groups");
        for (int i = 0; i < groups.size(); i++) {
            JSONArray fields = groups.getJSONObject(i).getJSONArray("fields");
            for (int j = 0; fields != null && j < fields.size(); j++) {
                JSONObject field = fields.getJSONObject(j);
                if ("hrpi_pereduexp".equals(field.getString("pnumber")) && !"AttachmentProp".equals(field.getString("type"))) {
                    edu.set(field.getString("number"), data.get(field.getString("number")));
                }
            }
        }
        eduHelper.saveOne(edu);
        id = edu.getLong("id");
        data.set("id", id);
        HRBaseServiceHelper certHelper = new HRBaseServiceHelper("hrpi_pereduexpcert");
        for (IDataEntityProperty property : data.getDataEntityType().getProperties()) {
            String name = property.getName();
            if (!name.startsWith(OPERATETYPE) || data.get(name) == null) {
                continue;
            }
            long certtypeId = Long.parseLong(name.substring(OPERATETYPE.length()));
            DynamicObject cert = certHelper.loadDynamicObject(new QFilter[]{new QFilter("pereduexp", "=", id),
                new QFilter("certtype", "=", certtypeId)});
            if ("0".equals(data.getString(name))) {
                if (cert != null) {
                    certHelper.delete(new Object[]{cert.getPkValue()});
                }
                continue;
            }
            if (cert == null) {
                cert = certHelper.generateEmptyDynamicObject();
                cert.set("pereduexp", id);
                cert.set("certtype", certtypeId);
            }
            for (String field : PereduexpcerttypeFieldEnum.getSelectProperties(certtypeId).split(",")) {
                if (data.containsProperty(field + "_" + certtypeId)) {
                    cert.set(field, data.get(field + "_" + certtypeId));
                }
            }
            certHelper.saveOne(cert);
        }
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        result.getSuccessPkIds().add(id);
        return result;
    }
}
