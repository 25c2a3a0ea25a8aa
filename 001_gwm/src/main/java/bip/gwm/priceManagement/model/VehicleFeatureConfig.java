/*
 * Bean for one entry in a SAP vehicle configuration's feature list, and the element type of
 * SalesConfigurationResponse.featureCfgList. It holds the feature class, value, option text, sales
 * series and feature group data, with Chinese and English descriptions side by side, all as
 * strings. Each accessor reads or writes only its own field, with no validation.
 */
package bip.gwm.priceManagement.model;

import kd.bos.openapi.common.custom.annotation.ApiModel;

/**
 * SAP车辆配置 配置清单
 */
@ApiModel
public class VehicleFeatureConfig {
    //特征件名称代码
    private String featureClassCode;
    //特征件名称
    private String featureClassName;
    //特征值代码
    private String featureValueCode;
    //选配说明
    private String option;
    //销售车系代码
    private String salesVehicleCode;
    //销售车系名称
    private String salesVehicleName;
    //特征组代码
    private String featureGroupCode;
    //特征组中文名称
    private String featureGroupCNName;
    //特征组英文名称
    private String featureGroupENName;
    //特征值中文描述
    private String featureValueCNName;
    //特征值英文描述
    private String featureValueENName;
    //特征值中文描述原文
    private String featureValueCNNameSpecial;
    //是否在APP端展示
    private String isFilter;

    public String getFeatureClassCode() {
        return featureClassCode;
    }

    public void setFeatureClassCode(String featureClassCode) {
        this.featureClassCode = featureClassCode;
    }

    public String getFeatureClassName() {
        return featureClassName;
    }

    public void setFeatureClassName(String featureClassName) {
        this.featureClassName = featureClassName;
    }

    /**
     * The value code is not derived from the Chinese or English descriptions, which live in their
     * own fields and are set separately.
     */
    public String getFeatureValueCode() {
        return featureValueCode;
    }

    public void setFeatureValueCode(String featureValueCode) {
        this.featureValueCode = featureValueCode;
    }

    /**
     * option is free text, stored exactly as given.
     */
    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    /**
     * Each entry carries its own sales series code and name, and nothing here checks them against
     * the parent's salesSerialCode.
     */
    public String getSalesVehicleCode() {
        return salesVehicleCode;
    }

    public void setSalesVehicleCode(String salesVehicleCode) {
        this.salesVehicleCode = salesVehicleCode;
    }

    public String getSalesVehicleName() {
        return salesVehicleName;
    }

    public void setSalesVehicleName(String salesVehicleName) {
        this.salesVehicleName = salesVehicleName;
    }

    public String getFeatureGroupCode() {
        return featureGroupCode;
    }

    public void setFeatureGroupCode(String featureGroupCode) {
        this.featureGroupCode = featureGroupCode;
    }

    public String getFeatureGroupCNName() {
        return featureGroupCNName;
    }

    public void setFeatureGroupCNName(String featureGroupCNName) {
        this.featureGroupCNName = featureGroupCNName;
    }

    public String getFeatureGroupENName() {
        return featureGroupENName;
    }

    public void setFeatureGroupENName(String featureGroupENName) {
        this.featureGroupENName = featureGroupENName;
    }

    /**
     * The English value accessors come before the Chinese ones, unlike the field order. The order
     * does not affect behaviour.
     */
    public String getFeatureValueENName() {
        return featureValueENName;
    }

    public void setFeatureValueENName(String featureValueENName) {
        this.featureValueENName = featureValueENName;
    }

    public String getFeatureValueCNName() {
        return featureValueCNName;
    }

    public void setFeatureValueCNName(String featureValueCNName) {
        this.featureValueCNName = featureValueCNName;
    }

    /**
     * featureValueCNNameSpecial is a distinct field from featureValueCNName, so setting one never
     * changes the other.
     */
    public String getFeatureValueCNNameSpecial() {
        return featureValueCNNameSpecial;
    }

    public void setFeatureValueCNNameSpecial(String featureValueCNNameSpecial) {
        this.featureValueCNNameSpecial = featureValueCNNameSpecial;
    }

    /**
     * isFilter is a String flag, not a boolean, and its value is returned exactly as set, with no
     * parsing.
     */
    public String getIsFilter() {
        return isFilter;
    }

    public void setIsFilter(String isFilter) {
        this.isFilter = isFilter;
    }
}
