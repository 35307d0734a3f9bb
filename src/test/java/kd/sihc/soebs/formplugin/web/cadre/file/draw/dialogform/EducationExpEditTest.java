/*
 * Tests the education-record dialog, whose fields are drawn at runtime from a JSON template in the
 * params custom parameter. The first template group lays out hrpi_pereduexp fields; the second
 * defines certificate fields. Each enabled certificate type gets its own panel advconap_<typeid>
 * with fields suffixed _<typeid>, hidden until that type is added. A parent page opened by
 * openParent supplies billFormId and fileId and collects the dialog's success message. The tests
 * cover a new record, an edit, the checks before saving, a changed cadre file and a snapshot view.
 */
package kd.sihc.soebs.formplugin.web.cadre.file.draw.dialogform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Container;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.field.AttachmentEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.hspm.business.helper.FieldPermHelper;

/** The education record dialog, drawn from its template, with its certificates and attachments. */
class EducationExpEditTest {

    /**
     * Two groups: six education fields plus an attachment panel, then certificate number,
     * authentication flag and certificate attachment. The required flags drive two checks later:
     * the 毕业院校 check and the "certificate attachment cannot be empty" check.
     */
    private static final String PARAMS = "{\"groups\":[{\"fields\":["
            + field("graduateschool", "毕业院校", "hrpi_pereduexp", true, "BasedataProp") + ","
            + field("schoolrecord", "学校名称", "hrpi_pereduexp", false, "TextProp") + ","
            + field("edunature", "学历性质", "hrpi_pereduexp", false, "BasedataProp") + ","
            + field("enddate", "毕业时间", "hrpi_pereduexp", false, "DateProp") + ","
            + field("iscadrehighestdegree", "是否干部最高学历", "hrpi_pereduexp", false, "TextProp") + ","
            + field("ishighestdegree", "是否最高学历", "hrpi_pereduexp", false, "TextProp") + ","
            + field("attachmentpanelap_std", "附件", "hrpi_pereduexp", false, "AttachmentProp") + "]},{\"fields\":["
            + field("number", "证件编号", "hrpi_pereduexpcert", true, "TextProp") + ","
            + field("isauthenticated", "是否认证", "hrpi_pereduexpcert", false, "CheckBoxProp") + ","
            + field("attachmentpanelap_std", "附件", "hrpi_pereduexpcert", true, "AttachmentProp") + "]}]}";

    /**
     * GregorianCalendar months are zero-based, so 11 is the last month. A new record saved without
     * an end date stores this value, and an edit shows a stored value equal to it as empty.
     */
    private static final Date MAX_DATE = new GregorianCalendar(2999, 11, 31).getTime();

    /**
     * Reset builds a parent with no file. Tests that need a cadre file or snapshot replace it
     * before opening the dialog, because the dialog reads it at open.
     */
    private FormView parent;

    /**
     * Kept per instance so one test can swap the layout before an open. JUnit 5 creates a new
     * instance for each test, so later tests get PARAMS back.
     */
    private String params = PARAMS;

    /**
     * Certificate types 1010 and 1020 are enabled and 1030 is not, so only two panels are ever
     * drawn.
     */
    @BeforeEach
    void reset() {
        MemoryStore.clear();
        RequestContext.reset();
        FieldPermHelper.setHiddenFields(Collections.emptyList());
        save("hbss_educerttype", "id", 1010L, "name", "毕业证书", "enable", "1", "status", "C");
        save("hbss_educerttype", "id", 1020L, "name", "学位证书", "enable", "1", "status", "C");
        save("hbss_educerttype", "id", 1030L, "name", "停用证书", "enable", "0", "status", "C");
        save("hrpi_person", "id", 7L, "boid", 7L, "name", "张三");
        save("hbss_graduateschool", "id", 1090L, "name", "其他院校");
        save("hbss_graduateschool", "id", 2001L, "name", "某大学");
        for (long nature : new long[]{1010L, 1020L, 1030L}) {
            save("hbss_edunature", "id", nature);
        }
        parent = openParent("soebs_cadrefile", null);
    }

