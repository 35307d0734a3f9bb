/*
 * Prepares and drives two related dialog forms, one keyed by "soebs_rotationinfo_dg" and one by
 * "soebs_taketemposinfo_dg". They share a layout in which a unit may be given either as base-data
 * references or as free text. changeParameter edits the JSON layout inside the show parameter so
 * that no field of the first group is required, and returns the names that were required. The
 * caller later passes that list to setMustInputForType, which marks as required only the fields
 * that fit the chosen unit type. The other methods set field visibility, filter F7 lookups by
 * department, add a tip to a layout control, or clear values that do not fit the unit type.
 */
package kd.sihc.soebs.formplugin.web.cadre.file.drawutil;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.sdk.annotation.SdkService;
import kd.sdk.hr.hspm.common.dto.DrawFormFieldDto;

import org.apache.commons.collections4.CollectionUtils;

/**
 * @Description 轮岗挂职共用逻辑代码
 */
@SdkService(name = "轮岗挂职共用逻辑代码")
public class RotAndTemGeneralService {

    /**
     * 基础资料字段
     */
    private static final List<String> RBASEDATA_FIELDS = Arrays.asList("rotcomp", "rotdep", "job", "position", "stposition");

    /**
     * 文本字段
     */
    private static final List<String> RTEXT_FIELDS = Arrays.asList("rotdeptext", "rotcomptext", "positiontext");

    /**
     * 基础资料字段
     */
    private static final List<String> TBASEDATA_FIELDS = Arrays.asList("ttpcomp", "ttpdep", "job", "position", "stposition");

    /**
     * 文本字段
     */
    private static final List<String> TTEXT_FIELDS = Arrays.asList("ttpdeptext", "ttpcomptext", "positiontext");

    /**
     * Used only by changeParameter, which logs the layout groups, the first group's fields and the
     * resulting required list.
     */
    private static Log LOG = LogFactory.getLog(RotAndTemGeneralService.class);


    /**
     * 修改布局参数：将第一个分组中必填字段的必填属性设置为false，并返回这些必填字段
     *
     * @return 必填字段
     */
    public List<String> changeParameter(FormShowParameter formShowParameter) {
        // The custom parameter map is edited in place, and the re-serialized layout is stored back
        // into it below.
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        String params = (String) customParams.get("params");
        Map<String, Object> tab = SerializationUtils.fromJsonString(params, Map.class);
        List<Map<String, Object>> groups = (List<Map<String, Object>>) tab.get("groups");
        LOG.info("view config groups:{}", JSON.toJSONString(groups));
        List<String> mustInputList = new ArrayList<>(32);
        // sizeIsEmpty treats a null list as empty, so a layout without groups yields an empty list
        // but is still written back unchanged.
        if (!CollectionUtils.sizeIsEmpty(groups)) {
            List<Map<String, Object>> fields = (List<Map<String, Object>>) groups.get(0).get("fields");
            LOG.info("view config fields:{}", JSON.toJSONString(fields));
            // Only the first group is read, and each of its field maps must carry a Boolean
            // "isrequired". For example, fields a (required) and b (not required) give the list
            // [a].
            mustInputList = fields.stream().filter(stringObjectMap -> (Boolean) stringObjectMap.get("isrequired"))
                    .map(stringObjectMap -> (String) stringObjectMap.get("number")).collect(Collectors.toList());
            // The lambda below needs an effectively final reference to the list.
            List<String> finalMustInputList = mustInputList;
            fields.forEach(stringObjectMap -> {
                // Matching is by field number, so every field sharing a required number also loses
                // its flag.
                if (finalMustInputList.contains((String) stringObjectMap.get("number"))) {
                    stringObjectMap.put("isrequired", false);
                }
            });
        }
        LOG.info("view config mustInputList:{}", JSON.toJSONString(mustInputList));
        // Storing the edited layout makes the form draw with these fields optional, and the
        // returned list lets the caller restore the flag selectively.
        customParams.put("params", SerializationUtils.toJsonString(tab));
        return mustInputList;
    }

