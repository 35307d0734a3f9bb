/*
 * Backs the cadre appointment and removal approval form: it opens read-only, fills the header,
 * resume and family entries from system data or stored records, and switches between view and edit
 * button layouts. Saving, archiving, preview, export and reset run as operations in
 * beforeDoOperation. Each is guarded by a permission check, a fresh status read (clickCheck) and
 * field validation (saveCheck). Child pages for resume and family updates, archiving and preview
 * report back through closedCallBack, which rewrites entries and re-enters edit mode with
 * modificationdo. Page cache keys such as CACHE_ISPAGEEDIT, BAR_MODIFIY, conentryCache,
 * familyDOCCache and isSavePlaFileBack carry state between these events.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;
import kd.sihc.soebs.business.application.cert.ISIHCCertApplicationService;
import kd.sihc.soebs.business.application.impl.cert.SIHCCertApplicationServiceImpl;
import kd.sihc.soebs.business.cadre.file.HspmIdentityServiceImpl;
import kd.sihc.soebs.business.domain.appointeditor.AppEdiFormCheckLicenseHelper;
import kd.sihc.soebs.business.domain.appointeditor.AppEdiRecordDomainService;
import kd.sihc.soebs.business.domain.appointeditor.AppointEdiFormHelper;
import kd.sihc.soebs.business.domain.approvalform.AppEdiFormDomainService;
import kd.sihc.soebs.business.formservice.AppEdiFormService;
import kd.sihc.soebs.business.queryservice.AppEdiRecQueryService;
import kd.sihc.soebs.business.queryservice.CadreFileQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.appointeditor.Experience;
import kd.sihc.soebs.common.constants.approvalform.AppEdiFormConstants;
import kd.sihc.soebs.common.enums.MultiViewConfigEnum;
import kd.sihc.soebs.common.util.DateUtils;

/**
 * All per-page state lives in the page cache or the model; the only fields are static services and
 * constants shared by every instance of the plugin.
 */
public class AppEdiFormPlugin extends HRDataBaseEdit implements AppEdiFormConstants {

    private static final Log LOGGER = LogFactory.getLog(AppEdiFormPlugin.class);
    private static final ISIHCCertApplicationService CERT_SERVICE = ServiceFactory.getService(SIHCCertApplicationServiceImpl.class);

    private static final AppEdiFormService APP_EDI_FORM_SERVICE =
            ServiceFactory.getService(AppEdiFormService.class);
    private static final AppEdiFormDomainService APP_EDI_FORM_DOMAIN_SERVICE =
            ServiceFactory.getService(AppEdiFormDomainService.class);
    /**
     * Helper bound to the soebs_appediform entity; used for the caption lookup and for loading and
     * saving the form record during savedonothing.
     */
    private static final HRBaseServiceHelper APPEDIFORM_HELPER =
        HRBaseServiceHelper.create("soebs_appediform");

    private static final CadreFileQueryService CADRE_FILE_QUERY_SERVICE =
        ServiceFactory.getService(CadreFileQueryService.class);

    /**
     * Operation keys that must pass APP_EDI_FORM_SERVICE.checkPermission in beforeDoOperation
     * before any case-specific handling; operations not listed, such as donothing_cancel or
     * modifyinfo, skip that check.
     */
    private static final String[] OPERATE_KEY =
        {"modify", "modificationdo", "savedonothing", "saveplafilever", "viewplafilever",
            "previewdo", "plafiledo", "exportlrmx", "exportword",};

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // These three labels are the only controls handled in click(): resetconentry reloads the
        // resume entry, while labupdate and labfamupdate open the resume and family update pages.
        this.addClickListeners(new String[]{"labupdate", "labfamupdate", "resetconentry"});
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        BillShowParameter parameter = (BillShowParameter)args.getFormShowParameter();
        // The form is forced to open read-only; edit mode is entered later through the modify or
        // modificationdo operations and setEditPageBtnField.
        parameter.setStatus(OperationStatus.VIEW);
        // 动态设置标题
        Object resource = parameter.getCustomParam("resource");
        // Resource "1" pages take the person's name from the username custom parameter; others
        // look up the stored record by the page's primary key and prefer the cadre file's person
        // name, falling back to the record's username. If neither yields a name, the default
        // caption stays.
        if ("1".equals(resource)) {
            Object userName = parameter.getCustomParam("username");
            String caption = ResManager.loadKDString("%s的干部任免审批表", "AppEdiFormPlugin_0",
                "sihc-soebs-formplugin", String.valueOf(userName));
            parameter.setCaption(caption);
        } else {
            DynamicObject appEdiFormDyn = APPEDIFORM_HELPER.queryOne("cadrefileid,username",
                new QFilter("id", "=", parameter.getPkId()).toArray());
            if (appEdiFormDyn != null) {
                String name = appEdiFormDyn.getString("cadrefileid.person.name");
                if (HRStringUtils.isNotEmpty(name)) {
                    String caption = ResManager.loadKDString("%s的干部任免审批表",
                        "AppEdiFormPlugin_0", "sihc-soebs-formplugin",
                        appEdiFormDyn.getString("cadrefileid.person.name"));
                    parameter.setCaption(caption);
                } else {
                    name = appEdiFormDyn.getString("username");
                    if (HRStringUtils.isNotEmpty(name)) {
                        String caption = ResManager.loadKDString("%s的干部任免审批表",
                            "AppEdiFormPlugin_0", "sihc-soebs-formplugin", name);
                        parameter.setCaption(caption);
                    }
                }
            }
        }
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        //是否是任免记录
        String personList = (String)formShowParameter.getCustomParam("param_personlist");
        LOGGER.info("AppEdiFormPlugin.afterCreateNewData");
        // Only pages opened with a JSON person list take this path; it fills the new record from
        // the first Person in that list. Such pages use bar_modification as their modify button,
        // so bar_modify is hidden and the choice is cached for setViewPageBtnField.
        if (personList != null) {
            LOGGER.info("AppEdiFormPlugin.afterCreateNewData personList is null");
            this.getView().setVisible(Boolean.FALSE, new String[]{"bar_modify"});
            this.getView().getPageCache().put("BAR_MODIFIY", "bar_modification");
            List<Person> personObject = JSON.parseArray(personList, Person.class);
            Object personObj = formShowParameter.getCustomParam("personid");
            Object employeeObj = formShowParameter.getCustomParam("employeeid");
            Object resource = formShowParameter.getCustomParam("resource");
            // The resource parameter is copied into the model so that later events, such as
            // beforeBindData and clickCheck, read it from the record.
            this.getView().getModel().setValue("resource", resource);
            Object billId = formShowParameter.getCustomParam("billid");
            // The bill id is kept only for resource "1"; a missing billid parameter becomes 0.
            if (resource != null && "1".equals(resource.toString())) {
                this.getView().getModel().setValue("billid", billId != null ? Long.parseLong(billId.toString()) : 0L);
            }

            // Missing personid or employeeid parameters are passed to the service as 0.
            APP_EDI_FORM_SERVICE.setPageHideFieldInfo(this.getView(), personObj != null ? Long.parseLong(personObj.toString()) : 0L, employeeObj != null ? Long.parseLong(employeeObj.toString()) : 0L);
            // An empty list leaves the form values unset, and only the first entry is used even
            // when the list holds several persons.
            if (personObject.size() > 0) {
                APP_EDI_FORM_SERVICE.setAppEdiFormValue(this.getView(), personObject.get(0));
            }
        }
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // Resets the buttons to the view layout before data is bound; this also caches
        // CACHE_ISPAGEEDIT as "0".
        setViewPageBtnField();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String personList = (String)formShowParameter.getCustomParam("param_personlist");
        LOGGER.info("beforeBindData personList： {}",personList);
        String resource = getModel().getDataEntity().getString("resource");
        long appRemId = getModel().getDataEntity().getLong("billid");
        LOGGER.info("AppEdiFormPlugin.beforeBind appRemId： {}", appRemId);
        AppEdiRecordDomainService appEdiRecordDomainService = new AppEdiRecordDomainService();
        // Looks up effective appointment and removal records for the stored billid, which is 0
        // when none was set; the result decides whether a resource "1" form is rebuilt from
        // current data.
        DynamicObject[] appRemEffective = appEdiRecordDomainService.getAppRemEffective(Lists.newArrayList(appRemId));
        if (HRStringUtils.isEmpty(resource)) {
            // 来源为空时阻止操作，提示数据已发生变化
            this.getView().showErrorNotification(ResManager.loadKDString("数据已发生变化，请重新操作。",
                "AddBakCadrePeriodPlugin_23", "sihc-soebs-formplugin"));
            // Returning here also skips the resume preview, the family-entry padding and the
            // resume exception check further down.
            return;
        }
        // Three mutually exclusive refresh paths: a resource "1" record with an effective
        // appointment record and an outsider record are both regenerated from the current data
        // entity, while a record opened without a person list is rebuilt from its person and
        // employee ids. Any other case keeps the loaded values.
        if ("1".equals(resource) && ArrayUtils.isNotEmpty(appRemEffective)) {
            //重新生成最新数据
            List<Person> curAppEdiObjPersonList =
                AppointEdiFormHelper.genPersonObjectByDyn(Lists.newArrayList(this.getModel().getDataEntity(true)),
                    "1");
            APP_EDI_FORM_SERVICE.setRealTimeAppEdiFormValue(this.getView(), curAppEdiObjPersonList.get(0));
            LOGGER.info("beforeBindData resource： {}", resource);
        } else if (outsider()) {
            LOGGER.info("AppEdiFormPlugin.beforeBindData outsider");
            List<Person> curAppEdiObjPersonList =
                AppointEdiFormHelper.genPersonObjectByDyn(Lists.newArrayList(this.getModel().getDataEntity(true)),
                    "1");
            APP_EDI_FORM_SERVICE.setRealTimeAppEdiFormValue(this.getView(), curAppEdiObjPersonList.get(0));
        } else if (personList == null) {
            LOGGER.info("AppEdiFormPlugin.beforeBindData personList == null");
            // Records opened without a person list use bar_modify as their modify button, the
            // opposite of the choice made in afterCreateNewData.
            this.getView().setVisible(Boolean.FALSE, new String[]{"bar_modification"});
            this.getView().getPageCache().put("BAR_MODIFIY", "bar_modify");
            DynamicObject dataEntity = this.getView().getModel().getDataEntity(true);
            List<Map<String, Object>> personParam = Lists.newArrayListWithExpectedSize(16);
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
            // Builds a single-entry parameter list for the helper; a stored id of 0 is passed as
            // null rather than 0.
            map.put("personid", dataEntity.getLong("personid") == 0 ? null : dataEntity.getLong("personid"));
            LOGGER.info("beforeBindData personid： {}", dataEntity.getLong("personid"));
            map.put("employeeid", dataEntity.getLong("employeeid") == 0 ? null : dataEntity.getLong("employeeid"));
            map.put("resource", dataEntity.getString("resource"));
            personParam.add(map);
            List<Person> personObject = AppointEdiFormHelper.getPersonObject(personParam);
            if (personObject.size() > 0) {
                String isEdit = this.getView().getModel().getDataEntity().getString("isedit");
                Person person = personObject.get(0);
                // When the record was already saved by this form (isedit "1", set during
                // savedonothing), the user's age-calculation time and fill-in date replace the
                // freshly computed ones.
                if ("1".equals(isEdit)) {
                    person.setJiSuanNianLingShiJian(this.getView().getModel().getDataEntity().getString("calagetime"));
                    person.setTianBiaoShiJian(this.getView().getModel().getDataEntity().getString("writedate"));
                }
                AppEdiRecQueryService appEdiRecQueryService = new AppEdiRecQueryService();
                // If a stored approval-form record exists for this person, resource and bill, the
                // fields listed in modfieldjson are copied from it back into the model before the
                // refresh call. propertyChanged fills that list as the user edits fields.
                DynamicObject appEdiDynObj = appEdiRecQueryService.queryAppSPB(dataEntity.getLong("personid"), resource, appRemId);
                if (appEdiDynObj != null) {//如果存在任免表单数据
                    String modJson = this.getView().getModel().getDataEntity(true).getString("modfieldjson");
                    // The checks are substring tests on the comma-joined modfieldjson list built
                    // by setModJsonField; for example "gender,idcard" restores only gender and
                    // idcard.
                    if (modJson.contains("gender")) {
                        this.getView().getModel().setValue("gender", appEdiDynObj.getString("gender"));
                    }
                    if (modJson.contains("heacondition")) {
                        this.getView().getModel().setValue("heacondition", appEdiDynObj.getString("heacondition"));
                    }
                    if (modJson.contains("proprofession")) {
                        this.getView().getModel().setValue("proprofession", appEdiDynObj.getString("proprofession"));
                    }
                    if (modJson.contains("rewandpun")) {
                        this.getView().getModel().setValue("rewandpun", appEdiDynObj.getString("rewandpun"));
                    }
                    if (modJson.contains("assreasons")) {
                        this.getView().getModel().setValue("assreasons", appEdiDynObj.getString("assreasons"));
                    }
                    if (modJson.contains("idcard")) {
                        this.getView().getModel().setValue("idcard", appEdiDynObj.getString("idcard"));
                    }
                    if (modJson.contains("joinpartydate")) {
                        this.getView().getModel().setValue("joinpartydate", appEdiDynObj.getString("joinpartydate"));
                    }
                }
                APP_EDI_FORM_SERVICE.setRealTimeAppEdiFormValue(this.getView(), person);
            }
        }
        // 家庭成员信息
        APP_EDI_FORM_SERVICE.setEditFamEntity(this.getView());
        // Rebuilds the read-only resume view from the resume entry once the values above are in
        // place.
        setResViewEntity();
        // 家庭成员分录至少显示10行
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        if (entryEntity == null || entryEntity.size() == 0) {
            this.getModel().batchCreateNewEntryRow("entryentity", 10);
        } else {
            // For example 3 family rows gain 7 blank ones, while 12 rows are left as they are.
            int size = entryEntity.size();
            if (size < 10) {
                this.getModel().batchCreateNewEntryRow("entryentity", 10 - size);
            }
        }
        APP_EDI_FORM_SERVICE.getResIsUpdate(this.getView());
        APP_EDI_FORM_SERVICE.getFamIsUpdate(this.getView());
        // The exception check runs once per cycle: the close_know callback stores "1" before
        // invoking modify, so the bind after that callback removes the marker instead of checking
        // again.
        String knowPage = this.getView().getPageCache().get("close_know");
        if (knowPage != null && HRStringUtils.equals("1", knowPage)) {
            this.getView().getPageCache().remove("close_know");
        } else {
            CloseCallBack closeCallBack = new CloseCallBack(this, "close_know");
            APP_EDI_FORM_SERVICE.checkResEntryException(this.getView(), closeCallBack);
        }
        // Outsider records never show the resume and family update controls, whatever their source
        // or status.
        if (this.outsider()) {
            this.getView().setVisible(Boolean.FALSE,
                    new String[]{"bar_modification", "labupdate", "labconupdflag", "famupdbtnflex", "resetconentry"});
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Applies the source and status visibility rules. It then snapshots the resume and family
        // entries into the page cache for the update dialogs and for closed_update.
        setVisibleAndEnableForCadreAndProcess();
        setPageInfoCache();
    }

