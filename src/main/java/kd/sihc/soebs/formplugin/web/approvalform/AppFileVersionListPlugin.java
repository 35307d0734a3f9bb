/*
 * Lists archived versions of appointment and removal records and handles printing, exporting and
 * deleting them. setFilter narrows the rows using the "id", "resource" and "outsider" custom
 * params of the form show parameter. beforeDoOperation checks permissions for each operation and
 * turns a delete into a confirm box. confirmCallBack then runs the real delete and refreshes the
 * list. afterDoOperation opens a print preview or downloads an lrmx or Word export for the focused
 * row, which it reloads through the query service. The show parameter is shared state here:
 * beforeDoOperation may rewrite its "resource" to "0", and setFilter reads that value.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;
import kd.sihc.soebs.business.domain.appointeditor.AppEdiFormCheckLicenseHelper;
import kd.sihc.soebs.business.domain.appointeditor.AppointEdiFormHelper;
import kd.sihc.soebs.business.domain.appointeditor.AppointEditorHelper;
import kd.sihc.soebs.business.formservice.AppEdiFormService;
import kd.sihc.soebs.business.queryservice.AppEdiRecQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.approvalform.AppEdiFormConstants;
import kd.sihc.soebs.common.util.PageUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 存档版本列表插件
 **/
public class AppFileVersionListPlugin extends AbstractListPlugin implements AppEdiFormConstants {

