// Stand-in for the host's query service: flat rows of the selected fields ("a.b as c" gives c).
package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityType;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        String[] fields = selectFields.split(",");
        EntityType rowType = new EntityType(entity, null);
        DynamicObjectCollection result = new DynamicObjectCollection(rowType, null);
        for (DynamicObject obj : Store.query(entity, filters)) {
            String entry = null;
            for (String f : fields) {
                String head = f.trim().split("\\.")[0];
                if (obj.getDynamicObjectType().entries.containsKey(head)) {
                    entry = head;
                }
            }
            if (entry == null) {
                result.add(row(rowType, obj, null, null, fields));
                continue;
            }
            for (DynamicObject r : obj.getDynamicObjectCollection(entry)) {
                Map<String, DynamicObject> fixed = new HashMap<>();
                fixed.put(entry, r);
                if (QFilter.matchesAll(obj, fixed, filters)) {
                    result.add(row(rowType, obj, entry, r, fields));
                }
            }
        }
        return result;
    }

    private static DynamicObject row(EntityType rowType, DynamicObject obj, String entry, DynamicObject entryRow, String[] fields) {
        DynamicObject row = new DynamicObject(rowType);
        for (String f : fields) {
            String[] parts = f.trim().split("\\s+(?i:as)\\s+");
            String path = parts[0].trim();
            Object v = entry != null && path.startsWith(entry + ".") ? entryRow.get(path.substring(entry.length() + 1)) : obj.get(path);
            if (v instanceof DynamicObject) {
                v = ((DynamicObject) v).getPkValue();
            }
            row.values.put(parts.length > 1 ? parts[1].trim() : path, v);
        }
        return row;
    }

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
