// Stand-in for the host's settle service proxy: hands back the service itself and makes the log entry
// the one the settle records of this thread are counted on (see SettleLogHelper.logSettleRecord).
package kd.fi.arapcommon.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.arapcommon.service.helper.SettleLogHelper;

public class SettleServiceProxy {
    public Object createObj(Object service, DynamicObject entryLog) {
        SettleLogHelper.setCurrentEntry(entryLog);
        return service;
    }
}