    /**
     * Stores Base64-serialized copies of the resume and family entries in the page cache, plus the
     * resume row count. labupdate and labfamupdate pass these snapshots to their dialogs, and
     * closed_update reads dataRowNumFlag to know how many rows existed. An empty entry stores
     * null, and for the resume a count of "0".
     */
    private void setPageInfoCache() {
        DynamicObjectCollection conDynObjColl =
            this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("conentryentity");
        if (conDynObjColl.size() > 0) {
            this.getView().getPageCache().put("dataRowNumFlag", String.valueOf(conDynObjColl.size()));
            this.getView().getPageCache().put("conentryCache",
                SerializationUtils.serializeToBase64(conDynObjColl));
        } else {
            this.getView().getPageCache().put("conentryCache", null);
            this.getView().getPageCache().put("dataRowNumFlag", "0");
        }

        DynamicObjectCollection familyDOC =
            this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        if (familyDOC.size() > 0) {
            this.getView().getPageCache().put("familyDOCCache", SerializationUtils.serializeToBase64(familyDOC));
        } else {
            this.getView().getPageCache().put("familyDOCCache", null);
        }
    }

    /**
     * Reverses the family snapshot written by setPageInfoCache; returns null when no snapshot or
     * an empty one was cached.
     */
    private DynamicObjectCollection getfamilyDOCByCache() {
        DynamicObjectCollection dynObjColl = null;
        String familyDOCCache = this.getView().getPageCache().get("familyDOCCache");
        if (familyDOCCache != null) {
            dynObjColl = (DynamicObjectCollection)SerializationUtils.deSerializeFromBase64(familyDOCCache);
        }
        return dynObjColl;
    }

