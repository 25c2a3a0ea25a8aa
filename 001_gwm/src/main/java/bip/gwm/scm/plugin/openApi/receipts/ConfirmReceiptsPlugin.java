/*
 * After the operation's transaction ends, copies each bill's business date into its payee date
 * when its collection type is "1", then saves that bill. The three fields are preloaded first so
 * that they are loaded on the data entities this step reads and writes.
 */
package bip.gwm.scm.plugin.openApi.receipts;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 确认收款插件
 *
 */
public class ConfirmReceiptsPlugin extends AbstractOperationServicePlugIn {

    /**
     * 预加载操作所需字段
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("bizdate");
        e.getFieldKeys().add("payeedate");
        e.getFieldKeys().add("bip_collection_type");
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        String operationKey = e.getOperationKey();
        //获取DynamicObject对象
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject bill : dataEntities) {
            String bipCollectionType = bill.getString("bip_collection_type");
            // Bills of any other collection type, or with none set, are left unchanged and are not
            // saved again.
            if ("1".equals(bipCollectionType)) {
                Date bizdate = bill.getDate("bizdate");
                bill.set("payeedate", bizdate);
                SaveServiceHelper.update(bill);
            }
        }
    }
}
