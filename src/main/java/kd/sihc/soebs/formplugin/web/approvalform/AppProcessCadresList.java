/*
 * List plugin for cadre records in the appointment process. Clicking a name runs a function
 * permission check and a row-level permission check, then opens the approval form view for that
 * record. beforePackageData runs for a page of rows and bulk-loads lookup maps into instance
 * fields. packageData then reads those maps for each cell, so beforePackageData must run first.
 * For records whose registration is not effective, packageData replaces the shown name, ethnic
 * group, gender and work start date with current person data.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.cache.helper.PermItemHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.sihc.soebs.business.domain.appointeditor.AppEdiRecordDomainService;
import kd.sihc.soebs.business.domain.appointeditor.AppointExternalService;
import kd.sihc.soebs.business.domain.approvalform.AppEdiFormDomainService;
import kd.sihc.soebs.business.formservice.PermCheckHelper;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 拟任免流程干部信息页面列表插件
 */
public class AppProcessCadresList extends HRDataBaseList {

   private static final Log log = LogFactory.getLog(AppProcessCadresList.class);
   private final AppEdiFormDomainService appEdiFormDomainService = new AppEdiFormDomainService();
   /**
    * Maps each record id to its billid and personid. When ids repeat, the first entry is kept.
    */
   private Map<Long, Pair<Long, Long>> idBillIdPersonIdMap; //存档id,拟任免id,personid
   private Map<Long, DynamicObject> appEdiObjMap; //存档id,appedit
   /**
    * billids whose registration is effective. Rows pointing to these ids keep their stored values.
    */
   private Set<Long> effectAppRemRegIds; //已生效任免登记id
   /**
    * Person info keyed by each entry's "id" value, keeping the first entry per id.
    */
   private Map<Object, Map<String, Object>> personInfoIdMap;
   /**
    * Rows of soecs_cafilenontsprop keyed by person id. Their beginservicedate overrides the one in
    * the person info.
    */
   private Map<Long, DynamicObject> cadreNonPropMap;

    /**
    * 列表超链接点击事件，点击姓名打开任免流程审批表查看页面
    */
   @Override
   public void billListHyperLinkClick(HyperLinkClickArgs args) {
      // Only the username link is handled. Other links are not cancelled and keep their default
      // behaviour.
      String fieldName = args.getFieldName();
      if("username".equals(fieldName)) {
         args.setCancel(true);
         // Function permission for the current user on form soebs_appediformview in app soecadm.
         // The permission item's name is used in the error message.
         boolean isPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),"soecadm", "soebs_appediformview", "47150e89000000ac");
         String permItemName = PermItemHelper.getPermItemNameById("47150e89000000ac");
         if (!isPerm) {
            getView().showErrorNotification(ResManager.loadKDString("无“任免流程审批表”的“%s”权限，请联系管理员。", "AppEdiFormService_3", "sihc-soebs-business", permItemName));
            return;
         }
         Object primaryKeyValue = ((BillListHyperLinkClickEvent) args.getHyperLinkClickEvent()).getCurrentRow().getPrimaryKeyValue();
         // Row-level permission check for this record's id against the same permission item.
         boolean hasRight = PermCheckHelper.permCheckVariable("47150e89000000ac",Lists.newArrayList((Long) primaryKeyValue), "soebs_appediformview", "soebs_appediformview");
         if (!hasRight) {
            getView().showErrorNotification(PermCheckHelper.noPermMessage());
            return;
         }
         //单据跳转
         DynamicObject appEdiObj = appEdiFormDomainService.queryOne(primaryKeyValue);
         String perSource = appEdiObj.getString("persource");
         String appRemStatus = appEdiObj.getString("appremstatus");
         BaseShowParameter param = new BaseShowParameter();
         param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
         // For example, parent page id "P1" and key 100 give "P1appointing_100".
         param.setPageId(getView().getParentView().getPageId() + "appointing_" + primaryKeyValue);
         param.setCustomParam("id", Long.valueOf(primaryKeyValue.toString()));
         param.setPkId(primaryKeyValue);
         param.setCustomParam("billid",appEdiObj.getLong("id"));
         param.setCustomParam("username",appEdiObj.getString("username"));
         param.setCustomParam("personid",appEdiObj.getLong("personid"));
         param.setCustomParam("employeeid",appEdiObj.getLong("employeeid"));
         if ("0".equals(perSource)){
            param.setFormId("soebs_appediformview");
            param.setCustomParam("fileId",Long.valueOf(primaryKeyValue.toString()));
         }else {
            param.setFormId("soebs_appediformviewext");
         }
         param.setCustomParam("formId","soebs_appediformview");
         param.setCustomParam("resource","1");
         param.setCustomParam("page_resource","2");
         //用来控制动态表单"成文前维护附件""成文前数据校验""查看任免登记单"按钮
         if (this.isFinish(appEdiObj) || HRStringUtils.isEmpty(appRemStatus)){
            param.setCustomParam("is_finish_appremreg","1");
         }else {
            param.setCustomParam("is_finish_appremreg","0");
         }

