/*
 * Checks how the approval-form page reacts to field changes: the photo ratio rule, the derived
 * age, family-member fields filled from dates and base-data choices, start/end order in resume
 * rows, and modfieldjson as the record of hand-edited fields. Each test opens the fixture's form
 * on the page, changes values through view.changeValue and reads back the data entity, tips or
 * errors.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import static kd.sihc.soebs.formplugin.web.approvalform.AppEdiFormPageFixture.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.mvc.form.FormView;

/** The field changes of the approval form page. */
class AppEdiFormPageFieldTest {

    private FormView view;

    @BeforeEach
    void open() {
        AppEdiFormPageFixture.reset();
        AppEdiFormPageFixture.masterData();
        AppEdiFormPageFixture.form();
        view = AppEdiFormPageFixture.open();
    }

    private static String upload(String path, byte[] bytes) {
        return FileServiceFactory.getImageFileService().upload(path, new ByteArrayInputStream(bytes));
    }

    private static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank RGB image of the given size; the check only looks at its width-to-height ratio.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static String last(List<String> messages) {
        return messages.get(messages.size() - 1);
    }

    private DynamicObject page() {
        return view.getModel().getDataEntity();
    }

    @Test
    void pictureMustBeIn4To5() throws IOException {
        String photo = upload("/soebs/test/photo.png", png(400, 500));
        view.changeValue("picturefield", photo);
        assertTrue(view.errors.isEmpty());
        assertEquals(photo, page().getString("picturefield"));
        assertEquals("picturefield", page().getString("modfieldjson"));

        // 400 by 400 is 1:1 rather than 4:5, so the photo is refused and the field cleared,
        // whereas 400 by 500 passed above.
        view.changeValue("picturefield", upload("/soebs/test/square.png", png(400, 400)));
        assertEquals("该照片不符合要求，请重新上传宽高比例为4:5的照片。", last(view.errors));
        assertNull(page().get("picturefield"));
    }

    @Test
    void datesAndNamesFollowTheirFieldsAndHandEditsAreTracked() {
        view.changeValue("calagetimedis", date("20200601"));
        view.changeValue("birthdatedis", date("19800715"));
        // The reckoning date falls before the birthday within its year, so the age is the year
        // difference of 40 less one, giving 39.
        assertEquals("39", page().getString("yeardis"));
        view.changeValue("calagetimedis", null);
        // Clearing the reckoning date does not leave it empty, because the page puts a date back.
        assertNotNull(page().getDate("calagetimedis"));

        view.changeValue("membirthdis", date("19850315"), 0);
        view.changeValue("mempolstatus", 22L, 0);
        view.changeValue("memberrel", 21L, 0);
        DynamicObject member = view.getModel().getEntryEntity("entryentity").get(0);
        // membirth stores the member's birth date as year and month digits in yyyyMM form.
        assertEquals("198503", member.getString("membirth"));
        assertEquals("群众", member.getString("mempolitlook"));
        assertEquals("妻子", member.getString("memtitle"));

        DynamicObject resume = view.getModel().getEntryEntity("conentryentity").get(0);
        view.changeValue("constartdate", date("20100101"), 0);
        assertEquals("开始日期不能晚于结束日期。", last(view.tips));
        // A start date later than the existing end is refused with a tip, and the cell is cleared
        // rather than kept.
        assertNull(resume.get("constartdate"));
        view.changeValue("constartdate", date("20020701"), 0);
        view.changeValue("conenddate", date("20010101"), 0);
        assertEquals("结束日期不能早于开始日期。", last(view.tips));
        assertNull(resume.get("conenddate"));
        assertEquals(date("20020701"), resume.getDate("constartdate"));

        view.changeValue("heacondition", "良好");
        view.changeValue("workdatedis", date("20030101"));
        view.changeValue("heacondition", "一般");
        // heacondition is changed twice but listed once, and the names stay comma-separated in the
        // order of their first change.
        assertEquals("heacondition,workdatedis", page().getString("modfieldjson"));
    }
}
