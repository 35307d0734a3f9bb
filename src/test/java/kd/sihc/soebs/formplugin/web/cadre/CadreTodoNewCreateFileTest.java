/*
 * Tests the form that creates cadre-file to-dos. Employees arrive in the employeeIdList parameter
 * or from an employee picker, and only eligible ones become entry rows. Eligibility needs a cadre
 * identity, a position relation in business and no current cadre file. The manageorg and org F7s
 * are narrowed by data rules and org permissions. On ok, the valid rows are saved as
 * soebs_cadretodolist rows, and per-row errors come back, prefixed with the person's name and
 * number.
 */
package kd.sihc.soebs.formplugin.web.cadre;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.alibaba.fastjson.JSONArray;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/** The new cadre-file to-do form: employees passed in, the picker, the F7 filters, ok. */
class CadreTodoNewCreateFileTest {

    /**
     * Employees 21–25 belong to persons 11–15 and all use labor relation type 31. All are on
     * position relation 41 (status "1") except employee 24, which is on 42 (status "0"). Cadre
     * identities 51–55 carry appremoverel 61–65, but there is none for employee 24. Managing orgs
     * 91–93 wrap admin orgs 71–73, and 93 is disabled.
     */
    @BeforeEach
    void reset() {
        MemoryStore.clear();
        RequestContext.reset();
        PermissionServiceHelper.clear();
        HRMServiceHelper.clearDataRules();
        save("hbss_laborreltype", 31L, "laborreltypecls", 1010L);
        save("hrpi_empposorgrel", 41L, "businessstatus", "1", "iscurrentversion", "1");
        save("hrpi_empposorgrel", 42L, "businessstatus", "0", "iscurrentversion", "1");
        for (long i = 1; i <= 5; i++) {
            save("hrpi_person", 10 + i, "name", "人员" + i, "number", "P" + i);
            save("hrpi_employee", 20 + i, "person", 10 + i, "iscurrentversion", "1", "initstatus", "2",
                    "datastatus", "1", "businessstatus", "1", "laborreltype", 31L, "hrpi_empposorgrel", i == 4 ? 42L : 41L);
            if (i != 4) {
                // Employee 24 has no cadre identity.
                save("soecs_empcadre", 50 + i, "employee", 20 + i, "person", 10 + i, "appremoverel", 60 + i, "businessstatus", "1");
            }
        }
        // Employee 23 already has a current cadre file.
        save("soebs_cadrefile", 1L, "employee", 23L, "businessstatus", "1", "iscurrentversion", "1", "datastatus", "1");
        for (long org = 71; org <= 73; org++) {
            save("bos_adminorg", org);
            save("soebs_manageorg", org + 20, "org", org, "enable", org == 73 ? "0" : "1");
        }
        save("bos_org", 81L);
    }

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
     * An empty call passes an empty JSONArray, which the ok test uses for the nothing-selected
     * case.
     */
    private static FormView open(Long... employeeIds) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("soebs_cadretodonewfile");
        parameter.setCustomParam("employeeIdList", new JSONArray(new ArrayList<>(Arrays.asList(employeeIds))));
        return FormView.open(parameter, new CadreTodoNewCreateFilePlugin());
    }

    /**
     * Reads the employee id of each entry row in order, so the tests can assert both membership
     * and sequence.
     */
    private static List<Long> entryEmployees(FormView view) {
        List<Long> ids = new ArrayList<>();
        view.getModel().getEntryEntity("entryentity").forEach(row -> ids.add(row.getLong("employee.id")));
        return ids;
    }

    /**
     * Builds rows as the employee picker would return them, holding only primary keys.
     */
    private static ListSelectedRowCollection picked(Long... employeeIds) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (Long id : employeeIds) {
            rows.add(new ListSelectedRow(id));
        }
        return rows;
    }

    @Test
    void addsEmployeesPassedInAndPickedWhenEligible() {
        // Employee 24 is dropped on open. The kept row takes appremrel 61 from employee 21's cadre
        // identity 51.
        FormView view = open(21L, 24L);
        assertEquals(Arrays.asList(21L), entryEmployees(view));
        assertEquals(61L, view.getModel().getEntryEntity("entryentity").get(0).getLong("appremrel.id"));

        // The picker offers only 22, 23 and 25.
        view.invokeOperation("add");
        ListShowParameter picker = (ListShowParameter) view.shownForms.get(0);
        List<Object> offered = new ArrayList<>();
        ListView.open(view, picker).rows.forEach(row -> offered.add(row.getPkValue()));
        // 21 is in the entry already, 24's position relation is not in business.
        assertEquals(Arrays.asList(22L, 23L, 25L), offered);

        // Of 23 and 24, neither qualifies: 23 already has a current file and 24 fails. The result
        // is one tip and an unchanged entry.
        view.closedCallBack("add", picked(23L, 24L));
        assertEquals(1, view.tips.size());
        assertEquals(Arrays.asList(21L), entryEmployees(view));

        // Of 22 and 23 only 22 qualifies, so the message reports one eligible person and 22 is
        // appended.
        view.closedCallBack("add", picked(22L, 23L));
        assertEquals(Arrays.asList("已选数据中仅1人符合条件，可继续操作。"), view.successes);

        // A fully eligible pick adds 25 without any new message, so the message counts stay at
        // one.
        view.closedCallBack("add", picked(25L));
        assertEquals(1, view.successes.size());
        assertEquals(1, view.tips.size());
        assertEquals(Arrays.asList(21L, 22L, 25L), entryEmployees(view));
    }

    @Test
    void limitsTheManagingOrgAndOrgPickers() {
        // The manageorg data rule excludes 72 and managing org 93 is disabled, so only 71 remains.
        // The org F7 is limited to the granted org 81 until all orgs are granted, which removes
        // the custom filter entirely.
        long userId = RequestContext.get().getCurrUserId();
        HRMServiceHelper.setBdPropDataRule(userId, "soebs_cadretodolist", "manageorg", new QFilter("id", "!=", 72L));
        PermissionServiceHelper.grantOrgs(userId, "soebs_cadretodolist", "47150e89000000ac", 81L);
        FormView view = open(21L);

        BeforeF7SelectEvent manageOrg = view.selectF7("manageorg");
        ListView list = ListView.open(view, manageOrg.getFormShowParameter());
        assertEquals(1, list.rows.size());
        assertEquals(71L, list.rows.get(0).getPkValue());

        BeforeF7SelectEvent org = view.selectF7("org");
        assertEquals("id in [81]", org.getCustomQFilters().get(0).toString());
        PermissionServiceHelper.grantAllOrgs(userId, "soebs_cadretodolist", "47150e89000000ac");
        assertTrue(view.selectF7("org").getCustomQFilters().isEmpty());
    }

    @Test
    void okSavesTheToDosAndReturnsTheRowErrorsWithNames() {
        // With no entry rows, ok shows a tip and keeps the form open.
        FormView empty = open();
        empty.invokeOperation("ok");
        assertEquals(Arrays.asList("请先选择人员。"), empty.tips);
        assertFalse(empty.closed);

        // Manageorg is filled only on row 0, while org is filled on both rows. Row 1 (employee 22)
        // fails validation with its name and number prefixed, and only row 0 is saved, carrying
        // appremoverel 61. The form still closes and returns the failed OperationResult.
        FormView view = open(21L, 22L);
        view.changeValue("manageorg", 71L, 0);
        view.changeValue("org", 81L, 0);
        view.changeValue("org", 81L, 1);
        view.invokeOperation("ok");

        OperationResult result = (OperationResult) view.returnedData;
        assertFalse(result.isSuccess());
        List<IOperateInfo> errors = result.getAllErrorOrValidateInfo();
        assertEquals(1, errors.size());
        assertEquals("人员2（P2）：请填写“管理组织”。", errors.get(0).getMessage());
        DynamicObject[] todos = new HRBaseServiceHelper("soebs_cadretodolist").query("*", new QFilter[0]);
        assertEquals(1, todos.length);
        assertEquals("人员1", todos[0].getString("person.name"));
        assertEquals(61L, todos[0].getLong("appremoverel.id"));
        assertTrue(view.closed);
    }
}
