// Stand-in for the OM vehicle service that DockingOM calls (address: bip_urldz record URL_XJH, with "Ex" appended).
// POST /om/vehicle/getMaterialInfoEx {"materialNumber"}: checks the gwm-dtc signature headers against the app's
// secret from om/apps.properties (a missing, stale or wrong signature is refused with 401), then answers the
// material's vehicle data from om/catalogue.json; a material not in the catalogue gets no data.
package standin.om;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.Runner;

public final class OmServer {
    private static final long MAX_SKEW_MILLIS = 5 * 60 * 1000L;

    private OmServer() {
    }

    public static void register(HttpServer server) {
        server.createContext("/om/vehicle/getMaterialInfoEx", OmServer::materialInfo);
    }

    private static void materialInfo(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject answer = new JSONObject();
        String refused = checkSignature(ex);
        if (refused != null) {
            answer.put("code", 401);
            answer.put("msg", refused);
            answer.put("data", null);
            send(ex, 401, answer);
            return;
        }
        String materialNumber;
        try {
            materialNumber = JSON.parseObject(body).getString("materialNumber");
        } catch (RuntimeException e) {
            materialNumber = null;
        }
        JSONObject vehicle = materialNumber == null ? null : resource("om/catalogue.json", JSONObject.class).getJSONObject(materialNumber);
        answer.put("code", 200);
        if (vehicle == null) {
            answer.put("msg", "未查询到物料的整车信息：" + materialNumber);
            answer.put("data", null);
        } else {
            JSONObject data = new JSONObject(true);
            data.put("materialNumber", materialNumber);
            data.putAll(vehicle);
            answer.put("msg", "success");
            answer.put("data", data);
        }
        send(ex, 200, answer);
    }

    /** Null when the signature headers are those the app's secret gives for this request, else the reason. */
    private static String checkSignature(HttpExchange ex) throws IOException {
        String appId = ex.getRequestHeaders().getFirst("gwm-dtc-app-id");
        String timestamp = ex.getRequestHeaders().getFirst("gwm-dtc-timestamp");
        String nonce = ex.getRequestHeaders().getFirst("gwm-dtc-nonce");
        String signature = ex.getRequestHeaders().getFirst("gwm-dtc-signature");
        if (appId == null || timestamp == null || nonce == null || signature == null) {
            return "缺少签名请求头";
        }
        String secret = resource("om/apps.properties", Properties.class).getProperty(appId);
        if (secret == null) {
            return "未知应用：" + appId;
        }
        try {
            if (Math.abs(System.currentTimeMillis() - Long.parseLong(timestamp)) > MAX_SKEW_MILLIS) {
                return "时间戳已过期";
            }
        } catch (NumberFormatException e) {
            return "时间戳无效";
        }
        // Signed content: the request's query parameters plus secret, method, timestamp and nonce,
        // sorted by name and joined as name=value with "&"; HmacSHA256 with the secret, Base64.
        Map<String, String> params = new TreeMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (!pair.isEmpty()) {
                    String[] kv = pair.split("=", 2);
                    params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
        }
        params.put("gwm-dtc-app-secret", secret);
        params.put("gwm-dtc-method", ex.getRequestMethod().toUpperCase());
        params.put("gwm-dtc-timestamp", timestamp);
        params.put("gwm-dtc-nonce", nonce);
        List<String> parts = new ArrayList<>();
        params.forEach((k, v) -> parts.add(k + "=" + v));
        String expected;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            expected = Base64.getEncoder().encodeToString(mac.doFinal(String.join("&", parts).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IOException(e);
        }
        boolean same = MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), signature.getBytes(StandardCharsets.UTF_8));
        return same ? null : "签名校验失败";
    }

    private static <T> T resource(String name, Class<T> type) throws IOException {
        try (InputStream in = OmServer.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("missing " + name + " on the class path");
            }
            if (type == Properties.class) {
                Properties p = new Properties();
                p.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
                return type.cast(p);
            }
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), type);
        }
    }

    private static void send(HttpExchange ex, int status, JSONObject answer) throws IOException {
        Runner.reply(ex, status, answer.toJSONString());
    }
}
