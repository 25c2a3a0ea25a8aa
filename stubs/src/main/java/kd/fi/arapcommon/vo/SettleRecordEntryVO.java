// Stand-in for the host's settle record entry: one assistant bill entry and the amount settled on it.
package kd.fi.arapcommon.vo;

import java.math.BigDecimal;

public class SettleRecordEntryVO {
    private Long billId;
    private Long billEntryId;
    private String billEntity;
    private String billNo;
    private BigDecimal settleAmt = BigDecimal.ZERO;
    private BigDecimal localSettleAmt = BigDecimal.ZERO;

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public Long getBillEntryId() {
        return billEntryId;
    }

    public void setBillEntryId(Long billEntryId) {
        this.billEntryId = billEntryId;
    }

    public String getBillEntity() {
        return billEntity;
    }

    public void setBillEntity(String billEntity) {
        this.billEntity = billEntity;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public BigDecimal getSettleAmt() {
        return settleAmt;
    }

    public void setSettleAmt(BigDecimal settleAmt) {
        this.settleAmt = settleAmt;
    }

    public BigDecimal getLocalSettleAmt() {
        return localSettleAmt;
    }

    public void setLocalSettleAmt(BigDecimal localSettleAmt) {
        this.localSettleAmt = localSettleAmt;
    }
}
