/*
 * Builds the in-memory data that the approval-form page tests run on. reset clears the memory
 * store, request context, granted permissions and data rules. masterData stores one person with
 * reference rows, credential, service start, a previous job, a current post, one family member and
 * a cadre file. form stores that person's approval form with one resume row. save and set take
 * alternating field names and values. Tests call reset first, then the data and grants, and only
 * then open, which loads the stored form through the form plugin.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import java.util.Date;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.sihc.soebs.common.util.DateUtils;

/** Data of the approval-form page tests: a person in the master data and the person's stored form. */
final class AppEdiFormPageFixture {

    /**
     * Primary key of the person; the master-data rows point at it through person, and the form
     * through personid.
     */
    static final long PERSON = 100L;

    /**
     * Primary key of the approval form: form saves it and open loads it.
     */
    static final long FORM = 1L;

    /**
     * Key of the cadre file stored in masterData; form copies it into cadrefileid.
     */
    static final long CADRE_FILE = 300L;

    private AppEdiFormPageFixture() {
    }

    static void reset() {
        // Clears all shared state, so a test does not see rows, grants or data rules left by an
        // earlier test.
        MemoryStore.clear();
        RequestContext.reset();
        PermissionServiceHelper.clear();
        HRMServiceHelper.clearDataRules();
    }

    static Date date(String yyyyMMdd) {
        // Parses an eight-digit date, for example "20100101" to 1 January 2010; dates read back
        // from the model are compared with values from this same parser.
        return DateUtils.parseDate(yyyyMMdd, "yyyyMMdd");
    }

    static DynamicObject save(String entity, Object... fieldValues) {
        // Makes an empty row of the entity, fills it from the pairs and saves it. The returned row
        // can serve as a reference value, as the education test does.
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        set(row, fieldValues);
        helper.saveOne(row);
        return row;
    }

    static void set(DynamicObject row, Object... fieldValues) {
        // Reads pairs: index 0 is a field name and 1 its value, then 2 and 3, and so on. An odd
        // count fails on fieldValues[i + 1] with ArrayIndexOutOfBoundsException, and a name that
        // is not a String fails the cast.
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
    }

    /** 张三, born 1980-03: at 乙公司 2002.07-2009.12, manager of 甲公司人力部 since 2010.01; his wife 李四. */
    static void masterData() {
        // Reference rows get fixed ids so that later rows can refer to them as plain longs, for
        // example gender 1L and folk 2L.
        save("hbss_sex", "id", 1L, "name", "男");
        save("hbss_folk", "id", 2L, "name", "汉族");
        save("hrpi_person", "id", PERSON, "name", "张三", "number", "P001", "gender", 1L, "folk", 2L,
            "birthday", date("19800315"), "nativeplace", "北京", "birthplace", "天津", "health", "健康",
            "protitle", "高级工程师");
        save("hrpi_percre", "person", PERSON, "number", "110105198003150012");
        save("hrpi_perserlen", "person", PERSON, "beginservicedate", date("20020701"));
        save("hrpi_preworkexp", "id", 31L, "person", PERSON, "startdate", date("20020701"), "enddate",
            date("20091231"), "unitname", "乙公司", "position", "工程师");
        save("bos_adminorg", "id", 11L, "name", "甲公司");
        save("bos_adminorg", "id", 12L, "name", "人力部");
        save("hbpm_positionhr", "id", 13L, "name", "经理");
        // This post has no enddate, so it is the post still held; the resume tests end it or add a
        // later post to make the system differ from the form.
        save("hrpi_empposorgrel", "id", 32L, "person", PERSON, "startdate", date("20100101"), "company", 11L,
            "adminorg", 12L, "position", 13L, "postype", "1010");
        save("hbss_memberrelation", "id", 21L, "name", "妻子");
        save("hbss_politicalstatus", "id", 22L, "name", "群众");
        save("hrpi_perfamily", "person", PERSON, "relation", 21L, "name", "李四", "birthday", date("19820501"),
            "politicalstatus", 22L, "workunit", "丙公司职员");
        // The form's cadrefileid points at this row.
        save("soebs_cadrefile", "id", CADRE_FILE, "person", PERSON, "iscurrentversion", "1");
    }

    /** The person's form of cadre management (resource "0"); its resume shows the previous work only. */
    static DynamicObject form(Object... fieldValues) {
        // The defaults are set before the caller's pairs, so a caller's value for the same field
        // overrides them. The single resume row, 2002.07-2009.12 with contype "1", matches the
        // previous job.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("soebs_appediform");
        DynamicObject form = helper.generateEmptyDynamicObject();
        set(form, "id", FORM, "resource", "0", "persource", "0", "datastatus", "1", "personid", PERSON,
            "employeeid", 200L, "cadrefileid", CADRE_FILE, "username", "张三", "gender", "男", "modfieldjson", "",
            "isedit", "0", "curposition", "甲公司人力部经理");
        set(form.getDynamicObjectCollection("conentryentity").addNew(), "constartdate", date("20020701"),
            "conenddate", date("20091231"), "concontent", "乙公司工程师", "contype", "1");
        set(form, fieldValues);
        // Saved only after the overrides; callers may add rows to the returned object and save it
        // again.
        helper.saveOne(form);
        return form;
    }

    /** Grants the current user the permission items on the approval forms, all their orgs. */
    static void grant(String... permItems) {
        for (String permItem : permItems) {
            // Each item is granted twice for user 1L: once as a permission on the form, and once
            // for all orgs.
            PermissionServiceHelper.grant(1L, "soebs_appediform", permItem);
            PermissionServiceHelper.grantAllOrgs(1L, "soebs_appediform", permItem);
        }
    }

    static FormView open() {
        // Opens the stored FORM as a bill, with custom param resource "0" to match the stored
        // form, and binds a new AppEdiFormPlugin.
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("soebs_appediform");
        parameter.setPkId(FORM);
        parameter.setCustomParam("resource", "0");
        return FormView.open(parameter, new AppEdiFormPlugin());
    }
}
