// Stand-in of the HR libraries, for running the plugins here.
package kd.sdk.hr.hspm.common.enums;

/**
 * Operations of an info-classify list page that its dialog forms report back.
 */
public enum InfoClassifyFormOperateEnum {

    /** Save a new record. */
    INSERT("do_save"),

    /** Save a changed record. */
    UPDATE("update"),

    /** Delete a record. */
    DELETE("delete");

    private final String operateKey;

    InfoClassifyFormOperateEnum(String operateKey) {
        this.operateKey = operateKey;
    }

    /** The operation of the key, or null when it is none of them. */
    public static InfoClassifyFormOperateEnum getInfoClassifyListOperateEnumByOperateKey(String operateKey) {
        for (InfoClassifyFormOperateEnum operate : values()) {
            if (operate.operateKey.equals(operateKey)) {
                return operate;
            }
        }
        return null;
    }
}
