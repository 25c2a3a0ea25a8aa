/*
 * Submits and then audits the given bills of one form as two separate operations, and stops after
 * the submit when it fails.
 */
package bip.base.common.utils;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * 提交审核工具类
 */
public class AuditUtil {

    /**
     * 提交并审核单据，提交失败时返回提交结果，否则返回审核结果
     */
    public static OperationResult SubmitAndAudit(String formId, Object[] ids) {
        // The same option is passed to both operations; audit runs only when the submit result as
        // a whole reports success.
        OperateOption option = OperateOption.create();
        OperationResult submitResult = OperationServiceHelper.executeOperate("submit", formId, ids, option);
        if (!submitResult.isSuccess()) {
            return submitResult;
        }
        return OperationServiceHelper.executeOperate("audit", formId, ids, option);
    }
}
