/*
 * Holds an order number with its actual and receivable amounts as an open API result model, using
 * plain accessors with no checks.
 */
package bip.gwm.ar.plugin.model;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class ReceivableAmountVO implements Serializable {

    @ApiParam("订单号")
    private String billno;

    /**
     * The actual and receivable amounts are independent BigDecimal fields. Neither is derived from
     * the other, and either may be null.
     */
    @ApiParam("实收金额")
    private BigDecimal actualAmount;

    @ApiParam("应收金额")
    private BigDecimal receivableAmount;

    public String getBillno() {
        return billno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public BigDecimal getActualAmount() {
        return actualAmount;
    }

    public void setActualAmount(BigDecimal actualAmount) {
        this.actualAmount = actualAmount;
    }

    public BigDecimal getReceivableAmount() {
        return receivableAmount;
    }

    public void setReceivableAmount(BigDecimal receivableAmount) {
        this.receivableAmount = receivableAmount;
    }
}
