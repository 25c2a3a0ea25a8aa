/*
 * Describes one estimated receivable sent through the API. The header holds the settlement and
 * receiving organizations, the counterparty, the dates, the payment nature and the total amount,
 * and a list of material lines is held in SaveEntryModel. Bean validation checks the @NotNull
 * header fields and, through @Valid, each line's own @NotNull fields. Codes such as billtype and
 * asstacttype are kept as strings and amounts as BigDecimal. The class applies none of the
 * defaults named in the API descriptions.
 */
package bip.gwm.ar.plugin.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class EstimatedReceivable implements Serializable {
    @ApiParam(value = "结算组织", required = true)
    @NotNull
    private String org_name;

    /**
     * Optional string code from 1 to 4. No default is set here, so an omitted value stays null.
     */
    @ApiParam(value = "单据类型: 1 其他应收暂估；2 销售费用暂估；3 服务销售暂估(不传默认为此类型)；4 标准销售暂估", required = false,example = "3")
    private  String billtype;
    @ApiParam(value = "单据日期", required = true)
    private Date bizdate;

    @ApiParam(value = "到期日（不填默认为单据日期）", required = false)
    private Date duedate;

    /**
     * Whether this is needed depends on billtype being 1, which no annotation here expresses.
     * Validation accepts null for every bill type.
     */
    @ApiParam(value = "往来类型 1客户；2 供应商；3 人员（当单据类型为其他应收暂估时候必填，其他不用填）", required = false,example = "1")
    private  String asstacttype;

    @ApiParam(value = "结算客户名称/往来户名称", required = true)
    @NotNull
    private String asstact_name;

    @ApiParam(value = "收款组织名称", required = true)
    @NotNull
    private String recorg;

    @ApiParam(value = "款项性质", required = true)
    @NotNull
    private String payproperty;

    /**
     * Read as a DecimalFormat pattern, #0.00 gives at least one integer digit and exactly two
     * decimals. For example, 0.5 becomes 0.50 and 1234.567 becomes 1234.57.
     */
    @ApiParam(value = "应收金额", required = true)
    @JSONField(format = "#0.00")
    @NotNull
    private BigDecimal recamount;

    @ApiParam(value = "物料明细  ", required = true)
    @NotNull
    @Valid
    private List<SaveEntryModel> billentry;

    public String getOrg_name() {
        return org_name;
    }

    public void setOrg_name(String org_name) {
        this.org_name = org_name;
    }

    public String getBilltype() {
        return billtype;
    }

    public void setBilltype(String billtype) {
        this.billtype = billtype;
    }

    public Date getBizdate() {
        return bizdate;
    }

    public void setBizdate(Date bizdate) {
        this.bizdate = bizdate;
    }

    public Date getDuedate() {
        return duedate;
    }

    public void setDuedate(Date duedate) {
        this.duedate = duedate;
    }

    public String getAsstacttype() {
        return asstacttype;
    }

    public void setAsstacttype(String asstacttype) {
        this.asstacttype = asstacttype;
    }

    public String getAsstact_name() {
        return asstact_name;
    }

    public void setAsstact_name(String asstact_name) {
        this.asstact_name = asstact_name;
    }

    public String getRecorg() {
        return recorg;
    }

    public void setRecorg(String recorg) {
        this.recorg = recorg;
    }

    public String getPayproperty() {
        return payproperty;
    }

    public void setPayproperty(String payproperty) {
        this.payproperty = payproperty;
    }

    public BigDecimal getRecamount() {
        return recamount;
    }

    public void setRecamount(BigDecimal recamount) {
        this.recamount = recamount;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this object.
     * The setter likewise keeps the caller's list.
     */
    public List<SaveEntryModel> getBillentry() {
        return billentry;
    }

    public void setBillentry(List<SaveEntryModel> billentry) {
        this.billentry = billentry;
    }


    /**
     * Declared static, so it can be created without an enclosing EstimatedReceivable, as a
     * framework building the billentry list needs.
     */
    @ApiModel
    public static class SaveEntryModel implements Serializable {

        @ApiParam(value = "物料编码", required = false,example = "1001")
        private String e_material;

        @ApiParam(value = "核心单据号(月度账单号)", required = true,example = "1001")
        @NotNull
        private String e_corebillno;

        @ApiParam(value = "核心单据类型1 销售订单(默认)2 销售合同", required = false,example = "1")
        private String e_corebilltype;

        @ApiParam(value = "单价", required = false,example = "2312")
        @JSONField(format = "#0.00")
        private BigDecimal e_unitprice;

        /**
         * The default V6 named in the description is not applied here, so an omitted code stays
         * null.
         */
        @ApiParam(value = "税率编码（默认V6）", required = false)
        private String taxrateid;

        @ApiParam(value = "含税单价", required = true)
        @JSONField(format = "#0.00")
        @NotNull
        private BigDecimal e_taxunitprice;

        /**
         * Required on every line, so each material line must carry its own work order number even
         * when lines share a core bill number.
         */
        @ApiParam(value = "工单号（置换工单号）", required = true)
        @NotNull
        private String bip_tickets_number;

        public String getE_material() {
            return e_material;
        }

        public void setE_material(String e_material) {
            this.e_material = e_material;
        }

        public String getE_corebillno() {
            return e_corebillno;
        }

        public void setE_corebillno(String e_corebillno) {
            this.e_corebillno = e_corebillno;
        }

        public String getE_corebilltype() {
            return e_corebilltype;
        }

        public void setE_corebilltype(String e_corebilltype) {
            this.e_corebilltype = e_corebilltype;
        }

        public BigDecimal getE_unitprice() {
            return e_unitprice;
        }

        public void setE_unitprice(BigDecimal e_unitprice) {
            this.e_unitprice = e_unitprice;
        }

        public String getTaxrateid() {
            return taxrateid;
        }

        public void setTaxrateid(String taxrateid) {
            this.taxrateid = taxrateid;
        }

        public BigDecimal getE_taxunitprice() {
            return e_taxunitprice;
        }

        public void setE_taxunitprice(BigDecimal e_taxunitprice) {
            this.e_taxunitprice = e_taxunitprice;
        }

        public String getBip_tickets_number() {
            return bip_tickets_number;
        }

        public void setBip_tickets_number(String bip_tickets_number) {
            this.bip_tickets_number = bip_tickets_number;
        }
    }
}
