/*
 * Drives a side-panel detail page for one cadre file, reading billFormId, fileId and cnfId from
 * the form's custom parameters. After data binding it loads the file record and opens a dynamic
 * page in container flexpanelap1, built from a multi-view configuration record. Before each
 * operation it can cancel the work: first when the parent view's data right was cancelled, then,
 * for soebs_cadrefile only, when the cadre is no longer in office or is outside the user's data
 * rule. After a successful operation it switches between the full-information mode and the
 * appointment approval form, or exports that form as an lrmx or Word download after a certificate
 * check. No state is kept between events; each handler re-reads the custom parameters and
 * re-queries the file.
 */
package kd.sihc.soebs.formplugin.web.cadre;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.annotation.SdkPlugin;
import kd.sdk.hr.hspm.common.ext.file.SideBarDataDTO;
import kd.sdk.hr.hspm.formplugin.web.file.ermanfile.ext.service.card.CardExtCommon;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.IAppointPersonService;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;
import kd.sihc.soebs.business.application.cert.ISIHCCertApplicationService;
import kd.sihc.soebs.business.application.impl.cert.SIHCCertApplicationServiceImpl;
import kd.sihc.soebs.business.cadre.file.MultiViewTempService;
import kd.sihc.soebs.business.cadre.file.PageRegConfigService;
import kd.sihc.soebs.business.domain.appointeditor.AppointEdiFormHelper;
import kd.sihc.soebs.business.domain.appointeditor.AppointEditorHelper;
import kd.sihc.soebs.business.formservice.AppEdiFormService;
import kd.sihc.soebs.business.formservice.SoeBsMultiViewSnapHelper;
import kd.sihc.soebs.business.queryservice.AppEdiRecQueryService;
import kd.sihc.soebs.business.queryservice.CadreInfoConfQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.business.util.CertPromptUtil;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Form plugin whose only fields are static loggers and services, so any number of views can share
 * them.
 */
@SdkPlugin(name ="人员档案动态侧边栏页面插件")
public class CadreFileDetailPlugin extends AbstractFormPlugin {

    private static final Log logger = LogFactory.getLog(CadreFileDetailPlugin.class);

    private static final AppEdiRecQueryService APP_EDI_REC_QUERY_SERVICE = ServiceFactory.getService(AppEdiRecQueryService.class);
    private static final AppEdiFormService APP_EDI_FORM_SERVICE = ServiceFactory.getService(AppEdiFormService.class);
    /**
     * Extension proxy for IAppointPersonService; the export branches call callReplace on it and
     * take its first result, when there is one, in place of the Person list built locally.
     */
    private static final PluginProxy<IAppointPersonService> PERSON_PROXY = PluginProxy.create(IAppointPersonService.class,
            "kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.IAppointPersonService");
    /**
     * 证书校验服务
     */
    private static final ISIHCCertApplicationService CERT_SERVICE = ServiceFactory.getService(SIHCCertApplicationServiceImpl.class);

