/*
 * Opens the soebs_outerappediform list under page id root with two outsider forms saved, then
 * asserts its errors, successes, rows and shown forms. Export and delete are each refused with a
 * message until granted. The import operation opens a modal page, and its close callback refreshes
 * the list only when it returns 1. The name link opens the row's form in a new main tab, while
 * other links keep their default.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** The outsider list: permission before export and delete, the import page, the name link. */
class OutsiderListTest {

    private static final HRBaseServiceHelper FORMS = new HRBaseServiceHelper("soebs_outerappediform");

    private ListView list;

    @BeforeEach
    void reset() {
        AppEdiFormPageFixture.reset();
        outerForm("李明");
        outerForm("王芳");
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("soebs_outerappediform");
        parameter.setPageId("root");
        list = ListView.open(parameter);
    }

    /**
     * An outsider's current form: persource 1, resource 2 and no datavertype.
     */
    private static Object outerForm(String name) {
        DynamicObject row = FORMS.generateEmptyDynamicObject();
        row.set("username", name);
        row.set("persource", "1");
        row.set("resource", "2");
        return FORMS.saveOne(row);
    }

    @Test
    void exportAndDeleteNeedTheirPermission() {
        list.selectRows(0);
        list.invokeOperation("exportlrmxlist");
        list.invokeOperation("delete");
        // Refused operations leave no result under their keys, and no row is deleted; the list
        // carries formtype 2.
        assertNull(list.operations.get("exportlrmxlist"));
        assertNull(list.operations.get("delete"));
        assertEquals(Arrays.asList("无“外部人员审批表”的“导出”权限，请联系管理员。", "无“外部人员审批表”的“删除”权限，请联系管理员。"),
                list.errors);
        assertEquals("2", list.getFormShowParameter().getCustomParam("formtype"));
        assertEquals(2, FORMS.count(new QFilter[0]));

        long userId = RequestContext.get().getCurrUserId();
        PermissionServiceHelper.grant(userId, "soebs_outerappediform", "export");
        PermissionServiceHelper.grant(userId, "soebs_outerappediform", "delete");
        list.selectRows(0);
        // Once granted, export succeeds; its licence error lands at index 2, after the two
        // refusals.
        assertTrue(list.invokeOperation("exportlrmxlist").isSuccess());
        // The list's second plugin writes the file behind the licence check, which refuses.
        assertTrue(list.errors.get(2).startsWith("应用“soecadm”未获得许可"));
        list.selectRows(0);
        assertTrue(list.invokeOperation("delete").isSuccess());
        // Delete adds no error and removes the selected first row, so the other form moves first.
        assertEquals(3, list.errors.size());
        assertEquals(1, FORMS.count(new QFilter[0]));
        assertEquals("王芳", list.rows.get(0).getString("username"));
    }

    @Test
    void importOpensTheImportPageAndRefreshesAfterAnImport() {
        list.invokeOperation("importouter");
        FormShowParameter page = list.shownForms.get(0);
        assertEquals("soebs_importouterperson", page.getFormId());
        assertEquals("2", page.getCustomParam("resource"));
        // Modal, with resource 2 passed on and a close callback under importouter.
        assertEquals(ShowType.Modal, page.getOpenStyle().getShowType());
        assertEquals("importouter", page.getCloseCallBack().getActionId());

        // Closed without importing: nothing happens.
        outerForm("赵强");
        // A null return means nothing was imported: no message and no refresh, so the form saved
        // just before is not yet listed.
        list.closedCallBack("importouter", null);
        assertTrue(list.successes.isEmpty());
        assertEquals(2, list.rows.size());

        // An inside person's form and an outsider's archived version are not listed.
        AppEdiFormPageFixture.save("soebs_appediform", "resource", "0");
        AppEdiFormPageFixture.save("soebs_appediform", "resource", "2", "datavertype", "2");
        // Returning 1 reports success and refreshes; of the three new rows, only the outsider's
        // current form is added, giving 3.
        list.closedCallBack("importouter", "1");
        assertEquals(Arrays.asList("导入成功。"), list.successes);
        assertNotNull(list.operations.get("refresh"));
        assertEquals(3, list.rows.size());
    }

    @Test
    void nameLinkOpensTheOutsidersForm() {
        Object pk = list.rows.get(1).getPkValue();
        // The click is cancelled so the default open does not run; the form is shown instead.
        assertTrue(list.hyperLinkClick("username", 1).isCancel());
        BaseShowParameter form = (BaseShowParameter) list.shownForms.get(0);
        assertEquals("soebs_outerappediform", form.getFormId());
        assertEquals(pk, form.getPkId());
        // root, then _soebs_soebs_outerappediform_ and the pk, so each row's form gets its own
        // page id.
        assertEquals("root_soebs_soebs_outerappediform_" + pk, form.getPageId());
        assertEquals(ShowType.MainNewTabPage, form.getOpenStyle().getShowType());
        assertEquals("2", form.getCustomParam("resource"));

        // Another column's link keeps its default action.
        assertFalse(list.hyperLinkClick("idcard", 0).isCancel());
        // Only the username column is handled, so no second form is shown.
        assertEquals(1, list.shownForms.size());
    }
}
