// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.dataentity.serialization;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;

/** Base64 of Java serialization, and JSON through fastjson. */
public final class SerializationUtils {

    /** Rows are written as their values (a referenced row not read yet as entity#id). */
    private static final SerializeConfig JSON_CONFIG = new SerializeConfig();

    static {
        JSON_CONFIG.put(DynamicObject.class, (serializer, object, fieldName, fieldType, features) -> {
            Map<String, Object> values = new LinkedHashMap<>();
            ((DynamicObject) object).values().forEach((name, value) ->
                values.put(name, value instanceof MemoryStore.Ref ? value.toString() : value));
            serializer.write(values);
        });
    }

    public static String serializeToBase64(Object obj) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(obj);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    public static Object deSerializeFromBase64(String base64) {
        if (base64 == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(base64)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String toJsonString(Object obj) {
        return JSON.toJSONString(obj, JSON_CONFIG);
    }

    /** Maps, lists and sets come as plain java.util collections (LinkedHashMap, ArrayList, LinkedHashSet), nested too. */
    public static <T> T fromJsonString(String json, Class<T> clazz) {
        T value = JSON.parseObject(json, clazz);
        return clazz == Map.class || clazz == List.class || clazz == Set.class ? clazz.cast(plain(value)) : value;
    }

    private static Object plain(Object value) {
        if (value instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((key, item) -> map.put(key, plain(item)));
            return map;
        }
        if (value instanceof Collection) {
            Collection<Object> items = value instanceof Set ? new LinkedHashSet<>() : new ArrayList<>();
            ((Collection<?>) value).forEach(item -> items.add(plain(item)));
            return items;
        }
        return value;
    }
}
