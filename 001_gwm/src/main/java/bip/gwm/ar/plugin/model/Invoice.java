/*
 * Carries one vehicle invoicing request as a serializable bean. Each private field has a plain
 * getter and setter that only stores or returns the value, with no validation, defaults or derived
 * values. The ApiModel and ApiParam annotations describe each field for the platform's open API,
 * including sample values and which fields are marked required, but the class checks none of it.
 * With no constructor declared, a new instance starts with every field null. Under JavaBeans
 * naming only the first letter is lowered, so getE_tax yields the property e_tax and renaming an
 * accessor renames the property.
 */
package bip.gwm.ar.plugin.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * @Description: 智选车毛毛车开票申请
 */
//智选车毛毛车开票申请
@ApiModel
public class Invoice implements Serializable {
    /**
     * 金额
     */
    @ApiParam(value = "金额", required = false)
    private String e_unitprice;
    /**
     * 税收分类 传入参数
     */
    @ApiParam(value = "税收分类  传入参数", required = false, example = "3019902")
    private String e_taxclass;

    /**
     * 申请日期  申请开票日期
     */
    @ApiParam(value = "申请日期  申请开票日期", required = true)
    private Date applydate;

    /**
     * 红字发票 0 蓝字 1 红字
     */
    @ApiParam(value = "红字发票 0 蓝字 1 红字", required = true, example = "0")
    private Integer redinvoice;
    /**
     * 智选销售公司全称
     */
    @ApiParam(value = "智选销售公司全称", required = true)
    private String org_name;
    /**
     * 交付中心名称
     */
    @ApiParam(value = "交付中心名称", required = false)
    private String bip_deliveryorg_name;
    /**
     * 交付中心编码
     */
    @ApiParam(value = "交付中心编码", required = false)
    private String bip_deliveryorg_no;
    /**
     * 往来户姓名 C端客户姓名
     */
    @ApiParam(value = "往来户姓名 C端客户姓名", required = true)
    private String asstact_name;
    /**
     * 纳税人识别号
     */
    @ApiParam(value = "纳税人识别号", required = false)
    private String buyertin;
    /**
     * 冲红原因
     */
    @ApiParam(value = "冲红原因", required = false)
    private Integer bip_chyy;
    /**
     * 录入价税合计
     */
    @ApiParam(value = "录入价税合计", required = true, example = "true")
    private Boolean isincludetax;
    /**
     * 蓝字发票代码
     */
    @ApiParam(value = "蓝字发票代码", required = false)
    private String blueinvoicecode;
    /**
     * 蓝字发票号码
     */
    @ApiParam(value = "蓝字发票号码", required = false)
    private String blueinvoiceno;
    /**
     * 车辆类型
     */
    @ApiParam(value = "车辆类型", required = false)
    private String bip_cartype;
    /**
     * 厂牌型号
     */
    @ApiParam(value = "厂牌型号", required = false)
    private String bip_brandmodel;
    /**
     * 产地
     */
    @ApiParam(value = "产地", required = false)
    private String bip_producer;
    /**
     * 合格证号
     */
    @ApiParam(value = "合格证号", required = false)
    private String bip_certificateno;
    /**
     * 进口证明书号
     */
    @ApiParam(value = "进口证明书号", required = false)
    private String bip_impcerno;
    /**
     * 商检单号
     */
    @ApiParam(value = "商检单号", required = false)
    private String bip_inspeno;
    /**
     * 发动机号码
     */
    @ApiParam(value = "发动机号码", required = false)
    private String bip_engineno;
    /**
     * 车辆识别单号
     */
    @ApiParam(value = "车辆识别单号", required = false)
    private String bip_vehidenno;
    /**
     * 吨位
     */
    @ApiParam(value = "吨位", required = false)
    private String bip_tonnage;
    /**
     * 限乘人数
     */
    @ApiParam(value = "限乘人数", required = false)
    private String bip_limpassno;
    /**
     * 厂家信息
     */
    @ApiParam(value = "厂家信息", required = false)
    private String bip_maninfo;
    /**
     * 买方开户行
     */
    @ApiParam(value = "购买方开户行", required = false)
    private String buyerbank;
    /**
     * 买方账号
     */
    @ApiParam(value = "购买方账号", required = false)
    private String buyeracct;
    /**
     * 买方地址
     */
    @ApiParam(value = "购买方地址", required = false)
    private String buyeraddr;
    /**
     * 买方电话
     */
    @ApiParam(value = "购买方电话", required = false)
    private String buyertel;
    /**
     * 车辆发票类型
     */
    @ApiParam("车辆类型   1 机动车增值税专票 2 机动车统一销售发票  3 增值税专票（如果不传则默认为机动车统一销售发票，当类型为机动车统一销售发票类型时以上车辆信息则改为必填）")
    private String invoicetypef7;
    /**
     * 发票流水号
     */
    @ApiParam(value = "发票流水号", required = false)
    private String bip_invoiceserialno;
    /**
     * 明细.价税合计
     */
    @ApiParam(value = "明细.价税合计", required = false)
    private BigDecimal e_recamount;
    /**
     * 税额
     */
    @ApiParam(value = "税额", required = true)
    private BigDecimal e_tax;
    /**
     * 核心单据号
     */
    @ApiParam(value = "核心单据号", required = true)
    private String e_corebillno;
    /**
     * 序列号编码
     */
    @ApiParam(value = "序列号编码", required = false)
    private String snnumber;
    /**
     * 开票人
     */
    @ApiParam(value = "开票人", required = true)
    private String drawer;
    /**
     * 物料编码.编码  物料编码
     */
    @ApiParam(value = "物料编码.编码  物料编码", required = true, example = "Item-00000001")
    private String e_material;
    /**
     * 车辆类型车辆类型(试驾车3展车2 商品车 1) 默认为商品车
     */
    @ApiParam(value = "车辆类型车辆类型(试驾车3展车2 商品车 1) 默认为商品车", required = false)
    private String bip_cars_type;

