/*
 * Operation plugin that makes the operation load the ID number and tax item fields and registers
 * MyValidator, which checks those fields row by row.
 */
package bip.gwm.scm.plugin.openApi;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.sdk.plugin.Plugin;

public class CheckIdNoPlugin extends AbstractOperationServicePlugIn implements Plugin {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // MyValidator reads these two fields, so they are added here so that they are loaded into
        // the data entities it checks.
        e.getFieldKeys().add("bip_idnumber");
        e.getFieldKeys().add("bip_ptitems");

        super.onPreparePropertys(e);
    }

    // 把校验器添加到当前操作中
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new MyValidator());
        super.onAddValidators(e);
    }
}
