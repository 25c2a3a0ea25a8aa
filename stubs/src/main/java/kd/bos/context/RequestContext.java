// Stand-in for the host's request context: the current user and org, per thread.
package kd.bos.context;

public class RequestContext {
    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();
    /** The user a thread works as when nothing set its context (system property standin.user). */
    private final long currUserId = Long.getLong("standin.user", 1L);

    public static RequestContext get() {
        RequestContext ctx = CURRENT.get();
        if (ctx == null) {
            ctx = new RequestContext();
            CURRENT.set(ctx);
        }
        return ctx;
    }

    public static void set(RequestContext ctx) {
        if (ctx == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(ctx);
        }
    }

    public long getCurrUserId() {
        return currUserId;
    }

}
