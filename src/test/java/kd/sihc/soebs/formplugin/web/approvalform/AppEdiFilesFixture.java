/*
 * Builds the records that the approval-form file tests run on, and turns written temp files back
 * into bytes. cadre and form save through AppEdiFormPageFixture, so its reset must run first. form
 * links to the cadre file through the derived id personId + 100 that cadre stored. person and
 * upload make an LRMX attachment from a Person, while read and unzip load exported files from the
 * temp file cache by url.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import static kd.sihc.soebs.formplugin.web.approvalform.AppEdiFormPageFixture.date;
import static kd.sihc.soebs.formplugin.web.approvalform.AppEdiFormPageFixture.save;
import static kd.sihc.soebs.formplugin.web.approvalform.AppEdiFormPageFixture.set;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.poi.util.IOUtils;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;
import kd.sihc.soebs.business.domain.appointeditor.AppointEditorHelper;

/** Data of the approval-form file tests: cadres with their forms, LRMX uploads, the written files. */
final class AppEdiFilesFixture {

    private AppEdiFilesFixture() {
    }

    /** A person with an effective cadre file (id personId + 100). */
    static void cadre(long personId, String number, String name) {
        save("hrpi_person", "id", personId, "number", number, "name", name);
        // The cadre file's id is personId + 100 and its employee is personId + 200, so person 2
        // gets file 102 and employee 202. form and the import tests depend on these offsets.
        save("soebs_cadrefile", "id", personId + 100, "person", personId, "employee", personId + 200,
            "businessstatus", "1", "iscurrentversion", "1", "initstatus", "2");
    }

    /** A cadre-management form (datavertype "1" current, "2" archived) with a resume line and a family member. */
    static DynamicObject form(long id, long personId, String number, String name, String dataVerType) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("soebs_appediform");
        // createtime is id * 1000 ms after the epoch, so a larger id always means a newer form:
        // form 12 is one second later than form 11.
        DynamicObject form = helper.generateEmptyDynamicObject();
        set(form, "id", id, "cadrefileid", personId + 100, "personid", personId, "personnum", number,
            "username", name, "resource", "0", "persource", "0", "datavertype", dataVerType, "gender", "男",
            "curposition", "科长", "createtime", new Date(id * 1000));
        set(form.getDynamicObjectCollection("conentryentity").addNew(), "constartdate", date("20030901"),
            "conenddate", date("20070701"), "concontent", "某大学学习");
        set(form.getDynamicObjectCollection("entryentity").addNew(), "memtitle", "妻子", "menname", "王芳");
        helper.saveOne(form);
        return form;
    }

    static ListShowParameter list(String billFormId, Object... customParams) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(billFormId);
        // customParams are read as name/value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException at the last name, and a non-String name throws
        // ClassCastException.
        for (int i = 0; i < customParams.length; i += 2) {
            parameter.setCustomParam((String) customParams[i], customParams[i + 1]);
        }
        return parameter;
    }

    static Person person(String name, String gender, String position) {
        Person person = new Person();
        person.setXingMing(name);
        person.setXingBie(gender);
        person.setXianRenZhiWu(position);
        // Every person gets the same two-line resume, which is why an imported form ends up with
        // two conentryentity rows.
        person.setJianLi("2003.09--2007.07  某大学学习\n2007.07--  某单位科员");
        return person;
    }

    /** The attachment of an uploaded LRMX file of the person, under the file name. */
    static Map<String, Object> upload(Person person, String fileName) {
        Map<String, Object> file = new HashMap<>();
        file.put("name", fileName);
        // The url points to the LRMX file that appointEditorUrl writes for this one person, the
        // same writer the export round-trip test checks.
        file.put("url", AppointEditorHelper.appointEditorUrl(Collections.singletonList(person)));
        return file;
    }

    static byte[] read(String url) throws IOException {
        return IOUtils.toByteArray(CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url));
    }

    static Map<String, byte[]> unzip(String url) throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        try (ZipInputStream zip = new ZipInputStream(CacheFactory.getCommonCacheFactory().getTempFileCache()
                .getInputStream(url))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                // IOUtils.toByteArray reads the ZipInputStream only to the end of the current
                // entry, and getNextEntry then moves to the next one.
                files.put(entry.getName(), IOUtils.toByteArray(zip));
            }
        }
        return files;
    }
}
