// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The view of a list: rows of the list's entity read from the store through a {@link ListDataProvider}.
 * It records, besides what {@link FormView} records, the filter columns, the list columns, the last
 * filter event, the rows and their formatted cells.
 *
 * <p>Driver:
 * <pre>
 * ListShowParameter p = new ListShowParameter();
 * p.setBillFormId("soebs_appediform");             // metadata/&lt;billFormId or formId&gt;.json
 * p.setCustomParam("formId", "soebs_appediform");
 * ListView list = ListView.open(p, new AppEdiFormListPlugin());   // no plugins given: metadata "listPlugins"
 * //   setView, registerListener, preOpenForm, loadCustomControlMetas, getEntityType,
 * //   filterColumnSetFilter per base data column (its choices), filterContainerInit (metadata "filterColumns":
 * //   field -&gt; base data entity or ""),
 * //   beforeCreateListColumns (metadata "listColumns"), then the rows: the list form's preset conditions
 * //   (metadata "listFilter": [field, compare, value] each, or a list of such where any one does), setFilter,
 * //   beforeCreateListDataProvider,
 * //   query, beforePackageData, packageData per cell, beforeBindData/afterBindData (source: the BillList)
 * list.rows; list.cells; list.filterEvent;         // what was listed and how
 * list.selectRows(0, 2);                           // a user ticks rows (getSelectedRows)
 * list.clickRow(1);                                // listRowClick
 * list.hyperLinkClick("username", 0);              // billListHyperLinkClick
 * list.selectFilterF7("manageorg.name");           // filterContainerBeforeF7Select
 * list.dataPermQFilters.add(f); list.invokeOperation("refresh");  // platform data rules, then requery
 * </pre>
 * Operations: "delete" deletes the selected rows and lists again, "refresh" lists again, others as in FormView.
 */
public class ListView extends FormView implements IListView {
    public final List<FilterColumn> filterColumns = new ArrayList<>();
    public final List<IListColumn> listColumns = new ArrayList<>();
    /** Filters of the platform's data rules and main org, handed to setFilter. */
    public final List<QFilter> dataPermQFilters = new ArrayList<>();
    public QFilter mainOrgQFilter;
    public SetFilterEvent filterEvent;
    public DynamicObjectCollection rows;
    /** The cells of each row as packageData left them (column key -&gt; value). */
    public final List<Map<String, Object>> cells = new ArrayList<>();
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private ListSelectedRow currentRow;
    private final BillList billList = new BillList();

    protected ListView(IFormView parentView, ListShowParameter parameter) {
        super(parentView, parameter, parameter.getBillFormId() != null ? parameter.getBillFormId() : parameter.getFormId());
    }

    public static ListView open(FormShowParameter parameter, AbstractFormPlugin... plugins) {
        return open(null, parameter, plugins);
    }

    /** Opens a list shown by the parent view (a plain FormShowParameter lists the entity of its form). */
    public static ListView open(IFormView parentView, FormShowParameter parameter, AbstractFormPlugin... plugins) {
        ListShowParameter listParameter;
        if (parameter instanceof ListShowParameter) {
            listParameter = (ListShowParameter) parameter;
        } else {
            listParameter = new ListShowParameter();
            listParameter.setFormId(parameter.getFormId());
            listParameter.getCustomParams().putAll(parameter.getCustomParams());
            listParameter.setCloseCallBack(parameter.getCloseCallBack());
            listParameter.setOpenStyle(parameter.getOpenStyle());
        }
        ListView view = new ListView(parentView, listParameter);
        view.index("billlistap", view.billList);
        if (view.start(plugins.length > 0 ? plugins : view.registeredPlugins("listPlugins"))) {
            view.initFilterContainer();
            BeforeCreateListColumnsArgs columns = new BeforeCreateListColumnsArgs(view);
            JSONArray keys = view.meta.getJSONArray("listColumns");
            if (keys != null) {
                keys.forEach(key -> columns.getListColumns().add(new ListColumn(String.valueOf(key))));
            }
            view.eachList(p -> p.beforeCreateListColumns(columns));
            view.listColumns.addAll(columns.getListColumns());
            view.loadRows();
        }
        return view;
    }

    private void eachList(Consumer<AbstractListPlugin> event) {
        each(p -> {
            if (p instanceof AbstractListPlugin) {
                event.accept((AbstractListPlugin) p);
            }
        });
    }

    /**
     * Filter columns of the metadata; a base data column offers the rows of its entity as combo items, those
     * meeting the filters of filterColumnSetFilter.
     */
    private void initFilterContainer() {
        FilterContainerInitArgs args = new FilterContainerInitArgs(this);
        JSONObject columns = meta.getJSONObject("filterColumns");
        if (columns != null) {
            for (String field : columns.keySet()) {
                String baseEntity = columns.getString(field);
                if (baseEntity == null || baseEntity.isEmpty()) {
                    args.getCommonFilterColumns().add(new FilterColumn(field));
                    continue;
                }
                CommonBaseDataFilterColumn column = new CommonBaseDataFilterColumn(field);
                SetFilterEvent choices = new SetFilterEvent(this, field);
                eachList(p -> p.filterColumnSetFilter(choices));
                for (DynamicObject row : new HRBaseServiceHelper(baseEntity).query("id,name",
                    choices.getAllFilters().toArray(new QFilter[0]), "id")) {
                    column.getComboItems().add(new ComboItem(new LocaleString(row.getString("name")), row.getString("id")));
                }
                args.getCommonFilterColumns().add(column);
            }
        }
        eachList(p -> p.filterContainerInit(args));
        filterColumns.addAll(args.getCommonFilterColumns());
    }

