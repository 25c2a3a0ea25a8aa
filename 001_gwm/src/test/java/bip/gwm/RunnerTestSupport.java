package bip.gwm;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Supplier;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import standin.Runner;

/**
 * Starts the runner once, with the sample seed, and talks to it over HTTP as its users do.
 */
public final class RunnerTestSupport {
    private static String origin;
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    private RunnerTestSupport() {
    }

    public static synchronized String origin() {
        if (origin == null) {
            try {
                Path seed = Path.of("../stubs/seed.json");
                Runner.start(0, Files.exists(seed) ? seed : Path.of("stubs/seed.json"));
                origin = System.getProperty("standin.origin");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return origin;
    }

    public static Object post(String path, Object body) {
        return send(HttpRequest.newBuilder(URI.create(origin() + path))
                .POST(HttpRequest.BodyPublishers.ofString(body instanceof String ? (String) body : JSON.toJSONString(body), StandardCharsets.UTF_8)));
    }

    public static JSONObject postObject(String path, Object body) {
        return (JSONObject) post(path, body);
    }

    public static Object get(String path) {
        return send(HttpRequest.newBuilder(URI.create(origin() + path)).GET());
    }

    /** The stored objects of an entity. */
    public static List<JSONObject> data(String entity) {
        return ((JSONArray) get("/data/" + entity)).toJavaList(JSONObject.class);
    }

    /** Saves one object through the host's save API and returns its id. */
    public static long save(String entity, Object map) {
        JSONObject answer = postObject("/kapi/" + entity + "/save", new JSONObject().fluentPut("data", new Object[]{map}));
        return answer.getJSONArray("ids").getLongValue(0);
    }

    /** Stores one object directly, as test input that no API of the jobs under test writes. */
    public static long store(String entity, java.util.Map<String, Object> map) {
        origin();
        return (Long) standin.Store.save(standin.Store.fromMap(standin.Metadata.type(entity), map));
    }

    /** The stored object of an entity with that id. */
    public static JSONObject find(String entity, long id) {
        return data(entity).stream().filter(o -> o.getLongValue("id") == id).findFirst().orElse(null);
    }

    /** Polls until the condition holds, at most the given seconds. */
    public static boolean await(int seconds, Supplier<Boolean> condition) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            if (condition.get()) {
                return true;
            }
            Thread.sleep(200);
        }
        return condition.get();
    }

    private static Object send(HttpRequest.Builder request) {
        try {
            HttpResponse<String> response = CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            return JSON.parse(response.body());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
