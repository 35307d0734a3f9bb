/*
 * Looks up and stores outsiders and their imported approval forms, and answers whether an outsider
 * already has an effective form or one in process. It also resolves base data (sex, folk, diploma)
 * from names and builds the current user's org and data-rule filters for outsider pages. The
 * checks first resolve the outsider id through getOutsiderId and stop at 0 without a second query.
 * The static helpers are shared by all instances. outerFormFilter ties a form to its outsider,
 * both to find the form to update and to check for an effective one.
 */
package kd.sihc.soebs.business.domain.approvalform;

import java.util.HashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;
import kd.sihc.soebs.business.domain.appointeditor.AppointEditorHelper;
import kd.sihc.soebs.business.queryservice.AppEdiRecQueryService;

/**
 * <p>Title:外部人员领域服务</p>
 * Outside persons (soecs_appremperson) and their approval forms (soebs_outerappediform, persource "1",
 * resource "2"). An outsider is matched on ID number, name and phone; an empty phone matches an
 * outsider without phone.
 */
public class AppEdiFormOutsiderDomainService {

    /**
     * This form id names the helper's entity and is also the form in the permission lookups.
     */
    private static final String OUTER_FORM = "soebs_outerappediform";

    /**
     * The same permission item is passed to both the org check and the data-rule check.
     */
    private static final String PERM_ITEM_QUERY = "47150e89000000ac";

    private static final HRBaseServiceHelper OUTSIDER_HELPER = new HRBaseServiceHelper("soecs_appremperson");

    private static final HRBaseServiceHelper OUTER_FORM_HELPER = new HRBaseServiceHelper(OUTER_FORM);

    /**
     * Returns the id of the outsider with the ID number, name and phone; 0 when none.
     */
    public long getOutsiderId(String idNumber, String name, String phone) {
        // ID number and name must both match exactly, and the phone condition is added to the same
        // filter.
        QFilter filter = new QFilter("idcard", "=", idNumber).and(new QFilter("name", "=", name));
        // An outsider with a stored phone is never found by a call without a phone.
        filter.and(HRStringUtils.isEmpty(phone) ? new QFilter("telephone", "is null", null)
                : new QFilter("telephone", "=", phone));
        DynamicObject outsider = OUTSIDER_HELPER.queryOne("id", filter);
        // 0 is the no-match value that every caller tests for.
        return outsider == null ? 0L : outsider.getLong("id");
    }

    public DynamicObject queryOne(long id) {
        return OUTSIDER_HELPER.loadDynamicObject(id);
    }

    public DynamicObject queryOneByIdNumber(String idNumber) {
        // This matches on ID number alone, unlike getOutsiderId.
        return OUTSIDER_HELPER.loadDynamicObject(new QFilter("idcard", "=", idNumber));
    }

    public DynamicObject queryOneByPhone(String phone, String name) {
        // This matches on phone and name and ignores the ID number.
        return OUTSIDER_HELPER.loadDynamicObject(new QFilter("telephone", "=", phone).and(new QFilter("name", "=", name)));
    }

    /**
     * Saves the outsider, new or existing, and returns its id.
     */
    public long saveOrUpdate(DynamicObject outsider) {
        return (Long) OUTSIDER_HELPER.saveOne(outsider);
    }

    /**
     * Creates the outsider's approval form, or updates the one the outsider already has, from the
     * person read from the lrmx file (its fields, resume, family and photo), and makes it effective
     * (datastatus "1").
     */
    public void buildOutsiderDyn(Person person, String phone, long adminOrgId, long outsiderId, long orgId) {
        // Through outerFormFilter, only the outsider's own imported, unarchived form is reused;
        // otherwise a new one is generated.
        DynamicObject form = OUTER_FORM_HELPER.loadDynamicObject(outerFormFilter(outsiderId));
        if (form == null) {
            form = OUTER_FORM_HELPER.generateEmptyDynamicObject();
        }
        form.set("outsider", outsiderId);
        form.set("persource", "1");
        form.set("resource", "2");
        form.set("datastatus", "1");
        form.set("phone", phone);
        // An id of 0 means no org, so the field is stored as an empty reference rather than a
        // reference to id 0.
        form.set("belongadminorg", adminOrgId == 0 ? null : adminOrgId);
        form.set("org", orgId == 0 ? null : orgId);
        // This runs after the fixed fields, so any field it also sets takes the file's value.
        AppointEditorHelper.setPersonToDyn(person, form);
        OUTER_FORM_HELPER.saveOne(form);
    }

