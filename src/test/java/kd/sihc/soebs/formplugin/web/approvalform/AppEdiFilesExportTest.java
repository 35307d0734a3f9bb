/*
 * Tests the approval-form exports run through AppEdiFormListPlugin on a list view. Each test seeds
 * two cadres with current forms, selects rows, invokes an operation and then checks the view's
 * downloads or errors. The LRMX test unzips the download and parses each entry with
 * AppointEditorHelper.readLrmx, and the Word test pulls the document text out with POI. The
 * round-trip test fills a Person by reflection, writes it through appointEditorUrl and reads it
 * back with AppEdiFormService.buildPersonObj.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import static kd.sihc.soebs.formplugin.web.approvalform.AppEdiFilesFixture.cadre;
import static kd.sihc.soebs.formplugin.web.approvalform.AppEdiFilesFixture.form;
import static kd.sihc.soebs.formplugin.web.approvalform.AppEdiFilesFixture.list;
import static kd.sihc.soebs.formplugin.web.approvalform.AppEdiFilesFixture.read;
import static kd.sihc.soebs.formplugin.web.approvalform.AppEdiFilesFixture.unzip;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;

import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.mvc.list.ListView;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;
import kd.sihc.soebs.business.domain.appointeditor.AppointEditorHelper;
import kd.sihc.soebs.business.formservice.AppEdiFormService;

/** The list's LRMX and Word exports; the LRMX format read back; the licence check. */
class AppEdiFilesExportTest {

    /**
     * The reset must run first so no rows from an earlier test join the list. Forms 11 and 12
     * become the list's rows 0 and 1.
     */
    @BeforeEach
    void reset() {
        AppEdiFormPageFixture.reset();
        cadre(1L, "0001", "张三");
        cadre(2L, "0002", "李四");
        form(11L, 1L, "0001", "张三", "1");
        form(12L, 2L, "0002", "李四", "1");
    }

    @Test
    void exportsTheSelectedFormsAsLrmxFilesInAZip() throws Exception {
        ListView list = ListView.open(list("soebs_appediform", "resource", "1"), new AppEdiFormListPlugin());
        list.selectRows(0, 1);

        list.invokeOperation("exportlrmxlist");

        // Resource "1" skips the licence; one file per form, named as the import expects.
        Map<String, byte[]> files = unzip(list.downloads.get(0));
        // unzip returns a LinkedHashMap, so the key array keeps the zip's entry order and the
        // assertion also checks that the files follow the selected rows.
        assertEquals(Arrays.asList("张三_0001.lrmx", "李四_0002.lrmx"), Arrays.asList(files.keySet().toArray()));
        Person person = AppointEditorHelper.readLrmx(new ByteArrayInputStream(files.get("张三_0001.lrmx")));
        assertEquals("科长", person.getXianRenZhiWu());
        assertEquals("2003.09--2007.07  某大学学习", person.getJianLi());
        assertEquals("王芳", person.getJiaTingChengYuan().get(0).getXingMing());
    }

    @Test
    void exportsTheSelectedFormAsAWordFile() throws Exception {
        // Only row 1 is selected, so the single Word download holds the second cadre's form.
        // XWPFWordExtractor separates table cells with tabs, which is why the expected texts
        // contain a tab.
        ListView list = ListView.open(list("soebs_appediform"), new AppEdiFormListPlugin());
        list.selectRows(1);

        list.invokeOperation("exportwordlist");

        String text = new XWPFWordExtractor(new XWPFDocument(new ByteArrayInputStream(read(list.downloads.get(0)))))
            .getText();
        assertTrue(text.contains("干部任免审批表"), text);
        assertTrue(text.contains("姓名\t李四"), text);
        assertTrue(text.contains("2003.09--2007.07  某大学学习"), text);
        assertTrue(text.contains("妻子\t王芳"), text);
    }

    @Test
    void theLicenceCheckRefusesTheExport() {
        // With resource "0" the plugin asks the licence, which refuses here. Nothing is
        // downloaded, and the first error carries the refusal text.
        ListView list = ListView.open(list("soebs_appediform", "resource", "0"), new AppEdiFormListPlugin());
        list.selectRows(0);

        list.invokeOperation("exportlrmxlist");

        assertTrue(list.downloads.isEmpty());
        assertTrue(list.errors.get(0).contains("未获得许可"), list.errors.toString());
    }

    @Test
    void anLrmxWrittenByTheExportIsReadBackIntoTheSamePerson() throws Exception {
        Person person = new Person();
        // Every public String setter gets its own property name plus <, & and a double quote. Each
        // field is then distinct, and any escaping loss when writing or reading the LRMX shows up
        // in the JSON comparison.
        for (Method setter : Person.class.getMethods()) {
            if (setter.getName().startsWith("set") && setter.getParameterTypes()[0] == String.class) {
                setter.invoke(person, setter.getName().substring(3) + "<值>&\"");
            }
        }
        person.setJianLi("2003.09--2007.07  某大学学习\n2007.07--  某单位科员");
        person.setZhaoPian(Base64.getEncoder().encodeToString(new byte[]{1, 2, 3}));
        Person.Item member = new Person.Item();
        member.setChengWei("妻子");
        member.setXingMing("王芳");
        person.setJiaTingChengYuan(Arrays.asList(member, new Person.Item()));

        String url = AppointEditorHelper.appointEditorUrl(Collections.singletonList(person));
        Person read = new AppEdiFormService().buildPersonObj(url);

        // The number, avatar url and source are not part of the file.
        person.setGongHao(null);
        person.setTouXiangUrl(null);
        person.setResource(null);
        // Comparing the fastjson strings checks every property at once, including both family
        // members, so the three nulled fields must come back null.
        assertEquals(JSON.toJSONString(person), JSON.toJSONString(read));
    }
}
