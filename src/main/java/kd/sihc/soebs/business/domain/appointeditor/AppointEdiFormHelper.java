package kd.sihc.soebs.business.domain.appointeditor;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;
import kd.sihc.soebs.common.constants.appointeditor.Experience;

/**
 * <p>Title:任免审批表生成</p>
 * Builds the persons of approval forms and their resumes, and writes them as LRMX or Word files.
 */
public final class AppointEdiFormHelper {

    private AppointEdiFormHelper() {
    }

    /**
     * Builds the persons from stored approval forms. Mode "1" is the preview, "2" the LRMX file and
     * "3" the Word file.
     */
    public static List<Person> genPersonObjectByDyn(List<DynamicObject> appEdiForms, String mode) {
        throw new UnsupportedOperationException("AppointEdiFormHelper.genPersonObjectByDyn");
    }

    /**
     * Builds the persons from the system data; each map holds personid, employeeid and resource.
     */
    public static List<Person> getPersonObject(List<Map<String, Object>> personParams) {
        throw new UnsupportedOperationException("AppointEdiFormHelper.getPersonObject");
    }

    public static List<Experience> getResumeExpList(Long personId) {
        throw new UnsupportedOperationException("AppointEdiFormHelper.getResumeExpList");
    }

    public static List<Experience> getResumeExpListNoHandle(long personId) {
        throw new UnsupportedOperationException("AppointEdiFormHelper.getResumeExpListNoHandle");
    }

    public static List<Experience> getResumeExpListByExps(List<Experience> eduInfo, List<Experience> preWork,
            List<Experience> experiences) {
        throw new UnsupportedOperationException("AppointEdiFormHelper.getResumeExpListByExps");
    }

    /**
     * Compares the page's resume with the system's and returns the merged list.
     */
    public static List<Experience> comResumeExpList(List<Experience> oldExp, List<Experience> newExp) {
        throw new UnsupportedOperationException("AppointEdiFormHelper.comResumeExpList");
    }

    /**
     * Writes the persons as an LRMX file and returns its download url.
     */
    public static String appointEditorUrl(List<Person> persons) {
        throw new UnsupportedOperationException("AppointEdiFormHelper.appointEditorUrl");
    }

    /**
     * Writes the persons as a Word file and returns its download url, or "" when none was written.
     */
    public static String appointEditorWordUrl(List<Person> persons) {
        throw new UnsupportedOperationException("AppointEdiFormHelper.appointEditorWordUrl");
    }
}
