// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.mvc.list;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Reads the rows of a list from the store: the list's entity, filters and order. */
public class ListDataProvider {
    private String entityId;
    private List<QFilter> filters;
    private String orderBy;

    /** Set by the list view before it reads rows. */
    public void setQuery(String entityId, List<QFilter> filters, String orderBy) {
        this.entityId = entityId;
        this.filters = filters;
        this.orderBy = orderBy;
    }

    /** The rows from start, at most limit of them. */
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObject[] rows = new HRBaseServiceHelper(entityId).query("*", filters.toArray(new QFilter[0]), orderBy);
        DynamicObjectCollection data = new DynamicObjectCollection(EntityMetadataCache.getDataEntityType(entityId), null);
        int from = Math.min(start, rows.length);
        data.addAll(Arrays.asList(rows).subList(from, (int) Math.min(rows.length, (long) start + limit)));
        return data;
    }
}
