// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;

/** Lets plugins add control metadata (maps with "id" and "items"); its source is the show parameter. */
public class LoadCustomControlMetasArgs extends EventObject {
    private final List<Map<String, Object>> items = new ArrayList<>();

    public LoadCustomControlMetasArgs(FormShowParameter source) {
        super(source);
    }

    public List<Map<String, Object>> getItems() {
        return items;
    }
}
