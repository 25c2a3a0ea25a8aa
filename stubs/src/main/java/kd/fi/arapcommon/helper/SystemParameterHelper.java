// Stand-in for the host's application parameters: rows of standin_appparam (app, org, param, value)
// in the store; a parameter not stored reads as false.
package kd.fi.arapcommon.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class SystemParameterHelper {
    static final String ENTITY = "standin_appparam";

    public static Map<Long, Object> batchGetAppParameter(boolean isAr, List<Long> orgIds, String key) {
        Map<Long, Object> map = new HashMap<>();
        for (Long orgId : orgIds) {
            String v = value(isAr ? "ar" : "ap", orgId, key);
            map.put(orgId, "true".equals(v) || "1".equals(v));
        }
        return map;
    }

    /** The stored text of a parameter of an app and org, or null. */
    static String value(String app, long orgId, String key) {
        List<DynamicObject> rows = Store.query(ENTITY, new QFilter("app", "=", app).and("org", "=", orgId).and("param", "=", key));
        return rows.isEmpty() ? null : rows.get(0).getString("value");
    }
}
