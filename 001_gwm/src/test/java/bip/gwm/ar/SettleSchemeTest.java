/*
 * Tests settlement of audited receivables (ar_finarbill) against audited receipts (cas_recbill)
 * through the shared runner. Helpers store orgs and customers directly, save and audit bills over
 * HTTP, and build a scheme of rules and org entries. Each test then triggers settlement through
 * the ar_settlescheme settle op, the SettleTask task or the recsettle service itself. It reads
 * back entry amounts, settle records and the scheme's log, and assertAr and assertRec compare with
 * compareTo, so scale never matters.
 */
package bip.gwm.ar;

import static bip.gwm.RunnerTestSupport.data;
import static bip.gwm.RunnerTestSupport.find;
import static bip.gwm.RunnerTestSupport.post;
import static bip.gwm.RunnerTestSupport.save;
import static bip.gwm.RunnerTestSupport.store;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import bip.gwm.ar.mservice.AbstractSettleTemplate;
import bip.gwm.ar.mservice.SettleServiceFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.arapcommon.enums.SettleLogExecStatusEnum;
import kd.fi.arapcommon.vo.SettleSchemeVO;

/**
 * Scheme settlement of receivables against receipts and settle/unsettle of the
 * recsettle service, on new orgs, customers and bills of each test.
 */
class SettleSchemeTest {
    /**
     * Keeps org, customer, order and scheme numbers unique, since the runner and its data are
     * shared by every test of the run.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();

    /** Op settle settles each partner's receivables against its receipts, only in authorised orgs. */
    @Test
    void settleOperationSettlesEachPartnerInAuthorisedOrgs() {
        // orgA gets an ar permission row and orgB gets none; customer c1 has open bills in both
        // orgs, so only orgA's bills should change.
        long orgA = org(true);
        long orgB = org(false);
        long c1 = customer();
        long c2 = customer();
        long ar1 = receivable(orgA, c1, "2024-01-01", "100");
        long ar2 = receivable(orgA, c1, "2024-01-05", "50");
        long ar3 = receivable(orgA, c2, "2024-01-02", "80");
        long rec1 = receipt(orgA, c1, "120", null);
        long rec2 = receipt(orgA, c2, "30", null);
        long ar4 = receivable(orgB, c1, "2024-01-01", "60");
        long rec4 = receipt(orgB, c1, "60", null);
        // asc timeorder settles older receivables first. In orgA, rec1's 120 clears ar1's 100 and
        // the remaining 20 goes to ar2, leaving 30; rec2's 30 covers only part of ar3's 80,
        // leaving 50.
        long scheme = scheme("1", rule("recsettle", null), orgA, orgB);

        post("/op/ar_settlescheme/settle", Map.of("ids", List.of(scheme)));

        assertAr(ar1, "100", "0");
        assertAr(ar2, "20", "30");
        assertAr(ar3, "30", "50");
        assertRec(rec1, "120", "0");
        assertRec(rec2, "30", "0");
        // orgB is not authorised, so ar4 and rec4 stay wholly unsettled.
        assertAr(ar4, "0", "60");
        assertRec(rec4, "0", "60");
        List<JSONObject> records = records(ar1, ar2, ar3, ar4);
        // There is one settle record for each receivable touched in orgA: ar1, ar2 and ar3.
        assertEquals(3, records.size());
        JSONObject ar2Record = records.stream().filter(r -> r.getLongValue("mainbillid") == ar2).findFirst().get();
        assertEquals(rec1, ar2Record.getJSONArray("entry").getJSONObject(0).getLongValue("billid"));
        // ar2's record points at rec1 and carries only the 20 left over after ar1.
        assertEquals(0, new BigDecimal("20").compareTo(ar2Record.getBigDecimal("totalsettleamt")));

        JSONObject log = log(scheme);
        assertEquals(SettleLogExecStatusEnum.DONE.getValue(), log.getString("executestatus"));
        JSONArray entries = log.getJSONArray("entryentity");
        // The log has a single entry, for orgA. Its counts are three receivables with one entry
        // each, two receipts with one entry each, and the three records.
        assertEquals(1, entries.size());
        JSONObject entry = entries.getJSONObject(0);
        assertEquals(orgA, entry.getJSONObject("e_org").getLongValue("id"));
        assertEquals(List.of(3, 3, 2, 2, 3), List.of(entry.getIntValue("maincount"), entry.getIntValue("mainentrycount"),
                entry.getIntValue("asstcount"), entry.getIntValue("asstentrycount"), entry.getIntValue("settlerecordcount")));
    }