    /**
     * Applies visibility rules in sequence, so a later rule overrides an earlier one for the same
     * control. A missing resource or persource defaults to "0" and a missing appremstatus to "A".
     * For example, resource "1", persource "0" and status "C" hide the edit and archive buttons,
     * while status "B" shows the resume update label and reset link unless a later rule hides
     * them.
     */
    private void setVisibleAndEnableForCadreAndProcess() {
        String resource = this.getModel().getDataEntity().getString("resource");
        LOGGER.info("setVisibleAndEnableForCadreAndProcess resource is : {}", resource);
        if (resource == null) {
            resource = "0";
        }
        String persource = this.getModel().getDataEntity().getString("persource");
        LOGGER.info("setVisibleAndEnableForCadreAndProcess persource is : {}", persource);
        if (persource == null) {
            persource = "0";
        }
        String datastatus = this.getModel().getDataEntity().getString("datastatus");
        LOGGER.info("setVisibleAndEnableForCadreAndProcess datastatus is : {}", datastatus);
        String appremstatus = this.getModel().getDataEntity().getString("appremstatus");
        LOGGER.info("setVisibleAndEnableForCadreAndProcess appremstatus is : {}", appremstatus);
        if (appremstatus == null) {
            appremstatus = "A";
        }
        // 来源任免或流程，非外部人员
        if (HRStringUtils.equals(resource, "1") && HRStringUtils.equals(persource, "0")) {
            if (!appremstatus.equals("C") && !appremstatus.equals("D")) {
                if (appremstatus.equals("A") || appremstatus.equals("B")) {
                    this.getView().setVisible(Boolean.TRUE, new String[]{"labupdate", "labconupdflag", "resetconentry"});
                }
            } else {
                this.getView().setVisible(Boolean.FALSE, new String[]{"bar_modification", "bar_modify", "bar_plafile",
                        "labupdate", "labconupdflag", "famupdbtnflex", "resetconentry"});
            }
        } else if (HRStringUtils.equals(resource, "0")) {// 来源干部管理
            this.getView().setVisible(Boolean.TRUE, new String[]{"labupdate", "labconupdflag"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"resetconentry"});
        }
        if (this.getView().getFormShowParameter().getStatus() == OperationStatus.VIEW &&
                HRStringUtils.equals(resource, "2")) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"resetconentry"});
        }
        // True for resource "2" and for outsider records of resource "1"; those get the add
        // controls only in edit mode and lose the reset link. Cadre-managed (resource "0") and
        // internal resource "1" records instead hide each card row's type field and keep its dates
        // editable.
        if (!HRStringUtils.equals(resource, "0") && (!HRStringUtils.equals(resource, "1") || persource.equals("1"))) {
            if (this.getView().getFormShowParameter().getStatus() == OperationStatus.EDIT) {
                this.getView().setVisible(Boolean.TRUE, new String[]{"vectorap"});
                this.getView().setVisible(Boolean.TRUE, new String[]{"labadd"});
                this.getView().setVisible(Boolean.FALSE, new String[]{"resetconentry"});
            }
        } else {
            this.getView().setVisible(Boolean.TRUE, new String[]{"vectorap"});
            this.getView().setVisible(this.getView().getFormShowParameter().getStatus() == OperationStatus.EDIT, new String[]{"labadd"});
            CardEntry cardEntry = this.getControl("conentryentity");
            int length = cardEntry.getEntryData().getDataEntitys().length;
            for (int row = 0; row < length; row++) {
                cardEntry.setChildVisible(false, row, new String[]{"contype"});
                cardEntry.setChildEnable(true, row, new String[]{"constartdate", "conenddate"});
            }
        }
        if (HRStringUtils.equals(resource, "1") && HRStringUtils.equals(persource, "1")) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"resetconentry"});
        }
        // The resume update label only stays visible when the entry differs from the person's
        // system resume.
        if (!checkIsShowConentryLable()) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"labupdate", "labconupdflag"});
        }
        // 来源任免，并且数据状态为0
        if (HRStringUtils.equals(resource, "1") && HRStringUtils.equals(datastatus, "0")) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"bar_modification", "bar_modify", "bar_plafile",
                    "labupdate", "labconupdflag", "famupdbtnflex", "resetconentry"});
        }
        // 来源任免流程的外部人员，编辑态显示增加按钮
        if (HRStringUtils.equals(resource, "1") && persource.equals("1") &&
                this.getView().getFormShowParameter().getStatus() == OperationStatus.EDIT) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"vectorap"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"labadd"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"resetconentry"});
        }
        // 来源任免流程的外部人员，任免状态为C或D时隐藏编辑相关按钮
        if (HRStringUtils.equals(resource, "1") && HRStringUtils.equals(persource, "1") &&
                (appremstatus.equals("C") || appremstatus.equals("D"))) {
            this.getView().setVisible(Boolean.FALSE,
                new String[]{"bar_modification", "bar_modify", "bar_plafile", "labupdate", "labconupdflag",
                    "famupdbtnflex", "resetconentry"});
            LOGGER.info("setVisibleAndEnableForCadreAndProcess outer");
        }
    }

    /**
     * Converts each resume row into an Experience with yyyy.MM date strings (an empty string for a
     * missing date) and compares the list with the person's stored resume. Returns true only when
     * the stored resume is non-empty and comResumeExpList reports at least one item. With no
     * stored resume, the result is false whatever the entry holds.
     */
    private boolean checkIsShowConentryLable() {
        boolean res = false;
        DynamicObject dataEntity = this.getView().getModel().getDataEntity(true);
        DynamicObjectCollection conDynObjColl = dataEntity.getDynamicObjectCollection("conentryentity");
        List<Experience> oldExp = AppointEdiFormHelper.getResumeExpListNoHandle(dataEntity.getLong("personid"));
        if (oldExp.size() > 0) {
            List<Experience> newExp = new ArrayList<>(conDynObjColl.size());
            for (DynamicObject resDynObj : conDynObjColl) {
                Experience experience = new Experience();
                experience.setStartDateTime(resDynObj.get("constartdate") != null ? DateUtils.getLocalDateStr(resDynObj.getDate("constartdate"), "yyyy.MM") : "");
                experience.setEndDateTime(resDynObj.get("conenddate") != null ? DateUtils.getLocalDateStr(resDynObj.getDate("conenddate"), "yyyy.MM") : "");
                experience.setSinExperience(resDynObj.getString("concontent"));
                experience.setConType(resDynObj.getString("contype"));
                experience.setBoId("1");
                newExp.add(experience);
            }
            List<Experience> experiences = AppointEdiFormHelper.comResumeExpList(oldExp, newExp);
            if (experiences.size() > 0) {
                res = true;
            }
        }
        return res;
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        // Reset only asks for confirmation here; the reload itself happens in confirmCallBack
        // under resetCallBack.
        if ("resetconentry".equals(key)) {
            if (!clickCheck()) {
                return;
            }
            this.getView().showConfirm(
                ResManager.loadKDString("重置会清除页面数据，重新获取系统中的教育经历、前工作经历和任职经历并显示，确认重置吗？",
                    "AppEditFormPlugin_0", "sihc-soebs-formplugin"), MessageBoxOptions.OKCancel,
                new ConfirmCallBackListener("resetCallBack", this));
        } else if ("labupdate".equals(key)) {
            if (!clickCheck()) {
                return;
            }
            // Requires the modify permission; on failure the error is shown and no dialog opens.
            String errorMsg = APP_EDI_FORM_SERVICE.checkPermission("modify", this.getView());
            if (HRStringUtils.isNotEmpty(errorMsg)) {
                this.getView().showErrorNotification(errorMsg);
                return;
            }
            Map<String, Object> map = new HashMap<>(1);
            // The dialog receives the snapshot cached by setPageInfoCache at the last bind or
            // save, not the live entry.
            map.put("param_dataflag", this.getView().getPageCache().get("conentryCache"));
            map.put("param_personid", this.getView().getModel().getDataEntity().get("personid"));
            // 添加任免简历历史上最新日期
            String resumeUpdateMaxDate = this.getPageCache().get("resumeUpdateMaxDate");
            // The assert only runs when the JVM has assertions enabled; otherwise an empty date is
            // passed on unchanged. afterDoOperation clears this key after each successful save.
            assert HRStringUtils.isNotEmpty(resumeUpdateMaxDate);
            map.put("resumeUpdateMaxDate", resumeUpdateMaxDate);
            LOGGER.info("click personid: {}", this.getView().getModel().getDataEntity().get("personid"));
            // The dialog's return data arrives in closedCallBack under closed_update.
            CloseCallBack closeCallBack = new CloseCallBack(this, "closed_update");
            FormShowParameter parameter =
                APP_EDI_FORM_SERVICE.showFormParamPage("soebs_appediresupdate", closeCallBack, map);
            this.getView().showForm(parameter);
        } else if ("labfamupdate".equals(key)) {
            if (!clickCheck()) {
                return;
            }
            String errorMsg = APP_EDI_FORM_SERVICE.checkPermission("modify", this.getView());
            if (HRStringUtils.isNotEmpty(errorMsg)) {
                this.getView().showErrorNotification(errorMsg);
                return;
            }
            Map<String, Object> map = new HashMap<>(1);
            map.put("param_dataflag", this.getView().getPageCache().get("familyDOCCache"));
            map.put("param_fammem", this.getView().getPageCache().get("cache_fammem"));
            // A missing modification time falls back to the current time, formatted as yyyy-MM-dd
            // HH:mm:ss.
            Date date = this.getView().getModel().getDataEntity(true).getDate("modifytime");
            String modifytime = HRDateTimeUtils.format(date != null ? date : new Date(),
                "yyyy-MM-dd HH:mm:ss");
            map.put("param_modifytime", modifytime);
            // Results come back through closedCallBack under closed_famupdate.
            CloseCallBack closeCallBack = new CloseCallBack(this, "closed_famupdate");
            FormShowParameter parameter = APP_EDI_FORM_SERVICE.showFormParamPage("soebs_appedifamupdate",
                closeCallBack, map);
            this.getView().showForm(parameter);
        }
    }

    /**
     * The record is re-read from the database so changes made elsewhere are detected. A missing
     * record returns false without a message, unless the form was never stored (id 0): that one
     * passes and is saved as a new record.
     */
    private boolean clickCheck() {
        boolean res = true;
        // The resource comes from the model, while the statuses checked below come from the
        // freshly queried record.
        String resource = this.getModel().getDataEntity().getString("resource");
        Long id = this.getModel().getDataEntity().getLong("id"); // 当前表Id
        AppEdiRecQueryService appEdiRecQueryService = new AppEdiRecQueryService();
        DynamicObject appEdiRec = appEdiRecQueryService.queryAppEdiRec(id);
        if (HRObjectUtils.isEmpty(appEdiRec)) {
            return id == 0L;
        }
        String datastatus = appEdiRec.getString("datastatus");
        String appremStatus = appEdiRec.getString("appremstatus");
        // The datastatus check only runs when the record has no appremstatus. For example resource
        // "1", appremstatus "B" and datastatus "0" passes, because the first branch is taken and B
        // is not blocked; non-"1" resources always pass once the record exists.
        if (appremStatus != null && HRStringUtils.equals(resource, "1")) {
            if (appremStatus.equals("C") || appremStatus.equals("D")) {
                this.getView().showTipNotification(ResManager.loadKDString("任免状态发生变化，请刷新页面。", "AppEdiFormPlugin_34", "sihc-soebs-formplugin"));
                res = false;
            }
        } else if (HRStringUtils.equals(resource, "1") && HRStringUtils.equals(datastatus, "0")) {
            this.getView().showTipNotification(ResManager.loadKDString("数据状态发生变化，请刷新页面。", "AppEdiFormPlugin_35", "sihc-soebs-formplugin"));
            res = false;
        }
        return res;
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only a "yes" result acts; any other answer leaves the form as it is.
        if ("resetCallBack".equals(callBackId) && "yes".equalsIgnoreCase(messageBoxClosedEvent.getResultValue())) {
            String errorMsg = APP_EDI_FORM_SERVICE.checkPermission("modify", this.getView());
            if (HRStringUtils.isNotEmpty(errorMsg)) {
                this.getView().showErrorNotification(errorMsg);
                return;
            }
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            String personList = (String)formShowParameter.getCustomParam("param_personlist");
            List<Experience> oldExp = new ArrayList<>(1);
            // The system resume is loaded only for forms opened without a person list; otherwise
            // oldExp stays empty and the reset just clears the entry.
            if (personList == null) {
                DynamicObject dataEntity = this.getView().getModel().getDataEntity(true);
                Long personId = dataEntity.getLong("personid");
                if (personId != null) {
                    oldExp = AppointEdiFormHelper.getResumeExpList(personId);
                }
            }
            // Rows are removed before recreation so that the entry ends up holding exactly the
            // system resume, one row per Experience.
            this.getView().getModel().deleteEntryData("conentryentity");
            for (Experience exp : oldExp) {
                TableValueSetter fieldInfo = new TableValueSetter();
                // Date strings are parsed with yyyy.MM, so "2015.03" becomes a date in March 2015;
                // empty strings become null.
                fieldInfo.addField("constartdate",
                    HRStringUtils.isEmpty(exp.getStartDateTime()) ? null : DateUtils.parseDate(exp.getStartDateTime(),
                        "yyyy.MM"));
                fieldInfo.addField("conenddate",
                    HRStringUtils.isEmpty(exp.getEndDateTime()) ? null : DateUtils.parseDate(exp.getEndDateTime(),
                        "yyyy.MM"));
                fieldInfo.addField("concontent", exp.getSinExperience());
                fieldInfo.addField("contype", exp.getConType());
                ((AbstractFormDataModel)this.getModel()).batchCreateNewEntryRow("conentryentity", fieldInfo);
            }
            this.getView().updateView("conentryentity");
            // Switching to edit mode lets the user review and save the reloaded rows; visibility
            // is then reapplied for the new status.
            this.getView().invokeOperation("modificationdo");
            setVisibleAndEnableForCadreAndProcess();
        } else if ("checkResDateCallBack".equals(callBackId) && "yes".equalsIgnoreCase(messageBoxClosedEvent.getResultValue())) {
            String opKey = messageBoxClosedEvent.getCustomVaule();
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("confirmYes", "yes");
            this.getView().invokeOperation(opKey, operateOption);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        //操作鉴权
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        OperateOption operateOption = operate.getOption();
        String appointingFormParam = (String)this.getView().getFormShowParameter().getCustomParam("formId");
        // Pages opened with formId soebs_appediformview check permission against the record id
        // through the form operation; all others mark the page with formtype "1" and check through
        // the view.
        boolean isAppointingForm = "soebs_appediformview".equals(appointingFormParam);
        LOGGER.info("AppEdiFormPlugin.beforeDoOperation.appointingFormParam: {}, operateKey: {}, isAppointingForm: {}", appointingFormParam, operateKey, isAppointingForm);
        // A failed check cancels the operation before the switch, so none of the case handling
        // below runs.
        if (Arrays.asList(OPERATE_KEY).contains(operateKey)) {
            String errorMsg;
            if (isAppointingForm) {
                FormOperate formOperate = (FormOperate) args.getSource();
                long pkId = this.getModel().getDataEntity().getLong("id");
                errorMsg = APP_EDI_FORM_SERVICE.checkPermission(formOperate, operateKey, pkId);
            } else {
                this.getView().getFormShowParameter().setCustomParam("formtype", "1");
                errorMsg = APP_EDI_FORM_SERVICE.checkPermission(operateKey, this.getView());
            }
            if (HRStringUtils.isNotEmpty(errorMsg)) {
                this.getView().showErrorNotification(errorMsg);
                args.setCancel(true);
                return;
            }
        }
        switch (operateKey) {
            case "changecadre":
                // Forwards the change to the parent page, reveals its panel and sends the parent's
                // pending actions along with this response.
                this.getView().getParentView().setVisible(Boolean.TRUE, new String[]{"flexpanelap"});
                this.getView().getParentView().invokeOperation("changecadre");
                this.getView().sendFormAction(this.getView().getParentView());
                break;
            case "changeapproval":
                // Shows a loading mask around a refresh of this form.
                this.getView().showLoading(new LocaleString(""));
                this.getView().invokeOperation("refresh");
                this.getView().hideLoading();
                break;
            case "modificationdo":
            case "modify":
                // Both edit entries re-read the record status first; isSavePlaFileBack "0" marks
                // the next save as a plain one, so saveCheck runs every check.
                if (!clickCheck()) {
                    args.setCancel(true);
                    return;
                }
                this.getView().getPageCache().put("isSavePlaFileBack", "0");
                break;
            case "savedonothing": {
                if (!clickCheck()) {
                    args.setCancel(true);
                    return;
                }
                // saveCheck returns true when a check failed or a confirmation is pending, and
                // either way this save is cancelled. A confirmed gap warning re-invokes
                // savedonothing with confirmYes.
                if (saveCheck(operateKey, operateOption)) {
                    args.setCancel(true);
                    return;
                }
                // Marks the record as edited by this form (isedit "1" is read in beforeBindData)
                // and resets its status to "A" before the copy.
                this.getView().getModel().setValue("datavertype", "1");
                this.getView().getModel().setValue("isedit", "1");
                this.getView().getModel().setValue("status", "A");
                APP_EDI_FORM_SERVICE.setDateEduDegResHideValue(this.getView());
                // The page switches back to the view layout before saving; afterDoOperation then
                // restores the status from CACHE_ISPAGEEDIT.
                setViewPageBtnField();
                DynamicObject dataEntityDynObj = this.getView().getModel().getDataEntity(true);
                long id = dataEntityDynObj.getLong("id");
                DynamicObject appEdiDynObj = null;
                LOGGER.info("beforeDoOperation appEdiDynObj id: {}", id);
                // Id 0 means the form was never stored, so a new empty record is filled; otherwise
                // the stored record is loaded and overwritten field by field.
                if (id == 0L) {
                    appEdiDynObj = APPEDIFORM_HELPER.generateEmptyDynamicObject();
                } else {
                    QFilter filter = new QFilter("id", "=", id);
                    appEdiDynObj = APPEDIFORM_HELPER.loadDynamicObject(filter.toArray());
                }
                String resource = (String) this.getView().getFormShowParameter().getCustomParam("resource");
                // Outsider records copy every field except id and return at once, skipping the
                // other save variants.
                if (outsider()) {
                    HRDynamicObjectUtils.copy(dataEntityDynObj, appEdiDynObj, Sets.newHashSet("id"));
                    APPEDIFORM_HELPER.saveOne(appEdiDynObj);
                    return;
                } else if (isAppointingForm) {
                    List<String> ignoreKeys = Arrays.asList("id", "nativeplace", "birthplace", "fulltimedu",
                        "fulltimedegr", "fullschooledu", "fullschooldegr", "inserviceedu", "inserviceedr", "inschooledu", "inschooledr",
                        "specialty");
                    HRDynamicObjectUtils.copy(dataEntityDynObj, appEdiDynObj, new HashSet<>(ignoreKeys));
                    APPEDIFORM_HELPER.save(new DynamicObject[]{appEdiDynObj});
                    break;
                } else if (HRStringUtils.equals("2", resource)){
                    APPEDIFORM_HELPER.saveOne(dataEntityDynObj);
                    break;
                }
                // The default path also keeps the stored username, birth date and nation in
                // addition to the place and education fields, so on this path these values are not
                // written from the page.
                List<String> ignoreKeys = Arrays.asList("id",
                    "username", "birthdate", "nation",
                    "nativeplace", "birthplace", "fulltimedu",
                    "fulltimedegr", "fullschooledu", "fullschooldegr",
                    "inserviceedu", "inserviceedr", "inschooledu",
                    "inschooledr", "specialty");
                HRDynamicObjectUtils.copy(dataEntityDynObj, appEdiDynObj, new HashSet<>(ignoreKeys));
                APPEDIFORM_HELPER.save(new DynamicObject[] {appEdiDynObj});
                break;
            }
            case "saveplafilever": {
                if (!clickCheck()) {
                    args.setCancel(true);
                    return;
                }
                if (saveCheck(operateKey, operateOption)) {
                    args.setCancel(true);
                    return;
                }
                // Save and archive first collects a version name from the archive page; the save
                // itself happens later in closedCallBack under closedsaveplafile.
                CloseCallBack closeCallBack = new CloseCallBack(this, "closedsaveplafile");
                Map<String, Object> savePlaMap = new HashMap<>(1);
                FormShowParameter saveFormShowParameter = APP_EDI_FORM_SERVICE.showFormParamPage("soebs_appediplafile", closeCallBack,
                        savePlaMap);
                saveFormShowParameter.setCustomParam("check_perm", "1");
                setPermParams(saveFormShowParameter);
                // isSavePlaFileBack "1" makes the savedonothing triggered from that callback skip
                // the id card and resume gap checks in saveCheck.
                this.getView().getPageCache().put("isSavePlaFileBack", "1");
                this.getView().showForm(saveFormShowParameter);
                break;
            }
            case "viewplafilever": {
                String resource = this.getModel().getDataEntity().getString("resource");
                ListShowParameter listShowParameter;
                // Resource "2" also needs query permission and lists the outer version entity;
                // other sources list soebs_appfileversion. Both lists receive page_resource,
                // fileId and formId.
                if (HRStringUtils.equals("2", resource)) {
                    String errorMsg = APP_EDI_FORM_SERVICE.checkPermission("query", this.getView());
                    if (HRStringUtils.isNotEmpty(errorMsg)) {
                        this.getView().showErrorNotification(errorMsg);
                        args.setCancel(true);
                        return;
                    }
                    listShowParameter = APP_EDI_FORM_SERVICE.showListFormParamPage("soebs_outerappfileversion", this.getView());
                } else {
                    listShowParameter = APP_EDI_FORM_SERVICE.showListFormParamPage("soebs_appfileversion", this.getView());
                }
                listShowParameter.setCustomParam("page_resource", this.getView().getFormShowParameter().getCustomParam("page_resource"));
                setPermParams(listShowParameter);
                this.getView().showForm(listShowParameter);
                break;
            }
            case "previewdo": {
                // Hidden date, education and resume fields are refreshed by the service before the
                // whole entity is serialized into param_dynobjflag for the preview page.
                APP_EDI_FORM_SERVICE.setDateEduDegResHideValue(this.getView());
                DynamicObject dataEntity = this.getView().getModel().getDataEntity(true);
                CloseCallBack preCloseCallBack = new CloseCallBack(this,
                        "closedsaveplafile");
                Map<String, Object> preMap = new HashMap<>(1);
                preMap.put("param_dynobjflag", SerializationUtils.serializeToBase64(dataEntity));
                preMap.put("fileId", this.getView().getFormShowParameter().getCustomParam("fileId"));
                preMap.put("resource", this.getView().getFormShowParameter().getCustomParam("resource"));
                preMap.put("formId", this.getView().getFormShowParameter().getCustomParam("formId"));
                FormShowParameter preFormShow = APP_EDI_FORM_SERVICE.showFormParamPage("soebs_preappediform",
                        preCloseCallBack, preMap);
                String personNum = this.getModel().getDataEntity().getString("personnum");
                // A record with no person number gets the external-person preview caption.
                if (StringUtils.isEmpty(personNum)) {
                    preFormShow.setCaption(ResManager.loadKDString("预览外部人员任免审批表",
                            "AppEdiFormPlugin_26", "sihc-soebs-formplugin"));
                }
                this.getView().showForm(preFormShow);
                break;
            }
            case "plafiledo": {
                // Archive only: closed_plafile stores a version without saving the form first.
                CloseCallBack closePlaCallBack = new CloseCallBack(this, "closed_plafile");
                Map<String, Object> plaMap = new HashMap<>(1);
                FormShowParameter parameter = APP_EDI_FORM_SERVICE.showFormParamPage("soebs_appediplafile", closePlaCallBack,
                    plaMap);
                parameter.setCustomParam("check_perm", "1");
                setPermParams(parameter);
                this.getView().showForm(parameter);
                break;
            }
            case "exportlrmx": {
                DynamicObject lrData = this.getView().getModel().getDataEntity(true);
                // Forms started from the appointment process (resource parameter "1") skip the
                // license check; any other source cancels the export when doCheckLicense fails.
                if (!HRStringUtils.equals((String)this.getView().getFormShowParameter().getCustomParam("resource"),
                    "1")
                    && !AppEdiFormCheckLicenseHelper.doCheckLicense(this.getView(), new DynamicObject[]{lrData},
                    operate.getOperateName().getLocaleValue())) {//不是任免流程发起的，需要校验授权
                    args.setCancel(true);
                    return;
                }
                List<Person> lrPersonList = AppointEdiFormHelper.genPersonObjectByDyn(Collections.singletonList(lrData),
                    "2");
                String downLoadUrl = AppointEdiFormHelper.appointEditorUrl(lrPersonList);
                this.getView().download(downLoadUrl);
                break;
            }
            case "exportword": {
                DynamicObject wordData = this.getView().getModel().getDataEntity(true);
                // Same license rule as exportlrmx; the Person list is built with the "3" argument
                // instead of "2" and yields a Word download URL.
                if (!HRStringUtils.equals((String)this.getView().getFormShowParameter().getCustomParam("resource"),
                    "1")
                    && !AppEdiFormCheckLicenseHelper.doCheckLicense(this.getView(), new DynamicObject[]{wordData},
                    operate.getOperateName().getLocaleValue())) {//不是任免流程发起的，需要校验授权
                    args.setCancel(true);
                    return;
                }
                List<Person> personList = AppointEdiFormHelper.genPersonObjectByDyn(Collections.singletonList(wordData),
                    "3");
                String wordUrl = AppointEdiFormHelper.appointEditorWordUrl(personList);
                // An empty URL means no Word file was produced, so a tip is shown instead of a
                // download.
                if (HRStringUtils.isNotEmpty(wordUrl)) {
                    this.getView().download(wordUrl);
                } else {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("Word生成失败，如需下载Word文件，请联系管理员。",
                                    "AppEdiFormPlugin_21", "sihc-soebs-formplugin"));
                }
                break;
            }
            case "donothing_cancel":
                // Cancel restores the view layout; after a successful cancel, afterDoOperation
                // refreshes the page to reload the stored data.
                setViewPageBtnField();
                // 取消编辑时释放锁
                MutexHelper.release(this.getView());
                break;
            case "donothing_close": {
                // The dirty flag is cleared so the close does not see pending changes; pages from
                // cadre management (resource "0") close their parent too.
                this.getView().getModel().setDataChanged(false);
                this.getView().close();
                Object resource = this.getView().getFormShowParameter().getCustomParam("resource");
                if (resource != null && "0".equals(resource.toString())) {
                    this.getView().getParentView().close();
                    this.getView().sendFormAction(this.getView().getParentView());
                }
                break;
            }
            // 修改信息操作跳过数据权限校验
            case "modifyinfo": {
                // After this operation succeeds, afterDoOperation opens the cadre file detail tab.
                FormOperate formOperate = (FormOperate) args.getSource();
                formOperate.getOption().setVariableValue("skipCheckDataPermission", String.valueOf(true));
                break;
            }
            default:
                break;
        }
    }

    /**
     * Copies fileId and formId from this page's parameters onto a child page; used for the archive
     * page and the version list.
     */
    private void setPermParams(FormShowParameter parameter) {
        parameter.setCustomParam("fileId", this.getView().getFormShowParameter().getCustomParam("fileId"));
        parameter.setCustomParam("formId", this.getView().getFormShowParameter().getCustomParam("formId"));
    }

    /**
     * Outsider means persource "1"; an empty or any other persource counts as internal.
     */
    private boolean outsider() {
        String perSource = this.getModel().getDataEntity().getString("persource");
        return "1".equals(perSource);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // 暂存成功
        if ("savedonothing".equals(operateKey) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            setResViewEntity();
            // cache_issaveplabtn is set by the closedsaveplafile callback, whose own success
            // notice replaces the save message; the flag is then cleared so later saves show
            // theirs.
            if (this.getView().getPageCache().get("cache_issaveplabtn") != null) {
                afterDoOperationEventArgs.getOperationResult().setShowMessage(false);
                this.getView().getPageCache().put("cache_issaveplabtn", null);
            }
            DynamicObject dataEntity = this.getView().getModel().getDataEntity(true);
            String resource = (String)this.getView().getFormShowParameter().getCustomParam("resource");
            String perSource = this.getModel().getDataEntity().getString("persource");
            String dataStatus = this.getModel().getDataEntity().getString("datastatus");
            // Current position data is refreshed only for internal records outside resource "2"
            // whose datastatus is not "0".
            if (!HRStringUtils.equals("2", resource) && !"1".equals(perSource)
                && !HRStringUtils.equals("0", dataStatus)) {
                // 暂存后更新现任职信息
                APP_EDI_FORM_DOMAIN_SERVICE.updateAppEdiFormCurData(dataEntity);
            }
            // pageCache中的任免简历日期只使用一次，用后清除
            String resumeUpdateMaxDate = this.getView().getPageCache().get("resumeUpdateMaxDate");
            if (HRStringUtils.isNotEmpty(resumeUpdateMaxDate)) this.getView().getPageCache().put("resumeUpdateMaxDate", null);
            // 家庭成员同上
            String familyMemberCache = this.getView().getPageCache().get("cache_fammem");
            // Once the cached family members were saved, the family update controls are hidden and
            // the cache is cleared.
            if (HRStringUtils.isNotEmpty(familyMemberCache)) {
                this.getView().getPageCache().put("cache_fammem", null);
                this.getView().setVisible(Boolean.FALSE, new String[]{"famupdbtnflex"});
            }
            // Snapshots are retaken from the saved entries, and the refreshed page starts without
            // pending changes.
            setPageInfoCache();
            this.getView().getModel().setDataChanged(false);
            this.getView().invokeOperation("refresh");
        } else if ("savedonothing".equals(operateKey) && !afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            // A failed save goes back to edit mode, because the before-save step had already
            // switched the buttons to the view layout.
            this.getView().invokeOperation("modificationdo");
        } else if ("modify".equals(operateKey) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            setEditPageBtnField();
            this.getView().getModel().setDataChanged(false);
            setVisibleAndEnableForCadreAndProcess();
        } else if ("modificationdo".equals(operateKey) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            setEditPageBtnField();
            this.getView().getModel().setDataChanged(false);
        } else if (HRStringUtils.equals("modifyinfo",operateKey) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            showCadreFileDetailForm();
        } else if (HRStringUtils.equals("donothing_cancel",operateKey) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            this.getView().invokeOperation("refresh");
        }
        // 按页面编辑标记恢复页面状态
        String isPageEdit = this.getView().getPageCache().get("CACHE_ISPAGEEDIT");
        // Reapplies the status chosen by the last call of setViewPageBtnField ("0") or
        // setEditPageBtnField ("1"); a missing flag counts as edit.
        if ("0".equals(isPageEdit)) {
            this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
        } else {
            this.getView().getFormShowParameter().setStatus(OperationStatus.EDIT);
        }
    }

    /**
     * @Description: 打开干部信息页签
     */
    private void showCadreFileDetailForm() {
        // 构建参数
        FormShowParameter pageFormShowParameter = new FormShowParameter();
        // The multi-view configuration id is passed to the detail page and also selects the
        // file-type name for the tab caption.
        Long cnfId = MultiViewConfigEnum.CADREFILE.getId();
        pageFormShowParameter.setCustomParam("cnfId", cnfId);
        // 获取干部信息ID
        long fileId = this.getView().getModel().getDataEntity().getLong("cadrefileid.id");
        // 如果界面没有干部信息Id，去查询干部信息
        if (fileId == 0) {
            long personId = this.getModel().getDataEntity().getLong("personid");
            fileId = CADRE_FILE_QUERY_SERVICE.getCadreByPerson(personId);
        }
        LOGGER.info("showCadreFileDetailForm cadrefile id : {}", fileId);
        pageFormShowParameter.setCustomParam("fileId", fileId);
        pageFormShowParameter.setCustomParam("billFormId", "soebs_cadrefile");
        pageFormShowParameter.setCustomParam("isOnlyView", "false");
        // 标识数据来源
        pageFormShowParameter.setCustomParam("dataresource", "1");
        pageFormShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        pageFormShowParameter.setFormId("soebs_cadrefiledetail");
        // 干部信息名称
        HRBaseServiceHelper configHelper = new HRBaseServiceHelper("soebs_multiviewconfig");
        // The caption joins the file-type name and the person name with a dash; for example type A
        // and person B give "A-B".
        DynamicObject cnfDynamicObject = configHelper.queryOne("erfiletype.name", cnfId);
        String typeName = cnfDynamicObject.getString("erfiletype.name");
        // 干部人员名称
        HRBaseServiceHelper fileHelper =new HRBaseServiceHelper("soebs_cadrefile");
        DynamicObject fileDynamicObject = fileHelper.queryOne("person.name", fileId);
        String personName = fileDynamicObject.getString("person.name");
        // 页签标题
        String caption =
                MessageFormat.format(
                        ResManager.loadKDString(
                                "{0}-{1}",
                                "CadreFileListPlugin_10",
                                "sihc-soebs-formplugin"),
                        typeName, personName);
        pageFormShowParameter.setCaption(caption);
        // The page id is this page's id with the file id appended as text, so opening the same
        // file again from this page yields the same id.
        pageFormShowParameter.setPageId(this.getView().getPageId() + fileId);
        this.getView().showForm(pageFormShowParameter);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        String isPageEdit = this.getView().getPageCache().get("CACHE_ISPAGEEDIT");
        // In view mode the dirty flag is cleared, so closing a read-only page is not treated as
        // having unsaved changes.
        if ("0".equals(isPageEdit)) {
            this.getView().getModel().setDataChanged(false);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // close_know is handled before the return-data check because that page may close without
        // returning anything. The marker makes the next beforeBindData skip the exception check,
        // and modify opens edit mode.
        if ("close_know".equals(actionId)) {
            this.getView().getPageCache().put("close_know", "1");
            this.getView().invokeOperation("modify");
        }
        Object returnData = closedCallBackEvent.getReturnData();
        if (returnData == null) {
            return;
        }
        // Every remaining action expects the child page to return a map of strings.
        Map<String, String> map = (Map<String, String>)returnData;// NOSONAR
        if ("closedsaveplafile".equals(actionId)) {
            // Sets the flag that suppresses the save message, saves through savedonothing, then
            // stores the version with the name, number and description entered on the archive
            // page.
            this.getView().getPageCache().put("cache_issaveplabtn", "1");
            this.getView().invokeOperation("savedonothing");
            APP_EDI_FORM_DOMAIN_SERVICE.saveAppEdiPalFileVerForm(this.getView().getModel().getDataEntity(true),
                map.get("name"), map.get("number"), map.get("description"));
            this.getView().showSuccessNotification(
                ResManager.loadKDString("保存并存档成功。", "AppEdiFormPlugin_1", "sihc-soebs-formplugin"));
        } else if ("closed_plafile".equals(actionId)) {
            APP_EDI_FORM_DOMAIN_SERVICE.saveAppEdiPalFileVerForm(this.getView().getModel().getDataEntity(true),
                map.get("name"), map.get("number"), map.get("description"));
            this.getView()
                .showSuccessNotification(ResManager.loadKDString("存档成功。", "AppEdiFormPlugin_2", "sihc-soebs-formplugin"));
        } else if ("closed_update".equals(actionId)) {
            String dynStr = map.get("return_dataflag");
            //先解析，删除需要被替换的多余行
            List<DynamicObject> dynObjList = (List<DynamicObject>)SerializationUtils.deSerializeFromBase64(dynStr);
            if (dynObjList.size() > 0) {
                // dataRowNumFlag is the resume row count cached by setPageInfoCache. Rows from
                // index count minus one to the end are deleted and the returned rows appended; for
                // example a count of 3 with 5 current rows deletes rows 2, 3 and 4 and keeps rows
                // 0 and 1. A count of "0" deletes every row.
                String dataRowNumFlagStr = this.getView().getPageCache().get("dataRowNumFlag");
                List<Integer> deleteRowIndexes = new ArrayList<>(1);
                int conentryentitySize = this.getView().getModel().getEntryEntity("conentryentity").size();
                int dataRowNum = 0;
                //先删除原页面冗余的行
                if (!dataRowNumFlagStr.equals("0")) {
                    dataRowNum = Integer.parseInt(dataRowNumFlagStr) - 1;
                }
                for (int i = dataRowNum; i < conentryentitySize; i++) {
                    deleteRowIndexes.add(i);
                }
                int[] deleteRows = new int[deleteRowIndexes.size()];
                for (int i = 0; i < deleteRowIndexes.size(); i++) {
                    deleteRows[i] = deleteRowIndexes.get(i);
                }
                this.getView().getModel().deleteEntryRows("conentryentity", deleteRows);
                //然后再添加返回的行
                for(int num = 0; num < dynObjList.size(); num++) {
                    TableValueSetter tableValue = new TableValueSetter();
                    tableValue.addField("constartdate", (new Object[]{dynObjList.get(num).getDate("constartdate")}));
                    tableValue.addField("conenddate", (new Object[]{dynObjList.get(num).getDate("conenddate")}));
                    tableValue.addField("concontent", (new Object[]{dynObjList.get(num).get("concontent")}));
                    tableValue.addField("contype", (new Object[]{dynObjList.get(num).get("contype")}));
                    ((AbstractFormDataModel)this.getModel()).batchCreateNewEntryRow("conentryentity", tableValue);
                }
                this.getView().updateView("conentryentity");
            }
            // Edit mode follows whether or not rows were returned, and visibility is then
            // reapplied for the new status.
            this.getView().invokeOperation("modificationdo");
            setVisibleAndEnableForCadreAndProcess();
        } else if ("closed_famupdate".equals(actionId)) {
            String dynStr = map.get("return_dataflag");
            List<DynamicObject> dynObjList = (List<DynamicObject>)SerializationUtils.deSerializeFromBase64(dynStr);// NOSONAR
            if (dynObjList.size() > 0) {
                // The family grid is cleared and rebuilt as blank rows, at least ten and one per
                // returned member, then filled by index from the returned list.
                this.getView().getModel().deleteEntryData("entryentity");
                this.getView().getModel().batchCreateNewEntryRow("entryentity", Math.max(10, dynObjList.size()));
                //然后再填入返回的行
                for(int num = 0; num < dynObjList.size(); num++) {
                    this.getView().getModel().setValue("memtitle", dynObjList.get(num).get("memtitle"),num);
                    this.getView().getModel().setValue("memberrel", dynObjList.get(num).get("memberrel"),num);
                    this.getView().getModel().setValue("menname", dynObjList.get(num).get("menname"),num);
                    this.getView().getModel().setValue("membirth", dynObjList.get(num).get("membirth"),num);
                    // membirth is a yyyyMM string and the display date is parsed from it, so
                    // "198003" shows as March 1980; an empty value leaves the display date blank.
                    if(!ObjectUtils.isEmpty(dynObjList.get(num).get("membirth"))){
                        Date memBirth = DateUtils.parseDate(dynObjList.get(num).getString("membirth"), "yyyyMM");
                        this.getView().getModel().setValue("membirthdis",memBirth ,num);
                    }
                    this.getView().getModel().setValue("mempolitlook", dynObjList.get(num).get("mempolitlook"),num);
                    this.getView().getModel().setValue("mempolstatus",dynObjList.get(num).get("mempolstatus"),num);
                    this.getView().getModel().setValue("memunit", dynObjList.get(num).get("memunit"),num);
                    this.getView().getModel().setValue("memtype", dynObjList.get(num).get("memtype"),num);
                }
            }
            // Enters edit mode so the rebuilt family rows can be saved, then reapplies visibility.
            this.getView().invokeOperation("modificationdo");
            setVisibleAndEnableForCadreAndProcess();
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        super.propertyChanged(propertyChangedArgs);
        ChangeData[] changeSet = propertyChangedArgs.getChangeSet();
        String fieldName = propertyChangedArgs.getProperty().getName();
        // modfieldjson is read once before the change is handled, and setModJsonField appends to
        // that value.
        String modJson = this.getView().getModel().getDataEntity(true).getString("modfieldjson");
        if ("picturefield".equals(fieldName)) {
            // Clearing the picture does nothing. A new URL is validated by checkImage, which may
            // clear the field again, and the field is marked as edited either way.
            if (ObjectUtils.isEmpty(changeSet[0].getNewValue())) {
                return;
            }
            String url = changeSet[0].getNewValue().toString();
            checkImage(url);
            setModJsonField("picturefield", modJson);
        } else if ("birthdatedis".equals(fieldName)) {
            if (this.getView().getModel().getDataEntity().get("birthdatedis") != null) {
                // yeardis is recomputed by the service from the birth date and the age-calculation
                // date whenever either changes; clearing the birth date clears it.
                String yearStr = APP_EDI_FORM_SERVICE.calculationYear(
                    this.getView().getModel().getDataEntity().getDate("birthdatedis"),
                    this.getView().getModel().getDataEntity().getDate("calagetimedis"));
                this.getView().getModel().setValue("yeardis", yearStr);
            } else {
                this.getView().getModel().setValue("yeardis", null);
            }
        } else if ("calagetimedis".equals(fieldName)) {
            if (this.getView().getModel().getDataEntity().get("calagetimedis") != null) {
                String yearStr = APP_EDI_FORM_SERVICE.calculationYear(
                    this.getView().getModel().getDataEntity().getDate("birthdatedis"),
                    this.getView().getModel().getDataEntity().getDate("calagetimedis"));
                this.getView().getModel().setValue("yeardis", yearStr);
            } else {
                // A cleared age-calculation date is replaced with the current date rather than
                // left empty.
                this.getView().getModel().setValue("calagetimedis", new Date());
            }
        } else if ("membirthdis".equals(fieldName)) {
            // Family edits act on the grid's first selected row, and with no selection nothing is
            // mirrored. The date is stored as yyyyMM text; for example a date in March 1980
            // becomes "198003".
            EntryGrid entryGrid = this.getControl("entryentity");
            int[] selectRows = entryGrid.getSelectRows();
            if (selectRows.length > 0) {
                DynamicObjectCollection famDynObjColl =
                    this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
                DynamicObject dynamicObject = famDynObjColl.get(selectRows[0]);
                if (dynamicObject.get("membirthdis") != null) {
                    String memBirth = DateUtils.getLocalDateStr(dynamicObject.getDate("membirthdis"), "yyyyMM");
                    this.getView().getModel().setValue("membirth", memBirth, selectRows[0]);
                } else {
                    this.getView().getModel().setValue("membirth", null, selectRows[0]);
                }
            }
        } else if ("gender".equals(fieldName)) {
            // An invalid gender shows a tip but is still recorded as edited; saveCheck blocks the
            // save later.
            checkGender();
            setModJsonField("gender", modJson);
        } else if ("idcard".equals(fieldName)) {
            // 身份证号在保存时校验
            setModJsonField("idcard", modJson);
        } else if ("constartdate".equals(fieldName)) {
            EntryGrid resEntryGrid = this.getControl("conentryentity");
            int[] selectRows = resEntryGrid.getSelectRows();
            if (selectRows.length > 0) {
                DynamicObjectCollection resDynObjColl =
                    this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("conentryentity");
                DynamicObject curDynObj = resDynObjColl.get(selectRows[0]);
                // Start date rule: an empty start is left alone, and a start later than the row's
                // end date is cleared with a tip.
                if (curDynObj.get("constartdate") == null) {
                    return;
                } else if(curDynObj.get("conenddate") != null &&
                        curDynObj.getDate("conenddate").before(curDynObj.getDate("constartdate"))){
                    this.getView().showTipNotification(
                        ResManager.loadKDString("开始日期不能晚于结束日期。", "AppEdiFormPlugin_19",
                            "sihc-soebs-formplugin"));
                    this.getView().getModel().setValue("constartdate", null, selectRows[0]);
                }
            }
        } else if ("conenddate".equals(fieldName)) {
            EntryGrid resEntryGrid = this.getControl("conentryentity");
            int[] selectRows = resEntryGrid.getSelectRows();
            if (selectRows.length > 0) {
                DynamicObjectCollection resDynObjColl =
                    this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("conentryentity");
                DynamicObject curDynObj = resDynObjColl.get(selectRows[0]);
                // The end date rule is stricter than the start rule: an end date on a row without
                // a start date is also cleared.
                if (curDynObj.get("conenddate") == null) {
                    return;
                } else if(curDynObj.get("constartdate") == null ||
                        curDynObj.getDate("conenddate").before(curDynObj.getDate("constartdate"))){
                    this.getView().showTipNotification(
                        ResManager.loadKDString("结束日期不能早于开始日期。", "AppEdiFormPlugin_20",
                            "sihc-soebs-formplugin"));
                    this.getView().getModel().setValue("conenddate", null, selectRows[0]);
                }
            }
        } else if ("workdatedis".equals(fieldName)) {
            setModJsonField("workdatedis", modJson);
        } else if ("heacondition".equals(fieldName)) {
            setModJsonField("heacondition", modJson);
        } else if ("proprofession".equals(fieldName)) {
            setModJsonField("proprofession", modJson);
        } else if ("curposition".equals(fieldName)) {
            setModJsonField("curposition", modJson);
        } else if ("proposition".equals(fieldName)) {
            setModJsonField("proposition", modJson);
        } else if ("proremposition".equals(fieldName)) {
            setModJsonField("proremposition", modJson);
        } else if ("rewandpun".equals(fieldName)) {
            setModJsonField("rewandpun", modJson);
        } else if ("assreasons".equals(fieldName)) {
            setModJsonField("assreasons", modJson);
        } else if ("mempolstatus".equals(fieldName)) {
            // Political status and relationship copy their reference name into the text columns
            // mempolitlook and memtitle of the same row; clearing them clears the text.
            EntryGrid entryGrid = this.getControl("entryentity");
            int[] selectRows = entryGrid.getSelectRows();
            if (selectRows.length > 0) {
                DynamicObjectCollection famDynObjColl =
                    this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
                DynamicObject dynamicObject = famDynObjColl.get(selectRows[0]);
                if (dynamicObject.get("mempolstatus") != null) {
                    String memPolityLook = dynamicObject.getString("mempolstatus.name");
                    this.getView().getModel().setValue("mempolitlook", memPolityLook, selectRows[0]);
                } else {
                    this.getView().getModel().setValue("mempolitlook", null, selectRows[0]);
                }
            }
        } else if ("memberrel".equals(fieldName)) {
            EntryGrid entryGrid = this.getControl("entryentity");
            int[] selectRows = entryGrid.getSelectRows();
            if (selectRows.length > 0) {
                DynamicObjectCollection famDynObjColl =
                    this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
                DynamicObject dynamicObject = famDynObjColl.get(selectRows[0]);
                if (dynamicObject.get("memberrel") != null) {
                    String memTitle = dynamicObject.getString("memberrel.name");
                    this.getView().getModel().setValue("memtitle", memTitle, selectRows[0]);
                } else {
                    this.getView().getModel().setValue("memtitle", null, selectRows[0]);
                }
            }
        } else if ("joinpartydate".equals(fieldName)) {
            setModJsonField(fieldName, modJson);
        }
    }

    /**
     * Keeps modfieldjson as a comma-joined list of edited field keys; for example "gender"
     * followed by "idcard" gives "gender,idcard". A key already present in the text is not added
     * twice.
     */
    private void setModJsonField(String fieldNum, String modJson) {
        if (StringUtils.isNotEmpty(modJson)) {
            if (!modJson.contains(fieldNum)) {
                this.getView().getModel().setValue("modfieldjson", modJson+","+fieldNum);
            }
        } else {
            this.getView().getModel().setValue("modfieldjson", fieldNum);
        }
    }

    /**
     * Returns true when the save must stop. Gender and resume-row checks always run; the id card
     * check and the gap confirmation are skipped when the operation carries confirmYes or when the
     * save comes back from the archive page (isSavePlaFileBack "1"). The family check runs last in
     * every case.
     */
    private boolean saveCheck(String operateKey, OperateOption operateOption) {
        if (!checkGender()) return true;
        if (!checkResDate()) return true;
        String isSavePlaFileBackStr = this.getView().getPageCache().get("isSavePlaFileBack");
        boolean isSavePlaFileBack = isSavePlaFileBackStr != null && isSavePlaFileBackStr.equals("1");
        boolean notNeedCheck = operateOption != null && operateOption.containsVariable("confirmYes");
        if (!notNeedCheck && !isSavePlaFileBack) {
            checkIdCard();
            if (!checkResDateNeighborAndConfirm(operateKey)) return true;
        }
        if (!checkFamilyAndSociety()) return true;
        return false;
    }

    /**
     * A row is skipped when relationship, birth, name, political status, unit and type are all
     * empty, as for the blank padding rows. Any other row needs both relationship and name, and
     * resource "2" uses its own message text. The first failing row shows a tip and returns false.
     */
    private boolean checkFamilyAndSociety() {
        DynamicObjectCollection memberCollection =
                this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
                String resource = this.getView().getModel().getDataEntity().getString("resource");
        for (DynamicObject memberDy : memberCollection) {
            if (HRObjectUtils.isEmpty(memberDy.get("memberrel")) && HRObjectUtils.isEmpty(memberDy.get("membirth")) &&
                    HRObjectUtils.isEmpty(memberDy.get("menname")) && HRObjectUtils.isEmpty(memberDy.get("mempolstatus")) &&
                    HRObjectUtils.isEmpty(memberDy.get("memunit")) && HRObjectUtils.isEmpty(memberDy.get("memtype"))) {
                continue;
            } else if (HRStringUtils.equals("2", resource)) {
                if (HRObjectUtils.isEmpty(memberDy.get("memberrel")) || HRObjectUtils.isEmpty(memberDy.get("menname"))) {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("请按要求填写“称谓”、“姓名”。", "AppEdiFormPlugin_31",
                                    "sihc-soebs-formplugin"));
                    return false;
                } else {
                    continue;
                }
            } else if (HRObjectUtils.isEmpty(memberDy.get("memberrel")) || HRObjectUtils.isEmpty(memberDy.get("menname"))) {
                this.getView().showTipNotification(
                    ResManager.loadKDString("请按要求填写“称谓、姓名”。", "AppEdiFormPlugin_25", "sihc-soebs-formplugin"));
                return false;
            }
        }
        return true;
    }

    /**
     * Rejects an upload by clearing picturefield when the extension is not exactly .jpg, .jpeg or
     * .png, when the size is over 5 MB, or when the image is not 4:5. The stream is opened only
     * after the first two checks pass.
     */
    private void checkImage(String url) {
        FileService service = FileServiceFactory.getImageFileService();
        long fileSize = service.getFileSize(url);
        int lastDotIndex = url.lastIndexOf('.');
        int lastSlashIndex = url.lastIndexOf('/');
        String extension = url.substring(lastDotIndex);
        String fileName = url.substring(lastSlashIndex + 1);
        boolean isStaFormat = extension.equals(".jpg") || extension.equals(".jpeg") || extension.equals(".png");
        if (!isStaFormat) {
            this.getView().showErrorNotification(
                    ResManager.loadKDString("文件“%s”上传失败，请选择后缀为“.jpg、.jpeg、.png”的文件上传。",
                                    "AppEdiFormPlugin_17", "sihc-soebs-formplugin", fileName));
            this.getView().getModel().setValue("picturefield", null);
            return;
        }
        // Integer division truncates: 6,000,000 bytes gives 5 and passes, while 6,291,456 bytes
        // gives 6 and is rejected.
        long sizeMb = fileSize / 1024 / 1024;
        if (sizeMb > 5) {
            this.getView().showErrorNotification(
                            ResManager.loadKDString("文件“%s”上传失败，请选择5M以内的文件上传。", "AppEdiFormPlugin_22",
                                    "sihc-soebs-formplugin", fileName));
            this.getView().getModel().setValue("picturefield", null);
            return;
        }

        // 仅在格式和大小校验通过后打开文件流，确保流在finally中关闭
        InputStream inputStream = service.getInputStream(url);
        try {
            BufferedImage image = ImageIO.read(inputStream);
            LOGGER.info(MessageFormat.format("AppEdiForm.propertyChanged.image:{0}", image));
            if(image != null) {
                int width = image.getWidth();
                int height = image.getHeight();
                // 376 by 460 is accepted although it is not exactly 4:5 (1880 versus 1840); 400 by
                // 500 passes the ratio test since 2000 equals 2000.
                boolean notExemptSize = width != 376 || height != 460;
                if (width * 5 != height * 4 && notExemptSize) {
                    this.getView().showErrorNotification(
                            ResManager.loadKDString("该照片不符合要求，请重新上传宽高比例为4:5的照片。",
                                    "AppEdiFormPlugin_23", "sihc-soebs-formplugin"));
                    this.getView().getModel().setValue("picturefield", null);
                }
            }else {
                // An image that cannot be decoded keeps the uploaded picture; only an error is
                // logged.
                LOGGER.error("AppEdiForm.propertyChanged.image.null");

            }

        } catch (IOException ioException) {
            LOGGER.error("AppEdiForm.propertyChanged.upload.failed", ioException);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    LOGGER.error("AppEdiForm.uploadPicture io error", ex);
                }
            }
        }
    }

    // 性别
    private boolean checkGender() {
        // Compares against the localized words for male and female, so the accepted values follow
        // the current language resources; an empty gender is allowed.
        String male = ResManager.loadKDString("男", "AppEdiFormPlugin_3", "sihc-soebs-formplugin");
        String female = ResManager.loadKDString("女", "AppEdiFormPlugin_4", "sihc-soebs-formplugin");
        Object genderObj = this.getView().getModel().getDataEntity().get("gender");
        if (ObjectUtils.isEmpty(genderObj)) {
            return true;
        } else if (!male.equals(genderObj.toString()) && (!female.equals(genderObj.toString()))) {
            this.getView().showTipNotification(
                ResManager.loadKDString("性别仅能为空，或选择“男、女”。", "AppEdiFormPlugin_5", "sihc-soebs-formplugin"));
            return false;
        }
        return true;
    }

    // 身份证号与出生年月是否一致
    private boolean checkIdCard() {
        // Every branch returns true: a format error or a birth month mismatch only shows a tip,
        // and saveCheck ignores the result.
        Object idCardObj = this.getView().getModel().getDataEntity().get("idcard");
        if (ObjectUtils.isEmpty(idCardObj)) {
            return true;
        } else {
            // Validates against the CN01 identity type. Characters 7 to 12 of an 18-digit mainland
            // identity number hold the birth year and month, which are compared with birthdatedis
            // formatted as yyyyMM.
            Boolean isIdCard = new HspmIdentityServiceImpl().validIdentityCardNo(null, "CN01", idCardObj.toString());
            if (isIdCard) {
                if (ObjectUtils.isEmpty(this.getView().getModel().getDataEntity().get("birthdatedis"))) {
                    return true;
                } else {
                    String birDateStr =
                        DateUtils.getLocalDateStr(this.getView().getModel().getDataEntity().getDate("birthdatedis"),
                            "yyyyMM");
                    if (!birDateStr.equals(idCardObj.toString().substring(6, 12))) {
                        this.getView().showTipNotification(
                                ResManager.loadKDString("“身份证号”的“年月”与基本信息中的“出生年月”不一致，请重新填写。",
                                        "AppEdiFormPlugin_6", "sihc-soebs-formplugin"));
                    }
                    return true;
                }
            } else {
                this.getView().showTipNotification(
                    ResManager.loadKDString("身份证号格式有误，请重新填写。", "AppEdiFormPlugin_7", "sihc-soebs-formplugin"));
                return true;
            }
        }
    }

    /**
     * @Description: 校验开始时间和内容是否按要求填写
     */
    private boolean checkResDate() {
        DynamicObjectCollection resDynObjColl =
                this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("conentryentity");
        // Every resume row must have a start date and content, so a blank row also fails, and an
        // end date before the start is rejected. The first failing row shows one tip and stops the
        // save.
        for (int num = 0; num < resDynObjColl.size(); ++num) {
            if (!HRObjectUtils.isEmpty(resDynObjColl.get(num).get("constartdate")) &&
                    !HRObjectUtils.isEmpty(resDynObjColl.get(num).get("concontent"))) {
                if(resDynObjColl.get(num).get("conenddate") != null &&
                        ((resDynObjColl.get(num).get("constartdate") != null &&
                        resDynObjColl.get(num).getDate("conenddate").before(resDynObjColl.get(num).getDate("constartdate"))))){
                    this.getView().showTipNotification(
                        ResManager.loadKDString("结束日期不能早于开始日期。", "AppEdiFormPlugin_20",
                            "sihc-soebs-formplugin"));
                    return false;
                }
            } else {
                this.getView().showTipNotification(
                    ResManager.loadKDString("“开始时间、内容”为必填字段，请按要求填写。", "AppEdiFormPlugin_32", "sihc-soebs-formplugin"));
                return false;
            }
        }
        return true;
    }

    /**
     * @Description: 相邻简历时间段不能出现时间断
     */
    private boolean checkResDateNeighborAndConfirm(String operateKey) {
        DynamicObjectCollection resDynObjColl =
                this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("conentryentity");
        // 少于两行无需校验相邻时间
        if (resDynObjColl.size() < 2) {
            return true;
        }
        StringBuilder errorMsg = new StringBuilder();
        // Compares each row's end date with the next row's start date, collecting one line per
        // pair into errorMsg, with rows numbered from 1. A row with no end date, other than the
        // last, always adds the overlap message; for example three rows whose first has no end add
        // a line for rows 1 and 2.
        for (int index = 0; index < resDynObjColl.size() - 1; index++) {
            if (!HRObjectUtils.isEmpty(resDynObjColl.get(index).getDate("conenddate")) && 
                !HRDateTimeUtils.dayAfter(
                    resDynObjColl.get(index).getDate("conenddate"), resDynObjColl.get(index + 1).getDate("constartdate"))
            ) {
                // When the end date is set but dayAfter fails, only a dayBefore result adds the
                // gap message; any other outcome adds nothing for that pair.
                if(HRDateTimeUtils.dayBefore(resDynObjColl.get(index).getDate("conenddate"), resDynObjColl.get(index + 1).getDate("constartdate"))){
                    if (errorMsg.length() > 0) {
                        errorMsg.append("\r\n");
                    }
                    errorMsg.append(
                        ResManager
                            .loadKDString("第%1$s行结束时间与第%2$s行的开始时间不吻合，期间有间断时间！", "AppEdiFormPlugin_37",
                                "sihc-soebs-formplugin", index + 1, index + 2));
                }
            } else {
                if (errorMsg.length() > 0) {
                    errorMsg.append("\r\n");
                }
                errorMsg.append(
                    ResManager.loadKDString("第%1$s行结束时间与第%2$s行的开始时间重合！", "AppEdiFormPlugin_36", "sihc-soebs-formplugin", index + 1, index + 2));
            }
        }
        if (errorMsg.length() == 0) {
            return true;
        }
        // 提示用户确认，确认后仍可保存
        String title = ResManager.loadKDString("简历时间校验提醒", "AppEdiFormPlugin_38", "sihc-soebs-formplugin");
        String failMsg = ResManager.loadKDString("简历时间段衔接不连续，是否仍要保存当前内容？", "AppEdiFormPlugin_39", "sihc-soebs-formplugin");
        // The confirmation carries the operation key as its custom value, and accepting it re-runs
        // that operation through checkResDateCallBack. Returning false cancels the current
        // attempt.
        this.getView().showConfirm(title, failMsg, errorMsg.toString(), MessageBoxOptions.OKCancel, ConfirmTypes.Default,
            new ConfirmCallBackListener("checkResDateCallBack", this), null, operateKey);
        return false;
    }

    /**
     * @Description: 设置简历预览界面数据显示
     */
    private void setResViewEntity() {
        // Rebuilds the read-only resume view from the editable entry: each row becomes
        // "start--end" with yyyy.MM dates plus its content. For example a start in March 2015 with
        // no end gives "2015.03--". An empty entry leaves the view cleared.
        DynamicObjectCollection conEntity =
            this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("conentryentity");
        this.getView().getModel().deleteEntryData("conviewentryentity");
        LOGGER.info("AppEdiFormPlugin.beforeBindData setResViewEntity");
        if (CollectionUtils.isNotEmpty(conEntity)) {
            AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
            model.beginInit();
            TableValueSetter vs = new TableValueSetter();
            vs.addField("viewdatestr");
            vs.addField("viewconcontent");
            for (int conNum = 0; conNum < conEntity.size(); conNum++) {
                String startStr = "";
                if (conEntity.get(conNum).get("constartdate") != null) {
                    startStr = DateUtils
                        .getLocalDateStr(conEntity.get(conNum).getDate("constartdate"), "yyyy.MM");
                }
                String endStr = "";
                if (conEntity.get(conNum).get("conenddate") != null) {
                    endStr = DateUtils
                        .getLocalDateStr(conEntity.get(conNum).getDate("conenddate"), "yyyy.MM");
                }
                vs.addRow(startStr + "--" + endStr, conEntity.get(conNum).get("concontent"));
            }
            model.batchCreateNewEntryRow("conviewentryentity", vs);
            model.endInit();
            this.getView().updateView("conviewentryentity");
            LOGGER.info("AppEdiFormPlugin.beforeBindData resume init");
        }
    }

    /**
     * @Description: 预览页面，按钮设置
     */
    private void setViewPageBtnField() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // Shows whichever modify button was cached as BAR_MODIFIY (bar_modify or bar_modification)
        // before applying the view defaults.
        String modButton = this.getView().getPageCache().get("BAR_MODIFIY");
        if (HRStringUtils.isNotEmpty(modButton)) {
            this.getView().setVisible(Boolean.TRUE, new String[] {modButton});
        }
        // 默认状态
        this.getView().setVisible(Boolean.TRUE, new String[]{"bar_plafile", "resviewflex", "bar_exit"});
        this.getView().setVisible(Boolean.FALSE, new String[]{"bar_cancel", "labadd", "reseditflex"});
        this.getView().setEnable(Boolean.FALSE, new String[] {"picturefield"});
        // 按来源设置按钮
        Object resource = formShowParameter.getCustomParam("resource");
        // Visibility here follows the resource page parameter. "0" shows the mode switch and hides
        // modify info; "1" and "2" hide the switch and the archive button, and "2" shows refresh
        // and archive again and hides bar_modify when datastatus is "0". Without the parameter,
        // modify info is hidden when the person has no cadre file.
        if (resource != null) {
            if ("0".equals(resource.toString())) {
                this.getView().setVisible(Boolean.TRUE, new String[] {"bar_swimodes", "modelabelap"});
                this.getView().setVisible(Boolean.FALSE, new String[] {"modifyinfoflex"});
            } else {
                this.getView().setVisible(Boolean.FALSE, new String[]{"bar_swimodes", "modelabelap", "bar_plafile"});
            }
            this.getView().setVisible(Boolean.FALSE, new String[]{"bar_savedo", "bar_saveplafile", "bar_refresh"});
            if ("2".equals(resource.toString())) {
                this.getView().setVisible(Boolean.TRUE, new String[]{"bar_refresh", "bar_plafile"});
                // 数据状态为0时隐藏修改按钮
                String dataStatus = this.getView().getModel().getDataEntity().getString("datastatus");
                if (HRStringUtils.equals("0", dataStatus)) {
                    this.getView().setVisible(Boolean.FALSE, new String[]{"bar_modify"});
                }
            }
            if ("1".equals(resource.toString())) {
                this.getView().setVisible(Boolean.TRUE, new String[]{"bar_refresh"});
            }
        } else {
            long personId = this.getModel().getDataEntity().getLong("personid");
            long cadreFileId = CADRE_FILE_QUERY_SERVICE.getCadreByPerson(personId);
            if (cadreFileId == 0L) {
                this.getView().setVisible(Boolean.FALSE, new String[] {"modifyinfoflex"});
            }
            this.getView().setVisible(Boolean.TRUE, new String[]{"bar_refresh"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"bar_swimodes", "modelabelap", "bar_savedo", "bar_saveplafile"});
        }
        // 干部任免（资源来源），非外部人员
        String resourceType = this.getModel().getDataEntity().getString("resource");
        String perSource = this.getModel().getDataEntity().getString("persource");
        if (HRStringUtils.equals("1", resourceType) &&
                HRStringUtils.equals("0", perSource)) {
            long personId = this.getModel().getDataEntity().getLong("personid");
            long cadreFileId = CADRE_FILE_QUERY_SERVICE.getCadreByPerson(personId);
            if (cadreFileId == 0L) {
                this.getView().setVisible(Boolean.FALSE, new String[]{"modifyinfoflex"});
            }
        }
        // 设置查看状态并隐藏简历分录的操作按钮
        this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
        DynamicObjectCollection conDynObjColl =
            this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("conentryentity");
        CardEntry cardEntry = this.getView().getControl("conentryentity");
        for (int conNum = 0; conNum < conDynObjColl.size(); conNum++) {
            cardEntry.setChildVisible(false, conNum, new String[] {"vectorap"});
        }
        // Read by afterDoOperation and beforeClosed to restore and interpret the page status.
        this.getView().getPageCache().put("CACHE_ISPAGEEDIT", "0");
    }

    /**
     * @Description: 编辑页面，按钮设置
     */
    private void setEditPageBtnField() {
        // Counterpart of setViewPageBtnField: hides view-only buttons, shows save,
        // save-and-archive and cancel, and enables the picture. Only resource "0" keeps the mode
        // label; resources other than "0" and "2" also hide save-and-archive.
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        this.getView().setVisible(Boolean.FALSE,
            new String[] {"bar_swimodes", "bar_modification", "bar_plafile", "bar_refresh", "resviewflex", "bar_exit"});
        this.getView().setVisible(Boolean.TRUE, new String[]{"bar_savedo", "bar_saveplafile", "bar_cancel", "reseditflex"});
        this.getView().setEnable(Boolean.TRUE, new String[] {"picturefield"});
        // 来源
        Object resource = formShowParameter.getCustomParam("resource");
        if (resource != null) {
            if ("0".equals(resource.toString())) {
                this.getView().setVisible(Boolean.TRUE, new String[] {"modelabelap"});
            } else if ("2".equals(resource.toString())) {
                this.getView().setVisible(Boolean.FALSE, new String[] {"modelabelap"});
            } else {
                this.getView().setVisible(Boolean.FALSE, new String[]{"modelabelap", "bar_saveplafile"});
            }
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[] {"modelabelap"});
        }
        // The record status is reset to "A" whenever editing starts.
        this.getModel().setValue("status", "A");
        // 设置编辑状态并显示简历分录的操作按钮
        this.getView().getFormShowParameter().setStatus(OperationStatus.EDIT);
        DynamicObjectCollection conDynObjColl =
            this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("conentryentity");
        CardEntry cardEntry = this.getView().getControl("conentryentity");
        for (int conNum = 0; conNum < conDynObjColl.size(); conNum++) {
            cardEntry.setChildVisible(true, conNum, new String[] {"vectorap"});
        }
        // Marks edit mode for afterDoOperation and beforeClosed.
        this.getView().getPageCache().put("CACHE_ISPAGEEDIT", "1");
        LOGGER.info("setEditPageBtnField status: {}", this.getView().getFormShowParameter().getStatus());
    }

    /**
     * Checks for an existing modify lock on the current record under soebs_appediform or, for any
     * other entity id, under soebs_appediformview, and hands the result to mutexMessage.
     */
    private void setMutex(BeforeDoOperationEventArgs args, String entityId) {
        DynamicObject[] mutexDys;
        if ("soebs_appediform".equals(entityId)) {
            mutexDys = APP_EDI_FORM_SERVICE.checkHasMutex("soebs_appediform",
                    Collections.singletonList(this.getModel().getDataEntity().getPkValue()), "modify");
        } else {
            mutexDys = APP_EDI_FORM_SERVICE.checkHasMutex("soebs_appediformview",
                    Collections.singletonList(this.getModel().getDataEntity().getPkValue()), "modify");
        }
        mutexMessage(args, mutexDys);
    }

    /**
     * When any lock record is returned, names the user of the first one and cancels the operation;
     * an empty or null array lets it continue.
     */
    public void mutexMessage(BeforeDoOperationEventArgs args, DynamicObject[] mutexDys) {
        if (mutexDys != null && mutexDys.length != 0) {
            this.getView().showErrorNotification(
                ResManager.loadKDString("%s正在PC端编辑该记录，请稍后再试。", "OnBusAbroadListPlugin_0", "sihc-soebs-formplugin", mutexDys[0].getString("user.name")));
            args.setCancel(true);
        }
    }

}
