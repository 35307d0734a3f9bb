// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form.control;

import kd.bos.dataentity.entity.DynamicObject;

/** The rows an entry control shows. */
public class EntryData {
    private final DynamicObject[] dataEntitys;

    public EntryData(DynamicObject[] dataEntitys) {
        this.dataEntitys = dataEntitys;
    }

    public DynamicObject[] getDataEntitys() {
        return dataEntitys;
    }
}
