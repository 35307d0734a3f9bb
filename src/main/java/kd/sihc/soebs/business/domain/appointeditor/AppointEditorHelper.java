package kd.sihc.soebs.business.domain.appointeditor;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;

/**
 * <p>Title:任免审批表编辑</p>
 * The file output and person building of AppointEdiFormHelper, and the person data of records.
 */
public final class AppointEditorHelper {

    private AppointEditorHelper() {
    }

    public static String appointEditorUrl(List<Person> persons) {
        return AppointEdiFormHelper.appointEditorUrl(persons);
    }

    public static String appointEditorWordUrl(List<Person> persons) {
        return AppointEdiFormHelper.appointEditorWordUrl(persons);
    }

    public static List<Person> getPersonObject(List<Map<String, Object>> personParams) {
        return AppointEdiFormHelper.getPersonObject(personParams);
    }

    /**
     * Fills the person fields of the records from the system data.
     */
    public static void setPersonInfoToDO(DynamicObject[] appEdiForms) {
        throw new UnsupportedOperationException("AppointEditorHelper.setPersonInfoToDO");
    }
}
