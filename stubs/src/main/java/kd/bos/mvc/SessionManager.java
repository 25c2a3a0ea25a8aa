// Stand-in for the host's view session: opens a bill view from its show parameter.
package kd.bos.mvc;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import standin.BillView;

public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    public IBillView getView(BillShowParameter parameter) {
        if (parameter.getStatus() == OperationStatus.ADDNEW) {
            return BillView.newBill(parameter.getFormId(), parameter.getBillTypeId());
        }
        return BillView.open(parameter.getFormId(), parameter.getPkId());
    }
}
