/*
 * Tests RotAndTemGeneralService against an in-memory store. Each test starts from a cleared
 * MemoryStore that holds two orgs, their standard positions and one position each. It then opens a
 * form view, calls one service method, and checks what changed: required flags, visibility, model
 * values, F7 filters, card fields or the parent view. The helpers save rows, open views, collect
 * the required fields and run an F7 selection, then query the list entity with the filters the
 * service added. MemoryStore is the only state the tests share, and reset rebuilds it before every
 * test.
 */
package kd.sihc.soebs.formplugin.web.cadre.file.drawutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.hspm.common.dto.DrawFormFieldDto;

/** The logic shared by the rotation and temporary-post dialogs. */
class RotAndTemGeneralServiceTest {

    private static final String ROT = "soebs_rotationinfo_dg";
    private static final String TTP = "soebs_taketemposinfo_dg";

    /**
     * A fresh instance for each test, since JUnit creates a new test object per test method by
     * default; the service is used as if stateless.
     */
    private final RotAndTemGeneralService service = new RotAndTemGeneralService();

    @BeforeEach
    void reset() {
        // Clearing first keeps rows saved by an earlier test out of later queries, such as org 300
        // from getStandardPositionIdsOfAnOrg. Otherwise they could show up in unfiltered F7
        // results.
        MemoryStore.clear();
        // Ids are derived from the org: org 100 gives standard positions 101 and 102 and position
        // 110, and org 200 gives 201, 202 and 210. The F7 assertions below rely on these numbers.
        for (long org : new long[]{100L, 200L}) {
            save("bos_adminorg", "id", org, "name", "部门" + org);
            // standard positions 101, 102 in org 100 and 201, 202 in org 200; one position per org
            save("hbpm_stposition", "id", org + 1, "boid", org + 1, "adminorg", org);
            save("hbpm_stposition", "id", org + 2, "boid", org + 2, "adminorg", org);
            save("hbpm_positionhr", "id", org + 10, "adminorg", org);
        }
    }

    /**
     * fieldValues alternate field name and value, so ("id", 1L, "name", "x") sets two fields. An
     * odd count throws when it reads the value after the last name.
     */
    private static DynamicObject save(String entity, Object... fieldValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        helper.saveOne(row);
        return row;
    }

    /**
     * Opens a top-level view with only the form id set and no parent, unlike the dialog in
     * prevalidationWarnsOnTheParentAndCloses.
     */
    private static FormView open(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return FormView.open(parameter);
    }

    @Test
    void changeParameterClearsRequiredFlagsOfTheFirstGroup() {
        FormShowParameter parameter = new FormShowParameter();
        // Two groups, so the test can show that only the first group's fields are touched.
        parameter.setCustomParam("params", "{\"groups\":[{\"fields\":[{\"number\":\"rottype\",\"isrequired\":true},"
                + "{\"number\":\"startdate\",\"isrequired\":false},{\"number\":\"rotdeptext\",\"isrequired\":true}]},"
                + "{\"fields\":[{\"number\":\"enddate\",\"isrequired\":true}]}]}");
        // Returns the numbers of the first-group fields that were required, in their order.
        // startdate is left out because its flag was already false.
        assertEquals(Arrays.asList("rottype", "rotdeptext"), service.changeParameter(parameter));
        // The service writes params back as a JSON string, so it is parsed again before the flags
        // are read.
        JSONObject tab = JSON.parseObject((String) parameter.getCustomParam("params"));
        // Every flag of group one ends up false, including startdate, which was false already.
        assertEquals("[false, false, false]", tab.getJSONArray("groups").getJSONObject(0).getJSONArray("fields")
                .stream().map(f -> ((JSONObject) f).getBoolean("isrequired")).collect(Collectors.toList()).toString());
        // The second group keeps enddate required.
        assertTrue(tab.getJSONArray("groups").getJSONObject(1).getJSONArray("fields").getJSONObject(0)
                .getBoolean("isrequired"));

        // With no groups nothing is returned, and the rewrite keeps the other keys of params
        // unchanged.
        parameter.setCustomParam("params", "{\"groups\":[],\"name\":\"轮岗\"}");
        assertTrue(service.changeParameter(parameter).isEmpty());
        assertEquals("轮岗", JSON.parseObject((String) parameter.getCustomParam("params")).getString("name"));
    }

    /**
     * Runs setMustInputForType on a newly opened view and returns, in the given order, the fields
     * whose control props hold mustinput TRUE. A field the service never touched reads as not
     * required.
     */
    private static List<String> mustInput(String formId, String unitType, String... fields) {
        FormView view = open(formId);
        new RotAndTemGeneralService().setMustInputForType(view, Arrays.asList(fields), unitType, formId);
        List<String> must = new ArrayList<>();
        for (String field : fields) {
            if (Boolean.TRUE.equals(view.getOrAddControl(field).props.get("mustinput"))) {
                must.add(field);
            }
        }
        return must;
    }

