/*
 * Saves batches of deposit orders through DepositFixtures.saveDeposits and reads the stored
 * bip_deposit_order rows back by core order number. The tests cover both settlement types, a batch
 * in which one entry names an unknown company, an audited order saved again, and orders that exist
 * before the call, one unaudited and one already pushed. Results are checked position by position,
 * so the endpoint must answer one result per entry in input order.
 */
package bip.gwm.scm.settlement.openapi;

import static bip.gwm.RunnerTestSupport.store;
import static bip.gwm.scm.settlement.openapi.DepositFixtures.company;
import static bip.gwm.scm.settlement.openapi.DepositFixtures.deposit;
import static bip.gwm.scm.settlement.openapi.DepositFixtures.saveDeposits;
import static bip.gwm.scm.settlement.openapi.DepositFixtures.tag;
import static bip.gwm.scm.settlement.openapi.DepositFixtures.where;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/** DepositOrder.save: deposit orders created or updated, settle amount by the company's rule, audited. */
class DepositOrderTest {

    /**
     * Fails unless exactly one order has the core number, so a save that created a second row
     * instead of updating would be caught here.
     */
    private static JSONObject order(String coreOrderNo) {
        List<JSONObject> orders = where("bip_deposit_order", "bip_coreorderno", coreOrderNo);
        assertEquals(1, orders.size());
        return orders.get(0);
    }

    @Test
    void newOrdersSettleByProportionOrFixedAmountAndAMissingCompanyFailsOnlyItsOrder() {
        // Type "1" is proportional: 2000.08 at 12.5 percent is exactly 250.01, the value asserted
        // for order a.
        String proportional = company(Map.of("bip_settlement", "1", "bip_proportion", "12.5"), false);
        // Type "2" uses the fixed bip_money. This company also has a proportion of 50, which on
        // 3000 would give 1500, so the expected 800 shows the proportion is ignored for this type.
        String fixed = company(Map.of("bip_settlement", "2", "bip_money", "800", "bip_proportion", "50"), false);
        String a = "DA" + tag();
        String b = "DB" + tag();
        String c = "DC" + tag();
        // The unknown company sits in the middle of the batch, so c still succeeding shows that a
        // failed entry does not stop the entries after it.
        JSONArray result = saveDeposits(List.of(deposit(a, proportional, "2000.08"), deposit(b, "不存在的公司" + b, "100"),
                deposit(c, fixed, "3000")));

        assertEquals(3, result.size());
        assertTrue(result.getJSONObject(0).getBooleanValue("isSuccess"));
        assertFalse(result.getJSONObject(1).getBooleanValue("isSuccess"));
        // A failed entry names its order through coreorderno, so the sender can tell which one
        // failed.
        assertEquals(b, result.getJSONObject(1).getString("coreorderno"));
        assertEquals("没有查到匹配该公司名称的数据", result.getJSONObject(1).getString("errorMessage"));
        assertTrue(result.getJSONObject(2).getBooleanValue("isSuccess"));

        JSONObject first = order(a);
        assertEquals(a, first.getString("billno"));
        assertEquals("C", first.getString("billstatus"));
        assertEquals(proportional, first.getJSONObject("bip_corporatename").getString("name"));
        // The order's org is set to the same company as bip_corporatename.
        assertEquals(proportional, first.getJSONObject("org").getString("name"));
        assertEquals(0, new BigDecimal("250.01").compareTo(first.getBigDecimal("bip_settle_reality")));
        assertEquals(0, new BigDecimal("800").compareTo(order(c).getBigDecimal("bip_settle_reality")));
        assertTrue(where("bip_deposit_order", "bip_coreorderno", b).isEmpty());
    }

    @Test
    void anAuditedOrderIsUpdatedInPlace() {
        String proportional = company(Map.of("bip_settlement", "1", "bip_proportion", "10"), false);
        String a = "DU" + tag();
        saveDeposits(List.of(deposit(a, proportional, "1000")));
        // The id is kept to prove the second save changes this row rather than creating a new one.
        long id = order(a).getLongValue("id");

        Map<String, Object> changed = deposit(a, proportional, "1500");
        changed.put("bip_productname", "坦克300");
        JSONArray result = saveDeposits(List.of(changed));
        assertTrue(result.getJSONObject(0).getBooleanValue("isSuccess"));
        JSONObject updated = order(a);
        assertEquals(id, updated.getLongValue("id"));
        assertEquals("C", updated.getString("billstatus"));
        assertEquals("坦克300", updated.getString("bip_productname"));
        // 10 percent of the new 1500 is 150, so the settle amount is recomputed from the updated
        // pay amount.
        assertEquals(0, new BigDecimal("150").compareTo(updated.getBigDecimal("bip_settle_reality")));
    }

    @Test
    void anUnauditedOrderIsUpdatedAndAPushedOrderFailsOnlyItsOwnEntry() {
        String company = company(Map.of("bip_settlement", "1", "bip_proportion", "10"), false);
        String saved = "DS" + tag();
        String pushed = "DP" + tag();
        String next = "DN" + tag();
        // These rows are stored directly, with no company or amount. The save must fill this one
        // from the deposit and move billstatus from A to C while keeping the same id.
        long id = store("bip_deposit_order", Map.of("billno", saved, "bip_coreorderno", saved, "billstatus", "A"));
        // This row is already audited and marked pushed. It must be refused while its neighbours
        // in the same batch are still saved.
        store("bip_deposit_order", Map.of("billno", pushed, "bip_coreorderno", pushed, "billstatus", "C", "bip_push_status", "Y"));
        JSONArray result = saveDeposits(List.of(deposit(saved, company, "1000"), deposit(pushed, company, "1000"),
                deposit(next, company, "1000")));

        assertEquals(3, result.size());
        assertTrue(result.getJSONObject(0).getBooleanValue("isSuccess"), result.toJSONString());
        assertEquals(id, order(saved).getLongValue("id"));
        assertEquals("C", order(saved).getString("billstatus"));
        assertFalse(result.getJSONObject(1).getBooleanValue("isSuccess"));
        assertEquals("定金订单已下推，不允许再修改", result.getJSONObject(1).getString("errorMessage"));
        assertTrue(result.getJSONObject(2).getBooleanValue("isSuccess"));
        assertEquals("C", order(next).getString("billstatus"));
    }
}
