/*
 * Reads the istrackempinfo flag of the cadre info configuration.
 */
package kd.sihc.soebs.business.queryservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * <p>Title:干部信息配置查询</p>
 */
public class CadreInfoConfQueryService {

    /**
     * Returns whether departed cadres' employment information is tracked, as the cadre info
     * configuration (soebs_cadreinfoconf) says; false without a configuration.
     */
    public boolean isTrackEmpInfo() {
        // An empty filter array takes whichever configuration row the query returns; when no row
        // exists, the flag reads as false.
        DynamicObject conf = new HRBaseServiceHelper("soebs_cadreinfoconf").queryOne("istrackempinfo", new QFilter[0]);
        return conf != null && conf.getBoolean("istrackempinfo");
    }
}