    /**
     * Used by setFilter to load the record named by the "id" param, and by
     * getSelectedRowDynamicObject to reload the focused row.
     */
    private static final AppEdiRecQueryService APP_EDI_REC_QUERY_SERVICE = ServiceFactory.getService(AppEdiRecQueryService.class);

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        Object id = this.getView().getFormShowParameter().getCustomParam("id");
        // resource is compared to the strings "0" and "2". A value of another type matches neither
        // branch, so the list keeps its default filters.
        Object resource =this.getView().getFormShowParameter().getCustomParam("resource");
        //通过任免表时过滤版本
        if ("0".equals(resource)){
            if (ObjectUtils.isEmpty(id) || "0".equals(id.toString())){
                // "1 != 1" is never true, so the list shows no rows when no record id was passed.
                setFilterEvent.getQFilters().add(new QFilter("1", "!=", 1));
            }else {
                // The loaded record's personnum limits the list to versions of the same person,
                // and only rows with datavertype "2" are kept.
                DynamicObject appEdiRec = APP_EDI_REC_QUERY_SERVICE.queryAppEdiRec(id);
                QFilter qFilter = new QFilter("personnum", "=", appEdiRec.getString("personnum"));
                qFilter.and(new QFilter("datavertype", "=", "2"));
                // In this branch resource is always "0", so this check always passes and a
                // resource = "0" condition is always added.
                if (!ObjectUtils.isEmpty(resource)){
                    qFilter.and(new QFilter("resource","=",String.valueOf(resource)));
                }
                // Every existing non-null filter is ANDed into the combined filter, except those
                // whose property contains "manageorg". Those are dropped so that organisation
                // scope does not hide any of this person's versions.
                List<QFilter> qFilters = setFilterEvent.getQFilters();
                if (CollectionUtils.isNotEmpty(qFilters)) {
                    for (QFilter q : qFilters) {
                        if (q == null) {
                            continue;
                        }
                        String property = q.getProperty();
                        if (property.contains("manageorg")) {
                            continue;
                        }
                        qFilter.and(q);
                    }
                }
                // The list is emptied and only the combined filter is added back. Without this,
                // the dropped manageorg filters would still apply next to the new one.
                setFilterEvent.getQFilters().removeAll(setFilterEvent.getQFilters());
                setFilterEvent.getQFilters().add(qFilter);
                setFilterEvent.setOrderBy("createtime desc");
            }
        } else if ("2".equals(resource)) {
            // The filter is added only for a non-zero outsider. With outsider 0 the list keeps
            // whatever filters the event already had.
            Long outsider = (Long) this.getView().getFormShowParameter().getCustomParam("outsider");
            if (outsider != 0L) {
                QFilter filter = new QFilter("outsider", "=", outsider);
                filter.and(new QFilter("datavertype", "=", "2"));
                filter.and(new QFilter("resource","=","2"));
                setFilterEvent.getQFilters().add(filter);
                setFilterEvent.setOrderBy("createtime desc");
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The show parameter is cached after the change so that later reads of it see
        // cadreFileAppointFormType "1".
        this.getView().getFormShowParameter().setCustomParam("cadreFileAppointFormType","1");
        this.getView().cacheFormShowParameter();
    }

    private static final AppEdiFormService APP_EDI_FORM_SERVICE = ServiceFactory.getService(AppEdiFormService.class);

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();

        // Refresh skips every check. confirmCallBack also invokes it after a delete.
        if ("refresh".equals(operateKey)) {
            return;
        }

        // "donothing_del" is the real delete, invoked from confirmCallBack. It is only
        // permission-checked here, with no second confirm, so the confirm step does not repeat.
        if (HRStringUtils.equals("donothing_del", operateKey)) {
            String errorMsg = APP_EDI_FORM_SERVICE.checkPermission(operateKey, getView());
            if (HRStringUtils.isNotEmpty(errorMsg)) {
                getView().showErrorNotification(errorMsg);
                args.setCancel(true);
            }
            return;
        }

        // The user-facing delete checks permission, shows a confirm box with the number of
        // selected rows (for example "3" for three rows), and then cancels itself. The delete only
        // happens in confirmCallBack.
        if ("donothing_delete".equals(operateKey)) {
            String errorMsg = APP_EDI_FORM_SERVICE.checkPermission(operateKey, getView());
            if (HRStringUtils.isNotEmpty(errorMsg)) {
                getView().showErrorNotification(errorMsg);
                args.setCancel(true);
                return;
            }
            int size = this.getSelectedRows().size();
            this.getView().showConfirm(ResManager.loadKDString("删除选中的%s张单据后将无法恢复，\r\n确定要删除该记录吗？","AppFileVersionListPlugin_0",
                            "sihc-soebs-formplugin",size)
                    , MessageBoxOptions.OKCancel
                    , ConfirmTypes.Delete
                    , new ConfirmCallBackListener("donothing_delete",this));
            args.setCancel(true);
            return;
        }



        // resource is read before the page_resource handling below may rewrite the param, so the
        // resource "2" block still sees the value that was passed in.
        String resource = (String) this.getView().getFormShowParameter().getCustomParam("resource");
        String pageResource =(String) this.getView().getFormShowParameter().getCustomParam("page_resource");
        if (StringUtils.isNotEmpty(pageResource)){
            // For page_resource "1", both version exports are checked as "exportlrmx". Any other
            // non-empty page_resource checks the operation key unchanged.
            if ("1".equals(pageResource)){
                // With page_resource "1", resource is forced to "0". Both version exports are then
                // checked as "exportlrmx". Any other non-empty page_resource keeps resource, which
                // setFilter reads to keep listing the person's versions.
                this.getView().getFormShowParameter().setCustomParam("resource","0");
                if ("verlistexportlrmx".equals(operateKey) || "verlistexportword".equals(operateKey)){
                    operateKey = "exportlrmx";
                }
            }
            // This check does not return, so when resource is "2" the block below runs as well.
            String errorMsg = APP_EDI_FORM_SERVICE.checkPermission(operateKey, getView());
            if (HRStringUtils.isNotEmpty(errorMsg)) {
                getView().showErrorNotification(errorMsg);
                args.setCancel(true);
            }
        }

        // For resource "2", the two exports also need "query" permission. The operation's own key
        // is then checked too.
        if (HRStringUtils.equals("2",resource)){
            if (HRStringUtils.equals("verlistexportlrmx",operateKey) || HRStringUtils.equals("verlistexportword",operateKey)){
                String errorMsg = APP_EDI_FORM_SERVICE.checkPermission("query", getView());
                if (HRStringUtils.isNotEmpty(errorMsg)) {
                    getView().showErrorNotification(errorMsg);
                    args.setCancel(true);
                }
            }
            String errorMsg = APP_EDI_FORM_SERVICE.checkPermission(operateKey, getView());
            if (HRStringUtils.isNotEmpty(errorMsg)) {
                getView().showErrorNotification(errorMsg);
                args.setCancel(true);
            }
        }
    }