    @Test
    void setMustInputForTypeByUnitType() {
        // On the rotation form, unit type "1" requires rottype and rotdeptext but not rotcomp,
        // rotdep or position.
        assertEquals(Arrays.asList("rottype", "rotdeptext"),
                mustInput(ROT, "1", "rottype", "rotcomp", "rotdep", "rotdeptext", "position"));
        // A null unit type gives the other set: rotdep and position are required, and rotdeptext
        // is not.
        assertEquals(Arrays.asList("rottype", "rotdep", "position"),
                mustInput(ROT, null, "rottype", "rotdep", "rotdeptext", "position"));
        // On the temporary-post form, unit type "1" requires the company text field ttpcomptext.
        // On the rotation form it is the department text field.
        assertEquals(Arrays.asList("ttptype", "ttpcomptext"),
                mustInput(TTP, "1", "ttptype", "ttpcomp", "ttpdep", "ttpcomptext", "stposition"));
        assertEquals(Arrays.asList("ttptype", "ttpdep", "stposition"),
                mustInput(TTP, "0", "ttptype", "ttpdep", "ttpcomptext", "stposition"));
        // A form id that is neither dialog gets no required flags, even for rottype.
        assertEquals(Collections.emptyList(), mustInput("soebs_other", "1", "rottype"));
    }

    @Test
    void setVisibleByPostPattern() {
        FormView view = open(ROT);
        // Each call sets all three fields, so every call overwrites the result of the one before.
        // "0" shows only stposition, "1" shows only position, and null shows only job.
        service.setVisibleByPostPattern("0", view);
        assertEquals("{stposition=true, job=false, position=false}", view.visible.toString());
        service.setVisibleByPostPattern("1", view);
        assertEquals("{stposition=false, job=false, position=true}", view.visible.toString());
        service.setVisibleByPostPattern(null, view);
        assertEquals("{stposition=false, job=true, position=false}", view.visible.toString());
    }

    @Test
    void changeDataByCacheSparesThePositionsOnceAfterAWriteBack() {
        FormView view = open(ROT);
        // The page cache holds the flag as the string "true".
        view.getPageCache().put("isWriteBack", "true");
        view.getModel().setValue("position", 110L);
        view.getModel().setValue("stposition", 101L);
        // The first call after a write-back keeps position and removes the flag from the cache.
        service.changeDataByCache(view.getModel(), view);
        assertEquals(110L, view.getModel().getDataEntity().getDynamicObject("position").getLong("id"));
        assertNull(view.getPageCache().get("isWriteBack"));
        // With the flag gone, the next call clears both position and stposition.
        service.changeDataByCache(view.getModel(), view);
        assertNull(view.getModel().getValue("position"));
        assertNull(view.getModel().getValue("stposition"));
    }

    /** Opens the F7 of the field after setting the department, and gives the ids its filters let through. */
    private List<Long> f7(String formId, String depField, Long dep, String field, String listEntity) {
        FormView view = open(formId);
        view.getModel().setValue(depField, dep);
        ((BasedataEdit) view.getControl(field)).addBeforeF7SelectListener(
                e -> service.beforeF7SelectForFilter(e, view.getModel(), formId));
        // selectF7 fires the listener registered above and returns the event, whose custom filters
        // the service has filled.
        BeforeF7SelectEvent event = view.selectF7(field);
        List<Long> ids = new ArrayList<>();
        // Queries the list entity ordered by id with those filters. An empty filter array returns
        // every row.
        for (DynamicObject row : new HRBaseServiceHelper(listEntity).query("id",
                event.getCustomQFilters().toArray(new QFilter[0]), "id")) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }

    @Test
    void beforeF7SelectFiltersPositionsByDepartment() {
        // Positions are matched on their adminorg, so department 100 leaves only 110.
        assertEquals(Arrays.asList(110L), f7(ROT, "rotdep", 100L, "position", "hbpm_positionhr"));
        assertEquals(Arrays.asList(201L, 202L), f7(ROT, "rotdep", 200L, "stposition", "hbpm_stposition"));
        assertEquals(Arrays.asList(210L), f7(TTP, "ttpdep", 200L, "position", "hbpm_positionhr"));
        assertEquals(Arrays.asList(101L, 102L), f7(TTP, "ttpdep", 100L, "stposition", "hbpm_stposition"));
        // No department, or the other form's department field: nothing is filtered.
        assertEquals(Arrays.asList(101L, 102L, 201L, 202L), f7(TTP, "ttpdep", null, "stposition", "hbpm_stposition"));
        // The TTP form reads ttpdep, so a value in rotdep adds no filter and both positions pass.
        assertEquals(Arrays.asList(110L, 210L), f7(TTP, "rotdep", 100L, "position", "hbpm_positionhr"));
    }

    @Test
    void getStandardPositionIdsOfAnOrg() {
        // The ids come back in id order for org 100's two standard positions.
        assertEquals(Arrays.asList(101L, 102L), RotAndTemGeneralService.getStandardPositionIds(100L));
        assertTrue(RotAndTemGeneralService.getStandardPositionIds(300L).isEmpty());
        // A department without standard positions lets none through the F7.
        save("bos_adminorg", "id", 300L);
        // An empty id list still adds a filter that matches nothing. With no department at all
        // there is no filter, and all four positions appear.
        assertTrue(f7(ROT, "rotdep", 300L, "stposition", "hbpm_stposition").isEmpty());
    }

