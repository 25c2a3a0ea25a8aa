/*
 * Posts to /kapi/estimatedReceivable/save and finds the resulting ar_busbill by the ticket number
 * of its first row. Each test seeds the ER-4001 order check first and uses ticket numbers no other
 * test uses, because bills saved by other tests stay in the shared data. A save resolves the orgs,
 * the customer, materials, core bill types and tax rate, and stores one audited bill with a row
 * per posted line. An unknown org or material is refused and saves nothing.
 */
package bip.gwm.ar.webapi;

import static bip.gwm.RunnerTestSupport.data;
import static bip.gwm.RunnerTestSupport.postObject;
import static bip.gwm.RunnerTestSupport.store;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/** EstimatedReceivableController.save. */
class EstimatedReceivableControllerTest {

    /**
     * Uses the org name as the receiving org too, so org and recorg resolve to the same number.
     */
    private static JSONObject post(String orgName, List<Map<String, Object>> rows) {
        return post(orgName, orgName, rows);
    }

    private static JSONObject post(String orgName, String recorg, List<Map<String, Object>> rows) {
        Map<String, Object> body = new HashMap<>();
        body.put("org_name", orgName);
        // billtype "2" is expected to be stored as the id 742021390374306816, checked below.
        body.put("billtype", "2");
        body.put("bizdate", "2024-05-10");
        body.put("asstact_name", "张三");
        body.put("recorg", recorg);
        body.put("payproperty", "BD-0006");
        body.put("recamount", 212);
        body.put("billentry", rows);
        return postObject("/kapi/estimatedReceivable/save", body);
    }

    /**
     * A default row has no material, no core bill type and only a tax-inclusive unit price of 106;
     * tests add the other fields.
     */
    private static Map<String, Object> row(String tickets) {
        Map<String, Object> row = new HashMap<>();
        row.put("e_corebillno", "ER-4001");
        row.put("e_taxunitprice", 106);
        row.put("bip_tickets_number", tickets);
        return row;
    }

    /**
     * Bills are told apart only by their first row's ticket number, so a bill whose extra rows use
     * a ticket number is not found by that number.
     */
    private static List<JSONObject> billsWithTickets(String tickets) {
        return data("ar_busbill").stream()
                .filter(b -> tickets.equals(b.getJSONArray("entry").getJSONObject(0).getString("bip_tickets_number"))).toList();
    }

    @Test
    void savesAuditedBillWithOneRowPerLine() {
        store("bip_ordercheck", Map.of("billno", "ER-4001", "bip_customer", 300, "org", 101));
        Map<String, Object> second = row("GD-4002");
        second.put("e_material", "CAR00001");
        second.put("e_corebilltype", "2");
        second.put("e_unitprice", 100);

        JSONObject answer = post("长城汽车销售有限公司", List.of(row("GD-4001"), second));
        assertTrue(answer.getBooleanValue("status"), answer.toJSONString());

        // Both lines end up in the one bill found by the first row's ticket, GD-4001.
        JSONObject bill = billsWithTickets("GD-4001").get(0);
        assertEquals("C", bill.getString("billstatus"));
        assertEquals("1001", bill.getJSONObject("org").getString("number"));
        assertEquals("1001", bill.getJSONObject("recorg").getString("number"));
        assertEquals("C0001", bill.getJSONObject("asstact").getString("number"));
        assertEquals("BD-0006", bill.getJSONObject("payproperty").getString("number"));
        // No due date is posted; the stored duedate equals bizdate.
        assertEquals(bill.getString("bizdate"), bill.getString("duedate"));
        assertEquals(742021390374306816L, bill.getLongValue("billtype"));
        JSONArray rows = bill.getJSONArray("entry");
        assertEquals(2, rows.size());
        // A row without e_material gets ZFW00001.
        assertEquals("ZFW00001", rows.getJSONObject(0).getJSONObject("e_material").getString("number"));
        // A missing core bill type becomes sm_salorder, while "2" on the second row becomes
        // conm_salcontract.
        assertEquals("sm_salorder", rows.getJSONObject(0).getString("e_corebilltype"));
        // Tax rate V6 is set on the row, although none is posted.
        assertEquals("V6", rows.getJSONObject(0).getJSONObject("taxrateid").getString("number"));
        assertEquals("CAR00001", rows.getJSONObject(1).getJSONObject("e_material").getString("number"));
        assertEquals("conm_salcontract", rows.getJSONObject(1).getString("e_corebilltype"));
        assertEquals(100, rows.getJSONObject(1).getIntValue("e_unitprice"));
        assertEquals(106, rows.getJSONObject(0).getIntValue("e_taxunitprice"));
    }

    /** The named receiving org is stored, and a row's pre-tax unit price leaves the bill not tax-inclusive. */
    @Test
    void storesNamedReceivingOrgAndPreTaxPrice() {
        store("bip_ordercheck", Map.of("billno", "ER-4001", "bip_customer", 300, "org", 101));
        Map<String, Object> row = row("GD-4005");
        row.put("e_unitprice", 100);
        // The receiving org has its own name here, so recorg resolves to 2001 while org stays
        // 1001.
        JSONObject answer = post("长城汽车销售有限公司", "长城智选（重庆）汽车销售有限公司", List.of(row));
        assertTrue(answer.getBooleanValue("status"), answer.toJSONString());

        JSONObject bill = billsWithTickets("GD-4005").get(0);
        assertEquals("1001", bill.getJSONObject("org").getString("number"));
        assertEquals("2001", bill.getJSONObject("recorg").getString("number"));
        // A posted pre-tax e_unitprice of 100 leaves isincludetax false.
        assertFalse(bill.getBooleanValue("isincludetax"));
        assertEquals(100, bill.getJSONArray("entry").getJSONObject(0).getIntValue("e_unitprice"));
    }

    @Test
    void unknownOrgOrMaterialIsAFailAnswerAndSavesNothing() {
        store("bip_ordercheck", Map.of("billno", "ER-4001", "bip_customer", 300, "org", 101));
        JSONObject noOrg = post("不存在的公司", List.of(row("GD-4003")));
        assertFalse(noOrg.getBooleanValue("status"));
        // The unknown org name is appended to the message.
        assertEquals("未查询到对应组织！不存在的公司", noOrg.getString("message"));

        Map<String, Object> unknown = row("GD-4004");
        unknown.put("e_material", "NOPE");
        JSONObject noMaterial = post("长城汽车销售有限公司", List.of(unknown));
        assertFalse(noMaterial.getBooleanValue("status"));
        assertEquals("物料不存在！NOPE", noMaterial.getString("message"));
        // The material refusal comes before any save, so no bill holds GD-4004.
        assertTrue(billsWithTickets("GD-4004").isEmpty());
    }
}
