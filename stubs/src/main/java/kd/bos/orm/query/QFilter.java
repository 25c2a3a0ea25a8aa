// Stand-in for the host's query filter, evaluated in memory: = != <> < <= > >= in, null, and/or (each
// changes the filter it is called on and returns it, applied left to right), paths through references
// and entries; conditions on one entry hold on the same row.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import standin.Values;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nest = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter other) {
        nest.add(new Object[]{Boolean.TRUE, other});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter other) {
        nest.add(new Object[]{Boolean.FALSE, other});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public static boolean matchesAll(DynamicObject obj, QFilter... filters) {
        return matchesAll(obj, new java.util.HashMap<>(), filters);
    }

    /** As matchesAll, with some entries already bound to a row. */
    public static boolean matchesAll(DynamicObject obj, Map<String, DynamicObject> fixed, QFilter... filters) {
        if (filters == null) {
            return true;
        }
        for (QFilter f : filters) {
            if (f != null && !f.matches(obj, fixed)) {
                return false;
            }
        }
        return true;
    }

    /** True when some binding of the entries named in the filter (but the fixed ones) to one of their rows satisfies it. */
    public boolean matches(DynamicObject obj, Map<String, DynamicObject> fixed) {
        Set<String> entries = new LinkedHashSet<>();
        collectEntries(obj, entries);
        entries.removeAll(fixed.keySet());
        return bind(obj, new ArrayList<>(entries), 0, new java.util.HashMap<>(fixed));
    }

    private boolean bind(DynamicObject obj, List<String> entries, int i, Map<String, DynamicObject> rows) {
        if (i == entries.size()) {
            return eval(obj, rows);
        }
        DynamicObjectCollection coll = obj.getDynamicObjectCollection(entries.get(i));
        if (coll.isEmpty()) {
            rows.put(entries.get(i), null);
            return bind(obj, entries, i + 1, rows);
        }
        for (DynamicObject row : coll) {
            rows.put(entries.get(i), row);
            if (bind(obj, entries, i + 1, rows)) {
                return true;
            }
        }
        return false;
    }

    private void collectEntries(DynamicObject obj, Set<String> out) {
        int dot = property.indexOf('.');
        String head = dot < 0 ? property : property.substring(0, dot);
        if (obj.getDynamicObjectType().entries.containsKey(head)) {
            out.add(head);
        }
        for (Object[] n : nest) {
            ((QFilter) n[1]).collectEntries(obj, out);
        }
    }

    private boolean eval(DynamicObject obj, Map<String, DynamicObject> rows) {
        boolean result = test(resolve(obj, rows));
        for (Object[] n : nest) {
            boolean other = ((QFilter) n[1]).eval(obj, rows);
            result = (Boolean) n[0] ? result && other : result || other;
        }
        return result;
    }

    private Object resolve(DynamicObject obj, Map<String, DynamicObject> rows) {
        int dot = property.indexOf('.');
        String head = dot < 0 ? property : property.substring(0, dot);
        if (rows.containsKey(head)) {
            DynamicObject row = rows.get(head);
            if (row == null) {
                return null;
            }
            return dot < 0 ? row.getPkValue() : row.get(property.substring(dot + 1));
        }
        return obj.get(property);
    }

    private boolean test(Object actual) {
        switch (cp) {
            case "=": return Values.compare(actual, value) == 0;
            case "!=":
            case "<>": return Values.compare(actual, value) != 0;
            case ">": return actual != null && Values.compare(actual, value) > 0;
            case ">=": return actual != null && Values.compare(actual, value) >= 0;
            case "<": return actual != null && Values.compare(actual, value) < 0;
            case "<=": return actual != null && Values.compare(actual, value) <= 0;
            case "in":
            case "not in": {
                Collection<?> set = value instanceof Collection ? (Collection<?>) value
                        : value instanceof Object[] ? Arrays.asList((Object[]) value) : List.of(value);
                boolean in = set.stream().anyMatch(v -> Values.compare(actual, v) == 0);
                return "in".equals(cp) == in;
            }
            case "is null": return actual == null || "".equals(actual);
            case "is not null": return actual != null && !"".equals(actual);
            default: throw new IllegalArgumentException("unsupported compare " + cp);
        }
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value;
    }
}
