package kd.sihc.soebs.formplugin.web.approvalform;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;
import kd.sihc.soebs.business.domain.appointeditor.AppointEditorHelper;
import kd.sihc.soebs.common.util.DateUtils;

/** Data of the approval-form file tests: cadres with their forms, LRMX uploads, the written files. */
final class AppEdiFilesFixture {

    private AppEdiFilesFixture() {
    }

    static void reset() {
        MemoryStore.clear();
        RequestContext.reset();
        PermissionServiceHelper.clear();
        HRMServiceHelper.clearDataRules();
    }

    static DynamicObject save(String entity, Object... fieldValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        helper.saveOne(row);
        return row;
    }

    /** A person with an effective cadre file (id personId + 100). */
    static void cadre(long personId, String number, String name) {
        save("hrpi_person", "id", personId, "number", number, "name", name);
        save("soebs_cadrefile", "id", personId + 100, "person", personId, "employee", personId + 200,
            "businessstatus", "1", "iscurrentversion", "1", "initstatus", "2");
    }

    /** A cadre-management form of the cadre (datavertype "1" current, "2" archived) with a resume line and a family member. */
    static DynamicObject form(long id, long personId, String number, String name, String dataVerType) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("soebs_appediform");
        DynamicObject form = helper.generateEmptyDynamicObject();
        Object[] values = {"id", id, "cadrefileid", personId + 100, "personid", personId, "personnum", number,
            "username", name, "resource", "0", "persource", "0", "datavertype", dataVerType, "gender", "男",
            "birthdate", "198503", "curposition", "科长", "createtime", new Date(id * 1000)};
        for (int i = 0; i < values.length; i += 2) {
            form.set((String) values[i], values[i + 1]);
        }
        DynamicObject line = form.getDynamicObjectCollection("conentryentity").addNew();
        line.set("constartdate", DateUtils.parseDate("200309", "yyyyMM"));
        line.set("conenddate", DateUtils.parseDate("200707", "yyyyMM"));
        line.set("concontent", "某大学学习");
        DynamicObject member = form.getDynamicObjectCollection("entryentity").addNew();
        member.set("memtitle", "妻子");
        member.set("menname", "王芳");
        member.set("memunit", "某公司职员");
        helper.saveOne(form);
        return form;
    }

    static ListShowParameter list(String billFormId, Object... customParams) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(billFormId);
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
        person.setJianLi("2003.09--2007.07  某大学学习\n2007.07--  某单位科员");
        return person;
    }

    /** The attachment of an uploaded LRMX file of the person, under the file name. */
    static Map<String, Object> upload(Person person, String fileName) {
        Map<String, Object> file = new HashMap<>();
        file.put("name", fileName);
        file.put("url", AppointEditorHelper.appointEditorUrl(Collections.singletonList(person)));
        return file;
    }

    static byte[] read(String url) throws IOException {
        return readAll(CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url));
    }

    static Map<String, byte[]> unzip(String url) throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        try (ZipInputStream zip = new ZipInputStream(CacheFactory.getCommonCacheFactory().getTempFileCache()
                .getInputStream(url))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                files.put(entry.getName(), readAll(zip));
            }
        }
        return files;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
