// Stand-in for the host's multilingual string.
package kd.bos.dataentity.entity;

import java.util.HashMap;

public class LocaleString extends HashMap<String, String> {
    public LocaleString() {
    }

    public LocaleString(String zhCN) {
        put("zh_CN", zhCN);
    }
}
