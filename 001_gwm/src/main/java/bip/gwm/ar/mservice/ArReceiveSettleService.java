/*
 * Settles receipts against receivables. Converting assistant bills and restoring them on reversal
 * are delegated to RecBillHandlerHelper, and the relation is fixed to RECSETTLE. The other
 * template methods come from AbstractArSettleService, and SettleServiceFactory returns this class
 * for "recsettle".
 */
package bip.gwm.ar.mservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.arapcommon.enums.SettleRelationEnum;
import kd.fi.arapcommon.service.helper.RecBillHandlerHelper;
import kd.fi.arapcommon.vo.BillSettleVO;
import kd.fi.arapcommon.vo.SettleRecordEntryVO;
import kd.fi.arapcommon.vo.SettleSchemeVO;

/**
 * 收款单——应收结算服务(bip日志使用)
 */
public class ArReceiveSettleService extends AbstractArSettleService{

    @Override
    protected List<BillSettleVO> getAsstListVO(DynamicObject[] assts) {
        return RecBillHandlerHelper.getAsstListVO(assts);
    }

    @Override
    public void disposeAsstBill(List<SettleRecordEntryVO> resultEntryList, SettleSchemeVO scheme) {
        RecBillHandlerHelper.disposeByAsstBill(resultEntryList, scheme);
    }

    @Override
    protected String getSettleRelation() {
        return SettleRelationEnum.RECSETTLE.getValue();
    }
}
