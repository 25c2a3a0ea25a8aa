/*
 * Posts bills through the host's save API and checks what the save plugins filled in or refused
 * for outbound orders, payment slips and receipts. Each test first stores an order-check record
 * whose billno matches a row's core bill number, and the saved bill is expected to carry that
 * record's customer and organization. Successful saves are read back with find, while refused
 * saves go through saveAnswer so their status and message can be checked. The paymentSlip and
 * receipt builders produce a valid bill, which single tests then change one field at a time.
 */
package bip.gwm.scm.plugin;

import static bip.gwm.RunnerTestSupport.data;
import static bip.gwm.RunnerTestSupport.find;
import static bip.gwm.RunnerTestSupport.postObject;
import static bip.gwm.RunnerTestSupport.save;
import static bip.gwm.RunnerTestSupport.store;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/** OutboundOrderPlugin, PaymentSlipsPlugin, ReceiptsPlugin through the host's save API. */
class BillSavePluginTest {

    /**
     * Wraps one bill map in the save API's data list and returns the raw answer, so a refused save
     * can be checked by its status and message.
     */
    private static JSONObject saveAnswer(String entity, Map<String, Object> map) {
        return postObject("/kapi/" + entity + "/save", Map.of("data", List.of(map)));
    }

    /**
     * Reads the number of a reference field that comes back as a nested object, such as customer,
     * org or a row's warehouse.
     */
    private static String refNumber(JSONObject obj, String field) {
        return obj.getJSONObject(field).getString("number");
    }

    @Test
    void outboundOrderGetsCustomerFromOrderCheckAndDefaults() {
        // The order check ties core bill OB-1501 to customer id 300 and org id 101; the saved bill
        // is expected to show customer C0001 and org 1001 instead of the customer name that was
        // sent.
        store("bip_ordercheck", Map.of("billno", "OB-1501", "bip_customer", 300, "org", 101));
        Map<String, Object> bill = new HashMap<>();
        bill.put("bizorg", Map.of("name", "长城汽车销售有限公司"));
        bill.put("customer", Map.of("name", "张三"));
        bill.put("billentry", List.of(Map.of("mainbillnumber", "OB-1501")));
        // Only the sales org name, a customer name and the row's core bill number are sent, so
        // invscheme, currency, tax rate, warehouse, line type and car type all have to be filled
        // in by the save.
        JSONObject out = find("im_saloutbill", save("im_saloutbill", bill));
        assertEquals("C0001", refNumber(out, "customer"));
        assertEquals("1001", refNumber(out, "org"));
        assertEquals("210", refNumber(out, "invscheme"));
        assertEquals("CNY", refNumber(out, "settlecurrency"));
        JSONObject row = out.getJSONArray("billentry").getJSONObject(0);
        assertEquals("V13", refNumber(row, "taxrateid"));
        assertEquals("CK10050", refNumber(row, "warehouse"));
        assertEquals("010", refNumber(row, "linetype"));
        assertEquals("1", row.getString("bip_cars_type"));

        // A row that already carries a tax rate and a car type keeps them, so the row defaults do
        // not overwrite values that were given.
        bill.put("billentry", List.of(Map.of("mainbillnumber", "OB-1501", "taxrateid", Map.of("number", "V6"), "bip_cars_type", "2")));
        row = find("im_saloutbill", save("im_saloutbill", bill)).getJSONArray("billentry").getJSONObject(0);
        assertEquals("V6", refNumber(row, "taxrateid"));
        assertEquals("2", row.getString("bip_cars_type"));
    }

    /**
     * Builds a collection-type 3 payment slip whose payee bank account number is also the number
     * the payee customer is created under; payeebank is left out when null so the missing-bank
     * refusal can be reached.
     */
    private static Map<String, Object> paymentSlip(Map<String, Object> payeebank) {
        Map<String, Object> bill = new HashMap<>();
        bill.put("org", Map.of("name", "长城汽车销售有限公司"));
        bill.put("bip_collection_type", "3");
        bill.put("payeebanknum", "6217000010001601");
        if (payeebank != null) {
            bill.put("payeebank", payeebank);
        }
        bill.put("itempayee", Map.of("name", "李四"));
        bill.put("entry", List.of(Map.of("bip_basedatafield2kehu", Map.of("name", "张三"),
                "e_corebillno", "PS-1601", "e_actamt", new BigDecimal("1200.50"))));
        return bill;
    }