    /**
     * Sets the label to the full-information-set mode, then opens the dynamic page. cnfId is cast
     * to Long, so a show parameter holding another numeric type would throw ClassCastException
     * here.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 设置label文案
        Label nameLabel = getView().getControl("labelap");

        nameLabel.setText(ResManager.loadKDString("当前模式：全信息集", "CadreFileListPlugin_9", "sihc-soebs-formplugin"));

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();

        String billFormId = (String)formShowParameter.getCustomParam("billFormId");
        Object fileId = formShowParameter.getCustomParam("fileId");
        Long cnfId = (Long)formShowParameter.getCustomParam("cnfId");

        // 历任履历，隐藏任免审批表
        if (HRStringUtils.equals(billFormId, "soebs_cadrefilesnap")) {
            this.getView().setVisible(false, new String[]{"flexpanelap"});
        }

        // 查询档案
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(billFormId);
        // The record is queried from whichever entity billFormId names, live file or snapshot.
        // showRelatedPage reads the person, employee and depemp ids from it.
        DynamicObject dynamicObject = hrBaseServiceHelper.queryOne(fileId);

        // 构建动态页面信息
        this.showRelatedPage(dynamicObject, cnfId);

        // 数据来源为1时隐藏多视图相关控件
        String dataResource = (String) this.getView().getFormShowParameter().getCustomParam("dataresource");
        // The value is compared as the string "1"; when dataresource is null or any other value,
        // the multi-view bar items and the label stay visible.
        if (HRStringUtils.equals("1", dataResource)) {
            this.getView().setVisible(Boolean.FALSE, "baritemap3", "baritemap4", "labelap");
        }
    }



    /**
     * Gate run before every operation. The parent-view check comes first and returns at once, so
     * when the data right was cancelled the file is not even queried.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Only applies when this view was opened from a parent view; a view opened on its own
        // skips the data-right check.
        if (Objects.nonNull(this.getView().getParentView())) {
            boolean cancelDataRight = this.getView().getParentView().getFormShowParameter().isCancelDataRight();
            logger.info("CadreFileDetailPlugin beforeDoOperation cancelDataRight:{}", cancelDataRight);
            if (cancelDataRight) {
                this.getView().showConfirm(ResManager.loadKDString("对不起，您的数据权限已发生变更，无法继续操作，请重新打开页面。", "CadreFileListPlugin_12", "sihc-soebs-formplugin"), MessageBoxOptions.None);
                args.setCancel(true);
                return;
            }
        }
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();

        String billFormId = (String) formShowParameter.getCustomParam("billFormId");
        Object fileId = formShowParameter.getCustomParam("fileId");

        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(billFormId);
        DynamicObject dynamicObject = hrBaseServiceHelper.queryOne(fileId);

        // Both checks below apply only to live cadre files; snapshot files pass through. A file
        // whose query returns null skips the status check and still goes on to the scope check.
        if (HRStringUtils.equals(billFormId, "soebs_cadrefile")) {
            // 非在任不可以操作
            if (Objects.nonNull(dynamicObject)
                    && !HRStringUtils.equals(dynamicObject.getString("businessstatus"), "1")) {
                this.getView().showErrorNotification(ResManager.loadKDString("已不是您当前管理的在任干部。", "CadreFileListPlugin_13", "sihc-soebs-formplugin"));
                args.setCancel(true);
                return;
            }
            // 管理范围有无操作
            Map<Long, Boolean> result = validateManageOrg(Lists.newArrayList(fileId));
            // The map is keyed by file id, and fileId is cast to Long for the lookup. A false
            // value cancels the operation with the same message as the status check.
            if(!result.get((Long) fileId)) {
                this.getView().showErrorNotification(ResManager.loadKDString("已不是您当前管理的在任干部。", "CadreFileListPlugin_13", "sihc-soebs-formplugin"));
                args.setCancel(true);
            }
        }
    }

    /**
     * 管理范围校验服务
     */
    public static Map<Long, Boolean> validateManageOrg(List<Object> cadreFileIdList){
        // Resolves the soecadm app id, then invokes matchDataRule of IHRCSDataPermissionService in
        // hrmp/hrcs remotely. It passes the current user, that app id, entity soebs_cadrefile, a
        // fixed permission item id, an id-in filter over the given ids and an empty options map.
        // The untyped result is cast to Map<Long, Boolean>, one entry per file id.
        String appId = AppMetadataCache.getAppInfo("soecadm").getId();
        return (Map<Long, Boolean>) HRMServiceHelper.invokeBizService("hrmp", "hrcs","IHRCSDataPermissionService","matchDataRule", new Object[]{
                RequestContext.get().getCurrUserId(), appId, "soebs_cadrefile", "47150e89000000ac",
                new QFilter[]{new QFilter("id", "in", cadreFileIdList)},
                Maps.newHashMapWithExpectedSize(1)});
    }

