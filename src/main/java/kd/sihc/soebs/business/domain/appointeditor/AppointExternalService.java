/*
 * Validates mainland resident ID numbers and gathers persons' master data for callers outside the
 * appointment pages. The two static methods share no state, and the private constructor keeps the
 * class from being instantiated.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * <p>Title:任免外部服务</p>
 */
public final class AppointExternalService {

    private AppointExternalService() {
    }

    /**
     * Returns whether the text is a valid mainland resident ID number: 17 digits and a check
     * character (digit or X), a real birth date (yyyyMMdd at 7-14) not after today, and the check
     * character of the weighted sum (weights 2^(17-i) mod 11).
     */
    public static boolean validateIdNumber(String idNumber) {
        // Null, a wrong length, or a letter anywhere but the last place fails here, so every later
        // parse and every charAt(i) - '0' sees digits only.
        if (idNumber == null || !idNumber.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        LocalDate birth;
        try {
            // Positions 6-13 hold year, month and day. An impossible date, such as month 13 or day
            // 31 of a 30-day month, throws DateTimeException and fails the check.
            birth = LocalDate.of(Integer.parseInt(idNumber.substring(6, 10)),
                    Integer.parseInt(idNumber.substring(10, 12)), Integer.parseInt(idNumber.substring(12, 14)));
        } catch (DateTimeException e) {
            return false;
        }
        if (birth.isAfter(LocalDate.now())) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Position 0 weighs 2^17 mod 11 = 7 and position 16 weighs 2; 1 << 17 still fits an
            // int.
            sum += (idNumber.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        // sum % 11 indexes the check table, so a remainder of 2 picks 'X'. toUpperCase lets a
        // lower-case x match as well.
        return Character.toUpperCase(idNumber.charAt(17)) == "10X98765432".charAt(sum % 11);
    }

    /**
     * Returns the persons' master data: id, name, folk and gender (their names) from hrpi_person, and
     * beginservicedate (参加工作时间) from the person's service length (hrpi_perserlen), null when none.
     */
    public static List<Map<String, Object>> listPersonInfos(List<Long> personIds) {
        // The service lengths are read first so each person row takes its date with one map
        // lookup. When a person has several rows, putIfAbsent keeps the first.
        Map<Long, Date> beginServiceDates = new HashMap<>();
        for (DynamicObject serLen : new HRBaseServiceHelper("hrpi_perserlen").query("person,beginservicedate",
                new QFilter[]{new QFilter("person", "in", personIds)})) {
            beginServiceDates.putIfAbsent(serLen.getLong("person.id"), serLen.getDate("beginservicedate"));
        }
        List<Map<String, Object>> personInfos = new ArrayList<>();
        for (DynamicObject person : new HRBaseServiceHelper("hrpi_person").query("id,name,folk.name,gender.name",
                new QFilter[]{new QFilter("id", "in", personIds)})) {
            Map<String, Object> personInfo = new HashMap<>();
            personInfo.put("id", person.getLong("id"));
            personInfo.put("name", person.getString("name"));
            personInfo.put("folk", person.getString("folk.name"));
            personInfo.put("gender", person.getString("gender.name"));
            // This is null when the person has no service-length row.
            personInfo.put("beginservicedate", beginServiceDates.get(person.getLong("id")));
            personInfos.add(personInfo);
        }
        return personInfos;
    }
}
