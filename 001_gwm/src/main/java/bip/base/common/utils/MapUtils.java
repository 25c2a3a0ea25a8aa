/*
 * Returns a fresh HashMap on each call, so a caller may add further keys without affecting any
 * other map.
 */
package bip.base.common.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 构造单个键值的Map，用于OpenAPI保存数据中的基础资料引用，如 {"number": "CNY"}
 */
public class MapUtils {

    public static Map<String, Object> getMap(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
