/*
 * Checks identity numbers by country and returns TRUE for every country other than "CN01".
 */
package kd.sihc.soebs.business.cadre.file;

import kd.sihc.soebs.business.domain.appointeditor.AppointExternalService;

/**
 * <p>Title:证件号码校验</p>
 */
public class HspmIdentityServiceImpl {

    /**
     * Returns whether the number is a valid identity card number of the country. Only the mainland
     * ("CN01") has a rule here; numbers of other countries are not checked.
     */
    public Boolean validIdentityCardNo(Object credentialsType, String country, String number) {
        // The constant comes first in the comparison, so a null country gives TRUE rather than a
        // NullPointerException.
        if ("CN01".equals(country)) {
            return AppointExternalService.validateIdNumber(number);
        }
        return Boolean.TRUE;
    }
}
