/*
 * Runs scheme settlement for enabled settlement schemes once their operation transaction ends,
 * limited to the orgs the current user is authorized for. onPreparePropertys lists the fields so
 * they are loaded on the entities. endOperationTransaction then fetches the authorized org ids
 * once and cuts each enabled scheme's org entries down to those orgs. It hands the scheme to
 * ArSchemeSettleService only if at least one entry is left.
 */
package bip.gwm.ar.plugin.operate;

import bip.gwm.ar.mservice.ArSchemeSettleService;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.fi.arapcommon.helper.OrgHelper;
import kd.fi.arapcommon.service.ISchemeSettleService;

public class SettleSchemeSettleOp extends AbstractOperationServicePlugIn {
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        DynamicObject[] entities = e.getDataEntities();
        List<Long> orgIds = OrgHelper.getAuthorizedBankOrgIds("ar", "ar_settlescheme", "47150e89000000ac");
        ISchemeSettleService schemesettle = new ArSchemeSettleService();

        for (DynamicObject entity : entities) {
            // Only schemes whose enable value is the string "1" are settled; any other value skips
            // the scheme.
            if ("1".equals(entity.getString("enable"))) {
                DynamicObjectCollection entrys = entity.getDynamicObjectCollection("orgentry");

                // 移除当前用户无权限的组织分录
                for(int i = entrys.size() - 1; i >= 0; --i) {
                    // Iterating from the last index down means remove(i) only shifts entries
                    // already checked, so no entry is skipped.
                    DynamicObject entry = entrys.get(i);
                    long orgId = entry.getLong("org.id");
                    if (!orgIds.contains(orgId)) {
                        entrys.remove(i);
                    }
                }

                // The pruned collection stays on the entity, so schemeSettle sees only the
                // authorized org entries.
                if (entrys.size() > 0) {
                    schemesettle.schemeSettle(entity);
                }
            }
        }

    }

    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // enable and orgentry.org are read in this class; the other fields are loaded so they are
        // present on the entity given to schemeSettle.
        e.getFieldKeys().add("creator");
        e.getFieldKeys().add("executer");
        e.getFieldKeys().add("enable");
        e.getFieldKeys().add("ruleentry.timeorder");
        e.getFieldKeys().add("ruleentry.settlerelation");
        e.getFieldKeys().add("ruleentry.description");
        e.getFieldKeys().add("ruleentry.matchfieldinfo");
        e.getFieldKeys().add("ruleentry.asstbill");
        e.getFieldKeys().add("ruleentry.mainfilter_tag");
        e.getFieldKeys().add("ruleentry.asstfilter_tag");
        e.getFieldKeys().add("ruleentry.maindatesrc");
        e.getFieldKeys().add("ruleentry.asstdatesrc");
        e.getFieldKeys().add("orgentry.org");
    }
}
