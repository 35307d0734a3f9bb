// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form.control;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * The grid of an entry: its key is the entry's key. It knows the selected rows, and records
 * visibility and enable changes of its cells in {@link #cellVisible} and {@link #cellEnable}
 * (key "row:field").
 */
public class EntryGrid extends Control {
    private int[] selectRows = new int[0];
    public final Map<String, Boolean> cellVisible = new HashMap<>();
    public final Map<String, Boolean> cellEnable = new HashMap<>();

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    public void selectRows(int[] rows, int focusRow) {
        this.selectRows = rows.clone();
    }

    public EntryData getEntryData() {
        return new EntryData(getView().getModel().getEntryEntity(getKey()).toArray(new DynamicObject[0]));
    }

    public void setChildVisible(boolean visible, int row, String... keys) {
        for (String key : keys) {
            cellVisible.put(row + ":" + key, visible);
        }
    }

    public void setChildEnable(boolean enable, int row, String... keys) {
        for (String key : keys) {
            cellEnable.put(row + ":" + key, enable);
        }
    }
}
