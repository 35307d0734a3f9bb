/*
 * Serves the approval form pages: it checks operation rights, builds dialog and list parameters,
 * reads LRMX files into a person, and fills or refreshes the page from that person and the
 * system's person data. The two directions mirror each other. setAppEdiFormValue and
 * setRealTimeAppEdiFormValue derive the display fields (age, education lines) from stored fields,
 * while setDateEduDegResHideValue writes the stored fields back from the display fields. The
 * stored fields therefore reflect the user's typing only after that method runs. modfieldjson, a
 * comma-joined list of hand-edited fields, shields a field from every refresh. Results for other
 * page code are left in the page cache under resumeUpdateMaxDate and cache_fammem.
 */
package kd.sihc.soebs.business.formservice;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.cache.helper.PermItemHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;
import kd.sihc.soebs.business.domain.appointeditor.AppointEdiFormHelper;
import kd.sihc.soebs.business.domain.appointeditor.AppointEditorHelper;
import kd.sihc.soebs.business.queryservice.CadreFileQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.appointeditor.Experience;
import kd.sihc.soebs.common.util.DateUtils;

/**
 * <p>Title:任免审批表页面服务</p>
 * Page-side logic of the approval form (任免审批表): permissions, dialogs, filling the page from a
 * person and the LRMX file.
 */
public class AppEdiFormService {

    /** The permission item 查询 (query). */
    private static final String PERM_QUERY = "47150e89000000ac";

    /** The permission items of the operations (those not listed are their own item). */
    private static final Map<String, String> PERM_ITEMS = new HashMap<>();

    /** The page's display fields of the education pairs: display field, education field, degree field. */
    private static final String[][] EDU_FIELDS = {{"fulltime", "fulltimedu", "fulltimedegr"},
        {"fullschool", "fullschooledu", "fullschooldegr"}, {"inservice", "inserviceedu", "inserviceedr"},
        {"inschool", "inschooledu", "inschooledr"}};

    /**
     * The fields that follow the system data, unless edited by hand (modfieldjson). The current
     * position is the form's own after it is created (see AppEdiFormDomainService.updateAppEdiFormCurData).
     */
    private static final String[] REAL_TIME_FIELDS = {"username", "gender", "birthdate", "birthdatedis", "nation",
        "nativeplace", "birthplace", "joinpartydate", "workdate", "workdatedis", "heacondition", "proprofession",
        "specialty", "fulltimedu", "fulltimedegr", "fullschooledu", "fullschooldegr", "inserviceedu",
        "inserviceedr", "inschooledu", "inschooledr", "idcard", "calagetime", "calagetimedis", "writedate",
        "writedatedis", "picturefield"};

    static {
        // Operations listed in this block share one permission item. An operation key missing from
        // the map is checked as its own item through getOrDefault.
        for (String op : new String[]{"query", "viewplafilever", "previewdo"}) {
            PERM_ITEMS.put(op, PERM_QUERY);
        }
        for (String op : new String[]{"modify", "modificationdo", "savedonothing"}) {
            PERM_ITEMS.put(op, "modify");
        }
        for (String op : new String[]{"saveplafilever", "plafiledo"}) {
            PERM_ITEMS.put(op, "archive");
        }
        for (String op : new String[]{"exportlrmx", "exportword", "exportlrmxlist", "exportwordlist",
            "verlistexportlrmx", "verlistexportword", "donothing_approval", "donothing_approvaldoc"}) {
            PERM_ITEMS.put(op, "export");
        }
        PERM_ITEMS.put("importouter", "import");
        PERM_ITEMS.put("donothing_del", "delete");
        PERM_ITEMS.put("donothing_delete", "delete");
    }

