// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.exception;

import java.io.Serializable;

/**
 * An error code and its message.
 */
public class ErrorCode implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String code;

    private final String message;

    public ErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
