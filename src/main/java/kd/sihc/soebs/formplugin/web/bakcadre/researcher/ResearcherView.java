/*
 * Builds the read-only page for a researcher record and moves the user between view and edit
 * pages. Before binding, the resourceType custom parameter picks the form title and which toolbar
 * items stay visible. The header panel of labels and avatar is filled from the bound entity, and
 * the container of any label with no value is hidden. After a successful save it reopens this
 * record in view mode with a saveOp marker, which the reopened page's beforeBindData turns into a
 * success notice. An update operation opens the record in the edit form instead, and in both cases
 * the current page closes.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researcher;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.bakcadre.ResourceType;

/**
 * @描述： 后备干部【调研人员】查看页面插件
 */
public class ResearcherView extends HRDataBaseEdit {

    /**
     * Used with EMPLOYEE_HELPER to find the avatar: the employee row gives the person reference,
     * and the person row holds headsculpture.
     */
    private final static HRBaseServiceHelper PERSON_HELPER = new HRBaseServiceHelper("hrpi_person");

    private final static HRBaseServiceHelper EMPLOYEE_HELPER = new HRBaseServiceHelper("hrpi_employee");

    /**
     * Obtained once per class from the service factory; afterDoOperation asks its checkResource
     * whether to skip the reopen after a save.
     */
    private final static ResearcherDomainService RESEARCHER_DOMAINSERVICE =
            ServiceFactory.getService(ResearcherDomainService.class);

