/*
 * A serializable bean holding the code and description of that answer; the @ApiParam labels
 * describe both fields to the OpenAPI layer, and the accessors only store and return them.
 */
package bip.gwm.scm.settlement.entity;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * Answer PayoutsResult returns to the clearing gateway, filled from PayoutResponseEnum.
 */
@ApiModel
public class PayoutsResultResponse implements Serializable {

    @ApiParam("应答码")
    private String respCode;

    @ApiParam("应答描述")
    private String respDesc;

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
}
