/*
 * After invoice operations, sends invoice results to COD for bills of selected invoice types and
 * records the outcome in bip_codstatus. A bill marked "1" is skipped on later runs. A bill marked
 * "0" after a failed call is sent again the next time the operation runs. Each bill is saved on
 * its own right after its call.
 */
package bip.gwm.ar.plugin.operate;

import bip.base.common.cod.CODResponse;
import bip.base.common.cod.CODUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.sdk.plugin.Plugin;

/**
 * AR增值税开票完成后接口
 */
public class UpdateInvoiceResultAfterInvoiceAudit extends AbstractOperationServicePlugIn implements Plugin
{
	private static final Log logger = LogFactory.getLog(UpdateInvoiceResultAfterInvoiceAudit.class);

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		// These three fields are read in endOperationTransaction and must be loaded for it.
		super.onPreparePropertys(e);
		e.getFieldKeys().add("invoicetypef7");//开票类型
		e.getFieldKeys().add("billno");
		e.getFieldKeys().add("bip_codstatus");//开票信息回传状态
	}

	/**
	 * 事务提交前进行的操作
	 * @param e
	 */
	public void endOperationTransaction(EndOperationTransactionArgs e) {
		super.endOperationTransaction(e);
		for (DynamicObject bill : e.getDataEntities()) {
			// Bills without a primary key and bills already marked "1" are skipped.
			if (bill.getPkValue() != null && !bill.getString("bip_codstatus").equals("1")) {
				// 仅指定开票类型才回传发票信息给COD
				String type = bill.getDynamicObject("invoicetypef7").getString("number");
				// Bills whose type number is not in this list are left untouched, including their
				// status.
				if (type.equals("2") || type.equals("27") || type.equals("4") || type.equals("12") || type.equals("003") || type.equals("001") || type.equals("004") || type.equals("028") || type.equals("085") || type.equals("005")) {
					String billNo = bill.getString("billno");
					CODResponse response = CODUtils.updateInvoiceResult(bill.getPkValue());
					// A null response counts as a failure and is logged with the bill number.
					if (response != null && response.isSuccess()) {
						bill.set("bip_codstatus", "1");
						SaveServiceHelper.update(bill);
						logger.info("回传开票信息成功！" + billNo);
					} else {
						bill.set("bip_codstatus", "0");
						SaveServiceHelper.update(bill);
						logger.error("回传开票信息失败！单号：" + billNo + " response:" + response);
					}
				}
			}
		}
	}

	@Override
	public void afterExecuteOperationTransaction(AfterOperationArgs e){
		// Only defers to the base class.
		super.afterExecuteOperationTransaction(e);
	}

}