    @Test
    void paymentSlipCreatesAuditedPayeeCustomerAndDefaultsPayerAccount() {
        store("bip_ordercheck", Map.of("billno", "PS-1601", "bip_customer", 300, "org", 101));
        // Without a payee bank the save is refused with the bank-required message.
        JSONObject noBank = saveAnswer("cas_paybill", paymentSlip(null));
        assertFalse(noBank.getBooleanValue("status"));
        assertEquals("收款银行不能为空！", noBank.getString("message"));
        // A payee and row customer name with no matching customer, still on core bill PS-1601,
        // makes the save fail with the buyer-not-found message followed by that name.
        Map<String, Object> noCheck = paymentSlip(Map.of("number", "BANK01"));
        noCheck.put("itempayee", Map.of("name", "王五"));
        noCheck.put("entry", List.of(Map.of("bip_basedatafield2kehu", Map.of("name", "王五"), "e_corebillno", "PS-1601", "e_actamt", new BigDecimal("10.00"))));
        JSONObject noCheckAnswer = saveAnswer("cas_paybill", noCheck);
        assertFalse(noCheckAnswer.getBooleanValue("status"));
        assertEquals("未查询到购买方！王五", noCheckAnswer.getString("message"));

        // The valid slip creates a customer numbered by the payee account, named after the item
        // payee, audited (status C) and owned by org 1000, and the bill's payee and item payee
        // both point at it.
        JSONObject bill = find("cas_paybill", save("cas_paybill", paymentSlip(Map.of("number", "BANK01"))));
        JSONObject payee = data("bd_customer").stream()
                .filter(c -> "6217000010001601".equals(c.getString("number"))).findFirst().orElseThrow();
        assertEquals("李四", payee.getString("name"));
        assertEquals("C", payee.getString("billstatus"));
        assertEquals("1000", refNumber(payee, "createorg"));

        assertEquals(payee.getLongValue("id"), bill.getJSONObject("payee").getLongValue("id"));
        assertEquals(payee.getLongValue("id"), bill.getJSONObject("itempayee").getLongValue("id"));
        assertEquals("李四", bill.getString("payeename"));
        assertEquals("中国工商银行保定分行", bill.getString("payeebankname"));
        assertEquals("BANK01", bill.getString("recbanknumber"));
        assertEquals("JSFS04", refNumber(bill, "settletype"));
        assertEquals("FKBS01", refNumber(bill, "paymentidentify"));
        // The bill is marked as a personal payment, its description is the refund prefix plus the
        // payee name, and the payer account and bank are filled in although none was sent.
        assertTrue(bill.getBooleanValue("ispersonpay"));
        assertEquals("超额退款李四", bill.getString("description"));
        assertEquals("6222000033335555", bill.getJSONObject("payeracctbank").getString("number"));
        assertEquals("中国建设银行保定分行", bill.getJSONObject("payerbank").getString("name"));
        JSONObject row = bill.getJSONArray("entry").getJSONObject(0);
        // The payable amount copies the actual amount; compareTo is used so that scale differences
        // such as 1200.50 against 1200.5 do not fail the check.
        assertEquals(0, new BigDecimal("1200.50").compareTo(row.getBigDecimal("e_payableamt")));
        assertEquals("C0001", refNumber(row, "bip_basedatafield2kehu"));
        assertEquals("1001", refNumber(row, "settleorg"));

        // An integer actual amount (1200) is accepted too and still gives a payable amount equal
        // to 1200.
        Map<String, Object> wholeAmount = paymentSlip(Map.of("number", "BANK01"));
        wholeAmount.put("entry", List.of(Map.of("bip_basedatafield2kehu", Map.of("name", "张三"), "e_corebillno", "PS-1601", "e_actamt", 1200)));
        row = find("cas_paybill", save("cas_paybill", wholeAmount)).getJSONArray("entry").getJSONObject(0);
        assertEquals(0, new BigDecimal("1200").compareTo(row.getBigDecimal("e_payableamt")));
    }

    /**
     * Builds a collection-type 1 receipt with one row carrying the given trade serial and a
     * bip_snnumber value; inneraccount is omitted when null so the default-account path runs.
     */
    private static Map<String, Object> receipt(String serial, Map<String, Object> inneraccount) {
        Map<String, Object> bill = new HashMap<>();
        bill.put("org", Map.of("name", "长城汽车销售有限公司"));
        bill.put("bip_collection_type", "1");
        if (inneraccount != null) {
            bill.put("inneraccount", inneraccount);
        }
        bill.put("entry", List.of(Map.of("e_corebillno", "RC-1701", "e_actamt", new BigDecimal("500.00"),
                "bip_trade_serial", serial, "bip_snnumber", "VIN1701")));
        return bill;
    }

    @Test
    void receiptGetsPayerAndDefaultAccountAndRefusesRepeatedSerial() {
        store("bip_ordercheck", Map.of("billno", "RC-1701", "bip_customer", 300, "org", 101));
        // With no account given, the receipt takes account 6222000033334444 as both inner and bank
        // account, the payer comes from the order check's customer id 300, and the bip_snnumber
        // value is copied into the row's text field.
        JSONObject bill = find("cas_recbill", save("cas_recbill", receipt("TS-1701", null)));
        assertEquals("6222000033334444", refNumber(bill, "inneraccount"));
        assertEquals("6222000033334444", refNumber(bill, "accountbank"));
        assertEquals("中国工商银行保定分行", bill.getJSONObject("payeebank").getString("name"));
        assertEquals(300, bill.getJSONObject("payer").getIntValue("id"));
        assertEquals("张三", bill.getString("payername"));
        assertEquals("C0001", refNumber(bill, "customerf7"));
        assertEquals("C0001", refNumber(bill, "itempayer"));
        assertEquals("101", refNumber(bill, "receivingtype"));
        // The business date set by the save must lie after the current time.
        assertTrue(bill.getDate("bizdate").after(new Date()));
        JSONObject row = bill.getJSONArray("entry").getJSONObject(0);
        assertEquals("VIN1701", row.getString("bip_textfield"));
        assertEquals("1001", refNumber(row, "e_settleorg"));

        // Saving a second receipt with the same trade serial is refused, and the message names
        // that serial.
        JSONObject repeated = saveAnswer("cas_recbill", receipt("TS-1701", null));
        assertFalse(repeated.getBooleanValue("status"));
        assertEquals("交易流水号:TS-1701已存在,无法生成收款单！", repeated.getString("message"));

        // A new serial with an explicit inner account keeps that account, and the payee bank
        // follows it instead of the default.
        JSONObject given = find("cas_recbill", save("cas_recbill", receipt("TS-1702", Map.of("number", "6222000033335555"))));
        assertEquals("6222000033335555", refNumber(given, "inneraccount"));
        assertEquals("中国建设银行保定分行", given.getJSONObject("payeebank").getString("name"));
    }
}