    /**
     * required is written unquoted, so it becomes a JSON boolean rather than a string.
     */
    private static String field(String number, String name, String page, boolean required, String type) {
        return String.format("{\"number\":\"%s\",\"name\":\"%s\",\"pnumber\":\"%s\",\"isrequired\":%s,\"type\":\"%s\"}",
                number, name, page, required, type);
    }

    /**
     * The id is just one more field pair; calls that omit it leave the key to the store. The row
     * is returned so callers can read its primary key.
     */
    private static DynamicObject save(String entity, Object... fieldValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        helper.saveOne(row);
        return row;
    }

    /**
     * The plain AbstractFormPlugin gives the dialog a parent page that holds parameters and
     * records messages without reacting to them.
     */
    private static FormView openParent(String billFormId, Long fileId) {
        FormShowParameter page = new FormShowParameter();
        page.setFormId("soebs_cadrefiledetail");
        page.setCustomParam("billFormId", billFormId);
        page.setCustomParam("fileId", fileId);
        return FormView.open(page, new AbstractFormPlugin()); // the page without its own plugin
    }

    /**
     * Person 7 is always passed. pkId is null for a new record, and snapData is null outside the
     * snapshot test.
     */
    private FormView open(OperationStatus status, Long pkId, String snapData) {
        FormShowParameter dialog = new FormShowParameter();
        dialog.setFormId("soebs_pereduexp_dg");
        dialog.setStatus(status);
        dialog.setCustomParam("params", params);
        dialog.setCustomParam("person", 7L);
        dialog.setCustomParam("pkid", pkId);
        dialog.setCustomParam("filesnapdata", snapData);
        return FormView.open(parent, dialog, new EducationExpEditPlugin());
    }

    /**
     * The file content is its own name in UTF-8, stored in the temp cache for 600 seconds. The
     * resulting url is what the attachment controls and upload read.
     */
    private static Map<String, Object> file(String uid, String name) {
        Map<String, Object> file = new HashMap<>();
        file.put("uid", uid);
        file.put("name", name);
        file.put("type", "jpg");
        file.put("url", CacheFactory.getCommonCacheFactory().getTempFileCache()
                .saveByteAsUrl(name, name.getBytes(StandardCharsets.UTF_8), 600));
        return file;
    }

    /** A stored certificate attachment; returns its attachment row id. */
    private static Object storeAttachment(long certId, String uid) {
        AttachmentServiceHelper.upload("hrpi_pereduexpcert", certId, "attachmentpanelap_std",
                Collections.singletonList(file(uid, uid + ".pdf")));
        return new HRBaseServiceHelper("bos_attachment").queryOne("id", new QFilter("uid", "=", uid)).getPkValue();
    }

    /**
     * Maps each attachment entry row to the uid of the base-data attachment it references.
     */
    private static List<String> uids(DynamicObjectCollection attachments) {
        return attachments.stream().map(row -> row.getDynamicObject("fbasedataid").getString("uid")).collect(Collectors.toList());
    }

    /**
     * Mimics the certificate-type picker's result: one row carrying an id and a name.
     */
    private static ListSelectedRowCollection certtypes(long id, String name) {
        ListSelectedRow row = new ListSelectedRow(id);
        row.setName(name);
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        rows.add(row);
        return rows;
    }

    /** A saved record 100 of person 7 with certificates 200 (毕业证书) and 201 (学位证书). */
    private static void storeRecord() {
        save("hrpi_pereduexp", "id", 100L, "boid", 100L, "person", 7L, "graduateschool", 1090L, "schoolrecord", "夜大",
                "edunature", 1010L, "enddate", MAX_DATE, "iscadrehighestdegree", "1");
        save("hrpi_pereduexpcert", "id", 200L, "pereduexp", 100L, "certtype", 1010L, "number", "GX9");
        save("hrpi_pereduexpcert", "id", 201L, "pereduexp", 100L, "certtype", 1020L, "number", "XW9");
    }

