/*
 * Operation plugin that runs when the transaction of a submit operation ends. For each submitted
 * bill it reads the lease asset total, then walks the payment plan entries and reads each entry's
 * payment item number and amount.
 */
package bip.gwm.scm.plugin.openApi;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;

public class LeaseContractFormPlugin extends AbstractOperationServicePlugIn {

    /**
     * 提交操作结束代码
     */

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        String operationKey = e.getOperationKey();
        // Any other operation key leaves the bills untouched after the super call.
        if("submit".equals(operationKey)){
            DynamicObject[] bills = e.getDataEntities();
            for (DynamicObject bill : bills) {
                // 主表资产总值
                BigDecimal leaseassets = bill.getBigDecimal("leaseassets");
                // 付款计划分录
                DynamicObjectCollection payruleentryentity = bill.getDynamicObjectCollection("payruleentryentity");
                for (DynamicObject entry : payruleentryentity) {
                    // 支付项目
                    DynamicObject payItem = (DynamicObject) entry.get("rule_payitem");
                    // Every entry needs a payment item, because a null rule_payitem makes this get
                    // throw a NullPointerException and stops the loop for all later bills.
                    String plannumber = (String) payItem.get("number");
                    // 付款金额
                    BigDecimal amount = entry.getBigDecimal("amount");

                    if("004".equals(plannumber)){



                    }


                }
            }

        }
    }
}
