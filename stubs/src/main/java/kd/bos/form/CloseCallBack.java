// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form;

/** Names the plugin and action id that hear about the closing of a shown form. */
public class CloseCallBack {
    private final Object plugin;
    private final String actionId;

    public CloseCallBack(Object plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    public Object getPlugin() {
        return plugin;
    }

    public String getActionId() {
        return actionId;
    }
}
