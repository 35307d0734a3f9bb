/*
 * Exercises the appointing-process cadre list over soebs_appediformview. Rows are saved through
 * AppEdiFormPageFixture.save, and the list is opened either from a record-menu view or with the
 * AppProcessCadresPermList plugin; its rows, cells, errors, shown forms and operation results are
 * then asserted. The first test traces where each cell's value comes from, and what the name link
 * checks before choosing a viewer. The second traces how the data-permission and main-org filters
 * are widened, and shows that refresh needs the query permission. The expected id lists assume
 * only the rows each test saves after AppEdiFormPageFixture.reset().
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import static kd.sihc.soebs.formplugin.web.approvalform.AppEdiFormPageFixture.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/** The appointing-process cadre list and its permission filter. */
class AppProcessCadresListTest {

    /**
     * Permission item granted on the view form; both the name link and refresh need it, and each
     * test asserts the refusal before granting it.
     */
    private static final String QUERY = "47150e89000000ac";
    /**
     * Expected when a clicked or selected row falls outside the data rule; compared character for
     * character with the list's error.
     */
    private static final String NO_DATA_PERM = "所选数据中存在无权限的数据，请重新选择。";
    private static final String NO_QUERY_PERM = "无“任免流程审批表”的“查询”权限，请联系管理员。";
    /**
     * Grants and data rules are set for this id and must apply to the list's current user; in the
     * second test a form whose modifier is this id counts as the user's own saved row.
     */
    private final long user = 1L;

    @BeforeEach
    void reset() {
        AppEdiFormPageFixture.reset();
    }

