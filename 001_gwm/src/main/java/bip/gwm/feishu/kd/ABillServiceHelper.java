/*
 * Opens bill views, either a new one through BillViewUtil or an existing bill by id, and saves
 * whatever the view holds by invoking its save operation. The usual order is to open a view, fill
 * it, then call saveOperate.
 */
package bip.gwm.feishu.kd;

import bip.base.common.utils.BillViewUtil;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.mvc.SessionManager;

/**
 * 单据视图服务：新增、修改视图及保存
 */
public class ABillServiceHelper {

    /**
     * 创建新增视图，同 BillViewUtil.CreateBillView
     */
    public static IFormView createAddView(String formId) {
        // No bill type is given here, unlike the two-argument BillViewUtil call.
        return new BillViewUtil().CreateBillView(formId, null);
    }

    /**
     * 按单据id创建修改视图
     */
    public static IFormView createModifyView(String formId, Long pkId) {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(formId);
        showParameter.setPkId(pkId);
        // EDIT status together with setPkId loads the bill with that id into the view so it can be
        // changed.
        showParameter.setStatus(OperationStatus.EDIT);
        return SessionManager.getCurrent().getView(showParameter);
    }

    public static OperationResult saveOperate(IFormView view) {
        // Leaves the view open, so the caller can still read the bill or save again.
        return saveOperate(view, false);
    }

    /**
     * 保存视图中的单据
     *
     * @param closeView 保存后是否关闭视图
     */
    public static OperationResult saveOperate(IFormView view, boolean closeView) {
        OperationResult result = view.invokeOperation("save");
        // The view is closed whether the save succeeded or not, so anything needed afterwards must
        // come from the returned result.
        if (closeView) {
            view.close();
        }
        return result;
    }
}
