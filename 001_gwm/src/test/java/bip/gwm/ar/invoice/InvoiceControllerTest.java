/*
 * Exercises the invoice save endpoint end to end through RunnerTestSupport. Each test first seeds
 * a bip_ordercheck bill under the core bill number, then posts a flat invoice map and reads back
 * either the stored ar_invoice or the fail answer. The first test then waits for the background
 * audit, adds the invoice number and code to the audited bill, and waits for a single audited
 * ar_finarbill whose sourcebillno is the invoice's billno. The other tests cover red invoices and
 * the refusal messages, in the order the controller checks them.
 */
package bip.gwm.ar.invoice;

import static bip.gwm.RunnerTestSupport.await;
import static bip.gwm.RunnerTestSupport.data;
import static bip.gwm.RunnerTestSupport.find;
import static bip.gwm.RunnerTestSupport.postObject;
import static bip.gwm.RunnerTestSupport.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/** InvoiceController.save. */
class InvoiceControllerTest {

    /** A blue invoice of type 4 for the buyer of order CO-5xxx. */
    private static Map<String, Object> invoice(String coreBillNo, String buyer, String material) {
        // A fresh HashMap is returned so callers can put and remove fields; an immutable Map.of
        // would make the red and special variants throw UnsupportedOperationException.
        Map<String, Object> m = new HashMap<>();
        m.put("applydate", "2024-06-03");
        m.put("redinvoice", 0);
        m.put("org_name", "长城汽车股份有限公司");
        m.put("asstact_name", buyer);
        m.put("e_corebillno", coreBillNo);
        m.put("drawer", "李四");
        m.put("e_material", material);
        m.put("invoicetypef7", "4");
        // Blue amounts are positive: 1130 including 130 tax. The red variant negates both.
        m.put("e_recamount", 1130);
        m.put("e_tax", 130);
        m.put("snnumber", "LGWEF4A55NH005001");
        return m;
    }

    /**
     * A refusal is a fail answer with status false, errorCode "-1" and exactly the given message,
     * so any change to the controller's wording breaks these checks.
     */
    private static void assertFails(String message, Map<String, Object> input) {
        JSONObject answer = postObject("/kapi/invoice/save", input);
        assertFalse(answer.getBooleanValue("status"));
        assertEquals("-1", answer.getString("errorCode"));
        assertEquals(message, answer.getString("message"));
    }

    @Test
    void savesSubmitsThenAuditsAndPushesOnceTheInvoiceNumberIsThere() throws Exception {
        save("bip_ordercheck", Map.of("billno", "CO-5001", "bip_customer", Map.of("number", "C0001")));
        JSONObject answer = postObject("/kapi/invoice/save", invoice("CO-5001", "张三", "ZFW00001"));
        assertTrue(answer.getBooleanValue("status"), answer.toJSONString());
        // The new bill's id is the first entry of successPkIds and is used for every later lookup.
        long id = answer.getJSONObject("data").getJSONArray("successPkIds").getLongValue(0);

        JSONObject bill = find("ar_invoice", id);
        assertEquals("C0001", bill.getJSONObject("asstact").getString("number"));
        // buyertin is not posted; the controller fills it from the buyer it resolves.
        assertEquals("130602199001011234", bill.getString("buyertin"));
        // The posted type "4" is stored as type number "27", so the controller maps the incoming
        // code rather than copying it.
        assertEquals("27", bill.getJSONObject("invoicetypef7").getString("number"));
        assertEquals("1000", bill.getJSONObject("org").getString("number"));
        JSONObject row = bill.getJSONArray("entry").getJSONObject(0);
        assertEquals("ZFW00001", row.getJSONObject("e_material").getString("number"));
        assertEquals(1130, row.getIntValue("e_recamount"));

        // Audited in the background; COD refuses it while it has no invoice number.
        assertTrue(await(10, () -> "0".equals(find("ar_invoice", id).getString("bip_codstatus"))));
        // Status "C" shows the audit itself went through even though the bip_codstatus check above
        // saw "0".
        assertEquals("C", find("ar_invoice", id).getString("billstatus"));
        // Only after the audited bill gets an invoice number and code does the push below appear,
        // hence the longer wait of 50.
        save("ar_invoice", Map.of("id", id, "invoiceno", "24130000000000005001", "invoicecode", "130000000"));

        String billno = bill.getString("billno");
        assertTrue(await(50, () -> data("ar_finarbill").stream()
                .anyMatch(o -> billno.equals(o.getString("sourcebillno")) && "C".equals(o.getString("billstatus")))));
        List<JSONObject> pushed = data("ar_finarbill").stream()
                .filter(o -> billno.equals(o.getString("sourcebillno"))).toList();
        // Exactly one pushed bill per source billno, so the background work must not push the same
        // invoice twice.
        assertEquals(1, pushed.size());
        assertEquals("BD-0006", pushed.get(0).getJSONObject("payproperty").getString("number"));
        assertEquals("C0001", pushed.get(0).getJSONObject("asstact").getString("number"));
        assertEquals(1130, pushed.get(0).getJSONArray("entry").getJSONObject(0).getIntValue("e_recamount"));
    }