    /**
     * On bills the jobs make: a receivable pushed by SyncInvoicePush and a receipt saved through ReceiptsPlugin start with
     * their whole amounts unsettled, and are settled against each other.
     */
    @Test
    void receivableAndReceiptMadeByTheJobsAreSettled() {
        long c = customer();
        String order = "STO" + SEQ.incrementAndGet();
        // The order record ties the order number to customer c and org 101; the invoice below and
        // the receipt entry both carry that number.
        store("bip_ordercheck", Map.of("billno", order, "bip_customer", c, "org", 101));
        String invoiceNo = "INV-" + order;
        save("ar_invoice", Map.of("billno", invoiceNo, "bizdate", java.time.LocalDate.now().minusDays(3).toString(),
                "invoiceno", "2413" + order, "org", Map.of("number", "1001"), "asstact", Map.of("id", c),
                "entry", List.of(Map.of("e_material", Map.of("number", "ZFW00001"), "e_recamount", 300))));
        // The push task makes the receivable, which is then found by a sourcebillno equal to the
        // invoice's billno.
        post("/task/bip.gwm.synchronize.SyncInvoicePush", Map.of());
        long ar = data("ar_finarbill").stream().filter(b -> invoiceNo.equals(b.getString("sourcebillno")))
                .findFirst().orElseThrow().getLongValue("id");
        long rec = save("cas_recbill", Map.of("org", Map.of("name", "长城汽车销售有限公司"), "bip_collection_type", "2",
                "entry", List.of(Map.of("e_corebillno", order, "e_actamt", 200, "bip_trade_serial", "TS-" + order))));
        post("/op/cas_recbill/audit", Map.of("ids", List.of(rec)));
        assertAr(ar, "0", "300");
        assertRec(rec, "0", "200");
        // The scheme covers org 101 only, so the settlement checked below shows that both job-made
        // bills landed in that org.
        long scheme = scheme("1", rule("recsettle", null), 101L);

        post("/op/ar_settlescheme/settle", Map.of("ids", List.of(scheme)));

        // The 200 receipt settles 200 of the 300 receivable, leaving 100 open and the receipt
        // fully used.
        assertAr(ar, "200", "100");
        assertRec(rec, "200", "0");
        assertEquals(1, records(ar).size());
        assertEquals(SettleLogExecStatusEnum.DONE.getValue(), log(scheme).getString("executestatus"));
    }

    /** A scheme that is not enabled is not settled. */
    @Test
    void disabledSchemeIsNotSettled() {
        long org = org(true);
        long c = customer();
        long ar = receivable(org, c, "2024-01-01", "100");
        long rec = receipt(org, c, "100", null);
        long scheme = scheme("0", rule("recsettle", null), org);

        post("/op/ar_settlescheme/settle", Map.of("ids", List.of(scheme)));

        // With enable "0", both bills keep their whole amounts and no log exists for the scheme.
        assertAr(ar, "0", "100");
        assertRec(rec, "0", "100");
        assertNull(log(scheme));
    }

    /** The task settles the scheme with the given number. */
    @Test
    void settleTaskSettlesTheNumberedScheme() {
        long org = org(true);
        long c = customer();
        long ar = receivable(org, c, "2024-01-01", "100");
        long rec = receipt(org, c, "100", null);
        long scheme = scheme("1", rule("recsettle", null), org);
        // The task takes the scheme's number, not its id, so the number is read back from the
        // stored scheme.
        String number = find("ar_settlescheme", scheme).getString("number");

        post("/task/bip.gwm.ar.task.SettleTask", Map.of("number", number));

        assertAr(ar, "100", "0");
        assertRec(rec, "100", "0");
        assertEquals(1, records(ar).size());
        assertEquals(SettleLogExecStatusEnum.DONE.getValue(), log(scheme).getString("executestatus"));
    }

