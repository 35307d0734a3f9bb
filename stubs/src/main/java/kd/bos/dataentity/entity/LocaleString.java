// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/** A text in several languages, keyed by language ("zh_CN", ...). */
public class LocaleString implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String DEFAULT_LANG = "zh_CN";

    private final LinkedHashMap<String, String> values = new LinkedHashMap<>();

    public LocaleString() {
    }

    public LocaleString(String text) {
        values.put(DEFAULT_LANG, text);
    }

    public static LocaleString fromMap(Map<String, String> map) {
        LocaleString localeString = new LocaleString();
        if (map != null) {
            localeString.values.putAll(map);
        }
        return localeString;
    }

    /** The Chinese text, else the first text given, else null. */
    public String getLocaleValue() {
        // This stub always prefers zh_CN, while the platform's LocaleString picks the current
        // request's language first.
        if (values.containsKey(DEFAULT_LANG)) {
            return values.get(DEFAULT_LANG);
        }
        return values.isEmpty() ? null : values.values().iterator().next();
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
