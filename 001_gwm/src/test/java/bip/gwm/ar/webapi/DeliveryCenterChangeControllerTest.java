/*
 * Posts delivery center changes to /kapi/DeliveryCenterChange/change against customers, order
 * checks and cas_recbill receipts seeded with store. A successful change books an audited
 * ap_finapbill in the order's org and an audited ar_finarbill in another org, both for the sum of
 * the order's receipt rows, and flags every receipt it used. These receipts are then excluded, so
 * a second change fails. Failures (no receipt rows, no counterparty, missing required field,
 * unknown customer) book neither bill. The required-field check answers errorCode "400" and the
 * controller's own refusals "-1".
 */
package bip.gwm.ar.webapi;

import static bip.gwm.RunnerTestSupport.data;
import static bip.gwm.RunnerTestSupport.find;
import static bip.gwm.RunnerTestSupport.postObject;
import static bip.gwm.RunnerTestSupport.store;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/** DeliveryCenterChangeController.save. */
class DeliveryCenterChangeControllerTest {

    /**
     * A HashMap lets tests pass a null customer number and remove fields before posting.
     */
    private static Map<String, Object> body(String order, String customerNumber) {
        Map<String, Object> body = new HashMap<>();
        body.put("bip_coreorderno", order);
        body.put("bip_customernumber", customerNumber);
        body.put("bip_customertype", "4");
        body.put("bip_customername", "王五");
        body.put("bip_customerid", "130602199202023456");
        body.put("bip_tgtdeliverycenterno", "DC02");
        body.put("bip_tgtdeliverycenter", "重庆交付中心");
        body.put("bip_saleorgname", "长城智选（重庆）汽车销售有限公司");
        return body;
    }

    private static JSONObject change(String order, String customerNumber) {
        return postObject("/kapi/DeliveryCenterChange/change", body(order, customerNumber));
    }

    /**
     * Finds the first bill whose first entry has the given value in the given field. If none
     * matches, orElseThrow fails the test at this lookup.
     */
    private static JSONObject billWithEntry(String entity, String field, String value) {
        return data(entity).stream()
                .filter(b -> b.getJSONArray("entry") != null && !b.getJSONArray("entry").isEmpty()
                        && value.equals(b.getJSONArray("entry").getJSONObject(0).getString(field)))
                .findFirst().orElseThrow();
    }

    @Test
    void booksPayableAndReceivableForReceivedAmountAndFlagsReceipts() {
        long customer = store("bd_customer", Map.of("number", "C-DC3001", "name", "王五", "type", "4"));
        store("bip_ordercheck", Map.of("billno", "DC-3001", "bip_customer", customer, "org", 101));
        // The receipt also has a row for DC-OTHER (999), which must not be counted in the booked
        // amount.
        long first = store("cas_recbill", Map.of("org", 101, "payer", customer, "entry", List.of(
                Map.of("e_corebillno", "DC-3001", "e_actamt", 10000, "bip_textfield", "VIN-A"),
                Map.of("e_corebillno", "DC-OTHER", "e_actamt", 999, "bip_textfield", "VIN-X"))));
        long second = store("cas_recbill", Map.of("org", 101, "payer", customer, "entry", List.of(
                Map.of("e_corebillno", "DC-3001", "e_actamt", 5000, "bip_textfield", "VIN-B"))));

        JSONObject answer = change("DC-3001", "C-DC3001");
        assertTrue(answer.getBooleanValue("status"), answer.toJSONString());

        JSONObject payable = billWithEntry("ap_finapbill", "corebillno", "DC-3001");
        assertEquals("C", payable.getString("billstatus"));
        assertEquals(101, payable.getJSONObject("org").getIntValue("id"));
        // The payable counterparty is "C10020", not the order's customer, so the controller
        // resolves it separately.
        assertEquals("C10020", payable.getJSONObject("asstact").getString("number"));
        assertTrue(payable.getBooleanValue("isdeliverychangebuild"));
        assertEquals(1783255780082862080L, payable.getJSONObject("payproperty").getLongValue("id"));
        JSONObject payableRow = payable.getJSONArray("entry").getJSONObject(0);
        // 10000 from the first receipt plus 5000 from the second gives 15000; the 999 row is left
        // out. compareTo ignores BigDecimal scale.
        assertEquals(0, new BigDecimal("15000").compareTo(payableRow.getBigDecimal("price")));
        // The expected VIN is VIN-B from the second receipt, not VIN-A from the first.
        assertEquals("VIN-B", payableRow.getString("bip_snnumber"));

        JSONObject receivable = billWithEntry("ar_finarbill", "e_corebillno", "DC-3001");
        assertEquals("C", receivable.getString("billstatus"));
        // The receivable is booked in org 102 for both org and payorg, while the payable stays in
        // the order's org 101.
        assertEquals(102, receivable.getJSONObject("org").getIntValue("id"));
        assertEquals(102, receivable.getJSONObject("payorg").getIntValue("id"));
        assertEquals(503272215320499200L, receivable.getJSONObject("payproperty").getLongValue("id"));
        assertEquals("C0002", receivable.getJSONObject("asstact").getString("number"));
        assertEquals(0, new BigDecimal("15000").compareTo(receivable.getJSONArray("entry").getJSONObject(0).getBigDecimal("e_unitprice")));

        assertTrue(find("cas_recbill", first).getBooleanValue("isdeliverychanged"));
        // Both receipts are flagged, even the one that also holds a DC-OTHER row.
        assertTrue(find("cas_recbill", second).getBooleanValue("isdeliverychanged"));

        JSONObject again = change("DC-3001", "C-DC3001");
        assertFalse(again.getBooleanValue("status"));
        // Flagged receipts no longer count, so repeating the change finds none and is refused with
        // the customer's name in the message.
        assertEquals("未查询到该客户销售收款单！王五", again.getString("message"));
    }

