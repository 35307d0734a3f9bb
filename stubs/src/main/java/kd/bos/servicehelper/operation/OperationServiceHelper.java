// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.servicehelper.operation;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.orm.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Runs an operation of an entity on data objects. */
public class OperationServiceHelper {
    /**
     * Runs the operation by its type (the entity's metadata "operations", else the key): "save" saves
     * the objects (giving new ones ids), "delete" deletes them from the store, anything else does
     * nothing. First the operation's validators in the metadata ("validators": {opKey: {"mustinput":
     * {field: caption}}}) check each object; an object that fails is left out and reported with its pk.
     * The result holds the ids done and is successful when none failed.
     */
    public static OperationResult executeOperate(String operateKey, String entity, DynamicObject[] dataEntities,
                                                 OperateOption option) {
        JSONObject meta = EntityMetadataCache.loadMeta(entity);
        JSONObject types = meta == null ? null : meta.getJSONObject("operations");
        String type = types != null && types.containsKey(operateKey) ? types.getString(operateKey) : operateKey;
        JSONObject validators = meta == null || meta.getJSONObject("validators") == null ? null
            : meta.getJSONObject("validators").getJSONObject(operateKey);
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        OperationResult result = new OperationResult();
        ValidateResultCollection validateResult = new ValidateResultCollection();
        for (DynamicObject data : dataEntities) {
            String error = validators == null ? null : validate(validators, data);
            if (error != null) {
                validateResult.getAllErrorInfo().add(new OperateInfo(data.getPkValue(), error));
                continue;
            }
            if ("save".equals(type)) {
                helper.saveOne(data);
            } else if ("delete".equals(type)) {
                helper.delete(new Object[]{data.getPkValue()});
            }
            result.getSuccessPkIds().add(data.getPkValue());
        }
        result.setValidateResult(validateResult);
        result.setSuccess(validateResult.getAllErrorInfo().isEmpty());
        return result;
    }

    /** The first failure of the object: an empty must-input field. */
    private static String validate(JSONObject validators, DynamicObject data) {
        JSONObject mustInput = validators.getJSONObject("mustinput");
        if (mustInput != null) {
            for (String field : mustInput.keySet()) {
                if (MemoryStore.toId(data.get(field)) == null) {
                    return String.format("请填写“%s”。", mustInput.getString(field));
                }
            }
        }
        return null;
    }
}
