// Stand-in for the host's settle record: one main bill entry and the assistant entries settled against it.
package kd.fi.arapcommon.vo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SettleRecordVO {
    private Long id;
    private long orgId;
    private long partnerId;
    private String settleRela;
    private String settleType;
    private String autoSettleType;
    private Date settleDate;
    private Long mainBillId;
    private Long mainBillEntryId;
    private String billEntity;
    private String billNo;
    private String billType;
    private BigDecimal mainPayableAmt = BigDecimal.ZERO;
    private BigDecimal totalSettleAmt = BigDecimal.ZERO;
    private BigDecimal localTotalSettleamt = BigDecimal.ZERO;
    private List<SettleRecordEntryVO> entrys = new ArrayList<>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getSettleRela() {
        return settleRela;
    }

    public void setSettleRela(String settleRela) {
        this.settleRela = settleRela;
    }

    public String getSettleType() {
        return settleType;
    }

    public void setSettleType(String settleType) {
        this.settleType = settleType;
    }

    public String getAutoSettleType() {
        return autoSettleType;
    }

    public void setAutoSettleType(String autoSettleType) {
        this.autoSettleType = autoSettleType;
    }

    public Date getSettleDate() {
        return settleDate;
    }

    public void setSettleDate(Date settleDate) {
        this.settleDate = settleDate;
    }

    public Long getMainBillId() {
        return mainBillId;
    }

    public void setMainBillId(Long mainBillId) {
        this.mainBillId = mainBillId;
    }

    public Long getMainBillEntryId() {
        return mainBillEntryId;
    }

    public void setMainBillEntryId(Long mainBillEntryId) {
        this.mainBillEntryId = mainBillEntryId;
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

    public BigDecimal getMainPayableAmt() {
        return mainPayableAmt;
    }

    public void setMainPayableAmt(BigDecimal mainPayableAmt) {
        this.mainPayableAmt = mainPayableAmt;
    }

    public BigDecimal getTotalSettleAmt() {
        return totalSettleAmt;
    }

    public void setTotalSettleAmt(BigDecimal totalSettleAmt) {
        this.totalSettleAmt = totalSettleAmt;
    }

    public BigDecimal getLocalTotalSettleamt() {
        return localTotalSettleamt;
    }

    public void setLocalTotalSettleamt(BigDecimal localTotalSettleamt) {
        this.localTotalSettleamt = localTotalSettleamt;
    }

    public List<SettleRecordEntryVO> getEntrys() {
        return entrys;
    }
}
