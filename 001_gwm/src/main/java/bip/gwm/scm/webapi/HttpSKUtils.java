/*
 * Posts a string map as a JSON body to a URL with Apache HttpClient and returns the answer parsed
 * by fastjson; the request body, the URL and the answer text are logged at info.
 */
package bip.gwm.scm.webapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

/**
 * OM接口的HTTP调用
 */
public class HttpSKUtils {
    private static final Log logger = LogFactory.getLog(HttpSKUtils.class);

    /**
     * 以JSON提交请求体，带上给定的请求头（如签名头），返回应答的JSON
     */
    public static JSONObject sendPost(Map<String, String> headers, Map<String, String> body, String url) {
        HttpPost post = new HttpPost(url);
        // This header is set before the caller's headers, so a caller entry named Content-Type
        // replaces it, because setHeader replaces a header of the same name.
        post.setHeader(new BasicHeader("Content-Type", "application/json"));
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                post.setHeader(new BasicHeader(header.getKey(), header.getValue()));
            }
        }
        String json = JSON.toJSONString(body);
        logger.info("json：" + json);
        logger.info("url：" + url);

        String result;
        // A new client is made for each call and closed by try-with-resources once the body has
        // been read.
        try (CloseableHttpClient client = HttpClients.createDefault()) {
            StringEntity entity = new StringEntity(json, "utf-8");
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            post.setEntity(entity);
            HttpResponse httpResponse = client.execute(post);
            // The HTTP status is only logged, not checked, so the body of an error answer is still
            // parsed below.
            result = EntityUtils.toString(httpResponse.getEntity(), StandardCharsets.UTF_8);
            logger.info("请求结果：" + httpResponse.getStatusLine() + " " + result);
        } catch (Exception e) {
            // Any exception while sending or reading is logged and rethrown wrapped in a
            // RuntimeException.
            logger.info("错误信息：" + e.getMessage());
            throw new RuntimeException(e);
        }
        return JSONObject.parseObject(result);
    }
}
