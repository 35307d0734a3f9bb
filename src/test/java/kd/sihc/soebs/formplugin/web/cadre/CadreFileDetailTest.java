/*
 * Tests the cadre file detail plugin, which embeds a dynamic multi-view page and can switch it for
 * an appointment approval form and back. A multi-view config (1010) lists page groups, and the
 * user's query permissions decide which groups become tabs. The tabs are passed to the embedded
 * page as JSON, together with file type, person and status. Operations are refused first on
 * data-right or status checks, and export operations stop at a certificate prompt. The last test
 * also drives the export helpers directly, because the prompt stops the plugin before it writes
 * anything.
 */
package kd.sihc.soebs.formplugin.web.cadre;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.sihc.soebs.business.domain.appointeditor.AppointEditorHelper;
import kd.sihc.soebs.business.queryservice.AppEdiRecQueryService;

/** The cadre file detail: the multi-view page, the approval form and back, the checks before operations. */
class CadreFileDetailTest {

    /**
     * The permission item passed to every grant in this file. The same constant is reused so that
     * the plugin's permission checks match the grants.
     */
    private static final String QUERY = "47150e89000000ac";

    /**
     * The three groups are saved out of seq order (2, 1, 3), and the user is granted only
     * hrpi_personbase and hrpi_pereduexp. The expected tabs are therefore 1001_S then 1002_M:
     * sorted by seq, with the ungranted hrpi_perrprecord group (1003_M) dropped.
     */
    @BeforeEach
    void reset() {
        MemoryStore.clear();
        RequestContext.reset();
        PermissionServiceHelper.clear();
        HRMServiceHelper.clearDataRules();
        save("hrpi_person", 11L, "name", "张三", "number", "P1", "personindexid", 911L);
        save("hrpi_employee", 21L, "person", 11L);
        save("soebs_cadrefile", 1L, "person", 11L, "employee", 21L, "businessstatus", "1");
        save("hspm_erfiletype", 5L, "name", "干部档案", "number", "FT05");
        DynamicObject config = row("soebs_multiviewconfig", 1010L, "number", "cadrefile", "name", "干部多视图",
                "erfiletype", 5L);
        group(config, 2, "1002_M", "hrpi_pereduexp");
        group(config, 1, "1001_S", "hrpi_personbase");
        group(config, 3, "1003_M", "hrpi_perrprecord");
        new HRBaseServiceHelper("soebs_multiviewconfig").saveOne(config);
        long userId = RequestContext.get().getCurrUserId();
        PermissionServiceHelper.grant(userId, "hrpi_personbase", QUERY);
        PermissionServiceHelper.grant(userId, "hrpi_pereduexp", QUERY);
    }

    /**
     * Builds the row without saving it, so callers can add entry rows (config groups, snapshot
     * entries) before the single saveOne.
     */
    private static DynamicObject row(String entity, long id, Object... values) {
        DynamicObject row = new HRBaseServiceHelper(entity).generateEmptyDynamicObject();
        row.set("id", id);
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        return row;
    }

    private static void save(String entity, long id, Object... values) {
        new HRBaseServiceHelper(entity).saveOne(row(entity, id, values));
    }

    /**
     * Adds one groupentity row. pcformid is derived as page + "_pc", which the tests later read
     * back as each tab's mappingFormid.
     */
    private static void group(DynamicObject config, int seq, String targetKey, String page) {
        DynamicObject group = config.getDynamicObjectCollection("groupentity").addNew();
        group.set("seq", seq);
        group.set("targetkey", targetKey);
        group.set("pagenumber", page);
        group.set("pcformid", page + "_pc");
    }

    /**
     * The data-right flag travels on a separate parent view, because the plugin under test reads
     * isCancelDataRight from its parent's parameters. cnfId is always 1010, the config saved in
     * reset.
     */
    private static FormView open(String billFormId, long fileId, boolean cancelDataRight) {
        FormShowParameter parentParameter = new FormShowParameter();
        parentParameter.setCustomParam("isCancelDataRight", cancelDataRight);
        FormView parent = FormView.open(parentParameter);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("soebs_cadrefiledetail");
        parameter.setCustomParam("billFormId", billFormId);
        parameter.setCustomParam("fileId", fileId);
        parameter.setCustomParam("cnfId", 1010L);
        return FormView.open(parent, parameter, new CadreFileDetailPlugin());
    }

    /**
     * Parses the tabentryparam JSON array and extracts one key per tab, keeping the order the
     * plugin wrote them in.
     */
    private static List<Object> tabs(FormShowParameter page, String key) {
        return JSON.parseArray(page.getCustomParam("tabentryparam")).stream()
                .map(tab -> ((JSONObject) tab).get(key)).collect(Collectors.toList());
    }

