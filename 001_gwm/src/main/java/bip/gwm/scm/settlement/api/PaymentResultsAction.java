/*
 * Receives payment and refund notifications through the platform OpenAPI and turns each JSON body
 * into a new entry row on a bip_ordercheck bill, then saves that bill. Each endpoint serializes
 * the request data to JSON and passes it to setPaymentResults or setRefundNotice. Those methods
 * find the bill by the orderNo in the nested note JSON, or create one, and return null when a row
 * with the same serial pair already exists. Otherwise they append one entry whose amount is
 * divided by 100, stamped by getDate. The endpoint saves the bill and maps the outcome to a
 * respCode/respDesc map, and every path, including the exception path, wraps that map in
 * CustomApiResult.success.
 */
package bip.gwm.scm.settlement.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.service.context.ServiceApiContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicHeader;

/**
 * OpenAPI controller with two notification endpoints; results are reported only through respCode,
 * never through a failed API result.
 */
@ApiController(value = "em", desc = "费用核算")
public class PaymentResultsAction {

    private static final Log logger = LogFactory.getLog(PaymentResultsAction.class);

    //从系统属性Cangqiongip获取
    private String Cangqiongip = System.getProperty("Cangqiongip");


    /**
     * Payment notification endpoint: parse the body, let setPaymentResults build or extend the
     * bill, save it, and translate the save outcome into a response code.
     */
    @ApiPostMapping(value = "/PaymentResults", desc = "支付通知")
    public CustomApiResult<@ApiResponseBody("支付通知") Map<String, String>> PaymentResultsAction() {

        try {
            Object body = ServiceApiContext.getRequest().getData();
            Map<String, String> headers = ServiceApiContext.getRequest().getRequestHeaders();

            logger.info("支付接口报文：" + body);
            logger.info("支付接口报文her：" + headers);

            //将支付提现对象转恢为json对象
            String requestJson = JSONObject.toJSONString(body);

            // An empty serialized body is answered with LX11C999 before any bill lookup, so
            // nothing is loaded or written.
            if (requestJson == null || requestJson.equals("")) {
                Map<String, String> results = new HashMap<>();
                results.put("respCode", "LX11C999");
                results.put("respDesc", "系统异常,请稍后重试");
                return CustomApiResult.success(results);
            }

            JSONObject paymentNotice = JSON.parseObject(requestJson);

            Map<String, String> results = new HashMap<>();

            //支付结果回传
            DynamicObject ordercheck = setPaymentResults(paymentNotice);

            // A null bill means setPaymentResults found this notification already recorded, so it
            // is answered with LX11C000 and nothing is saved.
            if (ordercheck != null) {
                DynamicObjectCollection entryentitys = ordercheck.getDynamicObjectCollection("entryentity");
                BigDecimal amount = BigDecimal.ZERO;
                for (DynamicObject entryentity : entryentitys) {
                    amount = amount.add(entryentity.getBigDecimal("bip_amount"));
                }

                // Saving writes the whole bill, including the new row and any rows it already had;
                // a failed save is logged and answered with LX11C999.
                OperationResult saveResult = OperationServiceHelper.executeOperate("save", "bip_ordercheck", new DynamicObject[]{ordercheck});
                if (saveResult.isSuccess()) {
                    logger.info("提交成功");
                    results.put("respCode", "LX11C000");
                    results.put("respDesc", "交易成功");
                } else {
                    logger.info("提交失败：" + saveResult.getMessage());
                    results.put("respCode", "LX11C999");
                    results.put("respDesc", "系统异常,请稍后重试");
                }
            } else {
                results.put("respCode", "LX11C000");
                results.put("respDesc", "交易成功");

            }
            return CustomApiResult.success(results);
        } catch (Exception e) {
            // Any exception ends here and is answered with LX11C901. Examples are malformed note
            // JSON, a non-numeric trnAmt or a failed lookup.
            logger.info("报错信息：" + e.getMessage());
            Map<String, String> results = new HashMap<>();
            results.put("respCode", "LX11C901");
            results.put("respDesc", "参数异常");
            return CustomApiResult.success(results);
        }
    }


