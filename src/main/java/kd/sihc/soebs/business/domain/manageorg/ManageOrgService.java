/*
 * Eager singleton that reports which admin orgs are enabled managing orgs. getInstance hands out
 * the one instance, and all calls share the static helper.
 */
package kd.sihc.soebs.business.domain.manageorg;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * <p>Title:管理组织服务</p>
 */
public final class ManageOrgService {

    private static final ManageOrgService INSTANCE = new ManageOrgService();

    private static final HRBaseServiceHelper MANAGE_ORG_HELPER = new HRBaseServiceHelper("soebs_manageorg");

    private ManageOrgService() {
    }

    public static ManageOrgService getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the ids of the admin orgs registered as enabled managing orgs (soebs_manageorg), the
     * orgs a managing-org field may reference.
     */
    public List<Long> getManageOrgByRef() {
        // Each enabled row yields its org's id. An org registered twice appears twice, and with no
        // enabled rows the list is empty.
        return Arrays.stream(MANAGE_ORG_HELPER.query("org", new QFilter("enable", "=", "1").toArray()))
                .map(manageOrg -> manageOrg.getLong("org.id"))
                .collect(Collectors.toList());
    }
}
