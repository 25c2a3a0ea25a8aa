// Part of the host stand-in: reads the project's metadata file (metadata.json on the class path):
// entity fields, entries, plugin bindings and conversion rules.
package standin;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.EntityType;

public final class Metadata {
    private static JSONObject root;
    private static final Map<String, EntityType> TYPES = new HashMap<>();

    private Metadata() {
    }

    public static synchronized JSONObject root() {
        if (root == null) {
            try (InputStream in = Metadata.class.getClassLoader().getResourceAsStream("metadata.json")) {
                root = in == null ? new JSONObject() : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), com.alibaba.fastjson.parser.Feature.OrderedField);
            } catch (Exception e) {
                throw new IllegalStateException("metadata.json", e);
            }
        }
        return root;
    }

    public static synchronized EntityType type(String entity) {
        return TYPES.computeIfAbsent(entity, name -> {
            EntityType type = new EntityType(name, null);
            JSONObject def = section("entities").getJSONObject(name);
            if (def != null) {
                fill(type, def);
                JSONObject entries = def.getJSONObject("entries");
                if (entries != null) {
                    for (String key : entries.keySet()) {
                        EntityType entry = new EntityType(key, type);
                        fill(entry, entries.getJSONObject(key));
                        entry.types.putIfAbsent("seq", "int");
                        entry.newRows = entries.getJSONObject(key).getIntValue("rows");
                        type.entries.put(key, entry);
                    }
                }
            }
            return type;
        });
    }

    private static void fill(EntityType type, JSONObject def) {
        JSONObject refs = def.getJSONObject("refs");
        if (refs != null) {
            refs.forEach((k, v) -> type.refs.put(k, (String) v));
        }
        JSONObject types = def.getJSONObject("types");
        if (types != null) {
            types.forEach((k, v) -> type.types.put(k, (String) v));
        }
        JSONObject startsFrom = def.getJSONObject("startsFrom");
        if (startsFrom != null) {
            startsFrom.forEach((k, v) -> type.startsFrom.put(k, (String) v));
        }
        JSONObject defaults = def.getJSONObject("defaults");
        if (defaults != null) {
            type.defaults.putAll(defaults);
        }
    }

    public static JSONObject section(String name) {
        JSONObject s = root().getJSONObject(name);
        return s == null ? new JSONObject() : s;
    }

    /** Class names bound to an entity in a section such as savePlugins or formPlugins. */
    public static List<String> plugins(String section, String entity) {
        Object v = section(section).get(entity);
        if (v == null) {
            return Collections.emptyList();
        }
        return v instanceof String ? List.of((String) v) : new ArrayList<>(((List<?>) v).stream().map(Object::toString).toList());
    }

    public static List<String> operationPlugins(String entity, String operation) {
        JSONObject ops = section("operationPlugins").getJSONObject(entity);
        if (ops == null || ops.get(operation) == null) {
            return Collections.emptyList();
        }
        return ops.getJSONArray(operation).toJavaList(String.class);
    }

    public static JSONObject convertRule(String source, String target) {
        return section("convertRules").getJSONObject(source + ">" + target);
    }
}
