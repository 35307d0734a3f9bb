// Stand-in of the HR libraries, for running the plugins here.
package kd.sdk.hr.hspm.common.ext.file;

import java.util.Map;

import kd.bos.form.FormShowParameter;

/**
 * The data of a file page's side bar: its info-group configuration and the page's show parameter.
 */
public class SideBarDataDTO {

    private final Map<String, Object> infoGroupConfig;

    private final FormShowParameter formShowParameter;

    public SideBarDataDTO(Map<String, Object> infoGroupConfig, FormShowParameter formShowParameter) {
        this.infoGroupConfig = infoGroupConfig;
        this.formShowParameter = formShowParameter;
    }

    public Map<String, Object> getInfoGroupConfig() {
        return infoGroupConfig;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }
}
