/*
 * Checks the edit-and-save cycle of the approval form. Before storing, modify and savedonothing
 * must pass the function permission, the data rule and status checks. They must then pass a chain
 * of field checks, a resume-continuity confirmation and a family check. A failed check shows in
 * view.errors or view.tips and leaves no entry in view.operations. A confirmation goes to
 * view.confirms, and answering it resumes the save. openForEdit grants modify, opens the form and
 * switches it to edit. The last tests cover what a successful save writes, how it updates the
 * person's other forms, and how cancel and close leave the page.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import static kd.sihc.soebs.formplugin.web.approvalform.AppEdiFormPageFixture.FORM;
import static kd.sihc.soebs.formplugin.web.approvalform.AppEdiFormPageFixture.PERSON;
import static kd.sihc.soebs.formplugin.web.approvalform.AppEdiFormPageFixture.date;
import static kd.sihc.soebs.formplugin.web.approvalform.AppEdiFormPageFixture.save;
import static kd.sihc.soebs.formplugin.web.approvalform.AppEdiFormPageFixture.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/** Editing and saving the approval form, cancelling and closing. */
class AppEdiFormPageSaveTest {

    /**
     * Reads and writes stored forms directly, so a test can change the record behind an open page
     * and check what a save wrote.
     */
    private static final HRBaseServiceHelper FORMS = new HRBaseServiceHelper("soebs_appediform");

    @BeforeEach
    void reset() {
        AppEdiFormPageFixture.reset();
        AppEdiFormPageFixture.masterData();
        AppEdiFormPageFixture.form();
    }

    private static String last(List<String> messages) {
        // Returns the newest message. Earlier messages stay in the list, so this checks only what
        // the latest operation raised.
        return messages.get(messages.size() - 1);
    }

    private static FormView openForEdit() {
        AppEdiFormPageFixture.grant("modify");
        FormView view = AppEdiFormPageFixture.open();
        view.invokeOperation("modify");
        return view;
    }

    @Test
    void modifyAndSaveNeedThePermissionsAndACurrentRecord() {
        // Opened with no grant, so the first modify fails on the function permission.
        FormView view = AppEdiFormPageFixture.open();

        view.invokeOperation("modify");
        assertEquals("无“干部档案审批表”的“修改”权限，请联系管理员。", last(view.errors));
        // A refused operation leaves no result under its key.
        assertNull(view.operations.get("modify"));

        AppEdiFormPageFixture.grant("modify");
        // A data rule matching only another username hides this form, so modify is refused on the
        // record even with the function permission.
        HRMServiceHelper.setDataRule(1L, "soebs_appediform", new QFilter("username", "=", "李四"));
        view.invokeOperation("modify");
        assertEquals("无该数据的“修改”权限，请联系管理员。", last(view.errors));

        HRMServiceHelper.clearDataRules();
        DynamicObject stored = FORMS.queryOne(FORM);
        // The stored appremstatus changes while the page still holds the old copy. With the page's
        // resource set to "1", modify detects the change and asks for a refresh.
        stored.set("appremstatus", "C");
        FORMS.saveOne(stored);
        view.getModel().getDataEntity().set("resource", "1");
        view.invokeOperation("modify");
        assertEquals("任免状态发生变化，请刷新页面。", last(view.tips));
        assertNull(view.operations.get("modify"));

        // Without an appointment status, a record whose data went stale (datastatus "0") is not saved.
        stored.set("appremstatus", null);
        stored.set("datastatus", "0");
        FORMS.saveOne(stored);
        view.invokeOperation("savedonothing");
        assertEquals("数据状态发生变化，请刷新页面。", last(view.tips));
        assertNull(view.operations.get("savedonothing"));
        // isedit is still the fixture's "0" in the store, so nothing was written.
        assertEquals("0", FORMS.queryOne(FORM).getString("isedit"));
    }

    @Test
    void overlappingResumeRowsAreConfirmedAndSavedOnYes() {
        FormView view = openForEdit();
        // Two rows follow the fixture row 2002.07-2009.12. The first starts 2009.06, before that
        // row ends. The second starts 2012.01, while the 2009.06 row has no end.
        DynamicObjectCollection rows = view.getModel().getEntryEntity("conentryentity");
        set(rows.addNew(), "constartdate", date("20090601"), "concontent", "甲公司人力部副经理");
        set(rows.addNew(), "constartdate", date("20120101"), "concontent", "甲公司人力部经理");

        // The overlaps only ask for confirmation: the save waits, and has no result until the
        // answer.
        view.invokeOperation("savedonothing");
        FormView.Confirm confirm = view.confirms.get(0);
        assertEquals("简历时间段衔接不连续，是否仍要保存当前内容？", confirm.message);
        // Row 1 ends (2009.12) after row 2 starts; row 2 has no end.
        assertEquals("第1行结束时间与第2行的开始时间重合！\r\n第2行结束时间与第3行的开始时间重合！", confirm.detail);
        assertNull(view.operations.get("savedonothing"));

        // Yes resumes the same save without asking about continuity again, so no second confirm is
        // raised and all three rows are stored.
        view.answerConfirm("checkResDateCallBack", MessageBoxResult.Yes);
        assertTrue(view.operations.get("savedonothing").isSuccess());
        assertEquals(1, view.confirms.size());
        assertEquals(3, FORMS.queryOne(FORM).getDynamicObjectCollection("conentryentity").size());
    }