    /**
     * File 1 has two approval forms with resource "0": form 299 with datavertype "2" and form 300
     * with datavertype "1". Switching to the approval form must pick 300.
     */
    @Test
    void showsTheDynamicPageAndSwitchesToTheApprovalFormAndBack() {
        save("soebs_appediform", 299L, "cadrefileid", 1L, "resource", "0", "datavertype", "2");
        save("soebs_appediform", 300L, "cadrefileid", 1L, "resource", "0", "datavertype", "1");
        FormView view = open("soebs_cadrefile", 1L, false);

        assertEquals("当前模式：全信息集", ((Label) view.getControl("labelap")).getText());
        // The dynamic page is the first shown form and is opened into flexpanelap1. File type, its
        // id 5 and its number come from the config's erfiletype; person and businessstatus come
        // from cadre file 1.
        FormShowParameter page = view.shownForms.get(0);
        assertEquals("flexpanelap1", page.getOpenStyle().getTargetKey());
        assertEquals(Arrays.asList("1001_S", "1002_M"), tabs(page, "targetkey"));
        assertEquals(Arrays.asList("hrpi_personbase_pc", "hrpi_pereduexp_pc"), tabs(page, "mappingFormid"));
        assertEquals("1001_S", page.getCustomParam("currpage"));
        assertEquals("干部档案", page.getCustomParam("filetype"));
        assertEquals(5L, ((Number) page.getCustomParam("erfiletype")).longValue());
        assertEquals("FT05", page.getCustomParam("filetypenumber"));
        assertEquals(11L, (Long) page.getCustomParam("person"));
        assertEquals("1", page.getCustomParam("businessstatus"));

        // The approval form is appended as the second shown form. The flexpanelap panel is hidden
        // and the mode label changes.
        view.invokeOperation("changeapproval");
        BaseShowParameter form = (BaseShowParameter) view.shownForms.get(1);
        assertEquals("soebs_appediform", form.getFormId());
        assertEquals(300L, form.getPkId());
        assertEquals(Boolean.FALSE, view.visible.get("flexpanelap"));
        assertEquals("当前模式：任免审批表", ((Label) view.getControl("labelap")).getText());

        // Switching back shows soebs_dynfilepage again as a new, third entry; shownForms only
        // grows.
        view.invokeOperation("changecadre");
        assertEquals("soebs_dynfilepage", view.shownForms.get(2).getFormId());
        assertEquals("当前模式：全信息集", ((Label) view.getControl("labelap")).getText());

        // Without a current approval form (only the archived version) it is built from the file's person.
        MemoryStore.delete("soebs_appediform", 300L);
        // This is the fourth shown form: no primary key, and the person list is serialized into
        // param_personlist.
        view.invokeOperation("changeapproval");
        form = (BaseShowParameter) view.shownForms.get(3);
        assertNull(form.getPkId());
        assertTrue(((String) form.getCustomParam("param_personlist")).contains("张三"));
    }

    /**
     * The snapshot sets quittype and lists one hrpi_pereduexp entry whose fid is 401 and boid is
     * 400. The extra 1006_S tab needs both the istrackempinfo switch in soebs_cadreinfoconf and
     * query permission on soecs_cadrerestrack. The first open, without that grant, shows only the
     * two ordinary tabs.
     */
    @Test
    void addsTheDepartureTabToADepartedSnapshot() {
        DynamicObject snap = row("soebs_cadrefilesnap", 2L, "person", 11L, "employee", 21L,
                "quittype", 1786390237266628608L);
        DynamicObjectCollection snapRows = snap.getDynamicObjectCollection("snapentry");
        snapRows.addNew().set("entitynumber", "hrpi_pereduexp");
        snapRows.get(0).set("entityfid", 401L);
        snapRows.get(0).set("entityfboid", 400L);
        new HRBaseServiceHelper("soebs_cadrefilesnap").saveOne(snap);
        save("soebs_cadreinfoconf", 3L, "istrackempinfo", true);

        FormShowParameter untracked = open("soebs_cadrefilesnap", 2L, false).shownForms.get(0);
        assertEquals(Arrays.asList("1001_S", "1002_M"), tabs(untracked, "targetkey"));

        PermissionServiceHelper.grant(RequestContext.get().getCurrUserId(), "soecs_cadrerestrack", QUERY);
        FormView view = open("soebs_cadrefilesnap", 2L, false);
        FormShowParameter page = view.shownForms.get(0);
        // 1006_S is placed between 1001_S and 1002_M. The snapshot case also hides flexpanelap.
        assertEquals(Arrays.asList("1001_S", "1006_S", "1002_M"), tabs(page, "targetkey"));
        assertEquals(Boolean.FALSE, view.visible.get("flexpanelap"));
        // The snapshot entries reach the page as filesnapdata JSON keyed by entity number, with
        // entityfid exposed as entityFid.
        JSONObject snapData = JSON.parseObject(page.getCustomParam("filesnapdata"));
        assertEquals(401L, snapData.getJSONArray("hrpi_pereduexp").getJSONObject(0).getLongValue("entityFid"));
    }

