// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.list.IListColumn;

/** The list columns before they are built. */
public class BeforeCreateListColumnsArgs extends EventObject {
    private final List<IListColumn> listColumns = new ArrayList<>();

    public BeforeCreateListColumnsArgs(Object source) {
        super(source);
    }

    public List<IListColumn> getListColumns() {
        return listColumns;
    }

    /** The column of the given field key, or null. */
    public IListColumn getListColumn(String listFieldKey) {
        for (IListColumn column : listColumns) {
            if (listFieldKey.equals(column.getListFieldKey())) {
                return column;
            }
        }
        return null;
    }
}
