/*
 * Posts to /kapi/checkOrder/update and checks the posted receivable against the sum of the order's
 * entryentity amounts. On success the bill is filled, flagged and audited. Updating an audited,
 * unknown or entry-less order is refused with a message.
 */
package bip.gwm.ar.webapi;

import static bip.gwm.RunnerTestSupport.find;
import static bip.gwm.RunnerTestSupport.postObject;
import static bip.gwm.RunnerTestSupport.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/** CheckOrderController.save. */
class CheckOrderControllerTest {

    /**
     * Only billno and the receivable vary; VIN, material, customer type and ID number are fixed.
     */
    private static JSONObject update(String billno, String receivable) {
        return postObject("/kapi/checkOrder/update", Map.of("billno", billno, "bip_amount_receivable", receivable,
                "bip_vin", "LGWEF4A55NH000001", "bip_material_number", "CAR00001", "bip_customer_type", "4",
                "bip_customer_idno", "130602199001011234"));
    }

    @Test
    void checksReceivedAgainstReceivableThenFillsAndAudits() {
        // The two rows give a received total of 3000 + 2000 = 5000.
        long id = save("bip_ordercheck", Map.of("billno", "CO-2001", "entryentity",
                List.of(Map.of("bip_amount", 3000), Map.of("bip_amount", 2000))));
        // A receivable of 5000.01 is above the 5000 received and is refused; exactly 5000 passes
        // below.
        assertEquals("实收金额小于应收金额！", update("CO-2001", "5000.01").getString("message"));

        JSONObject ok = update("CO-2001", "5000");
        assertEquals(5000, ok.getJSONObject("data").getBigDecimal("actualAmount").intValue());
        JSONObject bill = find("bip_ordercheck", id);
        assertEquals("C", bill.getString("billstatus"));
        assertTrue(bill.getBooleanValue("bip_checkflag"));
        // The customer number is not posted; it is resolved from the posted customer fields.
        assertEquals("C0001", bill.getJSONObject("bip_customer").getString("number"));
        assertEquals("CAR00001", bill.getJSONObject("bip_material").getString("number"));

        // The same update on the now-audited bill is refused.
        assertEquals("单据已审核不允许修改！", update("CO-2001", "5000").getString("message"));
        assertEquals("订单不存在！", update("CO-NONE", "5000").getString("message"));
    }

    @Test
    void refusesOrderWithoutReceivedEntries() {
        save("bip_ordercheck", Map.of("billno", "CO-2002"));
        // A bill with no entryentity rows is refused before any amount comparison.
        assertEquals("无实收数据！", update("CO-2002", "100").getString("message"));
    }
}
