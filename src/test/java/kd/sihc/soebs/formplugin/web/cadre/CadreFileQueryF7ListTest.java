/*
 * Tests the cadre file F7 list, which applies the status and data-rule filters, orders the rows by
 * sort numbers and fills an age column. Each file is linked to a soecs_cafilenontsprop row holding
 * a birthday and a stored age; the plugin computes the age from the birthday when there is one.
 * Clicking a row re-reads that file, so the selection shows the current name and number even after
 * the list was loaded.
 */
package kd.sihc.soebs.formplugin.web.cadre;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/** The cadre file F7 list: filters and order, ages from birthdays, the clicked selection relabelled. */
class CadreFileQueryF7ListTest {

    private final HRBaseServiceHelper files = new HRBaseServiceHelper("soebs_cadrefile");

    @BeforeEach
    void reset() {
        MemoryStore.clear();
        RequestContext.reset();
        HRMServiceHelper.clearDataRules();
    }

    /**
     * The property row's id is the file id plus 100, and the file references it through the
     * soecs_cafilenontsprop field. storedAge is null whenever a birthday is given, so the shown
     * age must have been computed.
     */
    private void file(long id, String name, String businessStatus, int ruleSort, Date birthday, Long storedAge) {
        HRBaseServiceHelper props = new HRBaseServiceHelper("soecs_cafilenontsprop");
        DynamicObject prop = props.generateEmptyDynamicObject();
        prop.set("id", id + 100);
        prop.set("birthday", birthday);
        prop.set("age", storedAge);
        props.saveOne(prop);
        DynamicObject row = files.generateEmptyDynamicObject();
        row.set("id", id);
        row.set("name", name);
        row.set("number", "N" + id);
        row.set("businessstatus", businessStatus);
        row.set("iscurrentversion", "1");
        row.set("initstatus", "2");
        row.set("rulesortnum", ruleSort);
        row.set("usersortnum", 0);
        row.set("soecs_cafilenontsprop", id + 100);
        files.saveOne(row);
    }

    /**
     * Subtracts years and then days, so a negative days value moves forward. For example,
     * yearsAgo(30, -1) is one day short of 30 years and gives a birthday tomorrow.
     */
    private static Date yearsAgo(int years, int days) {
        return Date.from(LocalDate.now().minusYears(years).minusDays(days).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    @Test
    void listsCurrentFilesWithAgesAndRelabelsTheClickedRow() {
        // Expected order and ages: file 4 is dropped by businessstatus "0" and file 5 by the data
        // rule. The rest sort by rulesortnum 1, 2, 3, giving files 2, 1, 3. File 1 was born 40
        // years and one day ago, so it shows 40.
        file(1, "张三", "1", 2, yearsAgo(40, 1), null);
        file(2, "李四", "1", 1, yearsAgo(30, -1), null);
        file(3, "王五", "1", 3, null, 55L);
        file(4, "赵六", "0", 0, yearsAgo(40, 1), null);
        file(5, "孙七", "1", 0, yearsAgo(40, 1), null);
        HRMServiceHelper.setDataRule(RequestContext.get().getCurrUserId(), "soebs_cadrefile", new QFilter("id", "!=", 5L));
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("soebs_cadrefile");

        ListView list = ListView.open(parameter, new CadreFileQueryF7List());

        assertEquals("rulesortnum asc,usersortnum asc", list.filterEvent.getOrderBy());
        List<Object> ids = new ArrayList<>();
        List<Object> ages = new ArrayList<>();
        for (int i = 0; i < list.rows.size(); i++) {
            ids.add(list.rows.get(i).getPkValue());
            ages.add(list.cells.get(i).get("soecs_cafilenontsprop.age"));
        }
        assertEquals(Arrays.asList(2L, 1L, 3L), ids);
        // Birthday tomorrow 30 years ago: still 29; no birthday keeps the stored age.
        assertEquals(Arrays.asList(29L, 40L, 55L), ages);

        // The rename happens after the list is built, so the relabelled selection proves the click
        // reads the store rather than the cached row. Row index 1 is file 1 in the sorted list.
        DynamicObject renamed = files.queryOne(1L);
        renamed.set("name", "张三丰");
        files.saveOne(renamed);
        list.clickRow(1);
        ListSelectedRow selected = list.getSelectedRows().get(0);
        assertEquals("张三丰", selected.getName());
        assertEquals("N1", selected.getNumber());
        // A later click on another row looks that file up too.
        DynamicObject other = files.queryOne(2L);
        other.set("name", "李四光");
        files.saveOne(other);
        // Row index 0 is file 2, which confirms the lookup follows the clicked index.
        list.clickRow(0);
        assertEquals("李四光", list.getSelectedRows().get(0).getName());
    }
}
