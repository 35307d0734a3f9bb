// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

/** A click on a list row, with the rows then selected. */
public class ListRowClickEvent extends EventObject {
    private final int row;
    private final ListSelectedRowCollection listSelectedRowCollection;

    public ListRowClickEvent(Object source, int row, ListSelectedRowCollection listSelectedRowCollection) {
        super(source);
        this.row = row;
        this.listSelectedRowCollection = listSelectedRowCollection;
    }

    public int getRow() {
        return row;
    }

    public ListSelectedRowCollection getListSelectedRowCollection() {
        return listSelectedRowCollection;
    }
}
