/*
 * Dialog that takes an uploaded .lrmx file named "name_number" and returns its attachment data to
 * the parent view. Every operation first passes an import permission check from AppEdiFormService.
 * On btn_enter the first attachment's file name is validated, and the person and the user's
 * cadre-file permission are checked. Existing approval records then decide the next step: return
 * the attachment at once, or open the soebs_importconfirm modal. closedCallBack handles the choice
 * made in that modal. It re-reads the same first attachment from panel "attachmentpanelap", so the
 * panel must still hold the validated file. Each successful path adds personnum and username to
 * the attachment map, returns it to the parent and closes the dialog.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.domain.appointeditor.AppointEditorHelper;
import kd.sihc.soebs.business.domain.approvalform.AppEdiFormDomainService;
import kd.sihc.soebs.business.formservice.AppEdiFormService;
import kd.sihc.soebs.business.queryservice.AppEdiRecQueryService;
import kd.sihc.soebs.business.queryservice.CadreFileQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.approvalform.AppEdiFormConstants;

/**
 *
 * @description 任免表导入选择附件插件
 */
public class ImportAppEdiBoxPlugin extends AbstractListPlugin implements AppEdiFormConstants, UploadListener {

    /**
     * The services are fetched once, when the class is loaded, and shared by every instance of the
     * plugin.
     */
    private static final CadreFileQueryService CADRE_FILE_QUERY_SERVICE = ServiceFactory.getService(CadreFileQueryService.class);
    private static final AppEdiRecQueryService APP_EDI_REC_QUERY_SERVICE = ServiceFactory.getService(AppEdiRecQueryService.class);
    private static final AppEdiFormDomainService APP_EDI_FORM_DOMAIN_SERVICE = ServiceFactory.getService(AppEdiFormDomainService.class);
    private static final Log LOG = LogFactory.getLog(ImportAppEdiBoxPlugin.class);

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanelap");
        // Registers this plugin as the upload listener of the attachment panel used by both
        // callbacks below.
        attachmentPanel.addUploadListener(this);
    }
    private static final AppEdiFormService APP_EDI_FORM_SERVICE = ServiceFactory.getService(AppEdiFormService.class);
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Every operation on this form passes through this check, including btn_enter. A non-empty
        // message means the check failed, and the operation is cancelled before afterDoOperation
        // can import anything.
        String errorMsg = APP_EDI_FORM_SERVICE.checkPermission("import",this.getView());
        if (HRStringUtils.isNotEmpty(errorMsg)) {
            this.getView().showErrorNotification(errorMsg);
            args.setCancel(true);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Exceptions are logged and shown as a failed import; the dialog stays open.
        try {
            if (!"btn_enter".equals(args.getOperateKey())) {
                return;
            }

            AttachmentPanel panel = (AttachmentPanel) getControl("attachmentpanelap");
            List<Map<String, Object>> attachmentDataList = panel.getAttachmentData();
            LOG.info("ImportAppEdiBoxPlugin.afterDoOperation attachmentDataList:{}", SerializationUtils.toJsonString(attachmentDataList));
            // With no attachment uploaded, nothing happens and no message is shown.
            if (!CollectionUtils.isNotEmpty(attachmentDataList)) {
                return;
            }

            // Only the first attachment is used; any further uploads are ignored.
            Map<String, Object> attachMap = attachmentDataList.get(0);
            Object fileName = attachMap.get("name");
            if (ObjectUtils.isEmpty(fileName)) {
                this.getView().showTipNotification(ResManager.loadKDString("文件名应为：姓名_工号，如：张三_0001。", "ImportAppEdiBoxPlugin_0", "sihc-soebs-formplugin"));
                return;
            }

            String name = String.valueOf(fileName);
            // The extension is the text after the last dot. With no dot, lastIndexOf gives -1 and
            // the whole name is compared. The comparison is case-sensitive, so "张三_0001.LRMX" is
            // rejected.
            String extensionName = name.substring(name.lastIndexOf('.') + 1);
            if(!("lrmx".equals(extensionName))) {
                this.getView().showTipNotification(ResManager.loadKDString("仅支持lrmx格式文件导入。", "ImportAppEdiBoxPlugin_6", "sihc-soebs-formplugin"));
                return;
            }
            boolean contains = ((String) fileName).contains("_");
            if (!contains) {
                this.getView().showTipNotification(ResManager.loadKDString("文件名应为：姓名_工号，如：张三_0001。", "ImportAppEdiBoxPlugin_0", "sihc-soebs-formplugin"));
                return;
            }

            // Example: "张三_0001.lrmx" becomes "张三_0001" and splits into ["张三", "0001"]. Index 0 is
            // the name and index 1 is the number, and any parts after index 1 are ignored.
            String fileNameStr = removeExtension((String) fileName);
            String[] fileNameArr = fileNameStr.split("_");
            // Catches names such as "张三_.lrmx": split drops the trailing empty part and leaves a
            // single element.
            if (fileNameArr.length < 2) {
                this.getView().showTipNotification(ResManager.loadKDString("文件名应为：姓名_工号，如：张三_0001。", "ImportAppEdiBoxPlugin_0", "sihc-soebs-formplugin"));
                return;
            }

            // 校验是否有匹配的人员
            DynamicObject[] cadres = CADRE_FILE_QUERY_SERVICE.getCadreByNumberAndName(fileNameArr[1], fileNameArr[0]);
            if (HRArrayUtils.isEmpty(cadres)) {
                this.getView().showTipNotification(ResManager.loadKDString("没有找到对应的人员。", "ImportAppEdiBoxPlugin_1", "sihc-soebs-formplugin"));
                return;
            }

            // 校验是否有干部档案权限
            DynamicObject[] perCadres = CADRE_FILE_QUERY_SERVICE.getPerCadre(fileNameArr[1], fileNameArr[0]);
            if (!HRArrayUtils.isEmpty(perCadres)) {
                // 查询已有的任免流程审批表记录
                QFilter filter = new QFilter("person.number", "=", fileNameArr[1]);
                filter.and(new QFilter("person.name", "=", fileNameArr[0]));
                // Unlike the cadre lookups, queryAppEdiRec takes the name first and the number
                // second. When records match these arguments, the import completes at once without
                // asking for confirmation.
                DynamicObject[] appEdiRecordArr = APP_EDI_REC_QUERY_SERVICE.queryAppEdiRec(fileNameArr[0], fileNameArr[1], "2", "0");
                if (HRArrayUtils.isNotEmpty(appEdiRecordArr)) {
                    attachMap.put("personnum", fileNameArr[1]);
                    attachMap.put("username", fileNameArr[0]);
                    this.getView().returnDataToParent(attachMap);
                    // The success message goes to the parent view because this dialog closes right
                    // after.
                    this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("导入成功。", "ImportAppEdiBoxPlugin_3", "sihc-soebs-formplugin"));
                    this.getView().close();
                    return;
                }
                // Records matching these arguments need a user decision. The modal's result
                // arrives in closedCallBack under "closecallback_importconfirm", and this dialog
                // stays open until then.
                DynamicObject[] appEdiRecord = APP_EDI_REC_QUERY_SERVICE.queryAppEdiRec(fileNameArr[0], fileNameArr[1], "1", "0");
                if (HRArrayUtils.isNotEmpty(appEdiRecord)) {
                    FormShowParameter parameter = new FormShowParameter();
                    parameter.setFormId("soebs_importconfirm");
                    parameter.getOpenStyle().setShowType(ShowType.Modal);
                    String confirmTip = ResManager.loadKDString("“%1$s %2$s”已匹配到干部档案关联的干部任免审批表，导入成功后会自动更新干部任免审批表信息，请选择要执行的操作？", "ImportAppEdiBoxPlugin_2", "sihc-soebs-formplugin", fileNameArr[0], fileNameArr[1]);
                    // ImportConfirmPlugin reads "confirmtip" in beforeBindData to fill its tip
                    // field.
                    parameter.setCustomParam("confirmtip", confirmTip);
                    parameter.setCloseCallBack(new CloseCallBack(this, "closecallback_importconfirm"));
                    this.getView().showForm(parameter);
                    return;
                }
                // When no records match either query, the import completes directly.
                attachMap.put("personnum", fileNameArr[1]);
                attachMap.put("username", fileNameArr[0]);
                this.getView().returnDataToParent(attachMap);
                this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("导入成功。", "ImportAppEdiBoxPlugin_3", "sihc-soebs-formplugin"));
                this.getView().close();
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("导入更新干部任免审批表失败：无“%1$s_%2$s”关联的干部档案权限。", "ImportAppEdiBoxPlugin_5", "sihc-soebs-formplugin", fileNameArr[0], fileNameArr[1]));
            }
        } catch (Exception ex) {
            LOG.error("ImportAppEdiBoxPlugin.afterDoOperation.exception.error:", ex);
            this.getView().showErrorNotification(ResManager.loadKDString("导入失败，请联系管理员。", "ImportAppEdiBoxPlugin_7", "sihc-soebs-formplugin"));
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        try {
            // Only the result of the confirmation modal opened above is handled here.
            if (!"closecallback_importconfirm".equals(evt.getActionId())) {
                return;
            }
            AttachmentPanel panel = (AttachmentPanel) getControl("attachmentpanelap");
            List<Map<String, Object>> attachmentDataList = panel.getAttachmentData();
            LOG.info("ImportAppEdiBoxPlugin.closedCallBack attachmentDataList:{}", SerializationUtils.toJsonString(attachmentDataList));
            // The person's name and number are derived again from the file name, in the same way
            // as afterDoOperation. This relies on the file that passed validation there still
            // being the first attachment.
            Map<String, Object> attachMap = attachmentDataList.get(0);
            Object fileName = attachMap.get("name");
            String fileNameStr = removeExtension((String) fileName);
            String[] fileNameArr = fileNameStr.split("_");

            // Null return data means the modal closed without a choice. Nothing is imported, and
            // this dialog stays open.
            if (evt.getReturnData() != null) {
                @SuppressWarnings("unchecked")
                Map<String, String> returnData = (Map<String, String>) evt.getReturnData();
                if ("btn_import".equals(returnData.get("operateKey"))) {
                    // 导入操作,则继续执行原有的导入更新流程
                    attachMap.put("personnum", fileNameArr[1]);
                    attachMap.put("username", fileNameArr[0]);
                    this.getView().returnDataToParent(attachMap);
                    this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("导入成功。", "ImportAppEdiBoxPlugin_3", "sihc-soebs-formplugin"));
                    this.getView().close();
                    return;
                }
                // For this key the returned map also carries name, number and description, which
                // come from the form ImportConfirmPlugin opens.
                if ("btn_saveandimport".equals(returnData.get("operateKey"))) {
                    // 查询人员任免流程审批表
                    DynamicObject[] appEdiRecordArr = APP_EDI_REC_QUERY_SERVICE.queryAppEdiRec(fileNameArr[0], fileNameArr[1], "1", "0");
                    if (HRArrayUtils.isNotEmpty(appEdiRecordArr)) {
                        // 设置人员信息到DO中
                        AppointEditorHelper.setPersonInfoToDO(appEdiRecordArr);
                        // 保存版本，并执行导入操作
                        APP_EDI_FORM_DOMAIN_SERVICE.saveAppEdiPalFileVerForm(appEdiRecordArr[0], returnData.get("name"), returnData.get("number"), returnData.get("description"));
                    }
                    // The attachment is returned to the parent even when the query found no record
                    // and no version was saved.
                    attachMap.put("personnum", fileNameArr[1]);
                    attachMap.put("username", fileNameArr[0]);
                    this.getView().returnDataToParent(attachMap);
                    this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("保存版本并导入成功。", "ImportAppEdiBoxPlugin_4", "sihc-soebs-formplugin"));
                    this.getView().close();
                }
            }
        } catch (Exception ex) {
            LOG.error("ImportAppEdiBoxPlugin.closedCallBack.exception.error:", ex);
            this.getView().showErrorNotification(ResManager.loadKDString("导入失败，请联系管理员。", "ImportAppEdiBoxPlugin_7", "sihc-soebs-formplugin"));
        }
    }

    /**
     * Strips everything from the last dot onward. For example, "a.b_1.lrmx" becomes "a.b_1", and a
     * name with no dot is returned unchanged.
     */
    public String removeExtension(String filename) {
        int lastIndex = filename.lastIndexOf('.');
        if (lastIndex != -1) {
            return filename.substring(0, lastIndex);
        } else {
            return filename;
        }
    }

}
