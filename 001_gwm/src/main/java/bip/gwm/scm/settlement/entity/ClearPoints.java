package bip.gwm.scm.settlement.entity;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * One clearing item for DepositClearPoints. DepositPushHandler also builds one itself, setting
 * only the core order number and the business time.
 */
@ApiModel
public class ClearPoints implements Serializable {

    /**
     * Selects the order check and the deposit orders to push down.
     */
    @ApiParam(value = "交易核心订单号", required = true)
    private String bip_coreorderno;

    @ApiParam(value = "车架号", required = false)
    private String bip_vinno;

    /**
     * Text such as "2024-01-31 10:15:00", written unchanged to the clearing bill.
     */
    @ApiParam(value = "业务时间", required = false, example = "2024-01-31 10:15:00")
    private String bip_businesstime;

    @ApiParam(value = "备注", required = false)
    private String bip_remarks;

    public String getBip_coreorderno() {
        return bip_coreorderno;
    }

    public void setBip_coreorderno(String bip_coreorderno) {
        this.bip_coreorderno = bip_coreorderno;
    }

    public String getBip_vinno() {
        return bip_vinno;
    }

    public void setBip_vinno(String bip_vinno) {
        this.bip_vinno = bip_vinno;
    }

    public String getBip_businesstime() {
        return bip_businesstime;
    }

    public void setBip_businesstime(String bip_businesstime) {
        this.bip_businesstime = bip_businesstime;
    }

    public String getBip_remarks() {
        return bip_remarks;
    }

    public void setBip_remarks(String bip_remarks) {
        this.bip_remarks = bip_remarks;
    }
}
