package kd.sihc.soebs.formplugin.web.cadre.infoclassify.pereduexpinfo;

import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.hspm.common.dto.DrawFormFieldDto;
import kd.sdk.hr.hspm.common.dto.PereduexpcertDynDto;

/**
 * <p>Title:教育证件动态面板</p>
 * The certificate types of an education record, drawn as dynamic panels.
 */
public class PereduexpcertDynHelper {

    /** 附件 */
    public static final HRBaseServiceHelper BD_ATTACHMENT_HELPER = new HRBaseServiceHelper("bd_attachment");

    /**
     * Builds the panel of the certificate types listed in the JSON text.
     */
    public FlexPanelAp loadMetas(String pereduexpcertDynDtoStr, FormShowParameter formShowParameter) {
        throw new UnsupportedOperationException("PereduexpcertDynHelper.loadMetas");
    }

    public List<PereduexpcertDynDto> parsePereduexpcertDynDtoList(List<Map<String, Object>> pereduexpcertDynMapList) {
        throw new UnsupportedOperationException("PereduexpcertDynHelper.parsePereduexpcertDynDtoList");
    }

    public List<DrawFormFieldDto> getAllFields(List<Map<String, Object>> fieldMapList) {
        throw new UnsupportedOperationException("PereduexpcertDynHelper.getAllFields");
    }

    public List<PereduexpcertDynDto> buildPereduexpcertDynList() {
        throw new UnsupportedOperationException("PereduexpcertDynHelper.buildPereduexpcertDynList");
    }

    public List<DrawFormFieldDto> getAllFieldsByDrawFormFieldDto(List<PereduexpcertDynDto> pereduexpcertDynDtos) {
        throw new UnsupportedOperationException("PereduexpcertDynHelper.getAllFieldsByDrawFormFieldDto");
    }
}
