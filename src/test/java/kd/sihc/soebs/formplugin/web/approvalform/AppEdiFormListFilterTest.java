/*
 * Tests how AppEdiFormListPlugin shapes the approval-form list: which managing orgs the filter
 * offers and picks by default, the createtime ordering, which rows pass, the fixed columns and the
 * parameters passed to the F7 selectors. listParameter passes the host form id as the formId
 * custom param. The second test opens soebs_mngorgtreelist with only the list form's own plugins,
 * and there neither a default nor an order is applied.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import static kd.sihc.soebs.formplugin.web.approvalform.AppEdiFormPageFixture.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.list.IListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;

/** The approval form list's filter columns, managing-org filter, F7 parameters, order and columns. */
class AppEdiFormListFilterTest {

    @BeforeEach
    void reset() {
        AppEdiFormPageFixture.reset();
    }

    private static ListShowParameter listParameter(String formId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("soebs_appediform");
        parameter.setCustomParam("formId", formId);
        return parameter;
    }

    private static FilterColumn column(ListView list, String field) {
        // findFirst().get() throws NoSuchElementException when the list has no filter column for
        // the field.
        return list.filterColumns.stream().filter(c -> field.equals(c.getFieldName())).findFirst().get();
    }

    private static List<Object> ids(ListView list) {
        // Row ids in display order, so one assertion checks both filtering and sorting.
        return list.rows.stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    @Test
    void listsTheDefaultManagingOrgsFormsNewestFirst() {
        save("bos_adminorg", "id", 11L, "number", "02", "name", "二部");
        save("bos_adminorg", "id", 12L, "number", "01", "name", "一部");
        save("bos_adminorg", "id", 13L, "number", "00", "name", "停用部");
        save("soebs_manageorg", "org", 11L, "enable", "1");
        save("soebs_manageorg", "org", 12L, "enable", "1");
        // Org 13 is disabled and must not appear among the offered managing orgs.
        save("soebs_manageorg", "org", 13L, "enable", "0");
        save("bos_org", "id", 21L, "name", "集团");
        save("soebs_appediform", "id", 1L, "username", "甲", "manageorg", 12L, "createtime", new Date(1000), "resource", "0");
        save("soebs_appediform", "id", 2L, "username", "乙", "manageorg", 12L, "createtime", new Date(3000), "resource", "0",
            "datavertype", "1");
        save("soebs_appediform", "id", 3L, "username", "丙", "manageorg", 11L, "createtime", new Date(2000), "resource", "0");
        // Versions and other sources' forms belong to other lists.
        save("soebs_appediform", "id", 4L, "manageorg", 12L, "resource", "0", "datavertype", "2");
        // Forms 4 to 6 are an archived version and forms of resource "1" and "2". Only resource
        // "0" forms that are not versions belong in this list.
        save("soebs_appediform", "id", 5L, "manageorg", 12L, "resource", "1");
        save("soebs_appediform", "id", 6L, "manageorg", 12L, "resource", "2");
        ListShowParameter parameter = listParameter("soebs_appediform");
        parameter.setCustomParam("hrDataPermStructProjectId", "1010");
        AppEdiFormListPlugin plugin = new AppEdiFormListPlugin();

        ListView list = ListView.open(parameter, plugin);

        // The managing-org column offers the enabled managing orgs only; its default is the first by number.
        CommonBaseDataFilterColumn manageOrg = (CommonBaseDataFilterColumn) column(list, "manageorg.name");
        assertEquals("[11, 12]", manageOrg.getComboItems().stream().map(ComboItem::getValue).collect(Collectors.toList()).toString());
        // Org 12 is the default because its number "01" sorts before org 11's "02", even though
        // its id is larger.
        assertEquals("12", manageOrg.getDefaultValue());
        assertEquals("", column(list, "org.name").getDefaultValue());
        assertEquals("false", list.getPageCache().get("first"));
        assertEquals("createtime desc", list.filterEvent.getOrderBy());
        // With org 12 as the default, forms 1 and 2 remain while form 3 belongs to org 11. Form 2
        // comes first because its createtime of 3000 ms is later than form 1's 1000 ms.
        assertEquals("[2, 1]", ids(list).toString());
        // The plugin removes hrDataPermStructProjectId from the custom params once it has read it.
        assertFalse(parameter.getCustomParams().containsKey("hrDataPermStructProjectId"));
        List<String> fixed = new ArrayList<>();
        list.listColumns.stream().filter(IListColumn::isFixed).forEach(c -> fixed.add(c.getListFieldKey()));
        assertEquals("[picturefield, username]", fixed.toString());
        Map<String, Object> f7Params = list.selectFilterF7("manageorg.id").getCustomParams();
        assertEquals("true", f7Params.get("struct_project_is_to_all_areas"));
        // The managing-org F7 gets its own struct project list, asserted as [1040] rather than the
        // 1010 passed in, while the org name F7 gets no params.
        assertEquals("[1040]", f7Params.get("struct_project_ids"));
        assertTrue(list.selectFilterF7("org.name").getCustomParams().isEmpty());

        // A later init on the same page keeps the org the user picked.
        FilterContainerInitArgs again = new FilterContainerInitArgs(list);
        FilterColumn org = new FilterColumn("org.name");
        org.setDefaultValue("21");
        again.getCommonFilterColumns().add(org);
        plugin.filterContainerInit(again);
        assertEquals("21", org.getDefaultValue());
    }

    @Test
    void otherHostsKeepTheirOrderAndNoManagedOrgLeavesNoDefault() {
        save("bos_adminorg", "id", 11L, "number", "02", "name", "二部");
        // The only managing org is disabled, so the filter gets no items and no default.
        save("soebs_manageorg", "org", 11L, "enable", "0");
        save("soebs_appediform", "id", 1L, "createtime", new Date(1000), "resource", "0");
        save("soebs_appediform", "id", 2L, "createtime", new Date(3000), "resource", "0");
        save("soebs_appediform", "id", 3L, "resource", "0", "datavertype", "2");

        // The list form's own plugins.
        ListView list = ListView.open(listParameter("soebs_mngorgtreelist"));

        CommonBaseDataFilterColumn manageOrg = (CommonBaseDataFilterColumn) column(list, "manageorg.name");
        assertTrue(manageOrg.getComboItems().isEmpty());
        assertNull(manageOrg.getDefaultValue());
        assertNull(list.filterEvent.getOrderBy());
        // With no order applied, rows come back in insertion order, and the archived form 3 is
        // still left out.
        assertEquals("[1, 2]", ids(list).toString());
    }
}
