/*
 * Checks the archived-version list of the approval form and the page that prints one version.
 * reset stores two cadres, four forms of those people and one outsider form 15. Each list is
 * opened with the parameters a form page would pass, such as the current form's id and resource.
 * The tests then read what the views record (rows, confirmations, messages, shown forms and
 * downloads) and the print service's executed works.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import static kd.sihc.soebs.formplugin.web.approvalform.AppEdiFilesFixture.cadre;
import static kd.sihc.soebs.formplugin.web.approvalform.AppEdiFilesFixture.form;
import static kd.sihc.soebs.formplugin.web.approvalform.AppEdiFilesFixture.list;
import static kd.sihc.soebs.formplugin.web.approvalform.AppEdiFormPageFixture.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.IFrame;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.print.api.PrintWork;
import kd.bos.print.service.BosPrintServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** The archived versions list (filter, delete, print preview, licence) and printing a version. */
class AppFileVersionFilesTest {

    @BeforeEach
    void reset() {
        AppEdiFormPageFixture.reset();
        cadre(1L, "0001", "张三");
        cadre(2L, "0002", "李四");
        form(11L, 1L, "0001", "张三", "1");
        form(12L, 1L, "0001", "张三", "2");
        form(13L, 1L, "0001", "张三", "2");
        form(14L, 2L, "0002", "李四", "2");
        save("soebs_appediform", "id", 15L, "username", "外甲", "persource", "1", "resource", "2", "outsider", 7L,
            "datavertype", "2");
    }

    private static List<Object> ids(ListView list) {
        // Primary keys of the listed rows in display order.
        return list.rows.stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    @Test
    void listsTheVersionsOfTheFormsPersonOrOutsider() {
        // Opened from form 11 of resource "0": forms 13 and 12 of the same person are listed,
        // newest first, and form 11 is not.
        ListView list = ListView.open(list("soebs_appfileversion", "id", 11L, "resource", "0"),
            new AppFileVersionListPlugin());
        // Only the archived versions of the person, newest first.
        assertEquals(Arrays.asList(13L, 12L), ids(list));

        // The outer list matches by outsider 7 instead of by person, so the outsider form 15 is
        // listed.
        ListView outer = ListView.open(list("soebs_outerappfileversion", "id", 15L, "resource", "2", "outsider", 7L),
            new AppFileVersionListPlugin());
        assertEquals(Collections.singletonList(15L), ids(outer));

        // Id 0 matches no stored form, so the list comes out empty.
        ListView none = ListView.open(list("soebs_appfileversion", "id", 0L, "resource", "0"),
            new AppFileVersionListPlugin());
        assertTrue(none.rows.isEmpty());
    }

    @Test
    void deletesAVersionAfterConfirmationAndPreviewsOne() {
        long user = RequestContext.get().getCurrUserId();
        // The version list's delete and print are checked against grants on soebs_appediform.
        PermissionServiceHelper.grant(user, "soebs_appediform", "donothing_delete");
        PermissionServiceHelper.grant(user, "soebs_appediform", "delete");
        PermissionServiceHelper.grant(user, "soebs_appediform", "print");
        // Opened from a form that came from the approval-form list, with the list form's plugins.
        ListView list = ListView.open(list("soebs_appfileversion", "id", 11L, "resource", "0", "formId",
            "soebs_appediform", "page_resource", "2"));
        // Selects row 1, which is form 12 in the order [13, 12].
        list.selectRows(1);

        list.invokeOperation("donothing_delete");
        assertEquals("删除选中的1张单据后将无法恢复，\r\n确定要删除该记录吗？", list.confirms.get(0).message);
        // Form 12 still exists while the confirmation is open; only Yes deletes it.
        assertTrue(new HRBaseServiceHelper("soebs_appediform").isExists(new kd.bos.orm.query.QFilter("id", "=", 12L)));
        list.answerConfirm("donothing_delete", MessageBoxResult.Yes);

        assertEquals(Collections.singletonList("删除成功。"), list.successes);
        // The list was refreshed after the delete, so only form 13 is left.
        assertEquals(Collections.singletonList(13L), ids(list));

        list.selectRows(0);
        // Print opens a preview page with resourceType "1" and the selected version serialized to
        // Base64 in param_dynobjflag.
        list.invokeOperation("print");
        FormShowParameter preview = list.shownForms.get(0);
        assertEquals("soebs_preappediform", preview.getFormId());
        assertEquals("1", preview.getCustomParam("resourceType"));
        DynamicObject version = (DynamicObject) kd.bos.dataentity.serialization.SerializationUtils
            .deSerializeFromBase64(preview.getCustomParam("param_dynobjflag"));
        assertEquals(13L, version.getPkValue());
        // Refreshing after the preview leaves the list unchanged.
        list.invokeOperation("refresh");
        assertEquals(Collections.singletonList(13L), ids(list));

        // Exporting a version always asks the licence, which refuses.
        list.invokeOperation("verlistexportlrmx");
        list.invokeOperation("verlistexportword");
        assertTrue(list.downloads.isEmpty());
        // Each refused export adds one error and no download.
        assertEquals(2, list.errors.size());
    }

    @Test
    void printsAVersionToPdfShownInTheFrame() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("soebs_appfileverprint");
        // pkid and printfid name the version and template, and the page runs a PDF print work as
        // it opens.
        parameter.setCustomParam("pkid", 13L);
        parameter.setCustomParam("printfid", "tpl_appediform");

        FormView view = FormView.open(parameter, new AppFileVerPrintPlugin());

        List<PrintWork> works = BosPrintServiceHelper.getExecutedWorks();
        PrintWork work = works.get(works.size() - 1);
        assertEquals("pdf", work.getExpType());
        assertEquals("tpl_appediform", work.getTaskList().get(0).getTplId());
        assertEquals(Collections.singletonList(13L), work.getTaskList().get(0).getPkIds());
        // The frame shows the print service's download URL for the task.
        String src = (String) ((IFrame) view.getControl("iframeap")).props.get("src");
        assertTrue(src.startsWith("http://localhost:8080/app/api/print/download.do?taskId="), src);
    }
}
