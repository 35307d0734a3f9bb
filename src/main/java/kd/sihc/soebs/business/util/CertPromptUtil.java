/*
 * Builds the show parameter of a modal prompt that displays a certificate check's result.
 */
package kd.sihc.soebs.business.util;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;

/**
 * <p>Title:证书校验提示</p>
 */
public final class CertPromptUtil {

    private CertPromptUtil() {
    }

    /**
     * Builds the modal prompt (soebs_certprompt) that shows the check's message for the operation.
     */
    public static FormShowParameter getCertVerifyFSParameterWithRes(CertResDTO<?> certResDTO, String operateName) {
        // The parameter is only built here, and the caller shows it. The prompt page gets
        // operatename, result and message through its custom parameters, so these keys must match
        // the names that page reads.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("soebs_certprompt");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("operatename", operateName);
        showParameter.setCustomParam("result", certResDTO.getResult());
        showParameter.setCustomParam("message", certResDTO.getMessage());
        return showParameter;
    }
}
