// Stand-in for the host's data object: named values, dotted paths through references, typed getters
// and the host's defaults for unset fields (decimal 0, boolean false, text "").
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import standin.Store;
import standin.Values;

public class DynamicObject {
    private final DynamicObjectType type;
    public final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public void setPkValue(Object pk) {
        values.put("id", pk);
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name) || type.refs.containsKey(name) || type.types.containsKey(name)
                || type.entries.containsKey(name);
    }

    /** The value of the flat row's n-th selected field (query results). */
    public Object get(int index) {
        // Counts only the values set on this object, in the order they were set; the host's object
        // reads by the property's position in its type, set or not.
        return new ArrayList<>(values.values()).get(index);
    }

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return getOwn(path);
        }
        if (values.containsKey(path)) {
            return values.get(path);
        }
        Object head = getOwn(path.substring(0, dot));
        if (head instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) head;
            head = rows.isEmpty() ? null : rows.get(0);
        }
        return head instanceof DynamicObject ? ((DynamicObject) head).get(path.substring(dot + 1)) : null;
    }

    private Object getOwn(String name) {
        String target = type.refs.get(name);
        if (values.containsKey(name)) {
            Object v = values.get(name);
            if (target != null && v != null && !(v instanceof DynamicObject)) {
                v = Store.load(target, Values.toLong(v));
                values.put(name, v);
            }
            return v;
        }
        if ("id".equals(name)) {
            return null;
        }
        if (name.endsWith("_id") && type.refs.containsKey(name.substring(0, name.length() - 3))) {
            Object ref = getOwn(name.substring(0, name.length() - 3));
            return ref == null ? 0L : ((DynamicObject) ref).getPkValue();
        }
        DynamicObjectType entry = type.entries.get(name);
        if (entry != null) {
            DynamicObjectCollection rows = new DynamicObjectCollection(entry, this);
            values.put(name, rows);
            return rows;
        }
        if (target != null) {
            return null;
        }
        if (type.defaults.containsKey(name)) {
            return type.defaults.get(name);
        }
        return Values.defaultOf(type.types.get(name));
    }

    public void set(String name, Object value) {
        if (name.endsWith("_id") && type.refs.containsKey(name.substring(0, name.length() - 3))) {
            name = name.substring(0, name.length() - 3);
        }
        values.put(name, type.refs.containsKey(name) && "".equals(value) ? null : Values.coerce(type.types.get(name), value));
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v.toString();
    }

    public BigDecimal getBigDecimal(String name) {
        return Values.toDecimal(get(name));
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        return v instanceof Boolean ? (Boolean) v : "true".equals(String.valueOf(v)) || "1".equals(String.valueOf(v));
    }

    public long getLong(String name) {
        return Values.toLong(get(name));
    }

    public int getInt(String name) {
        return (int) Values.toLong(get(name));
    }

    public Date getDate(String name) {
        return Values.toDate(get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = get(name);
        return v instanceof DynamicObjectCollection ? (DynamicObjectCollection) v : new DynamicObjectCollection(null, this);
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
