/*
 * Hosts a tab container whose tabs each load a list form into themselves when selected, after
 * checking that the current user may query that list. The form opens on the appointed tab.
 * Selecting a tab first fills it with a blank page, then replaces it with the list only when the
 * permission check passes, so a denied tab stays blank with an error shown. Closing any list
 * opened here closes this whole page through the close callback.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * <p>Title: 审批表记录列表</p>
 */
public class AppEdiRecordMenuPlugin extends HRDynamicFormBasePlugin implements TabSelectListener {

    @Override
    public void registerListener(EventObject e) {
        // This plugin must be registered as the tab listener, otherwise tabSelected is never
        // called and no list is loaded.
        Tab tab = this.getControl("tabap");
        tab.addTabSelectListener(this);

    }

    @Override
    public void tabSelected(TabSelectEvent evt) {
        String tabKey = evt.getTabKey();
        showTabForm(tabKey);
    }

    @Override
    public void afterBindData(EventObject e) {
        Tab tabAp = this.getView().getControl("tabap");
        // Activating this tab after binding makes the appointed-records tab the one shown when the
        // page opens.
        tabAp.activeTab("appointedtab");
    }

    private void showTabForm(String tabKey) {
        // The blank page goes in first so the tab drops its earlier content when the permission
        // check below fails and returns early.
        FormShowParameter blankPageParameter = getBlankPage(tabKey);
        this.getView().showForm(blankPageParameter);
        if ("appointedtab".equals(tabKey)) {
            boolean isPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "soecadm", "soebs_appediform", "47150e89000000ac");
            if (!isPerm) {
                this.getView().showErrorNotification(ResManager.loadKDString("无“干部档案审批表”的“查询”权限，请联系管理员。", "AppEdiRecordMenuPlugin_0", "sihc-soebs-formplugin", new Object[0]));
                return;
            }
            ListShowParameter appEdiFormParam = getListShowParameter(tabKey, "soebs_appediform");
            // The resource parameter differs per tab: 0 here, 1 for the appointing tab and 2 for
            // the external-person tab.
            appEdiFormParam.setCustomParam("resource", "0");
            // This tab shows the list through a different form, while the parameter was created
            // for soebs_appediform and keeps that id in its formId parameter.
            appEdiFormParam.setFormId("soebs_mngorgtreelist");
            this.getView().showForm(appEdiFormParam);
        }
        if ("appointingtab".equals(tabKey)) {
            boolean isPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "soecadm", "soebs_appediformview", "47150e89000000ac");
            if (!isPerm) {
                this.getView().showErrorNotification(ResManager.loadKDString("无“任免流程审批表”的“查询”权限，请联系管理员。", "AppEdiRecordMenuPlugin_1", "sihc-soebs-formplugin", new Object[0]));
                return;
            }
            ListShowParameter appEdiFormParam = getListShowParameter(tabKey, "soebs_appediformview");
            appEdiFormParam.setCustomParam("resource", "1");
            this.getView().showForm(appEdiFormParam);
        }
        if ("extpersontab".equals(tabKey)) {
            boolean isPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "soecadm", "soebs_outerappediform", "47150e89000000ac");
            if (!isPerm) {
                this.getView().showErrorNotification(ResManager.loadKDString("无“外部人员审批表”的“查询”权限，请联系管理员。", "AppEdiRecordMenuPlugin_2", "sihc-soebs-formplugin", new Object[0]));
                return;
            }
            ListShowParameter appEdiFormParam = getListShowParameter(tabKey, "soebs_outerappediform");
            appEdiFormParam.setCustomParam("resource", "2");
            this.getView().showForm(appEdiFormParam);
        }
    }

    private ListShowParameter getListShowParameter(String tabKey, String formId) {
        ListShowParameter appEdiFormParam = ShowFormHelper.createShowListForm(formId, true, 0, false);
        appEdiFormParam.getOpenStyle().setTargetKey(tabKey);
        appEdiFormParam.getOpenStyle().setShowType(ShowType.InContainer);
        // The tab key is used as the callback id, but closedCallBack ignores it and closes this
        // page whichever tab's list was closed.
        appEdiFormParam.setCloseCallBack(new CloseCallBack(this, tabKey));
        appEdiFormParam.setCustomParam("formId", formId);
        return appEdiFormParam;
    }

    private FormShowParameter getBlankPage(String tabKey) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("soebs_blankpage");
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(tabKey);
        return showParameter;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        this.getView().close();
    }

}
