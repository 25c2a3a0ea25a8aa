/*
 * Holds two platform records as a mutable pair, an operating business and a platform merchant.
 * DepositHandler gets one from BusinessUtils.getBusinesses, reads both parts for settlement and
 * payout calls, and logs it through toString.
 */
package bip.gwm.scm.settlement.entity;

import kd.bos.dataentity.entity.DynamicObject;

public class QueryBusinesses {
    private DynamicObject operateBusiness;
    private DynamicObject platformMerchants;

    public DynamicObject getOperateBusiness() {
        return operateBusiness;
    }

    public void setOperateBusiness(DynamicObject operateBusiness) {
        this.operateBusiness = operateBusiness;
    }

    public DynamicObject getPlatformMerchants() {
        return platformMerchants;
    }

    public void setPlatformMerchants(DynamicObject platformMerchants) {
        this.platformMerchants = platformMerchants;
    }

    @Override
    public String toString() {
        return "QueryBusinesses{" +
                "operateBusiness=" + operateBusiness +
                ", platformMerchants=" + platformMerchants +
                '}';
    }
}
