/*
 * Gives the error-message builder of DepositOrder a shared utility name; the text is produced
 * entirely by that method.
 */
package bip.base.common.utils;

import bip.gwm.scm.settlement.openAPI.DepositOrder;

import kd.bos.entity.operate.result.OperationResult;

/**
 * 操作结果工具类
 */
public class OperationResultUtil {

    /**
     * 拼接操作结果的错误信息，与 DepositOrder.handleErrorMsg 相同
     */
    public static String handleErrorMsg(OperationResult result) {
        return DepositOrder.handleErrorMsg(result);
    }
}
