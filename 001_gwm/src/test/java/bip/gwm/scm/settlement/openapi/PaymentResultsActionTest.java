/*
 * Posts bank payment and refund notices and checks the bip_ordercheck bill each lands on, found by
 * the order number inside the note field's JSON string. Amounts arrive in cents and are stored in
 * currency units, payments as positive entries and refunds as negative ones. A notice already
 * recorded adds nothing. Both endpoints answer the same respCode for a recorded and a repeated
 * notice, and a different one for a notice that lacks its fields.
 */
package bip.gwm.scm.settlement.openapi;

import static bip.gwm.RunnerTestSupport.postObject;
import static bip.gwm.scm.settlement.openapi.DepositFixtures.tag;
import static bip.gwm.scm.settlement.openapi.DepositFixtures.where;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/** PaymentResults and RefundNotice: the bank's notices recorded on the order's bip_ordercheck. */
class PaymentResultsActionTest {

    /**
     * Returns data.respCode; the tests compare only this code, never the rest of the answer.
     */
    private static String respCode(String path, Map<String, Object> notice) {
        return postObject(path, notice).getJSONObject("data").getString("respCode");
    }

    /**
     * Asserts exactly one order check per order number, so a repeated notice that created a second
     * bill fails here before the entries are counted.
     */
    private static JSONArray entries(String orderNo) {
        List<JSONObject> checks = where("bip_ordercheck", "billno", orderNo);
        assertEquals(1, checks.size());
        return checks.get(0).getJSONArray("entryentity");
    }

    /**
     * orderId is what the repeat test reuses to send the same payment twice. cmbOrderId is built
     * from it and is stored as the entry's bip_accountserial.
     */
    private static Map<String, Object> payment(String orderNo, String orderId, String amountInCents) {
        return Map.of("note", "{\"orderNo\":\"" + orderNo + "\"}", "orderId", orderId, "cmbOrderId", "CMB" + orderId,
                "trnAmt", amountInCents, "merchId", "M001", "payAccNo", "6217000000000001", "payAccName", "张三",
                "trnStatus", "S");
    }

    @Test
    void paymentNoticeCreatesTheOrderCheckAddsEntriesAndIgnoresARepeat() {
        String orderNo = "PAY-" + tag();
        // The first notice creates the order check itself: unaudited, under org 1000 and with
        // creator 25000. 12345 cents is stored as 123.45 CNY with type 100.
        assertEquals("LX11C000", respCode("/kapi/PaymentResults", payment(orderNo, "A" + orderNo, "12345")));
        JSONObject check = where("bip_ordercheck", "billno", orderNo).get(0);
        assertEquals("A", check.getString("billstatus"));
        assertEquals("1000", check.getJSONObject("org").getString("number"));
        assertEquals(25000L, check.getJSONObject("creator").getLongValue("id"));
        JSONObject first = entries(orderNo).getJSONObject(0);
        assertEquals(0, new BigDecimal("123.45").compareTo(first.getBigDecimal("bip_amount")));
        assertEquals("CMBA" + orderNo, first.getString("bip_accountserial"));
        assertEquals("100", first.getString("bip_type"));
        assertEquals("CNY", first.getJSONObject("bip_currency").getString("number"));

        // A different orderId adds a second entry, 500 cents stored as 5. Resending the first
        // notice leaves the count at two.
        assertEquals("LX11C000", respCode("/kapi/PaymentResults", payment(orderNo, "B" + orderNo, "500")));
        assertEquals("LX11C000", respCode("/kapi/PaymentResults", payment(orderNo, "A" + orderNo, "12345")));
        JSONArray rows = entries(orderNo);
        assertEquals(2, rows.size());
        assertEquals(0, new BigDecimal("5").compareTo(rows.getJSONObject(1).getBigDecimal("bip_amount")));
    }

    @Test
    void refundNoticeAddsANegativeEntryOnceAndABadNoticeIsAParameterError() {
        String orderNo = "RFD-" + tag();
        // The payment of 20000 cents creates the order check and its first entry, so the refund
        // becomes the second row.
        respCode("/kapi/PaymentResults", payment(orderNo, "P" + orderNo, "20000"));
        Map<String, Object> refund = Map.of("note", "{\"orderNo\":\"" + orderNo + "\"}", "rfdAmt", "5050",
                "rfdSerial", "R" + orderNo, "accountSerial", "AS" + orderNo, "merchId", "M001");
        assertEquals("LX11C000", respCode("/kapi/RefundNotice", refund));
        // The identical refund is sent twice and still yields one refund row. 5050 cents is stored
        // as -50.5 with type 101 and the refund serial.
        assertEquals("LX11C000", respCode("/kapi/RefundNotice", refund));
        JSONArray rows = entries(orderNo);
        assertEquals(2, rows.size());
        JSONObject entry = rows.getJSONObject(1);
        assertEquals("101", entry.getString("bip_type"));
        assertEquals(0, new BigDecimal("-50.5").compareTo(entry.getBigDecimal("bip_amount")));
        assertEquals("R" + orderNo, entry.getString("bip_rfdserial"));

        // A refund carrying only the note has no amount or serials. It is answered with a
        // different code and not recorded.
        assertEquals("LX11C901", respCode("/kapi/RefundNotice", Map.of("note", "{\"orderNo\":\"" + orderNo + "\"}")));
    }
}
