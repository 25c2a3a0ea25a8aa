// The start: runs the host stand-in on 127.0.0.1 with a seed file, serving the project's OpenAPI
// controllers, the host's save API, operations, scheduled tasks, workflow notify, new bill forms, the
// stored data, and the stand-ins of the outside servers.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.executable.ExecutableValidator;

import org.hibernate.validator.messageinterpolation.ParameterMessageInterpolator;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.openapi.api.plugin.ApiSavePlugin;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.service.context.ServiceApiContext;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;

public final class Runner {
    /** The bean-validation constraints that controller parameters declare, as the host's OpenAPI applies them. */
    private static final ExecutableValidator VALIDATOR = Validation.byDefaultProvider().configure()
            .messageInterpolator(new ParameterMessageInterpolator()).buildValidatorFactory().getValidator().forExecutables();
    private final Map<String, Method> controllers = new HashMap<>();

    private Runner() {
    }

    public static void main(String[] args) throws Exception {
        Path seed = Path.of(args.length > 0 ? args[0] : "stubs/seed.json");
        HttpServer server = start(Integer.getInteger("standin.port", 8080), seed);
        System.out.println("runner on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Loads the seed and serves on 127.0.0.1 (port 0: any free port); sets standin.origin to its address. */
    public static HttpServer start(int port, Path seed) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String origin = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("standin.origin", origin);
        Store.clear();
        Store.loadSeed(seed);
        Runner runner = new Runner();
        runner.registerControllers();
        server.createContext("/kapi/", ex -> handle(ex, runner::kapi));
        server.createContext("/op/", ex -> handle(ex, Runner::operation));
        server.createContext("/task/", ex -> handle(ex, Runner::task));
        server.createContext("/workflow/", ex -> handle(ex, Runner::workflow));
        server.createContext("/form/", ex -> handle(ex, Runner::form));
        server.createContext("/data/", ex -> handle(ex, Runner::data));
        for (String cls : Metadata.plugins("outsideServers", "classes")) {
            Class.forName(cls).getMethod("register", HttpServer.class).invoke(null, server);
        }
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    interface Route {
        Object answer(String path, String body, HttpExchange ex) throws Exception;
    }

    private static void handle(HttpExchange ex, Route route) throws IOException {
        int status = 200;
        Object answer;
        try (InputStream in = ex.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            RequestContext.set(null);
            answer = route.answer(ex.getRequestURI().getPath(), body, ex);
        } catch (Exception e) {
            Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
            cause.printStackTrace();
            status = 500;
            answer = Map.of("status", false, "message", String.valueOf(cause));
        }
        reply(ex, status, answer instanceof String ? (String) answer
                : JSON.toJSONString(answer, SerializerFeature.WriteDateUseDateFormat, SerializerFeature.DisableCircularReferenceDetect));
    }

    /** Answers the exchange with a JSON text; the runner's routes and the outside servers' stand-ins use it. */
    public static void reply(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private void registerControllers() throws ClassNotFoundException {
        for (String cls : Metadata.plugins("controllers", "classes")) {
            Class<?> type = Class.forName(cls);
            ApiMapping base = type.getAnnotation(ApiMapping.class);
            for (Method m : type.getMethods()) {
                ApiPostMapping post = m.getAnnotation(ApiPostMapping.class);
                ApiGetMapping get = m.getAnnotation(ApiGetMapping.class);
                if (post != null || get != null) {
                    controllers.put("/kapi" + (base == null ? "" : base.value()) + (post != null ? post.value() : get.value()), m);
                }
            }
        }
    }

    private Object kapi(String path, String body, HttpExchange ex) throws Exception {
        Method method = controllers.get(path);
        if (method == null) {
            String[] parts = path.split("/");
            if (parts.length == 4 && "save".equals(parts[3])) {
                return save(parts[2], JSON.parseObject(body).getJSONArray("data"));
            }
            throw new IllegalArgumentException("no API at " + path);
        }
        Map<String, String> query = query(ex.getRequestURI());
        Map<String, String> headers = new LinkedHashMap<>();
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k, v.get(0)));
        ServiceApiContext.setRequest(new ServiceApiContext.Request(body.isBlank() ? null : JSON.parse(body), headers));
        Parameter[] params = method.getParameters();
        Object[] args = new Object[params.length];
        for (int i = 0; i < params.length; i++) {
            if (params[i].getAnnotation(ApiRequestBody.class) != null) {
                args[i] = JSON.parseObject(body, params[i].getParameterizedType());
            } else if (params[i].getAnnotation(ApiParam.class) != null) {
                String name = params[i].isNamePresent() ? params[i].getName() : params[i].getAnnotation(ApiParam.class).value();
                Object data = ServiceApiContext.getRequest().getData();
                String v = query.containsKey(name) || !(data instanceof JSONObject) ? query.get(name) : ((JSONObject) data).getString(name);
                args[i] = v == null ? null : com.alibaba.fastjson.util.TypeUtils.castToJavaBean(v, params[i].getType());
            }
        }
        Object controller = method.getDeclaringClass().getDeclaredConstructor().newInstance();
        Set<ConstraintViolation<Object>> violations = VALIDATOR.validateParameters(controller, method, args);
        if (!violations.isEmpty()) {
            // A violated constraint is answered without running the controller; the path drops the method's name.
            return CustomApiResult.fail("400", violations.stream()
                    .map(v -> v.getPropertyPath().toString().replaceFirst("^[^.]*\\.", "") + " " + v.getMessage())
                    .sorted().collect(Collectors.joining("; ")));
        }
        return method.invoke(controller, args);
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> map = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }

    /** The host's save API: the entity's save plugins adjust the maps, then each is saved. */
    @SuppressWarnings("unchecked")
    private static Object save(String entity, List<Object> data) {
        List<Map<String, Object>> maps = new ArrayList<>();
        for (Object d : data) {
            maps.add((Map<String, Object>) plain(d));
        }
        for (String cls : Metadata.plugins("savePlugins", entity)) {
            ApiSavePlugin plugin = (ApiSavePlugin) Plugins.create(cls);
            try {
                maps = plugin.preHandleRequestData(maps);
            } catch (RuntimeException e) {
                // A save plug-in that throws refuses the request: the save API answers a failure with its message.
                e.printStackTrace();
                String message = String.valueOf(e.getMessage());
                return Map.of("status", false, "ids", List.of(), "errors", List.of(message), "message", message);
            }
        }
        List<Object> ids = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        for (Map<String, Object> map : maps) {
            DynamicObject obj = map.get("id") == null ? null : Store.load(entity, Values.toLong(map.get("id")));
            obj = obj == null ? Store.newObject(entity) : obj;
            Store.fill(obj, map);
            OperationResult result = Operations.execute("save", entity, new DynamicObject[]{obj}, OperateOption.create());
            ids.addAll(result.getSuccessPkIds());
            errors.addAll(result.getErrors());
        }
        return Map.of("status", errors.isEmpty(), "ids", ids, "errors", errors);
    }

    /** The request's JSON objects and arrays as the host hands them to save plug-ins: HashMaps and ArrayLists. */
    private static Object plain(Object v) {
        if (v instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) v).forEach((k, x) -> map.put(String.valueOf(k), plain(x)));
            return map;
        }
        if (v instanceof List) {
            List<Object> list = new ArrayList<>();
            ((List<?>) v).forEach(x -> list.add(plain(x)));
            return list;
        }
        return v;
    }

    private static Object operation(String path, String body, HttpExchange ex) {
        String[] parts = path.split("/");
        List<Object> ids = JSON.parseObject(body).getJSONArray("ids");
        return Operations.execute(parts[3], parts[2], Operations.loadAll(parts[2], ids.toArray()), OperateOption.create());
    }

    private static Object task(String path, String body, HttpExchange ex) {
        AbstractTask task = (AbstractTask) Plugins.create(path.substring("/task/".length()));
        Map<String, Object> params = body.isBlank() ? new HashMap<>() : JSON.parseObject(body);
        task.execute(RequestContext.get(), params);
        return Map.of("status", true);
    }

    private static Object workflow(String path, String body, HttpExchange ex) {
        IWorkflowPlugin plugin = (IWorkflowPlugin) Plugins.create(path.substring("/workflow/".length()));
        JSONObject args = JSON.parseObject(body);
        WorkflowExecution execution = new WorkflowExecution(args.getString("businessKey"), args.getString("entityNumber"), args.getString("elementId"));
        plugin.notify(execution);
        return execution.getVariables();
    }

    private static Object form(String path, String body, HttpExchange ex) {
        String entity = path.split("/")[2];
        BillView view = BillView.newBill(entity, body.isBlank() ? Map.of() : JSON.parseObject(body));
        return toMap(view.getDataEntity());
    }

    private static Object data(String path, String body, HttpExchange ex) {
        List<Object> list = new ArrayList<>();
        Store.all(path.substring("/data/".length())).forEach(o -> list.add(toMap(o)));
        return list;
    }

    /** A data object as JSON: references as {id, number, name}, entries as lists. */
    public static Map<String, Object> toMap(DynamicObject obj) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : new ArrayList<>(obj.values.keySet())) {
            Object v = obj.get(key);
            if (v instanceof DynamicObjectCollection) {
                List<Object> rows = new ArrayList<>();
                ((DynamicObjectCollection) v).forEach(r -> rows.add(toMap(r)));
                v = rows;
            } else if (v instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) v;
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("id", ref.getPkValue());
                r.put("number", ref.values.get("number"));
                r.put("name", ref.values.get("name") == null ? null : ref.values.get("name").toString());
                v = r;
            }
            map.put(key, v);
        }
        return map;
    }
}
