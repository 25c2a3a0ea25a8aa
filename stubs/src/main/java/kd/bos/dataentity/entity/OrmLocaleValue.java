// Stand-in for the host's multilingual value.
package kd.bos.dataentity.entity;

import java.util.HashMap;

public class OrmLocaleValue extends HashMap<String, String> {
    public OrmLocaleValue(String zhCN) {
        put("zh_CN", zhCN);
    }

    public String getLocaleValue() {
        // Always the zh_CN text here; the host's value gives the current language's text.
        return get("zh_CN");
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
