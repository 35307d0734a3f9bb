/*
 * Drives the approval form's resume and family actions through the in-memory view. Each test seeds
 * data, stores and opens the form, then clicks a label or button. It then either answers the
 * confirmation or opens the dialog that the page recorded in shownForms. The dialogs are opened
 * with the parent view and the recorded parameter, so invoking determine in a dialog writes back
 * into the parent's model. Each action ends with a check that page cache CACHE_ISPAGEEDIT holds
 * "1" after the change.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import static kd.sihc.soebs.formplugin.web.approvalform.AppEdiFormPageFixture.PERSON;
import static kd.sihc.soebs.formplugin.web.approvalform.AppEdiFormPageFixture.date;
import static kd.sihc.soebs.formplugin.web.approvalform.AppEdiFormPageFixture.save;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.form.FormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Resetting and updating the resume, and updating the family, from the system. */
class AppEdiFormPageResumeTest {

    /**
     * Every test starts from the same master data with the modify permission granted.
     */
    @BeforeEach
    void reset() {
        AppEdiFormPageFixture.reset();
        AppEdiFormPageFixture.masterData();
        AppEdiFormPageFixture.grant("modify");
    }

    private static String[] contents(DynamicObjectCollection rows) {
        // Returns each resume row's concontent in entry order, so the array asserts check both
        // text and order.
        return rows.stream().map(row -> row.getString("concontent")).toArray(String[]::new);
    }

    @Test
    void resetReloadsTheResumeFromTheSystemAfterConfirmation() {
        // The education row's diploma, degree, school and nature are rows made inline; save
        // returns each one to serve as the reference value.
        save("hrpi_pereduexp", "person", PERSON, "education", save("hbss_diploma", "name", "本科"),
            "degree", save("hbss_degree", "name", "学士"), "graduateschool", save("hbss_school", "name", "北京大学"),
            "major", "计算机", "edunature", save("hbss_edunature", "name", "全日制"),
            "admissiondate", date("19980901"), "gradudate", date("20020701"));
        AppEdiFormPageFixture.form();
        FormView view = AppEdiFormPageFixture.open();
        // On open the full-time fields are filled from this row: diploma and degree joined by the
        // platform line separator, school and major joined directly.
        assertEquals("本科" + System.lineSeparator() + "学士", view.getModel().getValue("fulltime"));
        assertEquals("北京大学计算机", view.getModel().getValue("fullschooledu"));

        // Reset asks first; the resume is reloaded only when resetCallBack is answered Yes.
        view.click("resetconentry");
        view.answerConfirm("resetCallBack", MessageBoxResult.Yes);

        DynamicObjectCollection rows = view.getModel().getEntryEntity("conentryentity");
        // After reset the resume holds three rows built from the system, in order: the education
        // row, the previous job and the current post.
        assertArrayEquals(new String[]{"北京大学计算机专业学习", "乙公司工程师", "甲公司人力部经理"}, contents(rows));
        assertEquals("0", rows.get(0).getString("contype"));
        // The current post started 2010-01-01 and has no end, so its row has no conenddate and
        // contype "2"; the education row has contype "0".
        assertEquals(date("20100101"), rows.get(2).getDate("constartdate"));
        assertNull(rows.get(2).get("conenddate"));
        assertEquals("2", rows.get(2).getString("contype"));
        assertEquals("1", view.getPageCache().get("CACHE_ISPAGEEDIT"));
    }

