package bip.gwm.scm.settlement.entity;

/**
 * Clearing gateway answer to a withdrawal request. Only respCode is read; LX11C000 means the
 * request was accepted.
 */
public class PayoutsResponse {
    private String respCode;

    public String getRespCode() {
        return respCode;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }
}
