/*
 * Package-private implementation of IPereduexpinfoService. The query methods delegate to
 * PereduexpinfoRepository, and attachment removal goes straight to AttachmentServiceHelper, one
 * remove call per attachment.
 */
package kd.sihc.soebs.business.domain.service.infoclassify;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.sihc.soebs.business.domain.repository.infoclassify.PereduexpinfoRepository;

/**
 * <p>Title:教育经历服务实现</p>
 */
final class PereduexpinfoServiceImpl implements IPereduexpinfoService {

    /**
     * This is the one instance handed out by IPereduexpinfoService.getInstance; the private
     * constructor prevents any others.
     */
    static final PereduexpinfoServiceImpl INSTANCE = new PereduexpinfoServiceImpl();

    private final PereduexpinfoRepository repository = PereduexpinfoRepository.getInstance();

    private PereduexpinfoServiceImpl() {
    }

    @Override
    public DynamicObject getPereduexpinfo(Long pkId) {
        return repository.getHrpiPereduexp(pkId);
    }

    @Override
    public Map<Long, DynamicObject> queryMapPereduexpcert(Long pereduexpId) {
        // The LinkedHashMap keeps the repository's save order. With two certificates of one type,
        // putIfAbsent keeps the earlier one.
        Map<Long, DynamicObject> certs = new LinkedHashMap<>(8);
        for (DynamicObject cert : repository.queryPereduexpcertByPereduexpId(pereduexpId)) {
            certs.putIfAbsent(cert.getLong("certtype.id"), cert);
        }
        return certs;
    }

    @Override
    public int queryExistsByPersonId(long personId) {
        return repository.countHighestDegree(personId);
    }

    @Override
    public DynamicObject getPereduexpcertIdByPereduexpIdAndCerttypeId(Long pereduexpId, Long certTypeId) {
        return repository.queryPereduexpcert(pereduexpId, certTypeId);
    }

    @Override
    public void removeAttachment(String entity, Long pkId, Set<String> uids) {
        // An empty set removes nothing. Each uid is a separate call, so an exception partway
        // leaves the earlier uids already removed.
        uids.forEach(uid -> AttachmentServiceHelper.remove(entity, pkId, uid));
    }

    @Override
    public void removeAttachment(String entity, List<Long> pkIds) {
        for (Long pkId : pkIds) {
            // Each record's attachments are listed first and then removed one by one by their uid.
            AttachmentServiceHelper.getAttachments(entity, pkId, null, false)
                    .forEach(attachment -> AttachmentServiceHelper.remove(entity, pkId, attachment.get("uid")));
        }
    }
}
