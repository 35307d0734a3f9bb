/*
 * Models the certificate types of an education record as DTOs and draws them as panels.
 * buildPereduexpcertDynList reads the enabled, approved types from the store and gives each one
 * its fields, suffixed with the type id. The caller passes that list on as JSON, and loadMetas
 * parses it back to draw one titled panel per type. The parse helpers convert maps to DTOs through
 * a JSON round trip, so map keys must match the DTO property names.
 */
package kd.sihc.soebs.formplugin.web.cadre.infoclassify.pereduexpinfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.hspm.common.dto.DrawFormFieldDto;
import kd.sdk.hr.hspm.common.dto.PereduexpcertDynDto;
import kd.sdk.hr.hspm.common.enums.PereduexpcerttypeFieldEnum;

/**
 * <p>Title:教育证件动态面板</p>
 * The certificate types of an education record, drawn as dynamic panels. Each type's fields are
 * named "&lt;field&gt;_&lt;type id&gt;": its certificate fields, "attachment_&lt;type id&gt;" (its files) and
 * "operatetype_&lt;type id&gt;" ("1" save the certificate, "0" remove it).
 */
public class PereduexpcertDynHelper {

    /** 附件 */
    public static final HRBaseServiceHelper BD_ATTACHMENT_HELPER = new HRBaseServiceHelper("bd_attachment");

    /**
     * A single static helper on "hbss_educerttype" is shared by every instance.
     */
    private static final HRBaseServiceHelper EDUCERTTYPE_HELPER = new HRBaseServiceHelper("hbss_educerttype");

    /**
     * Builds the panel of the certificate types listed in the JSON text: per type a panel
     * "advconap_&lt;id&gt;" with the type's name, a delete label "deletecert_&lt;id&gt;" (not when only
     * viewing) and the field set "fs_certinfo_&lt;id&gt;" of its fields.
     */
    public FlexPanelAp loadMetas(String pereduexpcertDynDtoStr, FormShowParameter formShowParameter) {
        FlexPanelAp panel = new FlexPanelAp();
        panel.setKey("flexpanel_pereduexpcertdy");
        // The JSON text is parsed to maps and then to DTOs, the same path callers use with
        // parsePereduexpcertDynDtoList.
        List<Map<String, Object>> dtoMaps = (List<Map<String, Object>>) (List<?>) JSON.parseArray(pereduexpcertDynDtoStr, Map.class);
        for (PereduexpcertDynDto dto : parsePereduexpcertDynDtoList(dtoMaps)) {
            FlexPanelAp advconap = new FlexPanelAp();
            // Every key carries the type id, e.g. type 1001 gives "advconap_1001", "certname_1001"
            // and later "fs_certinfo_1001", so the keys of different types never clash.
            advconap.setKey("advconap_" + dto.getCerttype());
            LabelAp title = new LabelAp();
            title.setKey("certname_" + dto.getCerttype());
            title.setName(dto.getName());
            advconap.getItems().add(title);
            // The delete label is drawn in every status except view.
            if (formShowParameter.getStatus() != OperationStatus.VIEW) {
                LabelAp delete = new LabelAp();
                delete.setKey("deletecert_" + dto.getCerttype());
                delete.setName(ResManager.loadKDString("删除", "PereduexpcertDynHelper_0", "sihc-soebs-formplugin"));
                advconap.getItems().add(delete);
            }
            FlexPanelAp fieldSet = new FlexPanelAp();
            fieldSet.setKey("fs_certinfo_" + dto.getCerttype());
            // The "operatetype_" field is left out because it only carries the save or remove
            // flag. The certificate fields and "attachment_<id>" are drawn, in list order.
            dto.getCertFieldList().stream().filter(field -> !field.getField().startsWith("operatetype_")).forEach(field -> {
                FieldAp fieldAp = new FieldAp();
                fieldAp.setKey(field.getField());
                fieldSet.getItems().add(fieldAp);
            });
            advconap.getItems().add(fieldSet);
            panel.getItems().add(advconap);
        }
        return panel;
    }

    public List<PereduexpcertDynDto> parsePereduexpcertDynDtoList(List<Map<String, Object>> pereduexpcertDynMapList) {
        // A JSON round trip turns the maps into DTOs, so a key that matches no property is lost.
        return JSON.parseArray(JSON.toJSONString(pereduexpcertDynMapList), PereduexpcertDynDto.class);
    }

    public List<DrawFormFieldDto> getAllFields(List<Map<String, Object>> fieldMapList) {
        // The same round trip as above, producing the field DTOs.
        return JSON.parseArray(JSON.toJSONString(fieldMapList), DrawFormFieldDto.class);
    }

    /**
     * Returns the enabled, approved certificate types (hbss_educerttype) with their fields.
     */
    public List<PereduexpcertDynDto> buildPereduexpcertDynList() {
        // Only types that are enabled ("1") and approved ("C") are read, ordered by id so the
        // panels come out in a stable order.
        DynamicObject[] certtypes = EDUCERTTYPE_HELPER.query("id,name",
                new QFilter[]{new QFilter("enable", "=", "1"), new QFilter("status", "=", "C")}, "id asc");
        List<PereduexpcertDynDto> dtos = new ArrayList<>(certtypes.length);
        for (DynamicObject certtype : certtypes) {
            long id = certtype.getLong("id");
            List<DrawFormFieldDto> fields = new ArrayList<>(8);
            // The enum gives the type's field names as comma-separated text, and each gets "_<id>"
            // appended. For type 1001, "isauthenticated" becomes the check box
            // "isauthenticated_1001"; every other field is text.
            for (String field : PereduexpcerttypeFieldEnum.getSelectProperties(id).split(",")) {
                fields.add(certField(field + "_" + id, "isauthenticated".equals(field) ? "CheckBoxProp" : "TextProp"));
            }
            // Every type ends with its attachment field and its operation-flag field, so each
            // field list has at least these two entries.
            fields.add(certField("attachment_" + id, "AttachmentProp"));
            fields.add(certField("operatetype_" + id, "TextProp"));
            dtos.add(new PereduexpcertDynDto(id, certtype.getString("name"), fields));
        }
        return dtos;
    }

    public List<DrawFormFieldDto> getAllFieldsByDrawFormFieldDto(List<PereduexpcertDynDto> pereduexpcertDynDtos) {
        // All types' fields are flattened into one list, type by type, in the types' order.
        return pereduexpcertDynDtos.stream().flatMap(dto -> dto.getCertFieldList().stream()).collect(Collectors.toList());
    }

    private static DrawFormFieldDto certField(String field, String classSimpleName) {
        DrawFormFieldDto dto = new DrawFormFieldDto();
        dto.setField(field);
        dto.setClassSimpleName(classSimpleName);
        // Every certificate field is tagged as coming from the "hrpi_pereduexpcert" page.
        dto.setOrigPageId("hrpi_pereduexpcert");
        return dto;
    }
}
