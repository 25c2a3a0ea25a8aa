// Stand-in for COD, the core order system that takes invoice results (CODUtils.updateInvoiceResult).
// POST /cod/invoiceResult checks the fields COD needs and answers success or failure with a message;
// every request is kept, and GET /cod/received lists them (with the answer given) so a run can read them.
package standin.cod;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.Runner;

public final class CodServer {
    private static final List<JSONObject> RECEIVED = new ArrayList<>();
    private static final String[] REQUIRED = {"billNo", "invoiceNo", "coreBillNo", "invoiceType"};
    private static final String[] AMOUNTS = {"totalAmount", "taxAmount", "amount"};

    private CodServer() {
    }

    public static void register(HttpServer server) {
        server.createContext("/cod/invoiceResult", CodServer::invoiceResult);
        server.createContext("/cod/received", ex -> {
            String list;
            synchronized (RECEIVED) {
                list = new JSONArray(new ArrayList<>(RECEIVED)).toJSONString();
            }
            Runner.reply(ex, 200, list);
        });
    }

    private static void invoiceResult(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject request;
        try {
            request = JSON.parseObject(text);
        } catch (Exception e) {
            request = null;
        }
        String problem = request == null ? "请求不是JSON" : check(request);
        JSONObject answer = new JSONObject();
        answer.put("success", problem == null);
        answer.put("code", problem == null ? "200" : "400");
        answer.put("message", problem == null ? "接收成功" : problem);
        if (request != null) {
            JSONObject kept = new JSONObject();
            kept.put("request", request);
            kept.put("answer", answer);
            synchronized (RECEIVED) {
                RECEIVED.add(kept);
            }
        }
        Runner.reply(ex, 200, answer.toJSONString());
    }

    private static String check(JSONObject request) {
        for (String field : REQUIRED) {
            String v = request.getString(field);
            if (v == null || v.isBlank()) {
                return field + "不能为空";
            }
        }
        for (String field : AMOUNTS) {
            try {
                new BigDecimal(request.getString(field));
            } catch (RuntimeException e) {
                return field + "不是金额";
            }
        }
        return null;
    }
}
