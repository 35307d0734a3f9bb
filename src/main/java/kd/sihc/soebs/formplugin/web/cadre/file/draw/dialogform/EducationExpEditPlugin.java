/*
 * Drives a dialog form that edits one education-experience record together with its education
 * certificates, each certificate type shown as its own dynamic panel keyed by the type id. The
 * field layout comes from the "params" custom parameter, a JSON object of groups of field maps.
 * loadCustomControlMetas and initCertFields derive the certificate field lists and store them back
 * as custom parameters; getEntityType registers matching properties, onGetControl builds the
 * controls, and the bind events fill values and attachments. Page-cache entries carry state
 * between requests: "advconap_" maps each panel key to "1" (shown, to be saved) or "0" (removed),
 * "attachment_" lists attachment uids to delete per certificate id, and editAttachmentFieldSet_
 * flags stop OCR when attachments are set by code. On save, beforeDoOperation validates and marks
 * operatetype_ fields, and afterDoOperation uploads and removes certificate attachments before
 * closing the dialog.
 */
package kd.sihc.soebs.formplugin.web.cadre.file.draw.dialogform;

import com.google.common.collect.Sets;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.ehcache.syncstatus.MemoryCacheSyncStatusMange;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.AttachmentEdit;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hspm.business.helper.FieldPermHelper;
import kd.sdk.hr.hspm.business.service.AttacheHandlerService;
import kd.sdk.hr.hspm.business.service.MultiViewTemplateService;
import kd.sdk.hr.hspm.common.constants.HspmCommonConstants;
import kd.sdk.hr.hspm.common.dto.DrawFormFieldDto;
import kd.sdk.hr.hspm.common.dto.PereduexpcertDynDto;
import kd.sdk.hr.hspm.common.enums.InfoClassifyFormOperateEnum;
import kd.sdk.hr.hspm.common.enums.PereduexpcerttypeFieldEnum;
import kd.sdk.hr.hspm.common.enums.PereduexpinfoFieldEnum;
import kd.sdk.hr.hspm.common.utils.BusinessUtils;
import kd.sdk.hr.hspm.common.utils.ParamAnalysisUtil;
import kd.sdk.hr.hspm.formplugin.web.file.ermanfile.drawutil.DynamicPanelUtils;
import kd.sdk.hr.hspm.formplugin.web.file.ermanfile.drawutil.TemplateEditUtils;
import kd.sihc.soebs.business.application.service.cadre.CadreFileSnapDataBo;
import kd.sihc.soebs.business.domain.cadrefile.CadreFileDomainService;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileDomainServiceImpl;
import kd.sihc.soebs.business.domain.repository.infoclassify.PereduexpinfoRepository;
import kd.sihc.soebs.business.domain.service.infoclassify.IPereduexpinfoService;
import kd.sihc.soebs.business.formservice.SoeBsMultiViewSnapHelper;
import kd.sihc.soebs.business.queryservice.CadreFileQueryService;
import kd.sihc.soebs.formplugin.web.cadre.file.base.AbstractFormDrawEdit;
import kd.sihc.soebs.formplugin.web.cadre.infoclassify.pereduexpinfo.PereduexpcertDynHelper;
import kd.sihc.soebs.formplugin.web.cadre.infoclassify.pereduexpinfo.PereduexpinfoOcrHelper;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ArrayUtils;

/**
 * 教育信息维护表单插件
 */
public class EducationExpEditPlugin extends AbstractFormDrawEdit implements AfterF7SelectListener {
    private static final Log LOGGER = LogFactory.getLog(EducationExpEditPlugin.class);

    /**
     * 新增教育证件控件key
     */
    private final static String LABEL_HREFADDCERT = "hrefaddcert";

    /**
     * 教育证件工具栏控件key
     */
    private final static String TBMAIN_PEREDUEXPCERT = "tbmain_pereduexpcert";

    /**
     * 新增教育证件按钮
     */
    private final static String BTN_ADDCERT = "btnaddcert";

    /**
     * 扩展面板控件
     */
    private final static String FLEXPANEL_PEREDUEXPCERT = "flexpanel_pereduexpcert";

    /**
     * 提示文案控件
     */
    private final static String PERCRETIPS = "percretips";

    /**
     * 教育证件类型回调
     */
    private final static String CHOOSEEDUCERTTYPE_CLOSECALLBACK = "chooseEducerttypeCloseCallBack";

    /**
     * 仓储服务
     */
    private final PereduexpinfoRepository pereduexpinfoRepository = PereduexpinfoRepository.getInstance();

    /**
     * 教育证件附件回调
     */
    private final static String CHOOSEEDUATTACH_CLOSECALLBACK = "chooseEduattachCloseCallBack";

    /**
     * 是否修改教育证件附件
     */
    private static final String PREFIX_EDITATTACHMENTFIELDSET = "editAttachmentFieldSet_";

    /**
     * 页面缓存-教育证件DTO集合
     */
    private static final String PEREDUEXPCERT_DYN_LIST = "PEREDUEXPCERT_DYN_LIST";


    /**
     * 所有字段
     */
    private static final String ALL_FIELDS = "allFields";

    /**
     * 下载文件路径匹配规则
     */
    private static final String ATTACH_FILE_POSITION = "/download.do?path=/";

    /**
     * 正则 path=/
     */
    private static final String ATTACH_FILE_PATH_REG = "path=/";

    /**
     * 信息记录服务
     */
    private final IPereduexpinfoService pereduexpinfoService = IPereduexpinfoService.getInstance();

    /**
     * 教育证件工具类
     */
    private final PereduexpcertDynHelper pereduexpcertDynHelper = new PereduexpcertDynHelper();

    /**
     * Ocr工具类
     */
    private final PereduexpinfoOcrHelper pereduexpinfoOcrHelper = new PereduexpinfoOcrHelper();

    /**
     * 干部档案领域服务
     */
    private static final CadreFileDomainService CADRE_FILE_DOMAIN_SERVICE = new CadreFileDomainServiceImpl();

    /**
     * 干部档案快照hr基础服务
     */
    private static final HRBaseServiceHelper REPOSITORY_BAK_FILE_SNAP = HRBaseServiceHelper.create("soebs_bakcadrefilesnap");