    /**
     * Does nothing when the operation failed. Each operateKey has its own if, but the keys differ,
     * so at most one branch runs per call.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();

        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();

        if (operationResult.isSuccess()) {
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();


            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper((String) formShowParameter.getCustomParam("billFormId"));

            // The file is re-queried here with fileId cast to Long, while the branches below parse
            // fileId through toString instead.
            DynamicObject dynamicObject = hrBaseServiceHelper.queryOne((Long) formShowParameter.getCustomParam("fileId"));


            // Hides flexpanelap and sets the label to the approval-form mode. It then opens
            // soebs_appediform in flexpanelap1, the same container showRelatedPage fills.
            if (HRStringUtils.equals(operateKey, "changeapproval")) { // 显示任免审批表
                this.getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap"});

                Label nameLabel = this.getView().getControl("labelap");

                nameLabel.setText(ResManager.loadKDString("当前模式：任免审批表", "CadreFileListPlugin_8", "sihc-soebs-formplugin"));

                BaseShowParameter pageFormShowParameter = new BaseShowParameter();

                pageFormShowParameter.getOpenStyle().setShowType(ShowType.InContainer);

                pageFormShowParameter.getOpenStyle().setTargetKey("flexpanelap1");

                pageFormShowParameter.setFormId("soebs_appediform");

                pageFormShowParameter.setCustomParam("personid", dynamicObject.getLong("person.id"));

                pageFormShowParameter.setCustomParam("employeeid", dynamicObject.getLong("employee.id"));

                pageFormShowParameter.setCustomParam("resource", "0");

                pageFormShowParameter.setCustomParam("page_resource", "1");
                Object fileId = formShowParameter.getCustomParam("fileId");
                pageFormShowParameter.setCustomParam("fileId", fileId);
                // 取当前干部任免审批表
                Long cadId = fileId != null ? Long.parseLong(fileId.toString()) : 0L;
                DynamicObject[] appEdiDyn = APP_EDI_REC_QUERY_SERVICE
                        .queryAppEdiRecByCadId(Collections.singletonList(cadId), "0");
                // When a stored approval-form record exists, the form opens on the first one's id.
                // Otherwise no pk is set, and the form gets a Person built from the file's person
                // and employee ids, passed as JSON in param_personlist.
                if (appEdiDyn.length > 0) {
                    pageFormShowParameter.setPkId(appEdiDyn[0].getLong("id"));
                } else { // 直接取档案上的
                    List<Map<String, Object>> personParam = Lists.newArrayListWithExpectedSize(16);
                    Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
                    map.put("personid", dynamicObject.getLong("person.id"));
                    map.put("employeeid", dynamicObject.getLong("employee.id"));
                    map.put("resource", "0");
                    personParam.add(map);
                    List<Person> personList = AppointEdiFormHelper.getPersonObject(personParam);
                    pageFormShowParameter.setCustomParam("param_personlist", JSON.toJSONString(personList));
                }

                pageFormShowParameter.setHasRight(true);

                this.getView().showForm(pageFormShowParameter);
            }

            // Rebuilds the dynamic page with the same cnfId and resets the label. It does not make
            // flexpanelap visible again after changeapproval hid it.
            if (HRStringUtils.equals(operateKey, "changecadre")) {

                // 设置label文案
                Label nameLabel = this.getView().getControl("labelap");

                nameLabel.setText(ResManager.loadKDString("当前模式：全信息集", "CadreFileListPlugin_9", "sihc-soebs-formplugin"));

                Long cnfId = (Long) formShowParameter.getCustomParam("cnfId");

                // 构建动态页面信息
                this.showRelatedPage(dynamicObject, cnfId);

            }

            // lrmx export. A failed certificate check returns before any query, so nothing is
            // downloaded. Persons come from stored approval-form records, with real-time fields
            // refreshed, using mode "2". With no stored record they are built from the file's
            // person and employee ids. Extensions may then replace the list.
            if (HRStringUtils.equals(operateKey, "donothing_approval")) {
                // 导出任免审批表
                if (!verifyCert(new DynamicObject[]{dynamicObject}, ResManager.loadKDString("导出任免审批表lrmx", "CadreFileDetailPlugin_0", "sihc-soebs-formplugin"))) {
                    return;
                }
                // 取当前干部任免审批表
                Object fileId = formShowParameter.getCustomParam("fileId");
                Long cadId = fileId != null ? Long.parseLong(fileId.toString()) : 0L;
                DynamicObject[] appEdiDyn = APP_EDI_REC_QUERY_SERVICE
                    .queryAppEdiRecByCadId(Collections.singletonList(cadId), "0");
                List<Person> personObject;
                if (appEdiDyn.length > 0) {
                    // Must run before genPersonObjectByDyn so that the Person objects are built
                    // from the refreshed values.
                    APP_EDI_FORM_SERVICE.setRealTimeField(appEdiDyn); // 填充实时字段
                    List<DynamicObject> appEdiDynList =
                        Arrays.stream(appEdiDyn).collect(Collectors.toList());
                    personObject = AppointEdiFormHelper.genPersonObjectByDyn(appEdiDynList, "2");
                } else {
                    List<Map<String, Object>> personList =
                        Lists.newArrayListWithExpectedSize(1);
                    Map<String, Object> map =
                        Maps.newHashMapWithExpectedSize(3);
                    map.put("personid", dynamicObject.getLong("person.id"));
                    map.put("employeeid", dynamicObject.getLong("employee.id"));
                    map.put("resource", "0");
                    personList.add(map);
                    personObject = AppointEditorHelper.getPersonObject(personList);
                }
                // The lambda may only capture an effectively final variable, and personObject is
                // reassigned below, so a final copy is passed instead.
                List<Person> finalPersonObject = personObject;
                List<List<Person>> genPersonList =
                    PERSON_PROXY.callReplace(service -> service.generatePerson(finalPersonObject));
                // When no extension returns a result, the locally built list is exported
                // unchanged.
                if (CollectionUtils.isNotEmpty(genPersonList)) {
                    personObject = genPersonList.get(0);
                }
                String downLoadUrl = AppointEditorHelper.appointEditorUrl(personObject);
                this.getView().download(downLoadUrl);
            }

            // Word export. It follows the same steps as the lrmx branch but builds stored-record
            // persons with mode "3" and asks for a Word URL.
            if (HRStringUtils.equals(operateKey, "donothing_approvaldoc")) {
                // 导出任免审批表word
                if (!verifyCert(new DynamicObject[]{dynamicObject}, ResManager.loadKDString("导出任免审批表docx", "CadreFileDetailPlugin_1", "sihc-soebs-formplugin"))) {
                    return;
                }
                // 取当前干部任免审批表
                Object fileId = formShowParameter.getCustomParam("fileId");
                Long cadId = fileId != null ? Long.parseLong(fileId.toString()) : 0L;
                DynamicObject[] appEdiDyn = APP_EDI_REC_QUERY_SERVICE
                    .queryAppEdiRecByCadId(Collections.singletonList(cadId), "0");
                List<Person> personObject;
                if (appEdiDyn.length > 0) {
                    APP_EDI_FORM_SERVICE.setRealTimeField(appEdiDyn); // 填充实时字段
                    List<DynamicObject> appEdiDynList =
                        Arrays.stream(appEdiDyn).collect(Collectors.toList());
                    personObject = AppointEdiFormHelper.genPersonObjectByDyn(appEdiDynList, "3");
                } else {
                    List<Map<String, Object>> personList =
                        Lists.newArrayListWithExpectedSize(1);
                    Map<String, Object> map =
                        Maps.newHashMapWithExpectedSize(3);
                    map.put("personid", dynamicObject.getLong("person.id"));
                    map.put("employeeid", dynamicObject.getLong("employee.id"));
                    map.put("resource", "0");
                    personList.add(map);
                    personObject = AppointEditorHelper.getPersonObject(personList);
                }
                List<Person> finalPersonObject = personObject;
                List<List<Person>> genPersonList =
                    PERSON_PROXY.callReplace(service -> service.generatePerson(finalPersonObject));
                if (CollectionUtils.isNotEmpty(genPersonList)) {
                    personObject = genPersonList.get(0);
                }
                String wordUrl = AppointEditorHelper.appointEditorWordUrl(personObject);
                // isNotEmpty treats both null and "" as a failed generation, which shows a tip
                // instead of starting a download.
                if (HRStringUtils.isNotEmpty(wordUrl)) {
                    this.getView().download(wordUrl);
                } else {
                    this.getView().showTipNotification("Word生成失败，如需下载Word文件，请联系管理员。");
                }
            }

        }
    }

    /**
     * 证书校验
     */
    private boolean verifyCert(DynamicObject[] dynamicObjects, String operateName) {
        // Collects person.personindexid from each object and verifies them against
        // soebs_appediform under a fixed code. A WARNING or EXCEED result shows a prompt form but
        // does not block. Only a non-null result with success false returns false, which stops the
        // export. A null result lets it proceed. Example: result WARNING with success true shows
        // the prompt and returns true; if success were also false, the prompt form would be shown
        // twice and false returned.
        List<Long> pidList = Arrays.stream(dynamicObjects)
                .map(dy -> dy.getLong("person.personindexid"))
                .collect(Collectors.toList());
        CertResDTO<String> certResDTO = CERT_SERVICE.verifyCertByPid(
                "358CTM781OMD", "soebs_appediform", pidList, operateName);
        logger.info("CadreFileDetailPlugin.verifyCert pid:{}, operate:{} ,result:{}", pidList, operateName, certResDTO);
        if (certResDTO != null){
            String result = certResDTO.getResult();
            if (HRStringUtils.equals(result, "WARNING") || HRStringUtils.equals(result, "EXCEED")){
                FormShowParameter showParameter = CertPromptUtil.getCertVerifyFSParameterWithRes(certResDTO, operateName);
                this.getView().showForm(showParameter);
            }
        }
        // 有非校验的人，提示
        if ((certResDTO != null && !certResDTO.getSuccess())){
            FormShowParameter showParameter = CertPromptUtil.getCertVerifyFSParameterWithRes(certResDTO, operateName);
            this.getView().showForm(showParameter);
            return false;
        }
        return true;
    }

