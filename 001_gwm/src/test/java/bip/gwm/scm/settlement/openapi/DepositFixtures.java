package bip.gwm.scm.settlement.openapi;

import static bip.gwm.RunnerTestSupport.data;
import static bip.gwm.RunnerTestSupport.find;
import static bip.gwm.RunnerTestSupport.postObject;
import static bip.gwm.RunnerTestSupport.store;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** New test input for the deposit jobs: companies with their business record, merchant and settlement rule. */
final class DepositFixtures {

    private DepositFixtures() {
    }

    static String tag() {
        return UUID.randomUUID().toString().substring(0, 8);
    }

    /**
     * A new company (bos_org) with an audited, enabled settlement rule, merchant and business record;
     * returns the company's name. With bank true the merchant is the bank stand-in's BANKMERCH20001 (its
     * key copied from the seed's merchant 20001) and the business record has a bank account.
     */
    static String company(Map<String, Object> rule, boolean bank) {
        String tag = tag();
        String name = "定金测试公司" + tag;
        long org = store("bos_org", Map.of("number", "DT" + tag, "name", name));
        Map<String, Object> ruleRow = new HashMap<>(rule);
        ruleRow.put("status", "C");
        ruleRow.put("enable", "1");
        long ruleId = store("bip_settlement_rule", ruleRow);
        Map<String, Object> merchant = new HashMap<>(Map.of("bip_company", org, "bip_settlement_rule", ruleId, "status", "C", "enable", "1"));
        Map<String, Object> business = new HashMap<>(Map.of("bip_company", org, "status", "C", "enable", "1",
                "bip_platform_code", "ST" + tag, "bip_unify_merchant", "SUB" + tag));
        if (bank) {
            JSONObject bankMerchant = find("bip_merchant_information", 20001L);
            merchant.put("bip_unify_merchant", bankMerchant.getString("bip_unify_merchant"));
            merchant.put("bip_private_key", bankMerchant.getString("bip_private_key"));
            business.put("bip_bank_account", 20010L);
            business.put("bip_opening_bank", 200L);
        }
        business.put("bip_merchant", store("bip_merchant_information", merchant));
        store("bip_business_information", business);
        return name;
    }

    /** An audited order check of the core order number for the customer. */
    static void orderCheck(String coreOrderNo, long customer) {
        store("bip_ordercheck", Map.of("billno", coreOrderNo, "billstatus", "C", "bip_customer", customer));
    }

    /** One deposit order as its system sends it to DepositOrder.save. */
    static Map<String, Object> deposit(String coreOrderNo, String company, String payAmount) {
        Map<String, Object> d = new HashMap<>();
        d.put("bip_coreorderno", coreOrderNo);
        d.put("bip_corporatename", company);
        d.put("bip_payamount", payAmount);
        d.put("bip_payno", "PAY" + coreOrderNo);
        d.put("bip_paysubno", "SUB" + coreOrderNo);
        d.put("bip_ordertime", "2024-05-01 09:30:00");
        d.put("bip_orderstatus", "DELIVERED");
        d.put("bip_productname", "哈弗H6");
        return d;
    }

    static JSONArray saveDeposits(List<Map<String, Object>> deposits) {
        return postObject("/kapi/depositOrder/save", Map.of("data", deposits)).getJSONObject("data").getJSONArray("result");
    }

    /** The stored objects of an entity whose field has the value. */
    static List<JSONObject> where(String entity, String field, String value) {
        return data(entity).stream().filter(o -> value.equals(o.getString(field))).toList();
    }
}
