// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Calls the extensions registered for an extension point. No extension is registered in this
 * stand-in, so every call reaches none and returns an empty list.
 *
 * @param <T> the extension point's interface
 */
public class PluginProxy<T> {

    private final List<T> plugins = new ArrayList<>();

    private PluginProxy() {
    }

    /**
     * The proxy of an extension point.
     *
     * @param type        the extension point's interface
     * @param extensionId the extension point's id
     */
    public static <T> PluginProxy<T> create(Class<T> type, String extensionId) {
        // Both arguments are ignored in this stub, so every proxy stays empty; the platform's
        // proxy reaches the extensions registered for the point.
        return new PluginProxy<>();
    }

    /**
     * Calls every extension and returns their results in order; empty when none is registered.
     */
    public <R> List<R> callReplace(Function<T, R> call) {
        List<R> results = new ArrayList<>(plugins.size());
        for (T plugin : plugins) {
            results.add(call.apply(plugin));
        }
        return results;
    }
}
