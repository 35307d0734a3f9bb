package kd.sihc.soebs.business.domain.appointeditor;

import java.util.List;
import java.util.Map;

/**
 * <p>Title:任免外部服务</p>
 */
public final class AppointExternalService {

    private AppointExternalService() {
    }

    /**
     * Returns whether the text is a valid resident ID number.
     */
    public static boolean validateIdNumber(String idNumber) {
        throw new UnsupportedOperationException("AppointExternalService.validateIdNumber");
    }

    /**
     * Returns the persons' master data: id, name, folk, gender, beginservicedate.
     */
    public static List<Map<String, Object>> listPersonInfos(List<Long> personIds) {
        throw new UnsupportedOperationException("AppointExternalService.listPersonInfos");
    }
}