    /**
     * Returns the error text when the current user may not run the operation on the view's form, or
     * an empty text. The form is the view's "formId" parameter, else by "formtype": "2" the
     * outsiders' forms, otherwise the approval forms. A stored record of the view must also be
     * within the user's data rule and permitted orgs.
     */
    public String checkPermission(String opKey, IFormView view) {
        FormShowParameter parameter = view.getFormShowParameter();
        String formId = parameter.getCustomParam("formId");
        // An explicit formId parameter wins. Otherwise formtype "2" selects the outsider forms,
        // and any other value, including none, selects soebs_appediform.
        if (HRStringUtils.isEmpty(formId)) {
            formId = "2".equals(parameter.getCustomParam("formtype")) ? "soebs_outerappediform" : "soebs_appediform";
        }
        IDataModel model = view.getModel();
        // With no model or data entity the id is 0, so only the form-level right is checked.
        long pkId = model == null || model.getDataEntity() == null ? 0L : model.getDataEntity().getLong("id");
        return checkPermission(formId, opKey, pkId);
    }

    /**
     * Returns the error text when the current user may not run the operation on the record of the
     * appointing forms (soebs_appediformview), or an empty text.
     */
    public String checkPermission(FormOperate formOperate, String opKey, long pkId) {
        // This always checks against soebs_appediformview, whatever form the operation belongs to.
        return checkPermission("soebs_appediformview", opKey, pkId);
    }

