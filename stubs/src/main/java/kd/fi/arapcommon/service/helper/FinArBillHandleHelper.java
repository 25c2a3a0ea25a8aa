// Stand-in for the host's receivable (ar_finarbill) settle handling: settle views of the detail entries
// and the write-back of settled, unsettled, locked and unlocked amounts (reversed when unsettling).
package kd.fi.arapcommon.service.helper;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.fi.arapcommon.vo.BillSettleVO;
import kd.fi.arapcommon.vo.SettleRecordVO;
import kd.fi.arapcommon.vo.SettleSchemeVO;

public class FinArBillHandleHelper {

    /** Settle by detail entries only: settling by plan entries is not stood in. */
    public static List<BillSettleVO> getMainListVO(DynamicObject[] mains, SettleSchemeVO scheme) {
        if (scheme.getSettleEntryParam() == 2) {
            throw new KDBizException("settle by plan entries is not stood in");
        }
        return LoadBillForSettleSchemeHelper.listVO(mains);
    }

    public static void disposeByMainBill(SettleRecordVO vo, SettleSchemeVO scheme) {
        batchDisposeByMainBill(List.of(vo), scheme);
    }

    public static void batchDisposeByMainBill(List<SettleRecordVO> records, SettleSchemeVO scheme) {
        Map<Long, Map<Long, BigDecimal>> amounts = new HashMap<>();
        for (SettleRecordVO vo : records) {
            BigDecimal amt = scheme.isSettle() ? vo.getTotalSettleAmt() : vo.getTotalSettleAmt().negate();
            amounts.computeIfAbsent(vo.getMainBillId(), k -> new HashMap<>()).merge(vo.getMainBillEntryId(), amt, BigDecimal::add);
        }
        LoadBillForSettleSchemeHelper.writeBack("ar_finarbill", amounts, "e_settledamt", "e_unsettleamt", "e_lockedamt", "e_unlockamt");
    }
}
