/*
 * Confirmation form opened by ImportAppEdiBoxPlugin before an import that will update existing
 * approval records. beforeBindData shows the tip passed in as "confirmtip". A successful
 * btn_import returns {operateKey: btn_import} to the parent and closes. A successful
 * btn_saveandimport opens soebs_appediplafile instead. Only when that form closes with data does
 * closedCallBack tag the data with operateKey btn_saveandimport and pass it to the parent.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.sihc.soebs.business.formservice.AppEdiFormService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.approvalform.AppEdiFormConstants;

/**
 *
 * @description 任免表导入确认界面
 */
public class ImportConfirmPlugin extends AbstractFormPlugin implements AppEdiFormConstants {
    private static final AppEdiFormService APP_EDI_FORM_SERVICE = ServiceFactory.getService(AppEdiFormService.class);
    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // 导入确认的提示文案
        Object confirmTip = this.getView().getFormShowParameter().getCustomParam("confirmtip");
        // The tip field is left untouched when no tip was passed.
        if (!ObjectUtils.isEmpty(confirmTip)) {
            this.getView().getModel().setValue("confirmtip", String.valueOf(confirmTip));
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        String operateKey = args.getOperateKey();
        // Both branches act only on a successful operation result; a failed operation leaves the
        // form open with nothing returned.
        if ("btn_saveandimport".equals(operateKey) && operationResult.isSuccess()) {
            CloseCallBack closePlaCallBack = new CloseCallBack(this, "closed_plafile");
            Map<String, Object> plaMap = new HashMap<>(1);
            // The parameter map is empty; the callback id "closed_plafile" routes the opened
            // form's result to closedCallBack below.
            FormShowParameter parameter = APP_EDI_FORM_SERVICE.showFormParamPage("soebs_appediplafile", closePlaCallBack, plaMap);
            this.getView().showForm(parameter);
        } else if ("btn_import".equals(operateKey) && operationResult.isSuccess()) {
            Map<String, String> map = new HashMap<>(1);
            map.put("operateKey", "btn_import");
            this.getView().returnDataToParent(map);
            this.getView().close();
        }
    }
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // Closing the opened form without data leaves this form open, so the user can still
        // choose.
        if (returnData == null) {
            return;
        }
        if ("closed_plafile".equals(actionId)) {
            @SuppressWarnings("unchecked")
            Map<String, String> map = (Map<String, String>) returnData;
            // The map from the opened form is forwarded with operateKey added. The parent reads
            // name, number and description from it.
            map.put("operateKey", "btn_saveandimport");
            this.getView().returnDataToParent(map);
            this.getView().close();
        }
    }
}
