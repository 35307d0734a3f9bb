/*
 * Backs a dialog that records a file version. A new record gets its number from a code rule. A
 * successful plafiledo operation sends the entered name, number and description back to the parent
 * form and closes the dialog.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.formservice.AppEdiFormService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.CodeRuleService;

public class AppEdiPlaFilePlugin extends AbstractFormPlugin {
    private static final AppEdiFormService APP_EDI_FORM_SERVICE = ServiceFactory.getService(AppEdiFormService.class);

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The number is generated when the record is created, so it is already filled in before
        // the user submits.
        String codeRuleStr = CodeRuleService.generateNumber("soebs_appfileversion");
        this.getView().getModel().setValue("number", codeRuleStr);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operateKey = args.getOperateKey();
        if ("plafiledo".equals(operateKey) && args.getOperationResult().isSuccess()) {
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            String checkPerm = (String) formShowParameter.getCustomParam("check_perm");
            // The permission check runs only when the opener passed a non-empty check_perm
            // parameter. The parent's formtype is set to "1" before the check and stays set even
            // if the check fails. A non-empty error message shows a notification and keeps the
            // dialog open without returning data.
            if (StringUtils.isNotEmpty(checkPerm)) {
                this.getView().getParentView().getFormShowParameter().setCustomParam("formtype", "1");
                String errorMsg = APP_EDI_FORM_SERVICE.checkPermission(operateKey, this.getView().getParentView());
                if (HRStringUtils.isNotEmpty(errorMsg)) {
                    this.getView().showErrorNotification(errorMsg);
                    return;
                }
            }
            // Capacity 3 matches the three keys sent back to the parent.
            Map<String, String> map = new HashMap<>(3);
            map.put("name", this.getView().getModel().getDataEntity().getString("name"));
            map.put("number", this.getView().getModel().getDataEntity().getString("number"));
            map.put("description", this.getView().getModel().getDataEntity().getString("description"));
            this.getView().returnDataToParent(map);
            this.getView().close();
        }
    }
}
