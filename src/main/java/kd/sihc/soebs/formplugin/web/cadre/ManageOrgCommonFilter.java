/*
 * A mixin for list plugins; a plugin calls filterManager from its filter event to narrow the
 * managing-org column.
 */
package kd.sihc.soebs.formplugin.web.cadre;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.domain.manageorg.ManageOrgService;

/**
 * <p>Title:管理组织过滤</p>
 * Limits a list's managing-org filter to the registered managing orgs.
 */
public interface ManageOrgCommonFilter {

    /**
     * For the managing-org filter column (by name or by id), offers only the registered managing orgs.
     */
    default void filterManager(SetFilterEvent args) {
        String fieldName = args.getFieldName();
        // The column can be reached by name or by id of the same reference, so both are narrowed;
        // every other column is left untouched.
        if (HRStringUtils.equals(fieldName, "manageorg.name") || HRStringUtils.equals(fieldName, "manageorg.id")) {
            // The filter is on the org's id, and it takes the set of registered orgs that
            // ManageOrgService returns at the time of the event.
            args.getCustomQFilters().add(new QFilter("id", "in", ManageOrgService.getInstance().getManageOrgByRef()));
        }
    }
}
