// Part of the host stand-in: the in-memory store of data objects per entity, with Long primary keys.
// Stored objects keep references as primary keys; loads give fresh copies whose references resolve
// from the store when read.
package standin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public final class Store {
    private static final Map<String, Map<Long, DynamicObject>> DATA = new LinkedHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(1_000_000L);

    private Store() {
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    private static synchronized Map<Long, DynamicObject> table(String entity) {
        return DATA.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    public static DynamicObject newObject(String entity) {
        return new DynamicObject(Metadata.type(entity));
    }

    public static synchronized DynamicObject load(String entity, long id) {
        DynamicObject stored = table(entity).get(id);
        return stored == null ? null : copy(stored, false);
    }

    public static synchronized List<DynamicObject> query(String entity, QFilter... filters) {
        List<DynamicObject> list = new ArrayList<>();
        for (DynamicObject stored : new ArrayList<>(table(entity).values())) {
            DynamicObject obj = copy(stored, false);
            if (QFilter.matchesAll(obj, filters)) {
                list.add(obj);
            }
        }
        return list;
    }

    /** Stores the object, giving it and its entry rows primary keys, and a bill number when it has none. */
    public static synchronized Object save(DynamicObject obj) {
        if (obj.getPkValue() == null || Values.toLong(obj.getPkValue()) == 0L) {
            obj.setPkValue(newId());
        }
        String entity = obj.getDataEntityType().getName();
        if ("".equals(obj.get("billno")) && !"bos_org".equals(entity)) {
            obj.set("billno", entity.toUpperCase() + "-" + obj.getPkValue());
        }
        for (Object v : obj.values.values()) {
            if (v instanceof DynamicObjectCollection) {
                int seq = 1;
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    if (row.getPkValue() == null || Values.toLong(row.getPkValue()) == 0L) {
                        row.setPkValue(newId());
                    }
                    row.values.put("seq", seq++);
                }
            }
        }
        table(entity).put(Values.toLong(obj.getPkValue()), copy(obj, true));
        return obj.getPkValue();
    }

    public static synchronized void delete(String entity, Object id) {
        table(entity).remove(Values.toLong(id));
    }

    public static synchronized Collection<DynamicObject> all(String entity) {
        List<DynamicObject> list = new ArrayList<>();
        table(entity).values().forEach(o -> list.add(copy(o, false)));
        return list;
    }

    private static DynamicObject copy(DynamicObject src, boolean forStore) {
        DynamicObject dst = new DynamicObject(src.getDynamicObjectType());
        src.values.forEach((k, v) -> {
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) v;
                DynamicObjectType rowType = rows.getDynamicObjectType() != null ? rows.getDynamicObjectType() : src.getDynamicObjectType().entries.get(k);
                DynamicObjectCollection copy = new DynamicObjectCollection(rowType, dst);
                rows.forEach(r -> copy.add(copy(r, forStore)));
                v = copy;
            } else if (v instanceof DynamicObject && forStore && ((DynamicObject) v).getPkValue() != null
                    && src.getDynamicObjectType().refs.containsKey(k)) {
                v = ((DynamicObject) v).getPkValue();
            } else if (v instanceof Date) {
                v = new Date(((Date) v).getTime());
            }
            dst.values.put(k, v);
        });
        return dst;
    }

    public static synchronized void clear() {
        DATA.clear();
    }

    /**
     * Loads seed data: {"entity": [{field: value, ...}], ...}, references given by id, number or name.
     * "${standin.origin}" in the file reads as the runner's address (system property standin.origin).
     */
    public static void loadSeed(Path file) throws Exception {
        JSONObject seed = JSON.parseObject(Files.readString(file).replace("${standin.origin}", System.getProperty("standin.origin", "")));
        for (String entity : seed.keySet()) {
            for (Object row : seed.getJSONArray(entity)) {
                DynamicObject obj = fromMap(Metadata.type(entity), (Map<?, ?>) row);
                Object pk = obj.getPkValue();
                if (pk != null) {
                    IDS.updateAndGet(cur -> Math.max(cur, Values.toLong(pk)));
                }
                save(obj);
            }
        }
    }

    /** Builds a data object from a JSON map, as the save API and the seed file give it. */
    public static DynamicObject fromMap(DynamicObjectType type, Map<?, ?> map) {
        DynamicObject obj = new DynamicObject(type);
        fill(obj, map);
        return obj;
    }

    public static void fill(DynamicObject obj, Map<?, ?> map) {
        DynamicObjectType type = obj.getDynamicObjectType();
        map.forEach((k, v) -> {
            String key = k.toString();
            DynamicObjectType entry = type.entries.get(key);
            if (entry != null && v instanceof List) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(key);
                rows.clear();
                ((List<?>) v).forEach(r -> rows.add(fromMap(entry, (Map<?, ?>) r)));
            } else if (type.refs.containsKey(key)) {
                obj.set(key, resolveRef(type.refs.get(key), v));
            } else if (key.endsWith("_number") && type.refs.containsKey(key.substring(0, key.length() - 7))) {
                String ref = key.substring(0, key.length() - 7);
                obj.set(ref, resolveRef(type.refs.get(ref), java.util.Map.of("number", v)));
            } else if ("id".equals(key)) {
                obj.setPkValue(v == null ? null : Values.toLong(v));
            } else {
                obj.set(key, v);
            }
        });
    }

    /** A reference given as a primary key, or as {"id"|"number"|"name": value}. */
    public static Object resolveRef(String target, Object v) {
        if (v instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) v;
            if (m.get("id") != null) {
                return Values.toLong(m.get("id"));
            }
            if (m.isEmpty()) {
                return null;
            }
            // Every given field must match (e.g. {"number": .., "name": ..} matches on both).
            QFilter filter = null;
            for (Map.Entry<?, ?> e : m.entrySet()) {
                QFilter f = new QFilter(e.getKey().toString(), "=", e.getValue());
                filter = filter == null ? f : filter.and(f);
            }
            List<DynamicObject> found = query(target, filter);
            return found.isEmpty() ? null : found.get(0).getPkValue();
        }
        return v == null || "".equals(v) ? null : Values.toLong(v);
    }
}
