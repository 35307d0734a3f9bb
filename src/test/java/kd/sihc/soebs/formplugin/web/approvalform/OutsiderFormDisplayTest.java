/*
 * Opens soebs_outerappediform over saved rows and checks the display values it derives while
 * binding. Education text and degree are joined into one field, and yyyyMM or yyyyMMdd strings
 * become display dates. The age field holds the whole years from birth to the age-calculation
 * date. The last test opens the form, shows its version list, and checks that only the same
 * outsider's archived versions appear.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** The outsider approval form fills its display fields before it binds. */
class OutsiderFormDisplayTest {

    /**
     * The joined education lines are expected with the platform's line separator, so the
     * assertions hold on any operating system.
     */
    private static final String NL = System.getProperty("line.separator");

    @BeforeEach
    void reset() {
        AppEdiFormPageFixture.reset();
    }

    /**
     * Takes name, value pairs, saves them as a new row, and returns the entity of a form opened on
     * it, so the values read back are those after the form's plugins ran; an odd argument count
     * fails at fieldValues[i + 1].
     */
    private static DynamicObject open(Object... fieldValues) {
        // the entity behind the form, as its metadata names it
        HRBaseServiceHelper helper = new HRBaseServiceHelper(
                EntityMetadataCache.getDataEntityType("soebs_outerappediform").getName());
        DynamicObject row = helper.generateEmptyDynamicObject();
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        helper.saveOne(row);
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("soebs_outerappediform");
        parameter.setPkId(row.getPkValue());
        return FormView.open(parameter).getModel().getDataEntity();
    }

    /**
     * Midnight of a yyyyMMdd date in the default zone, the same instant a derived display date is
     * expected to have.
     */
    private static Date date(String text) throws Exception {
        return new SimpleDateFormat("yyyyMMdd").parse(text);
    }

    @Test
    void fillsEducationLinesDatesAndYears() throws Exception {
        // The full-time field becomes 大学 + NL + 学士, while an empty or null education leaves only
        // the degree. Birthdate 198503 becomes 1985-03-01 and writedate 202405 becomes 2024-05-01.
        // The dotted joinpartydate stays as text.
        DynamicObject data = open("fulltimedu", "大学", "fulltimedegr", "学士",
                "fullschooledu", "", "fullschooldegr", "工学学士",
                "inserviceedu", "研究生", "inserviceedr", "硕士",
                "inschooledu", null, "inschooledr", "管理学硕士",
                "birthdate", "198503", "workdate", "20070715", "calagetime", "20240215",
                "writedate", "202405", "joinpartydate", "2006.07");
        assertEquals("大学" + NL + "学士", data.getString("fulltime"));
        assertEquals("工学学士", data.getString("fullschool"));
        assertEquals("研究生" + NL + "硕士", data.getString("inservice"));
        assertEquals("管理学硕士", data.getString("inschool"));
        assertEquals(date("19850301"), data.getDate("birthdatedis"));
        assertEquals(date("20070715"), data.getDate("workdatedis"));
        assertEquals(date("20240215"), data.getDate("calagetimedis"));
        assertEquals(date("20240501"), data.getDate("writedatedis"));
        assertEquals("2006.07", data.getString("joinpartydate"));
        // 2024-02-15 is before the birthday in March: 38 full years, not 39.
        assertEquals("38", data.getString("yeardis"));
    }

    @Test
    void yearsAndDatesAtTheEdges() throws Exception {
        // The birthday itself completes the year; a date that does not parse stays unset.
        DynamicObject data = open("birthdate", "19850301", "calagetime", "202403", "workdate", "2007",
                "writedate", "20241340");
        // calagetime 202403 becomes 2024-03-01, the birthday itself, giving 39.
        assertEquals("39", data.getString("yeardis"));
        // workdate 2007 has no month and writedate 20241340 has month 13, so neither display date
        // is set.
        assertNull(data.getDate("workdatedis"));
        assertNull(data.getDate("writedatedis"));
        // With no education fields saved, the joined field stays null.
        assertNull(data.get("fulltime"));

        // An empty birth date keeps the display date the record already held; no age date gives no years.
        data = open("birthdate", "", "birthdatedis", date("19900101"), "calagetime", "20240101");
        // 1990-01-01 to 2024-01-01 is 34 full years, counted from the display date the record
        // kept.
        assertEquals("34", data.getString("yeardis"));
        data = open("birthdate", "19900101");
        // No age date gives an empty string, not null.
        assertEquals("", data.getString("yeardis"));
    }

    @Test
    void opensWithItsPluginsAndShowsTheOutsidersVersions() throws Exception {
        AppEdiFormPageFixture.grant("47150e89000000ac");
        // Archived versions (datavertype 2) for outsiders 7 and 8; the form below is opened on a
        // current row of outsider 7, so only this one is expected.
        Object version = open("resource", "2", "outsider", 7L, "datavertype", "2").getPkValue();
        open("resource", "2", "outsider", 8L, "datavertype", "2");
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("soebs_outerappediform");
        parameter.setPkId(open("resource", "2", "outsider", 7L, "birthdate", "19850301").getPkValue());
        FormView page = FormView.open(parameter);
        // The display date is also set when the form is opened through a plain BillShowParameter.
        assertNotNull(page.getModel().getDataEntity().getDate("birthdatedis"));
        page.invokeOperation("viewplafilever");
        // The operation shows a soebs_outerappfileversion list, opened here as a child of the
        // page.
        ListView versions = ListView.open(page, page.shownForms.get(0));
        assertEquals("soebs_outerappfileversion", ((ListShowParameter) page.shownForms.get(0)).getBillFormId());
        assertEquals(Collections.singletonList(version), versions.rows.stream().map(DynamicObject::getPkValue)
            .collect(Collectors.toList()));
    }
}
