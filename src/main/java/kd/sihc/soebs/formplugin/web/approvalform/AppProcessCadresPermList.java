/*
 * Narrows and widens the filters of a bill list, and checks permissions before its operations run.
 * setFilter adds a custom filter that hides rows whose appremstatus is "A" or empty unless the
 * current user last modified them. It then ORs that same condition into any data-permission filter
 * on authorityentry.authorg and into the main-org filter, so those rows are not dropped by
 * organization permission. beforeDoOperation rejects a refresh when the user lacks one permission
 * item. For every operation it then hands the selected primary keys to PermCheckHelper.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.cache.helper.PermItemHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.sihc.soebs.business.formservice.PermCheckHelper;
import kd.sihc.soebs.common.constants.approvalform.AppEdiFormConstants;
import kd.sihc.soebs.common.util.ExcludeGeneratedReport;

/**
 *
 * @describe 干部权限-干部任免审批流程
 */
public class AppProcessCadresPermList extends HRCoreBaseBillList implements AppEdiFormConstants {
    private static final Log log = LogFactory.getLog(AppProcessCadresPermList.class);

    @ExcludeGeneratedReport
    @Override
    public void setFilter(SetFilterEvent event) {
        QFilter noSaveFilter = new QFilter("appremstatus", "!=", "A");
        // Rows whose status is "A" or empty; the and() below is applied to this object itself, so
        // every later use of saveFilter also requires the current user as modifier.
        QFilter saveFilter = new QFilter("appremstatus", "=", "A").or(new QFilter("appremstatus", "is null", null));
        QFilter modifierFilter = new QFilter("modifier", "=", RequestContext.get().getCurrUserId());
        saveFilter.and(modifierFilter);
        // Combined result: status is not "A", or the row is "A"/empty and was modified by the
        // current user. For example, an "A" row last saved by another user is hidden, while a
        // non-"A" row stays visible subject to the permission filters.
        noSaveFilter.or(saveFilter);
        event.getCustomQFilters().add(noSaveFilter);
        // Data-permission filters are changed in place, so the widened conditions take effect
        // without re-adding them to the event.
        List<QFilter> dataPermQFilters = event.getDataPermQFilters();
        if (!dataPermQFilters.isEmpty()) {
            for (QFilter dataPermQFilter : dataPermQFilters) {
                if (dataPermQFilter == null) {
                    continue;
                }
                String property = dataPermQFilter.getProperty();
                if (HRStringUtils.equals("authorityentry.authorg", property)) {
                    // Also lets through rows with no authorityentry and the user's own "A"/empty
                    // rows, which an org filter on authorityentry.authorg would otherwise remove.
                    dataPermQFilter.or(new QFilter("authorityentry", "=", null));
                    dataPermQFilter.or(saveFilter);
                } else {
                    // The org condition may sit inside a nested filter rather than at the top
                    // level, so each nest is checked for the same property.
                    List<QFilter.QFilterNest> nests = dataPermQFilter.getNests(true);
                    if (HRCollUtil.isNotEmpty(nests)) {
                        for (QFilter.QFilterNest nest : nests) {
                            QFilter nestFilter = nest.getFilter();
                            if (nestFilter != null && HRStringUtils.equals(nestFilter.getProperty(), "authorityentry.authorg")) {
                                dataPermQFilter.or(new QFilter("authorityentry", "=", null));
                                dataPermQFilter.or(saveFilter);
                            }
                        }
                    }
                }

            }
        }
        QFilter mainOrgQFilter = event.getMainOrgQFilter();
        // Null means the list has no main-org filter, so there is nothing to widen.
        if (mainOrgQFilter != null) {
            mainOrgQFilter.or(saveFilter);
        }
        log.info("AppProcessCadresPermList.setFilter: {}",dataPermQFilters);
    }

    @ExcludeGeneratedReport
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        if ("refresh".equals(operateKey)) {
            // Only the refresh operation is gated here. It checks the permission item id against
            // the app and form ids given, and the same id is used below to look up the item name
            // for the message.
            boolean isPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "soecadm", "soebs_appediformview", "47150e89000000ac");
            String permItemName = PermItemHelper.getPermItemNameById("47150e89000000ac");
            if (!isPerm) {
                getView().showErrorNotification(ResManager.loadKDString("无“任免流程审批表”的“%s”权限，请联系管理员。", "AppEdiFormService_3", "sihc-soebs-business", permItemName));
                // Cancelling stops the refresh, but the selected-row check below still runs.
                args.setCancel(true);
            }
        }
        ListSelectedRowCollection listSelectedData = formOperate.getListSelectedData();
        // Assumes every selected row's primary key is a Long; any other key type throws
        // ClassCastException here.
        List<Long> idList = listSelectedData.stream().map(row -> (Long) row.getPrimaryKeyValue()).collect(Collectors.toList());
        String billFormId = ((ListShowParameter) getView().getFormShowParameter()).getBillFormId();
        // The list's bill form id and the form id string are passed along with the selected ids so
        // the helper can check permission on those specific records.
        PermCheckHelper.permCheckVariable(formOperate, idList, billFormId, "soebs_appediformview");
    }
}
