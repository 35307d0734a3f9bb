package kd.sihc.soebs.business.application.cert;

import java.util.List;

import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;

/**
 * <p>Title:证书校验服务</p>
 */
public interface ISIHCCertApplicationService {

    /**
     * Asks the licence server whether the operation may run for the persons (by person index id).
     */
    CertResDTO<String> verifyCertByPid(String appNumber, String entity, List<Long> pids, String operateName);
}
