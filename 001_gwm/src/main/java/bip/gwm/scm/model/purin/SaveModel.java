package bip.gwm.scm.model.purin;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * Request body of PurIn.save: header of the purchase inbound bill and its entry rows.
 */
@ApiModel
public class SaveModel implements Serializable {

    /**
     * "1" resolves the org and supplier through the first entry's material and a factory code;
     * any other value also pushes a sale outbound bill. PurIn calls equals on it, so it must not be
     * null.
     */
    @ApiParam(value = "入库类型", required = true, example = "1")
    private String bip_storage_type;

    @ApiParam(value = "业务组织名称", required = true)
    private String bizorg_name;

    /**
     * A factory code when the storage type is "1", otherwise a company name.
     */
    @ApiParam(value = "供应商名称（入库类型为1时为工厂代码）", required = true)
    private String supplier_name;

    @ApiParam(value = "业务日期", required = false)
    private Date biztime;

    /**
     * The first row's material decides the org and supplier lookups, so the list must not be
     * empty.
     */
    @ApiParam(value = "物料明细", required = true)
    @NotNull
    @Valid
    private List<SaveEntryModel> billentry;

    public String getBip_storage_type() {
        return bip_storage_type;
    }

    public void setBip_storage_type(String bip_storage_type) {
        this.bip_storage_type = bip_storage_type;
    }

    public String getBizorg_name() {
        return bizorg_name;
    }

    public void setBizorg_name(String bizorg_name) {
        this.bizorg_name = bizorg_name;
    }

    public String getSupplier_name() {
        return supplier_name;
    }

    public void setSupplier_name(String supplier_name) {
        this.supplier_name = supplier_name;
    }

    public Date getBiztime() {
        return biztime;
    }

    public void setBiztime(Date biztime) {
        this.biztime = biztime;
    }

    public List<SaveEntryModel> getBillentry() {
        return billentry;
    }

    public void setBillentry(List<SaveEntryModel> billentry) {
        this.billentry = billentry;
    }

    /**
     * One entry row of the purchase inbound bill.
     */
    @ApiModel
    public static class SaveEntryModel implements Serializable {

        @ApiParam(value = "物料编码", required = true, example = "Item-00000001")
        private String material_number;

        @ApiParam(value = "源单编号", required = false)
        private String mainbillnumber;

        @ApiParam(value = "车架号", required = false)
        private String snnumber;

        /**
         * "1" commodity vehicle, "2" display vehicle, "3" test-drive vehicle. PurIn writes "1" back
         * here when it is null.
         */
        @ApiParam(value = "新车类型(试驾车3 展车2 商品车1) 默认为商品车", required = false, example = "1")
        private String bip_cars_type;

        @ApiParam(value = "数量", required = true)
        private BigDecimal qty;

        public String getMaterial_number() {
            return material_number;
        }

        public void setMaterial_number(String material_number) {
            this.material_number = material_number;
        }

        public String getMainbillnumber() {
            return mainbillnumber;
        }

        public void setMainbillnumber(String mainbillnumber) {
            this.mainbillnumber = mainbillnumber;
        }

        public String getSnnumber() {
            return snnumber;
        }

        public void setSnnumber(String snnumber) {
            this.snnumber = snnumber;
        }

        public String getBip_cars_type() {
            return bip_cars_type;
        }

        public void setBip_cars_type(String bip_cars_type) {
            this.bip_cars_type = bip_cars_type;
        }

        public BigDecimal getQty() {
            return qty;
        }

        public void setQty(BigDecimal qty) {
            this.qty = qty;
        }
    }
}
