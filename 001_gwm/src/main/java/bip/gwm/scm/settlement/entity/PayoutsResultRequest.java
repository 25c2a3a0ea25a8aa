package bip.gwm.scm.settlement.entity;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * Withdrawal result notice that the clearing gateway posts to PayoutsResult. requestNo is the
 * serial stored as bip_req_payouts_serial when the withdrawal was sent.
 */
@ApiModel
public class PayoutsResultRequest implements Serializable {

    @ApiParam(value = "请求流水号", required = true)
    private String requestNo;

    @ApiParam(value = "提现状态", required = false, example = "S")
    private String status;

    /**
     * Text amount; PayoutsResult parses it with new BigDecimal, so it must be numeric when status is
     * S.
     */
    @ApiParam(value = "交易金额", required = false)
    private String trnAmt;

    public String getRequestNo() {
        return requestNo;
    }

    public void setRequestNo(String requestNo) {
        this.requestNo = requestNo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTrnAmt() {
        return trnAmt;
    }

    public void setTrnAmt(String trnAmt) {
        this.trnAmt = trnAmt;
    }

    @Override
    public String toString() {
        return "PayoutsResultRequest{" +
                "requestNo='" + requestNo + '\'' +
                ", status='" + status + '\'' +
                ", trnAmt='" + trnAmt + '\'' +
                '}';
    }
}
