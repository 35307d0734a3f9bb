/*
 * Reads appointment registrations through one static helper on soecs_appremreg, which every
 * instance shares.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * <p>Title:任免记录</p>
 * Appointment registrations (soecs_appremreg). A registration is effective when its effectstatus is "1".
 */
public class AppEdiRecordDomainService {

    private static final HRBaseServiceHelper APP_REM_REG_HELPER = new HRBaseServiceHelper("soecs_appremreg");

    /**
     * Returns the effective appointment registrations among the ids.
     */
    public DynamicObject[] getAppRemEffective(List<Long> appRemIds) {
        // Keeps only the ids in the list whose effectstatus is "1".
        QFilter filter = new QFilter("id", "in", appRemIds).and(new QFilter("effectstatus", "=", "1"));
        // Only id and effectstatus are loaded on the returned rows.
        return APP_REM_REG_HELPER.query("id,effectstatus", new QFilter[]{filter});
    }
}