    @Test
    void changeGroupApAndCustomDrawAp() {
        List<DrawFormFieldDto> fields = new ArrayList<>();
        for (String key : new String[]{"rottype", "ttptype", "startdate"}) {
            DrawFormFieldDto dto = new DrawFormFieldDto();
            dto.setField(key);
            fields.add(dto);
        }
        // rottype and ttptype get display style 1, and startdate keeps 0.
        service.changeGroupAp(fields);
        assertEquals(Arrays.asList(1, 1, 0), fields.stream().map(DrawFormFieldDto::getDisplayStyle)
                .collect(Collectors.toList()));

        FlexPanelAp panel = new FlexPanelAp();
        for (String key : new String[]{"startdate", "enddate"}) {
            FieldAp fieldAp = new FieldAp();
            fieldAp.setKey(key);
            panel.getItems().add(fieldAp);
        }
        // Only enddate gets a text tip; startdate keeps null tips.
        service.customDrawAp(panel);
        assertNull(((FieldAp) panel.getItems().get(0)).getCtlTips());
        FieldAp end = (FieldAp) panel.getItems().get(1);
        assertEquals("如果未选择结束日期，则结束日期将默认为至今。", end.getCtlTips().getContent().getLocaleValue());
        assertEquals("text", end.getCtlTips().getType());
    }

    /**
     * Builds a card of the entity with the given values, passes all fields of its main entity type
     * to controlCardFieldDisp, and returns the card after the call. The raw Map cast only matches
     * the parameter type.
     */
    private static DynamicObject card(String entity, Object... fieldValues) {
        DynamicObject card = new HRBaseServiceHelper(entity).generateEmptyDynamicObject();
        for (int i = 0; i < fieldValues.length; i += 2) {
            card.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        Map<String, ?> allFields = ((MainEntityType) card.getDataEntityType()).getAllFields();
        new RotAndTemGeneralService().controlCardFieldDisp(entity, card, (Map) allFields);
        return card;
    }

    @Test
    void controlCardFieldDispClearsTheOtherKindOfUnit() {
        // Rotation unit type "0" clears the company and position text fields and keeps the
        // department reference.
        DynamicObject card = card("hrpi_rotationinfo", "rotunittype", "0", "rotcomptext", "甲公司",
                "positiontext", "经理", "rotdep", 100L);
        assertNull(card.get("rotcomptext"));
        assertNull(card.get("positiontext"));
        assertNotNull(card.get("rotdep"));

        // Unit type "1" keeps the company text and clears the department and job references.
        card = card("hrpi_rotationinfo", "rotunittype", "1", "rotcomptext", "甲公司", "rotdep", 100L, "job", 5L);
        assertEquals("甲公司", card.get("rotcomptext"));
        assertNull(card.get("rotdep"));
        assertNull(card.get("job"));

        card = card("hrpi_taketemposinfo", "ttpunittype", "0", "ttpdeptext", "乙部", "ttpdep", 200L);
        assertNull(card.get("ttpdeptext"));
        assertNotNull(card.get("ttpdep"));
        // A null temporary-post unit type keeps the department text and clears ttpdep, the same
        // way as unit type "1" on the rotation card.
        card = card("hrpi_taketemposinfo", "ttpunittype", null, "ttpdeptext", "乙部", "ttpdep", 200L);
        assertEquals("乙部", card.get("ttpdeptext"));
        assertNull(card.get("ttpdep"));

        // Without a unit type field, or on the other entity, the card stays as it is.
        card = new HRBaseServiceHelper("hrpi_rotationinfo").generateEmptyDynamicObject();
        card.set("rotunittype", "1");
        card.set("rotdep", 100L);
        // With an empty field map nothing is cleared, so the method only acts when the unit type
        // field is among the fields passed.
        service.controlCardFieldDisp("hrpi_rotationinfo", card, Collections.emptyMap());
        assertNotNull(card.get("rotdep"));
        // The temporary-post entity does not react to the rotation fields, so rotcomptext stays.
        assertEquals("甲公司", card("hrpi_taketemposinfo", "rotunittype", "1", "rotcomptext", "甲公司")
                .get("rotcomptext"));
    }

    @Test
    void prevalidationWarnsOnTheParentAndCloses() {
        FormView parent = open("soebs_cadrefile");
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(ROT);
        // The dialog is opened with the parent view, which is where the service sends its update,
        // its tip and its actions.
        FormView dialog = FormView.open(parent, parameter);
        // On a failed check the service updates the parent once, sends the dialog's actions to the
        // parent, shows a single tip there and closes the dialog.
        service.prevalidation(dialog);
        assertEquals(Arrays.asList(""), parent.updatedViews);
        assertEquals(Arrays.asList(parent), dialog.formActionsSent);
        assertEquals(Arrays.asList("【后备干部档案默认视图】缺少字段，请调整。"), parent.tips);
        assertTrue(dialog.closed);
    }
}