    /**
     * Entries pair only on equal match-field values; a rule whose relation has no service of
     * the project fails only its own log entry.
     */
    @Test
    void matchFieldsPairEntriesAndAHostRelationFailsOnlyItsRule() {
        long org = org(true);
        long c = customer();
        long arA = receivable(org, c, "2024-01-01", "100", "CORE-A");
        long arB = receivable(org, c, "2024-01-02", "100", "CORE-B");
        long rec = receipt(org, c, "100", "CORE-B");
        // The match rule pairs entries only on equal e_corebillno, so rec's CORE-B pairs with arB,
        // although asc order would otherwise take the older arA first.
        String match = "[{\"mainfield\":\"entry.e_corebillno\",\"asstfield\":\"entry.e_corebillno\"}]";
        // The second rule uses relation arself, for which the project has no service; its failure
        // must not undo the first rule's settlement.
        long scheme = scheme("1", List.of(rule("recsettle", match), rule("arself", null)).toArray(), org);

        post("/op/ar_settlescheme/settle", Map.of("ids", List.of(scheme)));

        assertAr(arA, "0", "100");
        assertAr(arB, "100", "0");
        assertRec(rec, "100", "0");
        JSONObject log = log(scheme);
        // One failed entry marks the whole log FAILED, while the first entry stays free of
        // exception with its single record.
        assertEquals(SettleLogExecStatusEnum.FAILED.getValue(), log.getString("executestatus"));
        JSONArray entries = log.getJSONArray("entryentity");
        assertFalse(entries.getJSONObject(0).getBooleanValue("e_isexception"));
        assertEquals(1, entries.getJSONObject(0).getIntValue("settlerecordcount"));
        assertTrue(entries.getJSONObject(1).getBooleanValue("e_isexception"));
        // The failing entry's exception text must name ArSelfSettleService.
        assertTrue(entries.getJSONObject(1).getString("exceptioninfo").contains("ArSelfSettleService"));
    }

    /** Settle then unSettle through the factory's recsettle service restores the amounts. */
    @Test
    void settleThenUnsettleRestoresTheAmounts() {
        long org = org(true);
        long c = customer();
        long ar = receivable(org, c, "2024-01-01", "100");
        long rec = receipt(org, c, "70", null);
        // This test bypasses scheme and log: the service settles the loaded bills directly and
        // puts the pks of the records it creates into vo.
        AbstractSettleTemplate service = SettleServiceFactory.getService("recsettle");
        SettleSchemeVO vo = new SettleSchemeVO();

        service.settle(new DynamicObject[]{BusinessDataServiceHelper.loadSingle(ar, "ar_finarbill")},
                new DynamicObject[]{BusinessDataServiceHelper.loadSingle(rec, "cas_recbill")}, vo, "auto");

        // 70 of the receivable's 100 is settled, leaving 30, and the 70 receipt is used up.
        assertAr(ar, "70", "30");
        assertRec(rec, "70", "0");
        assertEquals(1, vo.getRecordPks().size());
        DynamicObject record = BusinessDataServiceHelper.loadSingle(vo.getRecordPks().get(0), "ar_settlerecord");
        assertEquals("recsettle", record.getString("settlerelation"));

        // Unsettling the record with false restores both bills' opening amounts and removes the
        // record.
        service.unSettle(new DynamicObject[]{record}, false);

        assertAr(ar, "0", "100");
        assertRec(rec, "0", "70");
        assertTrue(records(ar).isEmpty());
    }

    /**
     * Stores an org with a unique number; when authorised, it also adds a permission row for user
     * 1 in app ar, which decides whether the settle op handles that org.
     */
    private static long org(boolean authorised) {
        long id = store("bos_org", Map.of("number", "ST" + SEQ.incrementAndGet(), "name", "结算测试组织" + SEQ.get()));
        if (authorised) {
            store("standin_orgperm", Map.of("user", 1L, "org", id, "app", "ar"));
        }
        return id;
    }

    private static long customer() {
        return store("bd_customer", Map.of("number", "STC" + SEQ.incrementAndGet(), "name", "结算测试客户" + SEQ.get()));
    }

    /**
     * Saves and audits a one-entry receivable whose unsettled and unlocked amounts start at its
     * full amount; only the first coreBillNo, if any, is used.
     */
    private static long receivable(long org, long customer, String date, String amount, String... coreBillNo) {
        Map<String, Object> entry = new java.util.HashMap<>(Map.of("e_recamount", amount, "e_unsettleamt", amount, "e_unlockamt", amount));
        if (coreBillNo.length > 0) {
            entry.put("e_corebillno", coreBillNo[0]);
        }
        long id = save("ar_finarbill", Map.of("org", Map.of("id", org), "asstacttype", "bd_customer", "asstact", Map.of("id", customer),
                "bizdate", date, "entry", List.of(entry)));
        post("/op/ar_finarbill/audit", Map.of("ids", List.of(id)));
        return id;
    }

