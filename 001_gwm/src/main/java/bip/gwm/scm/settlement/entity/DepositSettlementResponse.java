package bip.gwm.scm.settlement.entity;

import java.math.BigDecimal;

/**
 * Clearing gateway answer to a settlement request or a settlement query. respCode LX11C000 means
 * the call succeeded; settleStatus then carries the settlement state (P, S or another value).
 * Fields missing from the reply stay null.
 */
public class DepositSettlementResponse {
    private String respCode;
    private String respDesc;
    private String settleStatus;
    /**
     * Kept as the text the gateway sent; callers parse it with DateConversionUtils.
     */
    private String settleDate;
    private BigDecimal settleAmt;
    private String settleSerial;

    public String getRespCode() {
        return respCode;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public String getRespDesc() {
        return respDesc;
    }

    public void setRespDesc(String respDesc) {
        this.respDesc = respDesc;
    }

    public String getSettleStatus() {
        return settleStatus;
    }

    public void setSettleStatus(String settleStatus) {
        this.settleStatus = settleStatus;
    }

    public String getSettleDate() {
        return settleDate;
    }

    public void setSettleDate(String settleDate) {
        this.settleDate = settleDate;
    }

    public BigDecimal getSettleAmt() {
        return settleAmt;
    }

    public void setSettleAmt(BigDecimal settleAmt) {
        this.settleAmt = settleAmt;
    }

    public String getSettleSerial() {
        return settleSerial;
    }

    public void setSettleSerial(String settleSerial) {
        this.settleSerial = settleSerial;
    }

    @Override
    public String toString() {
        return "DepositSettlementResponse{" +
                "respCode='" + respCode + '\'' +
                ", respDesc='" + respDesc + '\'' +
                ", settleStatus='" + settleStatus + '\'' +
                ", settleDate='" + settleDate + '\'' +
                ", settleAmt=" + settleAmt +
                ", settleSerial='" + settleSerial + '\'' +
                '}';
    }
}
