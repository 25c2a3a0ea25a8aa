/*
 * Drives a deposit order end to end through the HTTP endpoints. Fixtures create a company whose
 * rule settles 20 percent and whose merchant is bank-backed, a customer, and an audited order
 * check that ties that customer to a fresh core order number; then the deposit order is saved. The
 * single clearPoints call is checked twice: first for what it has done when it answers, then,
 * after polling, for the work it leaves running. Every key carries a random tag, so repeated runs
 * against the same store find only their own rows through where.
 */
package bip.gwm.scm.settlement.openapi;

import static bip.gwm.RunnerTestSupport.await;
import static bip.gwm.RunnerTestSupport.postObject;
import static bip.gwm.RunnerTestSupport.store;
import static bip.gwm.scm.settlement.openapi.DepositFixtures.company;
import static bip.gwm.scm.settlement.openapi.DepositFixtures.deposit;
import static bip.gwm.scm.settlement.openapi.DepositFixtures.orderCheck;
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

/**
 * DepositClearPoints.clearPoints: the customer copied to the deposit order, the order pushed to an
 * audited bip_clearing bill, then in the background cleared and paid out with the bank stand-in, written
 * back to the order and pushed down to a receipt.
 */
class DepositClearPointsTest {

    @Test
    void clearPointsPushesTheOrderAndClearsItWithTheBank() throws InterruptedException {
        // Settlement type "1" takes bip_proportion as a percentage of the paid amount. 1000 paid
        // at 20 gives 200, the amount expected below on the clearing bill, the withdrawal and the
        // receipt.
        String company = company(Map.of("bip_settlement", "1", "bip_proportion", "20",
                "bip_premise", "ORDER_SUCCESS,RECONCILIATION_SUCCESS"), true);
        String core = "CP" + tag();
        long customer = store("bd_customer", Map.of("number", "C" + core, "name", "王五" + core, "type", "4",
                "idno", "130602198803033456", "bizpartner_phone", "13900000002", "status", "C", "enable", "1"));
        // The order check is the only link from the core order number to the customer. The deposit
        // fixture carries no customer fields, so the identity fields asserted below must come from
        // this bd_customer row.
        orderCheck(core, customer);
        saveDeposits(List.of(deposit(core, company, "1000")));

        // The request carries only the core order number, VIN, time and remarks. The company,
        // amount and payment number reach the clearing bill from the saved deposit order.
        JSONArray result = postObject("/kapi/depositClearPoints/clearPoints", Map.of("data", List.of(Map.of("bip_coreorderno", core,
                "bip_vinno", "LGWEF4A5XPH000001", "bip_businesstime", "2024-05-02 10:00:00", "bip_remarks", "交车"))))
                .getJSONObject("data").getJSONArray("result");
        assertEquals(1, result.size());
        assertTrue(result.getJSONObject(0).getBooleanValue("isSuccess"), result.toJSONString());

        JSONObject order = where("bip_deposit_order", "bip_coreorderno", core).get(0);
        assertEquals(customer, order.getJSONObject("bip_customer").getLongValue("id"));
        assertEquals("130602198803033456", order.getString("bip_customerid"));
        assertEquals("1", order.getString("bip_customeridtype"));
        assertEquals("13900000002", order.getString("bip_customerphone"));
        // A bip_push_status of "Y" marks the order as pushed, and the refused save at the end of
        // the test depends on it.
        assertEquals("Y", order.getString("bip_push_status"));
        List<JSONObject> bills = where("bip_clearing", "billno", core);
        assertEquals(1, bills.size());
        JSONObject clearing = bills.get(0);
        assertEquals("C", clearing.getString("billstatus"));
        assertEquals("LGWEF4A5XPH000001", clearing.getString("bip_vinno"));
        // The "PAY" prefix is the one the deposit fixture gives bip_payno, which shows the payment
        // number is carried over from the order.
        assertEquals("PAY" + core, clearing.getString("bip_payno"));
        assertEquals(company, clearing.getJSONObject("bip_corporatename").getString("name"));
        // compareTo is used because BigDecimal.equals also compares scale, so a stored 200.00
        // would not equal 200.
        assertEquals(0, new BigDecimal("200").compareTo(clearing.getBigDecimal("bip_settle_reality")));

        // background: confirmation, its query, payout, and after the wait the payout query and receipt
        assertTrue(await(45, () -> where("cas_recbill", "sourcebillno", core).stream()
                .anyMatch(r -> "C".equals(r.getString("billstatus")))), "no audited receipt for " + core);
        JSONObject cleared = where("bip_clearing", "billno", core).get(0);
        assertEquals("S", cleared.getString("bip_settle_status"));
        assertEquals("S", cleared.getString("bip_withdrawal_status"));
        JSONObject written = where("bip_deposit_order", "bip_coreorderno", core).get(0);
        assertEquals("S", written.getString("bip_withdrawal_status"));
        assertEquals(0, new BigDecimal("200").compareTo(written.getBigDecimal("bip_withdrawal_amount")));
        JSONObject receipt = where("cas_recbill", "sourcebillno", core).get(0);
        assertEquals(customer, receipt.getJSONObject("payer").getLongValue("id"));
        // 20010 is the bank account the fixture put on the company's business record because bank
        // was true. The receipt's bank account is expected to come from there.
        assertEquals(20010L, receipt.getJSONObject("accountbank").getLongValue("id"));
        assertEquals(0, new BigDecimal("200").compareTo(receipt.getBigDecimal("actrecamt")));

        // a pushed order is not changed any more
        JSONObject refused = saveDeposits(List.of(deposit(core, company, "2000"))).getJSONObject(0);
        assertFalse(refused.getBooleanValue("isSuccess"));
        assertTrue(refused.getString("errorMessage").contains("定金订单已下推"));
        assertEquals(0, new BigDecimal("200").compareTo(where("bip_deposit_order", "bip_coreorderno", core).get(0).getBigDecimal("bip_settle_reality")));
    }
}
