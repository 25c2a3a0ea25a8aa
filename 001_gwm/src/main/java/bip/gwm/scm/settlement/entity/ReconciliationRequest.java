/*
 * Holds a merchant id and a clearing date as plain strings, with getters and setters that do no
 * checking or parsing.
 */
package bip.gwm.scm.settlement.entity;

public class ReconciliationRequest {
    private String merchId;
    private String clearDate;

    public String getMerchId() {
        return merchId;
    }

    public void setMerchId(String merchId) {
        this.merchId = merchId;
    }

    public String getClearDate() {
        return clearDate;
    }

    public void setClearDate(String clearDate) {
        this.clearDate = clearDate;
    }
}
