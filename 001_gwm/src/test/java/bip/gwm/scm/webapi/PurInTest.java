/*
 * Posts purchase inbound bills to /kapi/purin/save and checks the saved im_purinbill and any
 * im_saloutbill pushed from it. Storage type 1 takes the organisation and supplier from mappings
 * and pushes no sale outbound bill. Types 2 and 3 keep the posted organisation and push one
 * audited sale outbound bill under the supplier's company. The constants and the purin and
 * savedBill helpers are package-visible, so DockingOMTest saves bills the same way.
 */
package bip.gwm.scm.webapi;

import static bip.gwm.RunnerTestSupport.data;
import static bip.gwm.RunnerTestSupport.find;
import static bip.gwm.RunnerTestSupport.postObject;
import static bip.gwm.RunnerTestSupport.store;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/** PurIn.save, POST /kapi/purin/save, with storage types 1, 2 and 3 and its failure answers. */
class PurInTest {
    /**
     * These names must match organisations already in the store. An unknown organisation name
     * makes the save fail, as the last test shows.
     */
    static final String ZX_ORG = "智选测试（保定）汽车销售有限公司";
    static final String SALE_COMPANY = "魏牌测试销售有限公司";

    /**
     * Builds a one-line bill of two units whose serial and main bill numbers come from the
     * material number. Returns the raw answer, which may be a failure.
     */
    static JSONObject purin(String type, String org, String supplier, String material) {
        JSONObject entry = new JSONObject().fluentPut("material_number", material).fluentPut("qty", 2)
                .fluentPut("snnumber", "LGWEF6A5" + material).fluentPut("mainbillnumber", "SO-" + material);
        return postObject("/kapi/purin/save", new JSONObject().fluentPut("bip_storage_type", type).fluentPut("bizorg_name", org)
                .fluentPut("supplier_name", supplier).fluentPut("biztime", "2024-06-01").fluentPut("billentry", List.of(entry)));
    }

    /**
     * Fails with the whole answer when status is false; otherwise loads the bill by the first id
     * in successPkIds.
     */
    static JSONObject savedBill(JSONObject answer) {
        assertTrue(answer.getBooleanValue("status"), answer.toJSONString());
        return find("im_purinbill", answer.getJSONObject("data").getJSONArray("successPkIds").getLongValue(0));
    }

    /**
     * Counts only audited sale outbound bills, so an unaudited one pushed from the bill would
     * still count as zero.
     */
    private static long saloutBills(String sourceBillNo) {
        return data("im_saloutbill").stream()
                .filter(o -> sourceBillNo.equals(o.getString("sourcebillno")) && "C".equals(o.getString("billstatus"))).count();
    }

    @Test
    void storageType1TakesOrgFromVehicleModelMappingAndSupplierFromFactoryCode() {
        store("bd_material", Map.of("number", "WEY-101", "name", "高山 豪华版", "baseunit", 520));
        JSONObject bill = savedBill(purin("1", ZX_ORG, "F3001", "WEY-101"));
        // Posted under ZX_ORG but saved under SALE_COMPANY, so type 1 replaces the posted
        // organisation. Factory code F3001 resolves to supplier S30101.
        assertEquals(SALE_COMPANY, bill.getJSONObject("org").getString("name"));
        assertEquals("S30101", bill.getJSONObject("supplier").getString("number"));
        assertEquals("CK30201", bill.getJSONArray("billentry").getJSONObject(0).getJSONObject("warehouse").getString("number"));
        assertEquals("C", bill.getString("billstatus"));
        assertEquals(0, saloutBills(bill.getString("billno")));
    }

    @Test
    void otherStorageTypesPushAnAuditedSaleOutboundBill() {
        // The material carries vehicle model 30010, and type 2 uses that model to find the sale
        // company.
        store("bd_material", Map.of("number", "WEY-201", "name", "魏牌 库存车", "baseunit", 520, "bip_vehicle_model", 30010));
        // type 2: supplier through the sale company mapped for the material's vehicle model; type 3: by internal company name
        for (String[] input : new String[][]{{"2", ZX_ORG}, {"3", SALE_COMPANY}}) {
            // Both types reach supplier S30102: type 2 from ZX_ORG through the vehicle model
            // mapping, type 3 from SALE_COMPANY by name.
            JSONObject bill = savedBill(purin(input[0], ZX_ORG, input[1], "WEY-201"));
            assertEquals(ZX_ORG, bill.getJSONObject("org").getString("name"));
            assertEquals("S30102", bill.getJSONObject("supplier").getString("number"));
            assertEquals("C", bill.getString("billstatus"));
            assertEquals(1, saloutBills(bill.getString("billno")));
            // the sale outbound bill belongs to the supplier's company, which ships the vehicle
            JSONObject salout = data("im_saloutbill").stream().filter(o -> bill.getString("billno").equals(o.getString("sourcebillno"))).findFirst().orElseThrow();
            assertEquals(SALE_COMPANY, salout.getJSONObject("org").getString("name"));
        }
    }

    @Test
    void missingOrgSupplierOrMaterialAnswersFail() {
        store("bd_material", Map.of("number", "WEY-301", "name", "魏牌 库存车", "baseunit", 520, "bip_vehicle_model", 30010));
        // Each case breaks one input (organisation, supplier or material), and the fourth column
        // is the expected start of the message.
        String[][] cases = {
                {"不存在的组织", SALE_COMPANY, "WEY-301", "未查询到对应组织！"},
                {ZX_ORG, "不存在的供应商", "WEY-301", "未查询到对应供应商！"},
                {ZX_ORG, SALE_COMPANY, "NONE-999", "物料不存在！"}};
        for (String[] c : cases) {
            // Type 3 makes the supplier lookup go by name. Failure shows as status false with
            // errorCode "-1", and the message may carry more text after the expected part.
            JSONObject answer = purin("3", c[0], c[1], c[2]);
            assertFalse(answer.getBooleanValue("status"), answer.toJSONString());
            assertEquals("-1", answer.getString("errorCode"));
            assertTrue(answer.getString("message").startsWith(c[3]), answer.getString("message"));
        }
    }
}
