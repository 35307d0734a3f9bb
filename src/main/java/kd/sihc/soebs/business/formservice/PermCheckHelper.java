/*
 * Checks whether the current user may act on chosen records under the HR data-permission rules,
 * and cancels a form operation otherwise. The operation-level overload fixes the permission item
 * to QUERY_PERM_ITEM, asks the boolean overload, and on false shows noPermMessage and cancels. The
 * boolean overload fetches the user's data rule for the form from the hrcs service, then counts
 * the records that match both the ids and that rule.
 */
package kd.sihc.soebs.business.formservice;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * <p>Title:数据权限校验</p>
 * Data-permission checks of the appointing-process records.
 */
public final class PermCheckHelper {

    /**
     * Fixed permission item that the operation-level overload always passes on.
     */
    private static final String QUERY_PERM_ITEM = "47150e89000000ac";

    private PermCheckHelper() {
    }

    /**
     * Checks the data permission of the operation's records and cancels the operation with
     * {@link #noPermMessage()} when one of them is outside it.
     */
    public static void permCheckVariable(FormOperate formOperate, List<Long> ids, String billFormId, String entity) {
        if (!permCheckVariable(QUERY_PERM_ITEM, ids, billFormId, entity)) {
            formOperate.getView().showErrorNotification(noPermMessage());
            // Cancelling stops the operation, so the error shown above is the user's only
            // feedback.
            formOperate.setCancel(true);
        }
    }

    /**
     * Returns whether all the records of the entity with these ids meet the current user's data rule of the
     * permission item on the form.
     */
    public static boolean permCheckVariable(String permItem, List<Long> ids, String billFormId, String entity) {
        if (ids == null || ids.isEmpty()) {
            return true;
        }
        // The rule is requested for the current user under the id of the soecadm app, with an
        // empty map as the last argument.
        Object[] params = new Object[]{RequestContext.get().getCurrUserId(),
                AppMetadataCache.getAppInfo("soecadm").getId(), billFormId, permItem, Collections.emptyMap()};
        QFilter dataRule = (QFilter) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService",
                "getDataRule", params);
        // Duplicates are dropped before counting, so ids [5, 5, 7] are compared against 2 matching
        // records, not 3.
        Set<Long> idSet = new HashSet<>(ids);
        QFilter idFilter = new QFilter("id", "in", idSet);
        // Without a rule, only the id filter applies, so the check then only asks whether every id
        // exists.
        QFilter[] filters = dataRule == null ? new QFilter[]{idFilter} : new QFilter[]{idFilter, dataRule};
        // Any id that is missing from the entity or falls outside the rule lowers the count and
        // makes the result false.
        return new HRBaseServiceHelper(entity).count(filters) == idSet.size();
    }

    public static String noPermMessage() {
        return ResManager.loadKDString("所选数据中存在无权限的数据，请重新选择。", "PermCheckHelper_0", "sihc-soebs-business");
    }
}