    @Override
    public void beforeBindData(EventObject e) {
        DynamicObject dataEntity =  this.getModel().getDataEntity();
        // The title and the hidden bar_saveandnew apply to every resourceType except
        // REPORT_APPR_ADD and RECOMMENDATION, including a missing parameter, because equals on a
        // null argument returns false.
        if( !ResourceType.REPORT_APPR_ADD.key.equals(getView().getFormShowParameter().getCustomParam("resourceType"))&&
                !ResourceType.RECOMMENDATION.key.equals(getView().getFormShowParameter().getCustomParam("resourceType"))) {
            getView().setFormTitle(new LocaleString(String.format(ResManager.loadKDString("呈报人员-%s", "ResearcherView_1",
                            "sihc-soebs-formplugin", new Object[]{}),
                    dataEntity.getString("fullname"))));
            getView().setVisible(Boolean.FALSE, new String[]{"bar_saveandnew"});
        }
        // SURVER_PLAN_TASK_DET also passes the check above, so for it the first title is set and
        // then replaced here. The two titles use different format keys, each followed by the full
        // name.
        if (ResourceType.SURVER_PLAN_TASK_DET.key.equals(getView().getFormShowParameter().getCustomParam("resourceType"))){
            getView().setFormTitle(new LocaleString(String.format(ResManager.loadKDString("调研人员-%s", "ResearcherView_2",
                            "sihc-soebs-formplugin", new Object[]{}),
                    dataEntity.getString("fullname"))));
        }
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // Only the exact value "success" shows the notice, and it is set only by the save branch
        // of afterDoOperation. In any other case baritemap is hidden, so that item appears only on
        // a page reopened after a save.
        if (null != formShowParameter.getCustomParam("saveOp") && HRStringUtils.equals("success",
                (String) formShowParameter.getCustomParam("saveOp"))) {
            this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。",
                    "TobeIntoPoolListPlugin_6", "sihc-soebs-formplugin", new Object[]{}));
        }else{
            getView().setVisible(Boolean.FALSE, new String[]{"baritemap"});
        }
        // 填充头像区数据
        if ( null != getControl("headname")) {
            // 姓名
            Label headName = (Label)this.getControl("headname");
            // setLabelValue hides the named container when the value is null or empty, so an empty
            // field removes its slot instead of showing a blank label.
            this.setLabelValue(headName,dataEntity.getString("fullname"),"headname");
        // 工号
            Label headNumber = (Label)this.getControl("headnumber");
            this.setLabelValue(headNumber,dataEntity.getString("fullnumber"),"headnumber");
            // 司龄
            Label seniority = (Label)this.getControl("headseniority");
            // A value such as "5" becomes the localized prefix, then "5", then the localized year
            // suffix. A null or empty seniority gives null, so headseniority is hidden.
            String text = (Objects.isNull(dataEntity.getString("seniority"))
                    || HRStringUtils.isEmpty(dataEntity.getString("seniority")))? null:
                    ResManager.loadKDString("司龄", "TobeIntoPoolListPlugin_4", "sihc-soebs-formplugin", new Object[0])
                            +dataEntity.getString("seniority") +
                            ResManager.loadKDString("年", "TobeIntoPoolListPlugin_5",
                                    "sihc-soebs-formplugin", new Object[0]);
            this.setLabelValue(seniority,text,"headseniority");
            // 状态
            Label headEmpStatus = (Label)this.getControl("headempstatus");
            this.setLabelValue(headEmpStatus,dataEntity.getDynamicObject("empstatus").getString("name"),"headempstatus");
            // 性别
            Label headGender = (Label)this.getControl("headgender");
            // From here on, the hidden container is the flex panel wrapping each label, so the
            // whole row disappears rather than just the text.
            this.setLabelValue(headGender,dataEntity.getString("gender.name"),"flexheadgender");
            // 公司
            Label headCompany = (Label)this.getControl("headcompany");
            this.setLabelValue(headCompany,dataEntity.getString("company.name"),"flexheadcompany");
            // 部门
            Label headDepartment = (Label)this.getControl("headdepartment");
            this.setLabelValue(headDepartment,dataEntity.getString("adminorg.name"),"flexheaddepartment");
            // 职位
            Label headPosition = (Label)this.getControl("headposition");
            this.setLabelValue(headPosition,dataEntity.getString("position.name"),"flexheadposition");
            // 标准岗位
            Label headStdPosition = (Label)this.getControl("headstposition");
            this.setLabelValue(headStdPosition,dataEntity.getString("stposition.name"),"flexheadstposition");
            // 职务
            Label headJob = (Label)this.getControl("headjob");
            this.setLabelValue(headJob,dataEntity.getString("job.name"),"flexheadjob");
            // 工作地
            Label headLocation = (Label)this.getControl("headlocation");
            this.setLabelValue(headLocation,dataEntity.getString("worklocation"),"flexheadlocation");
            // 组织
            Label headOrg = (Label)this.getControl("headorg");
            // The org label skips setLabelValue, so it is never hidden and gets whatever org.name
            // holds.
            headOrg.setText(dataEntity.getString("org.name"));

            // 查询人新头像地址
            DynamicObject employeeInfo = (DynamicObject) getModel().getValue("employee");
            // 根据员工ID 查询人员ID
            QFilter qFilter = new QFilter("id","=",employeeInfo.getLong("id"));
            // The employee row is found by the bound employee's id, and its person reference then
            // gives the id used to read headsculpture from the person entity.
            DynamicObject empInfo = EMPLOYEE_HELPER.queryOne("id,person", qFilter.toArray());
            DynamicObject personInfo = (DynamicObject) empInfo.get("person");
            Long personId = personInfo.getLong("id");
            DynamicObject personInfoHeadsculpture = PERSON_HELPER.queryOne("id,headsculpture", new QFilter("id","=",personId).toArray());
            // 填充头像
            if ( HRStringUtils.isNotEmpty(personInfoHeadsculpture.getString("headsculpture"))){
                Image image = (Image)getControl("imageap");
                image.setUrl(HRImageUrlUtil.getImageFullUrl(personInfoHeadsculpture.getString("headsculpture")));
            }
        }
    }

    /**
     * Picks between showing and hiding: a value goes into the label's text, and no value hides the
     * given container, which may be the label itself or its wrapper.
     */
    private void setLabelValue(Label label,String value,String container){
        if (Objects.isNull(value) ||
                HRStringUtils.isEmpty(value)){
            this.getView().setVisible(Boolean.FALSE, new String[]{container});
        }else{
            label.setText(value);
        }
    }
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        AbstractOperate operate = (AbstractOperate) afterDoOperationEventArgs.getSource();
        String operateKey = operate.getOperateKey();

        //当保存成功，跳转回后备干部调研人员查看页面
        if ("save".equals(operateKey) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            // When checkResource returns true, the handling ends and the current page stays open
            // without being reopened.
            if(RESEARCHER_DOMAINSERVICE.checkResource(this.getView(), operate)){
                return;
            }
            BaseShowParameter formShowParameter = new BaseShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            formShowParameter.setStatus(OperationStatus.VIEW);
            // Reopens the same record by primary key in view status in a new main tab. The caption
            // uses the entity's name field.
            formShowParameter.setFormId("soebs_researcherview");
            formShowParameter.setCaption(String.format(ResManager.loadKDString("呈报人员-%s", "ResearcherView_1",
                    "sihc-soebs-formplugin", new Object[]{}),
                    this.getModel().getDataEntity().getString("name")));
            formShowParameter.setPkId(this.getModel().getDataEntity().getPkValue());
            // This marker makes the reopened page show the save notice and keep baritemap visible.
            formShowParameter.setCustomParam("saveOp", "success");
            this.getView().showForm(formShowParameter);
            // Closing after showForm replaces this tab with the newly opened one.
            this.getView().close();
        // 当点击修改操作，跳转编辑页面
        } else if (HRStringUtils.equals("update", operateKey)) {
            BaseShowParameter formShowParameter = new BaseShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            formShowParameter.setStatus(OperationStatus.EDIT);
            formShowParameter.setFormId("soebs_researchernew");
            formShowParameter.setCaption(String.format(ResManager.loadKDString("呈报人员-%s", "ResearcherView_1",
                    "sihc-soebs-formplugin", new Object[]{}),
                    this.getModel().getDataEntity().getString("name")));
            formShowParameter.setPkId(this.getModel().getDataEntity().getPkValue());
            this.getView().showForm(formShowParameter);
            this.getView().close();
        }
    }


}
