/*
 * At the end of the operation's transaction, copies each bill's business date into its payee date
 * and saves that bill, whatever its collection type. Both fields are preloaded so that they are
 * loaded on the data entities.
 */
package bip.gwm.scm.plugin.openApi.receipts;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 收款单提交插件
 *
 */
public class ReceivablesSubmitPlugin extends AbstractOperationServicePlugIn {

	/**
	 * 预加载操作所需字段
	 */
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		e.getFieldKeys().add("bizdate");
		e.getFieldKeys().add("payeedate");
	}

	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {
		super.endOperationTransaction(e);
		String operationKey = e.getOperationKey();
		//获取DynamicObject对象
		DynamicObject[] dataEntities = e.getDataEntities();
		for (DynamicObject bill : dataEntities) {
			Date payeedate = bill.getDate("bizdate");
			bill.set("payeedate", payeedate);
			// Each bill is saved with its own update call.
			SaveServiceHelper.update(bill);
		}
	}
}
