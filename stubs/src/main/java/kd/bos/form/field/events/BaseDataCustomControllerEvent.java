// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

/** Lets a base data controller add filters and the order of the quick filter of a base data field. */
public class BaseDataCustomControllerEvent extends EventObject {
    private final List<QFilter> qFilters = new ArrayList<>();
    private String filterColumnOrderBy;

    public BaseDataCustomControllerEvent(Object source) {
        super(source);
    }

    public void addQFilter(QFilter filter) {
        qFilters.add(filter);
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public String getFilterColumnOrderBy() {
        return filterColumnOrderBy;
    }

    public void setFilterColumnOrderBy(String filterColumnOrderBy) {
        this.filterColumnOrderBy = filterColumnOrderBy;
    }
}
