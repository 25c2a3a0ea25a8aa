// Stand-in for the host's settle log: the log of a scheme run (one entry per org and rule, with counts
// and exception text) saved in the store; begin, record and unsettle events go to the console.
package kd.fi.arapcommon.service.helper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.arapcommon.vo.BillSettleVO;
import kd.fi.arapcommon.vo.SettleRecordVO;
import kd.fi.arapcommon.vo.SettleSchemeVO;

public class SettleLogHelper {
    private static final Log LOG = LogFactory.getLog(SettleLogHelper.class);
    /** The log entry of the org and rule this thread settles for (set by SettleServiceProxy). */
    private static final ThreadLocal<DynamicObject> CURRENT_ENTRY = new ThreadLocal<>();

    public static void setCurrentEntry(DynamicObject entryLog) {
        CURRENT_ENTRY.set(entryLog);
    }

    public static DynamicObject newSettleLog4Scheme(DynamicObject scheme, String logEntity) {
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject(logEntity);
        log.set("scheme", scheme.getPkValue());
        log.set("creator", RequestContext.get().getCurrUserId());
        log.set("starttime", new Date());
        log.set("isexception", Boolean.FALSE);
        return log;
    }

    public static DynamicObject newLogEntry(DynamicObject settleLog, String settleRelation, long orgId) {
        DynamicObject entry = settleLog.getDynamicObjectCollection("entryentity").addNew();
        entry.set("e_org", orgId);
        entry.set("settlerelation", settleRelation);
        entry.set("e_isexception", Boolean.FALSE);
        return entry;
    }

    public static String getStackTraceMessage(Throwable e) {
        StringWriter out = new StringWriter();
        e.printStackTrace(new PrintWriter(out));
        return out.toString();
    }

    public static void saveSettleLog4Scheme(DynamicObject settleLog) {
        CURRENT_ENTRY.remove();
        SaveServiceHelper.save(new DynamicObject[]{settleLog});
    }

    public static void logBeginSettle(List<BillSettleVO> mainList, List<BillSettleVO> asstList, String settleRelation, SettleSchemeVO scheme, String settleType) {
        LOG.info("settle " + settleRelation + " (" + settleType + "): " + mainList.size() + " main entries, " + asstList.size() + " assistant entries");
    }

    /** Counts the records on the current org and rule's log entry. */
    public static void logSettleRecord(List<SettleRecordVO> records) {
        DynamicObject entry = CURRENT_ENTRY.get();
        if (entry != null && records != null) {
            entry.set("settlerecordcount", entry.getInt("settlerecordcount") + records.size());
        }
        LOG.info("settle records: " + (records == null ? 0 : records.size()));
    }

    public static void logUnSettle(List<SettleRecordVO> records, SettleSchemeVO scheme) {
        LOG.info("unsettle " + scheme.getSettleRelation() + ": " + records.size() + " records");
    }
}
