// Stand-in of the HR libraries, for running the plugins here.
package kd.sdk.hr.hspm.common.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The dynamic fields of one education certificate type: the type's id and name and its fields.
 * A JavaBean, so it round-trips through JSON.
 */
public class PereduexpcertDynDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long certtype;

    private String name;

    private List<DrawFormFieldDto> certFieldList = new ArrayList<>();

    public PereduexpcertDynDto() {
    }

    public PereduexpcertDynDto(Long certtype, String name, List<DrawFormFieldDto> certFieldList) {
        this.certtype = certtype;
        this.name = name;
        this.certFieldList = certFieldList;
    }

    public Long getCerttype() {
        return certtype;
    }

    public void setCerttype(Long certtype) {
        this.certtype = certtype;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<DrawFormFieldDto> getCertFieldList() {
        return certFieldList;
    }

    public void setCertFieldList(List<DrawFormFieldDto> certFieldList) {
        this.certFieldList = certFieldList;
    }
}
