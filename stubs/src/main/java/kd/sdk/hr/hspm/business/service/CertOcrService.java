// Stand-in of the HR libraries, for running the plugins here.
package kd.sdk.hr.hspm.business.service;

import java.util.HashMap;
import java.util.Map;

/**
 * Recognition (OCR) of certificate images. No recognition engine runs here: nothing is recognised.
 */
public class CertOcrService {

    private static final CertOcrService INSTANCE = new CertOcrService();

    public static CertOcrService getInstance() {
        return INSTANCE;
    }

    /** The fields recognised on the image at the url (field -> value): none here. */
    public Map<String, Object> recognize(String url) {
        return new HashMap<>(0);
    }
}