    @Test
    void newRecordIsDrawnFromTheTemplateAndSavedWithCertificateAndAttachments() {
        FormView view = open(OperationStatus.ADDNEW, null, null);

        // The attachment panel field is not among the container items; only the six value fields
        // are.
        Container container = view.getControl("container");
        assertEquals(Arrays.asList("graduateschool", "schoolrecord", "edunature", "enddate", "iscadrehighestdegree",
                "ishighestdegree"), container.getItems().stream().map(Control::getKey).collect(Collectors.toList()));
        Container certPanel = view.getControl("flexpanel_pereduexpcertdy");
        assertEquals(Arrays.asList("advconap_1010", "advconap_1020"),
                certPanel.getItems().stream().map(Control::getKey).collect(Collectors.toList()));
        // Panels exist for 1010 and 1020, and both start hidden. The update button is hidden in
        // ADDNEW.
        assertEquals(Boolean.FALSE, view.visible.get("advconap_1010"));
        assertEquals(Boolean.FALSE, view.visible.get("btnupdate"));
        // the template has no authcertnumber, so the type's field is not drawn
        assertTrue(view.getModel().getDataEntityType().getProperties().containsKey("number_1010"));
        assertFalse(view.getModel().getDataEntityType().getProperties().containsKey("authcertnumber_1010"));
        // the person's first highest degree
        assertEquals("1", view.getModel().getValue("iscadrehighestdegree"));
        assertTrue(((Label) view.getControl("ocrtipslabel")).getText().startsWith("上传证件附件后"));

        // Adding a certificate opens the hbss_educerttype list. Returning type 1010 shows its
        // panel and hides percretips, and returning the same type again is refused with a tip.
        view.itemClick("tbmain_pereduexpcert", "btnaddcert");
        assertEquals("hbss_educerttype", ((ListShowParameter) view.shownForms.get(0)).getBillFormId());
        view.closedCallBack("chooseEducerttypeCloseCallBack", certtypes(1010L, "毕业证书"));
        assertEquals(Boolean.TRUE, view.visible.get("advconap_1010"));
        assertEquals(Boolean.FALSE, view.visible.get("percretips"));
        view.closedCallBack("chooseEducerttypeCloseCallBack", certtypes(1010L, "毕业证书"));
        assertEquals("教育证件类型“毕业证书”已存在，请勿重复添加。", view.tips.get(view.tips.size() - 1));

        view.changeValue("graduateschool", 2001L);
        view.changeValue("edunature", 1020L);
        view.changeValue("number_1010", "GX001");
        ((AttachmentEdit) view.getControl("attachment_1010")).postBack(Collections.singletonList(file("u1", "a.jpg")), -1, -1);
        // the OCR stand-in recognises nothing
        assertEquals("未识别到证件信息，请手动填写。", view.tips.get(view.tips.size() - 1));
        // the link offers the enabled types not yet added; OK hands the type and its files to the dialog
        view.click("hrefaddcert");
        // The link opens soebs_eduattach as the second shown form. Its type F7 offers only enabled
        // types not yet added; with 1010 present, that leaves exactly 1020.
        FormView attach = FormView.open(view, view.shownForms.get(1), new EduAttachPlugin());
        List<QFilter> offered = attach.selectF7("certtype").getCustomQFilters();
        assertEquals(1, new HRBaseServiceHelper("hbss_educerttype").count(offered.toArray(new QFilter[0])));
        attach.changeValue("certtype", 1020L);
        ((AttachmentPanel) attach.getControl("attachmentpanelap")).upload(file("d1", "学位.jpg"));
        // OK closes the attach dialog and shows panel 1020 in the education dialog. The uploaded
        // d1 later ends up on the 1020 certificate.
        attach.invokeOperation("btnok");
        assertTrue(attach.closed);
        assertEquals(Boolean.TRUE, view.visible.get("advconap_1020"));
        view.changeValue("number_1020", "XW001");
        ((AttachmentPanel) view.getControl("attachmentpanelap_std")).upload(file("p1", "成绩单.pdf"), file("p2", "x.pdf"));
        ((AttachmentPanel) view.getControl("attachmentpanelap_std")).remove(file("p2", "x.pdf"));

        // The saved record takes the picked school and MAX_DATE as its end date. Certificate 1010
        // takes the typed number and u1, and certificate 1020 takes d1. The record keeps only p1,
        // because p2 was removed before saving. The success message goes to the parent and the
        // dialog closes.
        assertTrue(view.invokeOperation("do_save").isSuccess());
        DynamicObject record = new HRBaseServiceHelper("hrpi_pereduexp").queryOne("", new QFilter("person", "=", 7L));
        assertEquals(2001L, record.getLong("graduateschool.id"));
        assertEquals(MAX_DATE, record.getDate("enddate"));
        DynamicObject cert = new HRBaseServiceHelper("hrpi_pereduexpcert").queryOne("", new QFilter("pereduexp", "=", record.getPkValue())
                .and(new QFilter("certtype", "=", 1010L)));
        DynamicObject linked = new HRBaseServiceHelper("hrpi_pereduexpcert").queryOne("", new QFilter("certtype", "=", 1020L));
        assertEquals("d1", AttachmentServiceHelper.getAttachments("hrpi_pereduexpcert", linked.getPkValue(), "attachmentpanelap_std", false).get(0).get("uid"));
        assertEquals(1010L, cert.getLong("certtype.id"));
        assertEquals("GX001", cert.getString("number"));
        assertEquals("u1", AttachmentServiceHelper.getAttachments("hrpi_pereduexpcert", cert.getPkValue(), "attachmentpanelap_std", false).get(0).get("uid"));
        List<Map<String, Object>> recordFiles = AttachmentServiceHelper.getAttachments("hrpi_pereduexp", record.getPkValue(), "attachmentpanelap_std", false);
        assertEquals(Collections.singletonList("p1"), recordFiles.stream().map(f -> f.get("uid")).collect(Collectors.toList()));
        assertEquals(Collections.singletonList("保存成功。"), parent.successes);
        assertTrue(view.closed);
    }

