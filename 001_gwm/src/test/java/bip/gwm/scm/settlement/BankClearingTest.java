/*
 * Runs clearing bills through their bank operations and checks the fields each step writes back.
 * Confirmation (bip_dbqf) records a settle request and status P, its query (bip_dbqfcx) turns the
 * status to S, payout (bip_dbtx) records a payout request, and its query (bip_dbtxcx) records the
 * withdrawal result on the bill and on the deposit order with the same billno. The payout callback
 * endpoint, the deposit task that runs all four steps and the reconciliation task that logs bills
 * whose amounts differ from the bank statement are checked too. Each test makes its own bills with
 * random tags.
 */
package bip.gwm.scm.settlement;

import static bip.gwm.RunnerTestSupport.await;
import static bip.gwm.RunnerTestSupport.data;
import static bip.gwm.RunnerTestSupport.find;
import static bip.gwm.RunnerTestSupport.postObject;
import static bip.gwm.RunnerTestSupport.save;
import static bip.gwm.RunnerTestSupport.store;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/**
 * Operations bip_dbqf, bip_dbqfcx, bip_dbtx, bip_dbtxcx on bip_clearing, PayoutsResult,
 * DepositHandler and ReconciliationHandler, against the bank gateway's stand-in. The seed's
 * company 20000 has an audited, enabled business record (store STORE20002) and merchant BANKMERCH20001.
 */
class BankClearingTest {

    /**
     * The seed company named as bip_corporatename on every bill made here, so the bank calls find
     * its business record and merchant.
     */
    private static final long COMPANY = 20000L;

    /** A new audited clearing bill of the seed company, to be settled for the given amount. */
    private static long clearingBill(String amount) {
        // An 8-character random tag makes billno, core order, pay and sub-pay numbers unique per
        // call, so confirming one bill does not meet an earlier bill as a duplicate order.
        String tag = UUID.randomUUID().toString().substring(0, 8);
        Map<String, Object> bill = new HashMap<>();
        bill.put("billno", "QF-" + tag);
        bill.put("billstatus", "C");
        bill.put("bip_corporatename", COMPANY);
        bill.put("bip_coreorderno", "CORE-" + tag);
        bill.put("bip_payno", "PAY-" + tag);
        bill.put("bip_paysubno", "SUB-" + tag);
        bill.put("bip_settle_reality", amount);
        return store("bip_clearing", bill);
    }

    private static JSONObject op(String operation, long id) {
        return postObject("/op/bip_clearing/" + operation, Map.of("ids", List.of(id)));
    }

    private static JSONObject bill(long id) {
        return find("bip_clearing", id);
    }

    /**
     * The local date part, matched as a prefix of the date-time fields written during the test.
     */
    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    @Test
    void confirmationIsRecordedThenQueriedToSettled() {
        // Three decimals are given so the rounding of the settled amount can be checked.
        long id = clearingBill("123.456");
        assertTrue(op("bip_dbqf", id).getBooleanValue("success"));
        JSONObject confirmed = bill(id);
        assertTrue(confirmed.getBooleanValue("bip_is_settle"));
        assertEquals("P", confirmed.getString("bip_settle_status"));
        // The settled amount is rounded to two places: 123.456 becomes 123.46.
        assertEquals(0, new BigDecimal("123.46").compareTo(confirmed.getBigDecimal("bip_settle_amt")));
        // The request serial sent to the bank has 10 characters.
        assertEquals(10, confirmed.getString("bip_req_settle_serial").length());
        assertTrue(confirmed.getString("bip_settle_date").startsWith(today()));

        // The query moves the status from P to S and keeps the settle serial recorded at
        // confirmation.
        op("bip_dbqfcx", id);
        JSONObject settled = bill(id);
        assertEquals("S", settled.getString("bip_settle_status"));
        assertEquals(confirmed.getString("bip_settle_serial"), settled.getString("bip_settle_serial"));

        // the same order again, and a zero amount: the bank refuses, the bill is marked F
        Map<String, Object> again = new HashMap<>();
        again.put("billstatus", "C");
        again.put("bip_corporatename", COMPANY);
        // Reusing the confirmed bill's pay and sub-pay numbers makes the bank see an order it
        // already confirmed; the refusal reason lands in bip_settle_desc.
        again.put("bip_payno", confirmed.getString("bip_payno"));
        again.put("bip_paysubno", confirmed.getString("bip_paysubno"));
        again.put("bip_settle_reality", "5");
        long duplicate = store("bip_clearing", again);
        op("bip_dbqf", duplicate);
        assertEquals("F", bill(duplicate).getString("bip_settle_status"));
        assertFalse(bill(duplicate).getBooleanValue("bip_is_settle"));
        assertTrue(bill(duplicate).getString("bip_settle_desc").contains("已确权"));
        // clearingBill still gives this bill unique order numbers, so the zero amount is what gets
        // it refused.
        long zero = clearingBill("0");
        op("bip_dbqf", zero);
        assertEquals("F", bill(zero).getString("bip_settle_status"));
    }

