package bip.gwm.scm.settlement.utils;

import bip.gwm.scm.settlement.entity.QueryBusinesses;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Resolves the operating business (bip_business_information) of a company and the platform
 * merchant (bip_merchant_information) it settles through.
 */
public class BusinessUtils {

    private static final String BUSINESS_FIELDS = "bip_company,bip_merchant,bip_platform_code,bip_unify_merchant,bip_bank_account,bip_opening_bank";
    private static final String MERCHANT_FIELDS = "bip_company,bip_unify_merchant,bip_private_key";

    /**
     * The audited, enabled business record of the company and its merchant; null when the company
     * is null or has no such record, or the record has no merchant.
     */
    public static QueryBusinesses getBusinesses(DynamicObject corporate) {
        if (corporate == null) {
            return null;
        }
        QFilter filter = new QFilter("bip_company", "=", corporate.getPkValue())
                .and(new QFilter("status", "=", "C"))
                .and(new QFilter("enable", "=", "1"));
        DynamicObject operateBusiness = BusinessDataServiceHelper.loadSingle("bip_business_information", BUSINESS_FIELDS, filter.toArray());
        if (operateBusiness == null) {
            return null;
        }
        DynamicObject merchant = operateBusiness.getDynamicObject("bip_merchant");
        DynamicObject platformMerchants = merchant == null ? null : getPlatformMerchants(merchant.getPkValue());
        if (platformMerchants == null) {
            return null;
        }
        QueryBusinesses businesses = new QueryBusinesses();
        businesses.setOperateBusiness(operateBusiness);
        businesses.setPlatformMerchants(platformMerchants);
        return businesses;
    }

    /** The platform merchant with this id, or null when there is none. */
    public static DynamicObject getPlatformMerchants(Object id) {
        if (id == null) {
            return null;
        }
        return BusinessDataServiceHelper.loadSingle("bip_merchant_information", MERCHANT_FIELDS,
                new QFilter("id", "=", id).toArray());
    }
}
