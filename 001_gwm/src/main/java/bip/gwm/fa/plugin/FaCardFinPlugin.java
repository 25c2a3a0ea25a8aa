/*
 * Operation plugin that, after the operation's transaction ends, adjusts preusingamount on each
 * processed card and saves the card. A depreciation method numbered 500 sets the field to 1. An
 * asset category numbered 0004, 0004.8200, 0004.8300 or 0004.8400 then clears it to null, and
 * because that check runs second, the category rule wins when both apply. onPreparePropertys
 * requests the three fields so these reads and writes have data loaded.
 */
package bip.gwm.fa.plugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class FaCardFinPlugin extends AbstractOperationServicePlugIn {

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();

        for (DynamicObject bill : dataEntities) {
            DynamicObject depremethod = bill.getDynamicObject("depremethod");//折旧方法
            DynamicObject assetcat = bill.getDynamicObject("assetcat");//资产类别
            //折旧方法编码为500时，preusingamount 设为1
            if (depremethod != null && "500".equals(depremethod.getString("number"))) {
                bill.set("preusingamount", 1);
                SaveServiceHelper.update(bill);
            }
            if (assetcat != null){
                String assetcatNumber = assetcat.getString("number");
                // Matches are exact whole-string comparisons, so a sibling code such as 0004.8500
                // or any deeper child code keeps its value.
                if ("0004".equals(assetcatNumber)) {
                    preusingamountToNull(bill);
                } else if ("0004.8200".equals(assetcatNumber)) {
                    preusingamountToNull(bill);
                }else if ("0004.8300".equals(assetcatNumber)) {
                    preusingamountToNull(bill);
                }else if ("0004.8400".equals(assetcatNumber)) {
                    preusingamountToNull(bill);
                }
            }
        }
    }

    /**
     * Each matching rule saves the card on its own, so a card that hits both rules is updated
     * twice.
     */
    public void preusingamountToNull(DynamicObject bill){
        bill.set("preusingamount", null);
        SaveServiceHelper.update(bill);
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // 添加需加载的字段
        e.getFieldKeys().add("assetcat");
        e.getFieldKeys().add("depremethod");
        e.getFieldKeys().add("preusingamount");

    }
}
