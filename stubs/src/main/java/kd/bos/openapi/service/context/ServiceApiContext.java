// Stand-in for the host's OpenAPI request context: the body and headers of the current request.
package kd.bos.openapi.service.context;

import java.util.Map;

public class ServiceApiContext {
    private static final ThreadLocal<Request> CURRENT = new ThreadLocal<>();

    public static Request getRequest() {
        return CURRENT.get();
    }

    public static void setRequest(Request request) {
        CURRENT.set(request);
    }

    public static class Request {
        private final Object data;
        private final Map<String, String> requestHeaders;

        public Request(Object data, Map<String, String> requestHeaders) {
            this.data = data;
            this.requestHeaders = requestHeaders;
        }

        public Object getData() {
            return data;
        }

        public Map<String, String> getRequestHeaders() {
            return requestHeaders;
        }
    }
}
