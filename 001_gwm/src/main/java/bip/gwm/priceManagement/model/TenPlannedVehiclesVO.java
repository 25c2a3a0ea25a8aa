/*
 * Transfer object for one planned vehicle record exposed through OpenAPI. It holds the plan,
 * material and order identifiers plus vehicle attributes such as series, model, engine, emission,
 * colours, options, model year and oil type. Every field is a String, including identifiers,
 * displacement and the SAP configuration version, and each accessor only reads or writes its own
 * field. Several attributes come as a description and code pair, for example exterior colour and
 * its code, stored in separate fields that nothing here keeps in step.
 */
package bip.gwm.priceManagement.model;

import kd.bos.openapi.common.custom.annotation.ApiModel;

@ApiModel
public class TenPlannedVehiclesVO {

    /* 计划编码 */
    private String planNo;

    /* 物料编码 */
    private String materialNumber;

    /**
     * orderNo has no description. Like every field here it stays null until its setter is called,
     * and the setter accepts any string unchecked.
     */
    private String orderNo;

    /* 车型 ID */
    private String carBrandId;

    /* 车型 Brand Name */
    private String carBrandName;

    /* 车系代码 */
    private String vehicleModel;

    /* 车型代码 */
    private String vehicleModelCode;

    /**
     * vehicleModelNo is separate from vehicleModelCode and vehicleModel, and the three are read
     * and written independently.
     */
    private String vehicleModelNo;

    /* 排量 */
    private String displacement;

    /* 排放标准 */
    private String emissionStandard;
    /* 燃料类型 */
    private String fuelType;

    /* 手自动(电) */
    private String manualAutomatic;

    /* 驱动形式 */
    private String drivingForm;

    /* 发动机型号 */
    private String engineModelNo;

    /* 配置名称 */
    private String configurationName;

    /* 外饰颜色 */
    private String vehicleColor;

    /* 外饰颜色代码 */
    private String vehicleColorCode;

    /* 内饰颜色 */
    private String vehicleInterior;

    /* 内饰颜色代码 */
    private String vehicleInteriorCode;

    /* 选装件明细 */
    private String optional;

    /* 选装件明细代码 */
    private String optionalCode;

    /* 生产配置代码 */
    private String productionConfigurationCode;

    /* 可变车型代码 */
    private String variableModelCode;

    /* 款型年份 */
    private String yearStyle;

    /* 销售车型代码 */
    private String salesModelCode;

    /* 适用机油型号代码 */
    private String oils;

    /**
     * The versionNo field is declared between accessor pairs, below these oils accessors. Where a
     * field sits in the file has no effect on the bean.
     */
    public String getOils() {
        return oils;
    }

    public void setOils(String oils) {
        this.oils = oils;
    }

    /* SAP配置版本号 */
    private String versionNo;

