/*
 * Carries one order's receivable total together with its vehicle, material and customer identity,
 * as a serializable open API model. Unlike the invoice model it has value semantics: equals,
 * hashCode and toString all cover the same seven fields. Two instances whose fields match can
 * therefore stand in for each other as set members or map keys.
 */
package bip.gwm.ar.plugin.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Objects;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * @Description: 获取回款时滞登记中应收金额及客户信息
 */
//获取回款时滞登记中应收金额及客户信息
@ApiModel
public class ReceivableAmount implements Serializable {
    /**
     * 订单号
     */
    @ApiParam(value = "订单号", required = true)
    private String billno;
    /**
     * 车架号
     */
    @ApiParam(value = "车架号", required = false)
    private String bip_vin;
    /**
     * 应收金额合计
     */
    @ApiParam(value = "应收金额合计", required = true)
    private BigDecimal bip_amount_receivable;
    /**
     * 物料.编码
     */
    @ApiParam(value = "物料.编码", required = true)
    private String bip_material_number;
    /**
     * 身份证号（伙伴类型为个人时，此字段必填，否则必不填）
     */
    @ApiParam(value = "身份证号（伙伴类型为个人时，此字段必填，否则必不填）", required = false)
    private String bip_customer_idno;
    /**
     * 统一社会信用代码（伙伴类型为法人企业时，此字段必填，否则必不填）
     */
    @ApiParam(value = "统一社会信用代码（伙伴类型为法人企业时，此字段必填，否则必不填）", required = false)
    private String bip_customer_societycreditcode;
    /**
     * 客户.伙伴类型 “1”为法人，“4”为个人
     */
    @ApiParam(value = "客户.伙伴类型 “1”为法人，“4”为个人", required = false)
    private String bip_customer_type;

    /**
     * String fields are wrapped in single quotes and the amount is not. A null billno therefore
     * prints as billno='null', while a null amount prints as bip_amount_receivable=null.
     */
    @Override
    public String toString() {
        return "ReceivableAmount{" +
                "billno='" + billno + '\'' +
                ", bip_vin='" + bip_vin + '\'' +
                ", bip_amount_receivable=" + bip_amount_receivable +
                ", bip_material_number='" + bip_material_number + '\'' +
                ", bip_customer_idno='" + bip_customer_idno + '\'' +
                ", bip_customer_societycreditcode='" + bip_customer_societycreditcode + '\'' +
                ", bip_customer_type='" + bip_customer_type + '\'' +
                '}';
    }

    /**
     * The getClass comparison means an instance never equals a subclass instance. Objects.equals
     * treats two nulls as equal. The amount uses BigDecimal.equals, which counts scale, so 100.0
     * against 100.00 makes otherwise identical objects unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ReceivableAmount that = (ReceivableAmount) o;
        return Objects.equals(billno, that.billno) &&
                Objects.equals(bip_vin, that.bip_vin) &&
                Objects.equals(bip_amount_receivable, that.bip_amount_receivable) &&
                Objects.equals(bip_material_number, that.bip_material_number) &&
                Objects.equals(bip_customer_idno, that.bip_customer_idno) &&
                Objects.equals(bip_customer_societycreditcode, that.bip_customer_societycreditcode) &&
                Objects.equals(bip_customer_type, that.bip_customer_type);
    }

    /**
     * Hashes the same seven fields that equals compares, so equal objects hash alike. Because
     * every field has a setter, changing one after using the object as a HashMap key or HashSet
     * member leaves it filed under its old hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(billno, bip_vin, bip_amount_receivable, bip_material_number, bip_customer_idno, bip_customer_societycreditcode, bip_customer_type);
    }

    public String getBillno() {
        return billno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public String getBip_vin() {
        return bip_vin;
    }

    public void setBip_vin(String bip_vin) {
        this.bip_vin = bip_vin;
    }

    public BigDecimal getBip_amount_receivable() {
        return bip_amount_receivable;
    }

    public void setBip_amount_receivable(BigDecimal bip_amount_receivable) {
        this.bip_amount_receivable = bip_amount_receivable;
    }

    public String getBip_material_number() {
        return bip_material_number;
    }

    public void setBip_material_number(String bip_material_number) {
        this.bip_material_number = bip_material_number;
    }

    public String getBip_customer_idno() {
        return bip_customer_idno;
    }

    public void setBip_customer_idno(String bip_customer_idno) {
        this.bip_customer_idno = bip_customer_idno;
    }

    public String getBip_customer_societycreditcode() {
        return bip_customer_societycreditcode;
    }

    public void setBip_customer_societycreditcode(String bip_customer_societycreditcode) {
        this.bip_customer_societycreditcode = bip_customer_societycreditcode;
    }

    /**
     * The customer type is text, documented as "1" for a legal person or "4" for an individual. It
     * decides whether idno or societycreditcode should be filled, though that rule is not checked
     * here.
     */
    public String getBip_customer_type() {
        return bip_customer_type;
    }

    public void setBip_customer_type(String bip_customer_type) {
        this.bip_customer_type = bip_customer_type;
    }
}
