// Stand-in for the host's workflow API: small helpers.
package kd.bos.workflow.engine;

public final class WfUtils {
    private WfUtils() {
    }

    public static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}
