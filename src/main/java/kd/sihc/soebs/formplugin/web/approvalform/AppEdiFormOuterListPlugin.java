/*
 * Handles the list of outer-person approval forms. Before export or delete it marks the form type
 * on the view and asks AppEdiFormService for a permission error, cancelling the operation when one
 * is returned. The importouter operation opens a modal import page, and a non-null return from it
 * triggers a success message and a list refresh. A username link opens the outer approval-form
 * page in a new tab, with resource set to "2".
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.IListView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.sihc.soebs.business.formservice.AppEdiFormService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.approvalform.AppEdiFormConstants;
import kd.sihc.soebs.common.util.PageUtils;

public class AppEdiFormOuterListPlugin extends HRDataBaseList implements AppEdiFormConstants {

    private static final AppEdiFormService APP_EDI_FORM_SERVICE = ServiceFactory.getService(AppEdiFormService.class);

    /**
     * 导出和删除前校验权限
     *
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if (HRStringUtils.equals("exportlrmxlist", operateKey) || HRStringUtils.equals("delete", operateKey)) {
            // Form type "2" is written to the view's show parameter before checkPermission, which
            // receives the view.
            this.getView().getFormShowParameter().setCustomParam("formtype", "2");
            String errorMsg = APP_EDI_FORM_SERVICE.checkPermission(operateKey, this.getView());
            // A non-empty message cancels the operation; an empty result lets it proceed.
            if (HRStringUtils.isNotEmpty(errorMsg)) {
                this.getView().showErrorNotification(errorMsg);
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        if (HRStringUtils.equals("importouter", operateKey)) {
            // The import page opens whenever this operation key completes; the operation result is
            // not checked.
            showImportOuterForm();
        }
    }

    // 打开外部人员导入页面
    private void showImportOuterForm() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("soebs_importouterperson");
        parameter.setCustomParam("resource", "2");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The action id "importouter" is the value closedCallBack matches to show success and
        // refresh.
        parameter.setCloseCallBack(new CloseCallBack(this, "importouter"));
        this.getView().showForm(parameter);
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        if (HRStringUtils.equals("username", fieldName)) {
            // Cancelling the default link handling leaves only the custom page opening below.
            args.setCancel(true);
            ListSelectedRow currentSelectedRowInfo = ((IListView) this.getView()).getCurrentSelectedRowInfo();
            Object pkId = currentSelectedRowInfo.getPrimaryKeyValue();
            BaseShowParameter pageFormShowParameter = new BaseShowParameter();
            pageFormShowParameter.setFormId("soebs_outerappediform");
            pageFormShowParameter.setPkId(pkId);
            pageFormShowParameter.setPageId(PageUtils.getPageId(String.valueOf(pkId), "soebs", "soebs_outerappediform", this.getView().getFormShowParameter().getRootPageId()));
            pageFormShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            // Resource "2" is passed to the opened form as a custom parameter, the same value
            // given to the import page.
            pageFormShowParameter.setCustomParam("resource", "2");
            this.getView().showForm(pageFormShowParameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if (HRStringUtils.equals("importouter", actionId)) {
            Object returnData = closedCallBackEvent.getReturnData();
            // A null return, such as when the import page closes without data, shows no message
            // and leaves the list unrefreshed.
            if (returnData != null) {
                this.getView().showSuccessNotification(ResManager.loadKDString("导入成功。", "AppEdiFormOuterListPlugin_0", "sihc-soebs-formplugin", new Object[0]));
                this.getView().invokeOperation("refresh");
            }
        }
    }
}