         // Marked as permitted because both checks above have already passed.
         param.setHasRight(true);
         getView().showForm(param);
      }
   }

   /*
    1、已经生效的任免登记的任免流程:所有字段取拟任免表字段
    2、未生效的任免登记的任免流程:
       2.1、性别(gender)、参加工作时间(workdate)根据是否有修改记录,取拟任免表或任免表字段
       2.2、姓名、族别(nation)：拟任免名字、族别取拟任免表；正式姓名、族别：从主数据人员取
    */
   public void beforePackageData(BeforePackageDataEvent e) {
      DynamicObjectCollection pageData = e.getPageData();
      List<Long> appProcessIdList = pageData.stream().map(obj -> obj.getLong("id")).collect(Collectors.toList());
      // Later code reads id, billid, personid and modfieldjson from these records. The toMap that
      // follows has no merge function, so a repeated id throws IllegalStateException.
      List<DynamicObject> appProcessFormEdit =  appEdiFormDomainService.queryPersonId(appProcessIdList);
      //存档id,appedit
      appEdiObjMap = appProcessFormEdit.stream().collect(Collectors.toMap(record -> record.getLong("id"), Function.identity()));
      //拼接任免id
      List<Long> appRemIdList = appProcessFormEdit.stream().map(obj -> obj.getLong("billid")).collect(Collectors.toList());
      AppEdiRecordDomainService appEdiRecordDomainService = new AppEdiRecordDomainService();
      // Only registrations among this page's billids that are effective come back. Their ids fill
      // effectAppRemRegIds.
      DynamicObject[] appRemEffective = appEdiRecordDomainService.getAppRemEffective(appRemIdList);
      //已生效任免id
      effectAppRemRegIds = Arrays.stream(appRemEffective).map(obj -> obj.getLong("id")).collect(Collectors.toSet());
      // 存档,任免id,person(重复时保留第一个值)
      idBillIdPersonIdMap = appProcessFormEdit.stream().collect(Collectors.toMap(record -> record.getLong("id"),
         record -> Pair.of(record.getLong("billid"),record.getLong("personid")) , (existing, replacement) -> existing));

      // Person ids are collected only for records whose registration is not effective, because
      // only those rows get live person data.
      List<Long> personIdList = appProcessFormEdit.stream()
         .filter(obj -> !effectAppRemRegIds.contains(obj.getLong("billid")))
         .map(obj -> obj.getLong("personid")).collect(Collectors.toList());
      log.info("AppProcessCadresList.beforePackageData,personIdList {}" ,personIdList);
      List<Map<String, Object>> personInfo = AppointExternalService.listPersonInfos(personIdList);
      personInfoIdMap = personInfo.stream().collect(Collectors.toMap(obj -> obj.get("id"),Function.identity(), (k1, k2) -> k1));
      //干部非公员表
      HRBaseServiceHelper helper = new HRBaseServiceHelper("soecs_cafilenontsprop");
      // Fetches the person and beginservicedate of each listed person's non-public staff row.
      QFilter filter = new QFilter("person", "in", personIdList);
      DynamicObject[] result = helper.query("person,beginservicedate", new QFilter[]{filter});
      //person,参加工作时间
      cadreNonPropMap = Arrays.stream(result).collect(
         Collectors.toMap(dynamicObject -> dynamicObject.getLong("person.id"), Function.identity(), (first, second) -> first));
   }

   /**
    * Runs once per cell and handles only the username, nation, gender and workdate columns. The
    * cell keeps its default value when there is no record, no person id or no person info.
    */
   public void packageData(PackageDataEvent e) {
      String colKey = e.getColKey();
      if ("username".equals(colKey) || "nation".equals(colKey) || "gender".equals(colKey)
         || "workdate".equals(colKey)) {
         DynamicObject rowData = e.getRowData();
         long pk = rowData.getLong("id");
         DynamicObject appEdiObj = appEdiObjMap.get(pk);
         if (appEdiObj == null){
            return;
         }
         //性别(gender)、 参加工作时间(workdate)
         String modFieldJson = appEdiObj.getString("modfieldjson");
         //存档id,任免id,person
         Pair<Long, Long> billIdPersonId = this.idBillIdPersonIdMap.get(pk);
         if (billIdPersonId == null || billIdPersonId.getValue() == null)
         {
             return;
         }
          // 任免id-person
          Long personId = billIdPersonId.getValue();
          // The lookup uses the Long person id, so it only finds entries whose "id" value equals
          // that Long.
          Map<String,Object> personInfo = personInfoIdMap.get(personId);
          if (!MapUtils.isNotEmpty(personInfo)){
              return;
          }
         // The name and nation come from person info only while the registration is not effective.
         if ("username".equals(colKey) && !effectAppRemRegIds.contains(billIdPersonId.getLeft())) {
            e.setFormatValue(personInfo.get("name"));
         }

         if ("nation".equals(colKey) && !effectAppRemRegIds.contains(billIdPersonId.getLeft())) {
            e.setFormatValue(personInfo.get("folk"));
         }

         //性别未修改且任免登记未生效
         if ("gender".equals(colKey) && !modFieldJson.contains("gender")
            && !effectAppRemRegIds.contains(billIdPersonId.getLeft())){
            // Reached only when modfieldjson does not contain "gender", meaning the gender was not
            // edited on the record.
            e.setFormatValue(personInfo.get("gender"));
         }

         // Skipped when modfieldjson contains "workdatedis" or when the registration is effective.
         if ("workdate".equals(colKey) && !modFieldJson.contains("workdatedis")
            && !effectAppRemRegIds.contains(billIdPersonId.getLeft())) {
            DynamicObject cadreNonProp = cadreNonPropMap.get(personId);
            // The person info date is the default. A non-public staff row, if present, replaces it
            // even when its own date is null. For example, a person info date in July 2001 with a
            // non-public date in September 2003 shows "200309".
            Date beginServiceDate = (Date) personInfo.get("beginservicedate");
            if (cadreNonProp != null){
               beginServiceDate = cadreNonProp.getDate("beginservicedate");
            }
            // A null date gives an empty cell, and any other date is shown as yyyyMM.
            String beginWorkDate = beginServiceDate == null ? "" :HRDateTimeUtils.format(beginServiceDate,"yyyyMM");
            e.setFormatValue(beginWorkDate);
         }
      }
   }

   @Override
   public void beforeDoOperation(BeforeDoOperationEventArgs args) {
      FormOperate formOperate = (FormOperate) args.getSource();
      this.getSelectedRows().getPrimaryKeyValues();
      // The primary keys of the selected rows are cast to Long and checked against the operation's
      // permission.
      List<Long> idList = Arrays.stream(this.getSelectedRows().getPrimaryKeyValues()).map(row -> (Long)row).collect(Collectors.toList());
      PermCheckHelper.permCheckVariable(formOperate,idList, "soebs_appediformview","soebs_appediformview");
   }

   /**
    * A registration counts as finished when appremstatus is "C" or "D".
    */
   private boolean isFinish(DynamicObject appEdiObj) {
      String appremstatus = appEdiObj.getString("appremstatus");
      return HRStringUtils.equals("C", appremstatus) || HRStringUtils.equals("D",appremstatus);
   }

}
