// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.entity.operate.result;

/** A message of an operation about one record. */
public class OperateInfo implements IOperateInfo {
    private String message;
    private final Object pkValue;

    public OperateInfo(Object pkValue, String message) {
        this.pkValue = pkValue;
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public Object getPkValue() {
        return pkValue;
    }
}
