/*
 * Drives the outsider import. The outsider list with AppEdiFormOuterListPlugin opens an import
 * page, where ImportOuterAppEdiFormPlugin reads an uploaded LRMX file built by AppointEditorHelper
 * from a Person and fills the name and ID number. On save it either updates the matched
 * soecs_appremperson row and its soebs_outerappediform, or creates both. The first test walks the
 * save checks in order, changing one stored value between saves; the second covers how an outsider
 * is matched; the rest check the org pickers and the ID number rule.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;
import kd.sihc.soebs.business.domain.appointeditor.AppointEditorHelper;
import kd.sihc.soebs.business.domain.appointeditor.AppointExternalService;

/** Importing an outsider from an LRMX file, opened from the outsider list. */
class OutsiderImportTest {

    /**
     * Passes validateIdNumber; the same digits ending in 6 fail, as the bad file and the last test
     * show.
     */
    private static final String ID = "110101199003077715";

    private static final String PHONE = "13800000000";

    private static final HRBaseServiceHelper OUTSIDERS = new HRBaseServiceHelper("soecs_appremperson");

    private static final HRBaseServiceHelper FORMS = new HRBaseServiceHelper("soebs_outerappediform");

    /**
     * Opened fresh for each test; page() opens import pages from it, and the import success
     * message is expected here.
     */
    private ListView list;

    private long userId;

    @BeforeEach
    void reset() {
        AppEdiFormPageFixture.reset();
        userId = RequestContext.get().getCurrUserId();
        // The ids matter: the file's 男, 汉族 and 大学 must resolve to gender 1, nation 2 and highest
        // education 3 on the updated outsider.
        row("hbss_sex", "id", 1L, "name", "男");
        row("hbss_folk", "id", 2L, "name", "汉族");
        row("hbss_diploma", "id", 3L, "name", "大学");
        // Org 1 is the import page's starting org; orgs 1 and 10 and admin orgs 20 and 21 are what
        // the pickers filter.
        row("bos_org", "id", 1L, "name", "集团");
        row("bos_org", "id", 10L, "name", "分公司");
        row("bos_adminorg", "id", 20L, "name", "人事部");
        row("bos_adminorg", "id", 21L, "name", "财务部");
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("soebs_outerappediform");
        list = ListView.open(parameter, new AppEdiFormOuterListPlugin());
    }

    private static Object row(String entity, Object... fieldValues) {
        return AppEdiFormPageFixture.save(entity, fieldValues).getPkValue();
    }

