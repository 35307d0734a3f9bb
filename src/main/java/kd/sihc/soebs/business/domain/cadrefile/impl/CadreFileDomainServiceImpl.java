/*
 * Answers whether persons are valid cadres by querying cadre files. "Now" uses the current version
 * (iscurrentversion 1); "at a date" uses any version whose business dates cover it. Both need
 * businessstatus 1 and exclude datastatus -1. isValidCadreForSnap falls back to isValidCadre when
 * no date is given.
 */
package kd.sihc.soebs.business.domain.cadrefile.impl;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.domain.cadrefile.CadreFileDomainService;

/**
 * <p>Title:干部档案领域服务实现</p>
 * A valid cadre has an effective cadre file (soebs_cadrefile: businessstatus "1", not deleted).
 */
public class CadreFileDomainServiceImpl implements CadreFileDomainService {

    private static final HRBaseServiceHelper CADRE_FILE_HELPER = new HRBaseServiceHelper("soebs_cadrefile");

    /**
     * Whether each person has a current, effective cadre file.
     */
    @Override
    public Map<Long, Boolean> isValidCadre(List<Long> personIds) {
        Map<Long, Boolean> result = new HashMap<>(personIds.size());
        // Every requested id starts as false, so the map answers for each person even without a
        // file. Repeated ids collapse to one key.
        personIds.forEach(personId -> result.put(personId, false));
        // Only the person is selected, since a single matching row is enough to turn its person
        // true.
        DynamicObject[] files = CADRE_FILE_HELPER.query("person", new QFilter[]{new QFilter("person", "in", personIds),
            new QFilter("iscurrentversion", "=", "1"), new QFilter("businessstatus", "=", "1"),
            new QFilter("datastatus", "!=", "-1")});
        for (DynamicObject file : files) {
            result.put(file.getLong("person.id"), true);
        }
        return result;
    }

    /**
     * Whether a version of the person's effective cadre file was in force at the date (business
     * dates bsed to bsled, an empty bsled meaning open); with no date, whether the person is a valid
     * cadre now.
     */
    @Override
    public boolean isValidCadreForSnap(long personId, Date date) {
        if (date == null) {
            // The map was seeded with this id, so get never returns null here.
            return isValidCadre(Collections.singletonList(personId)).get(personId);
        }
        // A version counts when it began on or before the date and either has no end or ends on or
        // after it; both bounds are inclusive.
        QFilter inForce = new QFilter("bsled", "is null", null).or(new QFilter("bsled", ">=", date));
        return CADRE_FILE_HELPER.isExists(new QFilter[]{new QFilter("person", "=", personId),
            new QFilter("businessstatus", "=", "1"), new QFilter("datastatus", "!=", "-1"),
            new QFilter("bsed", "<=", date), inForce});
    }
}
