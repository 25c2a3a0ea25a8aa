/*
 * Builds the four signature headers for an HTTP request. The raw query of the request address is
 * split into decoded name/value pairs, and the secret, the upper-cased method, a millisecond
 * timestamp and a random nonce are added to them. The keys are then sorted and joined as k=v pairs
 * separated by '&', and that text is signed with HMAC-SHA256 keyed by the secret and
 * Base64-encoded. The returned headers carry the app id, timestamp, nonce and signature, so a
 * receiver holding the secret can rebuild the same string and compare.
 */
package com.bravobex.dtc.sign.utils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

/**
 * 请求接口签名工具类
 *
 */
public class SignUtils {

    /**
     * 签名请求头名称
     */
    public static final String GWM_DTC_APP_ID = "gwm-dtc-app-id";

    /**
     * The timestamp and nonce names serve both as header names and as keys inside the signed
     * parameters.
     */
    public static final String GWM_DTC_TIMESTAMP = "gwm-dtc-timestamp";

    public static final String GWM_DTC_NONCE = "gwm-dtc-nonce";

    public static final String GWM_DTC_SIGNATURE = "gwm-dtc-signature";


    private static final String EMPTY = "";
    private static final String DEFAULT_CHARSET = "UTF-8";
    /**
     * These two keys go only into the signed string and never into the returned headers.
     */
    private static final String GWM_DTC_SECRET = "gwm-dtc-app-secret";
    private static final String GWM_DTC_METHOD = "gwm-dtc-method";


    /**
     * 根据请求地址中的查询参数生成签名请求头
     */
    public static Map<String, String> createSignHeader(String appId, String appSecret, String requestUri, String method) {
        // The raw query is split into names and values first and each is decoded afterwards, so
        // decoded values are what get signed. The address must parse as a URI, or URI.create
        // throws IllegalArgumentException.
        URI uri = URI.create(requestUri);

        // The raw query keeps its percent-escapes, so an encoded '&' or '=' inside a value does
        // not break the split that follows.
        String queryParamsStr = uri.getRawQuery();
        Map<String, String> queryParams = queryParamsStrToMap(queryParamsStr);
        return createSignHeader(appId, appSecret, queryParams, method);
    }

    /**
     * @param appId appKey
     */
    private static Map<String, String> createSignHeader(String appId, String appSecret,
                                                        Map<String, String> queryParams, String method) {
        Map<String, String> headers = new HashMap<>(4);
        headers.put(GWM_DTC_APP_ID, appId);
        String timestamp = getTimestamp();
        String nonce = getNonce();
        headers.put(GWM_DTC_TIMESTAMP, timestamp);
        headers.put(GWM_DTC_NONCE, nonce);

        // The same timestamp and nonce go into both the headers and the signature; regenerating
        // either one here would make the signature unverifiable.
        String sign = sign(appSecret, method, timestamp, nonce, queryParams);
        headers.put(GWM_DTC_SIGNATURE, sign);
        return headers;
    }

    /**
     * 签名，将密钥、请求方法、时间戳和随机数加入参数后排序计算
     *
     * @param queryParams 查询参数，会被加入签名参数
     */
    public static String sign(String appSecret, String method, String timestamp, String nonce,
                              Map<String, String> queryParams) {

        // A non-null map is changed in place, and the four added keys overwrite any query
        // parameters with the same names.
        if (queryParams == null) {
            queryParams = new HashMap<>(4);
        }
        queryParams.put(GWM_DTC_SECRET, appSecret);
        // Upper-casing makes "get" and "GET" sign alike; a null method throws
        // NullPointerException.
        queryParams.put(GWM_DTC_METHOD, method.toUpperCase());
        queryParams.put(GWM_DTC_TIMESTAMP, timestamp);
        queryParams.put(GWM_DTC_NONCE, nonce);

        String sortContent = getSortedQueryParamsStr(queryParams);

        String sign = null;
        try {
            sign =  encrypt(appSecret, sortContent);
        } catch (NoSuchAlgorithmException e) {
            // Checked JCA exceptions are wrapped so callers need not declare them.
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            throw new RuntimeException(e);
        }

        return sign;
    }

    /**
     * HmacSHA256 计算摘要并进行 Base64 编码
     */
    private static String encrypt(String secret, String data) throws NoSuchAlgorithmException, InvalidKeyException {
        // 每个签名算法有一个唯一的名称，如 HmacSHA256
        Mac hasher = Mac.getInstance("HmacSHA256");
        // The secret is both the HMAC key and one of the signed parameters.
        hasher.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] hash = hasher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        return DatatypeConverter.printBase64Binary(hash);
    }

    private static String getSortedQueryParamsStr(Map<String, String> signParams) {
        // first: 根据参数名称的ASCII码表的顺序，由小到大进行排序（字典排序);
        List<String> keys = new ArrayList<>(signParams.keySet());
        // Natural String order compares UTF-16 code units, so upper case sorts before lower case,
        // and "gwm-dtc-app-secret" precedes "gwm-dtc-method".
        Collections.sort(keys);

        //second:按照排序后的参数key-value 序列拼接成字符串(&分割)  e1=v1&e2=v2&...&en=vn
        StringBuilder content = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = signParams.get(key);
            // For example, {b="", a="1"} joins to "a=1&b=": a null or empty value still leaves
            // "key=".
            content.append((i == 0 ? EMPTY : "&")).append(key).append("=");
            if (value != null && !EMPTY.equals(value)) {
                content.append(value);
            }
        }

        return content.toString();
    }

    private static String getTimestamp() {
        // Milliseconds since the epoch, written as a decimal string.
        return System.currentTimeMillis() + EMPTY;
    }

    private static String getNonce() {
        // The decimal text of a double in [0, 1), for example "0.42…".
        return Math.random() + EMPTY;
    }

    private static Map<String, String> queryParamsStrToMap(String queryParamsStr) {
        Map<String, String> queryParams = new HashMap<>(16);
        if (queryParamsStr == null || EMPTY.equals(queryParamsStr)) {
            return queryParams;
        }
        // Empty items such as the one between "a=1&&b=2" are skipped below; a repeated name keeps
        // its last value.
        String[] array = queryParamsStr.split("&");
        for (String item : array) {
            if (item == null || EMPTY.equals(item)) {
                continue;
            }
            // With "a=" the split drops the trailing empty string and yields one element, so the
            // value becomes empty. With "a=1=2" only "1" is kept.
            String[] values = item.split("=");
            if (values.length > 1) {
                queryParams.put(urlDecode(values[0]), urlDecode(values[1]));
            } else {
                queryParams.put(urlDecode(values[0]), EMPTY);
            }
        }
        return queryParams;
    }

    private static String urlEncode(String str) {
        try {
            return URLEncoder.encode(str, DEFAULT_CHARSET);
        } catch (UnsupportedEncodingException e) {
            return EMPTY;
        }
    }

    /**
     * Decoding turns '+' into a space and %XX sequences into UTF-8 characters; the catch is
     * reached only for an unsupported charset name.
     */
    private static String urlDecode(String str) {
        try {
            return URLDecoder.decode(str, DEFAULT_CHARSET);
        } catch (UnsupportedEncodingException e) {
            return EMPTY;
        }
    }

}
