// Stand-in for the host's data entity type: an entity (or entry) named in the project's metadata file.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObjectType {
    protected final String name;
    protected final DynamicObjectType parent;
    /** field to target entity of reference fields */
    public final Map<String, String> refs = new LinkedHashMap<>();
    /** field to type: date, decimal, boolean, int, long, locale */
    public final Map<String, String> types = new LinkedHashMap<>();
    public final Map<String, Object> defaults = new LinkedHashMap<>();
    /** field to the field of the same object it starts from when saved unset */
    public final Map<String, String> startsFrom = new LinkedHashMap<>();
    public final Map<String, DynamicObjectType> entries = new LinkedHashMap<>();
    public int newRows;

    public DynamicObjectType(String name, DynamicObjectType parent) {
        this.name = name;
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    /** The entry holding a field, or null when it is a header field. */
    public DynamicObjectType entryOf(String field) {
        for (DynamicObjectType e : entries.values()) {
            if (e.types.containsKey(field) || e.refs.containsKey(field) || e.defaults.containsKey(field)) {
                return e;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
