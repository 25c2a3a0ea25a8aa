/*
 * Saves five ar_invoice bills that each differ in one way, runs the SyncInvoicePush task through
 * its scheduler path, and checks which invoices got an ar_finarbill whose sourcebillno names them.
 * A second run must add nothing, so pushing depends on whether a finance bill for the invoice
 * already exists.
 */
package bip.gwm.synchronize;

import static bip.gwm.RunnerTestSupport.data;
import static bip.gwm.RunnerTestSupport.post;
import static bip.gwm.RunnerTestSupport.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/** SyncInvoicePush, run as the scheduler runs it. */
class SyncInvoicePushTest {

    /**
     * Every invoice has org 1000, customer C0001 and one entry of 500, so the cases differ only in
     * date, invoice number or material.
     */
    private static void invoice(String billno, LocalDate bizdate, String invoiceno, String material) {
        save("ar_invoice", Map.of("billno", billno, "bizdate", bizdate.toString(), "invoiceno", invoiceno,
                "org", Map.of("number", "1000"), "asstact", Map.of("number", "C0001"),
                "entry", List.of(Map.of("e_material", Map.of("number", material), "e_recamount", 500))));
    }

    private static List<JSONObject> pushed(String billno) {
        return data("ar_finarbill").stream()
                .filter(o -> billno.equals(o.getString("sourcebillno"))).toList();
    }

    @Test
    void pushesLastMonthsNumberedServiceFeeInvoicesOnce() {
        LocalDate today = LocalDate.now();
        // Dates are relative to today: the three-day-old invoices must fall inside the task's
        // range and the two-month-old one outside it.
        invoice("INV-3501", today.minusDays(3), "24130000000000003501", "ZFW00001");
        invoice("INV-3502", today.minusMonths(2), "24130000000000003502", "ZFW00001");
        invoice("INV-3503", today.minusDays(3), "", "ZFW00001");
        invoice("INV-3504", today.minusDays(3), "24130000000000003504", "CAR00001");
        invoice("INV-3505", today.minusDays(3), "24130000000000003505", "ZFW00001");
        // INV-3505 already has a finance bill, so the task must leave it at exactly one.
        save("ar_finarbill", Map.of("sourcebillno", "INV-3505"));

        post("/task/bip.gwm.synchronize.SyncInvoicePush", Map.of());
        List<JSONObject> bills = pushed("INV-3501");
        assertEquals(1, bills.size());
        assertEquals("C", bills.get(0).getString("billstatus"));
        // The pushed bill is audited, has payment property BD-0006, and copies the invoice's org
        // and entry amount.
        assertEquals("BD-0006", bills.get(0).getJSONObject("payproperty").getString("number"));
        assertEquals("1000", bills.get(0).getJSONObject("org").getString("number"));
        assertEquals(500, bills.get(0).getJSONArray("entry").getJSONObject(0).getIntValue("e_recamount"));
        // Skipped cases: 3502 is too old, 3503 has no invoice number, and 3504's material is
        // CAR00001 rather than ZFW00001.
        for (String skipped : List.of("INV-3502", "INV-3503", "INV-3504")) {
            assertEquals(0, pushed(skipped).size(), skipped);
        }
        assertEquals(1, pushed("INV-3505").size());

        // The second run finds the bill from the first and pushes nothing new.
        post("/task/bip.gwm.synchronize.SyncInvoicePush", Map.of());
        assertEquals(1, pushed("INV-3501").size());
    }
}
