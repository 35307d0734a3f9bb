package kd.sihc.soebs.business.domain.service.infoclassify;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * <p>Title:教育经历服务实现</p>
 */
final class PereduexpinfoServiceImpl implements IPereduexpinfoService {

    static final PereduexpinfoServiceImpl INSTANCE = new PereduexpinfoServiceImpl();

    private PereduexpinfoServiceImpl() {
    }

    @Override
    public DynamicObject getPereduexpinfo(Long pkId) {
        throw new UnsupportedOperationException("PereduexpinfoServiceImpl.getPereduexpinfo");
    }

    @Override
    public Map<Long, DynamicObject> queryMapPereduexpcert(Long pereduexpId) {
        throw new UnsupportedOperationException("PereduexpinfoServiceImpl.queryMapPereduexpcert");
    }

    @Override
    public int queryExistsByPersonId(long personId) {
        throw new UnsupportedOperationException("PereduexpinfoServiceImpl.queryExistsByPersonId");
    }

    @Override
    public DynamicObject getPereduexpcertIdByPereduexpIdAndCerttypeId(Long pereduexpId, Long certTypeId) {
        throw new UnsupportedOperationException("PereduexpinfoServiceImpl.getPereduexpcertIdByPereduexpIdAndCerttypeId");
    }

    @Override
    public void removeAttachment(String entity, Long pkId, Set<String> uids) {
        throw new UnsupportedOperationException("PereduexpinfoServiceImpl.removeAttachment");
    }

    @Override
    public void removeAttachment(String entity, List<Long> pkIds) {
        throw new UnsupportedOperationException("PereduexpinfoServiceImpl.removeAttachment");
    }
}
