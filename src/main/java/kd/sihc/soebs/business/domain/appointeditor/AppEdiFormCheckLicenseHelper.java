/*
 * Collects the primary keys of the given approval forms and asks the licence server about one
 * operation on them. The view's error notification carries the refusal message.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.license.LicenseCheckResult;
import kd.bos.license.LicenseServiceHelper;

/**
 * <p>Title:任免审批表许可校验</p>
 * Exports of approval forms need a licence of the app; the licence server decides.
 */
public final class AppEdiFormCheckLicenseHelper {

    private AppEdiFormCheckLicenseHelper() {
    }

    /**
     * Asks the licence server for the operation on the forms. On a refusal the view shows its
     * message and false is returned.
     */
    public static boolean doCheckLicense(IFormView view, DynamicObject[] appEdiForms, String operateName) {
        List<Object> ids = new ArrayList<>(appEdiForms.length);
        for (DynamicObject appEdiForm : appEdiForms) {
            // Null array entries are skipped, so only the forms that are present are checked.
            if (appEdiForm != null) {
                ids.add(appEdiForm.getPkValue());
            }
        }
        // The app and the entity are fixed; only the ids and the operation name vary.
        LicenseCheckResult checkResult = LicenseServiceHelper.check("soecadm", "soebs_appediform", ids, operateName);
        if (!checkResult.isPass()) {
            view.showErrorNotification(checkResult.getMessage());
        }
        // The same result object is read again, so the return value matches whether a notification
        // was shown.
        return checkResult.isPass();
    }
}
