/*
 * Tests the approval-form page's archive, preview and export operations. The form is opened with
 * AppEdiFormPlugin after AppEdiFormPageFixture seeds master data and one form and grants archive
 * and export. Archiving goes through a second page run by AppEdiPlaFilePlugin, which the tests
 * open from the view's shownForms and finish with plafiledo. The archived copy is then found as
 * the only form with datavertype "2". Exports land in the view's downloads in call order and are
 * read back with readLrmx and POI.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import static kd.sihc.soebs.formplugin.web.approvalform.AppEdiFilesFixture.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Collections;

import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;
import kd.sihc.soebs.business.domain.appointeditor.AppointEditorHelper;

/** Archiving, previewing and exporting from the approval form page. */
class AppEdiFilesPageTest {

    private FormView view;

    @BeforeEach
    void open() {
        AppEdiFormPageFixture.reset();
        AppEdiFormPageFixture.masterData();
        AppEdiFormPageFixture.form();
        // The grant covers the archive and export operations these tests invoke.
        AppEdiFormPageFixture.grant("47150e89000000ac", "archive", "export");
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("soebs_appediform");
        parameter.setPkId(AppEdiFormPageFixture.FORM);
        // Opened from an appointment (resource "1"): the exports ask no licence.
        parameter.setCustomParam("resource", "1");
        view = FormView.open(parameter, new AppEdiFormPlugin());
    }

    @Test
    void archivesTheFormAsANumberedVersion() {
        view.invokeOperation("plafiledo");
        FormView plaFile = FormView.open(view, view.shownForms.get(0), new AppEdiPlaFilePlugin());
        // The archive page proposes its number when it opens, and the stored version must keep
        // that number.
        String number = plaFile.getModel().getDataEntity().getString("number");
        plaFile.getModel().setValue("name", "年度存档");
        plaFile.getModel().setValue("description", "2024");
        plaFile.invokeOperation("plafiledo");

        assertEquals(Collections.singletonList("存档成功。"), view.successes);
        // The version copies the page's data, so its username and curposition match the current
        // form's.
        DynamicObject version = new HRBaseServiceHelper("soebs_appediform").loadDynamicObject(
            new QFilter("datavertype", "=", "2").toArray());
        assertEquals(number, version.getString("number"));
        assertEquals("年度存档", version.getString("name"));
        assertEquals("张三", version.getString("username"));
        assertEquals("甲公司人力部经理", version.getString("curposition"));
        // The next number follows the archived one.
        FormView next = FormView.open(view, view.shownForms.get(0), new AppEdiPlaFilePlugin());
        // Only the last four characters are compared as numbers, so a proposal ending in 0007 must
        // be followed by one ending in 0008. Both numbers are assumed to have the same length.
        assertEquals(Long.parseLong(number.substring(number.length() - 4)) + 1,
            Long.parseLong(next.getModel().getDataEntity().getString("number").substring(number.length() - 4)));
    }

    @Test
    void saveAndArchiveSavesThePageThenStoresTheVersion() {
        AppEdiFormPageFixture.grant("modify");
        // Editing needs the modify grant and the modify status, and the changed heacondition is
        // only stored when saveplafilever runs.
        view.invokeOperation("modify");
        view.changeValue("heacondition", "良好");
        view.invokeOperation("saveplafilever");
        FormView plaFile = FormView.open(view, view.shownForms.get(0), new AppEdiPlaFilePlugin());
        String number = plaFile.getModel().getDataEntity().getString("number");
        plaFile.getModel().setValue("name", "任前存档");
        plaFile.getModel().setValue("description", "任前");
        plaFile.invokeOperation("plafiledo");

        // "closedsaveplafile": the save's own message is hidden, the archive's shown.
        assertEquals(Collections.singletonList("保存并存档成功。"), view.successes);
        // The save runs as savedonothing with its message suppressed, and the page then returns to
        // view status.
        assertFalse(view.operations.get("savedonothing").isShowMessage());
        assertEquals(OperationStatus.VIEW, view.getFormShowParameter().getStatus());
        HRBaseServiceHelper forms = new HRBaseServiceHelper("soebs_appediform");
        // The stored form and the version both carry the edited value, so the save ran before the
        // version was copied.
        assertEquals("良好", forms.queryOne(AppEdiFormPageFixture.FORM).getString("heacondition"));
        DynamicObject version = forms.loadDynamicObject(new QFilter("datavertype", "=", "2").toArray());
        assertEquals(Arrays.asList(number, "任前存档", "任前", "良好"), Arrays.asList(version.getString("number"),
            version.getString("name"), version.getString("description"), version.getString("heacondition")));
    }

    @Test
    void previewsTheFormAndDownloadsItsFiles() throws Exception {
        view.invokeOperation("previewdo");
        FormShowParameter shown = view.shownForms.get(0);
        assertEquals("soebs_preappediform", shown.getFormId());
        FormView preview = FormView.open(view, shown, new PreAppEdiFormPlugin());

        // On open, the preview shows soebs_appedirecord and passes the persons as a JSON list in
        // the personList custom param.
        FormShowParameter record = preview.shownForms.get(0);
        assertEquals("soebs_appedirecord", record.getFormId());
        Person shownPerson = JSON.parseArray(record.getCustomParam("personList"), Person.class).get(0);
        assertEquals("张三", shownPerson.getXingMing());

        preview.invokeOperation("donothing_approval");
        preview.invokeOperation("donothing_approvaldoc");
        // downloads keeps call order: donothing_approval gives the LRMX file and
        // donothing_approvaldoc the Word file.
        Person person = AppointEditorHelper.readLrmx(new ByteArrayInputStream(read(preview.downloads.get(0))));
        assertEquals("2002.07--2009.12  乙公司工程师", person.getJianLi());
        String word = new XWPFWordExtractor(new XWPFDocument(new ByteArrayInputStream(read(preview.downloads.get(1)))))
            .getText();
        // The tab separates the label cell from the value cell in the extracted table text.
        assertTrue(word.contains("现任职务\t甲公司人力部经理"), word);
    }

    @Test
    void exportsTheFormAsLrmxAndWord() throws Exception {
        view.invokeOperation("exportlrmx");
        view.invokeOperation("exportword");

        assertEquals("张三", AppointEditorHelper.readLrmx(new ByteArrayInputStream(read(view.downloads.get(0))))
            .getXingMing());
        assertTrue(new XWPFWordExtractor(new XWPFDocument(new ByteArrayInputStream(read(view.downloads.get(1)))))
            .getText().contains("姓名\t张三"));

        // Opened from cadre management, the page asks the licence, which refuses.
        FormView cadreView = AppEdiFormPageFixture.open();
        cadreView.invokeOperation("exportlrmx");
        // The refusal leaves downloads empty and is reported through errors rather than thrown.
        assertTrue(cadreView.downloads.isEmpty());
        assertTrue(cadreView.errors.get(0).contains("未获得许可"), cadreView.errors.toString());
    }
}
