/*
 * Tests the researcher view form by seeding an in-memory store and then opening the form for
 * researcher 1 with two custom parameters, resourceType and saveOp. The researcher row points at
 * base-data rows 31–34 and at employee 21, and employee 21 points at person 11. The header labels
 * and head photo are resolved through these chains. The first test checks what changes with the
 * source: the title prefix, the hidden bar items and the save message. The second test checks what
 * save and update open afterwards. Every test starts from the state built in reset.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;

/** The researcher view: title by source, header labels, head photo, save and update. */
class ResearcherViewTest {

    /**
     * Clearing MemoryStore and RequestContext first keeps rows and the current user from one test
     * out of the next. The researcher row is saved last so the ids it references already exist.
     */
    @BeforeEach
    void reset() {
        MemoryStore.clear();
        RequestContext.reset();
        save("hrpi_person", 11L, "name", "张三", "headsculpture", "/photo/11.png");
        save("hrpi_employee", 21L, "person", 11L);
        save("hbss_empstatus", 31L, "name", "在职");
        save("hbss_sex", 32L, "name", "男");
        save("bos_adminorg", 33L, "name", "研发部");
        save("bos_org", 34L, "name", "集团");
        save("soebs_researcher", 1L, "name", "张三", "fullname", "张三", "fullnumber", "E001", "seniority", "5",
                "empstatus", 31L, "gender", 32L, "adminorg", 33L, "org", 34L, "employee", 21L, "worklocation", "");
    }

    /**
     * The varargs alternate field name and value, so an odd-length array fails on values[i + 1]
     * with an ArrayIndexOutOfBoundsException. The id is set before the pairs, so a pair named "id"
     * would overwrite it.
     */
    private static void save(String entity, long id, Object... values) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        row.set("id", id);
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        helper.saveOne(row);
    }

    /**
     * The primary key is always 1, the seeded researcher. Null resourceType and saveOp are passed
     * through unchanged, which the tests use as the default source.
     */
    private static FormView open(String resourceType, String saveOp) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId("soebs_researcherview");
        parameter.setPkId(1L);
        parameter.setCustomParam("resourceType", resourceType);
        parameter.setCustomParam("saveOp", saveOp);
        return FormView.open(parameter, new ResearcherView());
    }

    /**
     * The cast assumes the control under key is a Label; any other control type throws
     * ClassCastException.
     */
    private static String text(FormView view, String key) {
        return ((Label) view.getControl(key)).getText();
    }

    /**
     * The source "surverplantaskdet" gives the 调研人员 title prefix and hides the save-and-new and
     * baritemap buttons. Seniority "5" is rendered as "司龄5年". The company and location flex panels
     * are hidden, while the department panel's visibility is never set at all.
     */
    @Test
    void showsTitleBySourceAndTheHeader() {
        FormView view = open("surverplantaskdet", null);
        assertEquals("调研人员-张三", view.formTitle.toString());
        assertEquals(Boolean.FALSE, view.visible.get("bar_saveandnew"));
        assertEquals(Boolean.FALSE, view.visible.get("baritemap"));
        assertEquals("司龄5年", text(view, "headseniority"));
        assertEquals("在职", text(view, "headempstatus"));
        assertEquals("研发部", text(view, "headdepartment"));
        assertEquals("集团", text(view, "headorg"));
        assertEquals(Boolean.FALSE, view.visible.get("flexheadcompany"));
        assertEquals(Boolean.FALSE, view.visible.get("flexheadlocation"));
        assertFalse(view.visible.containsKey("flexheaddepartment"));
        assertEquals(HRImageUrlUtil.getImageFullUrl("/photo/11.png"), view.getControl("imageap").props.get("url"));

        // With no source at all, the title takes the 呈报人员 prefix.
        assertEquals("呈报人员-张三", open(null, null).formTitle.toString());
        // The source "recommendation" leaves the title unset and the bar items untouched. A saveOp
        // of "success" alone produces the success message on open.
        FormView recommended = open("recommendation", "success");
        assertNull(recommended.formTitle);
        assertFalse(recommended.visible.containsKey("bar_saveandnew"));
        assertFalse(recommended.visible.containsKey("baritemap"));
        assertEquals(Arrays.asList("保存成功。"), recommended.successes);
    }

    /**
     * Save writes the changed name and then reopens the same record in VIEW status. The caption is
     * recomputed from the saved name, and the current view closes.
     */
    @Test
    void saveReopensTheViewUnlessTheSourceHandlesItAndUpdateOpensTheEditForm() {
        FormView view = open(null, null);
        view.changeValue("name", "张三丰");
        view.invokeOperation("save");
        assertEquals("张三丰", new HRBaseServiceHelper("soebs_researcher").queryOne(1L).getString("name"));
        BaseShowParameter shown = (BaseShowParameter) view.shownForms.get(0);
        assertEquals("soebs_researcherview", shown.getFormId());
        assertEquals(OperationStatus.VIEW, shown.getStatus());
        assertEquals(1L, shown.getPkId());
        assertEquals("呈报人员-张三丰", shown.getCaption());
        assertTrue(view.closed);

        // The source "reportappradd" suppresses the reopen: nothing is shown and the view stays
        // open.
        FormView fromReport = open("reportappradd", null);
        fromReport.invokeOperation("save");
        assertTrue(fromReport.shownForms.isEmpty());
        assertFalse(fromReport.closed);

        // Update hands the same record to the separate soebs_researchernew form in EDIT status and
        // closes this view.
        FormView toEdit = open(null, null);
        toEdit.invokeOperation("update");
        BaseShowParameter edit = (BaseShowParameter) toEdit.shownForms.get(0);
        assertEquals("soebs_researchernew", edit.getFormId());
        assertEquals(OperationStatus.EDIT, edit.getStatus());
        assertTrue(toEdit.closed);
    }
}
