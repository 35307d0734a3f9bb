/*
 * Matches a person in three steps, each narrowing the previous ids: credentials by number, then
 * persons by name, then contacts by phone.
 */
package kd.sihc.soebs.business.application.external;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * <p>Title:人员信息外部服务</p>
 * Looks up persons of the company in the HR master data: hrpi_person (name), hrpi_percre (the
 * credential number) and hrpi_percontact (the phone).
 */
public final class SihcIHRPIPersonService {

    private SihcIHRPIPersonService() {
    }

    /**
     * Returns whether a person of the company has the ID number and the name, and, when the phone
     * is given, that phone too.
     */
    public static boolean checkPersonInfo(String idNumber, String name, String phone) {
        // A credential number can belong to several persons, so a list of ids is carried forward.
        List<Long> personIds = Arrays.stream(new HRBaseServiceHelper("hrpi_percre")
                .query("person", new QFilter("number", "=", idNumber).toArray()))
                .map(row -> row.getLong("person.id")).collect(Collectors.toList());
        personIds = Arrays.stream(new HRBaseServiceHelper("hrpi_person")
                .query("id", new QFilter("id", "in", personIds).and(new QFilter("name", "=", name)).toArray()))
                .map(row -> row.getLong("id")).collect(Collectors.toList());
        // When the name step leaves no ids the answer is false. When the phone is empty it is not
        // checked, and any id left gives true.
        if (personIds.isEmpty() || HRStringUtils.isEmpty(phone)) {
            return !personIds.isEmpty();
        }
        // true when any remaining person has a contact row with exactly this phone.
        return new HRBaseServiceHelper("hrpi_percontact").isExists(new QFilter("person.id", "in", personIds)
                .and(new QFilter("phone", "=", phone)));
    }
}
