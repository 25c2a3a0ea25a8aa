// Stand-in for the host's org permissions: the orgs the current user is granted in an app, from
// standin_orgperm rows (user, org, app) in the store.
package kd.fi.arapcommon.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class OrgHelper {
    public static List<Long> getAuthorizedBankOrgIds(String appId, String entity, String permItem) {
        List<Long> ids = new ArrayList<>();
        QFilter filter = new QFilter("user", "=", RequestContext.get().getCurrUserId()).and("app", "=", appId);
        for (DynamicObject row : Store.query("standin_orgperm", filter)) {
            ids.add(row.getLong("org.id"));
        }
        return ids;
    }
}
