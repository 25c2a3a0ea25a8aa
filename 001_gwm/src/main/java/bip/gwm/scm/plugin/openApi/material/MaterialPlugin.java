/*
 * Open API save hook for materials that fills defaults on the first request record. It sets
 * creating org 1000, base unit vehicle when no baseunit_number was sent, material type "1",
 * standard JBFLBZ on the caller's first group standard row, and one service attribute 1001.
 */
package bip.gwm.scm.plugin.openApi.material;

import bip.base.common.utils.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.openapi.api.plugin.ApiSavePlugin;

public class MaterialPlugin implements ApiSavePlugin {

    @Override
    public List<Map<String, Object>> preHandleRequestData(List<Map<String, Object>> list) {
        list.get(0).put("createorg", MapUtils.getMap("number", "1000"));
        Object baseunit_number = list.get(0).get("baseunit_number");
        if (baseunit_number == null) {
            list.get(0).put("baseunit", MapUtils.getMap("number", "vehicle"));
        }
        list.get(0).put("materialtype", "1");
        // This list must come from the request and must have a first row, or the next lines throw.
        List<Map<String, Object>> entryGroupstandardList = (List<Map<String, Object>>) list.get(0).get("entry_groupstandard");
        Map<String, Object> map = MapUtils.getMap("number", "JBFLBZ");
        entryGroupstandardList.get(0).put("standardid", map);

        Map<String, Object> serviceattributeMap = new HashMap<>();
        serviceattributeMap.put("serviceattribute", MapUtils.getMap("number", "1001"));
        List<Map<String, Object>> serviceattributeList = new ArrayList<>();
        serviceattributeList.add(serviceattributeMap);
        // Any service attribute list the caller sent is replaced by this single row.
        list.get(0).put("serviceattribute", serviceattributeList);

        return list;
    }
}
