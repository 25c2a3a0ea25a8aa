/*
 * Opens a new, empty view of a bill form in the current session, so code can fill in and save a
 * bill through that view.
 */
package bip.base.common.utils;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.mvc.SessionManager;

/**
 * 单据视图工具类
 */
public class BillViewUtil {

    /**
     * 创建新增状态的单据视图
     *
     * @param formId     单据标识
     * @param billTypeId 单据类型id，可为空
     */
    public IBillView CreateBillView(String formId, String billTypeId) {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(formId);
        showParameter.setBillTypeId(billTypeId);
        showParameter.setStatus(OperationStatus.ADDNEW);
        // The view comes from the session manager of the current context, so this must be called
        // where such a session exists.
        return SessionManager.getCurrent().getView(showParameter);
    }
}
