// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

/** Page cache held in memory; putting null removes the key. */
public class PageCache implements IPageCache {
    public final Map<String, String> values = new HashMap<>();

    @Override
    public String get(String key) {
        return values.get(key);
    }

    @Override
    public void put(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    @Override
    public void remove(String key) {
        values.remove(key);
    }
}
