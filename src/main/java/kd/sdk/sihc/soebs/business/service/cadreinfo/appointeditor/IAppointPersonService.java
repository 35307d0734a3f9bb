package kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor;

import java.util.List;

import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;

/**
 * <p>Title:任免审批表人员扩展</p>
 * Extension point: lets an extension replace the persons before the LRMX or Word file is written.
 */
public interface IAppointPersonService {

    /**
     * Returns the persons to write, built from the given ones.
     */
    List<Person> generatePerson(List<Person> persons);
}
