/*
 * Reconciles the bank's clearing statements with the system's bip_clearing bills.
 * getReconciliation first collects the merchants. For each day and merchant it signs and posts a
 * statement request through OpenApiDemoSm2Utils, then hands each returned line to compare. compare
 * finds the bill by request serial and describes a missing bill or an amount or status mismatch as
 * text. Differences are only logged and counted; nothing is written back.
 */
package bip.gwm.scm.settlement.service;

import bip.gwm.scm.settlement.entity.ReconciliationRequest;
import bip.gwm.scm.settlement.utils.OpenApiDemoSm2Utils;

import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 对账：compares the bank's day statements with the clearing bills.
 */
public class ReconciliationService {
    private static final Logger log = LoggerFactory.getLogger(ReconciliationService.class);
    /**
     * This is the fixed statement endpoint; OpenApiDemoSm2Utils.target swaps its origin when the
     * bank.gateway.origin system property is set.
     */
    private static final String URL = "https://api.cmburl.cn:8065/skt/exima/ver1/reconciliation";

    /**
     * For each day from start to end and each merchant (the one whose bip_unify_merchant is merchId,
     * or every audited, enabled merchant when merchId is empty) asks the bank for the day's
     * statement and compares each line with the bip_clearing bill of the same request serial
     * (amount and status). Logs each difference and the count, and returns the count.
     */
    public int getReconciliation(Date start, Date end, String merchId) {
        QFilter filter = new QFilter("status", "=", "C").and(new QFilter("enable", "=", "1"));
        if (merchId != null && !merchId.trim().isEmpty()) {
            filter.and(new QFilter("bip_unify_merchant", "=", merchId.trim()));
        }
        // One statement per merchant number, even when several records share it.
        Map<String, DynamicObject> merchants = new LinkedHashMap<>();
        // Only the merchant number and bip_private_key are loaded; the key is what
        // confirmRightsRequest signs each request with.
        for (DynamicObject merchant : BusinessDataServiceHelper.load("bip_merchant_information", "bip_unify_merchant,bip_private_key", filter.toArray())) {
            if (!merchant.getString("bip_unify_merchant").trim().isEmpty()) {
                // putIfAbsent keeps the first loaded record of a merchant number, so that record's
                // key signs all of that merchant's requests; a record with a blank number is
                // skipped.
                merchants.putIfAbsent(merchant.getString("bip_unify_merchant"), merchant);
            }
        }
        // With no merchant the method returns 0 before any request is sent.
        if (merchants.isEmpty()) {
            log.info("对账：没有查到商户{}", merchId);
            return 0;
        }
        int differences = 0;
        OpenApiDemoSm2Utils openApiDemoService = new OpenApiDemoSm2Utils();
        // Days start at midnight of start's day and stop once a day lies after end. Start at 15:00
        // on day D with end at midnight of D+2 gives D, D+1 and D+2; an end before start's day
        // gives no request and a result of 0.
        for (Date day = DateUtil.beginOfDay(start); !day.after(end); day = DateUtil.offsetDay(day, 1)) {
            for (DynamicObject merchant : merchants.values()) {
                ReconciliationRequest request = new ReconciliationRequest();
                request.setMerchId(merchant.getString("bip_unify_merchant"));
                request.setClearDate(DateUtil.format(day, "yyyyMMdd"));
                JSONObject reqVo = new JSONObject();
                reqVo.put("version", "2.0");
                reqVo.put("merchId", request.getMerchId());
                reqVo.put("clearDate", request.getClearDate());
                // A missing key or an unreachable gateway comes back as an LX11C994 or LX11C998
                // answer rather than an exception, so it falls into the failure branch below.
                JSONObject answer = openApiDemoService.confirmRightsRequest(reqVo, URL, merchant);
                // On any code other than LX11C000 that merchant's day is logged and skipped, and
                // adds nothing to the count.
                if (!"LX11C000".equals(answer.getString("respCode"))) {
                    log.error("对账：商户{}日期{}对账单获取失败：{}", request.getMerchId(), request.getClearDate(), answer.getString("respDesc"));
                    continue;
                }
                JSONArray lines = answer.getJSONArray("records");
                for (int i = 0; lines != null && i < lines.size(); i++) {
                    for (String difference : compare(lines.getJSONObject(i))) {
                        differences++;
                        log.warn("对账差异：商户{}日期{} {}", request.getMerchId(), request.getClearDate(), difference);
                    }
                }
            }
        }
        log.info("对账完成：差异{}条", differences);
        return differences;
    }

    /**
     * Returns one entry when no bill has the line's requestNo as bip_req_settle_serial, and
     * otherwise zero to two entries, for amount and status.
     */
    private static List<String> compare(JSONObject line) {
        List<String> differences = new ArrayList<>();
        String requestNo = line.getString("requestNo");
        DynamicObject bill = BusinessDataServiceHelper.loadSingle("bip_clearing", "billno,bip_settle_amt,bip_settle_status",
                new QFilter("bip_req_settle_serial", "=", requestNo).toArray());
        if (bill == null) {
            differences.add("请求流水号" + requestNo + "：银行有清分记录，系统无清分单");
            return differences;
        }
        BigDecimal bankAmt = line.getBigDecimal("settleAmt");
        BigDecimal billAmt = bill.getBigDecimal("bip_settle_amt");
        // compareTo ignores scale, so 100.0 and 100.00 match; a missing amount on either side
        // always counts as a mismatch.
        if (bankAmt == null || billAmt == null || bankAmt.compareTo(billAmt) != 0) {
            differences.add("清分单" + bill.getString("billno") + "(" + requestNo + ")金额不符：银行" + bankAmt + "，系统" + billAmt);
        }
        String bankStatus = line.getString("settleStatus");
        // String.valueOf turns a missing bank status into the text "null", which is then compared
        // with the stored status.
        if (!String.valueOf(bankStatus).equals(bill.getString("bip_settle_status"))) {
            differences.add("清分单" + bill.getString("billno") + "(" + requestNo + ")状态不符：银行" + bankStatus + "，系统" + bill.getString("bip_settle_status"));
        }
        return differences;
    }
}