    @Test
    void existingRecordLoadsCertificatesAndRemovesACertificateType() {
        storeRecord();
        storeAttachment(200L, "a1");
        storeAttachment(201L, "b1");
        // In EDIT the stored certificates fill their panels, and the stored MAX_DATE end date
        // appears as empty. Loading leaves the model unchanged and sends nothing to recognition.
        FormView view = open(OperationStatus.EDIT, 100L, null);

        assertEquals("GX9", view.getModel().getValue("number_1010"));
        assertNull(view.getModel().getValue("enddate"));
        assertEquals(Collections.singletonList("a1"), uids((DynamicObjectCollection) view.getModel().getValue("attachment_1010")));
        assertEquals(Boolean.TRUE, view.visible.get("advconap_1020"));
        assertEquals(Boolean.TRUE, view.enabled.get("schoolrecord"));
        assertEquals(Boolean.FALSE, view.visible.get("btnaddsave"));
        // the posted-back attachments are not sent to OCR
        assertFalse(view.tips.contains("未识别到证件信息，请手动填写。"));
        assertFalse(view.getModel().getDataChanged());

        // Deleting a certificate type needs a Yes confirmation. After the update, certificate 201
        // and its attachment are gone, certificate 200 keeps its one attachment, and no extra
        // record is created.
        view.click("deletecert_1020");
        view.answerConfirm("deletecert_1020", MessageBoxResult.Yes);
        assertEquals(Boolean.FALSE, view.visible.get("advconap_1020"));
        assertTrue(view.invokeOperation("update").isSuccess());

        HRBaseServiceHelper certs = new HRBaseServiceHelper("hrpi_pereduexpcert");
        assertEquals(1, certs.count(new QFilter("pereduexp", "=", 100L).toArray()));
        assertTrue(AttachmentServiceHelper.getAttachments("hrpi_pereduexpcert", 201L, "attachmentpanelap_std", false).isEmpty());
        assertEquals(1, AttachmentServiceHelper.getAttachments("hrpi_pereduexpcert", 200L, "attachmentpanelap_std", false).size());
        assertEquals(1, new HRBaseServiceHelper("hrpi_pereduexp").count(new QFilter("person", "=", 7L).toArray()));

        // A primary key with no stored record cancels the open.
        assertTrue(open(OperationStatus.EDIT, 999L, null).openCancelled);
    }