    @Test
    void redInvoiceOfACompanyTakesItsTaxNumberAndTheOrgsInvoiceType() {
        save("bip_ordercheck", Map.of("billno", "CO-5002", "bip_customer", Map.of("number", "C0002")));
        Map<String, Object> red = invoice("CO-5002", "保定某某汽车贸易有限公司", "CAR00001");
        red.put("redinvoice", 1);
        red.put("org_name", "长城汽车销售有限公司");
        // With no posted type, the expected type "085" has to come from the org named in org_name.
        red.remove("invoicetypef7");
        red.put("blueinvoicecode", "130000000");
        red.put("blueinvoiceno", "24130000000000004999");
        red.put("bip_chyy", 1);
        // Red invoices carry negative amounts, -1130 with -130 tax; the refusal test below shows
        // zero is rejected.
        red.put("e_recamount", -1130);
        red.put("e_tax", -130);
        red.put("bip_vehidenno", "LGWEF4A55NH005002");
        JSONObject answer = postObject("/kapi/invoice/save", red);
        assertTrue(answer.getBooleanValue("status"), answer.toJSONString());

        JSONObject bill = find("ar_invoice", answer.getJSONObject("data").getJSONArray("successPkIds").getLongValue(0));
        assertTrue(bill.getBooleanValue("redinvoice"));
        assertEquals("24130000000000004999", bill.getString("blueinvoiceno"));
        // This buyer is a company, so buyertin holds a tax number in place of the personal ID
        // number of the first test.
        assertEquals("91130600MA0000001A", bill.getString("buyertin"));
        assertEquals("085", bill.getJSONObject("invoicetypef7").getString("number"));
        JSONObject row = bill.getJSONArray("entry").getJSONObject(0);
        // Quantity comes out as -1 for the negative red amount, although no quantity is posted.
        assertEquals(-1, row.getIntValue("e_quantity"));
        assertEquals("LGWEF4A55NH005002", row.getString("bip_vehidenno"));
    }

    @Test
    void refusedInputsAnswerFail() {
        save("bip_ordercheck", Map.of("billno", "CO-5003", "bip_customer", Map.of("number", "C0001")));
        Map<String, Object> red = invoice("CO-5003", "张三", "ZFW00001");
        red.put("redinvoice", 1);
        // The first refusal is a red invoice without blueinvoicecode and blueinvoiceno.
        assertFails("红字发票蓝字发票代码和号码不能为空！", red);
        red.put("blueinvoicecode", "130000000");
        red.put("blueinvoiceno", "24130000000000004998");
        red.put("bip_chyy", 1);
        // With the blue fields and bip_chyy present, an amount of 0 is refused as not negative.
        red.put("e_recamount", 0);
        assertFails("红字发票价税合计金额必须为负数！", red);

        // The buyer name is looked up and, when not found, appended to the message.
        assertFails("未查询到购买方！王五", invoice("CO-5003", "王五", "ZFW00001"));
        Map<String, Object> special = invoice("CO-5003", "张三", "ZFW00001");
        special.put("invoicetypef7", "1");
        // Type "1" requires buyerbank, buyeracct, buyeraddr and buyertel; the next step supplies
        // them so the bank lookup is reached.
        assertFails("当为增值税专票时，购买方信息必填！", special);
        special.putAll(Map.of("buyerbank", "NOBANK", "buyeracct", "1", "buyeraddr", "保定", "buyertel", "1"));
        assertFails("该开户行不存在！NOBANK", special);
        Map<String, Object> noVin = invoice("CO-5003", "张三", "ZFW00001");
        noVin.put("invoicetypef7", "2");
        noVin.remove("snnumber");
        // Type "2" without snnumber is refused.
        assertFails("vin号不能为空！", noVin);
    }
}
