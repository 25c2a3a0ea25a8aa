/*
 * Wraps the clearing items of one DepositClearPoints.clearPoints call in a data list that bean
 * validation checks.
 */
package bip.gwm.scm.settlement.entity;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * Request body of DepositClearPoints.clearPoints: the items to clear, handled in list order.
 */
@ApiModel
public class ClearPointsVo implements Serializable {

    @ApiParam(value = "定金清分数据", required = true)
    @NotNull
    @Valid
    private List<ClearPoints> data;

    public List<ClearPoints> getData() {
        return data;
    }

    public void setData(List<ClearPoints> data) {
        this.data = data;
    }
}
