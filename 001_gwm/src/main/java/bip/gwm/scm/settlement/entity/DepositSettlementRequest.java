/*
 * Holds the fields of one settlement request to the clearing gateway: merchant and order
 * identifiers, the amount to settle and an optional note. It has no behaviour of its own; every
 * field starts null and comes back exactly as set, so the sender decides what is filled in.
 */
package bip.gwm.scm.settlement.entity;

import java.math.BigDecimal;

/**
 * Settlement (confirmation) request sent to the clearing gateway. A query request fills only
 * version, requestNo and merchId.
 */
public class DepositSettlementRequest {
    /**
     * version, requestNo and merchId are the fields shared with a query request, so they are set
     * for both kinds of call.
     */
    private String version;
    private String requestNo;
    private String merchId;
    /**
     * orderId and subOrderId name the order being settled and stay null in a query.
     */
    private String orderId;
    private String subOrderId;
    /**
     * BigDecimal keeps the scale it is given, so 100 and 100.00 are distinct values under equals
     * even though compareTo treats them alike.
     */
    private BigDecimal settleAmt;
    /**
     * Sent only when non-empty.
     */
    private String settleNote;
    /**
     * Sub-merchant and sub-store ids have no defaults and no format check here.
     */
    private String subMerchId;
    private String subStoreId;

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

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getSubOrderId() {
        return subOrderId;
    }

    public void setSubOrderId(String subOrderId) {
        this.subOrderId = subOrderId;
    }

    public BigDecimal getSettleAmt() {
        return settleAmt;
    }

    public void setSettleAmt(BigDecimal settleAmt) {
        this.settleAmt = settleAmt;
    }

    public String getSettleNote() {
        return settleNote;
    }

    public void setSettleNote(String settleNote) {
        this.settleNote = settleNote;
    }

    public String getSubMerchId() {
        return subMerchId;
    }

    public void setSubMerchId(String subMerchId) {
        this.subMerchId = subMerchId;
    }

    public String getSubStoreId() {
        return subStoreId;
    }

    public void setSubStoreId(String subStoreId) {
        this.subStoreId = subStoreId;
    }
}