    /**
     * Returns whether the outsider has an effective approval form.
     */
    public boolean checkOutsiderAppEdiForm(String idNumber, String name, String phone) {
        long outsiderId = getOutsiderId(idNumber, name, phone);
        // Beyond outerFormFilter, the form must be effective (datastatus 1). An unknown outsider
        // returns false without a form query.
        return outsiderId != 0 && OUTER_FORM_HELPER.isExists(outerFormFilter(outsiderId)
                .and(new QFilter("datastatus", "=", "1")));
    }

    /**
     * The outsider's own approval form among the approval forms: imported (persource "1", resource
     * "2") and no archived version.
     */
    private static QFilter outerFormFilter(long outsiderId) {
        // A new filter is built per call, since checkOutsiderAppEdiForm adds a condition to the
        // one it gets.
        return new QFilter("outsider", "=", outsiderId).and(new QFilter("persource", "=", "1"))
                .and(new QFilter("resource", "=", "2"))
                .and(AppEdiRecQueryService.notArchived());
    }

    /**
     * Returns whether the outsider is in an appointment process: an approval form of an appointment
     * (resource "1") for the outsider whose appointment is saved or in approval (A, B).
     */
    public boolean checkInProcessAppEdiForm(String idNumber, String name, String phone) {
        long outsiderId = getOutsiderId(idNumber, name, phone);
        // This searches soebs_appediform, not the outsider forms. Only appointment forms (resource
        // 1) in state A or B count.
        return outsiderId != 0 && new HRBaseServiceHelper("soebs_appediform").isExists(new QFilter("outsider", "=", outsiderId)
                .and(new QFilter("persource", "=", "1")).and(new QFilter("resource", "=", "1"))
                .and(new QFilter("appremstatus", "in", new String[]{"A", "B"})));
    }

    public long getSexIdByName(String name) {
        // Returns 0 when no sex has that name; folk and diploma behave the same.
        return getIdByName("hbss_sex", name);
    }

    public long getFolkIdByName(String name) {
        return getIdByName("hbss_folk", name);
    }

    public long getDiplomaIdByName(String name) {
        return getIdByName("hbss_diploma", name);
    }

    /**
     * Returns the filter on the orgs in which the current user may query outsider approval forms;
     * null when the user may query them in every org.
     */
    public QFilter getUserOrgFilter(String field) {
        // Checked in the soecadm app on the outsider form with the query item.
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(),
                "soecadm", OUTER_FORM, PERM_ITEM_QUERY);
        // Callers must handle null before combining the result with other filters.
        return result.hasAllOrgPerm() ? null : new QFilter(field, "in", result.getHasPermOrgs());
    }

    /**
     * Returns the current user's data rule on what the form's base data field may reference; null
     * when it is unrestricted.
     */
    public QFilter getUserAdminOrgF74View(String formId, String field) {
        // The hrcs data permission service is invoked by name with no extra parameters, and its
        // result is cast to QFilter.
        return (QFilter) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService", "getDataRuleForBdProp",
                RequestContext.get().getCurrUserId(), "soecadm", formId, field, PERM_ITEM_QUERY, new HashMap<String, Object>());
    }

    private static long getIdByName(String entity, String name) {
        // A new helper is built for the entity on each call; a missing name yields 0.
        DynamicObject row = new HRBaseServiceHelper(entity).queryOne("id", new QFilter("name", "=", name));
        return row == null ? 0L : row.getLong("id");
    }
}
