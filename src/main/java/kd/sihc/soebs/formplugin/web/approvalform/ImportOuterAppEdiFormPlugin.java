/*
 * Imports an external person's appointment and removal approval form from an uploaded file, then
 * saves it and records that person as an outsider. afterUpload reads the first uploaded file into
 * a Person through AppEdiFormService. It fills the name and ID number fields and keeps the Person
 * as JSON in the page cache under "person". On save, beforeDoOperation checks permission, the
 * attachment and both fields. It then rejects people who are internal, already have an effective
 * form or are in an appointment process. After a successful save, afterDoOperation reads the
 * cached Person, finds or creates the outsider record, builds the outsider data, returns "1" to
 * the parent and closes. This only happens if an upload has cached the Person first.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import com.alibaba.fastjson.JSON;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;
import kd.sihc.soebs.business.application.external.SihcIHRPIPersonService;
import kd.sihc.soebs.business.domain.appointeditor.AppointExternalService;
import kd.sihc.soebs.business.domain.approvalform.AppEdiFormOutsiderDomainService;
import kd.sihc.soebs.business.formservice.AppEdiFormService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.DateUtils;

public class ImportOuterAppEdiFormPlugin extends HRDynamicFormBasePlugin implements UploadListener, BeforeF7SelectListener {

    /**
     * 附件panel
     */
    private static final String ATTACHMENTPANELAP = "attachmentpanelap";


    /**
     * 日志
     */
    private static final Log LOG = LogFactory.getLog(ImportOuterAppEdiFormPlugin.class);

    /**
     * 服务
     */
    private static final AppEdiFormService APP_EDI_FORM_SERVICE = ServiceFactory.getService(AppEdiFormService.class);

    /**
     * 服务
     */
    private static final AppEdiFormOutsiderDomainService APP_EDI_FORM_OUTSIDER_DOMAIN_SERVICE = ServiceFactory.getService(AppEdiFormOutsiderDomainService.class);

    /**
     * Bound to entity "soecs_appremperson"; used to create an empty outsider object when no match
     * exists and to write back an outsider found by id.
     */
    private static final HRBaseServiceHelper OUTSIDER_HELPER = new HRBaseServiceHelper("soecs_appremperson");

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // An org id of 0 leaves the org field unset, so the user must pick one.
        long orgId = RequestContext.get().getOrgId();
        if (orgId != 0) {
            this.getModel().setValue("org", orgId);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // One plugin instance handles uploads and both F7 pickers; beforeF7Select tells org and
        // adminorg apart by property name.
        AttachmentPanel attachmentPanel = this.getView().getControl(ATTACHMENTPANELAP);
        attachmentPanel.addUploadListener(this);
        BasedataEdit org = this.getControl("org");
        org.addBeforeF7SelectListener(this);
        BasedataEdit adminOrg = this.getControl("adminorg");
        adminOrg.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterRemove(UploadEvent uploadEvent) {
        // Clears the fields filled from the file, so a later save is blocked until a new file
        // supplies them.
        this.getModel().setValue("idnumber", null);
        this.getModel().setValue("name", null);
    }

    @Override
    public void afterUpload(UploadEvent uploadEvent) {
        try {
            // Only the first uploaded file is read. Any failure while reading or parsing is
            // logged and shown, and the fields keep their previous values.
            Map<String, Object> fileInfo = (Map<String, Object>) uploadEvent.getUrls()[0];
            // An empty url leaves the fields and the cached Person as they were.
            String url = (String) fileInfo.get("url");
            if (HRStringUtils.isNotEmpty(url)) {
                Person person = APP_EDI_FORM_SERVICE.buildPersonObj(url);
                if (person != null) {
                    // The photo value is copied into the avatar url before caching, so the cached
                    // JSON carries it to afterDoOperation.
                    person.setTouXiangUrl(person.getZhaoPian());
                    String idNumber = person.getShenFenZheng();
                    // The ID number of an earlier file never stays beside this file's name.
                    this.getModel().setValue("idnumber", null);
                    if (HRStringUtils.isNotEmpty(idNumber)) {
                        // A failed format check shows a tip and leaves the field empty, which
                        // blocks saving later.
                        boolean isPass = AppointExternalService.validateIdNumber(idNumber);
                        if (isPass) {
                            this.getModel().setValue("idnumber", idNumber);
                        } else {
                            this.getView().showTipNotification(ResManager.loadKDString("身份证号格式有误，请修改lrmx附件的身份证号后，重新上传。",
                                    "ImportOuterAppEdiFormPlugin_0", "sihc-soebs-formplugin", new Object[0]));
                        }
                    }
                    // The name and the cache are set even when the ID number is invalid or
                    // missing; the ID number field is then empty.
                    this.getModel().setValue("name", person.getXingMing());
                    // 添加至缓存
                    this.getPageCache().put("person", JSON.toJSONString(person));
                }
            }
        } catch (Exception exception) {
            LOG.error("afterUpload error :", exception);
            this.getView().showErrorNotification(ResManager.loadKDString("导入失败，请联系管理员。", "ImportOuterAppEdiFormPlugin_6", "sihc-soebs-formplugin", new Object[0]));
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Only "save" is checked here; any other operation passes through unchanged.
        if (HRStringUtils.equals("save", operateKey)) {
            // These custom params are set on this view's show parameter before the view is passed
            // to checkPermission.
            this.getView().getFormShowParameter().setCustomParam("ignoredate", "1");
            this.getView().getFormShowParameter().setCustomParam("formtype", "1");
            String errorMsg = APP_EDI_FORM_SERVICE.checkPermission("importouter", this.getView());
            // A non-empty message means permission is denied and the save is cancelled.
            if (HRStringUtils.isNotEmpty(errorMsg)) {
                this.getView().showErrorNotification(errorMsg);
                args.setCancel(true);
                return;
            }
            AttachmentPanel panel = this.getControl(ATTACHMENTPANELAP);
            List<Map<String, Object>> attachmentData = panel.getAttachmentData();
            // A null or empty attachment list goes to the else branch, which cancels with an
            // upload tip.
            if (attachmentData != null && attachmentData.size() != 0) {
                String name = this.getModel().getDataEntity().getString("name");
                String idNumber = this.getModel().getDataEntity().getString("idnumber");
                // Both values come from afterUpload, so a file without a valid ID number cannot be
                // saved.
                if (HRStringUtils.isEmpty(name) || HRStringUtils.isEmpty(idNumber)) {
                    args.setCancel(true);
                    this.getView().showTipNotification(ResManager.loadKDString("请在lrmx附件中补充“姓名或身份证号”后，重新导入。",
                            "ImportOuterAppEdiFormPlugin_2", "sihc-soebs-formplugin", new Object[0]));
                    return;
                }
                String phone = this.getModel().getDataEntity().getString("phone");
                // Three checks run in order on the same ID number, name and phone: internal
                // person, effective outsider form, form in process. The first hit cancels the save
                // and shows a tip naming the person.
                boolean isInnerPerson = SihcIHRPIPersonService.checkPersonInfo(idNumber, name, phone);
                if (isInnerPerson) {
                    args.setCancel(true);
                    this.getView().showTipNotification(String.format(ResManager.loadKDString("“%s”已是内部人员，无法导入外部人员任免审批表。",
                            "ImportOuterAppEdiFormPlugin_3", "sihc-soebs-formplugin", new Object[0]), name));
                    return;
                }
                boolean hasEffectiveForm = APP_EDI_FORM_OUTSIDER_DOMAIN_SERVICE.checkOutsiderAppEdiForm(idNumber, name, phone);
                if (hasEffectiveForm) {
                    args.setCancel(true);
                    this.getView().showTipNotification(String.format(ResManager.loadKDString("“%s”已存在生效的外部人员任免审批表，无法重复导入。",
                            "ImportOuterAppEdiFormPlugin_4", "sihc-soebs-formplugin", new Object[0]), name));
                    return;
                }
                boolean isInProcess = APP_EDI_FORM_OUTSIDER_DOMAIN_SERVICE.checkInProcessAppEdiForm(idNumber, name, phone);
                if (isInProcess) {
                    args.setCancel(true);
                    this.getView().showTipNotification(String.format(ResManager.loadKDString("“%s”正在任免流程中，无法导入。",
                            "ImportOuterAppEdiFormPlugin_5", "sihc-soebs-formplugin", new Object[0]), name));
                }
            } else {
                args.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("请上传任免审批表附件。",
                        "ImportOuterAppEdiFormPlugin_1", "sihc-soebs-formplugin", new Object[0]));
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        OperationResult operationResult = args.getOperationResult();
        // A failed save, or any other operation, does nothing here.
        if (HRStringUtils.equals("save", operateKey) && operationResult.isSuccess()) {
            String personJson = this.getPageCache().get("person");
            // With no cached Person, nothing is written, nothing is returned to the parent and the
            // view stays open.
            if (HRStringUtils.isNotEmpty(personJson)) {
                Person person = JSON.parseObject(personJson, Person.class);
                String idNumber = this.getModel().getDataEntity().getString("idnumber");
                String name = this.getModel().getDataEntity().getString("name");
                String phone = this.getModel().getDataEntity().getString("phone");
                // An id of 0 means no match. The lookup then tries the ID number, then phone with
                // name (only when a phone is given), and finally a new empty object. saveOrUpdate
                // supplies the id used below.
                long outsiderId = APP_EDI_FORM_OUTSIDER_DOMAIN_SERVICE.getOutsiderId(idNumber, name, phone);
                if (outsiderId == 0) {
                    DynamicObject outsiderDyn = APP_EDI_FORM_OUTSIDER_DOMAIN_SERVICE.queryOneByIdNumber(idNumber);
                    if (outsiderDyn == null) {
                        if (HRStringUtils.isNotEmpty(phone)) {
                            outsiderDyn = APP_EDI_FORM_OUTSIDER_DOMAIN_SERVICE.queryOneByPhone(phone, name);
                        }
                    }
                    if (outsiderDyn == null) {
                        outsiderDyn = OUTSIDER_HELPER.generateEmptyDynamicObject();
                    }
                    updateOutsiderDyn(person, idNumber, phone, outsiderDyn);
                    outsiderId = APP_EDI_FORM_OUTSIDER_DOMAIN_SERVICE.saveOrUpdate(outsiderDyn);
                } else {
                    // An existing outsider is reloaded by id, overwritten from the Person and
                    // written back through the helper instead of saveOrUpdate.
                    DynamicObject outsiderDyn = APP_EDI_FORM_OUTSIDER_DOMAIN_SERVICE.queryOne(outsiderId);
                    updateOutsiderDyn(person, idNumber, phone, outsiderDyn);
                    OUTSIDER_HELPER.updateOne(outsiderDyn);
                }
                // Phone, admin org id and org id are read from the saved model, and the outsider
                // id comes from the step above.
                APP_EDI_FORM_OUTSIDER_DOMAIN_SERVICE.buildOutsiderDyn(person, this.getModel().getDataEntity().getString("phone"),
                        this.getModel().getDataEntity().getLong("adminorg.id"), outsiderId,
                        this.getModel().getDataEntity().getLong("org.id"));
                // 回传
                this.getView().returnDataToParent("1");
                // 关闭
                this.getView().close();
            }
        }
    }

    /**
     * 更新外部人员主数据
     *
     * @param person   人员
     * @param idNumber 身份证号
     * @param phone    联系电话
     * @param outsiderDyn 外部人员动态对象
     */
    private void updateOutsiderDyn(Person person, String idNumber, String phone, DynamicObject outsiderDyn) {
        // 姓名
        outsiderDyn.set("name", person.getXingMing());
        // 联系电话
        outsiderDyn.set("telephone", phone);
        // 性别
        if (HRStringUtils.isNotEmpty(person.getXingBie())) {
            // A sex id of 0 means no match, so gender is cleared instead of storing 0.
            long sexId = APP_EDI_FORM_OUTSIDER_DOMAIN_SERVICE.getSexIdByName(person.getXingBie());
            outsiderDyn.set("gender", sexId == 0 ? null : sexId);
        } else {
            outsiderDyn.set("gender", null);
        }
        // An empty birth value skips this whole block, so a reused record keeps its old birth year
        // and age.
        if (!ObjectUtils.isEmpty(person.getChuShengNianYue())) {
            Date birthDate = null;
            // 出生年月
            if (person.getChuShengNianYue().length() == 6) {
                birthDate = DateUtils.parseDate(person.getChuShengNianYue(),
                        "yyyyMM");
                outsiderDyn.set("birthyear", birthDate);
            } else if (person.getChuShengNianYue().length() == 8) {
                birthDate = DateUtils.parseDate(person.getChuShengNianYue(),
                        "yyyyMMdd");
                outsiderDyn.set("birthyear", birthDate);
            } else {
                outsiderDyn.set("birthyear", null);
            }
            // 年龄
            if (birthDate != null) {
                // Age is the plain year difference, with month and day ignored. Someone whose
                // birthday has not come yet this year counts one year older.
                int nowYear = HRDateTimeUtils.getYear(new Date());
                int birthYear = HRDateTimeUtils.getYear(birthDate);
                outsiderDyn.set("age", nowYear - birthYear);
            } else {
                outsiderDyn.set("age", 0);
            }
        }
        // 民族
        if (HRStringUtils.isNotEmpty(person.getMinZu())) {
            long folkId = APP_EDI_FORM_OUTSIDER_DOMAIN_SERVICE.getFolkIdByName(person.getMinZu());
            // An unmatched ethnic group name gives 0 and clears the field.
            outsiderDyn.set("nation", folkId == 0 ? null : folkId);
        } else {
            outsiderDyn.set("nation", null);
        }
        // 学历 这里认为取全日制的学历，如果没有，取在职学历
        String xueLi = person.getQuanRiZhiJiaoYu_XueLi();
        // The full-time education value is preferred; the on-the-job value is used only when it is
        // empty.
        if (HRStringUtils.isEmpty(xueLi)) {
            xueLi = person.getZaiZhiJiaoYu_XueLi();
        }
        if (HRStringUtils.isEmpty(xueLi)) {
            outsiderDyn.set("higedu", null);
        } else {
            // A diploma id of 0 means no match and clears the field.
            long diplomaId = APP_EDI_FORM_OUTSIDER_DOMAIN_SERVICE.getDiplomaIdByName(xueLi);
            outsiderDyn.set("higedu", diplomaId == 0 ? null : diplomaId);
        }
        // 身份证号
        outsiderDyn.set("idcard", idNumber);
    }

    /**
     * 视图模型中F7组件控件添加过滤条件
     *
     * @param beforeF7SelectEvent beforeF7SelectEvent
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // The property name picks the filter. A null filter adds nothing, so the list keeps only
        // its existing filters.
        String name = beforeF7SelectEvent.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        List<QFilter> filters = showParameter.getListFilterParameter().getQFilters();
        if (HRStringUtils.equals("org", name)) {
            QFilter userOrgFilter = APP_EDI_FORM_OUTSIDER_DOMAIN_SERVICE.getUserOrgFilter("id");
            LOG.info("org filter: {}", userOrgFilter);
            if (userOrgFilter != null) {
                filters.add(userOrgFilter);
            }
        }
        else if (HRStringUtils.equals("adminorg", name)) {
            // The admin org filter is built for entity "soebs_outerappediform" and its
            // "belongadminorg" field.
            QFilter filter = APP_EDI_FORM_OUTSIDER_DOMAIN_SERVICE.getUserAdminOrgF74View("soebs_outerappediform", "belongadminorg");
            LOG.info("adminorg filter: {}", filter);
            if (filter != null) {
                filters.add(filter);
            }
        }
    }
}