    /**
     * The version here is a String, while SalesConfigurationResponse holds its version number as
     * an int, so moving a value between the two needs an explicit conversion.
     */
    public String getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }

    /**
     * This is the model code accessor. The series code lives in vehicleModel and is set
     * separately.
     */
    public String getVehicleModelCode() {
        return vehicleModelCode;
    }

    public void setVehicleModelCode(String vehicleModelCode) {
        this.vehicleModelCode = vehicleModelCode;
    }

    /**
     * This is the code counterpart of optional (see getOptional further down). Setting one leaves
     * the other untouched.
     */
    public String getOptionalCode() {
        return optionalCode;
    }

    public void setOptionalCode(String optionalCode) {
        this.optionalCode = optionalCode;
    }


    public String getPlanNo() {
        return planNo;
    }

    public void setPlanNo(String planNo) {
        this.planNo = planNo;
    }

    public String getMaterialNumber() {
        return materialNumber;
    }

    public void setMaterialNumber(String materialNumber) {
        this.materialNumber = materialNumber;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * The model ID is kept as text, so an ID such as 0012 keeps its leading zeros exactly as
     * supplied.
     */
    public String getCarBrandId() {
        return carBrandId;
    }

    public void setCarBrandId(String carBrandId) {
        this.carBrandId = carBrandId;
    }

    public String getCarBrandName() {
        return carBrandName;
    }

    public void setCarBrandName(String carBrandName) {
        this.carBrandName = carBrandName;
    }

    public String getVehicleModel() {
        return vehicleModel;
    }

    public void setVehicleModel(String vehicleModel) {
        this.vehicleModel = vehicleModel;
    }

    public String getVehicleModelNo() {
        return vehicleModelNo;
    }

    public void setVehicleModelNo(String vehicleModelNo) {
        this.vehicleModelNo = vehicleModelNo;
    }

    /**
     * Displacement is text, so any unit or number format is stored unchanged and no numeric check
     * is made.
     */
    public String getDisplacement() {
        return displacement;
    }

    public void setDisplacement(String displacement) {
        this.displacement = displacement;
    }

    public String getEmissionStandard() {
        return emissionStandard;
    }

    public void setEmissionStandard(String emissionStandard) {
        this.emissionStandard = emissionStandard;
    }

    public String getFuelType() {
        return fuelType;
    }

    public void setFuelType(String fuelType) {
        this.fuelType = fuelType;
    }

    public String getManualAutomatic() {
        return manualAutomatic;
    }

    public void setManualAutomatic(String manualAutomatic) {
        this.manualAutomatic = manualAutomatic;
    }

    public String getDrivingForm() {
        return drivingForm;
    }

    public void setDrivingForm(String drivingForm) {
        this.drivingForm = drivingForm;
    }

    public String getEngineModelNo() {
        return engineModelNo;
    }

    public void setEngineModelNo(String engineModelNo) {
        this.engineModelNo = engineModelNo;
    }

    public String getConfigurationName() {
        return configurationName;
    }

    public void setConfigurationName(String configurationName) {
        this.configurationName = configurationName;
    }

    public String getVehicleColor() {
        return vehicleColor;
    }

    public void setVehicleColor(String vehicleColor) {
        this.vehicleColor = vehicleColor;
    }

    /**
     * The colour code is independent of the colour name set through setVehicleColor.
     */
    public String getVehicleColorCode() {
        return vehicleColorCode;
    }

    public void setVehicleColorCode(String vehicleColorCode) {
        this.vehicleColorCode = vehicleColorCode;
    }

    public String getVehicleInterior() {
        return vehicleInterior;
    }

    public void setVehicleInterior(String vehicleInterior) {
        this.vehicleInterior = vehicleInterior;
    }

    /**
     * The interior code and vehicleInterior are set separately. Changing one never updates the
     * other.
     */
    public String getVehicleInteriorCode() {
        return vehicleInteriorCode;
    }

    public void setVehicleInteriorCode(String vehicleInteriorCode) {
        this.vehicleInteriorCode = vehicleInteriorCode;
    }

    public String getOptional() {
        return optional;
    }

    public void setOptional(String optional) {
        this.optional = optional;
    }

    public String getProductionConfigurationCode() {
        return productionConfigurationCode;
    }

    public void setProductionConfigurationCode(String productionConfigurationCode) {
        this.productionConfigurationCode = productionConfigurationCode;
    }

    public String getVariableModelCode() {
        return variableModelCode;
    }

    public void setVariableModelCode(String variableModelCode) {
        this.variableModelCode = variableModelCode;
    }

    /**
     * The model year is a plain string, with no format imposed here.
     */
    public String getYearStyle() {
        return yearStyle;
    }

    public void setYearStyle(String yearStyle) {
        this.yearStyle = yearStyle;
    }

    public String getSalesModelCode() {
        return salesModelCode;
    }

    public void setSalesModelCode(String salesModelCode) {
        this.salesModelCode = salesModelCode;
    }


}
