/*
 * Drives the LRMX import from the approval-form list. reset grants the import permission, gives
 * the first cadre a current form and the second only an archived one, and opens the list's import
 * box. enter opens that box with ImportAppEdiBoxPlugin, uploads an attachment and presses enter.
 * The tests then read the box's tips, the list's messages, or the stored forms through forms().
 * Whether the box imports at once or asks first depends on whether the cadre already has a current
 * form.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import static kd.sihc.soebs.formplugin.web.approvalform.AppEdiFilesFixture.cadre;
import static kd.sihc.soebs.formplugin.web.approvalform.AppEdiFilesFixture.form;
import static kd.sihc.soebs.formplugin.web.approvalform.AppEdiFilesFixture.list;
import static kd.sihc.soebs.formplugin.web.approvalform.AppEdiFilesFixture.person;
import static kd.sihc.soebs.formplugin.web.approvalform.AppEdiFilesFixture.upload;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/** Importing an LRMX file from the list, through the import box and its confirmation. */
class AppEdiFilesImportTest {

    private ListView list;

    @BeforeEach
    void reset() {
        AppEdiFormPageFixture.reset();
        PermissionServiceHelper.grant(RequestContext.get().getCurrUserId(), "soebs_appediform", "import");
        cadre(1L, "0001", "张三");
        cadre(2L, "0002", "李四");
        form(11L, 1L, "0001", "张三", "1");
        // Because of datavertype "2", the second cadre has no current form, so its import needs no
        // confirmation.
        form(14L, 2L, "0002", "李四", "2");
        list = ListView.open(list("soebs_appediform"), new AppEdiFormListPlugin());
        list.invokeOperation("import");
    }

    /** Opens the import box from the list, uploads the file and presses enter. */
    private FormView enter(Map<String, Object> file) {
        // Each call opens a new box from the first form the list showed, so a single import
        // operation in reset serves several entries.
        FormView box = FormView.open(list, list.shownForms.get(0), new ImportAppEdiBoxPlugin());
        ((AttachmentPanel) box.getControl("attachmentpanelap")).upload(file);
        box.invokeOperation("btn_enter");
        return box;
    }

    private static DynamicObject[] forms(String name, String dataVerType) {
        return new HRBaseServiceHelper("soebs_appediform").loadDynamicObjectArray(new QFilter[]{
            new QFilter("username", "=", name), new QFilter("datavertype", "=", dataVerType)});
    }

    @Test
    void refusesFilesThatCannotBeImported() {
        assertEquals("soebs_importappedibox", list.shownForms.get(0).getFormId());
        String nameTip = "文件名应为：姓名_工号，如：张三_0001。";
        // The data rule limits the user to cadre file 102, the second cadre's. The first cadre's
        // otherwise valid file therefore fails on permission.
        HRMServiceHelper.setDataRule(RequestContext.get().getCurrUserId(), "soebs_cadrefile", new QFilter("id", "=", 102L));
        // The four uploads trip the checks in turn: an upper-case extension, a name without the
        // underscore, a number with no cadre, and a cadre outside the data rule.
        List<String> tips = Arrays.asList(
            enter(upload(person("张三", "男", "处长"), "张三_0001.LRMX")).tips.get(0),
            enter(upload(person("张三", "男", "处长"), "张三0001.lrmx")).tips.get(0),
            enter(upload(person("王五", "男", "处长"), "王五_0009.lrmx")).tips.get(0),
            enter(upload(person("张三", "男", "处长"), "张三_0001.lrmx")).tips.get(0));
        assertEquals(Arrays.asList("仅支持lrmx格式文件导入。", nameTip, "没有找到对应的人员。",
            "导入更新干部任免审批表失败：无“张三_0001”关联的干部档案权限。"), tips);
        // Refused files change nothing: the first cadre still has its single current form, and the
        // unknown person gets none.
        assertEquals(1, forms("张三", "1").length);
        assertEquals(0, forms("王五", "1").length);

        // A file that is no LRMX passes the box; the list reports the failed import.
        Map<String, Object> broken = upload(person("李四", "男", "处长"), "李四_0002.lrmx");
        // Swapping the url for a one-byte file keeps a valid name. The box accepts it, and the
        // failure only surfaces when the list parses the file.
        broken.put("url", CacheFactory.getCommonCacheFactory().getTempFileCache().saveByteAsUrl("李四_0002.lrmx", new byte[]{1}, 600));
        enter(broken);
        assertEquals(Collections.singletonList("导入失败，请联系管理员。"), list.errors);
    }

    @Test
    void importsAtOnceWhenAVersionExists() {
        FormView box = enter(upload(person("李四", "男", "处长"), "李四_0002.lrmx"));

        assertTrue(box.closed);
        assertEquals(Collections.singletonList("导入成功。"), list.successes);
        // The list's close callback built the current form of the cadre from the file.
        DynamicObject created = forms("李四", "1")[0];
        assertEquals("0002", created.getString("personnum"));
        // The file id is 102 because the second cadre's file id is its person id plus 100.
        assertEquals(102L, created.getLong("cadrefileid.id"));
        assertEquals("处长", created.getString("curposition"));
        assertEquals(2, created.getDynamicObjectCollection("conentryentity").size());
        assertTrue(created.getString("modfieldjson").contains("curposition"));
        assertTrue(list.operations.containsKey("refresh"));
    }

    @Test
    void asksBeforeUpdatingTheCurrentFormThenImportsOrArchivesFirst() {
        // The first cadre already has current form 11, so the box shows soebs_importconfirm
        // instead of importing.
        FormView box = enter(upload(person("张三", "女", "处长"), "张三_0001.lrmx"));
        assertEquals("soebs_importconfirm", box.shownForms.get(0).getFormId());
        FormView confirm = FormView.open(box, box.shownForms.get(0), new ImportConfirmPlugin());
        assertTrue(confirm.getModel().getDataEntity().getString("confirmtip").startsWith("“张三 0001”已匹配到"));

        confirm.invokeOperation("btn_import");

        assertTrue(box.closed);
        DynamicObject updated = forms("张三", "1")[0];
        // btn_import updates form 11 in place: it keeps the same primary key, takes the new gender
        // and archives no version.
        assertEquals(11L, updated.getPkValue());
        assertEquals("女", updated.getString("gender"));
        assertEquals(0, forms("张三", "2").length);

        // Second import of the same person: save a version first, then import.
        list.invokeOperation("import");
        box = enter(upload(person("张三", "男", "副处长"), "张三_0001.lrmx"));
        confirm = FormView.open(box, box.shownForms.get(0), new ImportConfirmPlugin());
        confirm.invokeOperation("btn_saveandimport");
        // btn_saveandimport opens the archive page. The import only completes after plafiledo
        // stores the version under the entered name.
        FormView plaFile = FormView.open(confirm, confirm.shownForms.get(0), new AppEdiPlaFilePlugin());
        plaFile.getModel().setValue("name", "导入前");
        plaFile.invokeOperation("plafiledo");

        assertTrue(box.closed);
        assertTrue(list.successes.contains("保存版本并导入成功。"));
        DynamicObject version = forms("张三", "2")[0];
        assertEquals("导入前", version.getString("name"));
        assertTrue(version.getString("number").startsWith("APPFILEVERSION"));
        // The version holds the form as the page showed it: the system's data, hand-edited fields kept.
        assertEquals("女", version.getString("gender"));
        assertEquals("处长", version.getString("curposition"));
        assertEquals("0001", version.getString("personnum"));
        assertEquals("副处长", forms("张三", "1")[0].getString("curposition"));
    }
}
