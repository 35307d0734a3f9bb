package kd.sihc.soebs.business.cadre.file;

/**
 * <p>Title:证件号码校验</p>
 */
public class HspmIdentityServiceImpl {

    /**
     * Returns whether the number is a valid identity card number of the country (e.g. "CN01").
     */
    public Boolean validIdentityCardNo(Object credentialsType, String country, String number) {
        throw new UnsupportedOperationException("HspmIdentityServiceImpl.validIdentityCardNo");
    }
}