    /**
     * Turns the configuration for cnfId into JSON, parses it back into a map, and may insert a
     * tracking tab for snapshots. It then passes tabs, head fields, file ids and view parameters
     * to soebs_dynfilepage inside flexpanelap1.
     */
    private void showRelatedPage(DynamicObject dynamicObject, Long cnfId) {
        IFormView view = this.getView();

        String cnfStr = this.cacheJsonStr(cnfId);

        Map<String,Object> infoGroupConfig = (Map<String, Object>)SerializationUtils.fromJsonString(cnfStr, Map.class);

        // 构建返回的对应的进入页面及其权限
        if (infoGroupConfig == null || infoGroupConfig.size() == 0) {
            // An empty or missing configuration stops here, before any page is opened.
            this.getView().showErrorNotification(ResManager.loadKDString("程序异常，请联系管理员。", "CadreFileListPlugin_4", "sihc-soebs-formplugin"));
            return;
        }

        // 历任干部快照且为离职时，追加干部离职追踪信息集
        MultiViewTempService.getInstance().getInfoGroupAuthList(infoGroupConfig);
        String billFormId = (String) this.getView().getFormShowParameter().getCustomParam("billFormId");
        // The tracking tab is added only for snapshots, and only when three things hold: the
        // config service enables tracking, quittype.id equals the fixed id checked here, and the
        // user holds the soecs_cadrerestrack permission in soecadm.
        if(HRStringUtils.equals(billFormId, "soebs_cadrefilesnap")){
            boolean isTrackEmpInfo = ServiceFactory.getService(CadreInfoConfQueryService.class).isTrackEmpInfo();
            boolean isDepart = HRStringUtils.equals("1786390237266628608", dynamicObject.getString("quittype.id"));
            boolean hasPer = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "soecadm", "soecs_cadrerestrack",
                "47150e89000000ac");
            if (isTrackEmpInfo && isDepart && hasPer){
                List<Map<String, Object>> tabEntrys = (List<Map<String, Object>>)infoGroupConfig.get("tabentry");
                LinkedHashMap<String, Object> trackEmpInfo = Maps.newLinkedHashMapWithExpectedSize(16);
                trackEmpInfo.put("dialogpagenumber", "soecs_cadrerestrack");
                trackEmpInfo.put("groupname", ResManager.loadKDString("干部离职追踪","CadreFileListPlugin_20","sihc-soebs-formplugin"));
                trackEmpInfo.put("targetkey","1006_S");
                trackEmpInfo.put("pagenumber", "soecs_cadrerestrack");
                trackEmpInfo.put("mappingFormid", "soecs_cadrerestrack");
                trackEmpInfo.put("seq", "2");
                // Inserting at index 1 makes the tracking tab second, after the first configured
                // tab. List.add(1, …) requires tabentry to be a modifiable list with at least one
                // element.
                tabEntrys.add(1, trackEmpInfo);
            }
        }
        FormShowParameter pageFormShowParameter = new FormShowParameter();

