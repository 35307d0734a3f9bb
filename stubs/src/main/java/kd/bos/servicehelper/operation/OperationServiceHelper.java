// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.servicehelper.operation;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Runs an operation of an entity on data objects. */
public class OperationServiceHelper {
    private OperationServiceHelper() {
    }

    /**
     * Runs the operation by its type (the entity's metadata "operations", else the key): "save" saves
     * the objects (giving new ones ids), "delete" deletes them from the store, anything else does
     * nothing. The result is successful and holds the objects' ids.
     */
    public static OperationResult executeOperate(String operateKey, String entity, DynamicObject[] dataEntities,
                                                 OperateOption option) {
        JSONObject meta = EntityMetadataCache.loadMeta(entity);
        JSONObject types = meta == null ? null : meta.getJSONObject("operations");
        String type = types != null && types.containsKey(operateKey) ? types.getString(operateKey) : operateKey;
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        OperationResult result = new OperationResult();
        for (DynamicObject data : dataEntities) {
            if ("save".equals(type)) {
                helper.saveOne(data);
            } else if ("delete".equals(type)) {
                helper.delete(new Object[]{data.getPkValue()});
            }
            result.getSuccessPkIds().add(data.getPkValue());
        }
        result.setSuccess(true);
        return result;
    }
}