    /**
     * Acts only on the "donothing_delete" confirm when the user answers Yes. The "donothing_del"
     * operation passes through beforeDoOperation's permission check again. A refresh follows only
     * when the delete succeeds.
     */
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if (callBackId.equals("donothing_delete") && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes){
            OperationResult result = this.getView().invokeOperation("donothing_del");
            if (result.isSuccess()){
                this.getView().showSuccessNotification(ResManager.loadKDString("删除成功。","AppFileVersionListPlugin_1","sihc-soebs-formplugin"));
                this.getView().invokeOperation("refresh");
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        AbstractOperate abstractOperate = (AbstractOperate) args.getSource();
        String operateKey =args.getOperateKey();
        OperationResult operationResult = args.getOperationResult();
        // Each branch acts only after its operation succeeded.
        if("print".equals(operateKey) && operationResult.isSuccess()) {
            // 预览存档版本
            DynamicObject appEdiRecordDyn = getSelectedRowDynamicObject();
            String name = appEdiRecordDyn.getString("username");
            CloseCallBack preCloseCallBack = new CloseCallBack(this, operateKey);
            Map<String, Object> preMap = new HashMap<>(1);
            // The preview form gets the full record serialized as base64, plus fileId, resource
            // and formId copied from this list's own show parameter.
            preMap.put("param_dynobjflag", SerializationUtils.serializeToBase64(appEdiRecordDyn));
            preMap.put("fileId", this.getView().getFormShowParameter().getCustomParam("fileId"));
            preMap.put("resource", this.getView().getFormShowParameter().getCustomParam("resource"));
            preMap.put("formId", this.getView().getFormShowParameter().getCustomParam("formId"));
            FormShowParameter preFormShow = APP_EDI_FORM_SERVICE.showFormParamPage("soebs_preappediform", preCloseCallBack, preMap);
            preFormShow.setCaption(String.format(ResManager.loadKDString("预览存档版本-%s","AppFileVersionListPlugin_2","sihc-soebs-formplugin"),name));
            // The page id is built by PageUtils from the record id, the "soebs" app, the
            // "soebs_appfileverprint" key and this view's root page id.
            preFormShow.setPageId(PageUtils.getPageId(appEdiRecordDyn.getString("id"), "soebs", "soebs_appfileverprint", getView().getFormShowParameter().getRootPageId()));
            preFormShow.setCustomParam("resourceType","1");
            preFormShow.setCustomParam("cadreFileAppointFormType","1");
            preFormShow.setCustomParam("formtype","1");
            this.getView().showForm(preFormShow);
        }else if ("verlistexportlrmx".equals(operateKey) && operationResult.isSuccess()){
            // 存档版本导出lrmx
            DynamicObject appEdiRecordDyn = getSelectedRowDynamicObject();
            // When the license check fails, nothing is downloaded.
            boolean checkResult = AppEdiFormCheckLicenseHelper.doCheckLicense(getView(), new DynamicObject[] {appEdiRecordDyn},abstractOperate.getOperateName().getLocaleValue());
            if (!checkResult){
                return;
            }
            // genPersonObjectByDyn gets "2" here and "3" in the Word branch, and the result feeds
            // the matching URL builder.
            List<Person> personList = AppointEdiFormHelper.genPersonObjectByDyn(Collections.singletonList(appEdiRecordDyn), "2");
            String downLoadUrl = AppointEditorHelper.appointEditorUrl(personList);
            // An empty URL leads to no download.
            if (HRStringUtils.isNotEmpty(downLoadUrl)) {
                this.getView().download(downLoadUrl);
            }
        }else if ("verlistexportword".equals(operateKey) && operationResult.isSuccess()){
            // 存档版本导出word
            DynamicObject appEdiRecordDyn = getSelectedRowDynamicObject();
            boolean checkResult = AppEdiFormCheckLicenseHelper.doCheckLicense(getView(), new DynamicObject[] {appEdiRecordDyn},abstractOperate.getOperateName().getLocaleValue());
            if (!checkResult){
                return;
            }
            List<Person> personList = AppointEdiFormHelper.genPersonObjectByDyn(Collections.singletonList(appEdiRecordDyn), "3");
            String wordUrl = AppointEditorHelper.appointEditorWordUrl(personList);
            if(HRStringUtils.isNotEmpty(wordUrl)){
                this.getView().download(wordUrl);
            }
        }
    }

    /**
     * Uses the list's current (focused) row, not the whole selection. The record is reloaded by
     * primary key, so fields such as username come from the stored record rather than from the
     * list columns.
     */
    private DynamicObject getSelectedRowDynamicObject() {
        final IListView listView = (IListView)this.getView();
        ListSelectedRow currentSelectedRowInfo = listView.getCurrentSelectedRowInfo();
        Object pkId = currentSelectedRowInfo.getPrimaryKeyValue();
        return APP_EDI_REC_QUERY_SERVICE.queryAppEdiRec(pkId);
    }
}
