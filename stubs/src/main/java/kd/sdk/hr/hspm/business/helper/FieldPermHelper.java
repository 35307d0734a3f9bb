// Stand-in of the HR libraries, for running the plugins here.
package kd.sdk.hr.hspm.business.helper;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;

/**
 * Field permission rules of drawn forms: the fields the current rules hide, held in memory
 * (none by default). Tests set them with {@link #setHiddenFields}. Every change of the rules gets
 * a new version; a layout adjusted by {@link #adjustConfigParamByFieldRules} carries the version
 * it was adjusted with ("fieldruleversion"), so a page can tell when the rules changed after it
 * was opened.
 */
public final class FieldPermHelper {

    private static final Set<String> HIDDEN_FIELDS = ConcurrentHashMap.newKeySet();

    private static final AtomicLong VERSION = new AtomicLong();

    /** Replaces the rules: these field numbers are hidden (an empty collection hides none). */
    public static void setHiddenFields(Collection<String> fieldNumbers) {
        HIDDEN_FIELDS.clear();
        HIDDEN_FIELDS.addAll(fieldNumbers);
        VERSION.incrementAndGet();
    }

    /**
     * The layout parameter ({"groups":[{"fields":[{"number":...}]}]}) without the hidden fields,
     * marked with the rules' version; null stays null.
     */
    public static String adjustConfigParamByFieldRules(String params) {
        if (params == null || params.isEmpty()) {
            return params;
        }
        JSONObject tab = JSON.parseObject(params, Feature.OrderedField);
        JSONArray groups = tab.getJSONArray("groups");
        if (groups != null) {
            for (int i = 0; i < groups.size(); i++) {
                JSONArray fields = groups.getJSONObject(i).getJSONArray("fields");
                if (fields == null) {
                    continue;
                }
                Iterator<Object> it = fields.iterator();
                while (it.hasNext()) {
                    Object field = it.next();
                    if (field instanceof JSONObject && HIDDEN_FIELDS.contains(((JSONObject) field).getString("number"))) {
                        it.remove();
                    }
                }
            }
        }
        tab.put("fieldruleversion", VERSION.get());
        return tab.toJSONString();
    }

    /** True when the rules changed since the page's layout parameter ("params") was adjusted. */
    public static boolean isFieldRuleChange(IFormView view) {
        Object params = view.getFormShowParameter().getCustomParam("params");
        if (params == null) {
            return false;
        }
        Long version = JSON.parseObject(params.toString()).getLong("fieldruleversion");
        return version != null && version != VERSION.get();
    }

    /** Tells the user that the rules changed. */
    public static void showMessage(IFormView view) {
        view.showTipNotification(ResManager.loadKDString("字段权限规则已变更，请关闭页面后重新打开。",
                "FieldPermHelper_0", "hr-hspm-business"));
    }
}
