/*
 * Drives operation plugins through the host's save, find and operation endpoints and checks the
 * stored results. Records are created with save or store, operations are posted by id through op,
 * and the outcome is read back with find. The tests cover how a fixed-asset card's pre-using
 * amount depends on depreciation method and asset category, an id-number check on labor rows that
 * blocks submit, and how receipt payee dates are reset from the business date on receiving and on
 * submit.
 */
package bip.gwm.fa;

import static bip.gwm.RunnerTestSupport.find;
import static bip.gwm.RunnerTestSupport.postObject;
import static bip.gwm.RunnerTestSupport.save;
import static bip.gwm.RunnerTestSupport.store;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/** FaCardFinPlugin, CheckIdNoPlugin with MyValidator, ConfirmReceiptsPlugin, ReceivablesSubmitPlugin. */
class OperationPluginTest {

    /**
     * Posts the named operation for a single record id; the answer carries success and, on
     * failure, an errors array.
     */
    private static JSONObject op(String entity, String operation, long id) {
        return postObject("/op/" + entity + "/" + operation, Map.of("ids", List.of(id)));
    }

    @Test
    void cardPreusingAmountFollowsMethodAndCategory() {
        // Method 540 with category 551 forces the pre-using amount to 1 whatever was sent (60
        // here); method 541 with category 550 clears it; method 541 with 551 keeps the 60 as
        // given.
        JSONObject noDepreciation = find("fa_card_fin", save("fa_card_fin", Map.of("depremethod", 540, "assetcat", 551, "preusingamount", 60)));
        assertEquals(1, noDepreciation.getBigDecimal("preusingamount").intValue());
        JSONObject land = find("fa_card_fin", save("fa_card_fin", Map.of("depremethod", 541, "assetcat", 550, "preusingamount", 60)));
        assertNull(land.get("preusingamount"));
        JSONObject other = find("fa_card_fin", save("fa_card_fin", Map.of("depremethod", 541, "assetcat", 551, "preusingamount", 60)));
        assertEquals(60, other.getBigDecimal("preusingamount").intValue());
    }

    @Test
    void laborRowWithoutIdNumberFailsTheSubmit() {
        // Row 1 is not a labor item, so it needs no id number; row 2 is labor with an empty id
        // number, so the submit must fail and the error must name the second row.
        long bad = save("er_publicreimbursebill", Map.of("bip_fyggsentity", List.of(
                Map.of("bip_ptitems", "other"), Map.of("bip_ptitems", "labor", "bip_idnumber", ""))));
        JSONObject failed = op("er_publicreimbursebill", "submit", bad);
        assertFalse(failed.getBooleanValue("success"));
        assertTrue(failed.getJSONArray("errors").getString(0).contains("第2行"));
        // The failed submit leaves the bill in status A; the successful one below moves it to B.
        assertEquals("A", find("er_publicreimbursebill", bad).getString("billstatus"));

        // A single manuscript-fee row carrying an 18-character id number lets the submit succeed.
        long good = save("er_publicreimbursebill", Map.of("bip_fyggsentity", List.of(
                Map.of("bip_ptitems", "manuscriptfee", "bip_idnumber", "130602199001011234"))));
        assertTrue(op("er_publicreimbursebill", "submit", good).getBooleanValue("success"));
        assertEquals("B", find("er_publicreimbursebill", good).getString("billstatus"));
    }

    @Test
    void receiptDatesComeFromBizdate() {
        // Both receipts are stored with a payee date later than their business date; only the
        // collection type differs.
        long typeOne = store("cas_recbill", Map.of("bizdate", "2026-12-01", "payeedate", "2026-12-09", "bip_collection_type", "1"));
        long typeTwo = store("cas_recbill", Map.of("bizdate", "2026-12-02", "payeedate", "2026-12-09", "bip_collection_type", "2"));
        // After receivingrec, the type 1 receipt's payee date has been reset to its business date,
        // while the type 2 receipt keeps its original payee date.
        op("cas_recbill", "receivingrec", typeOne);
        op("cas_recbill", "receivingrec", typeTwo);
        assertTrue(find("cas_recbill", typeOne).getString("payeedate").startsWith("2026-12-01"));
        assertTrue(find("cas_recbill", typeTwo).getString("payeedate").startsWith("2026-12-09"));

        // Submitting the type 2 receipt then resets its payee date to the business date, so for
        // type 2 the reset happens at submit rather than at receiving.
        op("cas_recbill", "submit", typeTwo);
        assertTrue(find("cas_recbill", typeTwo).getString("payeedate").startsWith("2026-12-02"));
    }
}