    /**
     * Loads a stored row, changes one field and updates it; used between saves to get past one
     * check at a time.
     */
    private static void set(String entity, Object pk, String field, Object value) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject row = helper.loadDynamicObject(pk);
        row.set(field, value);
        helper.updateOne(row);
    }

    /** The import page, opened from the list. */
    private FormView page() {
        // Each importouter adds a shown form, so the last one is the page just opened.
        list.invokeOperation("importouter");
        return FormView.open(list, list.shownForms.get(list.shownForms.size() - 1), new ImportOuterAppEdiFormPlugin());
    }

    /** The attachment of an LRMX file written for the person. */
    private static Map<String, Object> lrmx(String name, String idNumber) {
        // Birth month 198503 gives birthyear 1985-03-01 and an age of the current year minus 1985
        // on the imported outsider.
        Person person = new Person();
        person.setXingMing(name);
        person.setXingBie("男");
        person.setChuShengNianYue("198503");
        person.setMinZu("汉族");
        person.setQuanRiZhiJiaoYu_XueLi("大学");
        person.setShenFenZheng(idNumber);
        Map<String, Object> file = new HashMap<>();
        file.put("name", name + "_.lrmx");
        file.put("url", AppointEditorHelper.appointEditorUrl(Collections.singletonList(person)));
        return file;
    }

    /** Imports the person's file with the phone and admin org from a new page. */
    private FormView importAs(String name, String idNumber, String phone) {
        // Upload, then phone, then admin org 20, then save; the page is returned so its messages
        // can be checked.
        FormView page = page();
        ((AttachmentPanel) page.getControl("attachmentpanelap")).upload(lrmx(name, idNumber));
        page.changeValue("phone", phone);
        page.changeValue("adminorg", 20L);
        page.invokeOperation("save");
        return page;
    }

    private static DynamicObject[] all(HRBaseServiceHelper helper) {
        return helper.loadDynamicObjectArray(new QFilter[0]);
    }

    /** The imported outsiders' forms among the approval forms. */
    private static DynamicObject[] outerForms() {
        // Only resource "2" rows, so process forms saved with resource "1" are not counted.
        return FORMS.loadDynamicObjectArray(new QFilter("resource", "=", "2").toArray());
    }

    @Test
    void uploadAndSaveChecksInOrderThenUpdateTheMatchedOutsider() {
        // An outsider with this ID, name and phone, with an effective form and an appointment in approval,
        // and an inside person with the same ID, name and phone.
        Object outsider = row("soecs_appremperson", "name", "李明", "idcard", ID, "telephone", PHONE);
        Object form = row("soebs_outerappediform", "outsider", outsider, "persource", "1", "resource", "2", "datastatus", "1",
                "username", "旧名");
        Object process = row("soebs_appediform", "outsider", outsider, "persource", "1", "resource", "1", "appremstatus", "B");
        Object insider = row("hrpi_person", "name", "李明");
        row("hrpi_percre", "person", insider, "number", ID);
        Object contact = row("hrpi_percontact", "person", insider, "phone", PHONE);

        // A new page starts with org 1 before any input.
        FormView page = page();
        assertEquals(1L, page.getModel().getDataEntity().getLong("org.id"));
        page.changeValue("phone", PHONE);
        // Without the import item, the save stops with an error before the attachment is checked.
        page.invokeOperation("save");
        assertEquals(Arrays.asList("无“干部档案审批表”的“导入”权限，请联系管理员。"), page.errors);
        assertEquals("1", page.getFormShowParameter().getCustomParam("formtype"));
        assertEquals("1", page.getFormShowParameter().getCustomParam("ignoredate"));
        PermissionServiceHelper.grant(userId, "soebs_appediform", "import");
        // Now permitted, this save fails on the missing attachment, giving the first tip.
        page.invokeOperation("save");

        // A bad ID number only tips: the name is filled, the ID number, even a good file's before it, is not;
        // removing the files clears both.
        AttachmentPanel panel = page.getControl("attachmentpanelap");
        Map<String, Object> goodFile = lrmx("李明", ID);
        Map<String, Object> badFile = lrmx("李明", "110101199003077716");
        panel.upload(goodFile);
        // The bad file's ID number gives the second tip and clears the ID the good file filled,
        // while the name stays.
        panel.upload(badFile);
        assertEquals("李明", page.getModel().getValue("name"));
        assertNull(page.getModel().getValue("idnumber"));
        // A name without an ID number gives the third tip.
        page.invokeOperation("save");
        panel.remove(goodFile, badFile);
        assertNull(page.getModel().getValue("name"));
        // A file that can't be read is shown as failed.
        Map<String, Object> brokenFile = new HashMap<>();
        brokenFile.put("url", CacheFactory.getCommonCacheFactory().getTempFileCache().saveByteAsUrl("王五_.lrmx", new byte[]{1}, 600));
        // An unreadable file is reported among errors, not tips, after the earlier permission
        // error.
        panel.upload(brokenFile);
        assertEquals(Arrays.asList("无“干部档案审批表”的“导入”权限，请联系管理员。", "导入失败，请联系管理员。"), page.errors);
        panel.remove(brokenFile);
        panel.upload(goodFile);
        assertEquals(ID, page.getModel().getValue("idnumber"));
        // Name, ID and phone all match the inside person, so the save gives the fourth tip.
        page.invokeOperation("save");
        set("hrpi_percontact", contact, "phone", "13900000000");
        // The changed phone ends the insider match, so the save reaches the effective-form check
        // and the fifth tip.
        page.invokeOperation("save");
        set("soebs_outerappediform", form, "datastatus", "0");
        // With the outer form no longer effective, the process form in status B gives the sixth
        // tip.
        page.invokeOperation("save");
        set("soebs_appediform", process, "appremstatus", "C");
        page.changeValue("adminorg", 21L);
        // Status C no longer blocks, and admin org 21, set last, is what the saved form keeps.
        page.invokeOperation("save");

        assertEquals(Arrays.asList("请上传任免审批表附件。", "身份证号格式有误，请修改lrmx附件的身份证号后，重新上传。",
                "请在lrmx附件中补充“姓名或身份证号”后，重新导入。", "“李明”已是内部人员，无法导入外部人员任免审批表。",
                "“李明”已存在生效的外部人员任免审批表，无法重复导入。", "“李明”正在任免流程中，无法导入。"), page.tips);
        assertTrue(page.operations.get("save").isSuccess());
        // The matched outsider and its form are updated, none added.
        DynamicObject updated = all(OUTSIDERS)[0];
        assertEquals(1, all(OUTSIDERS).length);
        assertEquals(1L, updated.getLong("gender.id"));
        assertEquals(2L, updated.getLong("nation.id"));
        assertEquals(3L, updated.getLong("higedu.id"));
        assertEquals(Date.from(LocalDate.of(1985, 3, 1).atStartOfDay(ZoneId.systemDefault()).toInstant()),
                updated.getDate("birthyear"));
        assertEquals(LocalDate.now().getYear() - 1985, updated.getInt("age"));
        DynamicObject outerForm = outerForms()[0];
        assertEquals(1, outerForms().length);
        assertEquals("1", outerForm.getString("datastatus"));
        assertEquals("李明", outerForm.getString("username"));
        assertEquals(21L, outerForm.getLong("belongadminorg.id"));
        // The page returns 1 to the list's close callback and closes, and the list reports the
        // import.
        assertEquals("1", page.returnedData);
        assertTrue(page.closed);
        assertEquals(Arrays.asList("导入成功。"), list.successes);
    }

    @Test
    void newOutsiderAndTheFallbackMatches() {
        PermissionServiceHelper.grant(userId, "soebs_appediform", "import");
        // Nothing is stored yet, so a new outsider and its form are created.
        importAs("李明", ID, PHONE);
        DynamicObject outsider = all(OUTSIDERS)[0];
        assertEquals(Arrays.asList("李明", ID, PHONE), Arrays.asList(outsider.getString("name"),
                outsider.getString("idcard"), outsider.getString("telephone")));
        DynamicObject form = outerForms()[0];
        assertEquals(outsider.getPkValue(), form.getLong("outsider.id"));
        // The form keeps the file's raw values, such as birthdate 198503, beside persource 1,
        // resource 2 and datastatus 1.
        assertEquals(Arrays.asList("1", "2", "1", PHONE, "李明", ID, "198503", "大学"), Arrays.asList(
                form.getString("persource"), form.getString("resource"), form.getString("datastatus"),
                form.getString("phone"), form.getString("username"), form.getString("idcard"),
                form.getString("birthdate"), form.getString("fulltimedu")));
        assertEquals(20L, form.getLong("belongadminorg.id"));
        assertEquals(1L, form.getLong("org.id"));

        // Same ID, other name: the outsider of that ID; other ID, same phone and name: the outsider of that phone.
        importAs("李小明", ID, PHONE);
        assertEquals("李小明", OUTSIDERS.loadDynamicObject(outsider.getPkValue()).getString("name"));
        // A new ID with the stored name and phone matches by name and phone and overwrites the
        // stored ID.
        importAs("李小明", "110105198503021233", PHONE);
        assertEquals("110105198503021233", OUTSIDERS.loadDynamicObject(outsider.getPkValue()).getString("idcard"));
        assertEquals(1, all(OUTSIDERS).length);
        assertEquals(1, outerForms().length);
        assertEquals("李小明", outerForms()[0].getString("username"));

        // Without a phone, another ID gives a new outsider with its own form.
        importAs("李小明", ID, null);
        // The stored ID is now 110105198503021233, so the ID matches nothing, and with no phone
        // there is nothing else to match on.
        assertEquals(2, all(OUTSIDERS).length);
        assertEquals(2, outerForms().length);
    }

    @Test
    void orgAndAdminOrgPickersFollowTheUsersPermissions() {
        FormView page = page();
        // With no org granted the org picker offers nothing, while the admin-org picker offers
        // both admin orgs.
        assertEquals(Collections.emptyList(), pick(page, "org", "bos_org"));
        assertEquals(Arrays.asList(20L, 21L), pick(page, "adminorg", "bos_adminorg"));

        PermissionServiceHelper.grantOrgs(userId, "soebs_outerappediform", "47150e89000000ac", 10L);
        // Org 10 is granted, and a base-data rule limits belongadminorg to 21; each picker follows
        // its own source.
        HRMServiceHelper.setBdPropDataRule(userId, "soebs_outerappediform", "belongadminorg", new QFilter("id", "=", 21L));
        assertEquals(Arrays.asList(10L), pick(page, "org", "bos_org"));
        assertEquals(Arrays.asList(21L), pick(page, "adminorg", "bos_adminorg"));

        PermissionServiceHelper.grantAllOrgs(userId, "soebs_outerappediform", "47150e89000000ac");
        assertEquals(Arrays.asList(1L, 10L), pick(page, "org", "bos_org"));
    }

    /** The rows the F7 list of the field offers. */
    private static List<Long> pick(FormView page, String field, String entity) {
        // Runs the F7 list's filters as a query on the entity, giving the rows the picker would
        // offer.
        ListShowParameter f7 = (ListShowParameter) page.selectF7(field).getFormShowParameter();
        return Arrays.stream(new HRBaseServiceHelper(entity).query("id", f7.getListFilterParameter().getQFilters()
                .toArray(new QFilter[0]))).map(row -> row.getLong("id")).collect(Collectors.toList());
    }

    @Test
    void mainlandIdNumberRule() {
        // A final X is accepted in either case.
        assertTrue(AppointExternalService.validateIdNumber("11010519491231002X"));
        assertTrue(AppointExternalService.validateIdNumber("11010519491231002x"));
        // The cases include null, empty, 15 and 17 characters, X not in last place, the good ID
        // with its last digit changed, 30 February, and a birth in 2099.
        for (String bad : new String[]{null, "", "110105491231002", "11010519491231002", "1101051949123100X2",
            "110101199003077716", "110101199002300014", "110101209901010017"}) {
            assertFalse(AppointExternalService.validateIdNumber(bad), bad);
        }
    }
}
