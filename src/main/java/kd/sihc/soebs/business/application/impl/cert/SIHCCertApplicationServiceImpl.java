/*
 * Wraps the licence server's check in a CertResDTO.
 */
package kd.sihc.soebs.business.application.impl.cert;

import java.util.List;

import kd.bos.license.LicenseCheckResult;
import kd.bos.license.LicenseServiceHelper;
import kd.sihc.soebs.business.application.cert.ISIHCCertApplicationService;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;

/**
 * <p>Title:证书校验服务实现</p>
 * Passes the check on to the licence server and returns its answer.
 */
public class SIHCCertApplicationServiceImpl implements ISIHCCertApplicationService {

    @Override
    public CertResDTO<String> verifyCertByPid(String appNumber, String entity, List<Long> pids, String operateName) {
        LicenseCheckResult checkResult = LicenseServiceHelper.check(appNumber, entity, pids, operateName);
        CertResDTO<String> certResDTO = new CertResDTO<>();
        // success and result both follow isPass, giving "SUCCESS" or "FAIL".
        certResDTO.setSuccess(checkResult.isPass());
        certResDTO.setResult(checkResult.isPass() ? "SUCCESS" : "FAIL");
        // The message is copied whether or not the check passed.
        certResDTO.setMessage(checkResult.getMessage());
        return certResDTO;
    }
}
