// Stand-in of the HR libraries, for running the plugins here.
package kd.sdk.hr.hspm.common.enums;

/**
 * The fields of hrpi_pereduexpcert that each education certificate type uses (its files are
 * attachments of the certificate, not fields). A type not listed here uses the fields of
 * {@link #OTHER}.
 */
public enum PereduexpcerttypeFieldEnum {

    /** 毕业证书: can be authenticated. */
    GRADUATION(1010L, "number,isauthenticated,authcertnumber"),

    /** 学位证书: can be authenticated. */
    DEGREE(1020L, "number,isauthenticated,authcertnumber"),

    /** Any other type. */
    OTHER(0L, "number");

    private final Long certtypeId;

    private final String selectProperties;

    PereduexpcerttypeFieldEnum(Long certtypeId, String selectProperties) {
        this.certtypeId = certtypeId;
        this.selectProperties = selectProperties;
    }

    /** The type's fields, comma separated. */
    public static String getSelectProperties(Long certtypeId) {
        for (PereduexpcerttypeFieldEnum type : values()) {
            if (type.certtypeId.equals(certtypeId)) {
                return type.selectProperties;
            }
        }
        return OTHER.selectProperties;
    }
}
