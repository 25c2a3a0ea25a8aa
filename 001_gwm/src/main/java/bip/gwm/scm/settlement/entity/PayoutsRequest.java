/*
 * Holds one withdrawal request to the clearing gateway: merchant, store and account, the amount,
 * and the address for the result callback. It is a plain holder; nothing is defaulted or
 * validated, and each value comes back exactly as set.
 */
package bip.gwm.scm.settlement.entity;

import java.math.BigDecimal;

/**
 * Withdrawal request sent to the clearing gateway. A withdrawal query fills only version,
 * requestNo and merchId.
 */
public class PayoutsRequest {
    /**
     * version, requestNo and merchId are shared with the withdrawal query, which leaves the
     * remaining four fields null.
     */
    private String version;
    private String requestNo;
    private String merchId;
    /**
     * withdrawAmt keeps the scale it was given; e.g. 200 and 200.00 compare equal with compareTo
     * but not with equals.
     */
    private BigDecimal withdrawAmt;
    private String subStoreId;
    /**
     * accNo and subStoreId are plain strings with no format check here.
     */
    private String accNo;
    /**
     * Address the gateway calls back with the withdrawal result (PayoutsResult).
     */
    private String notifyUrl;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getRequestNo() {
        return requestNo;
    }

    public void setRequestNo(String requestNo) {
        this.requestNo = requestNo;
    }

    public String getMerchId() {
        return merchId;
    }

    public void setMerchId(String merchId) {
        this.merchId = merchId;
    }

    public BigDecimal getWithdrawAmt() {
        return withdrawAmt;
    }

    public void setWithdrawAmt(BigDecimal withdrawAmt) {
        this.withdrawAmt = withdrawAmt;
    }

    public String getSubStoreId() {
        return subStoreId;
    }

    public void setSubStoreId(String subStoreId) {
        this.subStoreId = subStoreId;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }
}
