// Stand-in for the host's AR settle service helper: pairs main entries with assistant entries of the
// same partner (and equal match-field values when the rule has them), in the order given, each pair
// settling the smaller unsettled amount; and the ar_settlerecord records of the result.
package kd.fi.ar.mservice;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.arapcommon.vo.BillSettleVO;
import kd.fi.arapcommon.vo.SettleRecordEntryVO;
import kd.fi.arapcommon.vo.SettleRecordVO;
import kd.fi.arapcommon.vo.SettleSchemeVO;
import standin.Values;

public class SettleServiceHelper {
    private static final String RECORD = "ar_settlerecord";

    /** One record per main entry that settled, with one entry per assistant entry it settled against. */
    public static List<SettleRecordVO> settle(List<BillSettleVO> mainList, List<BillSettleVO> asstList, SettleSchemeVO scheme, String settleType) {
        List<SettleRecordVO> records = new ArrayList<>();
        Map<BillSettleVO, BigDecimal> asstLeft = new IdentityHashMap<>();
        asstList.forEach(a -> asstLeft.put(a, a.getUnsettleAmt()));
        for (BillSettleVO main : mainList) {
            BigDecimal left = main.getUnsettleAmt();
            SettleRecordVO record = null;
            for (BillSettleVO asst : asstList) {
                BigDecimal asstAmt = asstLeft.get(asst);
                if (left.signum() == 0) {
                    break;
                }
                if (asstAmt.signum() != left.signum() || asst.getPartnerId() != main.getPartnerId() || !fieldsMatch(main, asst, scheme)) {
                    continue;
                }
                BigDecimal amt = left.abs().min(asstAmt.abs()).multiply(BigDecimal.valueOf(left.signum()));
                if (record == null) {
                    record = newRecord(main, settleType);
                    records.add(record);
                }
                SettleRecordEntryVO entry = new SettleRecordEntryVO();
                entry.setBillId(asst.getId());
                entry.setBillEntryId(asst.getEntryId());
                entry.setBillEntity(asst.getBillEntity());
                entry.setBillNo(asst.getBillNo());
                entry.setSettleAmt(amt);
                entry.setLocalSettleAmt(amt);
                record.getEntrys().add(entry);
                record.setTotalSettleAmt(record.getTotalSettleAmt().add(amt));
                record.setLocalTotalSettleamt(record.getTotalSettleAmt());
                left = left.subtract(amt);
                asstLeft.put(asst, asstAmt.subtract(amt));
            }
        }
        return records;
    }

    /** The stand-in's amounts are in the bills' own currency, so this pairs them as settle does. */
    public static List<SettleRecordVO> diffCurrencySettle(List<BillSettleVO> mainList, List<BillSettleVO> asstList, SettleSchemeVO scheme, String settleType) {
        return settle(mainList, asstList, scheme, settleType);
    }

    private static boolean fieldsMatch(BillSettleVO main, BillSettleVO asst, SettleSchemeVO scheme) {
        if (scheme.getMatchFieldMap() == null) {
            return true;
        }
        Map<String, Object> mainValues = scheme.getMainFieldValueMap() == null ? null : scheme.getMainFieldValueMap().get(main.getEntryId());
        Map<String, Object> asstValues = scheme.getAsstFieldValueMap() == null ? null : scheme.getAsstFieldValueMap().get(asst.getEntryId());
        for (Map<String, Object> field : scheme.getMatchFieldMap()) {
            Object a = mainValues == null ? null : mainValues.get(String.valueOf(field.get("mainfield")));
            Object b = asstValues == null ? null : asstValues.get(String.valueOf(field.get("asstfield")));
            if (Values.compare(a, b) != 0) {
                return false;
            }
        }
        return true;
    }

    private static SettleRecordVO newRecord(BillSettleVO main, String settleType) {
        SettleRecordVO record = new SettleRecordVO();
        record.setOrgId(main.getOrgId());
        record.setPartnerId(main.getPartnerId());
        record.setSettleType(settleType);
        record.setSettleDate(new Date());
        record.setMainBillId(main.getId());
        record.setMainBillEntryId(main.getEntryId());
        record.setBillEntity(main.getBillEntity());
        record.setBillNo(main.getBillNo());
        record.setBillType(main.getBillType());
        record.setMainPayableAmt(main.getUnsettleAmt());
        return record;
    }

