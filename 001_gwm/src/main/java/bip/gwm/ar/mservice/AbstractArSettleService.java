/*
 * Supplies the receivable-side steps of a settlement template. doSettle picks the
 * different-currency or the standard settle according to the scheme. afterSettle then stamps each
 * record, writes back to the main and auxiliary bills, resolves currency gain or loss, saves the
 * records and keeps their keys on the scheme.
 */
package bip.gwm.ar.mservice;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.ar.mservice.SettleServiceHelper;
import kd.fi.arapcommon.helper.ArApHelper;
import kd.fi.arapcommon.service.helper.CommonSettleServiceHelper;
import kd.fi.arapcommon.service.helper.FinArBillHandleHelper;
import kd.fi.arapcommon.vo.BillSettleVO;
import kd.fi.arapcommon.vo.SettleRecordEntryVO;
import kd.fi.arapcommon.vo.SettleRecordVO;
import kd.fi.arapcommon.vo.SettleSchemeVO;

/**
 * <p>AR冲销服务</p> 
 *
 */
public abstract class AbstractArSettleService extends AbstractSettleTemplate {

	/**
	 * 应收单实体标识
	 */
	public static final String MAIN_ENTITYNAME = "ar_finarbill";

	//构建主记录列表
	@Override
	protected List<BillSettleVO> getMainListVO(DynamicObject[] mains) {
		// The settle-entry parameter is read from the org of the first main bill only, so an empty
		// array throws here.
		int param = ArApHelper.getArSettleParam(mains[0].getDynamicObject("org").getPkValue());
		scheme.setSettleEntryParam(param);
		return FinArBillHandleHelper.getMainListVO(mains, scheme);
	}

	@Override
	protected List<SettleRecordVO> doSettle(List<BillSettleVO> mainList, List<BillSettleVO> asstList, SettleSchemeVO scheme, String finInterface) {
		return scheme.isDiffCurrencySettle() ? SettleServiceHelper.diffCurrencySettle(mainList, asstList, scheme, finInterface) : SettleServiceHelper.settle(mainList, asstList, scheme, finInterface);
	}

	@Override
	protected void afterSettle(List<SettleRecordVO> resultList, SettleSchemeVO scheme) {
		if (resultList != null && resultList.size() > 0){

			for (SettleRecordVO vo : resultList) {
				vo.setSettleRela(getSettleRelation());
				// The type is 1 when settling only by BOTP, else 2 when only by core bill, else 3.
				// A claim scheme then overrides it to 5, so a scheme with both BOTP and claim set
				// ends as 5.
				vo.setAutoSettleType(scheme.isOnlyByBotp() ? "1" : (scheme.isOnlyByCoreBill() ? "2" : "3"));
				if (scheme.isClaim()) {
					vo.setAutoSettleType("5");
				}
			}
			//调用处理主单据的接口
			batchDisposeMainBill(resultList, scheme);
			// 处理从核销单据
			List<SettleRecordEntryVO> asstList = new ArrayList<>();
			// Entries from every record are flattened into one list so that the auxiliary bills
			// are handled in a single call.
			for (SettleRecordVO vo : resultList) {
				asstList.addAll(vo.getEntrys());
			}
			disposeAsstBill(asstList, scheme);

			//添加币种换算损益
			boolean isDiffCurrencySettle = scheme.isDiffCurrencySettle();
			for(SettleRecordVO vo : resultList) {
				//币种换算损益
				if(!isDiffCurrencySettle) {
					CommonSettleServiceHelper.resolveSwapPL(vo, scheme);		
				}else {
					CommonSettleServiceHelper.resolveSwapPLForDiffCurrencySettle(vo, scheme);
				}
			}
			
			DynamicObject[] dyns = SettleServiceHelper.converVO2Dyn(resultList);//转动态数据
			// Records are saved only when the conversion yields rows, and the returned keys are
			// stored on the scheme.
			if (dyns.length > 0){
				List<Object> dataIds = SettleServiceHelper.saveSettleRecord(dyns);//保存核销记录单
				scheme.setRecordPks(dataIds);
			}
		}		
	}

	@Override
	protected SettleRecordVO getSettleRecordVO(DynamicObject dy) {
		return SettleServiceHelper.converDyn2VO(dy);
	}

	/**
	 * 处理主单据(回写核销信息)
	 */
	@Override
	public void disposeMainBill(SettleRecordVO vo, SettleSchemeVO scheme) {
		FinArBillHandleHelper.disposeByMainBill(vo, scheme);
	}

	/**
	 * 回写单据
	 */
	@Override
	protected void batchDisposeMainBill(List<SettleRecordVO> resultList, SettleSchemeVO scheme) {
		// Runs the template's own write-back first, then the helper's batch write-back over the
		// same results.
		super.batchDisposeMainBill(resultList, scheme);
		FinArBillHandleHelper.batchDisposeByMainBill(resultList, scheme);
	}


}
