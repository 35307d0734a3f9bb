/*
 * Backs a resume-update dialog. On open, it reads the person's current resume experiences,
 * optionally merges them with rows already edited on the calling page, fills the entry grid and
 * marks the filled rows for selection. On the determine operation, it sends the chosen experiences
 * back to the parent view. afterCreateNewData caches the person's experiences in the page cache
 * under PAG_EEXPERIENCES and records filled row indexes in rowsToSelect; afterBindData then
 * selects those rows. On confirm, each selected row's busid is looked up in that cached list, the
 * matches are grouped by contype and combined, optionally trimmed by start date, and returned
 * serialized under return_dataflag.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.domain.appointeditor.AppointEdiFormHelper;
import kd.sihc.soebs.business.formservice.AppEdiFormService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.appointeditor.Experience;
import kd.sihc.soebs.common.constants.approvalform.AppEdiFormConstants;
import kd.sihc.soebs.common.util.DateUtils;

/**
 * 简历更新
 */
public class AppEdiResUpdatePlugin extends AbstractFormPlugin implements AppEdiFormConstants {

    /**
     * Shared by all instances and used only for the permission check when the dialog is confirmed.
     */
    private static final AppEdiFormService APP_EDI_FORM_SERVICE = ServiceFactory.getService(AppEdiFormService.class);

    private static final Log LOGGER = LogFactory.getLog(AppEdiResUpdatePlugin.class);

