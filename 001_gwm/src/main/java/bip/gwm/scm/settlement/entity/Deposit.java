/*
 * Holds one deposit order received through the OpenAPI, with order, store, customer, operator,
 * payment and company details. The setters store and the getters return each value with no
 * conversion, defaulting or trimming, so whatever the caller sent, null included, is exactly what
 * DepositOrder reads.
 */
package bip.gwm.scm.settlement.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * One deposit order as sent to DepositOrder.save. Each field is copied onto the bip_deposit_order
 * field of the same name; bip_corporatename is a company name that DepositOrder resolves to a
 * bos_org record. No field is validated here, so any of them may be null.
 */
@ApiModel
public class Deposit implements Serializable {

    /**
     * The front-end order number is stored beside the core order number; nothing here links or
     * compares the two.
     */
    @ApiParam(value = "前端订单号", required = false)
    private String bip_frontorderno;

    /**
     * Identifies the order: an audited bill with the same core order number is modified, otherwise
     * a new bill is created with this value as its billno.
     */
    @ApiParam(value = "交易核心订单号", required = true)
    private String bip_coreorderno;

    /**
     * Sales and delivery stores each come as a separate code and name; nothing here checks that a
     * code matches its name.
     */
    @ApiParam(value = "销售门店编码", required = false)
    private String bip_salestoreno;

    @ApiParam(value = "销售门店名称", required = false)
    private String bip_salestorename;

    @ApiParam(value = "交付门店编码", required = false)
    private String bip_deliverystoreno;

    @ApiParam(value = "交付门店名称", required = false)
    private String bip_deliverystorename;

    @ApiParam(value = "销售平台", required = false)
    private String bip_saleplatform;

    @ApiParam(value = "商品编码", required = false)
    private String bip_productid;

    @ApiParam(value = "商品名称", required = false)
    private String bip_productname;

    /**
     * Date fields keep the instance handed to the setter and the getters return that same mutable
     * object, so changing it later changes this order too.
     */
    @ApiParam(value = "下单时间", required = false)
    private Date bip_ordertime;

    /**
     * Order amount and pay amount are separate values; only bip_payamount is marked required, and
     * neither is compared with the other here.
     */
    @ApiParam(value = "订单金额", required = false)
    private BigDecimal bip_orderamount;

    @ApiParam(value = "客户类型", required = false)
    private String bip_customertype;

    @ApiParam(value = "客户名称", required = false)
    private String bip_customername;

    /**
     * The id number and its id type are two independent strings; the type is not used to check the
     * number's format here.
     */
    @ApiParam(value = "证件号码", required = false)
    private String bip_customerid;

    /**
     * Phone numbers are strings, so leading zeros and separators are kept as sent.
     */
    @ApiParam(value = "客户电话", required = false)
    private String bip_customerphone;

    @ApiParam(value = "证件类型", required = false)
    private String bip_customeridtype;

    /**
     * Three parties can appear on one order: the customer, the person who placed the order, and an
     * operator with their own phone and id number.
     */
    @ApiParam(value = "下单人", required = false)
    private String bip_placeorder;

    @ApiParam(value = "下单人电话", required = false)
    private String bip_placeorderphone;

    @ApiParam(value = "经办人", required = false)
    private String bip_operator;

    @ApiParam(value = "经办人电话", required = false)
    private String bip_operatorphone;

    @ApiParam(value = "经办人证件号", required = false)
    private String bip_operatorid;

    /**
     * Payment status and order status are free text; this class enforces no set of allowed values.
     */
    @ApiParam(value = "支付状态", required = false)
    private String bip_paystatus;

    @ApiParam(value = "订单状态", required = false)
    private String bip_orderstatus;

    /**
     * Base of the proportional settlement amount; DepositOrder multiplies it without a null check
     * when the settlement rule is proportional.
     */
    @ApiParam(value = "支付金额", required = true)
    private BigDecimal bip_payamount;

    @ApiParam(value = "支付时间", required = false)
    private Date bip_paytime;

    /**
     * Pay, refund and invalid times are independent; a refund time may be present with no check
     * against the pay time.
     */
    @ApiParam(value = "退款时间", required = false)
    private Date bip_refundtime;

    /**
     * Payment method, voucher number and payment sub-order number are kept as text with no format
     * rules here.
     */
    @ApiParam(value = "支付方式", required = false)
    private String bip_paytype;

    @ApiParam(value = "支付凭证号", required = false)
    private String bip_payno;

    @ApiParam(value = "支付子单号", required = false)
    private String bip_paysubno;

    @ApiParam(value = "失效时间", required = false)
    private Date bip_invalidtime;

    /**
     * Must match the name of exactly one bos_org record.
     */
    @ApiParam(value = "公司名称", required = true)
    private String bip_corporatename;

    /**
     * Accessor names follow the underscored field names, e.g. getBip_frontorderno gives the bean
     * property bip_frontorderno, which is how JSON keys of the same spelling map onto the fields.
     */
    public String getBip_frontorderno() {
        return bip_frontorderno;
    }

    public void setBip_frontorderno(String bip_frontorderno) {
        this.bip_frontorderno = bip_frontorderno;
    }

    /**
     * Nothing in this class rejects a null value here despite the required flag on the field.
     */
    public String getBip_coreorderno() {
        return bip_coreorderno;
    }