    /**
     * Tax classification is kept as a String, so a code such as the annotated example 3019902
     * passes through as text, with any leading zeros intact.
     */
    public String getE_taxclass() {
        return e_taxclass;
    }

    public void setE_taxclass(String e_taxclass) {
        this.e_taxclass = e_taxclass;
    }

    /**
     * The amount here is text, while e_tax and e_recamount are BigDecimal. A caller doing
     * arithmetic must parse it, and a non-numeric value fails only at that point.
     */
    public String getE_unitprice() {
        return e_unitprice;
    }

    public void setE_unitprice(String e_unitprice) {
        this.e_unitprice = e_unitprice;
    }

    public String getBuyerbank() {
        return buyerbank;
    }

    public void setBuyerbank(String buyerbank) {
        this.buyerbank = buyerbank;
    }

    /**
     * Returns the raw invoice type code, documented as 1, 2 or 3. When nothing was sent it returns
     * null, because the default named in the annotation is not applied here.
     */
    public String getInvoicetypef7() {
        return invoicetypef7;
    }

    public void setInvoicetypef7(String invoicetypef7) {
        this.invoicetypef7 = invoicetypef7;
    }

    public String getBip_invoiceserialno() {
        return bip_invoiceserialno;
    }

    public void setBip_invoiceserialno(String bip_invoiceserialno) {
        this.bip_invoiceserialno = bip_invoiceserialno;
    }

    /**
     * Tax, the line total and the unit amount are stored independently. A setter never
     * recalculates the others, so keeping them consistent rests with whoever fills the object.
     */
    public BigDecimal getE_tax() {
        return e_tax;
    }

    public void setE_tax(BigDecimal e_tax) {
        this.e_tax = e_tax;
    }

    /**
     * The reversal reason is an Integer wrapper, so null means not supplied. Unboxing it to int
     * without a check throws NullPointerException.
     */
    public Integer getBip_chyy() {
        return bip_chyy;
    }

    public void setBip_chyy(Integer bip_chyy) {
        this.bip_chyy = bip_chyy;
    }

    public String getE_material() {
        return e_material;
    }

    public void setE_material(String e_material) {
        this.e_material = e_material;
    }

    /**
     * Returns the code as sent, documented as 1, 2 or 3. The commercial-vehicle default described
     * in the annotation is not filled in, so an absent value reads as null.
     */
    public String getBip_cars_type() {
        return bip_cars_type;
    }

    public void setBip_cars_type(String bip_cars_type) {
        this.bip_cars_type = bip_cars_type;
    }

    /**
     * Returns the stored Date itself rather than a copy, and the setter keeps the caller's
     * instance. A caller that calls setTime on either reference therefore changes this request's
     * date.
     */
    public Date getApplydate() {
        return applydate;
    }

    public void setApplydate(Date applydate) {
        this.applydate = applydate;
    }

    /**
     * The annotation documents 0 for blue and 1 for red, but any Integer or null is accepted. A
     * check such as Integer.valueOf(1).equals(getRedinvoice()) handles null without throwing.
     */
    public Integer getRedinvoice() {
        return redinvoice;
    }

    public void setRedinvoice(Integer redinvoice) {
        this.redinvoice = redinvoice;
    }

    public String getOrg_name() {
        return org_name;
    }

    public void setOrg_name(String org_name) {
        this.org_name = org_name;
    }

    public String getBip_deliveryorg_name() {
        return bip_deliveryorg_name;
    }

    public void setBip_deliveryorg_name(String bip_deliveryorg_name) {
        this.bip_deliveryorg_name = bip_deliveryorg_name;
    }

    public String getBip_deliveryorg_no() {
        return bip_deliveryorg_no;
    }

    public void setBip_deliveryorg_no(String bip_deliveryorg_no) {
        this.bip_deliveryorg_no = bip_deliveryorg_no;
    }

    public String getAsstact_name() {
        return asstact_name;
    }

    public void setAsstact_name(String asstact_name) {
        this.asstact_name = asstact_name;
    }

