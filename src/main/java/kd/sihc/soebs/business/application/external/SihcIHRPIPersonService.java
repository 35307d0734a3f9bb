package kd.sihc.soebs.business.application.external;

/**
 * <p>Title:人员信息外部服务</p>
 */
public final class SihcIHRPIPersonService {

    private SihcIHRPIPersonService() {
    }

    /**
     * Returns whether a person of the company has the ID number, or the name and phone.
     */
    public static boolean checkPersonInfo(String idNumber, String name, String phone) {
        throw new UnsupportedOperationException("SihcIHRPIPersonService.checkPersonInfo");
    }
}