        List<Map<String, Object>> tabEntryList = (List<Map<String, Object>>)infoGroupConfig.get("tabentry");

        List<Map<String,Object>> headEntryList = (List<Map<String,Object>>)infoGroupConfig.get("headentity");

        pageFormShowParameter.setCustomParam("tabentryparam", SerializationUtils.toJsonString(tabEntryList));

        pageFormShowParameter.setCustomParam("headentryparam", SerializationUtils.toJsonString(headEntryList));

        pageFormShowParameter.setCustomParam("cnfid", cnfId);

        if (CollectionUtils.isNotEmpty(tabEntryList)) {
            // The first tab's targetkey becomes currpage. An inserted tracking tab sits at index
            // 1, so it never changes which tab opens first.
            pageFormShowParameter.setCustomParam("currpage", tabEntryList.get(0).get("targetkey"));
        }

        pageFormShowParameter.setCustomParam("erfileid", dynamicObject.getLong("id"));

        pageFormShowParameter.setCustomParam("erfiletype", infoGroupConfig.get("erfiletype"));

        pageFormShowParameter.setCustomParam("filetype", infoGroupConfig.get("filetype"));

        pageFormShowParameter.setCustomParam("filetypenumber", infoGroupConfig.get("filetypenumber"));

        pageFormShowParameter.setCustomParam("preview", null);

