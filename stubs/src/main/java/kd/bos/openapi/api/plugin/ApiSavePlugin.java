// Stand-in for the host's OpenAPI save plug-in: adjusts the request data before the host saves it.
package kd.bos.openapi.api.plugin;

import java.util.List;
import java.util.Map;

public interface ApiSavePlugin {
    default List<Map<String, Object>> preHandleRequestData(List<Map<String, Object>> reqData) {
        return reqData;
    }
}