    /**
     * Grid row indexes filled in afterCreateNewData, added in ascending order and never removed;
     * afterBindData reads them to preselect the rows.
     */
    private List<Integer> rowsToSelect = new ArrayList<>(10);

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        EntryGrid entryGrid = this.getControl("entryentity");
        // The size guard keeps selectArray[0] from being read on an empty array; when rows exist,
        // the first recorded index is passed as the second argument, e.g. [0, 2, 3] passes 0.
        if (rowsToSelect.size() > 0) {
            int[] selectArray = rowsToSelect.stream().mapToInt(Integer::valueOf).toArray();
            entryGrid.selectRows(selectArray, selectArray[0]);
        }
    }

    /**
     * Returns the text after the first '+' in sinExperience, or an empty string when there is no
     * '+'; for example "A+B+C" gives "B+C".
     */
    private String getEduInfo(Experience edu){
        int index=  edu.getSinExperience().indexOf('+');
        String res = "";
        if(index>=0){
            res = edu.getSinExperience().substring(index+1);
        }
        return res;
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // When rows were already edited on the calling page, param_dataflag holds them as a
        // Base64-serialized DynamicObjectCollection; null means no page data.
        String dynStr = (String) formShowParameter.getCustomParam("param_dataflag");
        LOGGER.info("AppEdiResUpdatePlugin afterCreateNewData dynStr is :{}", dynStr);
        // The person id is parsed from its string form with Long.parseLong in both branches, so it
        // must be present and numeric.
        Object personIdObj = formShowParameter.getCustomParam("param_personid");
        LOGGER.info("AppEdiResUpdatePlugin personIdObj: {}", personIdObj);
        // Both branches cache the stored experiences under PAG_EEXPERIENCES before touching the
        // grid; getExperienceByBusId later reads that cache when the dialog is confirmed.
        if (dynStr != null) {
            // 简历录入页面已经操作过了，需要操作的数据在页面的 dynStr 中

            DynamicObjectCollection dynObjColl =
                (DynamicObjectCollection) SerializationUtils.deSerializeFromBase64(dynStr);
            // 从数据库中得到 人员当前的简历
            List<Experience> oldExp = AppointEdiFormHelper.getResumeExpListNoHandle(Long.parseLong(personIdObj.toString()));
            // 放到缓存中，供选择匹配使用

            this.getPageCache().put("PAG_EEXPERIENCES", SerializationUtils.serializeToBase64(oldExp));
            LOGGER.info("AppointEditorHelper getResumeExpListNoHandle resumeExpList is :{} and size is :{}",
                SerializationUtils.toJsonString(oldExp), oldExp.size());
            // With no stored experiences, the grid is left as created and nothing is selected,
            // even when the page sent rows.
            if (oldExp.size() > 0) {
                // 下面将简历录入页面返回来的动态对象 转成 Experience 列表

                List<Experience> newExp = new ArrayList<Experience>(dynObjColl.size());
                // Each page row becomes an Experience whose dates are formatted as yyyy.MM
                // strings. A missing date becomes "", and content and contype are copied as is.
                for (DynamicObject resDynObj : dynObjColl) {
                    Experience experience = new Experience();
                    experience.setStartDateTime(resDynObj.get("constartdate") != null
                        ? DateUtils.getLocalDateStr(resDynObj.getDate("constartdate"),
                            "yyyy.MM") : "");
                    experience.setEndDateTime(resDynObj.get("conenddate") != null
                        ? DateUtils.getLocalDateStr(resDynObj.getDate("conenddate"), "yyyy.MM")
                        : "");
                    experience.setSinExperience(resDynObj.getString("concontent"));
                    experience.setConType(resDynObj.getString("contype"));
                    experience.setBoId("1"); // 占位的业务ID
                    newExp.add(experience);
                }
                LOGGER.info("AppEdiResUpdatePlugin  oldExp is :{}", SerializationUtils.toJsonString(oldExp));
                LOGGER.info("AppEdiResUpdatePlugin  newExp is :{}", SerializationUtils.toJsonString(newExp));

                // 将新的Experience 与 原始简历进行比对 返回新的list
                List<Experience> experiences = AppointEdiFormHelper.comResumeExpList(oldExp, newExp);
                LOGGER.info("AppEdiResUpdatePlugin  experiences is :{}", SerializationUtils.toJsonString(experiences));
                // An empty or null comparison result returns before the grid is cleared, so the
                // form keeps the rows it was created with and none are selected.
                if (experiences == null || experiences.size() == 0) {
                    return;
                }

                // Existing rows are removed first so that grid row num matches experiences index
                // num in the loop below.
                this.getView().getModel().deleteEntryData("entryentity");
                // One row is created per experience before filling. A row whose start or end
                // string is null is skipped, so it stays blank and is not added to rowsToSelect.
                this.getView().getModel().batchCreateNewEntryRow("entryentity", experiences.size());
                for (int num = 0; num < experiences.size(); num++) {
                    if (experiences.get(num).getStartDateTime() == null
                        || experiences.get(num).getEndDateTime() == null) {
                        continue;
                    }
                    // A blank start string leaves the date cell empty; a non-blank one is parsed
                    // with the yyyy.MM pattern.
                    if (experiences.get(num).getStartDateTime().trim().length() > 0) {
                        Date startDate = DateUtils.parseDate(experiences.get(num).getStartDateTime(), "yyyy.MM");
                        this.getView().getModel().setValue("constartdate", startDate, num);
                    }
                    if (experiences.get(num).getEndDateTime().trim().length() > 0) {
                        Date endDate = DateUtils.parseDate(experiences.get(num).getEndDateTime(), "yyyy.MM");
                        this.getView().getModel().setValue("conenddate", endDate, num);
                    }
                    // 时间字段 结束时间为 2999.12 时显示为空
                    String endDateTime = experiences.get(num).getEndDateTime();
                    if ("2999.12".equals(endDateTime)) {
                        endDateTime = "";
                    }
                    // The time column joins start and end with "--"; for example, start "2018.09"
                    // with end "2999.12" shows "2018.09--".
                    this.getView().getModel().setValue("time", experiences.get(num).getStartDateTime() + "--" + endDateTime, num);
                    // 简历描述
                    String conContent = "";
                    // Experience types 1010 and 1020 concatenate company, department and
                    // sinExperience with no separator; type 1030 keeps only the part after '+';
                    // any other type shows sinExperience unchanged.
                    if (experiences.get(num).getExpType().equals("1010")
                        || experiences.get(num).getExpType().equals("1020")) {
                        // 在职经历 新 格式
                        conContent = experiences.get(num).getCompany() + experiences.get(num).getDepartment()
                            + experiences.get(num).getSinExperience();
                    } else {
                        if(experiences.get(num).getExpType().equals("1030")){
                            //教育经历要从sinExperience中取
                            conContent = getEduInfo(experiences.get(num));
                        }else {
                            //其它经历
                            conContent = experiences.get(num).getSinExperience();
                        }
                    }
                    this.getView().getModel().setValue("concontent", conContent, num);
                    this.getView().getModel().setValue("contype", experiences.get(num).getConType(), num);
                    // The label is derived from contype and, for contype 2, from expType; see
                    // getConTypeText.
                    this.getView().getModel().setValue("contypetext", getConTypeText(experiences.get(num)), num);
                    // afterDoOperation later reads this busid from the selected row to find the
                    // matching Experience in the cached list.
                    this.getView().getModel().setValue("busid", experiences.get(num).getBoId(), num);
                    // Only rows that reached this point are preselected; rows skipped by the null
                    // check above stay blank and unselected.
                    rowsToSelect.add(num);
                }
            }

        } else {
            // 简历录入没有操作直接进入简历
            List<Experience> oldExp = AppointEdiFormHelper.getResumeExpListNoHandle(Long.parseLong(personIdObj.toString()));
            // Without page data, the cached list and the displayed rows come from the same stored
            // experiences.
            this.getPageCache().put("PAG_EEXPERIENCES", SerializationUtils.serializeToBase64(oldExp));
            if (oldExp.size() > 0) {
                this.getView().getModel().deleteEntryData("entryentity");
                this.getView().getModel().batchCreateNewEntryRow("entryentity", oldExp.size());
                for (int num = 0; num < oldExp.size(); num++) {
                    // As in the other branch, a row with a null start or end string is left blank
                    // and is not selected.
                    if (oldExp.get(num).getStartDateTime() == null || oldExp.get(num).getEndDateTime() == null) {
                        continue;
                    }
                    // 时间字段
                    if (oldExp.get(num).getStartDateTime().trim().length() > 0) {
                        Date startDate = DateUtils.parseDate(oldExp.get(num).getStartDateTime(), "yyyy.MM");
                        this.getView().getModel().setValue("constartdate", startDate, num);
                    }
                    if (oldExp.get(num).getEndDateTime().trim().length() > 0) {
                        Date endDate = DateUtils.parseDate(oldExp.get(num).getEndDateTime(), "yyyy.MM");
                        this.getView().getModel().setValue("conenddate", endDate, num);
                    }
                    // 时间字段 结束时间为 2999.12 时显示为空
                    String endDateTime = oldExp.get(num).getEndDateTime();
                    if ("2999.12".equals(endDateTime)) {
                        endDateTime = "";
                    }
                    this.getView().getModel().setValue("time", oldExp.get(num).getStartDateTime() + "--" + endDateTime, num);
                    // 简历描述
                    String conContent = "";
                    if (oldExp.get(num).getExpType().equals("1010") || oldExp.get(num).getExpType().equals("1020")) {
                        // 在职经历 新 格式
                        conContent = oldExp.get(num).getCompany() + oldExp.get(num).getDepartment()
                            + oldExp.get(num).getSinExperience();
                    } else {
                        if(oldExp.get(num).getExpType().equals("1030")){
                            //教育经历要从sinExperience中取
                            conContent = getEduInfo(oldExp.get(num));
                        }else{
                            //其它经历
                            conContent = oldExp.get(num).getSinExperience();
                        }
                    }
                    this.getView().getModel().setValue("concontent", conContent, num);
                    this.getView().getModel().setValue("contype", oldExp.get(num).getConType(), num);
                    this.getView().getModel().setValue("contypetext", getConTypeText(oldExp.get(num)), num);
                    this.getView().getModel().setValue("busid", oldExp.get(num).getBoId(), num);
                    // Row num is recorded for preselection in afterBindData.
                    rowsToSelect.add(num);
                }
            }
        }
    }

    /**
     * Maps contype 0 to the education label with the education nature inserted, 1 to the
     * previous-work label, and 2 to one of two appointment labels chosen by expType 1010 or 1020.
     * Any other combination gives an empty string.
     */
    private String getConTypeText(Experience expInfo) {
        String contypetext = "";
        if ("0".equals(expInfo.getConType())) {
            contypetext = ResManager.loadKDString("教育经历（%s）", "AppEdiResUpdatePlugin_2", "sihc-soebs-formplugin",
                new Object[]{expInfo.getEduNature()});
        } else if ("1".equals(expInfo.getConType())) {
            contypetext = ResManager.loadKDString("前工作经历", "AppEdiResUpdatePlugin_3", "sihc-soebs-formplugin", new Object[0]);
        } else if ("2".equals(expInfo.getConType())) {
            if (expInfo.getExpType().equals("1010")) {
                contypetext = ResManager.loadKDString("任职经历（全职任职）", "AppEdiResUpdatePlugin_4", "sihc-soebs-formplugin",
                    new Object[0]);
            } else if (expInfo.getExpType().equals("1020")) {
                contypetext = ResManager.loadKDString("任职经历（兼职任职）", "AppEdiResUpdatePlugin_5", "sihc-soebs-formplugin",
                    new Object[0]);
            }
        }
        return contypetext;
    }

    /**
     * Handles only the determine operation. Selected rows become Experience objects, grouped by
     * contype and combined, then filtered by start date against page data. They are returned to
     * the parent as serialized entry rows before the dialog closes.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {

        String operateKey = args.getOperateKey();
        if ("determine".equals(operateKey)) {
            // 校验权限
            String errorMsg = APP_EDI_FORM_SERVICE.checkPermission("modify", getView().getParentView());
            if (HRStringUtils.isNotEmpty(errorMsg)) {
                this.getView().showErrorNotification(errorMsg);
                return;
            }
            this.getView().getModel();
            EntryGrid entryGrid = this.getControl("entryentity");
            // The selected indexes are positions in the entryentity collection read on the next
            // lines.
            int[] selectRows = entryGrid.getSelectRows();
            DynamicObjectCollection conDynObjColl = this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            List<DynamicObject> dynObjList = new ArrayList<DynamicObject>(conDynObjColl.size());
            List<Experience> eduInfo = new ArrayList<>(1),
                preWork = new ArrayList<>(1),
                experienceList = new ArrayList<>(1);
            if (selectRows.length > 0) {
                // Rows whose contype is not 0, 1 or 2 are read but added to no group.
                for (int selectRow : selectRows) {
                    String conType = conDynObjColl.get(selectRow).getString("contype");
                    String busId = conDynObjColl.get(selectRow).getString("busid");
                    // When no cached experience has this busid, the result is null and is still
                    // added to its group.
                    Experience selectExperience = getExperienceByBusId(busId);
                    if (conType.equals("0")) {
                        eduInfo.add(selectExperience);
                    } else if (conType.equals("1")) {
                        preWork.add(selectExperience);
                    } else if (conType.equals("2")) {
                        experienceList.add(selectExperience);
                    }
                }
                LOGGER.info("AppEdiResUpdatePlugin List<Experience> eduInfo:{}", SerializationUtils.toJsonString(eduInfo));
                LOGGER.info("AppEdiResUpdatePlugin List<Experience> preWork:{}", SerializationUtils.toJsonString(preWork));
                LOGGER.info("AppEdiResUpdatePlugin List<Experience> experienceList:{}", SerializationUtils.toJsonString(experienceList));
                // The three groups are passed separately to AppointEdiFormHelper, which returns
                // the single list used for the reply.
                List<Experience> expsHandle = AppointEdiFormHelper.getResumeExpListByExps(eduInfo, preWork, experienceList);
                LOGGER.info("AppEdiResUpdatePlugin List<Experience> expsHandle:{}", SerializationUtils.toJsonString(expsHandle));

                FormShowParameter formShowParameter = getView().getFormShowParameter();
                String dynStr = (String) formShowParameter.getCustomParam("param_dataflag");
                // The same param_dataflag read at creation decides whether the start-date filter
                // applies.
                List<Experience> expsHandleThenHandleTime = resumeHandleStartDate(expsHandle, dynStr);
                LOGGER.info("AppEdiResUpdatePlugin List<Experience> expsHandleThenHandleTime:{}", SerializationUtils.toJsonString(expsHandleThenHandleTime));

                // Each result becomes a row of the entry's own DynamicObjectType, carrying only
                // dates, content and contype; unparseable or blank dates become null through
                // parseExpDate.
                for (Experience exp : expsHandleThenHandleTime) {
                    DynamicObject returnDO = new DynamicObject(conDynObjColl.getDynamicObjectType());
                    returnDO.set("constartdate", parseExpDate(exp.getStartDateTime()));
                    returnDO.set("conenddate", parseExpDate(exp.getEndDateTime()));
                    returnDO.set("concontent", exp.getSinExperience());
                    returnDO.set("contype", exp.getConType());
                    dynObjList.add(returnDO);
                }

                Map<String, String> map = new HashMap<>(1);
                // The parent reads the Base64-serialized list of rows under return_dataflag.
                map.put("return_dataflag", SerializationUtils.serializeToBase64(dynObjList));
                this.getView().returnDataToParent(map);
                this.getView().close();

            } else {
                // With nothing selected, a tip is shown and the dialog stays open.
                this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。",
                    "AppEdiResUpdatePlugin_0", "sihc-soebs-formplugin", new Object[0]));
            }
        }

    }

    /**
     * With page data, the method keeps only experiences starting no earlier than the latest start
     * date among the page rows. Without page data, it returns the input list object itself.
     */
    public List<Experience> resumeHandleStartDate(List<Experience> expsHandle, String dynStrFromPage) {
        List<Experience> resumeExpListHandleStartDate = new ArrayList<>(expsHandle.size());
        this.getView().getFormShowParameter();

        if (dynStrFromPage != null) {
            // 简历录入页面已经操作过了，需要操作的数据在页面的 dynStr 中
            DynamicObjectCollection dynObjColl =
                    (DynamicObjectCollection) SerializationUtils.deSerializeFromBase64(dynStrFromPage);
            List<Experience> pageExpList = new ArrayList<Experience>(dynObjColl.size());
            for (DynamicObject resDynObj : dynObjColl) {
                Experience experience = new Experience();
                experience.setStartDateTime(resDynObj.get("constartdate") != null
                        ? DateUtils.getLocalDateStr(resDynObj.getDate("constartdate"),
                        "yyyy.MM") : "");
                experience.setEndDateTime(resDynObj.get("conenddate") != null
                        ? DateUtils.getLocalDateStr(resDynObj.getDate("conenddate"), "yyyy.MM")
                        : "");
                experience.setSinExperience(resDynObj.getString("concontent"));
                experience.setConType(resDynObj.getString("contype"));
                experience.setBoId("1"); // 占位的业务ID
                pageExpList.add(experience);
            }

            // 页面经历中开始日期的最大值; with no page rows it stays empty and every experience is kept.
            String maxPageStartDateTime = pageExpList.isEmpty() ? "" : pageExpList.get(0).getStartDateTime();
            // Dates are compared as strings, which orders correctly for zero-padded yyyy.MM
            // values: "2020.11" beats "2020.02" because '1' > '0' at the sixth character.
            for(Experience pageExp : pageExpList) {
                if(pageExp.getStartDateTime().compareTo(maxPageStartDateTime) > 0){
                    maxPageStartDateTime = pageExp.getStartDateTime();
                }
            }

            for(Experience exp : expsHandle) {
                // For example, with a page maximum of "2019.06", an experience starting "2019.03"
                // is dropped, while ones starting "2019.06" or "2021.01" are kept.
                if(exp.getStartDateTime().compareTo(maxPageStartDateTime) < 0){
                    continue;
                }
                resumeExpListHandleStartDate.add(exp);
            }

        }else{
            resumeExpListHandleStartDate = expsHandle;
        }

        return resumeExpListHandleStartDate;
    }

    /**
     * Returns null for a blank string. Otherwise it parses with yyyy.MM, logging any parse
     * exception and returning null instead of throwing; for example, "2020.05" yields a date and "
     * " yields null.
     */
    private static Date parseExpDate(String dateStr) {
        Date returnDate = null;
        String trimmedDate = dateStr.trim();
        if (!trimmedDate.isEmpty()) {
            try {
                returnDate = DateUtils.parseDate(trimmedDate, "yyyy.MM");
            } catch (Exception exception) {
                LOGGER.error("AppEdiResUpdatePlugin personIdObj:", exception);
            }
        }
        return returnDate;
    }


    /**
     * Deserializes the cached PAG_EEXPERIENCES list on every call and returns the first experience
     * whose boId equals busId, or null when none matches.
     */
    private Experience getExperienceByBusId( String busId){

        Experience selectExperience = null;
        List<Experience> oldExp = (List<Experience>) SerializationUtils.deSerializeFromBase64(this.getPageCache().get("PAG_EEXPERIENCES"));
        for(Experience exp : oldExp){
            if(exp.getBoId().equals(busId)){
                selectExperience = exp;
                break;
            }
        }

        return selectExperience;
    }
}