    @Test
    void degreeTipsAndTheChecksBeforeSaving() {
        // Record 90 already exists for person 7 with ishighestdegree "1", and here the cadre flag
        // starts empty. In the new-record test, where the person had no records, it started as
        // "1".
        save("hrpi_pereduexp", "id", 90L, "person", 7L, "ishighestdegree", "1");
        FormView view = open(OperationStatus.ADDNEW, null, null);
        assertNull(view.getModel().getValue("iscadrehighestdegree"));
        // The full-time tip needs both the nature and the cadre flag set, so the nature is changed
        // first.
        view.changeValue("edunature", 1010L);
        view.changeValue("iscadrehighestdegree", "1");
        assertEquals("本教育经历将成为该干部普通全日制最高学历。", view.tips.get(0));
        view.changeValue("ishighestdegree", "1");
        assertEquals("本教育经历将成为最高学历。", view.tips.get(1));

        // required school missing: the empty end date stays empty
        view.invokeOperation("do_save");
        // A missing value in the operations map means the save was cancelled before running.
        assertNull(view.operations.get("do_save"));
        assertEquals("请填写“毕业院校”。", view.errors.get(0));
        assertNull(view.getModel().getValue("enddate"));

        // With the school filled, adding type 1020 without a file trips the required
        // certificate-attachment check.
        view.changeValue("graduateschool", 2001L);
        view.closedCallBack("chooseEducerttypeCloseCallBack", certtypes(1020L, "学位证书"));
        view.invokeOperation("do_save");
        assertEquals("教育证件附件不能为空", view.errors.get(1));

        ((AttachmentEdit) view.getControl("attachment_1020")).postBack(Collections.singletonList(file("u2", "b.jpg")), -1, -1);
        // Once the attachment is given, nature 1030 combined with the cadre highest-degree flag is
        // refused with the nature-restriction tip.
        view.changeValue("edunature", 1030L);
        view.invokeOperation("do_save");
        assertTrue(view.tips.get(view.tips.size() - 1).startsWith("仅“学历性质”为“普通全日制”、“非全日制”时"));

        // Hiding a field after open makes save refuse with a field-permission tip. The record
        // count stays at one, only record 90.
        FieldPermHelper.setHiddenFields(Collections.singletonList("schoolrecord"));
        view.invokeOperation("do_save");
        assertEquals("字段权限规则已变更，请关闭页面后重新打开。", view.tips.get(view.tips.size() - 1));
        assertNull(view.operations.get("do_save"));
        assertEquals(1, new HRBaseServiceHelper("hrpi_pereduexp").count(new QFilter("person", "=", 7L).toArray()));

        // a layout with the education group only opens without the certificate panels
        params = PARAMS.substring(0, PARAMS.indexOf(",{\"fields\"")) + "]}";
        assertEquals(Boolean.FALSE, open(OperationStatus.ADDNEW, null, null).visible.get("flexpanel_pereduexpcert"));
    }