        pageFormShowParameter.setCustomParam("type", "tabentry");

        // For snapshots, the helper adds snapshot data for fileId to the child page's parameters.
        // fileId is cast to Long, unlike the string parsing in afterDoOperation.
        if ("soebs_cadrefilesnap".equals(billFormId)) {
            Long fileId = (Long)this.getView().getFormShowParameter().getCustomParam("fileId");
            //获取快照数据
            SoeBsMultiViewSnapHelper.setFileSnapData(fileId,pageFormShowParameter);
        }
        pageFormShowParameter.setCustomParam("billFormId", billFormId);

        // businessstatus is forwarded only for live files, the same status beforeDoOperation
        // requires to be "1".
        if ("soebs_cadrefile".equals(billFormId)) {
            pageFormShowParameter.setCustomParam("businessstatus",dynamicObject.getString("businessstatus"));
        }

        setCommonCustomParam(pageFormShowParameter,view,dynamicObject);
        pageFormShowParameter.setCustomParam("isOnlyView", view.getFormShowParameter().getCustomParam("isOnlyView"));
        pageFormShowParameter.setCustomParam("fileId", view.getFormShowParameter().getCustomParam("fileId"));

        pageFormShowParameter.getOpenStyle().setShowType(ShowType.InContainer);

        pageFormShowParameter.getOpenStyle().setTargetKey("flexpanelap1");

        pageFormShowParameter.setFormId("soebs_dynfilepage");

        // Defaults to false when there is no parent view. Passing it as isCancelDataRight lets the
        // child page see the same flag that beforeDoOperation checks.
        boolean cancelDataRight = false;
        if (this.getView().getParentView() != null) {
            cancelDataRight = this.getView().getParentView().getFormShowParameter().isCancelDataRight();
        }
        // 设置子页面是否取消全局数据权限标识
        logger.info("CadreFileDetailPlugin showRelatedPage cancelDataRight:{}", cancelDataRight);
        pageFormShowParameter.setCustomParam("isCancelDataRight", cancelDataRight); // 是否取消全局数据权限