    /**
     * 人员信息库hr基础服务
     */
    private static final HRBaseServiceHelper REPOSITORY_PERSON = HRBaseServiceHelper.create("hrpi_person");

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {

        super.preOpenForm(args);
        // A pkid means an existing record is being opened, so it is loaded first and the form is
        // cancelled if the record is gone; without a pkid the form opens for a new record.
        Object pkId = args.getFormShowParameter().getCustomParam("pkid");
        if (pkId != null) {
            DynamicObject eduDy = pereduexpinfoService.getPereduexpinfo(HRJSONUtils.getLongValOfCustomParam(pkId));
            if (eduDy == null) {
                args.setCancel(true);
            }
        }
    }

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs args) {

        FormShowParameter formShowParameter = (FormShowParameter) args.getSource();
        // The params JSON is rewritten by the field rules and put back on the show parameter, so
        // every later reader of "params" in this form (isSingleGroup, getEntityType, onGetControl,
        // beforeBindData) sees the adjusted layout.
        formShowParameter.getCustomParams().put("params", FieldPermHelper.adjustConfigParamByFieldRules((String) formShowParameter.getCustomParam("params")));
        // With a single group there is no certificate group, so the method returns before
        // initCertFields and before super, and no dynamic certificate metadata is produced.
        if (isSingleGroup((FormShowParameter) args.getSource())) {
            return;
        }
        // Must run before super and before the PEREDUEXPCERT_DYN_LIST read below, because it is
        // what writes both ALL_FIELDS and PEREDUEXPCERT_DYN_LIST onto the show parameter.
        initCertFields(args);

        super.loadCustomControlMetas(args);
        String pereduexpcertDynDtoStr = (String) formShowParameter.getCustomParam(PEREDUEXPCERT_DYN_LIST);
        if (HRStringUtils.isEmpty(pereduexpcertDynDtoStr)) {
            return;
        }

        // 扩展面板控件
        FlexPanelAp flexPanelAp = pereduexpcertDynHelper.loadMetas(pereduexpcertDynDtoStr, formShowParameter);
        // 卡片参数Form
        Map<String, Object> flexMap = new HashMap<>(2);
        // The generated panel items are attached under the container key
        // flexpanel_pereduexpcertdy, the same key that createControlIndex and beforeBindData later
        // look up with getControl.
        flexMap.put("id", "flexpanel_pereduexpcertdy");
        flexMap.put("items", flexPanelAp.createControl().get("items"));
        // 绑定
        args.getItems().add(flexMap);
    }


    /**
     * 校验动态证件附件是否为空
     *
     * @return true-有附件Key值是空。false-不为空
     */
    private boolean validAttachEmpty() {

        DynamicObject dataEntity = getModel().getDataEntity();
        // "advconap_" holds the panel-key to "1"/"0" map that initAdvconapCert resets and
        // putAdvconapCert/removeAdvconapCert update; an empty map means no certificate panel has
        // been opened, so nothing needs checking.
        Map<String, Object> advconapCertMap = SerializationUtils.fromJsonString(getPageCache().get("advconap_"), Map.class);
        if (advconapCertMap.isEmpty() || isSingleGroup(getView().getFormShowParameter())) {
            return false;
        }

        for (Map.Entry<String, Object> entry : advconapCertMap.entrySet()) {
            String itemKey = entry.getKey();
            String operatetype = (String) entry.getValue();

            if (HRStringUtils.equals(operatetype, "1")) {
                // Panel keys have the form advconap_<typeId>, so for "advconap_123" the second
                // part "123" is the certificate type id used to build the "attachment_123"
                // property name.
                String educerttypeIdStr = itemKey.split("_")[1];
                if (!dataEntity.getDataEntityType().getProperties().containsKey("attachment_" + educerttypeIdStr)) {
                    continue;
                }
                DynamicObjectCollection attachmentfield = dataEntity.getDynamicObjectCollection("attachment_" + educerttypeIdStr);
                // An empty attachment only fails when the field configuration marks that
                // attachment field as must-input; the method stops at the first failing type, so
                // the user sees one notification per save attempt.
                if (attachmentfield.isEmpty() && isAttachExistAndMustInput("attachment_" + educerttypeIdStr)) {
                    getView().showErrorNotification(ResManager.loadKDString("教育证件附件不能为空", "EducationExpEditPlugin_13", "sihc-soebs-formplugin", new Object[0]));
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * 判断附件字段是否存在且必填
     *
     * @param attachField 附件字段
     * @return true-存在且必填
     */
    private boolean isAttachExistAndMustInput(String attachField) {

        // 获取动态证件信息
        List<DrawFormFieldDto> list = getCertsDrawFormFieldDtos();
        // Matches on the exact field key, so "attachment_123" is required only when a certificate
        // DTO lists that same key with mustInput set.
        return list.stream().anyMatch(drawFormFieldDto -> drawFormFieldDto.getField().equals(attachField) && drawFormFieldDto.isMustInput());
    }

    /**
     * 获取动态证件集
     *
     * @return 证件集
     */
    private List<DrawFormFieldDto> getCertsDrawFormFieldDtos() {

        List<DrawFormFieldDto> list = new ArrayList<>(16);
        // 获取动态证件信息
        String pereduexpcertDynDtoStr = (String) getView().getFormShowParameter().getCustomParam(PEREDUEXPCERT_DYN_LIST);
        if (HRStringUtils.isEmpty(pereduexpcertDynDtoStr)) {
            return list;
        }
        List<Map<String, Object>> pereduexpcertDynMapList = SerializationUtils.fromJsonString(pereduexpcertDynDtoStr,
                List.class);
        List<PereduexpcertDynDto> pereduexpcertDynDtos = pereduexpcertDynHelper.parsePereduexpcertDynDtoList(pereduexpcertDynMapList);
        // Each DTO carries the fields of one certificate type, so the result is the flat union of
        // all types' fields.
        pereduexpcertDynDtos.forEach(pereduexpcertDynDto -> list.addAll(pereduexpcertDynDto.getCertFieldList()));
        return list;

    }

    /**
     * 返回动态证件字段是否显示
     *
     * @param drawFormFieldDto 字段
     * @return true-隐藏，false-显示
     */
    private boolean isFieldHidden(DrawFormFieldDto drawFormFieldDto) {

        // Fields of the base page hrpi_pereduexp are always treated as visible; only certificate
        // fields depend on which panels are open.
        if (drawFormFieldDto.getOrigPageId().equals("hrpi_pereduexp")) {
            return false;
        }

        List<DrawFormFieldDto> dtoList = getCertsDrawFormFieldDtos();
        Map<String, Object> advconapCertMap = SerializationUtils.fromJsonString(getPageCache().get("advconap_"), Map.class);
        // With no open panel, or a single-group form, every certificate field counts as hidden and
        // is left out of validation.
        if (advconapCertMap.isEmpty() || isSingleGroup(getView().getFormShowParameter())) {
            return true;
        }

        for (Map.Entry<String, Object> entry : advconapCertMap.entrySet()) {
            String itemKey = entry.getKey();
            String operatetype = (String) entry.getValue();

            if (HRStringUtils.equals(operatetype, "1")) {
                String educerttypeIdStr = itemKey.split("_")[1];
                // A certificate field is visible when it belongs to the certificate field list and
                // its key ends with the id of a panel marked "1"; for example "number_123" is
                // visible when the cache holds advconap_123 = "1".
                if (dtoList.stream().anyMatch(dto -> dto.getField().equals(drawFormFieldDto.getField())) && drawFormFieldDto.getField().endsWith(educerttypeIdStr)) {
                    return false;
                }

            }
        }
        return true;

    }

    @Override
    public void getEntityType(GetEntityTypeEventArgs args) {

        // When either "params" or ALL_FIELDS is missing the method returns after super without
        // setting a new type, so the form keeps the original entity type and no certificate
        // properties exist.
        super.getEntityType(args);

        //==============================原字段设置===========================
        String allFields = (String) getView().getFormShowParameter().getCustomParam("params");
        if (HRStringUtils.isEmpty(allFields)) {
            return;
        }
        List<DrawFormFieldDto> drawFormFields = getAllFieldList(allFields);
        MainEntityType oldMainType = args.getOriginalEntityType();

        // =============================证件设置==============================
        String allFieldsCert = (String) getView().getFormShowParameter().getCustomParam(ALL_FIELDS);
        if (HRStringUtils.isEmpty(allFieldsCert)) {
            return;
        }
        List<Map<String, Object>> fieldMapList = SerializationUtils.fromJsonString(allFieldsCert, List.class);
        List<DrawFormFieldDto> drawFormFieldsCert = pereduexpcertDynHelper.getAllFields(fieldMapList);
        drawFormFields.addAll(drawFormFieldsCert);

        MainEntityType newMainType;
        try {
            // The properties are registered on a clone, and the clone is handed back through
            // setNewEntityType, so the original type passed in is left unchanged.
            newMainType = (MainEntityType) oldMainType.clone();
        } catch (CloneNotSupportedException exp) {
            throw new KDException(exp, new ErrorCode(this.getClass().getSimpleName(), exp.getMessage()));
        }
        // attachment_temp acts as the template for every certificate attachment property; the
        // form's original type must define it, as each clone below starts from it.
        DynamicProperty attachmentTemp = newMainType.getProperty("attachment_temp");
        // 获取动态属性
        drawFormFields.stream()
                .filter(drawFormField -> HRStringUtils.equals(drawFormField.getClassSimpleName(), "AttachmentProp")
                        && !drawFormField.getField().equals("attachmentpanelap_std")
                        && !"hrpi_pereduexp".equals(drawFormField.getOrigPageId()))
                .forEach(drawFormField -> {
                    try {
                        AttachmentProp cloneAttachmentProp = (AttachmentProp) attachmentTemp.clone();
                        // Each clone takes the field key, for example "attachment_123", as both
                        // the property name and the name of its collection item type, and is
                        // limited to image and PDF extensions.
                        cloneAttachmentProp.setName(drawFormField.getField());
                        cloneAttachmentProp.setExtendName(".jpg,.png,.jpeg,.pdf");
                        DynamicObjectType dynamicCollectionItemPropertyType = cloneAttachmentProp.getDynamicCollectionItemPropertyType();
                        dynamicCollectionItemPropertyType.setName(drawFormField.getField());
                        dynamicCollectionItemPropertyType.setExtendName(drawFormField.getField());
                        newMainType.registerCollectionProperty(cloneAttachmentProp);

                    } catch (CloneNotSupportedException cloneExp) {
                        throw new KDException(cloneExp, new ErrorCode(this.getClass().getSimpleName(), cloneExp.getMessage()));
                    }
                });

        // Registers the remaining base and certificate fields; the AttachmentProp fields were
        // already added above from the template.
        DynamicPanelUtils.registDynamicProps(newMainType, drawFormFields);
        args.setNewEntityType(newMainType);
    }

    /**
     * Builds the certificate field lists for every certificate type and keeps only those the
     * layout configures, copying the configured mustInput and lock flags onto them. Called only
     * from loadCustomControlMetas after the single-group check, so "groups" has at least two
     * entries when the index below is used.
     */
    private void initCertFields(LoadCustomControlMetasArgs args) {
        FormShowParameter formShowParameter = (FormShowParameter) args.getSource();
        String allFields = (String) formShowParameter.getCustomParam("params");
        if (HRStringUtils.isEmpty(allFields)) {
            return;
        }
        List<DrawFormFieldDto> drawFormFields = getAllFieldList(allFields);
        List<PereduexpcertDynDto> pereduexpcertDynDtos = pereduexpcertDynHelper.buildPereduexpcertDynList();
        // ===============静态字段过滤============== 获取原字段数据
        String tabInfo = (String) formShowParameter.getCustomParam("params");
        Map<String, Object> tab = SerializationUtils.fromJsonString(tabInfo, Map.class);
        List<Map<String, Object>> groups = (List<Map<String, Object>>) tab.get("groups");
        // The certificate group is the one that is not the base page: if the first field of group
        // 0 has pnumber hrpi_pereduexp the base group is first and the certificate group is index
        // 1, otherwise group 0 is taken as the certificate group.
        int certIndex = 1;
        ArrayList<Map<String, Object>> firstGroupFields = (ArrayList<Map<String, Object>>) groups.get(0).get("fields");
        if (!firstGroupFields.get(0).get("pnumber").toString().equals("hrpi_pereduexp")) {
            certIndex = 0;
        }
        Map<String, Object> certGroup = groups.get(certIndex);
        HashMap<String, Object> groupMap = new HashMap<>();
        groupMap.put("groups", Collections.singletonList(certGroup));
        // Wrapping the single certificate group as {"groups":[group]} lets getAllFieldList parse
        // it in the same format as the full params.
        List<DrawFormFieldDto> originalCertFieldList = getAllFieldList(SerializationUtils.toJsonString(groupMap));

        // ==============集合处理================
        List<DrawFormFieldDto> certFieldsByDto = pereduexpcertDynHelper.getAllFieldsByDrawFormFieldDto(pereduexpcertDynDtos);
        // The DTOs are round-tripped through JSON into plain maps so that getAllFields can parse
        // them the same way as the ALL_FIELDS string read in getEntityType and onGetControl.
        List<Map<String, Object>> fieldMapList = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(certFieldsByDto), List.class);
        List<DrawFormFieldDto> drawFormFieldsCert = pereduexpcertDynHelper.getAllFields(fieldMapList);
        List<DrawFormFieldDto> collect = drawFormFieldsCert.stream().filter(field -> {
            for (DrawFormFieldDto fieldDto : originalCertFieldList) {
                String certField = field.getField();
                String originField = fieldDto.getField();
                // A generated field is kept when its key starts with a configured field key, when
                // it is an attachment field and the configuration contains attachmentpanelap_std,
                // or when it is an operatetype_ field, which is kept whenever any configured field
                // exists.
                if (certField.startsWith(originField) || (certField.contains("attachment") && originField.equals("attachmentpanelap_std")) || certField.contains("operatetype_")) {
                    field.setMustInput(fieldDto.isMustInput());
                    field.setLock(fieldDto.getLock());
                    return true;
                }
            }
            return false;
        }).collect(Collectors.toList());
        // ALL_FIELDS is the flat list that getEntityType and onGetControl read back in later
        // requests.
        formShowParameter.setCustomParam(ALL_FIELDS, SerializationUtils.toJsonString(collect));

        ArrayList<PereduexpcertDynDto> dtos = new ArrayList<>();
        pereduexpcertDynDtos.forEach(dto -> {
            List<DrawFormFieldDto> ownCertFields = dto.getCertFieldList().stream().filter(field -> {
                String certField = field.getField();
                // Here only the part before the first underscore is compared, so "number_123" is
                // matched through its prefix "number" against the configured field keys.
                String certFieldOrigin = certField.split("_")[0];
                for (DrawFormFieldDto fieldDto : originalCertFieldList) {
                    String originField = fieldDto.getField();
                    if (certFieldOrigin.startsWith(originField) || (certField.contains("attachment") && originField.equals("attachmentpanelap_std")) || certField.contains("operatetype_")) {
                        field.setMustInput(fieldDto.isMustInput());
                        field.setLock(fieldDto.getLock());
                        return true;
                    }
                }
                return false;
            }).collect(Collectors.toList());
            dtos.add(new PereduexpcertDynDto(dto.getCerttype(), dto.getName(), ownCertFields));
        });
        drawFormFields.addAll(drawFormFieldsCert);
        // The per-type lists are stored as PEREDUEXPCERT_DYN_LIST, which drives the panel
        // metadata, createControlIndex and the must-input checks.
        formShowParameter.setCustomParam(PEREDUEXPCERT_DYN_LIST, SerializationUtils.toJsonString(dtos));
    }

    /**
     * 获取控件
     *
     * @param controlArgs 入参
     */
    @Override
    public void onGetControl(OnGetControlArgs controlArgs) {

        super.onGetControl(controlArgs);
        //============================证件数据===========
        String allFieldsCert = (String) getView().getFormShowParameter().getCustomParam(ALL_FIELDS);
        if (HRStringUtils.isEmpty(allFieldsCert)) {
            return;
        }
        List<Map<String, Object>> fieldMapList = SerializationUtils.fromJsonString(allFieldsCert, List.class);
        List<DrawFormFieldDto> drawFormFieldsCert = pereduexpcertDynHelper.getAllFields(fieldMapList);
        // The field key is lowercased before being compared with the requested control key, so a
        // field key with capitals still matches its control.
        List<DrawFormFieldDto> collect = drawFormFieldsCert.stream()
                .filter(field -> HRStringUtils.equals(field.getField().toLowerCase(Locale.ROOT), controlArgs.getKey()))
                .collect(Collectors.toList());
        collect.forEach(field -> {
            // Attachment fields get a fresh AttachmentEdit bound to this view, displayed and
            // searched by name; other field types are built by TemplateEditUtils.
            if (HRStringUtils.equals(field.getClassSimpleName(), "AttachmentProp")) {
                AttachmentEdit attachmentField = new AttachmentEdit();
                attachmentField.setKey(field.getField());
                attachmentField.setDisplayProp("name");
                attachmentField.setEditSearchProp("name");
                attachmentField.setView(getView());
                controlArgs.setControl(attachmentField);
            } else {
                // The field DTO is put in the thread-local before the call so addGetControl can
                // read the full field definition, not only its type name and key.
                TemplateEditUtils.DRAWFIELD_TL.set(field);
                TemplateEditUtils.addGetControl(field.getClassSimpleName(), field.getField(), controlArgs, this);
            }
        });
        // Delete labels named deletecert_<typeId> get this plugin as click listener, which routes
        // their clicks to click() and then confirmCallBack.
        if (controlArgs.getKey().contains("deletecert_")) {
            controlArgs.setControl(TemplateEditUtils.getLabel(controlArgs.getKey(), this));
            Label label = (Label) controlArgs.getControl();
            label.addClickListener(this);
        }

        //=======================原始数据===============
        String allFields = (String) getView().getFormShowParameter().getCustomParam("params");
        if (HRStringUtils.isEmpty(allFields)) {
            return;
        }
        List<DrawFormFieldDto> drawFormFields = getAllFieldList(allFields);
        // The base fields from "params" are resolved after the certificate fields, so a key found
        // in both lists gets the control built last.
        drawFormFields.stream().filter(row -> HRStringUtils.equals(row.getField(), controlArgs.getKey()))
                .forEach(row -> {
                    TemplateEditUtils.DRAWFIELD_TL.set(row);
                    TemplateEditUtils.addGetControl(row.getClassSimpleName(), row.getField(), controlArgs, this);
                });
    }

    /**
     * 新增数据，添加动态组件索引
     *
     * @param args create事件参数
     */
    @Override
    public void afterCreateNewData(EventObject args) {
        // New records also need the dynamic panel controls indexed so their keys can be resolved
        // in later requests.
        super.afterCreateNewData(args);
        //===========教育证件扩展面板索引===========
        createControlIndex(getView());
    }


    /**
     * 注册表单监听事件
     *
     * @param event 事件参数
     */
    @Override
    public void registerListener(EventObject event) {

        // The certificate toolbar carries btnaddcert and the main toolbar the save buttons; both
        // route to itemClick, while the hrefaddcert label routes to click.
        super.registerListener(event);
        //注册控件监听
        addItemClickListeners(TBMAIN_PEREDUEXPCERT);
        addItemClickListeners("toolbarap");

        //添加新增教育证件
        Label hrefaddcertLabel = (Label) getView().getControl(LABEL_HREFADDCERT);
        hrefaddcertLabel.addClickListener(this);
    }

    @Override
    public void afterLoadData(EventObject args) {

        // Loaded records need the same indexing as new ones, otherwise the certificate controls
        // could not be found by key when values are bound.
        super.afterLoadData(args);
        //新增处理动态表单索引
        createControlIndex(getView());
    }

    /**
     * 添加索引或者集合
     *
     * @param formView 表单视图
     */
    private void createControlIndex(IFormView formView) {

        FormShowParameter formShowParameter = formView.getFormShowParameter();

        // Without PEREDUEXPCERT_DYN_LIST, as in single-group forms, no dynamic certificate
        // controls exist and nothing is indexed.
        String pereduexpcertDynDtoStr = (String) formShowParameter.getCustomParam(PEREDUEXPCERT_DYN_LIST);
        if (HRStringUtils.isEmpty(pereduexpcertDynDtoStr)) {
            return;
        }
        // 扩展面板控件
        FlexPanelAp flexPanelAp = pereduexpcertDynHelper.loadMetas(pereduexpcertDynDtoStr, formShowParameter);
        Container fldPanel = (Container) formView.getControl("flexpanel_pereduexpcertdy");
        // The runtime controls built from the same metadata used in loadCustomControlMetas are
        // added to the panel and then indexed, so getControl("attachment_123") and similar lookups
        // resolve to them.
        fldPanel.getItems().addAll(((Container) flexPanelAp.buildRuntimeControl()).getItems());

        formView.createControlIndex(fldPanel.getItems());

    }

    /**
     * 绑定界面数据前
     *
     * @param event 事件参数
     */
    @Override
    public void beforeBindData(EventObject event) {

        // Single-group forms have no certificate area, so the OCR tip and the certificate panel
        // are hidden.
        if (isSingleGroup(getView().getFormShowParameter())) {
            getView().setVisible(Boolean.FALSE, "ocrtips");
            getView().setVisible(Boolean.FALSE, FLEXPANEL_PEREDUEXPCERT);

        }

        Long id = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("pkid"));
        OperationStatus status = getView().getFormShowParameter().getStatus();

        Long personId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("person"));
        getModel().setValue("person", personId);
        // Without a pkid parameter, the id already on the model is used.
        if (id == null) {
            id = getModel().getDataEntity().getLong("id");
        }
        Map<String, Object> tabInfo = SerializationUtils.fromJsonString((String) getView().getFormShowParameter().getCustomParam("params"), Map.class);
        adjustTabList(tabInfo);
        List<Map<String, Object>> groups = (List<Map<String, Object>>) tabInfo.get("groups");
        // Only groups whose first field belongs to hrpi_pereduexp are kept, which separates the
        // base education fields from the certificate group.
        List<Map<String, Object>> eduExpParams = groups.stream().filter(group -> {
            ArrayList<Map<String, Object>> maps = (ArrayList<Map<String, Object>>) group.get("fields");
            if (CollectionUtils.isEmpty(maps)) {
                return false;
            }
            String pageNumber = maps.get(0).get("pnumber") + "";
            return HRStringUtils.equals(pageNumber, "hrpi_pereduexp");
        }).collect(Collectors.toList());
        // Any status other than EDIT or VIEW is treated as a new record, so only btnaddsave
        // remains; existing records show btnupdate instead and have their values filled from the
        // stored record.
        if (!status.equals(OperationStatus.EDIT) && !status.equals(OperationStatus.VIEW)) {
            // 新增时隐藏修改按钮
            getView().setVisible(Boolean.FALSE, "btnupdate");
        } else {
            if (status.equals(OperationStatus.VIEW)) {
                // 隐藏添加教育证件
                getView().setVisible(Boolean.FALSE, LABEL_HREFADDCERT);
            }
            getModel().setValue("id", id);
            getView().setVisible(Boolean.FALSE, "btnaddsave");
            // 修改时需要回填本页签的数据
            setEduValue(id, eduExpParams);

            if (!CollectionUtils.isEmpty(eduExpParams) && !CollectionUtils.isEmpty((ArrayList<Map<String, Object>>) eduExpParams.get(0).get("fields"))) {
                // The configured base field keys are stored comma-joined in eduprops, for example
                // "graduateschool,edunature".
                List<String> fields = ((ArrayList<Map<String, Object>>) eduExpParams.get(0).get("fields")).stream().map(field -> field.get("number").toString()).collect(Collectors.toList());
                String propsStr = String.join(",", fields);
                getModel().setValue("eduprops", propsStr);
            }
        }
        // The layout passed to drawFlex contains only the base groups, so the certificate fields
        // are not drawn into "container"; they live in the dynamic panel instead.
        tabInfo.put("groups", eduExpParams);
        FlexPanelAp flexPanelAp = drawFlex(tabInfo, getView());
        MultiViewTemplateService.getInstance().setApToView(flexPanelAp, "container", getView());

        // 加载OCR数据提示
        pereduexpinfoOcrHelper.initOcrTipsFlex(getView());
        // 绑定教育信息附件字段
        setAttachment("hrpi_pereduexp", "attachmentpanelap_std");

        // 构建动态证件信息回填值
        Container container = (Container) getView().getControl("flexpanel_pereduexpcertdy");
        List<Control> items = container.getItems();
        for (Control item : items) {
            if (item instanceof Container) {
                // Each container in the dynamic panel is keyed with the type id after the first
                // underscore, and every panel starts hidden; afterBindData later shows the panels
                // of saved certificates.
                String educerttypeIdStr = item.getKey().split("_")[1];

                // 需要预先隐藏所有控件的
                hideAdvconap(educerttypeIdStr);
            }
        }

        // 初始化新增修改的证件类型参数
        initAdvconapCert();

        // 初始化删除附件控件参数
        initRemoveAttachment();

        // The values set by code above should not count as user edits, so the dirty flag is
        // cleared.
        getModel().setDataChanged(false);
        // 父页面为后备干部档案且人员存在生效干部档案时，回填是否最高学历
        FormView view = (FormView) getView();
        if (OperationStatus.EDIT.equals(view.getStatus()) || OperationStatus.VIEW.equals(view.getStatus())) {
            // The parent form id decides whether highest-degree data is copied; this relies on the
            // parent passing billFormId in its show parameter.
            String billFormId = (String) this.getView().getParentView().getFormShowParameter().getCustomParam("billFormId");
            if (billFormId.equals("soebs_bakcadrefile") || billFormId.equals("soebs_bakcadrefilesnap")) {
                DynamicObject dataEntity = getModel().getDataEntity();
                Long pkId = dataEntity.getLong("id");
                HRBaseServiceHelper helper = new HRBaseServiceHelper("soebs_cadrefile");
                // The person must have a current-version, non-deleted cadre file with business
                // status "1"; only then is ishighestdegree filled from the stored cadre
                // highest-degree flag.
                QFilter isHaveCadreFileEffectQf = new QFilter("iscurrentversion", "=", "1")
                        .and(new QFilter("datastatus", "!=", "-1"))
                        .and(new QFilter("person", "=", personId))
                        .and(new QFilter("businessstatus", "=", "1"));
                boolean exists = helper.isExists(isHaveCadreFileEffectQf);
                if (exists) {
                    setIsHighestDegree(pkId);
                }
            }
        }


        if (getModel().getDataEntity().containsProperty("edunature_id")) {
            // 学历性质
            long degreeId = getModel().getDataEntity().getLong("edunature_id");
            boolean sysDegree = isSysDegree(degreeId);
            // An unset education nature reads as 0 and leaves the field editable; any nature other
            // than 1010 or 1020 makes iscadrehighestdegree read-only, in line with the save check
            // in beforeDoOperation.
            if (sysDegree || degreeId == 0) {
                return;
            } else {
                // 非"普通全日制"、"非全日制"时，设置"是否干部最高学历"只读
                getView().setEnable(Boolean.FALSE, "iscadrehighestdegree");
            }
        }


    }

    @Override
    public void afterBindData(EventObject event) {

        // Snapshot views take their certificates and attachments from the snapshot data and return
        // here, after the same highest-degree visibility switch as the live path.
        boolean fileSnap = SoeBsMultiViewSnapHelper.isFileSnap(getView().getFormShowParameter());
        if (fileSnap) {
            afterBindDataHis(event);
            // Under a reserve-cadre parent only one of the two highest-degree fields is shown: the
            // cadre field for persons who are valid cadres, the general one otherwise.
            if (isBakCadreRelate()) {
                Long personId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("person"));
                if (isCadre(personId)) {
                    getView().setVisible(Boolean.TRUE, "iscadrehighestdegree");
                    getView().setVisible(Boolean.FALSE, "ishighestdegree");
                } else {
                    getView().setVisible(Boolean.TRUE, "ishighestdegree");
                    getView().setVisible(Boolean.FALSE, "iscadrehighestdegree");
                }
            }
            return;
        }

        FormView view = (FormView) getView();
        // 回填教育证件附件
        if (OperationStatus.EDIT.equals(view.getStatus()) || OperationStatus.VIEW.equals(view.getStatus())) {
            DynamicObject dataEntity = getModel().getDataEntity();
            Long pkId = dataEntity.getLong("id");
            // 设置学历记录可编辑状态
            if (isFieldExist("graduateschool")) {
                long graduateschoolId = dataEntity.getLong("graduateschool.id");
                setSchoolrecord(graduateschoolId);
            }
            Map<Long, DynamicObject> pereduexpcertDyMap = pereduexpinfoService.queryMapPereduexpcert(pkId);
            // 动态控件需要延时绑定
            if (!pereduexpcertDyMap.isEmpty() && !isSingleGroup(view.getFormShowParameter())) {
                for (Map.Entry<Long, DynamicObject> entry : pereduexpcertDyMap.entrySet()) {
                    Long certtypeId = entry.getKey();
                    //回填教育证件信息
                    LOGGER.info("personeducert---{}", entry.getValue());
                    List<Map<String, Object>> attachments = getAttachments(entry.getValue());
                    if (attachments != null && !attachments.isEmpty()) {
                        LOGGER.info("attachmentsEduUrl---{}", attachments.get(0).get("url"));
                        // 设置修改附件标志
                        getPageCache().put(PREFIX_EDITATTACHMENTFIELDSET + certtypeId, "1");
                        setAttachmentField(certtypeId, attachments);
                    }
                    // 使教育证件类型面板显示
                    showAdvconap(certtypeId);
                    // 记录控件打开标识
                    putAdvconapCert(certtypeId);
                }
                // 如果有证数据，同时隐藏提示, 展示证卡片, 滚动当最大显示
                getView().setVisible(Boolean.FALSE, PERCRETIPS);
                getView().scrollIntoView(FLEXPANEL_PEREDUEXPCERT);

            }
        } else {
            // New records start with the school-record field locked until a graduate school is
            // chosen.
            getView().setEnable(Boolean.FALSE, "schoolrecord");
        }

        // super runs after the certificate panels are filled, and the dirty flag is cleared
        // afterwards so the programmatic attachment values are not seen as changes.
        super.afterBindData(event);

        //绑定完成后清除单据数据状态
        getModel().setDataChanged(false);

        hideBtn();

        if (isBakCadreRelate()) {
            Long personId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("person"));
            if (isCadre(personId)) {
                getView().setVisible(Boolean.TRUE, "iscadrehighestdegree");
                getView().setVisible(Boolean.FALSE, "ishighestdegree");
            } else {
                getView().setVisible(Boolean.TRUE, "ishighestdegree");
                getView().setVisible(Boolean.FALSE, "iscadrehighestdegree");
            }
        }
    }

    /**
     * True only when a parent view exists and its billFormId is the reserve-cadre file or its
     * snapshot.
     */
    private boolean isBakCadreRelate() {
        IFormView parentView = getView().getParentView();
        if (Objects.isNull(parentView)) {
            return false;
        }
        FormShowParameter formShowParameter = parentView.getFormShowParameter();
        // 父页面单据标识
        String billFormId = (String) formShowParameter.getCustomParam("billFormId");
        return HRStringUtils.equals("soebs_bakcadrefile", billFormId) || HRStringUtils.equals("soebs_bakcadrefilesnap", billFormId);
    }

    private boolean isCadre(long personId) {
        IFormView parentView = getView().getParentView();
        if (Objects.isNull(parentView)) {
            return false;
        }
        FormShowParameter formShowParameter = parentView.getFormShowParameter();
        // 父页面单据标识
        String billFormId = (String) formShowParameter.getCustomParam("billFormId");
        boolean isCadre;
        // For the live reserve-cadre file the domain service answers for the person id; a person
        // missing from the result map counts as not a cadre.
        if (billFormId.equals("soebs_bakcadrefile")) {
            Map<Long, Boolean> validCadre = CADRE_FILE_DOMAIN_SERVICE.isValidCadre(Collections.singletonList(personId));
            isCadre = validCadre.get(personId) != null ? validCadre.get(personId) : false;
        } else {
            Long fileId = HRJSONUtils.getLongValOfCustomParam(formShowParameter.getCustomParam("fileId"));
            Date snapDate = null;
            // For the snapshot form the snapshot row is looked up by fileId, and its quitdate is
            // used as the reference date; if the row is missing the date stays null.
            DynamicObject bakCadreSnapDO = REPOSITORY_BAK_FILE_SNAP.queryOne(fileId);
            if (Objects.nonNull(bakCadreSnapDO)) {
                snapDate = bakCadreSnapDO.getDate("quitdate");
            }
            LOGGER.info("EducationExpCardPlugin.snapDate:{}", snapDate);
            LOGGER.info("EducationExpCardPlugin.personId:{}", personId);
            // 查询该人员id对应的boid
            DynamicObject dynamicObject = REPOSITORY_PERSON.queryOne("boid", new QFilter("id", "=", personId).toArray());
            if (dynamicObject != null) {
                // The snapshot check is made with the person's boid rather than its id when the
                // person row is found; otherwise the id passed in is used as is.
                personId = dynamicObject.getLong("boid");
                LOGGER.info("EducationExpCardPlugin.personId:{}", personId);
            }
            isCadre = CADRE_FILE_DOMAIN_SERVICE.isValidCadreForSnap(personId, snapDate);
        }
        return isCadre;
    }

    /**
     * 设置 是否干部最高学历
     *
     * @param pkId
     */
    private void setIsHighestDegree(Long pkId) {
        // Copies the stored cadre highest-degree flag of this education record into the form's
        // general highest-degree field; the record must exist, as the loaded object is read
        // without a null check.
        HRBaseServiceHelper pereduexpHelper = new HRBaseServiceHelper("hrpi_pereduexp");
        DynamicObject dynamicObject = pereduexpHelper.loadDynamicObject(new QFilter("id", "=", pkId));
        getModel().setValue("ishighestdegree", dynamicObject.get("iscadrehighestdegree"));

    }

    /**
     * Snapshot variant of the attachment fill-in in afterBindData: certificates and attachments
     * are limited to what the snapshot recorded.
     */
    public void afterBindDataHis(EventObject event) {
        FormView view = (FormView) getView();
        // 回填教育证件附件
        if (OperationStatus.EDIT.equals(view.getStatus()) || OperationStatus.VIEW.equals(view.getStatus())) {
            DynamicObject dataEntity = getModel().getDataEntity();
            Long pkId = dataEntity.getLong("id");
            // 设置学历记录可编辑状态
            if (isFieldExist("graduateschool")) {
                long graduateschoolId = dataEntity.getLong("graduateschool.id");
                setSchoolrecord(graduateschoolId);
            }

            Map<String, List<CadreFileSnapDataBo>> formParameterFileSnapData = SoeBsMultiViewSnapHelper.getFormParameterFileSnapData(getView().getFormShowParameter());
            List<CadreFileSnapDataBo> cadreFileSnapDataBos = formParameterFileSnapData.get("hrpi_pereduexp");
            // The snapshot row whose entityFid equals this record's id supplies the boid used to
            // query certificates; if no row matches, nothing certificate-related is filled.
            cadreFileSnapDataBos.stream().filter(obj -> Objects.equals(obj.getEntityFid(), pkId)).findAny().ifPresent(obj -> {
                Map<Long, DynamicObject> pereduexpcertDyMap = pereduexpinfoService.queryMapPereduexpcert(obj.getEntityFBoid());
                List<CadreFileSnapDataBo> certSnapDataBos = formParameterFileSnapData.get("hrpi_pereduexpcert");
                // Without certificate snapshot rows the method returns from the lambda, so no
                // panel is shown at all.
                if (CollectionUtils.isEmpty(certSnapDataBos)) {
                    return;
                }
                // 动态控件需要延时绑定
                if (!pereduexpcertDyMap.isEmpty() && !isSingleGroup(view.getFormShowParameter())) {
                    for (Map.Entry<Long, DynamicObject> entry : pereduexpcertDyMap.entrySet()) {
                        Long certtypeId = entry.getKey();
                        //回填教育证件信息
                        LOGGER.info("personeducert---{}", entry.getValue());
                        List<Map<String, Object>> attachments = getAttachments(entry.getValue());
                        // The certificate's snapshot row is found by comparing its entityFBoid
                        // with the certificate id; only attachments listed in that row are shown.
                        certSnapDataBos.stream().filter(attObj -> attObj.getEntityFBoid().longValue() == entry.getValue().getLong("id")).findAny().ifPresent(snapAttachObj -> {
                            String attachmentIds = snapAttachObj.getAttachmentIds();
                            if (StringUtils.isBlank(attachmentIds)) {
                                return;
                            }

                            Set<String> attachmentIdSet = Arrays.stream(attachmentIds.split(",")).collect(Collectors.toSet());
                            // attachmentIds is a comma-separated id list, so "11,12" keeps only
                            // attachments whose attPkId is 11 or 12.
                            attachments.removeIf(att -> !attachmentIdSet.contains(String.valueOf(att.get("attPkId"))));
                            if (CollectionUtils.isEmpty(attachments)) {
                                return;
                            }
                            LOGGER.info("attachmentsEduUrl---{}", attachments.get(0).get("url"));
                            // 设置修改附件标志
                            getPageCache().put(PREFIX_EDITATTACHMENTFIELDSET + certtypeId, "1");
                            setAttachmentField(certtypeId, attachments);

                        });
                        // 使教育证件类型面板显示
                        showAdvconap(certtypeId);
                        // 记录控件打开标识
                        putAdvconapCert(certtypeId);
                    }
                    // 如果有证数据，同时隐藏提示, 展示证卡片, 滚动当最大显示
                    getView().setVisible(Boolean.FALSE, PERCRETIPS);
                    getView().scrollIntoView(FLEXPANEL_PEREDUEXPCERT);

                }
            });
        } else {
            getView().setEnable(Boolean.FALSE, "schoolrecord");
        }

        super.afterBindData(event);

        //绑定完成后清除单据数据状态
        getModel().setDataChanged(false);

        hideBtn();
    }


    /**
     * 隐藏按钮
     */
    private void hideBtn() {
        // Hides both save buttons when no group in the layout holds any field, since there would
        // be nothing to save.
        String tabInfo = (String) getView().getFormShowParameter().getCustomParam("params");
        Map<String, Object> tab = SerializationUtils.fromJsonString(tabInfo, Map.class);
        List<Map<String, Object>> groups = ParamAnalysisUtil.getGroups(tab);
        boolean isExistField = false;
        for (Map<String, Object> group : groups) {
            if (!CollectionUtils.isEmpty(ParamAnalysisUtil.getFields(group))) {
                isExistField = true;
                break;
            }
        }
        if (!isExistField) {
            getView().setVisible(Boolean.FALSE, "btnupdate", "btnaddsave");
        }
    }

    /**
     * 查询附件
     *
     * @param dy 对象集合
     * @return 集合
     */
    private List<Map<String, Object>> getAttachments(DynamicObject dy) {
        Long pereduexpcertId = (Long) dy.getPkValue();
        // Attachments are read from the certificate entity's standard panel attachmentpanelap_std;
        // a null or empty result is returned unchanged.
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments(PereduexpinfoFieldEnum.HRPI_PEREDUEXPCERT.getFormKey(), pereduexpcertId, "attachmentpanelap_std", false);
        if (attachments == null || attachments.size() <= 0) {
            return attachments;
        }
        attachments.forEach(attach -> {
            // 增加附件地址处理
            try {
                // url超过500字符时改用path参数值
                String url = (String) attach.get("url");
                // URLs over 500 characters are decoded and replaced by their path value, with
                // lastModified cleared; a decoding failure is logged and that attachment keeps its
                // original URL.
                if (HRStringUtils.isNotEmpty(url) && url.length() > 500) {
                    // 存在url超长问题
                    attach.put("lastModified", null);
                    // 取出path参数值，进行url变更
                    attach.put("url", getPathfromDownloadUrl(URLDecoder.decode(url, "UTF-8")));
                }
            } catch (IOException err) {
                LOGGER.error("tranferError", err);
            }
        });

        return attachments;
    }

    /**
     * 从下载请求中获取文件路径
     *
     * @return url
     */
    private String getPathfromDownloadUrl(String url) throws IOException {
        // Takes the text after "path=" and decodes it a second time, for example
        // ".../download.do?path=%2Fa%2Fb.jpg" becomes "/a/b.jpg"; with no "path=" the result is
        // the empty string.
        String path = StringUtils.substringAfter(url, "path=");
        return URLDecoder.decode(path, "UTF-8");
    }

    /**
     * 回填教育经历及证件值
     *
     * @param pkId         实体主键值
     * @param eduExpParams 模板参数
     */
    private void setEduValue(Long pkId, List<Map<String, Object>> eduExpParams) {
        DynamicObject eduDy = pereduexpinfoRepository.getHrpiPereduexp(pkId);
        if (eduDy != null && !CollectionUtils.isEmpty(eduExpParams) && !CollectionUtils.isEmpty((ArrayList<Map<String, Object>>) eduExpParams.get(0).get("fields"))) {
            ArrayList<Map<String, Object>> fields = (ArrayList<Map<String, Object>>) eduExpParams.get(0).get("fields");
            // The standard attachment panel is skipped because attachments are bound separately
            // through setAttachment; every other configured base field is copied from the stored
            // record.
            List<String> eduFields = fields.stream().filter(field -> !"attachmentpanelap_std".equals(field.get("number"))).map(field -> field.get("number").toString()).collect(Collectors.toList());
            for (String eduField : eduFields) {
                getModel().setValue(eduField, eduDy.get(eduField));
            }
        }
        // 以下是动态控件回填值

        Map<Long, DynamicObject> pereduexpcertDyMap = queryMapPereduexpcert(pkId);
        // 动态控件需要延时绑定
        if (!pereduexpcertDyMap.isEmpty()) {
            for (Map.Entry<Long, DynamicObject> entry : pereduexpcertDyMap.entrySet()) {
                Long certtypeId = entry.getKey();
                DynamicObject pereduexpcertDy = entry.getValue();
                List<String> viewFields = getModel().getDataEntityType().getProperties().stream().map(IMetadata::getName).collect(Collectors.toList());
                // The type's selectable properties are kept only if some model property name
                // contains them, and then written to "<prop>_<typeId>", for example "number" of
                // type 123 goes to "number_123".
                String[] selectProperties = PereduexpcerttypeFieldEnum.getSelectProperties(certtypeId).split(",");
                List<String> viewProps = Arrays.stream(selectProperties).filter(field -> {
                    for (String viewField : viewFields) {
                        if (viewField.contains(field)) {
                            return true;
                        }
                    }
                    return false;
                }).collect(Collectors.toList());
                for (String prop : viewProps) {
                    if (!getModel().getDataEntity().getDataEntityType().getProperties().containsKey(String.join("_", prop, String.valueOf(certtypeId)))) {
                        continue;
                    }
                    getModel().getDataEntity().set(String.join("_", prop, String.valueOf(certtypeId)), pereduexpcertDy.get(prop));
                }
            }
        }

    }

    public Map<Long, DynamicObject> queryMapPereduexpcert(Long pereduexpId) {
        // In snapshot mode the certificate set comes from the snapshot ids instead of the live
        // records linked to the education record.
        boolean fileSnap = SoeBsMultiViewSnapHelper.isFileSnap(getView().getFormShowParameter());
        if (fileSnap) {
            Map<String, List<CadreFileSnapDataBo>> formParameterFileSnapData = SoeBsMultiViewSnapHelper.getFormParameterFileSnapData(getView().getFormShowParameter());
            List<CadreFileSnapDataBo> cadreFileSnapDataBos = formParameterFileSnapData.get("hrpi_pereduexpcert");
            if (CollectionUtils.isEmpty(cadreFileSnapDataBos)) {
                return Collections.emptyMap();
            }

            // In snapshot mode the certificates come from the ids saved in the snapshot, kept only
            // where they belong to this record: its snapshot row's business-object id.
            List<Long> certIds = cadreFileSnapDataBos.stream().map(CadreFileSnapDataBo::getEntityFid).collect(Collectors.toList());
            Long pereduexpBoid = formParameterFileSnapData.getOrDefault("hrpi_pereduexp", Collections.emptyList()).stream()
                    .filter(obj -> Objects.equals(obj.getEntityFid(), pereduexpId)).map(CadreFileSnapDataBo::getEntityFBoid).findAny().orElse(pereduexpId);

            DynamicObject[] dynamicObjects = HRBaseServiceHelper.create("hrpi_pereduexpcert").loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", certIds), new QFilter("pereduexp", "=", pereduexpBoid)});
            if (ArrayUtils.isEmpty(dynamicObjects)) {
                return Collections.emptyMap();
            }
            // The map is keyed by certificate type id; if two certificates share a type, the first
            // loaded one is kept.
            return Arrays.stream(dynamicObjects).collect(Collectors.toMap(pereduexpcertDy -> pereduexpcertDy.getLong("certtype.id"), pereduexpcertDy -> pereduexpcertDy, (k1, k2) -> k1));
        }
        DynamicObject[] pereduexpcertDyArr = pereduexpinfoRepository.queryPereduexpcertByPereduexpId(pereduexpId);
        if (pereduexpcertDyArr.length == 0) {
            // The live path returns a mutable empty map when no certificates exist, while the
            // snapshot path returns an immutable one.
            return new HashMap<>(16);
        }
        return Arrays.stream(pereduexpcertDyArr).collect(Collectors.toMap(pereduexpcertDy -> pereduexpcertDy.getLong("certtype.id"), pereduexpcertDy -> pereduexpcertDy, (k1, k2) -> k1));
    }

    /**
     * 设置附件组件值
     *
     * @param certtypeId  证件类型id
     * @param attachments 附件集合
     */
    private void setAttachmentField(Long certtypeId, List<Map<String, Object>> attachments) {

        if (attachments.isEmpty()) {
            return;
        }
        // Attachment base-data rows carrying the same uids are deleted before the list is posted
        // back to the control.
        Set<Object> uids = attachments.stream().map(att -> att.get("uid")).collect(Collectors.toSet());
        PereduexpcertDynHelper.BD_ATTACHMENT_HELPER.deleteByFilter(new QFilter[]{new QFilter("uid", "in", uids)});

        // If the attachment control for this type cannot be found, the deletion above has still
        // happened but nothing is posted back.
        AttachmentEdit attachmentEdit = (AttachmentEdit) getControl("attachment_" + certtypeId);
        if (attachmentEdit == null) {
            return;
        }
        // Posting the list back to the control sets the field value, which in turn fires
        // propertyChanged for "attachment_<typeId>".
        attachmentEdit.postBack(attachments, -1, -1);
    }

    /**
     * 毕业院校为其他院校时 schoolrecord 可编辑，否则清空并锁定
     *
     * @param graduateschoolId 毕业院校id
     */
    private void setSchoolrecord(long graduateschoolId) {
        // Only the "other school" id unlocks the school-record field; any other school clears and
        // locks it.
        if (graduateschoolId == HspmCommonConstants.OTHER_SCHOOL_BOID.longValue()) {
            getView().setEnable(Boolean.TRUE, "schoolrecord");
        } else {
            setValue("schoolrecord", null);
            getView().setEnable(Boolean.FALSE, "schoolrecord");
        }
    }

    /**
     * 判断实体属性是否存在并赋值
     *
     * @param field 实体属性
     * @param value 值
     */
    private void setValue(String field, Object value) {

        // Writes only when the model type defines the field, so forms whose layout omits it are
        // left untouched.
        if (getModel().getDataEntityType().getAllFields().containsKey(field)) {
            getModel().setValue(field, value);
        }

    }

    /**
     * 值修改事件
     *
     * @param args 参数
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String key = args.getProperty().getName();

        DynamicObject dataEntity = getModel().getDataEntity();

        // Only the first entry of the change set is read, so a batch change on the same field uses
        // its first row's old and new values.
        Object oldValue = args.getChangeSet()[0].getOldValue();
        Object newValue = args.getChangeSet()[0].getNewValue();
        switch (key) {
            case "person":
                // 需要判断是否高学历
                DynamicObject personDy = (DynamicObject) newValue;
                if (personDy == null) {
                    return;
                }

                // 查询高学历是否存在
                int count = pereduexpinfoService.queryExistsByPersonId(personDy.getLong("id"));
                // A person with no highest-degree record yet gets both highest-degree flags set to
                // "1"; otherwise both are cleared for the user to choose.
                if (count == 0) {
                    dataEntity.set("iscadrehighestdegree", "1");
                    dataEntity.set("ishighestdegree", "1");
                } else {
                    dataEntity.set("iscadrehighestdegree", null);
                    dataEntity.set("ishighestdegree", null);
                }

                // 更新视图
                getView().updateView("iscadrehighestdegree");
                getView().updateView("ishighestdegree");
                break;
            case "graduateschool":
                // 毕业院校
                DynamicObject graduateschoolDy = (DynamicObject) newValue;
                // Clearing the school also clears and locks the school-record field.
                if (graduateschoolDy == null) {
                    getModel().getDataEntity().set("schoolrecord", null);
                    getView().setEnable(Boolean.FALSE, "schoolrecord");
                } else {
                    long graduateschoolId = graduateschoolDy.getLong("id");
                    setSchoolrecord(graduateschoolId);
                }
                getView().updateView("schoolrecord");
                break;
            case "iscadrehighestdegree":
                // 干部最高学历
                if (HRObjectUtils.isEmpty(newValue)) {
                    return;
                }
                if (getModel().getDataEntity().containsProperty("edunature_id")) {
                    // 学历性质
                    long degreeId = getModel().getDataEntity().getLong("edunature_id");
                    // The tip is shown only when the nature is 1010 or 1020 and the new value is
                    // "1"; other natures are rejected on save by beforeDoOperation.
                    if (isSysDegree(degreeId) && HRStringUtils.equals((String)newValue,"1")) {
                        showDegreeTip(degreeId);
                    }
                }
                break;
            case "edunature":
                break;
            case "ishighestdegree":
                // 最高学历
                if (HRObjectUtils.isEmpty(newValue)) {
                    return;
                }
                // 本教育经历将成为最高学历。
                if(HRStringUtils.equals((String)newValue,"1")){
                    getView().showTipNotification(ResManager.loadKDString(
                            "本教育经历将成为最高学历。",
                            "PereduexpinfoEditPlugin_6", "sihc-soebs-formplugin"));
                }
                break;
            default:
                break;
        }
        // 处理动态替换前附件清理
        if (key.contains("attachment_")) {
            // 附件
            long educerttypeId = Long.parseLong(key.split("_")[1]);
            // 原值
            DynamicObjectCollection attachmentOldValue = (DynamicObjectCollection) oldValue;
            if (HRObjectUtils.isEmpty(attachmentOldValue) || attachmentOldValue.isEmpty()) {
                // pass
            } else {
                // When the field previously held a file, that file's uid is recorded for deletion
                // from the saved certificate, without marking the certificate itself as removed.
                DynamicObject attachmentOldDy = attachmentOldValue.get(0).getDynamicObject("fbasedataid");
                /** 添加教育证件 -> 上传附件A -> 保存 -> 修改附件为B, 则需要把原保存的附件删除*/
                removeEducerttypeAttachment(dataEntity, educerttypeId, attachmentOldDy.getString("uid"), false);
            }
            // 新增 OCR
            // 新值
            DynamicObjectCollection attachmentValue = (DynamicObjectCollection) newValue;
            if (attachmentValue == null || attachmentValue.isEmpty()) {
                return;
            }

            // 反写时附件赋值不识别
            String editAttachmentFieldFlag = getPageCache().get(PREFIX_EDITATTACHMENTFIELDSET + educerttypeId);
            // The flag is one-shot: it is removed here, so only the value change caused by the
            // programmatic post-back skips OCR and the next user upload is recognised.
            if (HRStringUtils.isNotEmpty(editAttachmentFieldFlag) && HRStringUtils.equals(editAttachmentFieldFlag, "1")) {
                getPageCache().remove(PREFIX_EDITATTACHMENTFIELDSET + educerttypeId);
                return;
            }
            DynamicObject attachmentDy = attachmentValue.get(0).getDynamicObject("fbasedataid");

            // OCR runs on the URL of the first attachment only.
            pereduexpinfoOcrHelper.setOCRValue(getView(), educerttypeId, attachmentDy.getString("url"));
        }

    }

    private void showDegreeTip(long degreeId) {
        // Shows the full-time tip for 1010 and the part-time tip for 1020; any other id shows
        // nothing.
        if (degreeId == 1010) {
            getView().showTipNotification(ResManager.loadKDString(
                    "本教育经历将成为该干部普通全日制最高学历。",
                    "PereduexpinfoEditPlugin_3", "sihc-soebs-formplugin"));
        }
        if (degreeId == 1020) {
            getView().showTipNotification(ResManager.loadKDString(
                    "本教育经历将成为该干部非全日制最高学历。",
                    "PereduexpinfoEditPlugin_5", "sihc-soebs-formplugin"));
        }
    }


    /**
     * Only ids 1010 and 1020 count; both the save check and the read-only rule rely on this pair.
     */
    private boolean isSysDegree(long degreeId) {
        // 1010 普通全日制 1020 非全日制
        return 1010L == degreeId || 1020L == degreeId;
    }

    /**
     * 控件监听
     *
     * @param evt 参数
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        DynamicObject dataEntity = getModel().getDataEntity();
        if (HRStringUtils.equals(LABEL_HREFADDCERT, key)) {
            //添加教育证件
            if (checkFileDataPermChange()) {return;}
            // The attach form receives the ids of open panels that already hold attachments.
            Set<String> educerttypeIdSet = hasAttachmentEducerttypeIdSet(dataEntity);
            FormShowParameter showParameter = openEducerttypeAttachForm(educerttypeIdSet);
            getView().showForm(showParameter);
        } else if (key.contains("deletecert_")) {
            if (checkFileDataPermChange()) {return;}
            // 点击删除教育证件
            // 校验提示是否删除
            getView().showConfirm(ResManager.loadKDString("是否删除该教育证件？",
                    "EducationExpEditPlugin_12", "sihc-soebs-formplugin"), MessageBoxOptions.YesNo, new ConfirmCallBackListener(key));
            LOGGER.info("PereduexpinfoEditPlugin#click key: {}", key);
        }
    }

    private boolean checkFileDataPermChange() {
        // Needs a parent view; the check runs only when the parent passes both billFormId and
        // fileId.
        FormShowParameter formShowParameter = this.getView().getParentView().getFormShowParameter();
        // 父页面单据标识
        String billFormId = (String) formShowParameter.getCustomParam("billFormId");
        Long fileId = (Long) formShowParameter.getCustomParam("fileId");
        if (Objects.nonNull(billFormId) && Objects.nonNull(fileId)) {
            CadreFileQueryService cadreFileQueryService = new CadreFileQueryService();
            Boolean cadreFileChanged = cadreFileQueryService.getCadreFileChanged(billFormId, fileId);
            Set<String> formIds = Sets.newHashSet("soebs_cadrefile", "soebs_bakcadrefile");
            // For either cadre-file form a changed file stops the action; for the cadre file alone
            // a changed managing organisation also stops it.
            if (formIds.contains(billFormId) && cadreFileChanged) {
                getView().showTipNotification(ResManager.loadKDString("数据已发生变化，请重新操作。", "AddBakCadrePeriodPlugin_0", "sihc-soebs-formplugin"));
                return true;
            } else if (HRStringUtils.equals(billFormId, "soebs_cadrefile")) {
                boolean changeManageOrg = cadreFileQueryService.isChangeManageOrg(fileId);
                if (changeManageOrg) {
                    getView().showTipNotification(ResManager.loadKDString("数据已发生变化，请重新操作。", "AddBakCadrePeriodPlugin_0", "sihc-soebs-formplugin"));
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {

        super.confirmCallBack(messageBoxClosedEvent);
        String key = messageBoxClosedEvent.getCallBackId();

        if (key.contains("deletecert_")) {
            // Removal is only in the page state: the panel is hidden, its values and attachment
            // cleared and its cache entry set to "0"; the stored certificate is dropped on the
            // next save by beforeDoOperation.
            if (messageBoxClosedEvent.getResult().equals(MessageBoxResult.Yes)) {
                String educerttypeIdStr = key.split("_")[1];
                hideAdvconap(educerttypeIdStr);
                // 清除值
                cleanAdvconapValue(Long.parseLong(educerttypeIdStr));
                // 记录该证件类型已移除
                removeAdvconapCert(educerttypeIdStr);

                // 不存在动态证件时显示提示
                getView().setVisible(checkAdvconapCert(), PERCRETIPS);
            }
        }
    }

    /**
     * Collects the type ids of open panels whose attachment field holds at least one file; removed
     * panels ("0") and types without an attachment property are skipped.
     */
    private Set<String> hasAttachmentEducerttypeIdSet(DynamicObject dataEntity) {
        Map<String, Object> advconapCertMap = SerializationUtils.fromJsonString(getPageCache().get("advconap_"), Map.class);
        Set<String> educerttypeIdSet = new HashSet<>();
        if (!advconapCertMap.isEmpty()) {
            for (Map.Entry<String, Object> entry : advconapCertMap.entrySet()) {
                String itemKey = entry.getKey();
                String operatetype = (String) entry.getValue();

                if (HRStringUtils.equals(operatetype, "1")) {
                    String educerttypeIdStr = itemKey.split("_")[1];
                    if (!dataEntity.getDataEntityType().getProperties().containsKey("attachment_" + educerttypeIdStr)) {
                        continue;
                    }
                    DynamicObjectCollection attachmentfield = dataEntity.getDynamicObjectCollection("attachment_" + educerttypeIdStr);
                    if (!attachmentfield.isEmpty()) {
                        educerttypeIdSet.add(educerttypeIdStr);
                    }
                }
            }
        }
        return educerttypeIdSet;
    }

    /**
     * 按钮点击监听
     *
     * @param evt 参数
     */
    @Override
    public void itemClick(ItemClickEvent evt) {

        super.itemClick(evt);
        String itemKey = evt.getItemKey();

        // Opens the multi-select lookup of certificate types; the choices come back through
        // closedCallBack.
        if ("btnaddcert".equals(itemKey)) {
            if (checkFileDataPermChange()) {return;}
            ListShowParameter showParameter = openEducerttypeForm();
            getView().showForm(showParameter);
        }
    }

    /**
     * 保存事件
     *
     * @param args 参数
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        // Only a successful do_save or update triggers attachment handling, refreshing the parent
        // and closing the dialog.
        if ((HRStringUtils.equals(operateKey, "do_save") || HRStringUtils.equals(operateKey, "update")) && args.getOperationResult().isSuccess()) {
            // 数据保存成功时
            doOperationWithAttachment();

            // 保存成功后刷新子卡片
            getModel().setDataChanged(false);
            getView().getParentView().updateView();
            // Sends the parent view's actions after updating it, then shows the success message on
            // the parent before this dialog closes.
            getView().sendFormAction(getView().getParentView());
            getView().getParentView().showSuccessNotification(ResManager.loadKDString("保存成功。", "ReportDisplayEntryPlugin_8", "sihc-soebs-formplugin"));
            getView().close();
        }

        FormOperate formOperate = (FormOperate) args.getSource();
        InfoClassifyFormOperateEnum operateKeyEnum = InfoClassifyFormOperateEnum.getInfoClassifyListOperateEnumByOperateKey(formOperate.getOperateKey());
        //非信息分类列表操作
        if (HRObjectUtils.isEmpty(operateKeyEnum)) {
            return;
        }
        OperationResult operationResult = args.getOperationResult();
        //事件未成功时
        if (!operationResult.isSuccess()) {
            return;
        }

    }

    /**
     * 选择教育附件类型表单
     *
     * @param educerttypeIdSet 已添加教育证件类型ID
     * @return 附件类型表单
     */
    public FormShowParameter openEducerttypeAttachForm(Set<String> educerttypeIdSet) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("soebs_eduattach");

        // The set is passed as JSON so the attach form can tell which certificate types already
        // have attachments.
        showParameter.setCustomParam("hasAttachEducerttype", SerializationUtils.toJsonString(educerttypeIdSet));

        // 设置回调及回调参数
        showParameter.setCloseCallBack(new CloseCallBack(this, CHOOSEEDUATTACH_CLOSECALLBACK));
        showParameter.setHasRight(true);

        OpenStyle style = getOpenStyle();
        showParameter.setOpenStyle(style);
        return showParameter;
    }

    /**
     * 教育证件类型数据
     *
     * @return 数据
     */
    public ListShowParameter openEducerttypeForm() {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setBillFormId("hbss_educerttype");
        showParameter.setFormId("bos_listf7");
        showParameter.setMultiSelect(true);
        showParameter.setShowApproved(false);
        // Lookup mode with multi-select lets several certificate types return at once as a
        // ListSelectedRowCollection.
        showParameter.setLookUp(true);
        showParameter.setShowTitle(false);
        // 设置回调及回调参数
        showParameter.setCloseCallBack(new CloseCallBack(this, CHOOSEEDUCERTTYPE_CLOSECALLBACK));
        showParameter.setHasRight(true);
        // 设置过滤条件
        List<QFilter> filters = showParameter.getListFilterParameter().getQFilters();
        // Only enabled types with status "C" are offered.
        filters.add(new QFilter("enable", "=", "1"));
        filters.add(new QFilter("status", "=", "C"));

        OpenStyle style = getOpenStyle();
        showParameter.setOpenStyle(style);
        return showParameter;
    }

    /**
     * Shared by both pop-ups: a modal window of 880 by 600 pixels.
     */
    private OpenStyle getOpenStyle() {
        OpenStyle style = new OpenStyle();
        StyleCss cssValue = new StyleCss();
        cssValue.setWidth("880px");
        cssValue.setHeight("600px");
        style.setInlineStyleCss(cssValue);
        style.setShowType(ShowType.Modal);
        return style;
    }

    /**
     * 弹出框回调
     *
     * @param closedCallBackEvent 回调参数
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {

        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();

        if (CHOOSEEDUCERTTYPE_CLOSECALLBACK.equals(actionId)) {
            // 选择教育证件类型回调
            Object returnData = closedCallBackEvent.getReturnData();
            if (HRObjectUtils.isEmpty(returnData)) {
                return;
            }
            ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) returnData;
            List<String> existsEducerttypeList = new ArrayList<>();
            for (ListSelectedRow row : selectedRows) {
                Long educerttypeId = (Long) row.getPrimaryKeyValue();
                LOGGER.info("PereduexpinfoEditPlugin#closedCallBack chooseEducerttypeCloseCallBack row.getPrimaryKeyValue: {}", educerttypeId);
                // A type whose panel is already "1" is not reopened; its name is collected, and a
                // single tip lists all such names, for example selecting A (already open) and B
                // opens B and names A.
                if (containsAdvconapCert(educerttypeId)) {
                    existsEducerttypeList.add(row.getName());
                } else {
                    showAdvconap(educerttypeId);
                    putAdvconapCert(educerttypeId);
                    // 默认隐藏提示, 展示证卡片, 滚动当最大显示
                    getView().setVisible(Boolean.FALSE, PERCRETIPS);
                    getView().scrollIntoView(FLEXPANEL_PEREDUEXPCERT);
                }
            }
            if (!existsEducerttypeList.isEmpty()) {
                getView().showTipNotification(String.format(ResManager.loadKDString("教育证件类型“%s”已存在，请勿重复添加。",
                        "PereduexpinfoEditPlugin_0", "sihc-soebs-formplugin"), HRStringUtils.arrayToString(existsEducerttypeList.toArray(), ",")));
            }
        } else if (CHOOSEEDUATTACH_CLOSECALLBACK.equals(actionId)) {
            // 选择教育附件类型回调
            String idAndIndexMapStr = getPageCache().get("idandindexmapstr");
            if (HRStringUtils.isEmpty(idAndIndexMapStr)) {
                return;
            }
            DynamicObject dataEntity = getModel().getDataEntity();
            Long pkId = (Long) dataEntity.getPkValue();
            Map<String, String> attachIndexAndCerttypeIdMap = SerializationUtils.fromJsonString(idAndIndexMapStr, Map.class);
            Map<String, List<Map<String, Object>>> indexAttachMapList = SerializationUtils.fromJsonString(getPageCache().get("attachmap"), Map.class);
            if (CollectionUtils.isEmpty(indexAttachMapList)) {
                return;
            }
            for (Map.Entry<String, String> entry : attachIndexAndCerttypeIdMap.entrySet()) {
                String index = entry.getKey();
                // 如果控件显示需隐藏，证件类型回填控件
                String educerttypeIdStr = entry.getValue();
                List<Map<String, Object>> attachmentMapList = indexAttachMapList.get(index);
                if (CollectionUtils.isEmpty(attachmentMapList)) {
                    continue;
                }
                LOGGER.info("PereduexpinfoEditPlugin#closedCallBack chooseEduattachCloseCallBack row.getPrimaryKeyValue: {}", educerttypeIdStr);
                long educerttypeId = Long.parseLong(educerttypeIdStr);
                // 创建基本信息：证件
                if (!containsAdvconapCert(educerttypeId)) {
                    showAdvconap(educerttypeId);
                    putAdvconapCert(educerttypeId);
                    // 默认隐藏提示, 展示证卡片, 滚动当最大显示
                    getView().setVisible(Boolean.FALSE, PERCRETIPS);
                    getView().scrollIntoView(FLEXPANEL_PEREDUEXPCERT);
                }

                // 基本信息：附件
                List<Map<String, Object>> attachments = buildAttachmentDataFromEdit(PereduexpinfoFieldEnum.HRPI_PEREDUEXPCERT.getFormKey(), attachmentMapList);

                // 已保存的证件回填附件所属主键
                DynamicObject pereduexpcertDy = pereduexpinfoService.getPereduexpcertIdByPereduexpIdAndCerttypeId(pkId, Long.parseLong(educerttypeIdStr));
                if (!HRObjectUtils.isEmpty(pereduexpcertDy)) {
                    long pereducertId = pereduexpcertDy.getLong("id");
                    // When the certificate is already saved, the first attachment is tied to it
                    // through billPkId.
                    attachments.get(0).put("billPkId", pereducertId);
                }
                // 设置附件修改标识，跳过属性变更中的OCR识别
                getPageCache().put(PREFIX_EDITATTACHMENTFIELDSET + educerttypeId, "1");

                setAttachmentField(educerttypeId, attachments);
                // OCR
                pereduexpinfoOcrHelper.setOCRValue(getView(), educerttypeId, (String) attachments.get(0).get("url"));
            }
        }
    }

    /**
     * 默认隐藏证件控件
     *
     * @param educerttypeIdStr 证件类型
     */
    private void hideAdvconap(String educerttypeIdStr) {
        // 预先隐藏
        getView().setVisible(Boolean.FALSE, "advconap_" + educerttypeIdStr);
        // updateView pushes the visibility change for the panel to the client.
        getView().updateView("advconap_" + educerttypeIdStr);
    }

    /**
     * 取消advconap选中
     *
     * @param educerttypeId 证件类型id
     */
    private void cleanAdvconapValue(long educerttypeId) {

        IFormView view = getView();
        DynamicObject dataEntity = getModel().getDataEntity();
        DataEntityPropertyCollection properties = dataEntity.getDynamicObjectType().getProperties();
        // Each certificate value field is cleared only if the entity type defines it for this type
        // id.
        if (properties.containsKey("number_" + educerttypeId)) {
            dataEntity.set("number_" + educerttypeId, null);
            view.updateView("number_" + educerttypeId);
        }
        if (properties.containsKey("isauthenticated_" + educerttypeId)) {
            dataEntity.set("isauthenticated_" + educerttypeId, null);
            view.updateView("isauthenticated_" + educerttypeId);
        }
        if (properties.containsKey("authcertnumber_" + educerttypeId)) {
            dataEntity.set("authcertnumber_" + educerttypeId, null);
            view.updateView("authcertnumber_" + educerttypeId);
        }
        // The attachment is removed through the control, and then the whole certificate info area
        // fs_certinfo_<typeId> is refreshed.
        deleteAttachment(educerttypeId, dataEntity);
        // 刷新证件信息面板
        view.updateView("fs_certinfo_" + educerttypeId);

        LOGGER.info("PereduexpinfoEditPlugin#cleanAdvconapValue dataEntity: {}", dataEntity);

    }

    /**
     * 清空附件
     *
     * @param educerttypeId 证件类型id
     * @param dataEntity    模型数据
     */
    private void deleteAttachment(long educerttypeId, DynamicObject dataEntity) {

        if (!dataEntity.getDataEntityType().getProperties().containsKey("attachment_" + educerttypeId)) {
            return;
        }
        DynamicObjectCollection attachmentValue = dataEntity.getDynamicObjectCollection("attachment_" + educerttypeId);

        if (attachmentValue.isEmpty()) {
            // pass
        } else {
            // Only the first attachment in the field is turned into a delete request; its modify
            // and create dates must be present, as they are converted to milliseconds here.
            DynamicObject attachmentDy = attachmentValue.get(0).getDynamicObject("fbasedataid");

            // 组装参数调用删除接口
            List<Map<String, Object>> attachList = new ArrayList<>();
            Map<String, Object> attach = new HashMap<>(16);
            // The entry is marked delete=true and posted back, so the control drops the file from
            // the field.
            attach.put("delete", true);
            attach.put("uid", attachmentDy.getString("uid"));
            attach.put("url", attachmentDy.getString("url"));
            attach.put("description", attachmentDy.get("description"));
            attach.put("type", attachmentDy.getString("type"));
            attach.put("name", attachmentDy.getString("name"));
            attach.put("size", attachmentDy.getLong("size"));
            attach.put("status", "success");
            attach.put("lastModified", attachmentDy.getDate("modifytime").getTime());
            attach.put("uploadTime", attachmentDy.getDate("createtime").getTime());
            attach.put("attKey", "attachment_" + educerttypeId);
            attach.put("client", "web");
            attachList.add(attach);
            AttachmentEdit attachmentEdit = (AttachmentEdit) getControl("attachment_" + educerttypeId);
            if (attachmentEdit == null) {
                return;
            }
            attachmentEdit.postBack(attachList, -1, -1);

        }
    }

    /**
     * 使advconap可见
     *
     * @param educerttypeId 证件类型Id
     */
    private void showAdvconap(Long educerttypeId) {

        getView().setVisible(Boolean.TRUE, "advconap_" + educerttypeId);
        getView().updateView("advconap_" + educerttypeId);
    }

    /**
     * 创建动态控件缓存
     */
    public void initAdvconapCert() {
        Map<String, Object> advconapCertMap = new HashMap<>(16);
        // Writing an empty map resets all panel states; later reads of "advconap_" depend on this
        // entry existing.
        getPageCache().put("advconap_", SerializationUtils.toJsonString(advconapCertMap));
    }

    /**
     * 是否新增动态控件
     *
     * @return boolean
     */
    public boolean checkAdvconapCert() {
        // 创建动态控件
        Map<String, Object> advconapCertMap = SerializationUtils.fromJsonString(getPageCache().get("advconap_"), Map.class);
        // Returns true when no panel is currently "1", including when the map is empty; the result
        // is used directly as the visibility of the empty-state tip.
        if (advconapCertMap.isEmpty()) {
            return true;
        }
        for (Object educerttype : advconapCertMap.values()) {
            if (HRStringUtils.equals((String) educerttype, "1")) {
                return false;
            }
        }
        return true;

    }

    /**
     * 移除动态控件
     *
     * @param educerttypeIdStr 证件类型
     */
    public void removeAdvconapCert(String educerttypeIdStr) {
        // 创建动态控件
        Map<String, Object> advconapCertMap = SerializationUtils.fromJsonString(getPageCache().get("advconap_"), Map.class);
        // The key is kept with "0" rather than removed, so beforeDoOperation still sees the type
        // and can mark its stored certificate for removal.
        advconapCertMap.put("advconap_" + educerttypeIdStr, "0");
        getPageCache().put("advconap_", SerializationUtils.toJsonString(advconapCertMap));

    }

    /**
     * 添加动态控件
     *
     * @param educerttypeId 证件类型
     */
    private void putAdvconapCert(Long educerttypeId) {
        // 创建动态控件
        Map<String, Object> advconapCertMap = SerializationUtils.fromJsonString(getPageCache().get("advconap_"), Map.class);
        advconapCertMap.put("advconap_" + educerttypeId, "1");
        getPageCache().put("advconap_", SerializationUtils.toJsonString(advconapCertMap));

    }

    /**
     * 是否存在该证件类型
     *
     * @param educerttypeId 证件类型
     * @return boolean
     */
    private boolean containsAdvconapCert(Long educerttypeId) {
        // 创建动态控件
        Map<String, Object> advconapCertMap = SerializationUtils.fromJsonString(getPageCache().get("advconap_"), Map.class);

        // True only for a panel currently marked "1"; a removed panel ("0") can be added again.
        return advconapCertMap.containsKey("advconap_" + educerttypeId) && HRStringUtils.equals((String) advconapCertMap.get("advconap_" + educerttypeId), "1");

    }

    /**
     * 操作事件绑定
     *
     * @param sourceArgs 参数
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs sourceArgs) {
        // Checks run in order: parent file changed, illegal input, field-rule change, single-group
        // exit, required certificate attachments, panel marking, and finally the highest-degree
        // rule; the first failure cancels the operation.
        super.beforeDoOperation(sourceArgs);
        FormShowParameter formShowParameter = this.getView().getParentView().getFormShowParameter();
        // 父页面单据标识
        String billFormId = (String) formShowParameter.getCustomParam("billFormId");
        Long fileId = (Long) formShowParameter.getCustomParam("fileId");
        if (Objects.nonNull(billFormId) && Objects.nonNull(fileId)) {
            CadreFileQueryService cadreFileQueryService = new CadreFileQueryService();
            Boolean cadreFileChanged = cadreFileQueryService.getCadreFileChanged(billFormId, fileId);
            Set<String> formIds = Sets.newHashSet("soebs_cadrefile", "soebs_bakcadrefile");
            if (formIds.contains(billFormId) && cadreFileChanged) {
                sourceArgs.setCancel(true);
                getView().showTipNotification(ResManager.loadKDString("数据已发生变化，请重新操作。", "AddBakCadrePeriodPlugin_0", "sihc-soebs-formplugin"));
                return;
            } else if (HRStringUtils.equals(billFormId, "soebs_cadrefile")) {
                boolean changeManageOrg = cadreFileQueryService.isChangeManageOrg(fileId);
                if (changeManageOrg) {
                    sourceArgs.setCancel(true);
                    getView().showTipNotification(ResManager.loadKDString("数据已发生变化，请重新操作。", "AddBakCadrePeriodPlugin_0", "sihc-soebs-formplugin"));
                    return;
                }
            }
        }

        // 校验非法输入
        if (!checkIllegalInput()) {
            sourceArgs.setCancel(true);
            return;
        }

        // 检查字段权限规则是否更新
        if (FieldPermHelper.isFieldRuleChange(getView())) {
            sourceArgs.setCancel(true);

            FieldPermHelper.showMessage(getView());
            return;
        }

        // Single-group forms return here, so neither the certificate handling nor the
        // highest-degree check below runs for them.
        if (isSingleGroup(getView().getFormShowParameter())) {
            return;
        }

        //附件判空
        if (validAttachEmpty()) {
            sourceArgs.setCancel(true);
            return;
        }

        DynamicObject dataEntity = getModel().getDataEntity();
        Map<String, Object> advconapCertMap = SerializationUtils.fromJsonString(getPageCache().get("advconap_"), Map.class);
        LOGGER.info("PereduexpinfoEditPlugin#beforeDaoOperation advconapCertMap: {}", advconapCertMap);
        // Every cached panel is processed: "1" sets operatetype_<typeId> to "1", while "0" in EDIT
        // status records the stored certificate's first attachment for deletion and sets
        // operatetype_<typeId> to "0"; removed panels on a new record need nothing.
        advconapCertMap.forEach((itemKey, value) -> {
            String operatetype = (String) value;
            String educerttypeIdStr = itemKey.split("_")[1];

            /*
             * 动作处理
             *    “1”表示保存；“0”表示不保存，修改状态下需要标记移除证件及附件，新增不需要处理
             **/
            if (HRStringUtils.equals(operatetype, "1")) {
                dataEntity.set("operatetype_" + educerttypeIdStr, "1");
            } else {
                FormView view = (FormView) getView();
                if (view.getStatus() == OperationStatus.EDIT) {
                    // Without an attachment property the type is marked "0" directly, without
                    // looking up the stored certificate.
                    if (!dataEntity.getDataEntityType().getProperties().containsKey("attachment_" + educerttypeIdStr)) {
                        dataEntity.set("operatetype_" + educerttypeIdStr, "0");
                        return;
                    }
                    DynamicObjectCollection attachmentValue = dataEntity.getDynamicObjectCollection("attachment_" + educerttypeIdStr);
                    String uid = "";
                    if (!attachmentValue.isEmpty()) {
                        DynamicObject attachmentDy = attachmentValue.get(0).getDynamicObject("fbasedataid");
                        uid = attachmentDy.getString("uid");
                    }
                    // An empty uid skips the deletion entry, and operatetype_ is set to "0" only
                    // when a stored certificate of that type exists.
                    removeEducerttypeAttachment(dataEntity, Long.parseLong(educerttypeIdStr), uid, true);
                }
            }

        });
        FormOperate formOperate = (FormOperate) sourceArgs.getSource();

        // 当学历性质为普通全日制或非全日制时，干部最高学历才可填写是
        if (!(HRStringUtils.equals(formOperate.getOperateKey(), "update") || HRStringUtils.equals(formOperate.getOperateKey(), "do_save"))) {
            return;
        }
        if (!getModel().getDataEntity().containsProperty("edunature_id")) {
            return;
        }
        if (!getModel().getDataEntity().containsProperty("iscadrehighestdegree")) {
            return;
        }
        // A nature that is not a DynamicObject counts as 0, so with "1" in iscadrehighestdegree
        // the save is cancelled whenever the nature is neither 1010 nor 1020, including when it is
        // empty.
        Object eduNature = getModel().getValue("edunature");
        String cadreHighDegree = getModelValStr("iscadrehighestdegree");
        long eduNatureId = 0;
        if (eduNature instanceof DynamicObject){
            eduNatureId = ((DynamicObject)eduNature).getLong("id");
        }
        if(eduNatureId != 1010L && eduNatureId != 1020L && HRStringUtils.equals(cadreHighDegree, "1")){
            getView().showTipNotification(ResManager.loadKDString(
                    "仅“学历性质”为“普通全日制”、“非全日制”时，“是否干部最高学历”可填写为“是”。",
                    "EducationExpEditPlugin_14", "sihc-soebs-formplugin"));
            sourceArgs.setCancel(true);
        }
    }

    /**
     * 校验参数有效性
     *
     * @return boolean
     */
    private boolean checkIllegalInput() {
        // ===============静态字段过滤==============
        // 获取原字段数据
        String param = (String) getView().getFormShowParameter().getCustomParam("params");

        Set<String> commonSet = new HashSet<>(16);

        String cacheStr = getView().getPageCache().get("cacheingore");
        String ignoreFlag = (String) diffMap.get("cacheingore");
        // The ignore set is used only when both the diffMap flag and the page-cache entry are
        // non-empty; otherwise nothing is ignored.
        if (HRStringUtils.isNotEmpty(ignoreFlag) && (cacheStr != null) && HRStringUtils.isNotEmpty(cacheStr)) {
            commonSet = SerializationUtils.fromJsonString(cacheStr, Set.class);
        }
        String acrossEntity = (String) diffMap.get("across_entity");
        // 只校验显示的字段
        List<DrawFormFieldDto> drawFormFields = getAllFieldList(param);
        // Certificate fields of closed or removed panels are excluded by isFieldHidden, so only
        // fields the user can see are validated.
        List<DrawFormFieldDto> displayFields = drawFormFields.stream().filter(dto -> !isFieldHidden(dto)).collect(Collectors.toList());
        // 返回错误信息，为空表示合法
        String error = AttacheHandlerService.getInstance().checkIllegalInput(getView(), getModel(), displayFields, commonSet, acrossEntity);
        if (HRStringUtils.isNotEmpty(error)) {
            // On a validation error setOrClearMaxDate("0") is called before the message is shown,
            // and the caller cancels the operation.
            setOrClearMaxDate("0");
            getView().showErrorNotification(error);
            return false;
        }

        return true;

    }


    /**
     * 删除教育证各附件
     *
     * @param dataEntity 模型数据附件
     * @param educerttypeId 证件id
     * @param uid uid
     * @param pereduexpcertRemoveFlag 是否进行标记
     */
    private void removeEducerttypeAttachment(DynamicObject dataEntity, long educerttypeId, String uid, boolean pereduexpcertRemoveFlag) {
        // 已保存数据中获取
        Long pkId = dataEntity.getLong("id");
        // An unsaved record (id null or not positive) has no stored certificates, so nothing is
        // recorded.
        if (pkId == null || pkId <= 0L) {
            // pass
        } else {
            DynamicObject pereduexpcertDy = pereduexpinfoService.getPereduexpcertIdByPereduexpIdAndCerttypeId(pkId, educerttypeId);
            if (HRObjectUtils.isEmpty(pereduexpcertDy)) {
                return;
            }
            // The uid is recorded against the stored certificate id, which
            // doOperationWithAttachment later uses as the deletion key.
            if (!HRStringUtils.isEmpty(uid)) {
                putRemoveAttachment(pereduexpcertDy.getLong("id"), uid);
            }
            // Only the save path passes true; propertyChanged passes false so replacing a file
            // does not remove the certificate.
            if (pereduexpcertRemoveFlag) {
                dataEntity.set("operatetype_" + educerttypeId, "0");
            }
        }
    }

    /**
     * 初始化删除附件控件参数
     */
    private void initRemoveAttachment() {
        Map<String, List<String>> attachmentMap = new HashMap<>(16);
        // Must run before putRemoveAttachment, which reads this entry back.
        getPageCache().put("attachment_", SerializationUtils.toJsonString(attachmentMap));
    }

    /**
     * 获取删除附件参数
     *
     * @return map
     */
    private Map<String, List<String>> getRemoveAttachment() {
        return SerializationUtils.fromJsonString(getPageCache().get("attachment_"), Map.class);
    }

    /**
     * 添加删除附件参数
     *
     * @param pkId 实体id
     * @param uid uid
     */
    private void putRemoveAttachment(Long pkId, String uid) {
        Map<String, List<String>> attachmentMap = getRemoveAttachment();
        // Keys are certificate ids as strings, since they pass through JSON; for certificate 55
        // with uids u1 then u2 the entry becomes {"55":["u1","u2"]}, and repeated uids are
        // appended again.
        List<String> uids = attachmentMap.get(String.valueOf(pkId));
        if (CollectionUtils.isEmpty(uids)) {
            uids = new ArrayList<>();
        }
        uids.add(uid);
        attachmentMap.put(String.valueOf(pkId), uids);
        getPageCache().put("attachment_", SerializationUtils.toJsonString(attachmentMap));
    }

    /**
     * 操作后进行附件操作
     */
    private void doOperationWithAttachment() {
        DynamicObject dataEntity = getModel().getDataEntity();
        Long pkId = dataEntity.getLong("id");

        // 处理基本信息附件
        saveAttachments("hrpi_pereduexp", pkId, "attachmentpanelap_std");

        Map<String, Object> advconapCertMap = SerializationUtils.fromJsonString(getPageCache().get("advconap_"), Map.class);

        // 上传成功的附件id，在进行删除附件匹配
        Set<Long> uploadedPereducertIds = new HashSet<>();
        if (!advconapCertMap.isEmpty() && !isSingleGroup(getView().getFormShowParameter())) {
            for (Map.Entry<String, Object> entry : advconapCertMap.entrySet()) {
                String itemKey = entry.getKey();
                String operatetype = (String) entry.getValue();

                if (HRStringUtils.equals(operatetype, "1")) {
                    // 证件类型id
                    String educerttypeIdStr = itemKey.split("_")[1];
                    if (!dataEntity.getDataEntityType().getProperties().containsKey("attachment_" + educerttypeIdStr)) {
                        continue;
                    }
                    DynamicObjectCollection attachmentfield = dataEntity.getDynamicObjectCollection("attachment_" + educerttypeIdStr);
                    if (!attachmentfield.isEmpty()) {
                        LOGGER.info("PereduexpinfoEditPlugin#doOperationWithAttachment pkId: {}, educerttypeId: {}", pkId, educerttypeIdStr);
                        // After a successful save each open type with files is expected to have a
                        // stored certificate row, whose id becomes the owner of the uploaded
                        // attachments.
                        DynamicObject pereduexpcertDy = pereduexpinfoService.getPereduexpcertIdByPereduexpIdAndCerttypeId(pkId, Long.parseLong(educerttypeIdStr));
                        long pereducertId = pereduexpcertDy.getLong("id");
                        List<Map<String, Object>> attachDataList = buildAttachmentDataFromEdit(PereduexpinfoFieldEnum.HRPI_PEREDUEXPCERT.getFormKey(), pereducertId, attachmentfield);
                        uploadedPereducertIds.add(pereducertId);
                        AttachmentServiceHelper.upload(PereduexpinfoFieldEnum.HRPI_PEREDUEXPCERT.getFormKey(), pereducertId, "attachmentpanelap_std", attachDataList);

                    }
                }
            }
        }

        // 处理删除附件
        Map<String, List<String>> removeAttachmentMap = getRemoveAttachment();
        if (!removeAttachmentMap.isEmpty()) {
            removeAttachmentMap.forEach((key, value) -> {
                // A certificate that also received uploads loses only the recorded uids; one with
                // no upload loses all its attachments, for example {"55":["u1"]} with 55 uploaded
                // removes only u1, while a recorded 56 without upload is emptied.
                if (uploadedPereducertIds.contains(Long.parseLong(key))) {
                    // 存在上传成功且存在删除附件，则需匹配删除
                    pereduexpinfoService.removeAttachment(PereduexpinfoFieldEnum.HRPI_PEREDUEXPCERT.getFormKey(), Long.parseLong(key), new HashSet<>(value));
                } else {
                    // 此时无附件上传，删除该证件下的附件
                    pereduexpinfoService.removeAttachment(PereduexpinfoFieldEnum.HRPI_PEREDUEXPCERT.getFormKey(), Collections.singletonList(Long.parseLong(key)));
                }
            });
        }

    }

    /**
     * 构建附件数据
     *
     * @param entityNum       实体编码
     * @param pkId            mainPageId
     * @param sourceAttachCol 源附件集合
     * @return targetAttachList
     */
    private List<Map<String, Object>> buildAttachmentDataFromEdit(String entityNum, Long pkId, DynamicObjectCollection sourceAttachCol) {
        List<Map<String, Object>> attachDataList = new ArrayList<>();
        sourceAttachCol.forEach(attach -> {
            DynamicObject attachObj = attach.getDynamicObject("fbasedataid");
            Map<String, Object> attachMap = new HashMap<>(16);
            attachMap.put("description", attachObj.getString("description"));
            attachMap.put("type", attachObj.getString("type"));
            String url = attachObj.getString("url");
            // Temporary-area URLs are swapped for a download URL; stored download URLs are decoded
            // and cut after "path=/", so ".../download.do?path=/abc/1.pdf" becomes "abc/1.pdf",
            // and a leading "//" is reduced to "/".
            if (url.contains("tempfile/download.do?configKey")) {
                // 临时区附件取下载地址
                url = BusinessUtils.getDownUrl(attachObj);
            } else if (url.contains(ATTACH_FILE_POSITION)) {
                try {
                    url = URLDecoder.decode(url, "utf-8");
                    String[] urls = url.split(ATTACH_FILE_PATH_REG);
                    url = urls[1];
                    while (url.startsWith("//")) {
                        url = url.replace("//", "/");
                    }
                } catch (Exception exp) {
                    throw new KDException(exp, new ErrorCode(this.getClass().getSimpleName(), exp.getMessage()));
                }
            }
            attachMap.put("url", url);
            String uid = attachObj.getString("uid");
            // A missing uid is replaced by a newly generated one, so each entry has a uid that
            // setAttachmentField and deletion can match on.
            if (HRStringUtils.isEmpty(uid)) {
                uid = MemoryCacheSyncStatusMange.getUid() + "";
            }
            attachMap.put("uid", uid);
            attachMap.put("name", attachObj.getString("name"));
            attachMap.put("size", attachObj.get("size"));

            attachMap.put("fattachmentpanel", "attachmentpanel");
            attachMap.put("entityNum", entityNum);
            // billPkId ties every entry to the certificate id, and lastModified is set to the
            // current time.
            attachMap.put("billPkId", pkId);
            attachMap.put("lastModified", System.currentTimeMillis());
            attachMap.put("status", "success");
            attachMap.put("client", null);

            attachDataList.add(attachMap);
        });
        return attachDataList;
    }

    public List<Map<String, Object>> buildAttachmentDataFromEdit(String entityNum, List<Map<String, Object>> attachObjList) {
        List<Map<String, Object>> attachDataList = new ArrayList<>(10);
        for (Map<String, Object> attachObj : attachObjList) {
            Map<String, Object> attachMap = new HashMap<>(16);
            attachMap.put("type", attachObj.get("type"));
            // Name and description arrive as locale maps and are reduced to the value for the
            // current locale.
            attachMap.put("description",
                    LocaleString.fromMap((LinkedHashMap<String, String>) attachObj.get("description"))
                            .getLocaleValue());
            String name = LocaleString.fromMap((LinkedHashMap<String, String>) attachObj.get("name"))
                    .getLocaleValue();
            attachMap.put("name", name);
            String url = (String) attachObj.get("url");
            // Stored files are copied into the temporary cache; the entries carry no billPkId,
            // which callers set themselves when a stored certificate exists.
            String saveUrl = getAttachUrl(url, name);
            attachMap.put("url", saveUrl);
            String uid = (String) attachObj.get("uid");
            if (HRStringUtils.isEmpty(uid)) {
                uid = MemoryCacheSyncStatusMange.getUid() + "";
            }
            attachMap.put("uid", uid);
            attachMap.put("size", attachObj.get("size"));
            attachMap.put("fattachmentpanel", "attachmentpanel");
            attachMap.put("entityNum", entityNum);
            attachMap.put("lastModified", System.currentTimeMillis());
            attachMap.put("status", "success");
            attachMap.put("client", null);

            attachDataList.add(attachMap);
        }
        return attachDataList;
    }

    private String getAttachUrl(String url, String name) {
        LOGGER.info("PereduexpinfoEditPlugin#getAttachUrl url: {}", url);
        // URLs without the download marker are returned unchanged.
        if (url.contains(ATTACH_FILE_POSITION)) {
            try {
                url = URLDecoder.decode(url, "utf-8");
                String path = url.split(ATTACH_FILE_PATH_REG)[1];
                LOGGER.info("PereduexpinfoEditPlugin#getAttachUrl path: {}", path);
                // The path after "path=/" is resolved to the real storage path, read from the
                // attachment file service and saved to the temporary file cache with a lifetime
                // argument of 7200; any failure is rethrown as a KDException.
                String attach = FileServiceExtFactory.getAttachFileServiceExt().getRealPath(path);
                LOGGER.info("PereduexpinfoEditPlugin#getAttachUrl attach: {}", attach);
                InputStream inputStream = FileServiceFactory.getAttachmentFileService().getInputStream(attach);
                String saveUrl = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsFullUrl(name, new BufferedInputStream(inputStream), 7200);
                LOGGER.info("PereduexpinfoEditPlugin#saveUrl saveUrl: {}", saveUrl);
                return saveUrl;
            } catch (Exception exp) {
                throw new KDException(exp, new ErrorCode(this.getClass().getSimpleName(), exp.getMessage()));
            }
        }
        return url;
    }

    /**
     * 附件删除事件
     *
     * @param evt 参数
     */
    public void remove(UploadEvent evt) {
        // Attachment removal is handled by the inherited default logic.
        defaultRemoveAttachment(evt);
    }

    /**
     * 附件上传事件
     *
     * @param evt 参数
     */
    @Override
    public void upload(UploadEvent evt) {
        // Attachment upload is handled by the inherited default logic.
        defaultUploadAttachment(evt);
    }

    private boolean isSingleGroup(FormShowParameter formShowParameter) {
        String tabInfo = (String) formShowParameter.getCustomParam("params");
        Map<String, Object> tab = SerializationUtils.fromJsonString(tabInfo, Map.class);
        List<Map<String, Object>> groups = (List<Map<String, Object>>) tab.get("groups");
        // Zero or one group counts as single-group, which turns off all certificate handling;
        // "params" must be present and contain "groups", as the result is read without null
        // checks.
        return groups.size() <= 1;
    }
}
