package kd.sihc.soebs.business.cadre.file;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * <p>Title:页面注册配置服务</p>
 */
public final class PageRegConfigService {

    private static final PageRegConfigService INSTANCE = new PageRegConfigService();

    private PageRegConfigService() {
    }

    public static PageRegConfigService getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the main pages of the configuration's group rows for the client ("pc").
     */
    public void parsePageRegConfigMainMap(Map<String, Object> infoGroupConfig, DynamicObjectCollection groupEntity, String client) {
        throw new UnsupportedOperationException("PageRegConfigService.parsePageRegConfigMainMap");
    }
}