    /** Only receipts of the changed order are flagged; an order without receipt rows, or whose receivable cannot be booked, books nothing. */
    @Test
    void flagsOnlyTheOrdersReceiptsAndBooksNothingOnFailure() {
        long customer = store("bd_customer", Map.of("number", "C-DC3004", "name", "王五", "type", "4"));
        for (String order : List.of("DC-3004", "DC-3005")) {
            store("bip_ordercheck", Map.of("billno", order, "bip_customer", customer, "org", 101));
        }
        long other = store("cas_recbill", Map.of("org", 101, "payer", customer, "entry", List.of(
                Map.of("e_corebillno", "DC-3006", "e_actamt", 800, "bip_textfield", "VIN-D"))));
        // DC-3005 has no receipt rows, so the change fails, and the DC-3006 receipt of the same
        // customer stays unflagged.
        assertFalse(change("DC-3005", "C-DC3004").getBooleanValue("status"));
        assertFalse(find("cas_recbill", other).getBooleanValue("isdeliverychanged"));
        store("cas_recbill", Map.of("org", 101, "payer", customer, "entry", List.of(
                Map.of("e_corebillno", "DC-3004", "e_actamt", 700, "bip_textfield", "VIN-C"))));
        // Once DC-3004 has a receipt the change succeeds, and the DC-3006 receipt is still
        // unflagged.
        assertTrue(change("DC-3004", "C-DC3004").getBooleanValue("status"));
        assertFalse(find("cas_recbill", other).getBooleanValue("isdeliverychanged"));

        long former = store("bd_customer", Map.of("number", "C-DC3007", "name", "王五", "type", "4"));
        // Org 30001 has no counterparty, so the change is refused with the message below.
        store("bip_ordercheck", Map.of("billno", "DC-3007", "bip_customer", former, "org", 30001));
        store("cas_recbill", Map.of("org", 30001, "payer", former, "entry", List.of(
                Map.of("e_corebillno", "DC-3007", "e_actamt", 600, "bip_textfield", "VIN-E"))));
        JSONObject answer = change("DC-3007", "C-DC3007");
        assertEquals("未查询到对应往来户！智选测试（保定）汽车销售有限公司", answer.getString("message"));
        for (String entity : List.of("ap_finapbill", "ar_finarbill")) {
            // Whole-JSON text search: no payable or receivable may mention the failed orders.
            assertTrue(data(entity).stream().noneMatch(b -> b.toJSONString().contains("DC-3005") || b.toJSONString().contains("DC-3007")), entity);
        }
    }

    /** The request's declared constraints are checked before the controller runs: nothing is booked. */
    @Test
    void missingRequiredFieldIsRefusedBeforeAnyBill() {
        // The customer number is null and bip_customername is removed. The answer must name the
        // missing field with errorCode "400" and book nothing.
        Map<String, Object> body = body("DC-3003", null);
        body.remove("bip_customername");
        JSONObject answer = postObject("/kapi/DeliveryCenterChange/change", body);
        assertFalse(answer.getBooleanValue("status"));
        assertEquals("400", answer.getString("errorCode"));
        assertTrue(answer.getString("message").contains("bip_customername"), answer.getString("message"));
        for (String entity : List.of("ap_finapbill", "ar_finarbill")) {
            assertTrue(data(entity).stream().noneMatch(b -> b.toJSONString().contains("DC-3003")), entity);
        }
    }

    @Test
    void unknownCustomerIsAFailAnswer() {
        // An unknown customer number gets a "-1" refusal with the posted customer name appended.
        JSONObject answer = change("DC-3002", "C-NONE");
        assertFalse(answer.getBooleanValue("status"));
        assertEquals("-1", answer.getString("errorCode"));
        assertEquals("未查询到对应客户！王五", answer.getString("message"));
    }
}
