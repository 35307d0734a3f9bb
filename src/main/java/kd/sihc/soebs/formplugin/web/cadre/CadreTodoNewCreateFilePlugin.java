/*
 * Runs a dialog that gathers employees into the "entryentity" grid and turns each row into a new
 * soebs_cadretodolist record through the "donewcreatefiletodo" operation. Rows come either from an
 * "employeeIdList" custom parameter when the form opens, or from an employee picker opened after
 * the "add" operation, whose selection comes back through closedCallBack. Picked employees are
 * looked up through CadreFileQueryService.queryCadreEmpcadre, and only those found there who have
 * no current cadre file become rows. The manageorg and org pickers are narrowed to organisations
 * the user may use. On "ok" the operation result, with each message prefixed by looked-up text, is
 * returned to the parent view and the dialog closes.
 */
package kd.sihc.soebs.formplugin.web.cadre;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.id.ID;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sihc.soebs.business.domain.manageorg.ManageOrgService;
import kd.sihc.soebs.business.queryservice.CadreFileQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.NumberNameConvertUtils;

/**
 * @Description 新增干部档案待办
 */
public class CadreTodoNewCreateFilePlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {

    private static final HRBaseServiceHelper CADRE_TODO_REPOSITORY = new HRBaseServiceHelper("soebs_cadretodolist");

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both basedata fields send their F7 events to beforeF7Select, which tells them apart by
        // property name.
        BasedataEdit manageorg = this.getControl("manageorg");
        manageorg.addBeforeF7SelectListener(this);
        BasedataEdit org = this.getControl("org");
        org.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        FormShowParameter showParameter = this.getView().getFormShowParameter();
        JSONArray jsonArray = (JSONArray) showParameter.getCustomParam("employeeIdList");

        // With no parameter or an empty array the grid starts empty. Rows preloaded here are not
        // checked against existing cadre files, unlike rows added in closedCallBack.
        if (CollectionUtils.isEmpty(jsonArray)) {
            return;
        }

        List<Long> employeeIds = jsonArray.toJavaList(Long.class);

        // 查询干部信息
        CadreFileQueryService cadreFileQueryService = ServiceFactory.getService(CadreFileQueryService.class);
        DynamicObject[] cadreEmpcadreDOArr = cadreFileQueryService.queryCadreEmpcadre(employeeIds);

