// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.entity.datamodel;

import java.util.ArrayList;

/** Rows selected in a list. */
public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
    private static final long serialVersionUID = 1L;

    public Object[] getPrimaryKeyValues() {
        return stream().map(ListSelectedRow::getPrimaryKeyValue).toArray();
    }
}
