// Stand-in for the host's settle record operations: deletes the records from the store.
package kd.fi.arapcommon.service.helper;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class SettleRecordOpHelper {
    public static void deleteSettleRecord(DynamicObject[] records) {
        for (DynamicObject record : records) {
            Store.delete(record.getDataEntityType().getName(), record.getPkValue());
        }
    }
}