    /**
     * Lists the rows: filters (the show parameter's, the filter columns' default values, the data rules)
     * through setFilter, the provider through beforeCreateListDataProvider, then the query, then
     * beforePackageData and packageData for each cell of the list columns, then bind events.
     */
    private void loadRows() {
        SetFilterEvent e = new SetFilterEvent(this);
        JSONArray presets = meta.getJSONArray("listFilter");
        if (presets != null) {
            presets.forEach(preset -> e.getQFilters().add(presetFilter((JSONArray) preset)));
        }
        e.getQFilters().addAll(((ListShowParameter) getFormShowParameter()).getListFilterParameter().getQFilters());
        for (FilterColumn column : filterColumns) {
            Object value = column.getDefaultValue();
            if (value != null && !value.toString().isEmpty()) {
                String field = column.getFieldName();
                e.getQFilters().add(column instanceof CommonBaseDataFilterColumn && field.endsWith(".name")
                    ? new QFilter(field.substring(0, field.length() - 5) + ".id", "=", Long.valueOf(value.toString()))
                    : new QFilter(field, "=", value));
            }
        }
        e.getDataPermQFilters().addAll(dataPermQFilters);
        e.setMainOrgQFilter(mainOrgQFilter);
        eachList(p -> p.setFilter(e));
        filterEvent = e;
        BeforeCreateListDataProviderArgs providerArgs = new BeforeCreateListDataProviderArgs(this);
        eachList(p -> p.beforeCreateListDataProvider(providerArgs));
        ListDataProvider provider = providerArgs.getListDataProvider() != null ? providerArgs.getListDataProvider()
            : new ListDataProvider();
        provider.setQuery(getEntityId(), e.getAllFilters(), e.getOrderBy());
        rows = provider.getData(0, Integer.MAX_VALUE);
        BeforePackageDataEvent before = new BeforePackageDataEvent(this, rows);
        eachList(p -> p.beforePackageData(before));
        cells.clear();
        for (DynamicObject row : rows) {
            Map<String, Object> rowCells = new LinkedHashMap<>();
            for (IListColumn column : listColumns) {
                String key = column.getListFieldKey();
                // A column keyed field_sub_sub (no field of that name) shows the dotted path field.sub.sub.
                Object value = row.get(key) == null && key.indexOf('.') < 0 ? row.get(key.replace('_', '.')) : row.get(key);
                PackageDataEvent cell = new PackageDataEvent(this, key, row, value);
                eachList(p -> p.packageData(cell));
                rowCells.put(key, cell.getFormatValue());
            }
            cells.add(rowCells);
        }
        selectedRows.clear();
        currentRow = null;
        bindData(new EventObject(billList));
    }

    /** One condition [field, compare, value], or the alternatives of a list of such. */
    private static QFilter presetFilter(JSONArray preset) {
        if (!(preset.get(0) instanceof JSONArray)) {
            return new QFilter(preset.getString(0), preset.getString(1), preset.get(2));
        }
        QFilter any = presetFilter(preset.getJSONArray(0));
        for (int i = 1; i < preset.size(); i++) {
            any.or(presetFilter(preset.getJSONArray(i)));
        }
        return any;
    }

    @Override
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return currentRow;
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    /** A user selects the listed rows of the indexes; the first becomes the current row. */
    public void selectRows(int... indexes) {
        selectedRows.clear();
        for (int index : indexes) {
            DynamicObject row = rows.get(index);
            ListSelectedRow selected = new ListSelectedRow(row.getPkValue());
            selected.setName(row.getString("name"));
            selected.setNumber(row.getString("number"));
            selectedRows.add(selected);
        }
        currentRow = selectedRows.isEmpty() ? null : selectedRows.get(0);
    }

    /** A user clicks a row: it becomes the selection and the plugins hear listRowClick. */
    public void clickRow(int index) {
        selectRows(index);
        ListRowClickEvent e = new ListRowClickEvent(billList, index, selectedRows);
        eachList(p -> p.listRowClick(e));
    }

    /** A user clicks the hyperlink of a field in a row: it becomes the current row, the plugins hear billListHyperLinkClick. */
    public HyperLinkClickArgs hyperLinkClick(String fieldName, int index) {
        if (listColumns.stream().noneMatch(column -> fieldName.equals(column.getListFieldKey()))) {
            throw new IllegalArgumentException("No list column " + fieldName);
        }
        selectRows(index);
        HyperLinkClickArgs args = new HyperLinkClickArgs(new BillListHyperLinkClickEvent(billList, fieldName, currentRow));
        eachList(p -> p.billListHyperLinkClick(args));
        return args;
    }

    /** A user opens the F7 picker of a filter column. */
    public BeforeFilterF7SelectEvent selectFilterF7(String fieldName) {
        BeforeFilterF7SelectEvent e = new BeforeFilterF7SelectEvent(this, fieldName);
        eachList(p -> p.filterContainerBeforeF7Select(e));
        return e;
    }

    @Override
    protected ListSelectedRowCollection getSelectedRowsForOperation() {
        ListSelectedRowCollection copy = new ListSelectedRowCollection();
        copy.addAll(selectedRows);
        return copy;
    }

    @Override
    protected OperationResult execute(String type, FormOperate operate) {
        if ("delete".equals(type)) {
            DynamicObject[] data = new HRBaseServiceHelper(getEntityId())
                .loadDynamicObjectArray(operate.getListSelectedData().getPrimaryKeyValues());
            OperationResult result = OperationServiceHelper.executeOperate(type, getEntityId(), data, operate.getOption());
            loadRows();
            return result;
        }
        if ("refresh".equals(type)) {
            loadRows();
        }
        return success(operate.getListSelectedData());
    }
}