    /**
     * Refund notification endpoint: it follows the payment endpoint's flow, but setRefundNotice
     * builds the row and request headers are not logged.
     */
    @ApiPostMapping(value = "/RefundNotice", desc = "退款通知")
    public CustomApiResult<@ApiResponseBody("退款通知") Map<String, String>> RefundNoticeAction() {

        try {
            Object body = ServiceApiContext.getRequest().getData();

            String requestJson = JSONObject.toJSONString(body);

            if (requestJson == null || requestJson.equals("")) {
                Map<String, String> results = new HashMap<>();
                results.put("respCode", "LX11C999");
                results.put("respDesc", "系统异常,请稍后重试");
                return CustomApiResult.success(results);
            }
            JSONObject refundNoticeVo = JSON.parseObject(requestJson);

            Map<String, String> results = new HashMap<>();
            //退款通知
            DynamicObject ordercheck = setRefundNotice(refundNoticeVo);

            // Null again marks an already recorded refund, and it is acknowledged with the success
            // code without saving.
            if (ordercheck != null) {
                DynamicObjectCollection entryentitys = ordercheck.getDynamicObjectCollection("entryentity");
                BigDecimal amount = BigDecimal.ZERO;
                for (DynamicObject entryentity : entryentitys) {
                    amount = amount.add(entryentity.getBigDecimal("bip_amount"));
                }
                OperationResult saveResult = OperationServiceHelper.executeOperate("save", "bip_ordercheck", new DynamicObject[]{ordercheck});

                if (saveResult.isSuccess()) {
                    results.put("respCode", "LX11C000");
                    results.put("respDesc", "交易成功");
                } else {
                    logger.info("保存失败：" + saveResult.getMessage());
                    results.put("respCode", "LX11C999");
                    results.put("respDesc", "系统异常,请稍后重试");
                }
            } else {
                results.put("respCode", "LX11C000");
                results.put("respDesc", "交易成功");
            }

            return CustomApiResult.success(results);
        } catch (Exception e) {
            // Exceptions from setRefundNotice also land here, for example a body without rfdAmt,
            // and are answered with LX11C901.
            logger.info("调用失败：" + e.getMessage());
            Map<String, String> results = new HashMap<>();
            results.put("respCode", "LX11C901");
            results.put("respDesc", "参数异常");
            return CustomApiResult.success(results);
        }


    }

