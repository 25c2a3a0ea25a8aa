/*
 * Checks two conversions: a clearing bill pushed down into a receipt, and an expired deposit order
 * pushed into a clearing bill. The push-down operation turns an audited clearing bill into one
 * audited receipt, taking payer, bank account, amount and payee date from the bill and from the
 * company the fixtures set up, and refuses a bill in status B. The DepositPushHandler task turns
 * audited deposit orders whose invalid time is older than their settlement rule's day count into
 * audited clearing bills and marks those orders Y, leaving younger orders alone. DepositFixtures
 * supplies the companies, order checks, unique tags and field lookups.
 */
package bip.gwm.scm.settlement.openapi;

import static bip.gwm.RunnerTestSupport.postObject;
import static bip.gwm.RunnerTestSupport.store;
import static bip.gwm.scm.settlement.openapi.DepositFixtures.company;
import static bip.gwm.scm.settlement.openapi.DepositFixtures.orderCheck;
import static bip.gwm.scm.settlement.openapi.DepositFixtures.tag;
import static bip.gwm.scm.settlement.openapi.DepositFixtures.where;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/** Op bip_push_down on bip_clearing, and task DepositPushHandler. */
class ClearingPushTest {

    /**
     * Finds an organization by exact name and returns the first match's id; get(0) throws when no
     * organization has that name.
     */
    private static long orgId(String name) {
        return where("bos_org", "name", name).get(0).getLongValue("id");
    }

    @Test
    void pushDownMakesAnAuditedReceiptWithThePayeeBank() {
        // company sets up a company with the given settlement fields and returns its name, which
        // is then resolved to the org id.
        long org = orgId(company(Map.of("bip_settlement", "2", "bip_money", "300"), true));
        String billno = "QF" + tag();
        // A customer id from the seed data, expected back as the receipt's payer.
        long customer = 25010L;
        long id = store("bip_clearing", Map.of("billno", billno, "billstatus", "C", "bip_corporatename", org, "org", org,
                "bip_customer", customer, "bip_withdrawal_amount", "300", "bip_withdrawal_time", "2024-06-03 15:20:00"));

        // The receipt is found by sourcebillno equal to the clearing bill's billno, and exactly
        // one must exist.
        assertTrue(postObject("/op/bip_clearing/bip_push_down", Map.of("ids", List.of(id))).getBooleanValue("success"));
        List<JSONObject> receipts = where("cas_recbill", "sourcebillno", billno);
        assertEquals(1, receipts.size());
        JSONObject receipt = receipts.get(0);
        assertEquals("C", receipt.getString("billstatus"));
        assertEquals(org, receipt.getJSONObject("org").getLongValue("id"));
        assertEquals(customer, receipt.getJSONObject("payer").getLongValue("id"));
        // Account 20010 and bank 200 are expected from the company's setup, while the received
        // amount and payee date copy the bill's withdrawal amount and time.
        assertEquals(20010L, receipt.getJSONObject("accountbank").getLongValue("id"));
        assertEquals(200L, receipt.getJSONObject("payeebank").getLongValue("id"));
        assertEquals(0, new BigDecimal("300").compareTo(receipt.getBigDecimal("actrecamt")));
        assertEquals("2024-06-03 15:20:00", receipt.getString("payeedate"));

        // a bill not yet audited: the push-down fails and says so
        long draft = store("bip_clearing", Map.of("billno", "QF" + tag(), "billstatus", "B", "bip_corporatename", org, "org", org));
        JSONObject refused = postObject("/op/bip_clearing/bip_push_down", Map.of("ids", List.of(draft)));
        assertFalse(refused.getBooleanValue("success"));
        // The refusal is recognized by its no-data phrase, and the whole answer is passed as the
        // failure message.
        assertTrue(refused.getString("message").contains("没有查到数据"), refused.toJSONString());
    }

    /** An audited deposit order of a company that has a settlement rule but no business record. */
    private static String expiredOrder(long org, long rule, int daysAgo) {
        // Each order gets its own tag-based core number, reused as billno, customer number,
        // credit-code suffix and order-check key, so the two orders made per test stay apart.
        String core = "EX" + tag();
        // substring(2, 6) takes the four characters after the EX prefix, so the credit code
        // changes with the tag; the tag needs at least four characters.
        long customer = store("bd_customer", Map.of("number", "C" + core, "name", "赵六" + core, "type", "1",
                "societycreditcode", "91130600MA0000" + core.substring(2, 6), "status", "C", "enable", "1"));
        orderCheck(core, customer);
        Map<String, Object> order = new HashMap<>();
        order.put("billno", core);
        order.put("bip_coreorderno", core);
        order.put("billstatus", "C");
        order.put("org", org);
        order.put("bip_corporatename", org);
        order.put("bip_settlement_rule", rule);
        order.put("bip_payamount", "1000");
        order.put("bip_settle_reality", "100");
        order.put("bip_ordertime", "2024-04-01 08:00:00");
        // The invalid time is now minus daysAgo whole days of 86,400,000 ms each, formatted to the
        // second; the long literal keeps the product out of int range trouble, which would start
        // at about 24.8 days.
        order.put("bip_invalidtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - daysAgo * 86_400_000L)));
        store("bip_deposit_order", order);
        return core;
    }

    @Test
    void depositPushHandlerPushesOrdersExpiredLongerThanTheirRuleDays() {
        String tag = tag();
        // A fresh org and rule per run; the rule's bip_integerfield of 2 is the day count each
        // order's time since invalidity is compared against.
        long org = store("bos_org", Map.of("number", "EX" + tag, "name", "失效定金测试公司" + tag));
        long rule = store("bip_settlement_rule", Map.of("bip_settlement", "1", "bip_proportion", "10", "bip_integerfield", 2,
                "bip_premise", "", "status", "C", "enable", "1"));
        // 3 days past the invalid time exceeds the rule's 2 and is pushed; 1 day does not, so that
        // order stays.
        String expired = expiredOrder(org, rule, 3);
        String recent = expiredOrder(org, rule, 1);

        // One run of the task covers both orders.
        postObject("/task/bip.gwm.scm.settlement.handler.DepositPushHandler", Map.of());
        assertEquals("Y", where("bip_deposit_order", "bip_coreorderno", expired).get(0).getString("bip_push_status"));
        List<JSONObject> bills = where("bip_clearing", "billno", expired);
        assertEquals(1, bills.size());
        assertEquals("C", bills.get(0).getString("billstatus"));
        // The clearing bill takes the order's billno and uses its order time as business time.
        assertEquals("2024-04-01 08:00:00", bills.get(0).getString("bip_businesstime"));
        // The recent order's push status is anything but Y, and no clearing bill carries its
        // number.
        assertFalse("Y".equals(where("bip_deposit_order", "bip_coreorderno", recent).get(0).getString("bip_push_status")));
        assertTrue(where("bip_clearing", "billno", recent).isEmpty());
    }
}