    /**
     * 根据单位类型设置必填属性
     */
    public void setMustInputForType(IFormView view, List<String> mustInputList, String unittype, String formId) {
        // Any other form id leaves every control unchanged.
        if ("soebs_rotationinfo_dg".equals(formId)) {
            // Unit type "1" re-requires every listed field except the base-data ones; any other
            // value, null included, skips the text ones instead. For example, with [rotcomp,
            // rotcomptext, startdate] and type "1", rotcomptext and startdate become required.
            // Each listed name must resolve to a FieldEdit control, or the cast fails.
            if ("1".equals(unittype)) {
                mustInputList.stream().filter(propName -> !RBASEDATA_FIELDS.contains(propName)).forEach(mustPropName -> {
                    ((FieldEdit) view.getControl(mustPropName)).setMustInput(true);
                });
            } else {
                mustInputList.stream().filter(propName -> !RTEXT_FIELDS.contains(propName)).forEach(mustPropName -> {
                    ((FieldEdit) view.getControl(mustPropName)).setMustInput(true);
                });
            }
        } else if ("soebs_taketemposinfo_dg".equals(formId)) {
            // Same split as above, using the take-temporary-post field lists, which name ttpcomp
            // and ttpdep in place of rotcomp and rotdep.
            if ("1".equals(unittype)) {
                mustInputList.stream().filter(propName -> !TBASEDATA_FIELDS.contains(propName)).forEach(mustPropName -> {
                    ((FieldEdit) view.getControl(mustPropName)).setMustInput(true);
                });
            } else {
                mustInputList.stream().filter(propName -> !TTEXT_FIELDS.contains(propName)).forEach(mustPropName -> {
                    ((FieldEdit) view.getControl(mustPropName)).setMustInput(true);
                });
            }
        }
    }

    /**
     * 根据轮岗挂职的岗位模式设置可见性
     */
    public void setVisibleByPostPattern(String postpattern, IFormView view) {
        // Exactly one of the three post fields stays visible. "0" keeps stposition, "1" keeps
        // position, and any other value, null included, keeps job.
        if ("0".equals(postpattern)) {
            view.setVisible(true, new String[]{"stposition"});
            view.setVisible(false, new String[]{"job", "position"});
        } else if ("1".equals(postpattern)) {
            view.setVisible(true, new String[]{"position"});
            view.setVisible(false, new String[]{"job", "stposition"});
        } else {
            view.setVisible(true, new String[]{"job"});
            view.setVisible(false, new String[]{"position", "stposition"});
        }
    }

    /**
     * 兼容回写场景：修改模型中的数据
     */
    public void changeDataByCache(IDataModel model, IFormView view) {
        // The "isWriteBack" page-cache entry acts as a one-shot flag. When it is absent, position
        // and stposition are cleared. When it is present, they keep their values and the entry is
        // removed, so the next call clears them again.
        String isWriteBack = view.getPageCache().get("isWriteBack");
        if (isWriteBack == null) {
            model.setValue("position", null);
            model.setValue("stposition", null);
        } else {
            view.getPageCache().remove("isWriteBack");
        }
    }

