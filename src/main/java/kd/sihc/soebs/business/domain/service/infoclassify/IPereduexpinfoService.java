/*
 * Service contract for education records, their certificates and their attachments. getInstance
 * always returns the single PereduexpinfoServiceImpl, so callers never construct one.
 */
package kd.sihc.soebs.business.domain.service.infoclassify;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * <p>Title:教育经历服务</p>
 */
public interface IPereduexpinfoService {

    static IPereduexpinfoService getInstance() {
        return PereduexpinfoServiceImpl.INSTANCE;
    }

    /**
     * Returns the education record with all its fields, or null for a null id.
     */
    DynamicObject getPereduexpinfo(Long pkId);

    /**
     * Returns the record's certificates by certificate type id.
     */
    Map<Long, DynamicObject> queryMapPereduexpcert(Long pereduexpId);

    /**
     * Returns how many education records of the person are marked as the (cadre) highest degree.
     */
    int queryExistsByPersonId(long personId);

    /**
     * Returns the certificate of that record and type with only its id selected, or null.
     */
    DynamicObject getPereduexpcertIdByPereduexpIdAndCerttypeId(Long pereduexpId, Long certTypeId);

    /**
     * Removes the attachments with the uids from the record of the entity.
     */
    void removeAttachment(String entity, Long pkId, Set<String> uids);

    /**
     * Removes all attachments of the records of the entity.
     */
    void removeAttachment(String entity, List<Long> pkIds);
}
