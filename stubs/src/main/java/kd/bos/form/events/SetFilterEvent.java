// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * Lets list plugins change the list's filters and order. All non-null filters of the four kinds are
 * and-ed when the list queries its rows.
 */
public class SetFilterEvent extends EventObject {
    private final List<QFilter> qFilters = new ArrayList<>();
    private final List<QFilter> customQFilters = new ArrayList<>();
    private final List<QFilter> dataPermQFilters = new ArrayList<>();
    private QFilter mainOrgQFilter;
    private String orderBy;
    private String fieldName;

    public SetFilterEvent(Object source) {
        super(source);
    }

    /** The event of a filter column loading its choices: the filters apply to the column's base data. */
    public SetFilterEvent(Object source, String fieldName) {
        super(source);
        this.fieldName = fieldName;
    }

    /** The field of the filter column whose choices are loaded (null for the list's own rows). */
    public String getFieldName() {
        return fieldName;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    public void addCustomQFilter(QFilter filter) {
        customQFilters.add(filter);
    }

    public List<QFilter> getDataPermQFilters() {
        return dataPermQFilters;
    }

    public QFilter getMainOrgQFilter() {
        return mainOrgQFilter;
    }

    public void setMainOrgQFilter(QFilter mainOrgQFilter) {
        this.mainOrgQFilter = mainOrgQFilter;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    /** All filters that apply. */
    public List<QFilter> getAllFilters() {
        List<QFilter> all = new ArrayList<>(qFilters);
        all.addAll(customQFilters);
        all.addAll(dataPermQFilters);
        all.add(mainOrgQFilter);
        all.removeIf(f -> f == null);
        return all;
    }
}
