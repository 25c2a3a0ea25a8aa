/*
 * Resolves settlement services by relation through SettleServiceFactory and writes its logs to the
 * "ar_settlelog" entity.
 */
package bip.gwm.ar.mservice;

public class ArSchemeSettleService extends SchemeSettleService {

    @Override
    protected AbstractSettleTemplate getSettleService(String settleRelation) {
        return SettleServiceFactory.getService(settleRelation);
    }

    @Override
    protected String getSettleLogEntity() {
        return "ar_settlelog";
    }

}
