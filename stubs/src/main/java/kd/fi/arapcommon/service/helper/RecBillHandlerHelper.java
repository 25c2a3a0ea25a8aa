// Stand-in for the host's receipt (cas_recbill) settle handling: settle views of the entries and the
// write-back of settled and unsettled amounts (reversed when unsettling).
package kd.fi.arapcommon.service.helper;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.arapcommon.vo.BillSettleVO;
import kd.fi.arapcommon.vo.SettleRecordEntryVO;
import kd.fi.arapcommon.vo.SettleSchemeVO;

public class RecBillHandlerHelper {

    public static List<BillSettleVO> getAsstListVO(DynamicObject[] assts) {
        return LoadBillForSettleSchemeHelper.listVO(assts);
    }

    public static void disposeByAsstBill(List<SettleRecordEntryVO> entries, SettleSchemeVO scheme) {
        Map<Long, Map<Long, BigDecimal>> amounts = new HashMap<>();
        for (SettleRecordEntryVO vo : entries) {
            BigDecimal amt = scheme.isSettle() ? vo.getSettleAmt() : vo.getSettleAmt().negate();
            amounts.computeIfAbsent(vo.getBillId(), k -> new HashMap<>()).merge(vo.getBillEntryId(), amt, BigDecimal::add);
        }
        LoadBillForSettleSchemeHelper.writeBack("cas_recbill", amounts, "e_settledamt", "e_unsettledamt");
    }
}