    @Test
    void changedCadreFileStopsAddingCertificates() {
        save("bos_adminorg", "id", 500L, "name", "组织部");
        // Cadre file 300 starts as a non-current version with managing org 500, so adding a
        // certificate is refused as changed data.
        save("soebs_cadrefile", "id", 300L, "person", 7L, "iscurrentversion", "0", "manageorg", 500L);
        parent = openParent("soebs_cadrefile", 300L);
        FormView view = open(OperationStatus.ADDNEW, null, null);

        view.click("hrefaddcert");
        assertEquals("数据已发生变化，请重新操作。", view.tips.get(0));
        save("soebs_cadrefile", "id", 300L, "iscurrentversion", "1");
        // Once the file is current, org 500 still has no enabled soebs_manageorg row. The link
        // adds one more tip, and save is cancelled with a third.
        view.click("hrefaddcert");
        // the managing org is not an enabled one
        assertEquals(2, view.tips.size());
        view.invokeOperation("do_save");
        assertNull(view.operations.get("do_save"));
        assertEquals(3, view.tips.size());

        // With an enabled managing org in place, the link adds no tip and opens soebs_eduattach.
        save("soebs_manageorg", "org", 500L, "enable", "1");
        view.click("hrefaddcert");
        assertEquals(3, view.tips.size());
        assertEquals("soebs_eduattach", view.shownForms.get(0).getFormId());
    }

    @Test
    void snapshotShowsTheAttachmentsKeptInTheSnapshot() {
        // Certificate 200 holds attachments a1 and a2, but the snapshot keeps only a1. Certificate
        // 202 belongs to record 101.
        storeRecord();
        Object kept = storeAttachment(200L, "a1");
        storeAttachment(200L, "a2");
        save("hrpi_pereduexp", "id", 101L, "boid", 101L, "person", 7L);
        save("hrpi_pereduexpcert", "id", 202L, "pereduexp", 101L, "certtype", 1020L, "number", "XW8");
        save("soebs_bakcadrefilesnap", "id", 400L, "quitdate", new GregorianCalendar(2020, 5, 30).getTime());
        // Cadre file 300's bsed and bsled span the snapshot's quitdate, so the person counts as a
        // cadre at that date.
        save("soebs_cadrefile", "id", 300L, "person", 7L, "businessstatus", "1", "iscurrentversion", "1", "datastatus", "1",
                "bsed", new GregorianCalendar(2019, 0, 1).getTime(), "bsled", new GregorianCalendar(2020, 11, 31).getTime());
        parent = openParent("soebs_bakcadrefilesnap", 400L);
        String snap = "{\"hrpi_pereduexp\":[{\"entityFid\":100,\"entityFBoid\":100},{\"entityFid\":101,\"entityFBoid\":101}],"
                + "\"hrpi_pereduexpcert\":[{\"entityFid\":200,\"entityFBoid\":200,\"attachmentIds\":\"" + kept + "\"},"
                + "{\"entityFid\":202,\"entityFBoid\":202}]}";
        FormView view = open(OperationStatus.VIEW, 100L, snap);

        // Only the attachment listed in attachmentIds is shown. The add-certificate link is hidden
        // in this view.
        assertEquals("GX9", view.getModel().getValue("number_1010"));
        assertEquals(Collections.singletonList("a1"), uids((DynamicObjectCollection) view.getModel().getValue("attachment_1010")));
        assertEquals(Boolean.TRUE, view.visible.get("advconap_1010"));
        // of this record only certificate 200 is in the snapshot: type 1020 shows empty, not the other record's
        assertEquals(Boolean.TRUE, view.visible.get("advconap_1020"));
        assertNull(view.getModel().getValue("number_1020"));
        assertEquals(Boolean.FALSE, view.visible.get("hrefaddcert"));
        // a cadre at the date the reserve snapshot was taken; highest degree copied from the record
        assertEquals(Boolean.TRUE, view.visible.get("iscadrehighestdegree"));
        assertEquals(Boolean.FALSE, view.visible.get("ishighestdegree"));
        assertEquals("1", view.getModel().getValue("ishighestdegree"));
    }
}
