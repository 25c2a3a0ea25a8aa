/*
 * Open API save hook for outbound orders that turns names in the first request record into ids
 * before saving. It finds the order-check record by the first entry's mainbillnumber and the
 * customer name, and takes the customer id from it. It then finds a warehouse whose creating org
 * has the bizorg name and sets it on the first entry, along with default tax rate, line type, car
 * type, sales org, scheme and currency. If either lookup finds nothing, the save stops with a
 * RuntimeException.
 */
package bip.gwm.scm.plugin.openApi.outboundOrder;

import bip.base.common.utils.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.openapi.api.plugin.ApiSavePlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OutboundOrderPlugin implements ApiSavePlugin {
    @Override
    public List<Map<String, Object>> preHandleRequestData(List<Map<String, Object>> list) {
        // bizorg, customer and billentry must be present, or the casts and gets below throw. Only
        // the first billentry row gets the tax rate, warehouse, line type and car type, and the
        // other rows keep what the caller sent.
        List<HashMap<String, Object>> billentryList = (ArrayList) list.get(0).get("billentry");
        HashMap<String, Object> bizorgMap = (HashMap<String, Object>) list.get(0).get("bizorg");
        String bizorgName = (String) bizorgMap.get("name");
        HashMap<String, Object> billentryMap = billentryList.get(0);
        String mainbillnumber = (String) billentryList.get(0).get("mainbillnumber");
        HashMap<String, Object> taxrateid = (HashMap<String, Object>) billentryList.get(0).get("taxrateid");
        if (taxrateid == null) {
            //税率
            billentryMap.put("taxrateid",MapUtils.getMap("number","V13"));
        }
        HashMap<String,Object> customerMap = (HashMap<String,Object>) list.get(0).get("customer");
        String customerName = (String) customerMap.get("name");
        //客户订单号
        DynamicObject checkObj = BusinessDataServiceHelper.loadSingle("bip_ordercheck",
                new QFilter("billno","=",mainbillnumber)
                        .and(new QFilter("bip_customer.name","=",customerName)).toArray());
        // A match needs both the order-check billno equal to mainbillnumber and the customer name,
        // so a known customer on another order is rejected.
        if (checkObj == null) {
            throw new RuntimeException("未查询到对应客户！" + customerName);
        }
        Long customerId = (Long) checkObj.get("bip_customer.id");
        // The caller's customer map, with its name, is replaced by a map that holds only the id.
        list.get(0).put("customer",MapUtils.getMap("id",customerId));



        DynamicObject warehouse = BusinessDataServiceHelper.loadSingle("bd_warehouse", new QFilter("createorg.name", "=", bizorgName).toArray());
        if (warehouse == null) {
            throw new RuntimeException("未查询到仓库信息！" + bizorgName);
        }
        Long warehouseId = (Long) warehouse.get("id");
        //仓库
        billentryMap.put("warehouse", MapUtils.getMap("id", warehouseId));
        //行类型
        billentryMap.put("linetype", MapUtils.getMap("number", "010"));
        //车型
        billentryMap.putIfAbsent("bip_cars_type", "1");
        //销售组织
        list.get(0).put("org", MapUtils.getMap("name", bizorgName));
        //发货方案
        list.get(0).put("invscheme", MapUtils.getMap("number", "210"));
        //结算币别
        list.get(0).put("settlecurrency", MapUtils.getMap("number", "CNY"));

        return list;
    }
}