        TableValueSetter tableValueSetter = new TableValueSetter();
        // Each returned record gives one row, so an employee the query does not return gets no
        // row. Row order follows the query result, not the parameter list.
        for (DynamicObject dynamicObject : cadreEmpcadreDOArr) {
            tableValueSetter.addField("employee", dynamicObject.getLong("employee.id"))
                    .addField("appremrel", dynamicObject.getLong("appremoverel.id"));
        }

        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // Adds every collected row to the grid in one batch call.
        model.batchCreateNewEntryRow("entryentity", tableValueSetter);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);

        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();

        if (HRStringUtils.equals(operateKey, "add") && operationResult.isSuccess()) {
            // The list opens with the "add" callback key, so the user's selection comes back to
            // closedCallBack under that action id.
            ListShowParameter showListForm = ShowFormHelper.createShowListForm("hrpi_employeef7querylist", true);
            showListForm.setShowApproved(true);
            showListForm.setFormId("soebs_employeetreelist");// 人员匹配树形列表
            showListForm.setBillFormId("hrpi_employeef7redlist");// 人员匹配列表
            showListForm.setShowUsed(true);
            showListForm.setCustomParam("nameKey", "person.name");// 名称字段显示
            // 人员编码
            showListForm.setCustomParam("numberKey", "person.number");
            showListForm.setCustomParam("listmodel", "list");
            showListForm.setCustomParam("ignorgDataRule", "true");
            showListForm.setCloseCallBack(new CloseCallBack(this, "add"));
            ListFilterParameter filterParameter = new ListFilterParameter();
            // The filters include a "not in" on employees already in the grid, so picking again
            // cannot list someone twice.
            filterParameter.setQFilters(this.getEmployeeQFilters());
            showListForm.setListFilterParameter(filterParameter);
            this.getView().showForm(showListForm);
        }

        if (HRStringUtils.equals(operateKey, "deleteentry")) {
            this.getView().showSuccessNotification(ResManager.loadKDString("删除成功。", "CadreTodoNewCreateFilePlugin_0", "sihc-soebs-formplugin", new Object[0]));
        }

        if (HRStringUtils.equals(operateKey, "ok")) {
            // 获取所有已录行
            DynamicObjectCollection dynamicObjects = this.getModel().getEntryEntity("entryentity");
            if (CollectionUtils.isEmpty(dynamicObjects)) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择人员。", "CadreTodoNewCreateFilePlugin_1", "sihc-soebs-formplugin", new Object[0]));
                return;
            }

            List<DynamicObject> cadreTodoListDOs = new ArrayList<>(dynamicObjects.size());
            for (DynamicObject dynamicObject : dynamicObjects) {
                DynamicObject cadreTodoListDO = CADRE_TODO_REPOSITORY.generateEmptyDynamicObject();
                cadreTodoListDOs.add(cadreTodoListDO);
                // The id is set here, before the operation runs, so the error messages returned
                // below can be matched back to each record by its primary key.
                cadreTodoListDO.set("id", ID.genLongId());
                cadreTodoListDO.set("employee", dynamicObject.getDynamicObject("employee"));
                // The person is read through the employee reference rather than from a grid field
                // of its own.
                cadreTodoListDO.set("person", dynamicObject.getDynamicObject("employee.person"));
                cadreTodoListDO.set("appremoverel", dynamicObject.getDynamicObject("appremrel"));
                cadreTodoListDO.set("manageorg", dynamicObject.getDynamicObject("manageorg"));
                cadreTodoListDO.set("org", dynamicObject.getDynamicObject("org"));
            }

            // getOption marks the operation with the "ishasright" variable set to "true".
            OperationResult result = OperationServiceHelper.executeOperate("donewcreatefiletodo", CADRE_TODO_REPOSITORY.getEntityName(), cadreTodoListDOs.toArray(new DynamicObject[0]), getOption());

            Map<Long, String> numberNameMap = NumberNameConvertUtils.getNumberNameMap(cadreTodoListDOs.toArray(new DynamicObject[0]));
            for (IOperateInfo iOperateInfo : result.getAllErrorOrValidateInfo()) {
                OperateInfo operateInfo = (OperateInfo) iOperateInfo;
                String message = operateInfo.getMessage();
                // The primary key is turned into a Long through its string form to look it up in
                // the map. If the map holds text T for that id, message M becomes T, a full-width
                // colon, then M. Messages with no entry are left as they are.
                String appendMsg = numberNameMap.get(Long.parseLong(String.valueOf(operateInfo.getPkValue())));
                if (HRStringUtils.isNotEmpty(appendMsg)) {
                    operateInfo.setMessage(appendMsg + "：" + message);
                }
            }
            // The result goes back to the parent whether or not any record failed, and the dialog
            // then closes.
            this.getView().returnDataToParent(result);
            this.getView().close();
        }
    }

    private OperateOption getOption() {
        // A new option object is built on each call, so nothing is shared between operations.
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ishasright","true");
        return operateOption;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();

        if (HRStringUtils.equals(actionId, "add")) {
            ListSelectedRowCollection returnData = (ListSelectedRowCollection)closedCallBackEvent.getReturnData();
            // Closing the picker without a selection returns null or an empty collection, and
            // nothing is changed.
            if (CollectionUtils.isEmpty(returnData)) {
                return;
            }
            // Keys are parsed from their string form, so a key that is not numeric would throw
            // NumberFormatException.
            List<Long> employeeIdList = returnData.stream()
                    .map(ListSelectedRow::getPrimaryKeyValue)
                    .map(x -> Long.parseLong(String.valueOf(x)))
                    .collect(Collectors.toList());

            // 查询干部信息
            CadreFileQueryService cadreFileQueryService = ServiceFactory.getService(CadreFileQueryService.class);
            DynamicObject[] cadreEmpcadreDOArr = cadreFileQueryService.queryCadreEmpcadre(employeeIdList);

            // 已有干部档案
            List<Long> cadreFileEmployeeIds = getCadreFileEmployeeIds();
            List<Long> rightEmployeeIdList = new ArrayList<>(employeeIdList.size()); // 符合条件的人
            List<Long> wrongEmployeeIdList = new ArrayList<>(employeeIdList.size()); // 不符合条件的人

            for (Long employeeId : employeeIdList) {
                // The full query result is scanned once for each picked employee. Only whether a
                // match exists matters here.
                Optional<DynamicObject> optional = Arrays.stream(cadreEmpcadreDOArr)
                        .filter(dy -> Objects.equals(employeeId, dy.getLong("employee.id")))
                        .findFirst();
                if (optional.isPresent()) {
                    // 已有在任干部档案
                    if (cadreFileEmployeeIds.contains(employeeId)) {
                        wrongEmployeeIdList.add(employeeId);
                    } else {
                        rightEmployeeIdList.add(employeeId);
                    }
                } else {
                    // 人员没有干部身份
                    wrongEmployeeIdList.add(employeeId);
                }
            }

            // This shows only when every picked person is rejected; returnData is non-empty here,
            // so both sizes are at least one. The tip stays for 5000 ms.
            if (wrongEmployeeIdList.size() == employeeIdList.size()) {
                this.getView().showTipNotification(ResManager.loadKDString("不可新增“已有在任干部档案、没有干部身份”的人员。", "CadreTodoListBillList_3", "sihc-soebs-formplugin", new Object[0]), 5000);
            }

            // A mixed selection gets the count of qualifying people, and the qualifying ones are
            // still added below.
            if (!CollectionUtils.isEmpty(wrongEmployeeIdList) && !CollectionUtils.isEmpty(rightEmployeeIdList)) {
                this.getView().showSuccessNotification(String.format(ResManager.loadKDString("已选数据中仅%s人符合条件，可继续操作。", "CadreTodoListBillList_4", "sihc-soebs-formplugin", new Object[0]), rightEmployeeIdList.size()), 5000);
            }

            if (!CollectionUtils.isEmpty(rightEmployeeIdList)) {
                // Every query record whose employee qualifies is kept, so an employee with several
                // records would get one row for each.
                List<DynamicObject> dynamicObjects = Arrays.stream(cadreEmpcadreDOArr)
                        .filter(dy -> rightEmployeeIdList.contains(dy.getLong("employee.id")))
                        .collect(Collectors.toList());

                TableValueSetter tableValueSetter = new TableValueSetter();
                for (DynamicObject dynamicObject : dynamicObjects) {
                    tableValueSetter.addField("employee", dynamicObject.getLong("employee.id"))
                            .addField("appremrel", dynamicObject.getLong("appremoverel.id"));
                }

                AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
                model.batchCreateNewEntryRow("entryentity", tableValueSetter);
            }
        }
    }

    private List<QFilter> getEmployeeQFilters() {
        List<QFilter> qFilters = new ArrayList<>(10);

        // Employees must be the current version with initstatus 2, datastatus 1 and businessstatus
        // 1. Their position-org relation must be active and current, with a labour relation type
        // class of 1010 or 1020.
        QFilter currentVersionFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter initStatusFilter = new QFilter("initstatus", "=", "2");
        QFilter dataStatusFilter = new QFilter("datastatus", "=", "1");
        QFilter businessStatusFilter = new QFilter("businessstatus", "=", "1");
        QFilter posRelBusinessStatusFilter = new QFilter("hrpi_empposorgrel.businessstatus", "=", "1");
        QFilter posRelCurrentLaborTypeFilter = new QFilter("hrpi_empposorgrel.iscurrentversion", "=", "1");
        posRelCurrentLaborTypeFilter.and("laborreltype.laborreltypecls", "in", new Long[]{1010L, 1020L});
        currentVersionFilter.and(initStatusFilter).and(dataStatusFilter);
        // The return values of and are discarded, so these lines rely on and chaining every
        // condition onto currentVersionFilter itself. currentVersionFilter is the only filter from
        // this group added to the list.
        currentVersionFilter.and(businessStatusFilter).and(posRelBusinessStatusFilter).and(posRelCurrentLaborTypeFilter);
        qFilters.add(currentVersionFilter);
        DynamicObjectCollection entryentity = this.getModel().getEntryEntity("entryentity");

        // Ids already in the grid feed the "not in" filter. The filter is added only when the grid
        // has rows, so an empty grid puts no id restriction on the picker.
        List<Long> employeeIdList = entryentity.stream().map(dy -> dy.getLong("employee.id")).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(employeeIdList)) {
            qFilters.add(new QFilter("id", "not in", employeeIdList));
        }
        return qFilters;
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();

        // The manageorg picker allows one choice and combines two filters. One limits ids to the
        // orgs from ManageOrgService.getManageOrgByRef. The other is a data rule fetched from the
        // IHRCSDataPermissionService "getDataRuleForBdProp" method, called with the current user,
        // the soecadm app id, this entity, this property and the same permission string used by
        // the org branch.
        if (HRStringUtils.equals(name, "manageorg")) {
            FormShowParameter showParameter = beforeF7SelectEvent.getFormShowParameter();
            showParameter.setCustomParam("struct_project_is_to_all_areas", "true");
            ListShowParameter listShowParameter = (ListShowParameter)showParameter;
            listShowParameter.setMultiSelect(false);
            ListFilterParameter listFilterParameter = new ListFilterParameter();
            List<QFilter> qFilterList = new ArrayList<>(10);
            qFilterList.add(new QFilter("id", "in", ManageOrgService.getInstance().getManageOrgByRef()));

            Object[] params = {RequestContext.get().getCurrUserId(),
                    AppMetadataCache.getAppInfo("soecadm").getId(),
                    "soebs_cadretodolist", "manageorg", "47150e89000000ac",
                    Collections.emptyMap()};
            QFilter dataRuleFilter = (QFilter) HRMServiceHelper.
                    invokeHRMPService("hrcs", "IHRCSDataPermissionService",
                            "getDataRuleForBdProp", params);
            qFilterList.add(dataRuleFilter);
            listFilterParameter.setQFilters(qFilterList);
            listShowParameter.setListFilterParameter(listFilterParameter);
        }

        if (HRStringUtils.equals(name, "org")) {
            // Users who hold permission for all orgs get no extra filter. Everyone else is limited
            // to the org ids listed in their permission result.
            HasPermOrgResult orgPerm = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "soecadm", "soebs_cadretodolist", "47150e89000000ac");
            if (!orgPerm.hasAllOrgPerm()) {
                beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "in", orgPerm.getHasPermOrgs()));
            }
            FormShowParameter showParameter = beforeF7SelectEvent.getFormShowParameter();
            ListShowParameter listShowParameter = (ListShowParameter)showParameter;
            listShowParameter.setMultiSelect(false);
        }
    }

    /**
     * 查询已有在任干部档案的人员ID
     */
    private List<Long> getCadreFileEmployeeIds() {
        // Loads every current cadre file with businessstatus 1 and datastatus 1 and returns its
        // employee ids. The list is not deduplicated, and closedCallBack checks it with contains.
        QFilter businessFilter = new QFilter("businessstatus", "=", "1");
        QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter dataStatusFilter = new QFilter("datastatus", "in", new String[]{"1"});
        QFilter[] filters = {currentFilter, businessFilter, dataStatusFilter};
        DynamicObject[] cadreFileDOArr = HRBaseServiceHelper.create("soebs_cadrefile").query("employee", filters);
        return Arrays.stream(cadreFileDOArr)
                .map(cadreFileDO -> cadreFileDO.getLong("employee.id"))
                .collect(Collectors.toList());
    }

}
