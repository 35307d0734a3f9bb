package kd.sihc.soebs.business.domain.cadrefile;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * <p>Title:干部档案领域服务</p>
 */
public interface CadreFileDomainService {

    /**
     * Returns, per person id, whether the person has a valid cadre file.
     */
    Map<Long, Boolean> isValidCadre(List<Long> personIds);

    /**
     * Returns whether the person was a valid cadre at the snapshot date.
     */
    boolean isValidCadreForSnap(long personId, Date date);
}