    /**
     * F7选择前按所在部门过滤岗位和标准岗位
     */
    public void beforeF7SelectForFilter(BeforeF7SelectEvent beforeF7SelectEvent, IDataModel model, String formId) {
        // The name of the field whose F7 list is about to open decides which filter is added.
        String name = beforeF7SelectEvent.getProperty().getName();
        // 轮岗
        if ("soebs_rotationinfo_dg".equals(formId)) {
            if ("position".equals(name)) {
                // With no department chosen yet, no filter is added and the lookup is
                // unrestricted.
                DynamicObject rotdep = model.getDataEntity().getDynamicObject("rotdep");
                if (rotdep != null) {
                    // Positions are restricted to those whose adminorg equals the selected
                    // department's id.
                    QFilter filter = new QFilter("adminorg", "=", rotdep.getLong("id"));
                    beforeF7SelectEvent.addCustomQFilter(filter);
                }
            } else if ("stposition".equals(name)) {
                DynamicObject rotdep = model.getDataEntity().getDynamicObject("rotdep");
                if (rotdep != null) {
                    // Standard positions come from the remote service, and the lookup is limited
                    // to those whose boid is among the returned ids.
                    List<Long> standardPositionIds = getStandardPositionIds(rotdep.getLong("id"));
                    beforeF7SelectEvent.addCustomQFilter(new QFilter("boid", "in", standardPositionIds));
                }
            }
        } else if ("soebs_taketemposinfo_dg".equals(formId)) {
            // Mirrors the rotation branch, but reads the department from ttpdep.
            if ("position".equals(name)) {
                DynamicObject ttpdep = model.getDataEntity().getDynamicObject("ttpdep");
                if (ttpdep != null) {
                    QFilter filter = new QFilter("adminorg", "=", ttpdep.getLong("id"));
                    beforeF7SelectEvent.addCustomQFilter(filter);
                }
            } else if ("stposition".equals(name)) {
                DynamicObject ttpdep = model.getDataEntity().getDynamicObject("ttpdep");
                if (ttpdep != null) {
                    List<Long> standardPositionIds = getStandardPositionIds(ttpdep.getLong("id"));
                    beforeF7SelectEvent.addCustomQFilter(new QFilter("boid", "in", standardPositionIds));
                }
            }
        }
    }


    /**
     * 根据行政组织获取标准岗位Ids
     */
    public static List<Long> getStandardPositionIds(Long orgId) {
        // The initial capacity only sizes the list. An empty list is returned when the service
        // gives no usable answer.
        List<Long> standardPositionIds = new ArrayList<>(10);
        Map<String, Object> standardPositionByOrg = queryStandardPositionByOrg(Collections.singletonList(orgId));
        // Only a response whose "code" equals the Integer 200 is read. Any other code, a code of
        // another numeric type, or a null response returns the empty list.
        if (standardPositionByOrg != null && new Integer(200).equals(standardPositionByOrg.get("code"))) {
            List<Map<String, Object>> data = (List<Map<String, Object>>) standardPositionByOrg.get("data");
            data.stream().forEach(map -> {
                // Ids from all entries are appended in response order. Entries without
                // standardPositions are skipped, and duplicates across entries are kept.
                List<DynamicObject> standardPositions = (List<DynamicObject>) map.get("standardPositions");
                if (standardPositions != null) {
                    standardPositions.stream().forEach(standardPosition -> standardPositionIds.add(standardPosition.getLong("id")));
                }
            });
        }
        return standardPositionIds;
    }

    public static Map<String, Object> queryStandardPositionByOrg(List<Long> orgIdList) {
        // Calls the query operation of the service named by its cloud, app and service names,
        // passing the org id list as its single argument, and casts the reply to a map.
        return (Map<String, Object>) HRMServiceHelper.invokeBizService("hrmp", "hbpm", "IStandardPositionQueryService", "queryStandardPositionByOrg", new Object[]{orgIdList});
    }

    /**
     * 将轮岗类型、挂职类型字段的显示样式设置为1
     */
    public void changeGroupAp(List<DrawFormFieldDto> list) {
        // The field objects are changed in place. Only entries whose field key is rottype or
        // ttptype get display style 1.
        list.forEach(drawFormFieldDto -> {
            if ("rottype".equals(drawFormFieldDto.getField()) || "ttptype".equals(drawFormFieldDto.getField())) {
                drawFormFieldDto.setDisplayStyle(1);
            }
        });
    }

    /**
     * 自定义布局时为结束日期控件加上ctlTips
     */
    public void customDrawAp(FlexPanelAp controlAp) {
        // Every item of the panel is cast to FieldAp, so the panel must hold only field controls.
        controlAp.getItems().forEach(ctlAp -> {
            FieldAp fieldAp = (FieldAp) ctlAp;
            if ("enddate".equals(ctlAp.getKey())) {
                Tips ctlTips = new Tips();
                // The tip text is loaded by resource key with its Chinese default, so it follows
                // the user's language.
                ctlTips.setContent(new LocaleString(ResManager.loadKDString("如果未选择结束日期，则结束日期将默认为至今。", "RotationInfoDrawPlugin_0", "sihc-soebs-formplugin", new Object[0])));
                ctlTips.setType("text");
                fieldAp.setCtlTips(ctlTips);
            }
        });
    }

