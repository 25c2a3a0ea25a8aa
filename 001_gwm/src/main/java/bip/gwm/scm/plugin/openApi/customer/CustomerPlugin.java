/*
 * Open API save hook for customer records that rewrites the first request record. For type "1" it
 * copies the social credit code into tx_register_no. It fixes the creating org to number 1000 and
 * sets a single group standard row that pairs standard JBFLBZ with group Z001.
 */
package bip.gwm.scm.plugin.openApi.customer;

import bip.base.common.utils.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.openapi.api.plugin.ApiSavePlugin;

/**
 * 客户档案
 */
public class CustomerPlugin implements ApiSavePlugin {

    @Override
    public List<Map<String, Object>> preHandleRequestData(List<Map<String, Object>> reqData) {
        // Only record 0 is read or changed. An empty request list throws
        // IndexOutOfBoundsException.
        String type = (String) reqData.get(0).get("type");
        if ("1".equals(type)) {
            String societycreditcode = (String) reqData.get(0).get("societycreditcode");
            reqData.get(0).put("tx_register_no", societycreditcode);
        }
        reqData.get(0).put("createorg", MapUtils.getMap("number", "1000"));

        List<Map<String, Object>> entryGroupstandardList = new ArrayList<>();
        // Any entry_groupstandard sent by the caller is replaced. The list is stored before it is
        // filled, and the rows added below still reach the request because the map holds this same
        // list object.
        reqData.get(0).put("entry_groupstandard", entryGroupstandardList);
        Map<String, Object> standardMap = MapUtils.getMap("number", "JBFLBZ");
        Map<String, Object> groupMap = MapUtils.getMap("number", "Z001");
        entryGroupstandardList.add(new HashMap<>());
        entryGroupstandardList.get(0).put("standardid", standardMap);
        entryGroupstandardList.get(0).put("groupid", groupMap);
        return reqData;
    }

}
