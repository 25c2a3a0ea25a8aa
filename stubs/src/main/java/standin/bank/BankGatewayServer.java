// Stand-in for the bank clearing gateway (deposit settlement confirmation and its query, store payouts
// and their query, day statements), served under /bank/ with SM2-signed requests.
package standin.bank;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.encoders.Hex;

import standin.Runner;

/**
 * Paths (after /bank): .../jyt-settle (confirmation with order fields, or query with requestNo only),
 * .../withdraw, .../withdraw/querySingle, .../reconciliation (merchId, clearDate yyyyMMdd). Body: the
 * request JSON; header "sign": Base64 SM2 signature of the body, checked against the merchant's public
 * key in bank-merchants.properties (stubs resources). Answers carry respCode/respDesc as the project's
 * PayoutResponseEnum codes. State lives as long as the runner.
 */
public final class BankGatewayServer {
    private static final String OK = "LX11C000";
    private static final String BAD_SIGN = "LX11C995";
    private static final String NOT_FOUND = "LX11C993";
    private static final String BAD_PARAM = "LX11C901";
    private static final String FAILED = "LX11CXXX";
    private static final Map<String, String> DESC = Map.of(OK, "交易成功", BAD_SIGN, "签名验证失败",
            NOT_FOUND, "订单不存在", BAD_PARAM, "参数异常", FAILED, "失败");

    private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters DOMAIN = new ECDomainParameters(SM2.getCurve(), SM2.getG(), SM2.getN(), SM2.getH());

    /** Settlements and payouts by request serial, in arrival order. */
    private static final Map<String, JSONObject> SETTLEMENTS = new LinkedHashMap<>();
    private static final Map<String, JSONObject> PAYOUTS = new LinkedHashMap<>();
    private static long serial = 1;

    private BankGatewayServer() {
    }

    public static void register(HttpServer server) {
        // The setting that points the plug-ins' fixed gateway URLs at this stand-in, unless one is given.
        if (System.getProperty("bank.gateway.origin") == null) {
            System.setProperty("bank.gateway.origin", "http://127.0.0.1:" + server.getAddress().getPort() + "/bank");
        }
        server.createContext("/bank/", BankGatewayServer::handle);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject answer;
        try {
            JSONObject request = JSON.parseObject(body);
            if (request == null) {
                answer = answer(BAD_PARAM, "请求为空");
            } else if (!verify(request.getString("merchId"), body, ex.getRequestHeaders().getFirst("sign"))) {
                answer = answer(BAD_SIGN, null);
            } else {
                synchronized (BankGatewayServer.class) {
                    answer = route(path, request);
                }
            }
        } catch (Exception e) {
            answer = answer(BAD_PARAM, String.valueOf(e.getMessage()));
        }
        Runner.reply(ex, path.endsWith("/jyt-settle") || path.endsWith("/withdraw") || path.endsWith("/withdraw/querySingle")
                || path.endsWith("/reconciliation") ? 200 : 404, answer.toJSONString());
    }

    private static JSONObject route(String path, JSONObject request) {
        if (path.endsWith("/jyt-settle")) {
            return request.containsKey("orderId") ? settle(request) : querySettle(request);
        } else if (path.endsWith("/withdraw/querySingle")) {
            return queryPayout(request);
        } else if (path.endsWith("/withdraw")) {
            return withdraw(request);
        } else if (path.endsWith("/reconciliation")) {
            return statement(request);
        }
        return answer(BAD_PARAM, "未知接口");
    }

