package kd.sihc.soebs.business.domain.repository.infoclassify;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * <p>Title:教育经历仓储</p>
 * Education records (hrpi_pereduexp) and their certificates (hrpi_pereduexpcert).
 */
public final class PereduexpinfoRepository {

    private static final PereduexpinfoRepository INSTANCE = new PereduexpinfoRepository();

    private PereduexpinfoRepository() {
    }

    public static PereduexpinfoRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject getHrpiPereduexp(Long pkId) {
        throw new UnsupportedOperationException("PereduexpinfoRepository.getHrpiPereduexp");
    }

    public DynamicObject[] queryPereduexpcertByPereduexpId(Long pereduexpId) {
        throw new UnsupportedOperationException("PereduexpinfoRepository.queryPereduexpcertByPereduexpId");
    }
}
