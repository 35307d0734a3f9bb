// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.entity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * The metadata of forms and entities: one JSON file per key on the classpath at metadata/&lt;key&gt;.json
 * (keys "entity", "caption", "refs", "entries", "controls", "operations", all optional).
 */
public final class EntityMetadataCache {

    private static final Map<String, JSONObject> METAS = new HashMap<>();

    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    /** The metadata file of the key, or null when there is none. */
    public static synchronized JSONObject loadMeta(String key) {
        if (!METAS.containsKey(key)) {
            METAS.put(key, read(key));
        }
        return METAS.get(key);
    }

    /**
     * The type of the rows of the key's entity (of the entity a form names under "entity"), with the
     * reference fields and entries of its file. A key without a file gets a type with no fields yet.
     */
    public static synchronized MainEntityType getDataEntityType(String key) {
        JSONObject meta = loadMeta(key);
        String entity = meta == null ? null : meta.getString("entity");
        if (entity != null && !entity.equals(key)) {
            return getDataEntityType(entity);
        }
        MainEntityType type = TYPES.get(key);
        if (type == null) {
            type = new MainEntityType(key);
            if (meta != null) {
                type.registerMeta(meta.getJSONObject("refs"), meta.getJSONObject("entries"));
            }
            TYPES.put(key, type);
        }
        return type;
    }

    private static JSONObject read(String key) {
        try (InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream("metadata/" + key + ".json")) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read metadata/" + key + ".json", e);
        }
    }
}