    /**
     * Posts a JSON string with a JSON content type and, when token is non-null, an accesstoken
     * header. It reads the reply as UTF-8 text and returns it parsed as a JSONObject.
     */
    public static JSONObject doPostJson(String json, String url, String token) {
        HttpPost post = new HttpPost(url);
        post.setHeader(new BasicHeader("Content-Type", "application/json"));
        if (token != null) {
            post.setHeader(new BasicHeader("accesstoken", token));
        }
        logger.info("json：" + json);
        logger.info("url：" + url);

        String result;
        // The client is closed by try-with-resources whether the call succeeds or throws.
        try (CloseableHttpClient client = HttpClients.createDefault()) {
            StringEntity entity = new StringEntity(json, "utf-8");
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            post.setEntity(entity);
            logger.info("开始发送请求：");
            HttpResponse httpResponse = client.execute(post);
            logger.info("请求结果：" + httpResponse.toString());
            InputStream inStream = httpResponse.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, StandardCharsets.UTF_8));
            StringBuilder responseText = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line gets a trailing newline, so a one-line reply "{...}" becomes "{...}\n"
                // before parsing.
                responseText.append(line).append("\n");
            }
            inStream.close();
            result = responseText.toString();
            logger.info(responseText.toString());
            // The status is checked only after the body is read, so the error message carries the
            // server's reply. The catch below rewraps this exception in another RuntimeException.
            if (httpResponse.getStatusLine().getStatusCode() != 200) {
                throw new RuntimeException("请求失败，状态码：" + httpResponse.getStatusLine().getStatusCode() + "，返回：" + result);
            }
        } catch (Exception e) {
            logger.info("错误信息：" + e.getMessage());
            throw new RuntimeException(e);
        }
        return JSONObject.parseObject(result);
    }


    /**
     * 当前时间，精确到秒
     */
    private static Date getDate() {
        // Drops milliseconds by formatting the current time to seconds and parsing it back, e.g.
        // 10:15:30.987 becomes 10:15:30.000. A parse failure prints the stack trace and returns
        // null.
        Calendar calendar = Calendar.getInstance();

        Date now = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = sdf.format(now);
        Date nowToSecond = null;
        try {
            nowToSecond = sdf.parse(formattedDate);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return nowToSecond;
    }


    /**
     * Builds the payment row on the bill named by the notice and returns the bill unsaved, or
     * returns null when the same payment is already on it.
     */
    public static DynamicObject setPaymentResults(JSONObject jsonObject) {
        String billno = "";
        String noteText = jsonObject.getString("note");
        // note is itself a JSON string carrying orderNo. A missing or empty note falls back to the
        // fixed bill number "关单", so all such notices share one bill. A note without orderNo
        // leaves billno null.
        if (noteText != null && !noteText.equals("")) {
            JSONObject note = JSON.parseObject(noteText);
            billno = (String) note.get("orderNo");

        } else {
            billno = "关单";
        }
        QFilter qFilter = new QFilter("billno", "=", billno);

        DynamicObject ordercheck = null;
        // Only ids are loaded to test existence; the first match is then loaded in full so its
        // existing entry rows stay on the bill that will be saved.
        DynamicObject[] orderchecks = BusinessDataServiceHelper.load("bip_ordercheck", "id", qFilter.toArray());
        if (orderchecks.length > 0) {
            ordercheck = BusinessDataServiceHelper.loadSingle(orderchecks[0].getPkValue(), "bip_ordercheck");
            //能够保证订单唯一性,判断是否已保存相关订单
            QFilter duplicateFilter = qFilter.and("entryentity.bip_accountserial", "=", jsonObject.get("cmbOrderId"));
            // A duplicate is a bill with this billno that already has an entry carrying both this
            // cmbOrderId and this orderId.
            duplicateFilter.and("entryentity.bip_rfdserial", "=", jsonObject.get("orderId"));
            DynamicObject[] duplicates = BusinessDataServiceHelper.load("bip_ordercheck", "id", duplicateFilter.toArray());
            if (duplicates.length > 0) {
                logger.info("存在重复的单据");
                return null;
            }

        } else {
            // A new bill gets a creator found by a fixed phone number, the org numbered "1000",
            // the current time and billstatus "A".
            ordercheck = BusinessDataServiceHelper.newDynamicObject("bip_ordercheck");
            ordercheck.set("billno",billno);
            QFilter userFilter = new QFilter("phone", "=", "13800000000");
            DynamicObject creator = BusinessDataServiceHelper.loadSingle("bos_user", "id", userFilter.toArray());
            QFilter orgqf = new QFilter("number", "=", "1000");
            DynamicObject org = BusinessDataServiceHelper.loadSingle("bos_org", "id", orgqf.toArray());
            ordercheck.set("org", org);
            ordercheck.set("creator", creator);
            ordercheck.set("createtime", new Date());
            ordercheck.set("billstatus", "A");
        }
        DynamicObjectCollection entryentitys = ordercheck.getDynamicObjectCollection("entryentity");
        // addNew appends to the collection, so earlier rows on a loaded bill are kept.
        DynamicObject entryentity = entryentitys.addNew();
        // The full notice JSON is stored on the row as received.
        entryentity.set("bip_request_tag", jsonObject.toJSONString());
        // payType defaults to "100" when absent; refunds always use "101".
        entryentity.set("bip_type", jsonObject.get("payType") != null ? jsonObject.get("payType") : "100");
        String trnAmtText = jsonObject.getString("trnAmt");
        // trnAmt must be an integer count of hundredths: "12345" is stored as 123.45. Decimal text
        // such as "123.45" makes Long.valueOf throw, and the caller answers LX11C901. A missing or
        // empty value stores 0.
        if ( trnAmtText != null && !trnAmtText.equals("")){
            Long trnAmt = Long.valueOf(trnAmtText);
            BigDecimal amount = BigDecimal.valueOf(trnAmt);
            entryentity.set("bip_amount", amount.divide(new BigDecimal(100)));
        }else {
            entryentity.set("bip_amount", 0);
        }

        entryentity.set("bip_merchid", jsonObject.get("merchId"));
        entryentity.set("bip_rfdserial", jsonObject.get("orderId"));
        entryentity.set("bip_accountserial", jsonObject.get("cmbOrderId"));
        entryentity.set("bip_payeraccount", jsonObject.getString("payAccNo"));
        entryentity.set("bip_payername", jsonObject.getString("payAccName"));
        entryentity.set("bip_payeeaccount", jsonObject.getString("hostRcvAccNo"));
        entryentity.set("bip_payeename", jsonObject.getString("hostRcvAccName"));
        entryentity.set("bip_remark", "");
        // Row time is second-precision from getDate, while the bill's createtime above keeps
        // milliseconds.
        entryentity.set("bip_createtime", getDate());
        entryentity.set("bip_payerbank", jsonObject.get("hostPayAccBank"));
        entryentity.set("bip_payeebank", "NONE");
        QFilter currencyqFilter = new QFilter("number", "=", "CNY");
        DynamicObject currency = BusinessDataServiceHelper.loadSingle("bd_currency", "id", currencyqFilter.toArray());
        entryentity.set("bip_currency", currency);
        // trnStatus is copied as sent and is not checked here.
        entryentity.set("bip_trnstatus", jsonObject.get("trnStatus"));

        return ordercheck;
    }

    /**
     * Builds the refund row on the same kind of bill. Duplicates are matched on accountSerial and
     * rfdSerial, the type is always "101", account and bank fields are "NONE", and no status is
     * stored.
     */
    public static DynamicObject setRefundNotice(JSONObject jsonObject) {
        String billno = "";
        String noteText = jsonObject.getString("note");
        if (noteText != null && !noteText.equals("")) {
            JSONObject note = JSON.parseObject(noteText);
            billno = (String) note.get("orderNo");

        } else {
            billno = "关单";
        }
        QFilter qFilter = new QFilter("billno", "=", billno);

        DynamicObject ordercheck = null;
        DynamicObject[] orderchecks = BusinessDataServiceHelper.load("bip_ordercheck", "id", qFilter.toArray());
        if (orderchecks.length > 0) {
            ordercheck = BusinessDataServiceHelper.loadSingle(orderchecks[0].getPkValue(), "bip_ordercheck");
            //能够保证订单唯一性,判断是否已保存相关订单

            QFilter duplicateFilter = qFilter.and("entryentity.bip_accountserial", "=", jsonObject.get("accountSerial"));
            duplicateFilter.and("entryentity.bip_rfdserial", "=", jsonObject.get("rfdSerial"));
            DynamicObject[] duplicates = BusinessDataServiceHelper.load("bip_ordercheck", "id", duplicateFilter.toArray());
            if (duplicates.length > 0) {
                logger.info("存在重复的单据");
                return null;
            }

        } else {

            ordercheck = BusinessDataServiceHelper.newDynamicObject("bip_ordercheck");
            ordercheck.set("billno",billno);
            QFilter userFilter = new QFilter("phone", "=", "13800000000");
            DynamicObject creator = BusinessDataServiceHelper.loadSingle("bos_user", "id", userFilter.toArray());
            QFilter orgqf = new QFilter("number", "=", "1000");
            DynamicObject org = BusinessDataServiceHelper.loadSingle("bos_org", "id", orgqf.toArray());
            ordercheck.set("org", org);
            ordercheck.set("creator", creator);
            ordercheck.set("createtime", new Date());
            ordercheck.set("billstatus", "A");
        }
        DynamicObjectCollection entryentitys = ordercheck.getDynamicObjectCollection("entryentity");
        DynamicObject entryentity = entryentitys.addNew();
        entryentity.set("bip_request_tag", jsonObject.toJSONString());
        entryentity.set("bip_type", "101");

        // rfdAmt is required, and a missing value throws NullPointerException to the caller.
        // Dividing by -100 stores refunds as negatives: "2500" becomes -25 and "12.5" becomes
        // -0.125.
        BigDecimal amount = new BigDecimal(jsonObject.get("rfdAmt").toString());
        amount     = amount.divide(new BigDecimal(-100));
        entryentity.set("bip_amount", amount);

        entryentity.set("bip_merchid", jsonObject.get("merchId"));
        entryentity.set("bip_rfdserial", jsonObject.get("rfdSerial"));
        entryentity.set("bip_accountserial", jsonObject.get("accountSerial"));
        entryentity.set("bip_payeraccount", "NONE");
        entryentity.set("bip_payername", "NONE");
        entryentity.set("bip_payeeaccount", "NONE");
        entryentity.set("bip_payeename", "NONE");
        entryentity.set("bip_remark", "");
        entryentity.set("bip_createtime", getDate());
        entryentity.set("bip_payerbank", "NONE");
        entryentity.set("bip_payeebank", "NONE");
        QFilter currencyqFilter = new QFilter("number", "=", "CNY");
        DynamicObject currency = BusinessDataServiceHelper.loadSingle("bd_currency", "id", currencyqFilter.toArray());
        entryentity.set("bip_currency", currency);
        return ordercheck;
    }
}