    /**
     * Does the same for a receipt, with a fixed business date later than every receivable date
     * these tests pass.
     */
    private static long receipt(long org, long customer, String amount, String coreBillNo) {
        Map<String, Object> entry = new java.util.HashMap<>(Map.of("e_actamt", amount, "e_unsettledamt", amount));
        if (coreBillNo != null) {
            entry.put("e_corebillno", coreBillNo);
        }
        long id = save("cas_recbill", Map.of("org", Map.of("id", org), "payertype", "bd_customer", "payer", Map.of("id", customer),
                "bizdate", "2024-01-10", "entry", List.of(entry)));
        post("/op/cas_recbill/audit", Map.of("ids", List.of(id)));
        return id;
    }

    /**
     * timeorder asc orders candidates oldest first; matchfieldinfo is the JSON list of main and
     * assistant field pairs, and is set only when given.
     */
    private static Map<String, Object> rule(String relation, String matchFieldInfo) {
        Map<String, Object> rule = new java.util.HashMap<>(Map.of("settlerelation", relation, "timeorder", "asc"));
        if (matchFieldInfo != null) {
            rule.put("matchfieldinfo", matchFieldInfo);
        }
        return rule;
    }

    /**
     * rules is either an Object[] of rule maps, stored as it is, or one rule map wrapped in a
     * list; each org becomes one org entry.
     */
    private static long scheme(String enable, Object rules, long... orgs) {
        List<Object> orgEntries = new ArrayList<>();
        for (long org : orgs) {
            orgEntries.add(Map.of("org", Map.of("id", org)));
        }
        return save("ar_settlescheme", Map.of("number", "SS" + SEQ.incrementAndGet(), "enable", enable,
                "ruleentry", rules instanceof Object[] ? rules : List.of(rules), "orgentry", orgEntries));
    }

    /**
     * Checks the first entry only; the unlocked amount must equal the unsettled amount.
     */
    private static void assertAr(long id, String settled, String unsettled) {
        JSONObject entry = find("ar_finarbill", id).getJSONArray("entry").getJSONObject(0);
        assertEquals(0, new BigDecimal(settled).compareTo(amount(entry, "e_settledamt")), "settled of " + id);
        assertEquals(0, new BigDecimal(unsettled).compareTo(amount(entry, "e_unsettleamt")), "unsettled of " + id);
        assertEquals(0, new BigDecimal(unsettled).compareTo(amount(entry, "e_unlockamt")), "unlocked of " + id);
    }

    /**
     * Receipt entries are checked without an unlocked amount, and their unsettled field is
     * e_unsettledamt, not e_unsettleamt.
     */
    private static void assertRec(long id, String settled, String unsettled) {
        JSONObject entry = find("cas_recbill", id).getJSONArray("entry").getJSONObject(0);
        assertEquals(0, new BigDecimal(settled).compareTo(amount(entry, "e_settledamt")), "settled of " + id);
        assertEquals(0, new BigDecimal(unsettled).compareTo(amount(entry, "e_unsettledamt")), "unsettled of " + id);
    }

    /** An amount of an entry; one never written reads as 0, as the host's default. */
    private static BigDecimal amount(JSONObject entry, String field) {
        return entry.getBigDecimal(field) == null ? BigDecimal.ZERO : entry.getBigDecimal(field);
    }

    /**
     * Returns the settle records whose main bill is one of the ids; Set.of throws on a repeated
     * id, so each id must be passed only once.
     */
    private static List<JSONObject> records(Long... mainBillIds) {
        Set<Long> ids = Set.of(mainBillIds);
        return data("ar_settlerecord").stream()
                .filter(r -> ids.contains(r.getLongValue("mainbillid"))).collect(Collectors.toList());
    }

    /**
     * Returns the first settle log of the scheme, or null when the scheme was never run.
     */
    private static JSONObject log(long scheme) {
        return data("ar_settlelog").stream()
                .filter(l -> l.getJSONObject("scheme") != null && l.getJSONObject("scheme").getLongValue("id") == scheme)
                .findFirst().orElse(null);
    }
}