    /**
     * Three refusals come first; in each one the operation never reaches the operations map. A
     * cancelled data right asks for confirmation. A data rule that excludes file 1, and
     * businessstatus "0", both give the "no longer a cadre you manage" error.
     */
    @Test
    void refusesOperationsWithoutDataRightInOfficeStatusOrCertificate() throws Exception {
        FormView cancelled = open("soebs_cadrefile", 1L, true);
        cancelled.invokeOperation("changeapproval");
        assertNull(cancelled.operations.get("changeapproval"));
        assertEquals(1, cancelled.confirms.size());

        long userId = RequestContext.get().getCurrUserId();
        HRMServiceHelper.setDataRule(userId, "soebs_cadrefile", new QFilter("id", "!=", 1L));
        FormView outOfRange = open("soebs_cadrefile", 1L, false);
        outOfRange.invokeOperation("changeapproval");
        assertNull(outOfRange.operations.get("changeapproval"));
        assertEquals(Arrays.asList("已不是您当前管理的在任干部。"), outOfRange.errors);
        // The rule is cleared before the status case, so that check is tested on its own.
        HRMServiceHelper.clearDataRules();

        // Row 1 is re-saved with status "0" for the departed case, and status "1" is written back
        // afterwards so the certificate checks run on an in-office file.
        save("soebs_cadrefile", 1L, "businessstatus", "0");
        FormView departed = open("soebs_cadrefile", 1L, false);
        departed.invokeOperation("changeapproval");
        assertEquals(Arrays.asList("已不是您当前管理的在任干部。"), departed.errors);
        save("soebs_cadrefile", 1L, "businessstatus", "1");

        // Shown form 0 is the dynamic page, so the two export prompts land at indexes 1 and 2.
        // Neither export writes a download.
        FormView view = open("soebs_cadrefile", 1L, false);
        view.invokeOperation("donothing_approval");
        assertTrue(view.downloads.isEmpty());
        assertEquals(2, view.shownForms.size());
        FormShowParameter lrmxPrompt = view.shownForms.get(1);
        assertEquals("soebs_certprompt", lrmxPrompt.getFormId());
        assertEquals("导出任免审批表lrmx", lrmxPrompt.getCustomParam("operatename"));
        view.invokeOperation("donothing_approvaldoc");
        assertTrue(view.downloads.isEmpty());
        assertEquals(3, view.shownForms.size());
        FormShowParameter prompt = view.shownForms.get(2);
        assertEquals("soebs_certprompt", prompt.getFormId());
        assertEquals("导出任免审批表docx", prompt.getCustomParam("operatename"));
        assertFalse(((String) prompt.getCustomParam("message")).isEmpty());

        // Behind the check: the file has no approval form, so its person is written as LRMX.
        assertEquals(0, new AppEdiRecQueryService().queryAppEdiRecByCadId(Collections.singletonList(1L), "0").length);
        // The person map carries personid, employeeid and resource "0", the same resource the
        // approval-form lookup above used.
        Map<String, Object> person = new HashMap<>();
        person.put("personid", 11L);
        person.put("employeeid", 21L);
        person.put("resource", "0");
        String url = AppointEditorHelper.appointEditorUrl(AppointEditorHelper.getPersonObject(Collections.singletonList(person)));
        // The helper returns a temp-file-cache URL. The scanner reads the whole stream as one
        // token through the \A delimiter.
        InputStream lrmx = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url);
        assertTrue(new Scanner(lrmx, "UTF-8").useDelimiter("\\A").next().contains("张三"));
        // The Word file for the same person holds the name too.
        String wordUrl = AppointEditorHelper.appointEditorWordUrl(AppointEditorHelper.getPersonObject(Collections.singletonList(person)));
        assertFalse(wordUrl.isEmpty());
        // try-with-resources closes both the stream and the extractor, even if the assertion
        // fails.
        try (InputStream docx = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(wordUrl);
                XWPFWordExtractor word = new XWPFWordExtractor(new XWPFDocument(docx))) {
            assertTrue(word.getText().contains("张三"));
        }
    }
}
