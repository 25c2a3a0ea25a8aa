/*
 * Reports an invoice result (ar_invoice) to the COD service over HTTP. updateInvoiceResult loads
 * the invoice, reads the COD address from the bip_urldz record numbered URL_COD, posts the JSON
 * that body builds from the invoice header and entry rows, and maps the reply onto CODResponse.
 * Early returns and caught exceptions all end in failure, so callers only need to check isSuccess.
 */
package bip.base.common.cod;

import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 开票结果回传COD：读取开票单，把单号、发票号码和代码、核心单据号、金额、发票类型发给COD并解析应答。
 * COD的地址取自 bip_urldz 中编码为 URL_COD 的记录（bip_url）。
 */
public class CODUtils {

    /**
     * Number of the bip_urldz record whose bip_url field holds the COD address; changing it points
     * the push at another record.
     */
    private static final String URL_NUMBER = "URL_COD";

    /**
     * Sends the result of the ar_invoice with this pk to COD. Never throws: a missing invoice or
     * address, a transport error or an unreadable answer give a response that is not a success.
     */
    public static CODResponse updateInvoiceResult(Object invoicePk) {
        // Loading, building, posting and parsing share one try, so an exception anywhere,
        // including inside body, becomes a failure response instead of reaching the caller.
        try {
            DynamicObject invoice = BusinessDataServiceHelper.loadSingle(invoicePk, "ar_invoice");
            if (invoice == null) {
                return failure("开票单不存在：" + invoicePk);
            }
            // The address is looked up on every call, so an edited bip_url takes effect on the
            // next push.
            DynamicObject urlConfig = BusinessDataServiceHelper.loadSingle("bip_urldz", "bip_url",
                    new QFilter[]{new QFilter("number", "=", URL_NUMBER)});
            // A missing record, a null address and an empty address all stop here, before any HTTP
            // call is made.
            if (urlConfig == null || urlConfig.getString("bip_url") == null || urlConfig.getString("bip_url").isEmpty()) {
                return failure("未配置COD地址：" + URL_NUMBER);
            }
            // The body goes out as UTF-8 JSON with a 30000 ms (30 second) timeout; a transport
            // error is thrown and ends in the catch below.
            String answer = HttpRequest.post(urlConfig.getString("bip_url"))
                    .body(body(invoice).toJSONString(), "application/json;charset=UTF-8")
                    .timeout(30000)
                    .execute()
                    .body();
            // fastjson maps the reply's success, code and message keys onto CODResponse; a reply
            // that parses to null is reported as no answer.
            CODResponse response = JSON.parseObject(answer, CODResponse.class);
            return response == null ? failure("COD无应答") : response;
        } catch (Exception e) {
            // String.valueOf gives the exception's toString, its class name followed by its
            // message, so the failure text shows what kind of error occurred.
            return failure(String.valueOf(e));
        }
    }

    /** The invoice result as COD takes it; amounts are the totals of the entry rows. */
    private static JSONObject body(DynamicObject invoice) {
        // Sums run over every entry row: rows with e_recamount 113.00 and 226.00 and e_tax 13.00
        // and 26.00 give totalAmount 339.00, taxAmount 39.00 and amount 339.00 - 39.00 = 300.00.
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal tax = BigDecimal.ZERO;
        String coreBillNo = "";
        for (DynamicObject row : invoice.getDynamicObjectCollection("entry")) {
            total = total.add(row.getBigDecimal("e_recamount"));
            tax = tax.add(row.getBigDecimal("e_tax"));
            // Takes the first non-null e_corebillno; an empty value on an earlier row still lets a
            // later row fill it, since the guard tests for emptiness.
            if (coreBillNo.isEmpty() && row.getString("e_corebillno") != null) {
                coreBillNo = row.getString("e_corebillno");
            }
        }
        // A missing invoice type is sent as an empty string rather than being left out.
        DynamicObject type = invoice.getDynamicObject("invoicetypef7");
        JSONObject body = new JSONObject();
        body.put("billNo", invoice.getString("billno"));
        body.put("invoiceNo", invoice.getString("invoiceno"));
        body.put("invoiceCode", invoice.getString("invoicecode"));
        body.put("coreBillNo", coreBillNo);
        body.put("totalAmount", total);
        body.put("taxAmount", tax);
        // amount is the tax-exclusive figure, derived from the two sums rather than read from a
        // field.
        body.put("amount", total.subtract(tax));
        body.put("invoiceType", type == null ? "" : type.getString("number"));
        return body;
    }

    /**
     * Builds the not-successful response used on every error path; code stays null.
     */
    private static CODResponse failure(String message) {
        CODResponse response = new CODResponse();
        response.setSuccess(false);
        response.setMessage(message);
        return response;
    }
}
