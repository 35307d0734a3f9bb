/*
 * A stateless singleton that filters, in place, the tab entries that PageRegConfigService put
 * under "tabentry".
 */
package kd.sihc.soebs.business.cadre.file;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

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
     * Keeps in the configuration's tab entries only the info groups whose page the current user
     * may query.
     */
    @SuppressWarnings("unchecked")
    public void getInfoGroupAuthList(Map<String, Object> infoGroupConfig) {
        List<Map<String, Object>> tabEntries = (List<Map<String, Object>>) infoGroupConfig.get("tabentry");
        // Without a "tabentry" list the configuration is left unchanged.
        if (tabEntries == null) {
            return;
        }
        // The user id is read once, before the loop, and is used for every tab.
        long userId = RequestContext.get().getCurrUserId();
        // removeIf changes the list in place, so the list must be mutable, as the ArrayList from
        // PageRegConfigService is. Each tab is checked on app soecadm with its pagenumber as the
        // entity.
        tabEntries.removeIf(tab -> !PermissionServiceHelper.checkPermission(userId, "soecadm",
                (String) tab.get("pagenumber"), "47150e89000000ac"));
    }
}
