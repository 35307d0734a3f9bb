package kd.sihc.soebs.formplugin.web.cadre;

import kd.bos.form.events.SetFilterEvent;

/**
 * <p>Title:管理组织过滤</p>
 * Limits a list's managing-org filter to the orgs the current user manages.
 */
public interface ManageOrgCommonFilter {

    default void filterManager(SetFilterEvent args) {
        throw new UnsupportedOperationException("ManageOrgCommonFilter.filterManager");
    }
}