    /**
     * The check has two stages. First comes the form-level right of the item in the soecadm app,
     * whose error names the form by formId. Then, for a stored record, the record must satisfy the
     * user's data rule and permitted orgs. The record is always looked up in soebs_appediform,
     * whatever the formId.
     */
    private String checkPermission(String formId, String opKey, long pkId) {
        long userId = RequestContext.get().getCurrUserId();
        String appId = AppMetadataCache.getAppInfo("soecadm").getId();
        // For example, "exportword" is checked as "export", while an unmapped key such as "save"
        // is checked as "save".
        String permItem = PERM_ITEMS.getOrDefault(opKey, opKey);
        if (!PermissionServiceHelper.checkPermission(userId, appId, formId, permItem)) {
            String itemName = permItemName(permItem);
            if ("soebs_appediformview".equals(formId)) {
                return ResManager.loadKDString("无“任免流程审批表”的“%s”权限，请联系管理员。", "AppEdiFormService_3",
                    "sihc-soebs-business", itemName);
            }
            if ("soebs_outerappediform".equals(formId)) {
                return ResManager.loadKDString("无“外部人员审批表”的“%s”权限，请联系管理员。", "AppEdiFormService_2",
                    "sihc-soebs-business", itemName);
            }
            return ResManager.loadKDString("无“干部档案审批表”的“%s”权限，请联系管理员。", "AppEdiFormService_1",
                "sihc-soebs-business", itemName);
        }
        // 0 means there is no stored record, so the form-level right alone decides.
        if (pkId == 0L) {
            return "";
        }
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("id", "=", pkId));
        // A null rule means the user has no data restriction, so nothing is added.
        QFilter rule = (QFilter) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService",
            "getDataRule", userId, appId, formId, permItem, Collections.emptyMap());
        if (rule != null) {
            filters.add(rule);
        }
        HasPermOrgResult orgs = PermissionServiceHelper.getAllPermOrgs(userId, "25", appId, formId, permItem);
        // Without rights in every org, the record's org must be one of the permitted orgs.
        if (!orgs.hasAllOrgPerm()) {
            filters.add(new QFilter("org", "in", orgs.getHasPermOrgs()));
        }
        // All filters are ANDed. A record outside them, or one that no longer exists, gives the
        // no-permission text.
        if (!new HRBaseServiceHelper("soebs_appediform").isExists(filters.toArray(new QFilter[0]))) {
            return ResManager.loadKDString("无该数据的“%s”权限，请联系管理员。", "AppEdiFormService_0",
                "sihc-soebs-business", permItemName(permItem));
        }
        return "";
    }

    private static String permItemName(String permItem) {
        // The five mapped items get localized names. Any other item, such as the query item, is
        // named through its id by PermItemHelper.
        switch (permItem) {
            case "modify":
                return ResManager.loadKDString("修改", "AppEdiFormService_4", "sihc-soebs-business");
            case "archive":
                return ResManager.loadKDString("存档", "AppEdiFormService_5", "sihc-soebs-business");
            case "export":
                return ResManager.loadKDString("导出", "AppEdiFormService_6", "sihc-soebs-business");
            case "import":
                return ResManager.loadKDString("导入", "AppEdiFormService_7", "sihc-soebs-business");
            case "delete":
                return ResManager.loadKDString("删除", "AppEdiFormService_8", "sihc-soebs-business");
            default:
                return PermItemHelper.getPermItemNameById(permItem);
        }
    }

    /**
     * The parameter of a modal dialog of the form, with the custom parameters and the close callback.
     */
    public FormShowParameter showFormParamPage(String formId, CloseCallBack closeCallBack, Map<String, Object> params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(closeCallBack);
        // Every entry of params becomes a custom parameter, so params must not be null.
        params.forEach(parameter::setCustomParam);
        return parameter;
    }

    /**
     * The parameter of a modal list of the form, for the view's approval form: its id, source
     * (resource) and outsider.
     */
    public ListShowParameter showListFormParamPage(String formId, IFormView view) {
        DynamicObject form = view.getModel().getDataEntity();
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The list receives the entity's id, source and outsider, which it can use to filter to
        // this form.
        parameter.setCustomParam("id", form.getLong("id"));
        parameter.setCustomParam("resource", form.getString("resource"));
        parameter.setCustomParam("outsider", form.getLong("outsider"));
        return parameter;
    }

    /**
     * Reads the LRMX file at the url (an uploaded attachment) into a person; fails when it is not
     * a readable LRMX file.
     */
    public Person buildPersonObj(String url) {
        // try-with-resources closes the stream even when reading fails. Any exception, including
        // one from opening the file, becomes an IllegalStateException that carries the url and the
        // cause.
        try (InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(url)) {
            return AppointEditorHelper.readLrmx(in);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the LRMX file " + url, e);
        }
    }

    /**
     * Returns the whole years from the birth date to the calculation date, e.g. "38", or "" when
     * either date is missing.
     */
    public String calculationYear(Date birth, Date calcTime) {
        if (birth == null || calcTime == null) {
            return "";
        }
        Calendar from = Calendar.getInstance();
        from.setTime(birth);
        Calendar to = Calendar.getInstance();
        to.setTime(calcTime);
        // First the year difference, then minus one if the birthday hasn't come yet in the
        // calculation year. Born in May and calculated in March 39 years later gives 39 - 1 = 38.
        // The same month with an earlier day also subtracts one.
        int years = to.get(Calendar.YEAR) - from.get(Calendar.YEAR);
        int toMonth = to.get(Calendar.MONTH);
        int fromMonth = from.get(Calendar.MONTH);
        if (toMonth < fromMonth || (toMonth == fromMonth && to.get(Calendar.DAY_OF_MONTH) < from.get(Calendar.DAY_OF_MONTH))) {
            years--;
        }
        return String.valueOf(years);
    }

    /**
     * Fills the system fields of stored approval forms from the system data, as the page shows
     * them: fields edited by hand are kept, and so are the age-calculation and fill-in dates of an
     * edited form (isedit "1").
     */
    public void setRealTimeField(DynamicObject[] appEdiForms) {
        for (DynamicObject form : appEdiForms) {
            Map<String, Object> params = new HashMap<>(4);
            // A person or employee id of 0 is passed as null so the helper treats it as absent.
            params.put("personid", form.getLong("personid") == 0L ? null : form.getLong("personid"));
            params.put("employeeid", form.getLong("employeeid") == 0L ? null : form.getLong("employeeid"));
            params.put("resource", form.getString("resource"));
            // Each person returned for these parameters is applied to the form in turn.
            for (Person person : AppointEdiFormHelper.getPersonObject(Collections.singletonList(params))) {
                // An edited form keeps its own age-calculation and fill-in dates. They are put on
                // the person so that setRealTimeValue writes them back unchanged.
                if ("1".equals(form.getString("isedit"))) {
                    person.setJiSuanNianLingShiJian(form.getString("calagetime"));
                    person.setTianBiaoShiJian(form.getString("writedate"));
                }
                setRealTimeValue(form, person);
            }
        }
    }

    /**
     * Sets the person, employee, person number and cadre file of a new form.
     */
    public void setPageHideFieldInfo(IFormView view, long personId, long employeeId) {
        IDataModel model = view.getModel();
        model.setValue("personid", personId);
        model.setValue("employeeid", employeeId);
        // A missing person leaves personnum empty, and a cadre file id of 0 is stored as an empty
        // reference.
        DynamicObject person = new HRBaseServiceHelper("hrpi_person").queryOne("number", personId);
        model.setValue("personnum", person == null ? null : person.getString("number"));
        long cadreFileId = ServiceFactory.getService(CadreFileQueryService.class).getCadreByPerson(personId);
        model.setValue("cadrefileid", cadreFileId == 0L ? null : cadreFileId);
    }

    /**
     * Fills the page from the person: every field, the resume, the family, the picture and the
     * display fields.
     */
    public void setAppEdiFormValue(IFormView view, Person person) {
        DynamicObject form = view.getModel().getDataEntity(true);
        AppointEditorHelper.setPersonToDyn(person, form);
        // 新表单还没有手工修改的字段
        form.set("modfieldjson", "");
        // This must follow setPersonToDyn, because the display fields are derived from the stored
        // fields it just set.
        setDisplayValue(form);
        // This pushes the changed entity values to the page controls.
        view.updateView();
    }

    /**
     * Refreshes the page's system fields from the person (the resume and family stay), except
     * those edited by hand, and the display fields.
     */
    public void setRealTimeAppEdiFormValue(IFormView view, Person person) {
        DynamicObject form = view.getModel().getDataEntity(true);
        // The system fields are refreshed first so the age and education display fields use the
        // new values.
        setRealTimeValue(form, person);
        setDisplayValue(form);
        view.updateView();
    }

    private void setRealTimeValue(DynamicObject form, Person person) {
        // The person is written to a scratch entity of the same type, and only REAL_TIME_FIELDS
        // are copied from it, so the form's resume, family and other fields stay as they are.
        DynamicObject personForm = new DynamicObject(form.getDynamicObjectType());
        AppointEditorHelper.setPersonToDyn(person, personForm);
        String modFields = StringUtils.defaultString(form.getString("modfieldjson"));
        for (String field : REAL_TIME_FIELDS) {
            // This is a text search on the joined list, so a field whose name is part of a listed
            // one also counts as edited. For example, a listed workdatedis keeps workdate too.
            if (!modFields.contains(field)) {
                form.set(field, personForm.get(field));
            }
        }
    }

    /**
     * The years of age and the education display fields: education and degree on two lines, or the
     * degree alone when there is no education.
     */
    private void setDisplayValue(DynamicObject form) {
        // The age is blank when either date is missing.
        form.set("yeardis", calculationYear(form.getDate("birthdatedis"), form.getDate("calagetimedis")));
        for (String[] fields : EDU_FIELDS) {
            String edu = form.getString(fields[1]);
            // Education "E" with degree "D" shows as "E", a line break, then "D". With no
            // education, only "D" shows.
            form.set(fields[0], HRStringUtils.isEmpty(edu) ? form.getString(fields[2])
                : edu + System.lineSeparator() + StringUtils.defaultString(form.getString(fields[2])));
        }
    }

    /**
     * Shows the family birth months (membirth, yyyyMM) as dates (membirthdis).
     */
    public void setEditFamEntity(IFormView view) {
        for (DynamicObject row : view.getModel().getEntryEntity("entryentity")) {
            row.set("membirthdis", DateUtils.parseDate(row.getString("membirth"), "yyyyMM"));
        }
    }

    /**
     * Shows the resume's update flag (labconupdflag) when the system holds experiences the page
     * doesn't show, and caches the latest start among them (resumeUpdateMaxDate).
     */
    public void getResIsUpdate(IFormView view) {
        DynamicObject form = view.getModel().getDataEntity(true);
        // Page rows are rebuilt as experiences with yyyy.MM dates so they can be compared with the
        // system's resume experiences.
        List<Experience> system = AppointEdiFormHelper.getResumeExpListNoHandle(form.getLong("personid"));
        List<Experience> page = new ArrayList<>();
        for (DynamicObject row : form.getDynamicObjectCollection("conentryentity")) {
            Experience exp = new Experience();
            exp.setStartDateTime(DateUtils.getLocalDateStr(row.getDate("constartdate"), "yyyy.MM"));
            exp.setEndDateTime(DateUtils.getLocalDateStr(row.getDate("conenddate"), "yyyy.MM"));
            exp.setSinExperience(row.getString("concontent"));
            page.add(exp);
        }
        // A non-empty result from the comparison shows the flag, and an empty one hides it.
        view.setVisible(!AppointEdiFormHelper.comResumeExpList(system, page).isEmpty(), "labconupdflag");
        // yyyy.MM text has fixed width and zero-padded months, so text order equals date order.
        // With no system experiences, the cache is left untouched.
        system.stream().map(Experience::getStartDateTime).max(String::compareTo)
            .ifPresent(maxDate -> view.getPageCache().put("resumeUpdateMaxDate", maxDate));
    }

    /**
     * When the system's family members differ from the page's, caches them (cache_fammem, Base64 of
     * family rows) for the update dialog and shows its button (famupdbtnflex); hides it otherwise.
     */
    public void getFamIsUpdate(IFormView view) {
        DynamicObjectCollection pageRows = view.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        List<DynamicObject> systemRows = new ArrayList<>();
        for (DynamicObject member : new HRBaseServiceHelper("hrpi_perfamily").query(
                "relation,name,birthday,politicalstatus,workunit,type",
                new QFilter("person", "=", view.getModel().getDataEntity().getLong("personid")).toArray())) {
            // System rows are built with the page rows' entry type so they can be compared here
            // and later put into the page's family entry.
            DynamicObject row = new DynamicObject(pageRows.getDynamicObjectType());
            row.set("memberrel", member.get("relation"));
            row.set("memtitle", member.getString("relation.name"));
            row.set("menname", member.getString("name"));
            row.set("membirth", DateUtils.getLocalDateStr(member.getDate("birthday"), "yyyyMM"));
            row.set("mempolstatus", member.get("politicalstatus"));
            row.set("mempolitlook", member.getString("politicalstatus.name"));
            row.set("memunit", member.getString("workunit"));
            row.set("memtype", member.getString("type"));
            systemRows.add(row);
        }
        List<String> pageMembers = new ArrayList<>();
        for (DynamicObject row : pageRows) {
            // Rows with neither a title nor a name are blank and are left out of the comparison.
            if (HRStringUtils.isNotEmpty(row.getString("memtitle")) || HRStringUtils.isNotEmpty(row.getString("menname"))) {
                pageMembers.add(familyKey(row));
            }
        }
        // The lists are compared in order, so the same members in a different order count as
        // changed. With no system members, the button never shows.
        boolean updated = !systemRows.isEmpty()
            && !pageMembers.equals(systemRows.stream().map(this::familyKey).collect(Collectors.toList()));
        // When nothing changed, null is put under the key instead of the rows.
        view.getPageCache().put("cache_fammem", updated ? SerializationUtils.serializeToBase64(systemRows) : null);
        view.setVisible(updated, "famupdbtnflex");
    }

    /**
     * Relation and political status are compared by their displayed names, and type is not part of
     * the key.
     */
    private String familyKey(DynamicObject row) {
        return row.getString("memtitle") + "|" + row.getString("menname") + "|" + row.getString("membirth") + "|"
            + row.getString("mempolitlook") + "|" + row.getString("memunit");
    }

    /**
     * Shows the resume exceptions (rows without start or content, an end before the start) in a
     * dialog (soebs_resexception, parameter "exceptions") that calls back when closed.
     */
    public void checkResEntryException(IFormView view, CloseCallBack closeCallBack) {
        List<String> exceptions = new ArrayList<>();
        DynamicObjectCollection rows = view.getModel().getDataEntity(true).getDynamicObjectCollection("conentryentity");
        for (int row = 0; row < rows.size(); row++) {
            DynamicObject resume = rows.get(row);
            Date start = resume.getDate("constartdate");
            Date end = resume.getDate("conenddate");
            // A missing start or content is reported first; the end-before-start check runs only
            // when both are present. A missing end is allowed.
            if (start == null || HRStringUtils.isEmpty(resume.getString("concontent"))) {
                // row + 1 numbers the rows from 1 in the message.
                exceptions.add(ResManager.loadKDString("第%s行的“开始时间、内容”未填写。", "AppEdiFormService_9",
                    "sihc-soebs-business", row + 1));
            } else if (end != null && end.before(start)) {
                exceptions.add(ResManager.loadKDString("第%s行的结束日期早于开始日期。", "AppEdiFormService_10",
                    "sihc-soebs-business", row + 1));
            }
        }
        // With no exceptions no dialog opens, so the callback is not called either.
        if (!exceptions.isEmpty()) {
            Map<String, Object> params = new HashMap<>(1);
            params.put("exceptions", String.join(System.lineSeparator(), exceptions));
            view.showForm(showFormParamPage("soebs_resexception", closeCallBack, params));
        }
    }

    /**
     * Sets the stored fields behind the page's display fields: the dates (birth and work as
     * yyyyMM, age calculation and filling as yyyyMMdd) and the education pairs (split at the line
     * break; a single line is the degree).
     */
    public void setDateEduDegResHideValue(IFormView view) {
        DynamicObject form = view.getModel().getDataEntity(true);
        // The stored date texts are rebuilt from the display dates the user edits.
        form.set("birthdate", DateUtils.getLocalDateStr(form.getDate("birthdatedis"), "yyyyMM"));
        form.set("workdate", DateUtils.getLocalDateStr(form.getDate("workdatedis"), "yyyyMM"));
        form.set("calagetime", DateUtils.getLocalDateStr(form.getDate("calagetimedis"), "yyyyMMdd"));
        form.set("writedate", DateUtils.getLocalDateStr(form.getDate("writedatedis"), "yyyyMMdd"));
        for (String[] fields : EDU_FIELDS) {
            // The split happens only at the first line break (\n or \r\n), matching the
            // System.lineSeparator join in setDisplayValue. For example, "E", a break, then "D"
            // gives education E and degree D. "D" alone gives no education and degree D, and an
            // empty display gives no education and degree "".
            String[] lines = StringUtils.defaultString(form.getString(fields[0])).split("\\r?\\n", 2);
            form.set(fields[1], lines.length == 2 ? lines[0] : null);
            form.set(fields[2], lines[lines.length - 1]);
        }
    }

    /**
     * Returns the locks (bos_datamutex) that other users hold on the records for the operation.
     */
    public DynamicObject[] checkHasMutex(String entity, List<Object> pks, String opKey) {
        // Only locks held by other users count, and only the locking user is selected.
        QFilter filter = new QFilter("entitykey", "=", entity).and(new QFilter("dataobjid", "in", pks))
            .and(new QFilter("opkey", "=", opKey)).and(new QFilter("user", "!=", RequestContext.get().getCurrUserId()));
        return new HRBaseServiceHelper("bos_datamutex").query("user", filter.toArray());
    }
}
