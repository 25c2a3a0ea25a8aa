/*
 * Drives two plugins through the shared runner's HTTP endpoints: a new ap_payapply form, and a
 * FreeFlowTestPlugin1 notify on a saved er_tripreimbursebill. Each test then checks the JSON the
 * endpoint returns.
 */
package bip.gwm.approval;

import static bip.gwm.RunnerTestSupport.postObject;
import static bip.gwm.RunnerTestSupport.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/** PaymentRequestFormPlugin on a new ap_payapply and FreeFlowTestPlugin1's notify. */
class FormAndWorkflowPluginTest {

    @Test
    void newPaymentRequestCopiesCompanyAndOrgToEntry() {
        // Company 100 and org 101 on the header must reach the first entry row as entrycostcompany
        // and entrycostdept.
        JSONObject bill = postObject("/form/ap_payapply/new", Map.of("company", 100, "org", 101));
        JSONObject row = bill.getJSONArray("entry").getJSONObject(0);
        assertEquals(100, row.getJSONObject("entrycostcompany").getIntValue("id"));
        assertEquals(101, row.getJSONObject("entrycostdept").getIntValue("id"));
    }

    @Test
    void notifyStoresFreeFlowPlanOfTheBill() {
        long id = save("er_tripreimbursebill", Map.of("billno", "CLBX-3101"));
        JSONObject variables = postObject("/workflow/bip.gwm.approval.plugin.FreeFlowTestPlugin1",
                Map.of("businessKey", String.valueOf(id), "entityNumber", "er_tripreimbursebill", "elementId", "UserTask2"));
        // The notify answers with exactly one variable whose value is the plan as JSON text, so
        // that text is parsed a second time.
        assertEquals(1, variables.size());
        JSONObject plan = JSON.parseObject(variables.getString(variables.keySet().iterator().next()));
        assertEquals("CLBX-3101", plan.getString("entraBill"));
        assertEquals(String.valueOf(id), plan.getString("entraBillId"));
        JSONObject task = plan.getJSONArray("nodes").getJSONObject(0);
        assertEquals("er_tripreimbursebill", task.getJSONObject("billSetting").getString("formKey"));
        // The second decision option of the first node must start its rejectOptions with the
        // expected item id.
        assertEquals("Proc_er_0003CLBXD_UserTask3", task.getJSONArray("decisionOptions").getJSONObject(1)
                .getJSONArray("rejectOptions").getJSONObject(0).getString("itemId"));
    }
}