    public static DynamicObject[] converVO2Dyn(List<SettleRecordVO> records) {
        DynamicObject[] dyns = new DynamicObject[records.size()];
        for (int i = 0; i < dyns.length; i++) {
            SettleRecordVO vo = records.get(i);
            DynamicObject dyn = BusinessDataServiceHelper.newDynamicObject(RECORD);
            dyn.set("org", vo.getOrgId());
            dyn.set("asstact", vo.getPartnerId());
            dyn.set("settlerelation", vo.getSettleRela());
            dyn.set("settletype", vo.getSettleType());
            dyn.set("autosettletype", vo.getAutoSettleType());
            dyn.set("settledate", vo.getSettleDate());
            dyn.set("mainbillid", vo.getMainBillId());
            dyn.set("mainbillentryid", vo.getMainBillEntryId());
            dyn.set("mainbillentity", vo.getBillEntity());
            dyn.set("mainbillnum", vo.getBillNo());
            dyn.set("billtype", vo.getBillType());
            dyn.set("mainpayableamt", vo.getMainPayableAmt());
            dyn.set("totalsettleamt", vo.getTotalSettleAmt());
            dyn.set("localtotalsettleamt", vo.getLocalTotalSettleamt());
            DynamicObjectCollection rows = dyn.getDynamicObjectCollection("entry");
            for (SettleRecordEntryVO e : vo.getEntrys()) {
                DynamicObject row = rows.addNew();
                row.set("billid", e.getBillId());
                row.set("billentryid", e.getBillEntryId());
                row.set("billentity", e.getBillEntity());
                row.set("billnum", e.getBillNo());
                row.set("settleamt", e.getSettleAmt());
                row.set("localsettleamt", e.getLocalSettleAmt());
            }
            dyns[i] = dyn;
        }
        return dyns;
    }

    public static List<Object> saveSettleRecord(DynamicObject[] records) {
        return new ArrayList<>(List.of(SaveServiceHelper.save(records)));
    }

    public static SettleRecordVO converDyn2VO(DynamicObject dyn) {
        SettleRecordVO vo = new SettleRecordVO();
        vo.setId(Values.toLong(dyn.getPkValue()));
        vo.setOrgId(dyn.getLong("org.id"));
        vo.setPartnerId(dyn.getLong("asstact.id"));
        vo.setSettleRela(dyn.getString("settlerelation"));
        vo.setSettleType(dyn.getString("settletype"));
        vo.setAutoSettleType(dyn.getString("autosettletype"));
        vo.setSettleDate(dyn.getDate("settledate"));
        vo.setMainBillId(dyn.getLong("mainbillid"));
        vo.setMainBillEntryId(dyn.getLong("mainbillentryid"));
        vo.setBillEntity(dyn.getString("mainbillentity"));
        vo.setBillNo(dyn.getString("mainbillnum"));
        vo.setBillType(dyn.getString("billtype"));
        vo.setMainPayableAmt(dyn.getBigDecimal("mainpayableamt"));
        vo.setTotalSettleAmt(dyn.getBigDecimal("totalsettleamt"));
        vo.setLocalTotalSettleamt(dyn.getBigDecimal("localtotalsettleamt"));
        for (DynamicObject row : dyn.getDynamicObjectCollection("entry")) {
            SettleRecordEntryVO e = new SettleRecordEntryVO();
            e.setBillId(row.getLong("billid"));
            e.setBillEntryId(row.getLong("billentryid"));
            e.setBillEntity(row.getString("billentity"));
            e.setBillNo(row.getString("billnum"));
            e.setSettleAmt(row.getBigDecimal("settleamt"));
            e.setLocalSettleAmt(row.getBigDecimal("localsettleamt"));
            vo.getEntrys().add(e);
        }
        return vo;
    }
}