    @Test
    void payoutAndItsQueryWriteBackToTheDepositOrder() throws InterruptedException {
        // Confirm and query first so the payout starts from a settled bill; the payout sets
        // bip_is_payouts and records a 10-character payout request serial.
        long id = clearingBill("66.6");
        op("bip_dbqf", id);
        op("bip_dbqfcx", id);
        assertTrue(op("bip_dbtx", id).getBooleanValue("success"));
        JSONObject paid = bill(id);
        assertTrue(paid.getBooleanValue("bip_is_payouts"));
        assertEquals(10, paid.getString("bip_req_payouts_serial").length());

        String billno = paid.getString("billno");
        // The deposit order is linked to the clearing bill by billno alone, and is stored after
        // the payout but before its query, the step that writes back to it.
        long order = store("bip_deposit_order", Map.of("billno", billno, "billstatus", "C"));
        op("bip_dbtxcx", id);
        JSONObject queried = bill(id);
        assertEquals("S", queried.getString("bip_withdrawal_status"));
        // The withdrawn amount 66.60 equals the bill's settle reality of 66.6; compareTo ignores
        // the scale difference.
        assertEquals(0, new BigDecimal("66.60").compareTo(queried.getBigDecimal("bip_withdrawal_amount")));
        assertTrue(queried.getString("bip_withdrawal_time").startsWith(today()));
        assertFalse(queried.getString("bip_resp_serial").isEmpty());
        JSONObject written = find("bip_deposit_order", order);
        assertEquals("S", written.getString("bip_withdrawal_status"));
        assertEquals("S", written.getString("bip_settle_status"));
        assertEquals(0, new BigDecimal("66.60").compareTo(written.getBigDecimal("bip_withdrawal_amount")));

        // the receipt push-down runs in the background
        assertTrue(await(15, () -> data("cas_recbill").stream()
                .anyMatch(o -> billno.equals(o.getString("sourcebillno")))));

        // a payout past the store's settled funds is refused
        long tooMuch = clearingBill("1");
        // save with the bill's id updates it to a settled state with an amount of 99999999,
        // skipping the confirmation calls.
        save("bip_clearing", Map.of("id", tooMuch, "bip_is_settle", true, "bip_settle_status", "S", "bip_settle_amt", "99999999"));
        op("bip_dbtx", tooMuch);
        assertEquals("F", bill(tooMuch).getString("bip_withdrawal_status"));
        assertFalse(bill(tooMuch).getBooleanValue("bip_is_payouts"));
    }

    @Test
    void aPayoutRetriedAfterAFailureIsSentOnceAndAFailedQueryPushesNoReceipt() throws InterruptedException {
        // an earlier payout failed; once the retry is sent, running the payout again sends nothing
        long id = clearingBill("7");
        op("bip_dbqf", id);
        op("bip_dbqfcx", id);
        // Setting the withdrawal status to F makes the next bip_dbtx a retry after a failed
        // payout.
        save("bip_clearing", Map.of("id", id, "bip_withdrawal_status", "F"));
        op("bip_dbtx", id);
        String serial = bill(id).getString("bip_req_payouts_serial");
        // Comparing serials is how the test sees that the second bip_dbtx sent no new request.
        op("bip_dbtx", id);
        assertEquals(serial, bill(id).getString("bip_req_payouts_serial"));

        // a payout the bank does not know: the query fails and no receipt is made
        long unknown = clearingBill("8");
        // The payout serial is the real one prefixed with NO, so it matches no payout sent
        // earlier.
        save("bip_clearing", Map.of("id", unknown, "bip_is_settle", true, "bip_settle_status", "S",
                "bip_is_payouts", true, "bip_req_payouts_serial", "NO" + serial));
        op("bip_dbtxcx", unknown);
        assertEquals("F", bill(unknown).getString("bip_withdrawal_status"));
        String billno = bill(unknown).getString("billno");
        // await must return false after waiting up to its limit of 6, since no receipt with this
        // billno may appear.
        assertFalse(await(6, () -> data("cas_recbill").stream().anyMatch(o -> billno.equals(o.getString("sourcebillno")))));
    }

