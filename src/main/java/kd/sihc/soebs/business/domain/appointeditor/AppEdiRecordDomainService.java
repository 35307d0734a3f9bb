package kd.sihc.soebs.business.domain.appointeditor;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * <p>Title:任免记录</p>
 */
public class AppEdiRecordDomainService {

    /**
     * Returns the effective appointment registrations among the ids.
     */
    public DynamicObject[] getAppRemEffective(List<Long> appRemIds) {
        throw new UnsupportedOperationException("AppEdiRecordDomainService.getAppRemEffective");
    }
}
