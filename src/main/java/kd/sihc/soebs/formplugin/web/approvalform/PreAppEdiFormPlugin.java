/*
 * Previews one approval form record and serves it as a download. The parent passes that record as
 * a base64-serialized DynamicObject in "param_dynobjflag". beforeBindData turns it into a Person
 * list and shows form "soebs_appedirecord" inside this view. The two operations
 * "donothing_approval" and "donothing_approvaldoc" get a permission check before they run. After
 * success they produce a download, each from the same record with a different mode.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;
import kd.sihc.soebs.business.domain.appointeditor.AppEdiFormCheckLicenseHelper;
import kd.sihc.soebs.business.domain.appointeditor.AppointEdiFormHelper;
import kd.sihc.soebs.business.domain.appointeditor.AppointEditorHelper;
import kd.sihc.soebs.business.formservice.AppEdiFormService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.approvalform.AppEdiFormConstants;

public class PreAppEdiFormPlugin extends AbstractFormPlugin implements AppEdiFormConstants {

    /**
     * 服务
     */
    private static final AppEdiFormService APP_EDI_FORM_SERVICE = ServiceFactory.getService(AppEdiFormService.class);

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String dynStr = (String) formShowParameter.getCustomParam("param_dynobjflag");
        // Each event deserializes the record again from the custom param, so that param must stay
        // present for the view's whole life.
        DynamicObject dataEntity = (DynamicObject) SerializationUtils.deSerializeFromBase64(dynStr);
        // Mode "1" is used for the preview; the downloads below use "2" and "3".
        List<Person> personList = AppointEdiFormHelper.genPersonObjectByDyn(Collections.singletonList(dataEntity), "1");

        BaseShowParameter pageFormShowParameter = new BaseShowParameter();
        // The preview opens inside this view's "previewflex" container instead of as a separate
        // window.
        pageFormShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        pageFormShowParameter.getOpenStyle().setTargetKey("previewflex");
        pageFormShowParameter.setFormId("soebs_appedirecord");
        pageFormShowParameter.setCustomParam("personList", JSON.toJSONString(personList));
        this.getView().showForm(pageFormShowParameter);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // The parent's "formId" param decides which permission check applies.
        String appointingFormParam = (String) this.getView().getParentView().getFormShowParameter().getCustomParam("formId");
        boolean isAppointingForm = "soebs_appediformview".equals(appointingFormParam);
        // Only the two download operations are checked; others run unchecked here.
        if ("donothing_approval".equals(operateKey) ||
                "donothing_approvaldoc".equals(operateKey)) {
            String resourceType = (String) getView().getFormShowParameter().getCustomParam("resourceType");
            // Unless resourceType is "1", the parent's "formtype" param is set to "1" before the
            // permission check runs.
            if (!HRStringUtils.equals("1", resourceType)) {
                getView().getParentView().getModel().getDataEntity().getString("resource");
                getView().getParentView().getFormShowParameter().setCustomParam("formtype", "1");
            }
            String errorMsg;
            // 获取权限
            if (isAppointingForm) {
                // For the appointing form view, the check takes the operation, its key and the
                // parent record's id. Otherwise it takes the key and the parent view.
                FormOperate formOperate = (FormOperate) args.getSource();
                long pkId = getView().getParentView().getModel().getDataEntity().getLong("id");
                errorMsg = APP_EDI_FORM_SERVICE.checkPermission(
                        formOperate, operateKey, pkId);
            }
            else {
                // 初始化权限
                errorMsg = APP_EDI_FORM_SERVICE.checkPermission(
                        operateKey, getView().getParentView());
            }
            // With resourceType "1", an error message never cancels the operation.
            if (HRStringUtils.isNotEmpty(errorMsg) && !HRStringUtils.equals("1", resourceType)) {
                this.getView().showErrorNotification(errorMsg);
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String dynStr = (String) formShowParameter.getCustomParam("param_dynobjflag");
        DynamicObject dataEntity = (DynamicObject) SerializationUtils.deSerializeFromBase64(dynStr);
        AbstractOperate operate = (AbstractOperate) afterDoOperationEventArgs.getSource();
        String resource = (String) formShowParameter.getCustomParam("resource");
        // A failed operation produces no download.
        if (operationResult.isSuccess()) {
            if(HRStringUtils.equals(operateKey, "donothing_approval")){
                // The custom param "resource" equal to "1" skips the license check. Otherwise
                // doCheckLicense must return true for the record.
                if (HRStringUtils.equals(resource, "1") ||
                        AppEdiFormCheckLicenseHelper.doCheckLicense(this.getView(), new DynamicObject[]{dataEntity}, operate.getOperateName().getLocaleValue())) {
                    // 生成任免审批表并下载
                    List<Person> personList = AppointEdiFormHelper.genPersonObjectByDyn(
                            Collections.singletonList(dataEntity), "2");
                    // The file is built from the mode "2" Person list and downloaded from the
                    // returned url.
                    String downLoadUrl = AppointEditorHelper.appointEditorUrl(personList);
                    getView().download(downLoadUrl);
                }
            }
            if (HRStringUtils.equals(operateKey, "donothing_approvaldoc")){
                if (HRStringUtils.equals(resource, "1") ||
                        AppEdiFormCheckLicenseHelper.doCheckLicense(this.getView(), new DynamicObject[]{dataEntity}, operate.getOperateName().getLocaleValue())) {
                    // 生成任免审批表Word并下载
                    List<Person> personList = AppointEdiFormHelper.genPersonObjectByDyn(
                            Collections.singletonList(dataEntity), "3");
                    String wordUrl = AppointEditorHelper.appointEditorWordUrl(personList);
                    // An empty Word url shows a tip instead of starting a download.
                    if (HRStringUtils.isNotEmpty(wordUrl)) {
                        getView().download(wordUrl);
                    } else {
                        getView().showTipNotification("Word生成失败，如需下载Word文件，请联系管理员。");
                    }
                }
            }
        }
    }
}