    public void setBip_coreorderno(String bip_coreorderno) {
        this.bip_coreorderno = bip_coreorderno;
    }

    public String getBip_salestoreno() {
        return bip_salestoreno;
    }

    public void setBip_salestoreno(String bip_salestoreno) {
        this.bip_salestoreno = bip_salestoreno;
    }

    public String getBip_salestorename() {
        return bip_salestorename;
    }

    public void setBip_salestorename(String bip_salestorename) {
        this.bip_salestorename = bip_salestorename;
    }

    public String getBip_deliverystoreno() {
        return bip_deliverystoreno;
    }

    public void setBip_deliverystoreno(String bip_deliverystoreno) {
        this.bip_deliverystoreno = bip_deliverystoreno;
    }

    public String getBip_deliverystorename() {
        return bip_deliverystorename;
    }

    public void setBip_deliverystorename(String bip_deliverystorename) {
        this.bip_deliverystorename = bip_deliverystorename;
    }

    public String getBip_saleplatform() {
        return bip_saleplatform;
    }

    public void setBip_saleplatform(String bip_saleplatform) {
        this.bip_saleplatform = bip_saleplatform;
    }

    public String getBip_productid() {
        return bip_productid;
    }

    public void setBip_productid(String bip_productid) {
        this.bip_productid = bip_productid;
    }

    public String getBip_productname() {
        return bip_productname;
    }

    public void setBip_productname(String bip_productname) {
        this.bip_productname = bip_productname;
    }

    public Date getBip_ordertime() {
        return bip_ordertime;
    }

    public void setBip_ordertime(Date bip_ordertime) {
        this.bip_ordertime = bip_ordertime;
    }

    public BigDecimal getBip_orderamount() {
        return bip_orderamount;
    }

    public void setBip_orderamount(BigDecimal bip_orderamount) {
        this.bip_orderamount = bip_orderamount;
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

    public String getBip_customerphone() {
        return bip_customerphone;
    }

    public void setBip_customerphone(String bip_customerphone) {
        this.bip_customerphone = bip_customerphone;
    }

    public String getBip_customeridtype() {
        return bip_customeridtype;
    }

    public void setBip_customeridtype(String bip_customeridtype) {
        this.bip_customeridtype = bip_customeridtype;
    }

    public String getBip_placeorder() {
        return bip_placeorder;
    }

    public void setBip_placeorder(String bip_placeorder) {
        this.bip_placeorder = bip_placeorder;
    }

    public String getBip_placeorderphone() {
        return bip_placeorderphone;
    }

    public void setBip_placeorderphone(String bip_placeorderphone) {
        this.bip_placeorderphone = bip_placeorderphone;
    }

    public String getBip_operator() {
        return bip_operator;
    }

    public void setBip_operator(String bip_operator) {
        this.bip_operator = bip_operator;
    }

    public String getBip_operatorphone() {
        return bip_operatorphone;
    }

    public void setBip_operatorphone(String bip_operatorphone) {
        this.bip_operatorphone = bip_operatorphone;
    }

    public String getBip_operatorid() {
        return bip_operatorid;
    }

    public void setBip_operatorid(String bip_operatorid) {
        this.bip_operatorid = bip_operatorid;
    }

    public String getBip_paystatus() {
        return bip_paystatus;
    }

    public void setBip_paystatus(String bip_paystatus) {
        this.bip_paystatus = bip_paystatus;
    }

    public String getBip_orderstatus() {
        return bip_orderstatus;
    }

    public void setBip_orderstatus(String bip_orderstatus) {
        this.bip_orderstatus = bip_orderstatus;
    }

    /**
     * Returns the BigDecimal exactly as received, scale included; e.g. 5000.00 and 5000 differ
     * under equals while compareTo treats them as equal.
     */
    public BigDecimal getBip_payamount() {
        return bip_payamount;
    }

    public void setBip_payamount(BigDecimal bip_payamount) {
        this.bip_payamount = bip_payamount;
    }

    public Date getBip_paytime() {
        return bip_paytime;
    }

    public void setBip_paytime(Date bip_paytime) {
        this.bip_paytime = bip_paytime;
    }

    public Date getBip_refundtime() {
        return bip_refundtime;
    }

    public void setBip_refundtime(Date bip_refundtime) {
        this.bip_refundtime = bip_refundtime;
    }

    public String getBip_paytype() {
        return bip_paytype;
    }

    public void setBip_paytype(String bip_paytype) {
        this.bip_paytype = bip_paytype;
    }

    public String getBip_payno() {
        return bip_payno;
    }

    public void setBip_payno(String bip_payno) {
        this.bip_payno = bip_payno;
    }

    public String getBip_paysubno() {
        return bip_paysubno;
    }

    public void setBip_paysubno(String bip_paysubno) {
        this.bip_paysubno = bip_paysubno;
    }

    public Date getBip_invalidtime() {
        return bip_invalidtime;
    }

    public void setBip_invalidtime(Date bip_invalidtime) {
        this.bip_invalidtime = bip_invalidtime;
    }

    /**
     * Returned exactly as received, with no trimming or case change.
     */
    public String getBip_corporatename() {
        return bip_corporatename;
    }

    public void setBip_corporatename(String bip_corporatename) {
        this.bip_corporatename = bip_corporatename;
    }
}
