/*
 * Drives the list of approval-form records: it scopes and defaults the management-organization
 * filters, pins the picture and name columns and sorts by creation time when opened as
 * soebs_appediform. After the export operations it reloads the selected rows and turns them into
 * Person objects. A registered IAppointPersonService extension may replace that list, and the
 * resulting URL is offered for download. The import operation opens a modal box; its close
 * callback builds a record from the returned map and refreshes the list. Clicking a name link
 * checks function permission, reloads the row under data and organization filters, then opens the
 * detail page in a new tab.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.extplugin.PluginProxy;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.IListColumn;
import kd.bos.list.IListColumnConfig;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.IAppointPersonService;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;
import kd.sihc.soebs.business.domain.appointeditor.AppEdiFormCheckLicenseHelper;
import kd.sihc.soebs.business.domain.appointeditor.AppointEdiFormHelper;
import kd.sihc.soebs.business.domain.appointeditor.AppointEditorHelper;
import kd.sihc.soebs.business.domain.approvalform.AppEdiFormDomainService;
import kd.sihc.soebs.business.formservice.AppEdiFormService;
import kd.sihc.soebs.business.queryservice.AppEdiRecQueryService;
import kd.sihc.soebs.business.queryservice.CadreFileQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.approvalform.AppEdiFormConstants;
import kd.sihc.soebs.common.util.PageUtils;
import kd.sihc.soebs.formplugin.web.cadre.CleanHrDataPermStructProjectId;
import kd.sihc.soebs.formplugin.web.cadre.ManageOrgCommonFilter;

import org.apache.commons.collections4.CollectionUtils;

public class AppEdiFormListPlugin extends AbstractListPlugin implements AppEdiFormConstants, ManageOrgCommonFilter {

    private static final AppEdiFormService APP_EDI_FORM_SERVICE = ServiceFactory.getService(AppEdiFormService.class);
    private static final AppEdiFormDomainService APP_EDI_FORM_DOMAIN_SERVICE = ServiceFactory.getService(AppEdiFormDomainService.class);
    private static final AppEdiRecQueryService APP_EDI_REC_QUERY_SERVICE = ServiceFactory.getService(AppEdiRecQueryService.class);
    private static final CadreFileQueryService CADRE_FILE_QUERY_SERVICE = ServiceFactory.getService(CadreFileQueryService.class);
    /**
     * The proxy's results are read in afterDoOperation, where the first returned list, when there
     * is one, replaces the locally built person list.
     */
    private static final PluginProxy<IAppointPersonService> PERSON_PROXY = PluginProxy.create(IAppointPersonService.class,
            "kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.IAppointPersonService");
    private static final Log LOG = LogFactory.getLog(AppEdiFormListPlugin.class);
    /**
     * Bound to the soebs_appediform entity; used only to reload a clicked row under permission
     * filters before its detail page opens.
     */
    private static final HRBaseServiceHelper HELPER = HRBaseServiceHelper.create("soebs_appediform");

    /**
     * 按管理组织过滤
     *
     * @param args 事件回传参数
     */
    public void filterColumnSetFilter(SetFilterEvent args) {
        // Delegates to the filterManager method that this class gets from ManageOrgCommonFilter.
        filterManager(args);
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        // Both the name and id keys of manageorg get the same picker parameters. The struct
        // project list holds the single id 1040, serialized as the JSON array [1040].
        if ("manageorg.name".equals(fieldName) || "manageorg.id".equals(fieldName)) {
            Map<String, Object> customParams = args.getCustomParams();
            customParams.put("struct_project_is_to_all_areas", "true");
            List<Long> ids = Collections.singletonList(1040L);
            customParams.put("struct_project_ids", SerializationUtils.toJsonString(ids));
        }
    }

    public void filterContainerInit(FilterContainerInitArgs args) {
        // 管理组织默认取第一个可选的行政组织
        for (FilterColumn commonFilterColumn : args.getCommonFilterColumns()) {
            String fieldName = commonFilterColumn.getFieldName();
            if (HRStringUtils.equals(fieldName, "manageorg.name")) {
                // The cast assumes the manageorg.name column is a CommonBaseDataFilterColumn; any
                // other column type would throw ClassCastException here.
                List<ComboItem> comboItems = ((CommonBaseDataFilterColumn) commonFilterColumn).getComboItems();
                if (CollectionUtils.isEmpty(comboItems)) {
                    continue;
                }
                List<Long> orgIds = new ArrayList<>();
                if (CollectionUtils.isNotEmpty(comboItems)) {
                    for (ComboItem comboItem : comboItems) {
                        String value = comboItem.getValue();
                        // Each combo value must be a numeric string; a non-numeric value makes
                        // Long.valueOf throw NumberFormatException.
                        orgIds.add(Long.valueOf(value));
                    }
                    // The first row the query returns supplies the default id. When none of the
                    // listed ids match an organization, the default is set to the empty string.
                    List<DynamicObject> dynamicObjects = APP_EDI_REC_QUERY_SERVICE.queryAdminOrgByIds(orgIds);
                    if (CollectionUtils.isNotEmpty(dynamicObjects)) {
                        commonFilterColumn.setDefaultValue(dynamicObjects.get(0).getString("id"));
                    } else {
                        commonFilterColumn.setDefaultValue("");
                    }
                }
            }
        }

        // The "first" page-cache flag is written only below, and only when an org.name column
        // exists. Once it holds "false", later inits skip this block, so the org.name default is
        // cleared only on the first load.
        String isFirst = getPageCache().get("first");
        if (isFirst != null && HRStringUtils.equals(isFirst, "false")) {
            return;
        }
        List<FilterColumn> columnList = args.getCommonFilterColumns();
        for (FilterColumn filterColumn : columnList) {
            String fieldName = filterColumn.getFieldName();
            if (HRStringUtils.equals(fieldName, "org.name")) {
                filterColumn.setDefaultValue("");
                getPageCache().put("first", "false");
                return;
            }
        }
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // 清理影响权限的参数
        CleanHrDataPermStructProjectId.cleanDataPermStructProjectId(this.getView());
    }

    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        // 前台加载时将图片列和姓名列置为固定列
        List<String> fixedColumnList = new ArrayList<>();
        fixedColumnList.add("picturefield");
        fixedColumnList.add("username");
        List<IListColumn> listColumns = args.getListColumns();
        // Only keys that are present in the current column set are fixed. A layout lacking either
        // column is left unchanged instead of looking up a missing column.
        List<String> columnKeys = listColumns.stream().map(IListColumnConfig::getListFieldKey).collect(Collectors.toList());
        fixedColumnList.stream().filter(columnKeys::contains).forEach(column -> {
            IListColumn listColumn = args.getListColumn(column);
            listColumn.setFixed(true);
        });
    }

    /**
     * 默认排序
     *
     * @param setFilterEvent
     */
    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        // The default order applies only when the list was opened with formId soebs_appediform;
        // otherwise the ordering from super.setFilter stands.
        String formId = (String) this.getView().getFormShowParameter().getCustomParam("formId");
        if ("soebs_appediform".equals(formId)) {
            // 设置默认排序
            setFilterEvent.setOrderBy("createtime desc");
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        String operateKey = args.getOperateKey();
        // The source is cast to AbstractOperate so its localized operation name can be passed to
        // the license check below.
        AbstractOperate abstractOperate = (AbstractOperate) args.getSource();
        // For single-record exports, if at least one primary key succeeded, the result is forced
        // to success and all error and validation messages are cleared, so partial failures show
        // no error.
        if (("exportlrmx".equals(operateKey) || "exportword".equals(operateKey))
                && operationResult.getSuccessPkIds() != null && operationResult.getSuccessPkIds().size() > 0) {
            args.getOperationResult().setSuccess(true);
            args.getOperationResult().setAllErrorInfo(Collections.emptyList());
            args.getOperationResult().setValidateResult(new ValidateResultCollection());
        }
        // 生成任免表下载文件地址
        if ("exportlrmxlist".equals(operateKey) && operationResult.isSuccess()) {
            // Selected rows are reloaded from the record query service, not read from the list
            // grid.
            DynamicObject[] objects = getSelectData();
            if (HRArrayUtils.isNotEmpty(objects)) {
                // The resource parameter decides the steps. For "1" the license check is skipped
                // but real-time fields are still set; for "2" the license check runs and real-time
                // fields are skipped; any other value runs both.
                String resource = (String) this.getView().getFormShowParameter().getCustomParam("resource");
                // 来源为1时不校验许可
                if (!HRStringUtils.equals(resource, "1")) {
                    boolean checkResult = AppEdiFormCheckLicenseHelper.doCheckLicense(getView(), objects, abstractOperate.getOperateName().getLocaleValue());
                    // A failed license check ends the handler, so no file is generated or
                    // downloaded.
                    if (!checkResult) {
                        return;
                    }
                }
                if (!HRStringUtils.equals("2", resource)) {
                    APP_EDI_FORM_SERVICE.setRealTimeField(objects);
                }
                List<Person> personList = AppointEdiFormHelper.genPersonObjectByDyn(Arrays.asList(objects), "2");
                personList.forEach(person -> person.setResource(resource));
                // A separate effectively-final copy is needed because personList is reassigned
                // below and the lambda cannot capture it.
                List<Person> finalPersonList = personList;
                List<List<Person>> genPersonList = PERSON_PROXY.callReplace(personService -> personService.generatePerson(finalPersonList));
                // Whenever the proxy returns any results, the first one replaces the local list.
                // An empty result keeps the list built from the selected rows.
                if (CollectionUtils.isNotEmpty(genPersonList)) {
                    personList = genPersonList.get(0);
                }
                String downLoadUrl = AppointEditorHelper.appointEditorUrl(personList);
                // No download is started when the helper returns an empty URL.
                if (HRStringUtils.isNotEmpty(downLoadUrl)) {
                    this.getView().download(downLoadUrl);
                }
            }
        } else if ("exportwordlist".equals(operateKey) && operationResult.isSuccess()) {
            DynamicObject[] objects = getSelectData();
            if (HRArrayUtils.isNotEmpty(objects)) {
                // Unlike the list export above, the word export always refreshes real-time fields,
                // has no license check and sets no resource on the persons.
                APP_EDI_FORM_SERVICE.setRealTimeField(objects);
                List<Person> personList = AppointEdiFormHelper.genPersonObjectByDyn(Arrays.asList(objects), "3");
                List<Person> finalPersonList = personList;
                List<List<Person>> genPersonList = PERSON_PROXY.callReplace(personService -> personService.generatePerson(finalPersonList));
                if (CollectionUtils.isNotEmpty(genPersonList)) {
                    personList = genPersonList.get(0);
                }
                String wordUrl = AppointEditorHelper.appointEditorWordUrl(personList);
                if (HRStringUtils.isNotEmpty(wordUrl)) {
                    this.getView().download(wordUrl);
                }
            }
        } else if ("import".equals(operateKey) && operationResult.isSuccess()) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("soebs_importappedibox");
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            // The action id "closeCallBack_import" is what closedCallBack matches to handle the
            // modal's return data.
            parameter.setCloseCallBack(new CloseCallBack(this, "closeCallBack_import"));
            this.getView().showForm(parameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        // Any exception is logged and shown to the user as a failed import; the list is not
        // refreshed.
        try {
            if (!"closeCallBack_import".equals(evt.getActionId())) {
                return;
            }
            // The return data is expected to be a map carrying url, personnum and username. A
            // different type fails the cast and lands in the catch block.
            Map<String, Object> attachmentDataList = (Map<String, Object>) evt.getReturnData();
            LOG.info("AppEdiFormListPlugin.closedCallBack attachmentDataList:{}", SerializationUtils.toJsonString(attachmentDataList));
            if (Objects.isNull(attachmentDataList)) {
                return;
            }
            // An empty map means nothing was imported, so no record is built and the list is not
            // refreshed.
            if (0 != attachmentDataList.size()) {
                Person person = APP_EDI_FORM_SERVICE.buildPersonObj((String) attachmentDataList.get("url"));
                // String.valueOf turns a missing personnum entry into the text "null", not into a
                // null value.
                person.setGongHao(String.valueOf(attachmentDataList.get("personnum")));
                // The head-image URL is copied from the photo value that buildPersonObj filled in
                // from the file at the given URL.
                person.setTouXiangUrl(person.getZhaoPian());
                APP_EDI_FORM_DOMAIN_SERVICE.buildDynObj(person, String.valueOf(attachmentDataList.get("username")));
                // The refresh runs only after buildDynObj returns, so a failure there skips the
                // refresh and shows the import error instead.
                this.getView().invokeOperation("refresh");
            }
        } catch (Exception ex) {
            LOG.error("AppEdiFormListPlugin.closedCallBack.exception.error:", ex);
            this.getView().showErrorNotification(ResManager.loadKDString("导入失败，请联系管理员。", "AppEdiFormListPlugin_5", "sihc-soebs-formplugin"));
        }
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String formId = (String) this.getView().getFormShowParameter().getCustomParam("formId");
        // Name links are handled only when the list was opened with formId soebs_appediform;
        // otherwise the platform's default link behavior runs.
        if (!"soebs_appediform".equals(formId)) {
            return;
        }
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        if (HRStringUtils.equals("cadrefileid_person_name", fieldName)) {
            // Cancelling stops the default link handling, so only the custom detail page below is
            // opened.
            args.setCancel(true);
            ListSelectedRow currentSelectedRowInfo = ((IListView) this.getView()).getCurrentSelectedRowInfo();
            Object pkId = currentSelectedRowInfo.getPrimaryKeyValue();

            // The function permission is checked first. Without it, the handler stops before any
            // data is loaded.
            boolean isPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "soecadm", "soebs_appediform", "47150e89000000ac");
            if (isPerm == false) {
                this.getView().showErrorNotification(ResManager.loadKDString("无“干部档案审批表”的“查询”权限，请联系管理员。", "AppEdiRecordMenuPlugin_0", "sihc-soebs-formplugin", new Object[0]));
                return;
            }

            QFilter permissionQFilter = getPermissionQFilter("soebs_appediform", "soecadm");
            QFilter permOrgQFilter = getUserHasPermOrg("soebs_appediform", "org", "soecadm");
            QFilter qFilter = new QFilter("id", "=", pkId);
            // The row is loaded with the id filter combined with the user's data rule and
            // permitted-organization filters, so it is returned only if the user may still see it.
            DynamicObject appEdiDyn = HELPER.loadDynamicObject(new QFilter[]{qFilter, permissionQFilter, permOrgQFilter});
            // An empty result covers a deleted row and a row now outside the user's data or
            // organization scope; both get the same "data changed" message.
            if (ObjectUtils.isEmpty(appEdiDyn)) {
                this.getView().showErrorNotification(ResManager.loadKDString("数据已发生变化，请重新操作。", "AppEdiFormListPlugin_4", "sihc-soebs-business", new Object[0]));
                return;
            }
            // The record is queried again only to read the person name passed as the username
            // parameter.
            DynamicObject appEdiRec = APP_EDI_REC_QUERY_SERVICE.queryAppEdiRec(pkId);
            BaseShowParameter pageFormShowParameter = new BaseShowParameter();
            pageFormShowParameter.setFormId("soebs_appediform");
            pageFormShowParameter.setPkId(pkId);
            // The page id is built by PageUtils from the primary key, app, form and root page id.
            pageFormShowParameter.setPageId(PageUtils.getPageId(String.valueOf(pkId), "soebs", "soebs_appediform", this.getView().getFormShowParameter().getRootPageId()));
            pageFormShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            pageFormShowParameter.setCustomParam("fileId", pkId);
            pageFormShowParameter.setCustomParam("username", appEdiRec.getString("cadrefileid.person.name"));
            // The detail page receives the primary key both as its pk and as the fileId parameter,
            // with page_resource set to "2".
            pageFormShowParameter.setCustomParam("page_resource", "2");
            this.getView().showForm(pageFormShowParameter);
        }
    }

    /**
     * 查询目标引用单据的数据权限
     */
    public QFilter getPermissionQFilter(String formId, String appIdNum) {
        // Arguments are passed by position to the remote getDataRule call: user id, app id, form
        // id, permission item id and an empty map. The returned object is cast to QFilter.
        Object[] params = new Object[]{
                RequestContext.get().getCurrUserId(),
                AppMetadataCache.getAppInfo(appIdNum).getId(),
                formId,
                "47150e89000000ac",
                Collections.emptyMap()};
        return (QFilter) HRMServiceHelper.invokeHRMPService(
                "hrcs",
                "IHRCSDataPermissionService",
                "getDataRule",
                params);
    }

    public QFilter getUserHasPermOrg(String formId, String propKey, String appIdNum) {
        String appId = AppMetadataCache.getAppInfo(appIdNum).getId();
        // The organization lookup passes the current user, the literal "25", the app id, the form
        // id and the same permission item id as the data-rule query.
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "25", appId, formId, "47150e89000000ac");
        // A null return means no organization restriction; the caller puts it into its filter
        // array as is.
        if (result.hasAllOrgPerm()) {
            // 有全部数据权限则不过滤
            return null;
        }
        // Otherwise, only rows whose propKey organization is among the permitted organization ids
        // pass the filter.
        return new QFilter(propKey, "in", result.getHasPermOrgs());
    }

    /**
     * 获取选中行的单据数据包
     */
    private DynamicObject[] getSelectData() {
        // Each primary key is converted through its text form, so a non-numeric key throws
        // NumberFormatException. An empty selection queries with an empty id list.
        List<Long> pkIds = getSelectedRows().stream().map(selectedRow -> Long.valueOf(selectedRow.getPrimaryKeyValue().toString())).collect(Collectors.toList());
        return APP_EDI_REC_QUERY_SERVICE.queryAppEdiRecArr(pkIds);
    }
}
