// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.entity.datamodel;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

/**
 * The data model of a form. It holds one data entity of the form's entity type. setValue changes a
 * value and, when the value really changed and the model is not initializing (beginInit/endInit),
 * marks the data changed and tells the property-changed listener (the view, which tells the plugins).
 */
public abstract class AbstractFormDataModel implements IDataModel {
    private final MainEntityType dataEntityType;
    private DynamicObject dataEntity;
    private boolean dataChanged;
    private int initLevel;
    private Consumer<PropertyChangedArgs> propertyChangedListener;

    protected AbstractFormDataModel(MainEntityType dataEntityType) {
        this.dataEntityType = dataEntityType;
        this.dataEntity = new DynamicObject(dataEntityType);
    }

    public void setPropertyChangedListener(Consumer<PropertyChangedArgs> listener) {
        this.propertyChangedListener = listener;
    }

    /** Starts with a new, empty data entity. */
    public void createNewData() {
        dataEntity = new DynamicObject(dataEntityType);
        dataChanged = false;
    }

    /** Shows the given (loaded) data entity. */
    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
        dataChanged = false;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return dataEntityType;
    }

    @Override
    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        change(key, dataEntity, -1, value);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        change(key, rowOf(key, row), row, value);
    }

    private void change(String key, DynamicObject target, int row, Object value) {
        Object oldValue = target.get(key);
        target.set(key, value);
        Object newValue = target.get(key);
        if (Objects.equals(key(oldValue), key(newValue)) || initLevel > 0) {
            return;
        }
        dataChanged = true;
        if (propertyChangedListener != null) {
            IDataEntityProperty property = target.getDataEntityType().getOrAddProperty(key);
            ChangeData[] changeSet = {new ChangeData(row, target, oldValue, newValue)};
            propertyChangedListener.accept(new PropertyChangedArgs(property, changeSet));
        }
    }

    /** A referenced row counts by its id. */
    private static Object key(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    /** The property of the key: a header field, or a field of an entry's rows. */
    public IDataEntityProperty getProperty(String key) {
        String entry = findEntry(key);
        DynamicObjectType type = entry == null ? dataEntityType : dataEntityType.getProperty(entry).getItemType();
        return type.getOrAddProperty(key);
    }

    private DynamicObject rowOf(String key, int row) {
        String entry = getEntryKey(key, row);
        if (entry == null) {
            throw new IllegalArgumentException("No entry row " + row + " holds field " + key);
        }
        return getEntryEntity(entry).get(row);
    }

    /** The entry whose rows hold the field; for a field no row has held yet, the first entry that has the row. */
    public String getEntryKey(String key, int row) {
        String entry = findEntry(key);
        if (entry == null) {
            // A field no row has held yet: the first entry that has the row.
            for (IDataEntityProperty p : dataEntityType.getProperties()) {
                if (isEntry(p) && getEntryEntity(p.getName()).size() > row) {
                    entry = p.getName();
                    break;
                }
            }
        }
        return entry;
    }

    /** The entry whose rows hold the field, or null for a header field. */
    private String findEntry(String key) {
        if (dataEntityType.getProperty(key) != null) {
            return null;
        }
        for (IDataEntityProperty p : dataEntityType.getProperties()) {
            if (isEntry(p)) {
                DynamicObjectCollection rows = getEntryEntity(p.getName());
                DynamicObjectType itemType = rows.isEmpty() ? ((DynamicProperty) p).getItemType()
                    : rows.get(0).getDataEntityType();
                if (itemType.getProperty(key) != null) {
                    return p.getName();
                }
            }
        }
        return null;
    }

    private static boolean isEntry(IDataEntityProperty p) {
        return p instanceof DynamicProperty && ((DynamicProperty) p).getItemType() != null;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] indexes = new int[count];
        for (int i = 0; i < count; i++) {
            rows.addNew();
            indexes[i] = rows.size() - 1;
        }
        if (count > 0) {
            dataChanged = true;
        }
        return indexes;
    }

    /** Adds the rows the setter holds, with their values (no change events). */
    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        int[] indexes = batchCreateNewEntryRow(entryKey, setter.getCount());
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        for (Map.Entry<String, List<Object>> column : setter.getColumns().entrySet()) {
            List<Object> values = column.getValue();
            for (int i = 0; i < values.size(); i++) {
                rows.get(indexes[i]).set(column.getKey(), values.get(i));
            }
        }
        return indexes;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        if (!rows.isEmpty()) {
            rows.clear();
            dataChanged = true;
        }
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rows) {
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        int[] sorted = rows.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            entry.remove(sorted[i]);
        }
        if (sorted.length > 0) {
            dataChanged = true;
        }
    }

    @Override
    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    /** Until the matching endInit, setValue fires no change events. */
    public void beginInit() {
        initLevel++;
    }

    public void endInit() {
        initLevel = Math.max(0, initLevel - 1);
    }
}
