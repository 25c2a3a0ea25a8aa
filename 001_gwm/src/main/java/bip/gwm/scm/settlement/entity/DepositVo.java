package bip.gwm.scm.settlement.entity;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * Request body of DepositOrder.save: the deposit orders to save, handled in list order.
 */
@ApiModel
public class DepositVo implements Serializable {

    @ApiParam(value = "定金订单数据", required = true)
    @NotNull
    @Valid
    private List<Deposit> data;

    public List<Deposit> getData() {
        return data;
    }

    public void setData(List<Deposit> data) {
        this.data = data;
    }
}