    /**
     * 根据轮岗挂职的单位类型清空另一类单位字段的值
     */
    public void controlCardFieldDisp(String entityId, DynamicObject dynamicObject, Map<String, IDataEntityProperty> allFields) {
        // 轮岗实体
        boolean isRotationInfo = entityId.equals("hrpi_rotationinfo");
        // 挂职实体
        boolean isTaketemposInfo = entityId.equals("hrpi_taketemposinfo");
        // This runs only for the rotation entity, and only when its field set includes
        // rotunittype. Type "0" keeps the base-data unit and clears the text fields; any other
        // value, null included, clears the base-data fields and job. The containsProperty checks
        // keep set from touching properties the object lacks.
        if (isRotationInfo && allFields.containsKey("rotunittype")) {
            String rotunittype = dynamicObject.getString("rotunittype");
            if ("0".equals(rotunittype)) {
                if (dynamicObject.containsProperty("rotcomptext")) {
                    dynamicObject.set("rotcomptext", null);
                }
                if (dynamicObject.containsProperty("rotdeptext")) {
                    dynamicObject.set("rotdeptext", null);
                }
                if (dynamicObject.containsProperty("positiontext")) {
                    dynamicObject.set("positiontext", null);
                }
            } else {
                if (dynamicObject.containsProperty("rotcomp")) {
                    dynamicObject.set("rotcomp", null);
                }
                if (dynamicObject.containsProperty("rotdep")) {
                    dynamicObject.set("rotdep", null);
                }
                if (dynamicObject.containsProperty("position")) {
                    dynamicObject.set("position", null);
                }
                if (dynamicObject.containsProperty("stposition")) {
                    dynamicObject.set("stposition", null);
                }
                if (dynamicObject.containsProperty("job")) {
                    dynamicObject.set("job", null);
                }
            }
        } else if (isTaketemposInfo && allFields.containsKey("ttpunittype")) {
            // Same rule for the take-temporary-post entity, using ttpunittype and its own field
            // names.
            String ttpunittype = dynamicObject.getString("ttpunittype");
            if ("0".equals(ttpunittype)) {
                if (dynamicObject.containsProperty("ttpcomptext")) {
                    dynamicObject.set("ttpcomptext", null);
                }
                if (dynamicObject.containsProperty("ttpdeptext")) {
                    dynamicObject.set("ttpdeptext", null);
                }
                if (dynamicObject.containsProperty("positiontext")) {
                    dynamicObject.set("positiontext", null);
                }
            } else {
                if (dynamicObject.containsProperty("ttpcomp")) {
                    dynamicObject.set("ttpcomp", null);
                }
                if (dynamicObject.containsProperty("ttpdep")) {
                    dynamicObject.set("ttpdep", null);
                }
                if (dynamicObject.containsProperty("position")) {
                    dynamicObject.set("position", null);
                }
                if (dynamicObject.containsProperty("stposition")) {
                    dynamicObject.set("stposition", null);
                }
                if (dynamicObject.containsProperty("job")) {
                    dynamicObject.set("job", null);
                }
            }
        }
    }

    /**
     * 刷新父视图并提示缺少字段，然后关闭当前视图
     */
    public void prevalidation(IFormView view) {
        // The parent is refreshed and the tip queued before its actions are sent and this view
        // closes, so the tip appears on the parent rather than on the closing view.
        view.getParentView().updateView();
        // The message is loaded by resource key. The view must have been opened from a parent
        // view, since every step here goes through it.
        view.getParentView().showTipNotification(ResManager.loadKDString("【后备干部档案默认视图】缺少字段，请调整。", "RotAndTemGeneralService_0", "sihc-soebs-formplugin", new Object[0]));
        view.sendFormAction(view.getParentView());
        view.close();
    }
}