    /** Confirmation: records a settlement in P for the request serial. */
    private static JSONObject settle(JSONObject request) {
        String requestNo = request.getString("requestNo");
        String orderId = request.getString("orderId");
        BigDecimal amount = request.getBigDecimal("settleAmt");
        if (blank(requestNo) || blank(orderId) || blank(request.getString("subStoreId"))) {
            return answer(BAD_PARAM, "requestNo、orderId、subStoreId不能为空");
        }
        if (amount == null || amount.signum() <= 0) {
            return answer(BAD_PARAM, "确权金额必须大于0");
        }
        if (SETTLEMENTS.containsKey(requestNo)) {
            return answer(BAD_PARAM, "请求流水号重复");
        }
        for (JSONObject s : SETTLEMENTS.values()) {
            if (s.getString("merchId").equals(request.getString("merchId")) && orderId.equals(s.getString("orderId"))
                    && String.valueOf(request.getString("subOrderId")).equals(String.valueOf(s.getString("subOrderId")))) {
                return answer(FAILED, "订单已确权");
            }
        }
        JSONObject s = new JSONObject(new LinkedHashMap<>());
        s.put("requestNo", requestNo);
        s.put("merchId", request.getString("merchId"));
        s.put("orderId", orderId);
        s.put("subOrderId", request.getString("subOrderId"));
        s.put("subMerchId", request.getString("subMerchId"));
        s.put("subStoreId", request.getString("subStoreId"));
        s.put("settleAmt", amount.setScale(2, RoundingMode.HALF_UP));
        s.put("settleStatus", "P");
        s.put("settleDate", new SimpleDateFormat("yyyyMMdd").format(new Date()));
        s.put("settleSerial", "ST" + (serial++));
        SETTLEMENTS.put(requestNo, s);
        return settlementAnswer(s);
    }

    /** Query: completes a pending settlement to S and answers it. */
    private static JSONObject querySettle(JSONObject request) {
        JSONObject s = SETTLEMENTS.get(request.getString("requestNo"));
        if (s == null || !s.getString("merchId").equals(request.getString("merchId"))) {
            return answer(NOT_FOUND, null);
        }
        s.put("settleStatus", "S");
        return settlementAnswer(s);
    }

    private static JSONObject settlementAnswer(JSONObject s) {
        JSONObject a = answer(OK, null);
        for (String k : new String[]{"requestNo", "settleStatus", "settleDate", "settleAmt", "settleSerial"}) {
            a.put(k, s.get(k));
        }
        return a;
    }

    /** Payout of a store's settled funds: recorded in P, refused past what is left. */
    private static JSONObject withdraw(JSONObject request) {
        String requestNo = request.getString("requestNo");
        String merchId = request.getString("merchId");
        String store = request.getString("subStoreId");
        BigDecimal amount = request.getBigDecimal("withdrawAmt");
        if (blank(requestNo) || blank(store) || blank(request.getString("accNo"))) {
            return answer(BAD_PARAM, "requestNo、subStoreId、accNo不能为空");
        }
        if (amount == null || amount.signum() <= 0) {
            return answer(BAD_PARAM, "提现金额必须大于0");
        }
        if (PAYOUTS.containsKey(requestNo)) {
            return answer(BAD_PARAM, "请求流水号重复");
        }
        BigDecimal available = BigDecimal.ZERO;
        for (JSONObject s : SETTLEMENTS.values()) {
            if ("S".equals(s.getString("settleStatus")) && merchId.equals(s.getString("merchId")) && store.equals(s.getString("subStoreId"))) {
                available = available.add(s.getBigDecimal("settleAmt"));
            }
        }
        for (JSONObject p : PAYOUTS.values()) {
            if (merchId.equals(p.getString("merchId")) && store.equals(p.getString("subStoreId"))) {
                available = available.subtract(p.getBigDecimal("trnAmt"));
            }
        }
        if (amount.compareTo(available) > 0) {
            return answer(FAILED, "可提现余额不足，可提现" + available.setScale(2, RoundingMode.HALF_UP));
        }
        JSONObject p = new JSONObject(new LinkedHashMap<>());
        p.put("requestNo", requestNo);
        p.put("merchId", merchId);
        p.put("subStoreId", store);
        p.put("accNo", request.getString("accNo"));
        p.put("trnAmt", amount.setScale(2, RoundingMode.HALF_UP));
        p.put("status", "P");
        p.put("notifyUrl", request.getString("notifyUrl"));
        PAYOUTS.put(requestNo, p);
        JSONObject a = answer(OK, null);
        a.put("requestNo", requestNo);
        return a;
    }