    @Test
    void payoutCallbackIsCheckedAgainstTheSettledAmount() {
        String serial = "CB" + UUID.randomUUID().toString().substring(0, 8);
        // Besides the audited status, the bill carries just the payout serial the callback is
        // matched by and the settled amount 88.8 that trnAmt is compared against.
        store("bip_clearing", Map.of("billstatus", "C", "bip_req_payouts_serial", serial, "bip_settle_amt", "88.8"));
        // 88.80 equals 88.8 by value and gets LX11C000; 88.81 differs by one cent and gets
        // LX11C997; status F gets LX11CXXX; an unknown serial gets LX11C993.
        assertEquals("LX11C000", callback(serial, "S", "88.80"));
        assertEquals("LX11C997", callback(serial, "S", "88.81"));
        assertEquals("LX11CXXX", callback(serial, "F", "88.80"));
        assertEquals("LX11C993", callback("NO" + serial, "S", "88.80"));
    }

    /**
     * Posts a payout result in the form the bank sends and returns respCode from the answer's data
     * object.
     */
    private static String callback(String requestNo, String status, String amount) {
        JSONObject answer = postObject("/kapi/PayoutsResult", Map.of("requestNo", requestNo, "status", status, "trnAmt", amount));
        return answer.getJSONObject("data").getString("respCode");
    }

    @Test
    void depositHandlerMovesABillThroughAllStagesInOneRun() {
        long id = clearingBill("45.5");
        String billno = bill(id).getString("billno");
        long order = store("bip_deposit_order", Map.of("billno", billno, "billstatus", "C"));
        // One run of the task must take the new bill through confirmation, its query, payout and
        // its query, since all four results are set afterwards, and must write the withdrawal
        // status to the deposit order.
        postObject("/task/bip.gwm.scm.settlement.handler.DepositHandler", Map.of());
        JSONObject done = bill(id);
        assertTrue(done.getBooleanValue("bip_is_settle"));
        assertEquals("S", done.getString("bip_settle_status"));
        assertTrue(done.getBooleanValue("bip_is_payouts"));
        assertEquals("S", done.getString("bip_withdrawal_status"));
        assertEquals(0, new BigDecimal("45.50").compareTo(done.getBigDecimal("bip_withdrawal_amount")));
        assertEquals("S", find("bip_deposit_order", order).getString("bip_withdrawal_status"));
    }

    @Test
    void reconciliationLogsTheBillsThatDifferFromTheStatement() {
        // Both bills are settled the normal way; afterwards only the second is changed locally, to
        // 19.99, so it alone differs from what the bank recorded.
        long same = clearingBill("10");
        long changed = clearingBill("20");
        for (long id : new long[]{same, changed}) {
            op("bip_dbqf", id);
            op("bip_dbqfcx", id);
        }
        save("bip_clearing", Map.of("id", changed, "bip_settle_amt", "19.99"));

        // The task reports through standard error, so that stream is captured while it runs over
        // today's range for the seed merchant.
        String log = capturingStderr(() -> postObject("/task/bip.gwm.scm.settlement.handler.ReconciliationHandler",
                Map.of("startTime", today(), "endTime", today(), "merchId", "BANKMERCH20001")));
        // A differing bill is logged as billno, its request settle serial in parentheses, then the
        // amount-mismatch text; the unchanged bill must not appear, and the run must log its
        // completion text.
        assertTrue(log.contains(bill(changed).getString("billno") + "(" + bill(changed).getString("bip_req_settle_serial") + ")金额不符"), log);
        assertFalse(log.contains(bill(same).getString("billno")));
        assertTrue(log.contains("对账完成"));
        // Distinct request serials show that the match above cannot come from both bills sharing
        // one serial.
        assertNotEquals(bill(same).getString("bip_req_settle_serial"), bill(changed).getString("bip_req_settle_serial"));
    }

    /**
     * Copies every byte written to System.err during run into a buffer while still passing it to
     * the original stream, and restores the original in finally even if run throws.
     */
    private static String capturingStderr(Runnable run) {
        PrintStream original = System.err;
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        // The replacement stream autoflushes and uses UTF-8, so the Chinese log text decodes
        // correctly from the copy.
        System.setErr(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                copy.write(b);
                original.write(b);
            }
        }, true, StandardCharsets.UTF_8));
        try {
            run.run();
        } finally {
            System.setErr(original);
        }
        return copy.toString(StandardCharsets.UTF_8);
    }
}
