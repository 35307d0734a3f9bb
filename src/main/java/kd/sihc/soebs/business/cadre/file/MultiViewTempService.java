package kd.sihc.soebs.business.cadre.file;

import java.util.Map;

/**
 * <p>Title:多视图模板服务</p>
 */
public final class MultiViewTempService {

    private static final MultiViewTempService INSTANCE = new MultiViewTempService();

    private MultiViewTempService() {
    }

    public static MultiViewTempService getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps in the configuration only the info groups the current user may see.
     */
    public void getInfoGroupAuthList(Map<String, Object> infoGroupConfig) {
        throw new UnsupportedOperationException("MultiViewTempService.getInfoGroupAuthList");
    }
}
