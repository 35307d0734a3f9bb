// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.base;

import kd.bos.form.field.events.BaseDataCustomControllerEvent;

/** Base of controllers that shape the quick filter of a base data field. */
public class AbstractBasedataController {
    public void buildBaseDataCoreFilter(BaseDataCustomControllerEvent args) {
    }
}
