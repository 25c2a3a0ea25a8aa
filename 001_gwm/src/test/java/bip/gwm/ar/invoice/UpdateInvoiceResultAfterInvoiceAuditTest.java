/*
 * Runs the audit and unaudit operations on ar_invoice through the runner's /op endpoint, then
 * checks the bill's bip_codstatus and the requests logged at /cod/received. Types "085" and "12"
 * are sent; an accepted send sets "1", a refused one "0". Re-auditing resends only a bill that was
 * refused. Type "99" is never sent and its status stays null. A separate test expects an audit
 * that fails in the plug-in to leave the stored bill identical.
 */
package bip.gwm.ar.invoice;

import static bip.gwm.RunnerTestSupport.find;
import static bip.gwm.RunnerTestSupport.get;
import static bip.gwm.RunnerTestSupport.post;
import static bip.gwm.RunnerTestSupport.postObject;
import static bip.gwm.RunnerTestSupport.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/** UpdateInvoiceResultAfterInvoiceAudit, op audit on ar_invoice, with CODUtils. */
class UpdateInvoiceResultAfterInvoiceAuditTest {

    private static long invoice(String billno, String type, String invoiceno) {
        // Each bill gets an empty invoicecode and one entry whose core bill number is "CO-" plus
        // the billno, with 1130 including 130 tax.
        return save("ar_invoice", Map.of("billno", billno, "invoicetypef7", Map.of("number", type), "invoiceno", invoiceno,
                "invoicecode", "", "entry", List.of(Map.of("e_corebillno", "CO-" + billno, "e_recamount", 1130, "e_tax", 130))));
    }

    /**
     * The operations are posted one by one in the given order, for example "unaudit" then "audit".
     * The status is read after the last one.
     */
    private static String codstatus(long id, String... ops) {
        for (String op : ops) {
            post("/op/ar_invoice/" + op, Map.of("ids", List.of(id)));
        }
        return find("ar_invoice", id).getString("bip_codstatus");
    }

    /** What COD received for this bill, in order. */
    private static List<JSONObject> received(String billno) {
        // The log is filtered by the request's billNo and keeps the order in which requests
        // arrived.
        return ((JSONArray) get("/cod/received")).stream().map(o -> (JSONObject) o)
                .filter(o -> billno.equals(o.getJSONObject("request").getString("billNo"))).toList();
    }

    @Test
    void listedTypesAreSentToCodUntilItAccepts() {
        long sent = invoice("INV-1901", "085", "24130000000000001901");
        assertEquals("1", codstatus(sent, "audit"));
        List<JSONObject> got = received("INV-1901");
        assertEquals(1, got.size());
        JSONObject request = got.get(0).getJSONObject("request");
        assertEquals("CO-INV-1901", request.getString("coreBillNo"));
        assertEquals("24130000000000001901", request.getString("invoiceNo"));
        assertEquals("085", request.getString("invoiceType"));
        assertEquals(1130, request.getIntValue("totalAmount"));
        // amount is the pre-tax value: 1130 total minus 130 tax gives 1000.
        assertEquals(1000, request.getIntValue("amount"));
        assertEquals("1", codstatus(sent, "unaudit", "audit"));
        // Unaudit then audit after acceptance keeps status "1" and adds no request, so an accepted
        // bill is not sent again.
        assertEquals(1, received("INV-1901").size());

        // An empty invoice number gets a refusal, which is stored as "0".
        long refused = invoice("INV-1902", "12", "");
        assertEquals("0", codstatus(refused, "audit"));
        assertFalse(received("INV-1902").get(0).getJSONObject("answer").getBooleanValue("success"));
        save("ar_invoice", Map.of("id", refused, "invoiceno", "24130000000000001902"));
        assertEquals("1", codstatus(refused, "unaudit", "audit"));
        // Two requests: the refused first send and the accepted resend after the number was filled
        // in.
        assertEquals(2, received("INV-1902").size());

        long other = invoice("INV-1903", "99", "24130000000000001903");
        // Type "99" is not a listed type, so no status is written and nothing is sent.
        assertNull(codstatus(other, "audit"));
        assertTrue(received("INV-1903").isEmpty());
    }

    /** A plug-in that throws in the operation's transaction rolls the audit back; the failure is answered. */
    @Test
    void auditThatFailsInThePluginLeavesTheInvoiceAsItWas() {
        // This bill has no invoice type and no tax, unlike the helper's bills; the test expects
        // its audit to be answered as a failure.
        long id = save("ar_invoice", Map.of("billno", "INV-1904", "invoiceno", "24130000000000001904",
                "entry", List.of(Map.of("e_recamount", 1130))));
        JSONObject before = find("ar_invoice", id);
        JSONObject answer = postObject("/op/ar_invoice/audit", Map.of("ids", List.of(id)));
        assertFalse(answer.getBooleanValue("status"));
        // The whole stored JSON is compared, so any field the failed audit left changed, including
        // billstatus or bip_codstatus, fails this.
        assertEquals(before, find("ar_invoice", id));
    }
}
