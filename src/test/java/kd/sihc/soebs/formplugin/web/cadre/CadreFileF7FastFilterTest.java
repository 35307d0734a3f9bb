/*
 * Tests the quick filter the cadre file F7 applies before listing. buildBaseDataCoreFilter fills
 * an event with four QFilters and an order-by, and shownIds runs them against the in-memory store.
 * The rows in reset each fail at most one condition, so every exclusion is isolated. A data rule,
 * when present, changes which rows come back but not the filter count.
 */
package kd.sihc.soebs.formplugin.web.cadre;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/** The quick filter of the cadre file F7 keeps current, enabled, initialised files the user may see. */
class CadreFileF7FastFilterTest {

    /**
     * Shared helper over soebs_cadrefile, used both to seed rows and to run the plugin's filters.
     */
    private final HRBaseServiceHelper files = new HRBaseServiceHelper("soebs_cadrefile");

    /**
     * Files 1–3 pass every condition. File 4 fails on businessstatus "0", file 5 on
     * iscurrentversion "0" and file 6 on initstatus "1". The current user is set to 7 so the
     * data-rule test can target that user.
     */
    @BeforeEach
    void reset() {
        MemoryStore.clear();
        RequestContext.reset();
        HRMServiceHelper.clearDataRules();
        RequestContext.get().setCurrUserId(7L);
        // id, businessstatus, iscurrentversion, initstatus, org, rulesortnum, usersortnum
        file(1, "1", "1", "2", 10, 2, 1);
        file(2, "1", "1", "2", 20, 1, 5);
        file(3, "1", "1", "2", 10, 1, 3);
        file(4, "0", "1", "2", 10, 0, 0);
        file(5, "1", "0", "2", 10, 0, 0);
        file(6, "1", "1", "1", 10, 0, 0);
    }

    private void file(long id, String businessStatus, String current, String initStatus, long org, int ruleSort,
            int userSort) {
        DynamicObject row = files.generateEmptyDynamicObject();
        row.set("id", id);
        row.set("businessstatus", businessStatus);
        row.set("iscurrentversion", current);
        row.set("initstatus", initStatus);
        row.set("org", org);
        row.set("rulesortnum", ruleSort);
        row.set("usersortnum", userSort);
        files.saveOne(row);
    }

    /**
     * The event is created fresh on each call, so nothing carries over between calls. The filter
     * count stays four in both tests, with and without a data rule.
     */
    private List<Long> shownIds() {
        BaseDataCustomControllerEvent args = new BaseDataCustomControllerEvent(this);
        new CadreFileF7FastFilter().buildBaseDataCoreFilter(args);
        assertEquals("rulesortnum asc,usersortnum asc", args.getFilterColumnOrderBy());
        assertEquals(4, args.getQFilters().size());
        List<Long> ids = new ArrayList<>();
        for (DynamicObject row : files.query("id", args.getQFilters().toArray(new QFilter[0]),
                args.getFilterColumnOrderBy())) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }

    /**
     * Ordering by rulesortnum and then usersortnum gives file 3 (1, 3), then file 2 (1, 5), then
     * file 1 (2, 1).
     */
    @Test
    void keepsCurrentEnabledInitialisedFilesInOrder() {
        assertEquals(Arrays.asList(3L, 2L, 1L), shownIds());
    }

    /**
     * Rule org = 10 removes file 2, the only row in org 20. The rule is looked up by the current
     * user id, so switching to user 8 brings file 2 back.
     */
    @Test
    void appliesTheUsersDataRule() {
        HRMServiceHelper.setDataRule(7L, "soebs_cadrefile", new QFilter("org", "=", 10L));
        assertEquals(Arrays.asList(3L, 1L), shownIds());
        // Another user's rule does not restrict this user.
        RequestContext.get().setCurrUserId(8L);
        assertEquals(Arrays.asList(3L, 2L, 1L), shownIds());
    }
}
