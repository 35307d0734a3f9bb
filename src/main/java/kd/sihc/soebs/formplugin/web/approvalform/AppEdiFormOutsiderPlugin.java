/*
 * Prepares the outsider approval form for display just before its data is bound. Each of four
 * education entries is merged with its degree into one text field, and compact date strings are
 * parsed into the date fields shown on the form. All values are read from the model's data entity
 * and written back to the model. The final age value is computed from two of the dates produced
 * earlier, so that step has to run last.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.util.ConfigurationUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.formservice.AppEdiFormService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.approvalform.AppEdiFormConstants;
import kd.sihc.soebs.common.util.DateUtils;

/**
 * <p>Title:外部人员审批表</p>
 */
public class AppEdiFormOutsiderPlugin extends AbstractFormPlugin implements AppEdiFormConstants {
    private static final AppEdiFormService APP_EDI_FORM_SERVICE = ServiceFactory.getService(AppEdiFormService.class);

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // The separator comes from configuration, so the education and the degree show on separate
        // lines in the combined field.
        String separator = ConfigurationUtil.getString("line.separator");
        // When the education text is empty only the degree is shown, so no leading separator
        // appears. For example, education "A" and degree "B" give "A", then the separator, then
        // "B".
        if (HRStringUtils.isNotEmpty(dataEntity.getString("fulltimedu"))) {
            String fullTime = dataEntity.getString("fulltimedu") + separator + dataEntity.getString("fulltimedegr");
            this.getView().getModel().setValue("fulltime", fullTime);
        } else {
            this.getView().getModel().setValue("fulltime", dataEntity.getString("fulltimedegr"));
        }
        // The next three pairs use the same merge. Each else branch still writes its degree field
        // even when the education field is empty.
        if (HRStringUtils.isNotEmpty(dataEntity.getString("fullschooledu"))) {
            String fullSchool = dataEntity.getString("fullschooledu") + separator + dataEntity.getString("fullschooldegr");
            this.getView().getModel().setValue("fullschool", fullSchool);
        } else {
            this.getView().getModel().setValue("fullschool", dataEntity.getString("fullschooldegr"));
        }
        if (HRStringUtils.isNotEmpty(dataEntity.getString("inserviceedu"))) {
            String inService = dataEntity.getString("inserviceedu") + separator + dataEntity.getString("inserviceedr");
            this.getView().getModel().setValue("inservice", inService);
        } else {
            this.getView().getModel().setValue("inservice", dataEntity.getString("inserviceedr"));
        }
        if (HRStringUtils.isNotEmpty(dataEntity.getString("inschooledu"))) {
            String inSchool = dataEntity.getString("inschooledu") + separator + dataEntity.getString("inschooledr");
            this.getView().getModel().setValue("inschool", inSchool);
        } else {
            this.getView().getModel().setValue("inschool", dataEntity.getString("inschooledr"));
        }
        String birthday = dataEntity.getString("birthdate");
        // Dates are stored as text. A six-character value such as "199003" is read as year and
        // month with yyyyMM, and any other non-empty length, such as "19900315", is read with
        // yyyyMMdd. An empty value leaves the display field unset.
        if (HRStringUtils.isNotEmpty(dataEntity.getString("birthdate"))) {
            if (birthday.length() == 6) {
                this.getView().getModel().setValue("birthdatedis", DateUtils.parseDate(birthday, "yyyyMM"));
            } else {
                this.getView().getModel().setValue("birthdatedis", DateUtils.parseDate(birthday, "yyyyMMdd"));
            }
        }
        String joinPartyDate = dataEntity.getString("joinpartydate");
        this.getView().getModel().setValue("joinpartydate", joinPartyDate);
        String workDate = dataEntity.getString("workdate");
        // Work date and the age reference date follow the same six-character rule as the birth
        // date.
        if (HRStringUtils.isNotEmpty(workDate)) {
            if (workDate.length() == 6) {
                this.getView().getModel().setValue("workdatedis", DateUtils.parseDate(workDate, "yyyyMM"));
            } else {
                this.getView().getModel().setValue("workdatedis", DateUtils.parseDate(workDate, "yyyyMMdd"));
            }
        }
        String calculateTime = dataEntity.getString("calagetime");
        if (HRStringUtils.isNotEmpty(calculateTime)) {
            if (calculateTime.length() == 6) {
                this.getView().getModel().setValue("calagetimedis", DateUtils.parseDate(calculateTime, "yyyyMM"));
            } else {
                this.getView().getModel().setValue("calagetimedis", DateUtils.parseDate(calculateTime, "yyyyMMdd"));
            }
        }
        String writeDate = dataEntity.getString("writedate");
        if (HRStringUtils.isNotEmpty(writeDate)) {
            if (writeDate.length() == 6) {
                this.getView().getModel().setValue("writedatedis", DateUtils.parseDate(writeDate, "yyyyMM"));
            } else {
                this.getView().getModel().setValue("writedatedis", DateUtils.parseDate(writeDate, "yyyyMMdd"));
            }
        }
        // The age is computed from the two display dates set above, so this line must stay after
        // them. If either source string was empty, that display date keeps whatever value it
        // already held.
        this.getModel().setValue("yeardis", APP_EDI_FORM_SERVICE.calculationYear(dataEntity.getDate("birthdatedis"), dataEntity.getDate("calagetimedis")));
    }
}
