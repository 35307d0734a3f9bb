/*
 * A serializable result of a certificate check: a pass flag, a result code and a message, set
 * separately by whoever builds it.
 */
package kd.sihc.soebs.common.constants.dto.response.cert;

import java.io.Serializable;

/**
 * <p>Title:证书校验结果</p>
 * Result of a certificate (licence) check: whether it passed, its result code ("WARNING",
 * "EXCEED", ...), and its message.
 */
public class CertResDTO<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The flag is a Boolean wrapper, so it reads as null until it is set; callers must not unbox
     * it blindly.
     */
    private Boolean success;

    private String result;

    private String message;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // Prints all three fields in order, and an unset field shows as "null".
        return "CertResDTO{success=" + success + ", result=" + result + ", message=" + message + "}";
    }
}
