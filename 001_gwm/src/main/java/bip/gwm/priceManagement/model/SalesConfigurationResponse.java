/*
 * Response model for one SAP vehicle configuration. It carries header values such as the sales
 * series code, version number, rule flag and change order details, plus the feature entries as a
 * list of VehicleFeatureConfig. Every accessor reads or writes its own field directly, with no
 * validation.
 */
package bip.gwm.priceManagement.model;

import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;

/**
 * SAP车辆配置
 */
@ApiModel
public class SalesConfigurationResponse {
    //序号
    private String index;
    //销售车系代码
    private String salesSerialCode;
    //配置的版本号
    private int versionNo;
    //配置规则是否有效
    private String isConstraintRule;
    //配置规则
    private String constraintRule;
    //配置对应的变更单号
    private String changeOrderNo;
    //销售车型代码
    private String saleToEngine;
    //备注
    private String remark;
    //组态更改的状态
    private String changeOrderStatus;
    //配置生效开始日期
    private String effectiveFrom;
    //配置清单
    private List<VehicleFeatureConfig> featureCfgList;

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getSalesSerialCode() {
        return salesSerialCode;
    }

    public void setSalesSerialCode(String salesSerialCode) {
        this.salesSerialCode = salesSerialCode;
    }

    /**
     * versionNo is the only primitive field, so an unset version reads as 0 rather than null.
     */
    public int getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(int versionNo) {
        this.versionNo = versionNo;
    }

    /**
     * The rule validity flag is a String rather than a boolean, so its text is kept exactly as it
     * was set.
     */
    public String getIsConstraintRule() {
        return isConstraintRule;
    }

    public void setIsConstraintRule(String isConstraintRule) {
        this.isConstraintRule = isConstraintRule;
    }

    public String getConstraintRule() {
        return constraintRule;
    }

    public void setConstraintRule(String constraintRule) {
        this.constraintRule = constraintRule;
    }

    public String getChangeOrderNo() {
        return changeOrderNo;
    }

    public void setChangeOrderNo(String changeOrderNo) {
        this.changeOrderNo = changeOrderNo;
    }

    public String getSaleToEngine() {
        return saleToEngine;
    }

    public void setSaleToEngine(String saleToEngine) {
        this.saleToEngine = saleToEngine;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getChangeOrderStatus() {
        return changeOrderStatus;
    }

    public void setChangeOrderStatus(String changeOrderStatus) {
        this.changeOrderStatus = changeOrderStatus;
    }

    /**
     * The start date stays an unparsed string, and no date format is checked here.
     */
    public String getEffectiveFrom() {
        return effectiveFrom;
    }

    public void setEffectiveFrom(String effectiveFrom) {
        this.effectiveFrom = effectiveFrom;
    }

    /**
     * This returns the same list object that was passed to the setter, so changes made through
     * either reference are shared. It is null until a list is set.
     */
    public List<VehicleFeatureConfig> getFeatureCfgList() {
        return featureCfgList;
    }

    public void setFeatureCfgList(List<VehicleFeatureConfig> featureCfgList) {
        this.featureCfgList = featureCfgList;
    }
}
