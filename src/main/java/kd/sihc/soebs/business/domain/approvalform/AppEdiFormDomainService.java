/*
 * Keeps approval forms (soebs_appediform) in step with other data. It writes an LRMX person onto
 * the person's current form, archives copies of a form as versions, and spreads a saved current
 * position to the person's other open forms. buildDynObj records every value the file fills in
 * modfieldjson, and updateAppEdiFormCurData skips forms whose modfieldjson names curposition, so
 * the two cooperate through that comma-joined list. Each method opens its own helper, and no state
 * is kept between calls.
 */
package kd.sihc.soebs.business.domain.approvalform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;
import kd.sihc.soebs.business.domain.appointeditor.AppointEditorHelper;
import kd.sihc.soebs.business.queryservice.AppEdiRecQueryService;
import kd.sihc.soebs.business.queryservice.CadreFileQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * <p>Title:任免审批表领域服务</p>
 */
public class AppEdiFormDomainService {

    /**
     * Builds and saves the approval form of the person read from an LRMX file: the current form
     * (datavertype "1") of cadre management (resource "0") of the person's cadre file, created when
     * there is none. The file's values count as edited by hand (modfieldjson), so that the page
     * shows them instead of the system's.
     */
    public void buildDynObj(Person person, String username) {
        CadreFileQueryService cadreFileQueryService = ServiceFactory.getService(CadreFileQueryService.class);
        // Nothing is saved unless a cadre file matches the job number and user name. The first
        // match supplies the references of a new form.
        DynamicObject[] cadreFiles = cadreFileQueryService.getCadreByNumberAndName(person.getGongHao(), username);
        if (cadreFiles.length == 0) {
            return;
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper("soebs_appediform");
        // A current cadre-management form of the person is updated in place rather than
        // duplicated; with several, the first is used.
        DynamicObject[] forms = ServiceFactory.getService(AppEdiRecQueryService.class)
            .queryAppEdiRec(username, person.getGongHao(), "1", "0");
        DynamicObject form;
        if (forms.length > 0) {
            form = forms[0];
        } else {
            // A new form takes its person, employee and org references from the cadre file and
            // starts with status A, created now.
            DynamicObject cadreFile = cadreFiles[0];
            form = helper.generateEmptyDynamicObject();
            form.set("cadrefileid", cadreFile);
            form.set("personid", cadreFile.getLong("person.id"));
            form.set("employeeid", cadreFile.getLong("employee.id"));
            form.set("org", cadreFile.get("org"));
            form.set("manageorg", cadreFile.get("manageorg"));
            form.set("personnum", person.getGongHao());
            form.set("resource", "0");
            form.set("persource", "0");
            form.set("datavertype", "1");
            form.set("status", "A");
            form.set("createtime", new Date());
        }
        // This runs after the defaults, so the file's values land on new and existing forms alike.
        // username and isedit are set after it and so always win.
        AppointEditorHelper.setPersonToDyn(person, form);
        form.set("username", username);
        form.set("isedit", "1");
        // The fields a user may edit by hand (see AppEdiFormPlugin.propertyChanged).
        String[] editableFields = {"gender", "heacondition", "proprofession", "curposition", "proposition",
            "proremposition", "rewandpun", "assreasons", "joinpartydate", "idcard", "workdatedis", "picturefield"};
        // Entries already in modfieldjson stay first and in their order, and the set drops
        // repeats. For example, a stored 'gender' plus file values for gender and idcard gives
        // 'gender,idcard'.
        Set<String> modFields = new LinkedHashSet<>();
        if (StringUtils.isNotEmpty(form.getString("modfieldjson"))) {
            modFields.addAll(Arrays.asList(form.getString("modfieldjson").split(",")));
        }
        for (String field : editableFields) {
            // A field the file left empty is not marked, so it keeps following the system data.
            if (!ObjectUtils.isEmpty(form.get(field))) {
                modFields.add(field);
            }
        }
        form.set("modfieldjson", String.join(",", modFields));
        form.set("modifytime", new Date());
        // saveOne stores either the loaded form or the generated one.
        helper.saveOne(form);
    }

    /**
     * Saves a copy of the form, with its entries, as an archived version (datavertype "2") with its
     * name, number, description and creation time.
     */
    public void saveAppEdiPalFileVerForm(DynamicObject appEdiForm, String name, String number, String description) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("soebs_appediform");
        DynamicObject version = helper.generateEmptyDynamicObject();
        // The id is left out so the version becomes a new record and the source form keeps its own
        // id.
        HRDynamicObjectUtils.copy(appEdiForm, version, Collections.singleton("id"));
        // Every entry collection of the copy has its row ids reset to 0, the id of a row not yet
        // stored, so the version's rows don't carry the source's row ids.
        for (IDataEntityProperty property : version.getDataEntityType().getProperties()) {
            Object value = version.get(property.getName());
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(row -> row.set("id", 0L));
            }
        }
        // These are set after the copy, so they replace the type, name, number, description and
        // time copied from the form.
        version.set("datavertype", "2");
        version.set("name", name);
        version.set("number", number);
        version.set("description", description);
        version.set("createtime", new Date());
        helper.saveOne(version);
    }

    /**
     * Gives the current position (现任职务) of the saved form to the person's other open forms: those
     * that are no archived version (datavertype "2"), whose data is current (datastatus not "0"), whose appointment is not finished (appremstatus
     * not "C" or "D") and whose current position was not edited by hand.
     */
    public void updateAppEdiFormCurData(DynamicObject appEdiForm) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("soebs_appediform");
        // A null datastatus counts as current and a null appremstatus as unfinished. The saved
        // form itself is excluded by id.
        QFilter filter = new QFilter("personid", "=", appEdiForm.getLong("personid"))
            .and(new QFilter("id", "!=", appEdiForm.getLong("id")))
            .and(AppEdiRecQueryService.notArchived())
            .and(new QFilter("datastatus", "!=", "0").or(new QFilter("datastatus", "is null", null)))
            .and(new QFilter("appremstatus", "not in", Arrays.asList("C", "D"))
                .or(new QFilter("appremstatus", "is null", null)));
        List<DynamicObject> forms = new ArrayList<>();
        for (DynamicObject form : helper.query("id,curposition,modfieldjson", filter.toArray())) {
            // A form whose modfieldjson contains curposition keeps its own value. The test is a
            // text search, so any entry containing that word counts.
            if (!StringUtils.contains(form.getString("modfieldjson"), "curposition")) {
                form.set("curposition", appEdiForm.getString("curposition"));
                forms.add(form);
            }
        }
        // Only the forms that changed are passed; with none, an empty array is updated.
        helper.update(forms.toArray(new DynamicObject[0]));
    }

    /**
     * The approval form of the id, all fields; null when it is gone.
     */
    public DynamicObject queryOne(Object pk) {
        return new HRBaseServiceHelper("soebs_appediform").queryOne(pk);
    }

    /**
     * The approval forms of the ids with their appointment registration (billid), person and the fields
     * edited by hand (modfieldjson).
     */
    public List<DynamicObject> queryPersonId(List<Long> ids) {
        // Arrays.asList gives a fixed-size list, so callers may set elements but not add or remove
        // them.
        return Arrays.asList(new HRBaseServiceHelper("soebs_appediform").query("id,billid,personid,modfieldjson",
                new QFilter[]{new QFilter("id", "in", ids)}));
    }
}
