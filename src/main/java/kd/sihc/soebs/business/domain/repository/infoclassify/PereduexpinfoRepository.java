/*
 * Singleton over the education-record and certificate entities, read by PereduexpinfoServiceImpl.
 * Each method is a single query on one of the two static helpers, which hold no per-call state.
 */
package kd.sihc.soebs.business.domain.repository.infoclassify;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * <p>Title:教育经历仓储</p>
 * Education records (hrpi_pereduexp) and their certificates (hrpi_pereduexpcert).
 */
public final class PereduexpinfoRepository {

    private static final PereduexpinfoRepository INSTANCE = new PereduexpinfoRepository();

    private static final HRBaseServiceHelper PEREDUEXP_HELPER = new HRBaseServiceHelper("hrpi_pereduexp");

    private static final HRBaseServiceHelper PEREDUEXPCERT_HELPER = new HRBaseServiceHelper("hrpi_pereduexpcert");

    private PereduexpinfoRepository() {
    }

    public static PereduexpinfoRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the education record, or null.
     */
    public DynamicObject getHrpiPereduexp(Long pkId) {
        // A null id returns null without any query.
        return pkId == null ? null : PEREDUEXP_HELPER.loadDynamicObject(pkId);
    }

    /**
     * Returns the certificates of the education record, in the order they were saved.
     */
    public DynamicObject[] queryPereduexpcertByPereduexpId(Long pereduexpId) {
        return PEREDUEXPCERT_HELPER.loadDynamicObjectArray(new QFilter("pereduexp", "=", pereduexpId).toArray());
    }

    /**
     * Returns how many education records of the person are marked as the (cadre) highest degree.
     */
    public int countHighestDegree(long personId) {
        // Either flag is enough, and a record with both counts once. A person with one
        // highest-degree record and a different cadre-highest record gives 2.
        QFilter highest = new QFilter("ishighestdegree", "=", "1").or(new QFilter("iscadrehighestdegree", "=", "1"));
        return PEREDUEXP_HELPER.count(new QFilter[]{new QFilter("person", "=", personId), highest});
    }

    /**
     * Returns the id of the education record's certificate of the type, or null.
     */
    public DynamicObject queryPereduexpcert(Long pereduexpId, Long certtypeId) {
        // Only the id is selected, so the returned row has no other fields loaded.
        return PEREDUEXPCERT_HELPER.queryOne("id", new QFilter[]{new QFilter("pereduexp", "=", pereduexpId),
            new QFilter("certtype", "=", certtypeId)});
    }
}