        this.getView().showForm(pageFormShowParameter);
    }

    /**
     * 构建动态页面通用CUSTOMPARAM
     */
    public void setCommonCustomParam(FormShowParameter formShowParameter, IFormView view, DynamicObject dynamicObject)
    {
        // Mixes two sources: name, adminorgid, empentrel, cmpemp and empposrel are copied from the
        // current view's custom parameters, while person, employee and depemp are ids read from
        // the file record.
        formShowParameter.setCustomParam("name", view.getFormShowParameter().getCustomParam("name"));
        formShowParameter.setCustomParam("adminorgid", view.getFormShowParameter().getCustomParam("adminorgid"));
        formShowParameter.setCustomParam("empentrel", view.getFormShowParameter().getCustomParam("empentrel"));
        formShowParameter.setCustomParam("person", dynamicObject.getLong("person.id"));
        formShowParameter.setCustomParam("employee", dynamicObject.getLong("employee.id"));
        formShowParameter.setCustomParam("depemp", dynamicObject.getLong("depemp.id"));
        formShowParameter.setCustomParam("cmpemp", view.getFormShowParameter().getCustomParam("cmpemp"));
        formShowParameter.setCustomParam("empposrel", view.getFormShowParameter().getCustomParam("empposrel"));
    }

    /**
     * Reads the soebs_multiviewconfig record for cnfId and returns its side-bar configuration as
     * JSON, with the configuration's file type: its id (erfiletype), name (filetype) and number
     * (filetypenumber).
     */
    private String cacheJsonStr(Long cnfId) {
        HRBaseServiceHelper configHelper = new HRBaseServiceHelper("soebs_multiviewconfig");

        // Loads the single configuration whose id equals cnfId, with its groupentity and
        // headentity rows.
        DynamicObject cnfDy = configHelper.loadDynamicObject(new QFilter("id", "=", cnfId));

        Map<String, Object> infoGroupConfig = new HashMap<>(16);

        // 增加number和name
        infoGroupConfig.put("number", cnfDy.getString("number"));
        infoGroupConfig.put("name", cnfDy.getString("name"));
        infoGroupConfig.put("erfiletype", cnfDy.getLong("erfiletype.id"));
        infoGroupConfig.put("filetype", cnfDy.getString("erfiletype.name"));
        infoGroupConfig.put("filetypenumber", cnfDy.getString("erfiletype.number"));

        DynamicObjectCollection groupEntity = cnfDy.getDynamicObjectCollection("groupentity");

        // Group rows are parsed for the "pc" client, and only when there is at least one. An empty
        // collection leaves the map without them.
        if (!groupEntity.isEmpty()) {
            PageRegConfigService.getInstance().parsePageRegConfigMainMap(infoGroupConfig, groupEntity, "pc");
        }

        // headentity is always added, as an empty list when the configuration has no head rows.
        this.parsePageRegConfigHeadMap(infoGroupConfig, cnfDy);

        infoGroupConfig.put("modifytime", cnfDy.getString("modifytime"));

        if (infoGroupConfig == null || infoGroupConfig.size() == 0) {
            this.getView().showErrorNotification(ResManager.loadKDString("获取多视图配置信息失败。", "CadreFileListPlugin_5", "sihc-soebs-formplugin"));

            logger.info("CadreFileListPlugin cacheJsonStr cacheJsonStrEmpty", cnfId);
            return null;
        }

        // The DTO pairs the map with this view's show parameter. The JSON is taken from the DTO
        // after reSetSideBarData, so any changes that call makes to the configuration are
        // returned.
        SideBarDataDTO sideBarDataDTO = new SideBarDataDTO(infoGroupConfig, this.getView().getFormShowParameter());

        // 构建要存储到缓存，和侧边栏的参数
        CardExtCommon cardExtCommon = new CardExtCommon();
        cardExtCommon.reSetSideBarData(sideBarDataDTO);

        //dto中获取数据
        return SerializationUtils.toJsonString(sideBarDataDTO.getInfoGroupConfig());
    }

    /**
     * 解析页面注册的头部实体信息至Map。
     *
     * @param dbInfo 数据库查询到的全量的信息。
     * @param cnfDy 配置信息动态对象
     */
    private void parsePageRegConfigHeadMap(Map<String, Object> dbInfo, DynamicObject cnfDy) {
        // Adds one map per head row, in row order. A row with no fieldname still adds an empty
        // map, so the list length always equals the row count. isedit and isaudit come from the
        // row itself; the other keys come from the referenced field.
        List<Map<String, Object>> list = new ArrayList<>();

        DynamicObjectCollection headEntity = cnfDy.getDynamicObjectCollection("headentity");

        for (DynamicObject head : headEntity) {
            Map<String, Object> headMap = new HashMap<>(16);

            DynamicObject dynamicObject = head.getDynamicObject("fieldname");
            if (Objects.nonNull(dynamicObject)) {
                headMap.put("number", dynamicObject.getString("number"));
                headMap.put("name", dynamicObject.getString("name"));
                headMap.put("configurable", dynamicObject.getBoolean("configurable"));
                headMap.put("source", dynamicObject.getString("source.number"));
                headMap.put("istagshow", dynamicObject.getBoolean("istagshow"));
                //头部实体的是否可编辑/是否可审计
                headMap.put("isedit", head.getBoolean("headisedit"));
                headMap.put("isaudit", head.getBoolean("headisaudit"));
            }

            list.add(headMap);
        }

        dbInfo.put("headentity", list);
    }

}
