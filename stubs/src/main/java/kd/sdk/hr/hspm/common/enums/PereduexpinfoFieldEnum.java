// Stand-in of the HR libraries, for running the plugins here.
package kd.sdk.hr.hspm.common.enums;

/**
 * Entities of the education record.
 */
public enum PereduexpinfoFieldEnum {

    /** A certificate of an education record. */
    HRPI_PEREDUEXPCERT("hrpi_pereduexpcert");

    private final String formKey;

    PereduexpinfoFieldEnum(String formKey) {
        this.formKey = formKey;
    }

    public String getFormKey() {
        return formKey;
    }
}
