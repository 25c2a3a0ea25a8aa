// Stand-in for the host's common settle helpers: settle mutexes on bills in memory (held by the thread
// that takes them), and currency swap gains and losses, of which the single-currency stand-in has none.
package kd.fi.arapcommon.service.helper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.exception.KDBizException;
import kd.fi.arapcommon.vo.SettleRecordVO;
import kd.fi.arapcommon.vo.SettleSchemeVO;

public class CommonSettleServiceHelper {
    private static final Map<String, Thread> LOCKS = new HashMap<>();

    public static void settleAddMutexCtrl(Set<Long> mainIds, String mainEntity, Set<Long> asstIds, String asstEntity, boolean option) {
        lock(mainIds, mainEntity, asstIds, asstEntity, true);
    }

    /** Within the caller's transaction: the stand-in's transactions are plain, so this only checks. */
    public static void settleAddMutexCtrlInTX(Set<Long> mainIds, String mainEntity, Set<Long> asstIds, String asstEntity, boolean option) {
        lock(mainIds, mainEntity, asstIds, asstEntity, false);
    }

    public static void settleReleaseMutexCtrl() {
        synchronized (LOCKS) {
            LOCKS.values().removeIf(t -> t == Thread.currentThread());
        }
    }

    private static void lock(Set<Long> mainIds, String mainEntity, Set<Long> asstIds, String asstEntity, boolean hold) {
        synchronized (LOCKS) {
            for (String key : keys(mainIds, mainEntity, asstIds, asstEntity)) {
                Thread owner = LOCKS.get(key);
                if (owner != null && owner != Thread.currentThread()) {
                    throw new KDBizException("bill " + key + " is being settled");
                }
            }
            if (hold) {
                keys(mainIds, mainEntity, asstIds, asstEntity).forEach(k -> LOCKS.put(k, Thread.currentThread()));
            }
        }
    }

    private static Set<String> keys(Set<Long> mainIds, String mainEntity, Set<Long> asstIds, String asstEntity) {
        Set<String> keys = new java.util.HashSet<>();
        mainIds.forEach(id -> keys.add(mainEntity + "|" + id));
        asstIds.forEach(id -> keys.add(asstEntity + "|" + id));
        return keys;
    }

    public static void resolveSwapPL(SettleRecordVO vo, SettleSchemeVO scheme) {
    }

    public static void resolveSwapPLForDiffCurrencySettle(SettleRecordVO vo, SettleSchemeVO scheme) {
    }
}
