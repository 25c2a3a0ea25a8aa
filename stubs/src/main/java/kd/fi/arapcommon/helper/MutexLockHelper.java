// Stand-in for the host's mutex locks on data objects: held in memory per entity, object id and operation.
package kd.fi.arapcommon.helper;

import java.util.HashSet;
import java.util.Set;

import kd.bos.exception.KDBizException;

public class MutexLockHelper {
    private static final Set<String> LOCKS = new HashSet<>();

    public static void requireMutex(String entity, Set<Long> ids, String op, String message) {
        synchronized (LOCKS) {
            for (Long id : ids) {
                if (LOCKS.contains(entity + "|" + id + "|" + op)) {
                    throw new KDBizException(message);
                }
            }
            ids.forEach(id -> LOCKS.add(entity + "|" + id + "|" + op));
        }
    }

    public static void batchRelease(String entity, Set<Long> ids, String op) {
        synchronized (LOCKS) {
            ids.forEach(id -> LOCKS.remove(entity + "|" + id + "|" + op));
        }
    }
}