    /** Payout query: completes a pending payout to S and answers it. */
    private static JSONObject queryPayout(JSONObject request) {
        JSONObject p = PAYOUTS.get(request.getString("requestNo"));
        if (p == null || !p.getString("merchId").equals(request.getString("merchId"))) {
            return answer(NOT_FOUND, null);
        }
        if ("P".equals(p.getString("status"))) {
            Date now = new Date();
            p.put("status", "S");
            p.put("trnDate", new SimpleDateFormat("yyyyMMdd").format(now));
            p.put("trnTime", new SimpleDateFormat("HHmmss").format(now));
            p.put("respSerial", "WD" + (serial++));
        }
        JSONObject a = answer(OK, null);
        a.put("requestNo", p.get("requestNo"));
        a.put("status", p.get("status"));
        a.put("trnDate", p.get("trnDate"));
        a.put("trnTime", p.get("trnTime"));
        a.put("trnAmt", p.getBigDecimal("trnAmt").toPlainString());
        a.put("respSerial", p.get("respSerial"));
        a.put("failReason", "");
        return a;
    }

    /** Day statement: the merchant's settlements of that day. */
    private static JSONObject statement(JSONObject request) {
        String clearDate = request.getString("clearDate");
        if (blank(clearDate) || !clearDate.matches("\\d{8}")) {
            return answer(BAD_PARAM, "clearDate格式为yyyyMMdd");
        }
        JSONArray records = new JSONArray();
        for (JSONObject s : SETTLEMENTS.values()) {
            if (s.getString("merchId").equals(request.getString("merchId")) && clearDate.equals(s.getString("settleDate"))) {
                JSONObject line = new JSONObject(new LinkedHashMap<>());
                for (String k : new String[]{"requestNo", "orderId", "subOrderId", "subStoreId", "settleAmt", "settleStatus", "settleSerial", "settleDate"}) {
                    line.put(k, s.get(k));
                }
                records.add(line);
            }
        }
        JSONObject a = answer(OK, null);
        a.put("merchId", request.getString("merchId"));
        a.put("clearDate", clearDate);
        a.put("records", records);
        return a;
    }

    private static boolean verify(String merchId, String body, String sign) {
        String key = merchId == null ? null : keys().getProperty(merchId);
        if (key == null || sign == null) {
            return false;
        }
        try {
            SM2Signer signer = new SM2Signer();
            signer.init(false, new ECPublicKeyParameters(SM2.getCurve().decodePoint(Hex.decode(key.trim())), DOMAIN));
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            signer.update(bytes, 0, bytes.length);
            return signer.verifySignature(Base64.getDecoder().decode(sign));
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static Properties keys;

    /** The merchants' public keys: the file named by bank.merchants, else bank-merchants.properties on the class path. */
    private static synchronized Properties keys() {
        if (keys == null) {
            keys = new Properties();
            String named = System.getProperty("bank.merchants");
            try (InputStream in = named != null ? Files.newInputStream(Path.of(named))
                    : BankGatewayServer.class.getClassLoader().getResourceAsStream("bank-merchants.properties")) {
                if (in == null) {
                    throw new IOException("bank-merchants.properties is not on the class path");
                }
                keys.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("bank merchants file", e);
            }
        }
        return keys;
    }

    private static JSONObject answer(String code, String detail) {
        JSONObject a = new JSONObject(new LinkedHashMap<>());
        a.put("respCode", code);
        a.put("respDesc", detail == null ? DESC.get(code) : DESC.get(code) + "：" + detail);
        return a;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