    /**
     * Midnight of the given day in the system default zone, so it matches a date with no time
     * part; for example date(2008, 3, 15) is 2008-03-15 00:00 local time.
     */
    private static Date date(int year, int month, int day) {
        return Date.from(LocalDate.of(year, month, day).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * Saves a form with resource "1" whose stored display values carry the id, so id 1 gives
     * username 拟1 and workdate 19991; a cell showing such a value proves the stored value won over
     * master data.
     */
    private static void form(long id, long billId, long personId, String modFieldJson, String perSource, String status) {
        save("soebs_appediform", "id", id, "billid", billId, "personid", personId, "employeeid", personId + 1000,
            "modfieldjson", modFieldJson, "persource", perSource, "appremstatus", status, "resource", "1", "modifier", 1L,
            "username", "拟" + id, "nation", "拟族" + id, "gender", "拟性别" + id, "workdate", "1999" + id);
    }

    private static ListShowParameter viewList() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("soebs_appediformview");
        return parameter;
    }

    /**
     * Primary keys of the loaded rows in list order, such as [1, 2, 3], so an assertion checks
     * both which rows are shown and their order.
     */
    private static String ids(ListView list) {
        return list.rows.stream().map(DynamicObject::getPkValue).collect(Collectors.toList()).toString();
    }

    @Test
    void showsMasterDataOfOpenProcessesAndOpensTheViewer() {
        save("hbss_sex", "id", 1L, "name", "男");
        save("hbss_sex", "id", 2L, "name", "女");
        save("hbss_folk", "id", 1L, "name", "汉族");
        save("hbss_folk", "id", 2L, "name", "回族");
        save("hrpi_person", "id", 501L, "name", "张三", "gender", 1L, "folk", 2L);
        save("hrpi_person", "id", 502L, "name", "李四", "gender", 2L, "folk", 1L);
        save("hrpi_person", "id", 503L, "name", "王五", "gender", 1L, "folk", 1L);
        // Person 502 has both this row and a later non-public-staff row, and form 3's expected
        // 201007 shows the later source wins; person 501 shows 200803, this date as yyyyMM.
        save("hrpi_perserlen", "person", 501L, "beginservicedate", date(2008, 3, 15));
        save("hrpi_perserlen", "person", 502L, "beginservicedate", date(2001, 1, 1));
        save("soecs_cafilenontsprop", "person", 502L, "beginservicedate", date(2010, 7, 1));
        // Form 1's registration 901 is effective, so it keeps stored values; 902 is not, so form 2
        // shows master data except the fields its modfieldjson names; 903 is never saved.
        save("soecs_appremreg", "id", 901L, "effectstatus", "1");
        save("soecs_appremreg", "id", 902L, "effectstatus", "0");
        form(1L, 901L, 503L, "", "0", "C");          // effective registration: stored values
        form(2L, 902L, 501L, "gender", "1", "B");    // gender edited by hand
        form(3L, 903L, 502L, "", "0", null);         // non-public-staff work date wins
        FormShowParameter menuParameter = new FormShowParameter();
        menuParameter.setFormId("soebs_appedirecordmenu");
        // Opened first because the viewer's page id is built from the menu's page id.
        FormView menu = FormView.open(menuParameter);
        // Saved with resource "0" before the list loads; the expected [1, 2, 3] shows it is left
        // out.
        save("soebs_appediform", "id", 4L, "resource", "0");
        ListView list = ListView.open(menu, viewList());

        assertEquals("[1, 2, 3]", ids(list));
        assertEquals("{username=拟1, nation=拟族1, gender=拟性别1, workdate=19991, appremstatus=C}", list.cells.get(0).toString());
        // Name and folk come from person 501, but gender keeps the stored value because
        // modfieldjson names gender.
        assertEquals("{username=张三, nation=回族, gender=拟性别2, workdate=200803, appremstatus=B}", list.cells.get(1).toString());
        assertEquals("{username=李四, nation=汉族, gender=女, workdate=201007, appremstatus=null}", list.cells.get(2).toString());

        // The name link: function permission, then data permission of the row, then the viewer by source.
        HyperLinkClickArgs denied = list.hyperLinkClick("username", 0);
        // Without the QUERY item the click is cancelled before any data check.
        assertTrue(denied.isCancel());
        assertEquals(NO_QUERY_PERM, list.errors.get(0));
        PermissionServiceHelper.grant(user, "soebs_appediformview", QUERY);
        // The rule excludes form 3, which is row 2.
        HRMServiceHelper.setDataRule(user, "soebs_appediformview", new QFilter("id", "!=", 3L));
        list.hyperLinkClick("username", 2);
        assertEquals(NO_DATA_PERM, list.errors.get(1));
        assertTrue(list.shownForms.isEmpty());
        list.hyperLinkClick("username", 0);
        list.hyperLinkClick("username", 1);
        // Viewers are recorded in click order: index 0 for form 1 and index 1 for form 2.
        FormShowParameter standard = list.shownForms.get(0);
        assertEquals("soebs_appediformview", standard.getFormId());
        assertEquals(menu.getPageId() + "appointing_1", standard.getPageId());
        assertEquals(1L, (Long) standard.getCustomParam("fileId"));
        // 1 because registration 901 is effective; form 2's registration 902 gives 0 below.
        assertEquals("1", standard.getCustomParam("is_finish_appremreg"));
        assertEquals(503L, (Long) standard.getCustomParam("personid"));
        FormShowParameter extended = list.shownForms.get(1);
        // Form 2's persource "1" selects the extended viewer, which gets the view form id but no
        // fileId; form 1 with persource "0" opened the standard viewer.
        assertEquals("soebs_appediformviewext", extended.getFormId());
        assertNull(extended.getCustomParam("fileId"));
        assertEquals("0", extended.getCustomParam("is_finish_appremreg"));
        assertEquals("soebs_appediformview", extended.getCustomParam("formId"));
        FormView viewer = FormView.open(list, extended);
        // The extended viewer opens with its form's plugin, which hides the editing of an appointing form.
        assertEquals("拟2", viewer.getModel().getValue("username"));
        assertEquals(false, viewer.visible.get("bar_modification"));

        // Operations on rows outside the data permission are cancelled.
        list.selectRows(0, 2);
        // Row 2 is outside the rule, so the whole operation is cancelled, leaves no result and
        // adds the third error.
        list.invokeOperation("donothing");
        assertNull(list.operations.get("donothing"));
        assertEquals(NO_DATA_PERM, list.errors.get(2));
        list.selectRows(0, 1);
        assertTrue(list.invokeOperation("donothing").isSuccess());

        // A process without a status counts as finished.
        HRMServiceHelper.clearDataRules();
        // Form 3 has no status and no saved registration, yet gets 1; it is the third viewer
        // shown.
        list.hyperLinkClick("username", 2);
        assertEquals("1", list.shownForms.get(2).getCustomParam("is_finish_appremreg"));
    }

    @Test
    void permListShowsOwnSavedRowsThroughTheWidenedFilters() {
        save("bos_adminorg", "id", 11L, "name", "一部");
        save("bos_adminorg", "id", 12L, "name", "二部");
        save("bos_org", "id", 31L, "name", "甲公司");
        save("bos_org", "id", 32L, "name", "乙公司");
        DynamicObject f1 = save("soebs_appediform", "id", 1L, "resource", "1", "appremstatus", "B", "modifier", 2L, "org", 31L);
        DynamicObject f2 = save("soebs_appediform", "id", 2L, "resource", "1", "appremstatus", "A", "modifier", user, "org", 32L);
        DynamicObject f3 = save("soebs_appediform", "id", 3L, "resource", "1", "appremstatus", "A", "modifier", 2L, "org", 31L);
        save("soebs_appediform", "id", 4L, "resource", "1", "modifier", user, "org", 32L);
        DynamicObject f5 = save("soebs_appediform", "id", 5L, "resource", "1", "appremstatus", "C", "modifier", 2L, "org", 31L);
        save("soebs_appediform", "id", 6L, "resource", "1", "appremstatus", "B", "modifier", 2L, "org", 32L);
        save("soebs_appediform", "id", 7L, "resource", "1", "modifier", 2L, "org", 31L);
        HRBaseServiceHelper forms = new HRBaseServiceHelper("soebs_appediform");
        // Forms 1 and 3 get authority org 11, and forms 2 and 5 get 12; forms 4, 6 and 7 get none.
        for (Object[] authOrg : new Object[][]{{f1, 11L}, {f2, 12L}, {f3, 11L}, {f5, 12L}}) {
            DynamicObject row = (DynamicObject) authOrg[0];
            row.getDynamicObjectCollection("authorityentry").addNew().set("authorg", authOrg[1]);
            forms.saveOne(row);
        }
        PermissionServiceHelper.grant(user, "soebs_appediformview", QUERY);

        ListView list = ListView.open(viewList(), new AppProcessCadresPermList());
        // Forms 3 and 7 (status A or blank, modifier 2) are dropped, while forms 2 and 4 in the
        // same states stay because the user saved them; statuses B and C show whatever the
        // modifier.
        assertEquals("[1, 2, 4, 5, 6]", ids(list));

        // Data permission on the authority org, widened by rows without authority and the user's own saved rows.
        QFilter authOrg = new QFilter("authorityentry.authorg", "in", Arrays.asList(11L));
        list.dataPermQFilters.add(authOrg);
        list.mainOrgQFilter = new QFilter("org", "=", 31L);
        list.invokeOperation("refresh");
        // Form 1 matches org 31 and authority org 11; forms 2 and 4 stay as own rows despite org
        // 32; form 5 fails on authority org 12; form 6 has no authority entry but fails the
        // main-org filter.
        assertEquals("[1, 2, 4]", ids(list));

        // The same for an authority-org condition nested in a data rule.
        list.dataPermQFilters.clear();
        list.dataPermQFilters.add(new QFilter("org", "=", 31L).and(new QFilter("authorityentry.authorg", "in", Arrays.asList(12L))));
        list.mainOrgQFilter = null;
        list.invokeOperation("refresh");
        // Form 5 matches both parts and forms 2 and 4 are own rows; form 6 has org 32 but no
        // authority entry and is still listed, so such a row passes the whole nested condition;
        // form 1 is dropped.
        assertEquals("[2, 4, 5, 6]", ids(list));

        // Refresh needs the query permission.
        PermissionServiceHelper.clear();
        // Without the grant the refresh is cancelled, records no result, and the rows stay as the
        // last refresh left them.
        list.invokeOperation("refresh");
        assertNull(list.operations.get("refresh"));
        assertEquals(NO_QUERY_PERM, list.errors.get(0));
        assertEquals("[2, 4, 5, 6]", ids(list));
    }
}
