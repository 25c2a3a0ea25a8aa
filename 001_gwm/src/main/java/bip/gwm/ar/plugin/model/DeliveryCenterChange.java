/*
 * Carries one request to move an order, named by its core order number, to a different delivery
 * center and sales company, together with the customer's type, name and ID number. Seven fields
 * are both required in their API description and @NotNull. The VIN and the customer code may be
 * left out. The getters and setters store and return each field as given, with no checks or
 * conversion.
 */
package bip.gwm.ar.plugin.model;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class DeliveryCenterChange implements Serializable {

    @ApiParam(value = "核心订单号", required = true)
    @NotNull
    private String bip_coreorderno;

    @ApiParam(value = "车架号", required = false)
    private String bip_vin;

    @ApiParam(value = "客户编码（若客户编码不为空，直接根据此编码匹配客户）", required = false)
    private String bip_customernumber;

    /**
     * Kept as a String, so the codes 1 and 4 arrive as text. Nothing in this class limits the
     * value to those two codes, and any other string passes validation.
     */
    @ApiParam(value = "客户类型：1 公司客户; 4 个人客户", required = true)
    @NotNull
    private String bip_customertype;

    @ApiParam(value = "客户名称", required = true)
    @NotNull
    private String bip_customername;

    @ApiParam(value = "证件号", required = true)
    @NotNull
    private String bip_customerid;

    /**
     * The code and the name of the target delivery center are separate required fields. Nothing
     * here checks that they refer to the same center.
     */
    @ApiParam(value = "更换后交付中心编码", required = true)
    @NotNull
    private String bip_tgtdeliverycenterno;

    @ApiParam(value = "更换后交付中心名称", required = true)
    @NotNull
    private String bip_tgtdeliverycenter;

    @ApiParam(value = "变更后销售公司名称", required = true)
    @NotNull
    private String bip_saleorgname;

    /**
     * JavaBeans introspection derives the property name bip_coreorderno from this getter, which
     * matches the field name. The other accessors follow the same pattern.
     */
    public String getBip_coreorderno() {
        return bip_coreorderno;
    }

    public void setBip_coreorderno(String bip_coreorderno) {
        this.bip_coreorderno = bip_coreorderno;
    }

    public String getBip_vin() {
        return bip_vin;
    }

    public void setBip_vin(String bip_vin) {
        this.bip_vin = bip_vin;
    }

    public String getBip_customernumber() {
        return bip_customernumber;
    }

    public void setBip_customernumber(String bip_customernumber) {
        this.bip_customernumber = bip_customernumber;
    }

    public String getBip_customertype() {
        return bip_customertype;
    }

    public void setBip_customertype(String bip_customertype) {
        this.bip_customertype = bip_customertype;
    }

    public String getBip_customername() {
        return bip_customername;
    }

    public void setBip_customername(String bip_customername) {
        this.bip_customername = bip_customername;
    }

    public String getBip_customerid() {
        return bip_customerid;
    }

    public void setBip_customerid(String bip_customerid) {
        this.bip_customerid = bip_customerid;
    }

    public String getBip_tgtdeliverycenterno() {
        return bip_tgtdeliverycenterno;
    }

    public void setBip_tgtdeliverycenterno(String bip_tgtdeliverycenterno) {
        this.bip_tgtdeliverycenterno = bip_tgtdeliverycenterno;
    }

    public String getBip_tgtdeliverycenter() {
        return bip_tgtdeliverycenter;
    }

    public void setBip_tgtdeliverycenter(String bip_tgtdeliverycenter) {
        this.bip_tgtdeliverycenter = bip_tgtdeliverycenter;
    }

    public String getBip_saleorgname() {
        return bip_saleorgname;
    }

    public void setBip_saleorgname(String bip_saleorgname) {
        this.bip_saleorgname = bip_saleorgname;
    }

}