    public String getBuyertin() {
        return buyertin;
    }

    public void setBuyertin(String buyertin) {
        this.buyertin = buyertin;
    }

    public String getBuyeraddr() {
        return buyeraddr;
    }

    public void setBuyeraddr(String buyeraddr) {
        this.buyeraddr = buyeraddr;
    }

    public String getBuyertel() {
        return buyertel;
    }

    public void setBuyertel(String buyertel) {
        this.buyertel = buyertel;
    }

    public String getBuyeracct() {
        return buyeracct;
    }

    public void setBuyeracct(String buyeracct) {
        this.buyeracct = buyeracct;
    }

    /**
     * This is a Boolean wrapper, so it reads null when unset even though the annotation marks it
     * required. Using it directly in an if condition then throws NullPointerException on unboxing.
     */
    public Boolean getIsincludetax() {
        return isincludetax;
    }

    public void setIsincludetax(Boolean isincludetax) {
        this.isincludetax = isincludetax;
    }

    /**
     * The blue invoice code and number are separate optional strings. Nothing here ties them to
     * redinvoice, so their presence for a red request is not enforced by this class.
     */
    public String getBlueinvoicecode() {
        return blueinvoicecode;
    }

    public void setBlueinvoicecode(String blueinvoicecode) {
        this.blueinvoicecode = blueinvoicecode;
    }

    public String getBlueinvoiceno() {
        return blueinvoiceno;
    }

    public void setBlueinvoiceno(String blueinvoiceno) {
        this.blueinvoiceno = blueinvoiceno;
    }

    /**
     * This field and the vehicle fields after it, through bip_maninfo, are optional strings. The
     * invoicetypef7 annotation says they become mandatory for the unified sales invoice type, but
     * no such rule runs here.
     */
    public String getBip_cartype() {
        return bip_cartype;
    }

    public void setBip_cartype(String bip_cartype) {
        this.bip_cartype = bip_cartype;
    }

    public String getBip_brandmodel() {
        return bip_brandmodel;
    }

    public void setBip_brandmodel(String bip_brandmodel) {
        this.bip_brandmodel = bip_brandmodel;
    }

    public String getBip_producer() {
        return bip_producer;
    }

    public void setBip_producer(String bip_producer) {
        this.bip_producer = bip_producer;
    }

    public String getBip_certificateno() {
        return bip_certificateno;
    }

    public void setBip_certificateno(String bip_certificateno) {
        this.bip_certificateno = bip_certificateno;
    }

    public String getBip_impcerno() {
        return bip_impcerno;
    }

    public void setBip_impcerno(String bip_impcerno) {
        this.bip_impcerno = bip_impcerno;
    }

    public String getBip_inspeno() {
        return bip_inspeno;
    }

    public void setBip_inspeno(String bip_inspeno) {
        this.bip_inspeno = bip_inspeno;
    }

    public String getBip_engineno() {
        return bip_engineno;
    }

    public void setBip_engineno(String bip_engineno) {
        this.bip_engineno = bip_engineno;
    }

    public String getBip_vehidenno() {
        return bip_vehidenno;
    }

    public void setBip_vehidenno(String bip_vehidenno) {
        this.bip_vehidenno = bip_vehidenno;
    }

    /**
     * Tonnage and passenger limit are held as text, not numbers, so values such as 1.5 or 5 pass
     * through unparsed and unchecked.
     */
    public String getBip_tonnage() {
        return bip_tonnage;
    }

    public void setBip_tonnage(String bip_tonnage) {
        this.bip_tonnage = bip_tonnage;
    }

    public String getBip_limpassno() {
        return bip_limpassno;
    }

    public void setBip_limpassno(String bip_limpassno) {
        this.bip_limpassno = bip_limpassno;
    }

    public String getBip_maninfo() {
        return bip_maninfo;
    }

    public void setBip_maninfo(String bip_maninfo) {
        this.bip_maninfo = bip_maninfo;
    }

    /**
     * The line total including tax is a BigDecimal, whose equals counts scale. As a result 100.0
     * and 100.00 differ under equals, while compareTo returns 0 for them.
     */
    public BigDecimal getE_recamount() {
        return e_recamount;
    }

    public void setE_recamount(BigDecimal e_recamount) {
        this.e_recamount = e_recamount;
    }

    /**
     * The core bill number is marked required in the annotation but is stored as given, with no
     * empty or format check.
     */
    public String getE_corebillno() {
        return e_corebillno;
    }

    public void setE_corebillno(String e_corebillno) {
        this.e_corebillno = e_corebillno;
    }

    public String getSnnumber() {
        return snnumber;
    }

    public void setSnnumber(String snnumber) {
        this.snnumber = snnumber;
    }

    /**
     * The class defines no equals, hashCode or toString. Two requests with identical fields are
     * therefore equal only when they are the same instance, and printing one shows Object's
     * default class-and-hash form.
     */
    public String getDrawer() {
        return drawer;
    }

    public void setDrawer(String drawer) {
        this.drawer = drawer;
    }
}
