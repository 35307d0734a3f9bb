package kd.sihc.soebs.business.domain.cadrefile.impl;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.sihc.soebs.business.domain.cadrefile.CadreFileDomainService;

/**
 * <p>Title:干部档案领域服务实现</p>
 */
public class CadreFileDomainServiceImpl implements CadreFileDomainService {

    @Override
    public Map<Long, Boolean> isValidCadre(List<Long> personIds) {
        throw new UnsupportedOperationException("CadreFileDomainServiceImpl.isValidCadre");
    }

    @Override
    public boolean isValidCadreForSnap(long personId, Date date) {
        throw new UnsupportedOperationException("CadreFileDomainServiceImpl.isValidCadreForSnap");
    }
}
