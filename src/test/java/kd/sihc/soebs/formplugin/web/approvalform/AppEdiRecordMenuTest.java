/*
 * Checks the record menu. Each of its three tabs opens either a list of approval forms of one
 * resource or a blank page with an error. Which one depends on the query grant on that tab's
 * entity. The first tab fills on open and the others when activated. Every page shown is appended
 * to menu.shownForms, so the test reads entries by position. describe flattens a shown parameter
 * into one string of form id, bill form id, the formId and resource params, and the target tab.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import static kd.sihc.soebs.formplugin.web.approvalform.AppEdiFormPageFixture.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/** The record menu shows each tab's list when its query permission is granted, else a blank page. */
class AppEdiRecordMenuTest {

    private static final String QUERY = "47150e89000000ac";

    @BeforeEach
    void reset() {
        AppEdiFormPageFixture.reset();
    }

    private static String describe(FormShowParameter p) {
        // Only list parameters carry a bill form id; other pages print null in its place.
        String billFormId = p instanceof ListShowParameter ? ((ListShowParameter) p).getBillFormId() : null;
        return p.getFormId() + "/" + billFormId + "/" + p.getCustomParam("formId") + "/" + p.getCustomParam("resource")
            + "@" + p.getOpenStyle().getTargetKey();
    }

    private static String ids(FormView menu, FormShowParameter list) {
        // Opens the list inside the menu and returns its primary keys in list order, as a string
        // such as "[1, 2]".
        return ListView.open(menu, list).rows.stream().map(row -> row.getPkValue()).collect(Collectors.toList()).toString();
    }

    @Test
    void eachTabShowsItsListOnlyWithItsPermission() {
        long user = RequestContext.get().getCurrUserId();
        PermissionServiceHelper.grant(user, "soebs_appediform", QUERY);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("soebs_appedirecordmenu");

        FormView menu = FormView.open(parameter, new AppEdiRecordMenuPlugin());

        // Opening shows two pages for the first tab: first a blank page, then the granted list of
        // resource "0" forms.
        assertEquals(2, menu.shownForms.size());
        assertEquals("soebs_blankpage/null/null/null@appointedtab", describe(menu.shownForms.get(0)));
        FormShowParameter appointed = menu.shownForms.get(1);
        assertEquals("soebs_mngorgtreelist/soebs_appediform/soebs_appediform/0@appointedtab", describe(appointed));
        assertEquals(ShowType.InContainer, appointed.getOpenStyle().getShowType());
        // The list is embedded in the tab and reports its close under action id appointedtab.
        assertEquals("appointedtab", appointed.getCloseCallBack().getActionId());

        Tab tab = menu.getControl("tabap");
        tab.activeTab("appointingtab");
        tab.activeTab("extpersontab");
        // Without grants on their entities, the other two tabs each get only a blank page and an
        // error.
        assertEquals(4, menu.shownForms.size());
        assertEquals("soebs_blankpage/null/null/null@appointingtab", describe(menu.shownForms.get(2)));
        assertEquals("soebs_blankpage/null/null/null@extpersontab", describe(menu.shownForms.get(3)));
        assertEquals(Arrays.asList("无“任免流程审批表”的“查询”权限，请联系管理员。", "无“外部人员审批表”的“查询”权限，请联系管理员。"),
            menu.errors);

        // After granting, each activation adds a blank page and then the list, so the lists are at
        // positions 5 and 7.
        PermissionServiceHelper.grant(user, "soebs_appediformview", QUERY);
        PermissionServiceHelper.grant(user, "soebs_outerappediform", QUERY);
        tab.activeTab("appointingtab");
        tab.activeTab("extpersontab");
        assertEquals("bos_list/soebs_appediformview/soebs_appediformview/1@appointingtab", describe(menu.shownForms.get(5)));
        assertEquals("bos_list/soebs_outerappediform/soebs_outerappediform/2@extpersontab", describe(menu.shownForms.get(7)));

        // Each tab lists only the current forms of its source, through its list form's plugins.
        for (long id = 1L; id <= 6L; id++) {
            // (id - 1) / 2 spreads ids over resources: 1-2 to "0", 3-4 to "1", 5-6 to "2".
            save("soebs_appediform", "id", id, "resource", String.valueOf((id - 1) / 2), "modifier", user);
        }
        // Form 7 has resource "0" but datavertype "2", and the first list leaves it out.
        save("soebs_appediform", "id", 7L, "resource", "0", "datavertype", "2");
        assertEquals("[1, 2][3, 4][5, 6]", ids(menu, appointed) + ids(menu, menu.shownForms.get(5))
            + ids(menu, menu.shownForms.get(7)));

        // With every grant cleared, reactivating the first tab adds only a blank page and a third
        // error.
        PermissionServiceHelper.clear();
        tab.activeTab("appointedtab");
        assertEquals(9, menu.shownForms.size());
        assertEquals("无“干部档案审批表”的“查询”权限，请联系管理员。", menu.errors.get(2));

        // Closing an embedded list closes the menu.
        ListView.open(menu, appointed).close();
        assertTrue(menu.closed);
    }
}
