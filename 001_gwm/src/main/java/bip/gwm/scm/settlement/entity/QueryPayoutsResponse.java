package bip.gwm.scm.settlement.entity;

/**
 * Clearing gateway answer to a withdrawal query. Every field is kept as the text the gateway sent:
 * trnDate and trnTime are joined and parsed by the caller, and trnAmt is turned into a BigDecimal
 * by the caller.
 */
public class QueryPayoutsResponse {
    private String respCode;
    private String respDesc;
    private String status;
    private String trnDate;
    private String trnTime;
    private String trnAmt;
    private String respSerial;
    private String failReason;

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTrnDate() {
        return trnDate;
    }

    public void setTrnDate(String trnDate) {
        this.trnDate = trnDate;
    }

    public String getTrnTime() {
        return trnTime;
    }

    public void setTrnTime(String trnTime) {
        this.trnTime = trnTime;
    }

    public String getTrnAmt() {
        return trnAmt;
    }

    public void setTrnAmt(String trnAmt) {
        this.trnAmt = trnAmt;
    }

    public String getRespSerial() {
        return respSerial;
    }

    public void setRespSerial(String respSerial) {
        this.respSerial = respSerial;
    }

    public String getFailReason() {
        return failReason;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }
}
