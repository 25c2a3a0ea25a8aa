// Stand-in for the host's AR/AP settle parameter (1 settle by detail entries, 2 by plan entries), read
// from standin_appparam rows with param "settleentryparam"; detail settle when not stored.
package kd.fi.arapcommon.helper;

import standin.Values;

public class ArApHelper {
    public static int getArSettleParam(Object orgId) {
        return param("ar", Values.toLong(orgId));
    }

    public static int getApSettleParam(long orgId) {
        return param("ap", orgId);
    }

    private static int param(String app, long orgId) {
        String v = SystemParameterHelper.value(app, orgId, "settleentryparam");
        return v == null || v.isEmpty() ? 1 : Integer.parseInt(v.trim());
    }
}
