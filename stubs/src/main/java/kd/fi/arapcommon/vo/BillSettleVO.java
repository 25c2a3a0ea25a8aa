// Stand-in for the host's settle view of one bill entry: bill, entry, partner, date and unsettled amount.
package kd.fi.arapcommon.vo;

import java.math.BigDecimal;
import java.util.Date;

public class BillSettleVO {
    private Long id;
    private Long entryId;
    private String billEntity;
    private String billNo;
    private String billType;
    private long orgId;
    private long partnerId;
    private Date date;
    private BigDecimal unsettleAmt = BigDecimal.ZERO;
    private Date sortDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getEntryId() {
        return entryId;
    }

    public void setEntryId(Long entryId) {
        this.entryId = entryId;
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

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(long partnerId) {
        this.partnerId = partnerId;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public BigDecimal getUnsettleAmt() {
        return unsettleAmt;
    }

    public void setUnsettleAmt(BigDecimal unsettleAmt) {
        this.unsettleAmt = unsettleAmt;
    }

    public Date getSortDate() {
        return sortDate;
    }

    public void setSortDate(Date sortDate) {
        this.sortDate = sortDate;
    }
}