    @Test
    void updateOffersTheChangedExperiencesAndReplacesTheLastRowWithTheChosenOnes() {
        // The manager post ended in 2015; since 2016 the person is deputy general manager.
        HRBaseServiceHelper posts = new HRBaseServiceHelper("hrpi_empposorgrel");
        // Ends post 32 on 2015-12-31 and adds post 33 from 2016-01-01, so the system now differs
        // from the form's last resume row.
        DynamicObject post = posts.queryOne(32L);
        post.set("enddate", date("20151231"));
        posts.saveOne(post);
        save("hbpm_positionhr", "id", 14L, "name", "副总经理");
        save("hrpi_empposorgrel", "id", 33L, "person", PERSON, "startdate", date("20160101"), "company", 11L,
            "adminorg", 12L, "position", 14L, "postype", "1010");
        DynamicObject form = AppEdiFormPageFixture.form();
        // Gives the stored form a second resume row for the manager post with no end; this is the
        // row that the update replaces.
        DynamicObject current = form.getDynamicObjectCollection("conentryentity").addNew();
        current.set("constartdate", date("20100101"));
        current.set("concontent", "甲公司人力部经理");
        new HRBaseServiceHelper("soebs_appediform").saveOne(form);
        FormView view = AppEdiFormPageFixture.open();

        view.click("labupdate");
        FormShowParameter shown = view.shownForms.get(0);
        assertEquals("soebs_appediresupdate", shown.getFormId());
        assertEquals(PERSON, shown.<Long>getCustomParam("param_personid"));
        // The dialog is told the start month of the newest post, 2016.01, written as yyyy.MM.
        assertEquals("2016.01", shown.getCustomParam("resumeUpdateMaxDate"));
        FormView dialog = FormView.open(view, shown, new AppEdiResUpdatePlugin());

        DynamicObjectCollection offered = dialog.getModel().getEntryEntity("entryentity");
        // Two changes are offered: the manager post with its new end, shown as 2010.01--2015.12,
        // and the new deputy post. Both rows start selected.
        assertEquals(2, offered.size());
        assertEquals("2010.01--2015.12", offered.get(0).getString("time"));
        assertEquals("任职经历（全职任职）", offered.get(0).getString("contypetext"));
        assertEquals("甲公司人力部副总经理", offered.get(1).getString("concontent"));
        assertArrayEquals(new int[]{0, 1}, ((EntryGrid) dialog.getControl("entryentity")).getSelectRows());

        // determine sends the selected rows back to the form; close then shuts the dialog.
        dialog.invokeOperation("determine");
        dialog.close();

        DynamicObjectCollection rows = view.getModel().getEntryEntity("conentryentity");
        // The open-ended manager row is replaced by the two chosen rows, so the resume keeps the
        // previous job and gains both posts.
        assertArrayEquals(new String[]{"乙公司工程师", "甲公司人力部经理", "甲公司人力部副总经理"}, contents(rows));
        // The end is stored as the first of its month, 2015-12-01, not as the system's 2015-12-31.
        assertEquals(date("20151201"), rows.get(1).getDate("conenddate"));
        assertNull(rows.get(2).get("conenddate"));
        assertEquals("1", view.getPageCache().get("CACHE_ISPAGEEDIT"));
    }

    @Test
    void updateReplacesTheLastRowByItsSystemVersionAndAddsTheNewerPost() {
        // Here the stored last row is the previous job. After determine, that row stands as the
        // system has it and the current post, absent from the form, follows it.
        AppEdiFormPageFixture.form();
        FormView view = AppEdiFormPageFixture.open();

        view.click("labupdate");
        FormView dialog = FormView.open(view, view.shownForms.get(0), new AppEdiResUpdatePlugin());
        dialog.invokeOperation("determine");

        assertArrayEquals(new String[]{"乙公司工程师", "甲公司人力部经理"},
            contents(view.getModel().getEntryEntity("conentryentity")));
    }

    @Test
    void familyUpdateDialogShowsTheSystemRowsAndRefillsTheFamily() {
        // Ten extra rows give eleven family rows, so the test checks that refilling drops none of
        // them.
        for (int i = 1; i <= 10; i++) {
            save("hrpi_perfamily", "person", PERSON, "relation", 21L, "name", "子" + i);
        }
        AppEdiFormPageFixture.form();
        FormView view = AppEdiFormPageFixture.open();

        view.click("labfamupdate");
        FormShowParameter shown = view.shownForms.get(0);
        assertEquals("soebs_appedifamupdate", shown.getFormId());
        FormView dialog = FormView.open(view, shown, new AppEdiFamUpdatePlugin());
        // The dialog lists the system rows with the wife, saved first in masterData, at index 0.
        assertEquals("李四", dialog.getModel().getEntryEntity("entryentity").get(0).getString("menname"));
        dialog.invokeOperation("determine");

        DynamicObjectCollection family = view.getModel().getEntryEntity("entryentity");
        // The family entry is refilled with all eleven rows in save order, so the tenth child row
        // is at index 10.
        assertEquals(11, family.size());
        assertEquals("子10", family.get(10).getString("menname"));
        DynamicObject wife = family.get(0);
        // Reference fields are copied as text into memtitle and mempolitlook, and the relation is
        // also copied as the memberrel id 21.
        assertEquals("妻子", wife.getString("memtitle"));
        assertEquals(21L, wife.getLong("memberrel.id"));
        assertEquals("李四", wife.getString("menname"));
        assertEquals(date("19820501"), wife.getDate("membirthdis"));
        assertEquals("群众", wife.getString("mempolitlook"));
        assertEquals("丙公司职员", wife.getString("memunit"));
        assertEquals("1", view.getPageCache().get("CACHE_ISPAGEEDIT"));
    }
}
