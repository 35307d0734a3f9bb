package kd.sihc.soebs.business.queryservice;

/**
 * <p>Title:干部信息配置查询</p>
 */
public class CadreInfoConfQueryService {

    /**
     * Returns whether departed cadres' employment information is tracked.
     */
    public boolean isTrackEmpInfo() {
        throw new UnsupportedOperationException("CadreInfoConfQueryService.isTrackEmpInfo");
    }
}
