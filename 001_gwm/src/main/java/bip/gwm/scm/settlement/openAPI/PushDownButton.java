/*
 * Operation plugin that runs after an operation's transaction ends. It pushes down each processed
 * bill by bill number through ReceiptPushDown and throws, failing the operation, when a push-down
 * reports false status.
 */
package bip.gwm.scm.settlement.openAPI;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.openapi.common.result.CustomApiResult;

/**
 * Operation plugin that pushes each bill down by its bill number after the operation's transaction
 * ends. A failed push-down fails the operation with its message.
 */
public class PushDownButton extends AbstractOperationServicePlugIn {
    private static final String _buttonId = "bip_push_down";

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Adds billno to the loaded fields so the getString call below has a value to read.
        e.getFieldKeys().add("billno");
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        DynamicObject[] dynamicObjects = e.getDataEntities();
        for (DynamicObject dynamicObject : dynamicObjects) {
            String billno = dynamicObject.getString("billno");
            ReceiptPushDown receiptPushDown = new ReceiptPushDown();
            // Bills are pushed down one at a time in order, and the first failure throws and stops
            // the remaining bills.
            CustomApiResult<Object> result = receiptPushDown.receiptPushDown(billno);
            if (!result.getStatus()) {
                throw new RuntimeException("单据" + billno + "下推收款单失败：" + result.getMessage());
            }
        }
    }
}
