package kd.sihc.soebs.business.domain.manageorg;

import java.util.List;

/**
 * <p>Title:管理组织服务</p>
 */
public final class ManageOrgService {

    private static final ManageOrgService INSTANCE = new ManageOrgService();

    private ManageOrgService() {
    }

    public static ManageOrgService getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the ids of the managing orgs the current user may refer to.
     */
    public List<Long> getManageOrgByRef() {
        throw new UnsupportedOperationException("ManageOrgService.getManageOrgByRef");
    }
}