    @Test
    void saveChecksStopTheSaveInTheirOrderAndTheConfirmationReRunsIt() {
        FormView view = openForEdit();
        // Each step below clears the previous problem and meets the next check: gender, the
        // required resume fields, an end before its start, then the ID number.
        view.changeValue("gender", "未知");
        view.invokeOperation("savedonothing");
        assertNull(view.operations.get("savedonothing"));
        assertEquals("性别仅能为空，或选择“男、女”。", last(view.tips));

        view.changeValue("gender", "男");
        DynamicObject row = view.getModel().getEntryEntity("conentryentity").addNew();
        row.set("constartdate", date("20100301"));
        view.invokeOperation("savedonothing");
        assertEquals("“开始时间、内容”为必填字段，请按要求填写。", last(view.tips));

        row.set("concontent", "甲公司人力部经理");
        row.set("conenddate", date("20050101"));
        view.invokeOperation("savedonothing");
        assertEquals("结束日期不能早于开始日期。", last(view.tips));

        row.set("conenddate", null);
        // The ID number's birth part reads 1990-01 while the person was born 1980-03. Family row 0
        // gets a relation but no name.
        view.getModel().setValue("idcard", "110105199001010029");
        view.getModel().setValue("memberrel", 21L, 0);
        view.invokeOperation("savedonothing");
        assertEquals("“身份证号”的“年月”与基本信息中的“出生年月”不一致，请重新填写。", last(view.tips));
        // The ID tip did not end the run: the continuity check was reached too. It asks because
        // the fixture row ends 2009.12 and the new row starts 2010.03.
        FormView.Confirm confirm = view.confirms.get(0);
        assertEquals("第1行结束时间与第2行的开始时间不吻合，期间有间断时间！", confirm.detail);
        assertNull(view.operations.get("savedonothing"));

        // Yes resumes the save past the continuity check into the family check. That check stops
        // the save, because row 0 has a relation but no name, and raises no new confirm.
        view.answerConfirm("checkResDateCallBack", MessageBoxResult.Yes);
        assertEquals("请按要求填写“称谓、姓名”。", last(view.tips));
        assertEquals(1, view.confirms.size());

        view.getModel().setValue("menname", "李四", 0);
        // With the name filled in, the same callback completes the save.
        view.answerConfirm("checkResDateCallBack", MessageBoxResult.Yes);
        assertTrue(view.operations.get("savedonothing").isSuccess());
        DynamicObject stored = FORMS.queryOne(FORM);
        assertEquals(2, stored.getDynamicObjectCollection("conentryentity").size());
        assertEquals("李四", stored.getDynamicObjectCollection("entryentity").get(0).getString("menname"));
        assertEquals("1", stored.getString("isedit"));
        // A successful save stores isedit "1" and datavertype "1".
        assertEquals("1", stored.getString("datavertype"));
    }

    @Test
    void saveStoresHandEditsAndGivesTheCurrentPositionToTheOtherOpenForms() {
        // Two more forms of the same person with resource "1": form 2 has no appremstatus, form 3
        // has "C".
        save("soebs_appediform", "id", 2L, "personid", PERSON, "resource", "1", "curposition", "旧职务");
        save("soebs_appediform", "id", 3L, "personid", PERSON, "resource", "1", "curposition", "旧职务",
            "appremstatus", "C");
        FormView view = openForEdit();
        view.changeValue("curposition", "甲公司副总经理");
        view.changeValue("heacondition", "良好");
        // This ID number gets a format tip, but the save still succeeds.
        view.getModel().setValue("idcard", "11010519800315001X");

        view.invokeOperation("savedonothing");

        assertEquals("身份证号格式有误，请重新填写。", last(view.tips));
        assertTrue(view.operations.get("savedonothing").isSuccess());
        DynamicObject stored = FORMS.queryOne(FORM);
        assertEquals("甲公司副总经理", stored.getString("curposition"));
        // modfieldjson holds the hand-edited fields as a comma-separated list.
        assertEquals("curposition,heacondition,idcard", stored.getString("modfieldjson"));
        // The new current position is copied into form 2; form 3, with appremstatus "C", keeps its
        // old value.
        assertEquals("甲公司副总经理", FORMS.queryOne(2L).getString("curposition"));
        assertEquals("旧职务", FORMS.queryOne(3L).getString("curposition"));
        // Refreshed from the store: the hand edits stay over the system's values.
        assertEquals("良好", view.getModel().getDataEntity().getString("heacondition"));
        assertEquals("11010519800315001X", view.getModel().getDataEntity().getString("idcard"));
        // After the save the page is back in view status.
        assertEquals(OperationStatus.VIEW, view.getFormShowParameter().getStatus());
    }

    @Test
    void cancelReleasesTheLockAndDiscardsTheEditsCloseAlsoClosesTheParent() {
        // The form opens as a child of a cadre file detail view, so the test can see close reach
        // the parent.
        FormShowParameter parentParameter = new FormShowParameter();
        parentParameter.setFormId("soebs_cadrefiledetail");
        FormView parent = FormView.open(parentParameter, new AbstractFormPlugin());
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("soebs_appediform");
        parameter.setPkId(FORM);
        parameter.setCustomParam("resource", "0");
        AppEdiFormPageFixture.grant("modify");
        FormView view = FormView.open(parent, parameter, new AppEdiFormPlugin());
        view.invokeOperation("modify");
        view.changeValue("heacondition", "良好");

        // Cancel releases the page's mutex lock and refreshes. The refresh drops the unsaved
        // heacondition back to the stored value and returns the page to view status.
        view.invokeOperation("donothing_cancel");

        assertTrue(MutexHelper.RELEASED.contains(view.getPageId()));
        assertTrue(view.operations.get("refresh").isSuccess());
        assertEquals("健康", view.getModel().getDataEntity().getString("heacondition"));
        assertEquals(OperationStatus.VIEW, view.getFormShowParameter().getStatus());

        // Close shuts the form and also its parent view.
        view.invokeOperation("donothing_close");
        assertTrue(view.closed);
        assertTrue(parent.closed);
    }
}
