/*
 * Submits a stored lease contract with one payment-plan row through the operation endpoint and
 * checks that the submit succeeds, moves the bill to status B and leaves the plan row's amount as
 * stored.
 */
package bip.gwm.scm.plugin;

import static bip.gwm.RunnerTestSupport.find;
import static bip.gwm.RunnerTestSupport.postObject;
import static bip.gwm.RunnerTestSupport.store;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/** LeaseContractFormPlugin, op submit on fa_lease_contract: reads the payment plan, changes nothing. */
class LeaseContractFormPluginTest {

    @Test
    void submitReadsThePaymentPlan() {
        // The contract has a lease asset value and one payment rule row of item 10087 with amount
        // 5000, which is the data the submit plugin reads.
        long id = store("fa_lease_contract", Map.of("leaseassets", 100000, "payruleentryentity",
                List.of(Map.of("rule_payitem", 10087, "amount", 5000))));
        JSONObject answer = postObject("/op/fa_lease_contract/submit", Map.of("ids", List.of(id)));
        // The whole answer is passed as the failure message, so a refused submit shows its errors.
        assertTrue(answer.getBooleanValue("success"), answer.toJSONString());
        JSONObject contract = find("fa_lease_contract", id);
        assertEquals("B", contract.getString("billstatus"));
        // The row amount is still 5000 after submit, confirming the plugin wrote nothing back.
        assertEquals(5000, contract.getJSONArray("payruleentryentity").getJSONObject(0).getIntValue("amount"));
    }
}
