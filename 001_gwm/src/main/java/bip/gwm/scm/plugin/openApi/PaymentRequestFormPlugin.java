/*
 * When a new bill is created, copies the header company and org values into the entry cost company
 * and cost department fields, so they start out matching the header.
 */
package bip.gwm.scm.plugin.openApi;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.plugin.Plugin;

public class PaymentRequestFormPlugin extends AbstractBillPlugIn implements Plugin {

    @Override
    public void afterCreateNewData(EventObject e) {

        DynamicObject company = (DynamicObject) this.getModel().getValue("company");
        DynamicObject org = (DynamicObject) this.getModel().getValue("org");

        this.getModel().setValue("entrycostcompany",company);
        this.getModel().setValue("entrycostdept",org);


        super.afterCreateNewData(e);
    }

}
