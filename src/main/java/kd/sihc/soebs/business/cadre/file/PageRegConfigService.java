/*
 * Turns the registration group rows into the list of tab maps stored under "tabentry".
 * MultiViewTempService.getInfoGroupAuthList later filters that same list in place, so this method
 * must run first for the filter to see any tabs.
 */
package kd.sihc.soebs.business.cadre.file;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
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
     * Puts the configuration's tab entries ("tabentry") built from its group rows in seq order:
     * each registers a page by number with its pc and mobile forms, and the client ("pc" or
     * another) chooses the form mapped.
     */
    public void parsePageRegConfigMainMap(Map<String, Object> infoGroupConfig, DynamicObjectCollection groupEntity, String client) {
        // Sorting a copy leaves groupEntity's own order untouched.
        List<DynamicObject> groups = new ArrayList<>(groupEntity);
        // Rows are compared by their int seq; rows with equal seq keep the collection's order
        // because the sort is stable.
        groups.sort(Comparator.comparingInt(group -> group.getInt("seq")));
        List<Map<String, Object>> tabEntries = new ArrayList<>(groups.size());
        for (DynamicObject group : groups) {
            // A LinkedHashMap keeps the keys in insertion order.
            Map<String, Object> tab = new LinkedHashMap<>(8);
            tab.put("dialogpagenumber", group.getString("pagenumber"));
            tab.put("groupname", group.getString("groupname"));
            tab.put("targetkey", group.getString("targetkey"));
            tab.put("pagenumber", group.getString("pagenumber"));
            // Because the test is "pc".equals(client), any other client, including null, gets
            // mobformid.
            tab.put("mappingFormid", group.getString("pc".equals(client) ? "pcformid" : "mobformid"));
            // seq is stored as a string even though the rows were sorted by it as an int.
            tab.put("seq", group.getString("seq"));
            tabEntries.add(tab);
        }
        // Replaces any earlier "tabentry" value.
        infoGroupConfig.put("tabentry", tabEntries);
    }
}
