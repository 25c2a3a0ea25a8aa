/*
 * Exposes an open API endpoint that builds a purchase inbound bill from a request model, then
 * saves, submits and audits it through one bill view. Org, supplier, warehouse, materials and a
 * fixed tax rate come from platform lookups. The static helpers branch on the storage type. For
 * "1", the org comes from the material's vehicle-model mapping and the supplier from the
 * factory-code mapping. For "2", the supplier is the one whose internal company is that mapped
 * sale company, so QuerySaleCompany serves both lookups. For any type other than "1", save also
 * pushes, submits and audits a sale outbound bill before the inbound bill is submitted.
 */
package bip.gwm.scm.webapi;

import bip.base.common.utils.AuditUtil;
import bip.base.common.utils.BillViewUtil;
import bip.base.common.utils.OperationResultUtil;
import bip.base.common.utils.PushUtil;
import bip.gwm.scm.model.purin.SaveModel;

import java.util.Set;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import kd.bos.bill.IBillView;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiErrorCode;
import kd.bos.openapi.common.custom.annotation.ApiErrorCodes;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

import org.springframework.validation.annotation.Validated;

/**
 * 采购入库接口
 */
@ApiController(value = "bipscm", desc = "采购入库接口")
@ApiMapping("/purin")
@ApiErrorCodes({
        @ApiErrorCode(code = "-1", desc = "未查询到对应组织！"), @ApiErrorCode(code = "-2", desc = "供应商不存在"),
        @ApiErrorCode(code = "-3", desc = "物料不存在"),
        @ApiErrorCode(code = "其他", desc = "金蝶系统返回的错误")
})
public class PurIn {

    // 单据标识
    private static final String _formId = "im_purinbill";
    // 分录标识
    private static final String _entryKey = "billentry";
    //单据类型
    private static final String _billTypeId = "366348248593474560";
    // 销售出库单标识
    private static final String _formIdSaleOut = "im_saloutbill";

    // Creates the purchase inbound bill: header from the request, one entry row per request entry,
    // then save. For any storage type other than "1", it pushes the saved bill to a sale outbound
    // bill and submits and audits that bill before submitting and auditing this one. Every
    // failure closes the view before returning.
    @ApiPostMapping("/save")
    @Validated
    // @formatter:off
    public CustomApiResult<@ApiResponseBody("响应") OperationResult> save(
            @ApiRequestBody(value = "保存数据", required = true) @NotNull @Valid SaveModel data) {
        // @formatter:on
        // 创建单据
        IBillView view = new BillViewUtil().CreateBillView(_formId,_billTypeId);
        // 查询组织
        DynamicObject org = QueryOrg(data.getBip_storage_type(), data.getBizorg_name(),data.getBillentry().get(0).getMaterial_number());
        // QueryOrg only sees the first request entry's material number, so billentry must hold at
        // least one row. A null org stops the request before any header value is written, and the
        // view is closed so it is not left open.
        if (org == null) {
            view.close();
            return CustomApiResult.fail("-1", "未查询到对应组织！" + data.getBizorg_name());
        }
        // setValue takes a loaded object or a raw value, while setItemValueByNumber resolves base
        // data from its number string.
        view.getModel().setValue("org", org);
        view.getModel().setItemValueByNumber("biztype", "110");
        view.getModel().setValue("bip_intype", data.getBip_storage_type());
        // 查询供应商
        DynamicObject supplier = QuerySupplier(data.getBip_storage_type(), data.getSupplier_name(),data.getBillentry().get(0).getMaterial_number());
        if (supplier == null) {
            view.close();
            return CustomApiResult.fail("-1", "未查询到对应供应商！" + data.getSupplier_name());
        }
        view.getModel().setValue("supplier", supplier);
        view.getModel().setValue("biztime", data.getBiztime());
        // Currency, settlement currency and rate table are fixed by number, and the rate is fixed
        // at 1, so the bill is always in CNY with no conversion.
        view.getModel().setItemValueByNumber("currency", "CNY");
        view.getModel().setItemValueByNumber("settlecurrency", "CNY");
        view.getModel().setItemValueByNumber("exratetable", "ERT-01");
        view.getModel().setValue("exchangerate", 1);

        // @formatter:off
        // 查询仓库,根据库存维度：组织
        DynamicObject warehouse = BusinessDataServiceHelper.loadSingle("bd_warehouse", new QFilter("createorg.id", "=", org.getPkValue()).toArray());
        // loadSingle returns one warehouse whose create org is the resolved org, and that same
        // warehouse is written to every entry row.
        if (warehouse == null) {
            view.close();
            return CustomApiResult.fail("-1", "未查询到仓库信息！" + data.getBizorg_name());
        }
        // @formatter:on
        int i = 0;
        // i counts the rows created in this loop and addresses the row just added; for example,
        // the third request entry writes to row 2.
        for (SaveModel.SaveEntryModel entryModel : data.getBillentry()) {
            view.getModel().createNewEntryRow(_entryKey);
            // The keeper column receives the org's primary key, not the loaded object.
            view.getModel().setValue("keeper", org.getPkValue(), i);

            QFilter qFilter = new QFilter("number", "=", entryModel.getMaterial_number());
            DynamicObject material = BusinessDataServiceHelper.loadSingle("bd_material",
                    qFilter.toArray());
            // A missing material aborts the whole request before save, so rows already filled are
            // discarded with the view.
            if (material == null) {
                view.close();
                return CustomApiResult.fail("-1", "物料不存在！" + entryModel.getMaterial_number());
            }
            view.getModel().setItemValueByNumber("material", material.getString("number"), i);
            view.getModel().setValue("unit", material.get("baseunit"), i);
            view.getModel().setValue("mainbillnumber", entryModel.getMainbillnumber(),i);//源单编号
            view.getModel().setValue("serialnumber", entryModel.getSnnumber(),i);//车架号
            view.getModel().setValue("warehouse", warehouse, i);

            // A null car type defaults to "1", and that default is also written back into the
            // request model.
            if(entryModel.getBip_cars_type()==null) {entryModel.setBip_cars_type("1");}
            view.getModel().setValue("bip_cars_type", entryModel.getBip_cars_type(),i);//新车类型

            // quoteop is invoked once per row on the whole bill, without a row index, after
            // material, unit and warehouse are set and before qty and tax rate.
            view.invokeOperation("quoteop");
            view.getModel().setValue("qty", entryModel.getQty(), i);

            // The tax rate is loaded by number "V13" on every iteration, and both the reference
            // and its rate value are copied into the row.
            DynamicObject taxrate = BusinessDataServiceHelper.loadSingle("bd_taxrate",
                    new QFilter("number", "=", "V13").toArray());
            view.getModel().setValue("taxrateid",taxrate, i);
            view.getModel().setValue("taxrate", taxrate.get("taxrate"), i);
            // 累计
            i++;
        }
        // 保存
        OperateOption operateOption = OperateOption.create();
        // Save runs with a default OperateOption; on failure the error text is built from opResult
        // by OperationResultUtil.
        OperationResult opResult = view.invokeOperation("save", operateOption);
        if (!opResult.isSuccess()) {
            view.close();
            return CustomApiResult.fail("-1", OperationResultUtil.handleErrorMsg(opResult));
        }
        // 加载保存之后的数据
        view.updateView();

        // 入库类型不为1时，下推生成销售出库单
        if (!data.getBip_storage_type().equals("1")) {
            // 下推
            Long tarOrgId = (Long) supplier.getDynamicObject("internal_company").getPkValue();
            // The target org of the push is the supplier's internal company, the sale company that
            // ships the vehicle; types other than "1" only match suppliers that have one.
            ConvertOperationResult pushResult = PushUtil.DoPush(_formId, (Long) view.getModel().getDataEntity().getPkValue(), _formIdSaleOut, tarOrgId,
                    null, true);
            // The push starts from the saved inbound bill's primary key, which exists only after
            // save, so this step must follow save and updateView.
            if (!pushResult.isSuccess()) {
                view.close();
                return CustomApiResult.fail("-1", "生成销售出库单失败！" + pushResult.getMessage());
            }
            Set<Object> tarIds = pushResult.getTargetBillIds();
            //提交并审核
            opResult = AuditUtil.SubmitAndAudit(_formIdSaleOut, tarIds.toArray());
            // All pushed target bills are submitted and audited in one call. If that fails, the
            // inbound bill stays saved but unsubmitted, which is what this message reports.
            if (!opResult.isSuccess()) {
                view.close();
                return CustomApiResult.fail("-1", "采购入库单生成成功，但关联销售出库单生成失败！" + OperationResultUtil.handleErrorMsg(opResult));
            }
        }

        // 提交
        opResult = view.invokeOperation("submit");
        // Submit and then audit run on the inbound bill last, so for types other than "1" the
        // linked sale outbound bill is already audited by this point.
        if (!opResult.isSuccess()) {
            view.close();
            return CustomApiResult.fail("-1", OperationResultUtil.handleErrorMsg(opResult));
        }
        // 加载提交之后的数据
        view.updateView();

        // 审核
        opResult = view.invokeOperation("audit");
        if (!opResult.isSuccess()) {
            view.close();
            return CustomApiResult.fail("-1", OperationResultUtil.handleErrorMsg(opResult));
        }
        // On success the response carries the audit OperationResult, not the save or submit
        // result.
        view.close();
        return CustomApiResult.success(opResult);
    }

    // Storage type "1" resolves the org through the material's vehicle model mapping. Other types
    // match an inventory org by name. storageType must not be null.
    public static DynamicObject QueryOrg(String storageType, String orgName,String mtrlNumber) {
        if (storageType.equals("1")) {
            return QuerySaleCompany(orgName,mtrlNumber);
        }
        // 根据组织名称查询
        QFilter qFilter = new QFilter("name", "=", orgName);
        // For types other than "1", only orgs flagged as inventory orgs can match the given name.
        qFilter.and(new QFilter("fisinventory", "=", true));
        return BusinessDataServiceHelper.loadSingle("bos_org", qFilter.toArray());
    }

    // Branches on the storage type: "1" resolves through the factory-code mapping, "2" through the
    // sale company mapped from the material, and any other type through the supplier's internal
    // company name. storageType must not be null.
    public static DynamicObject QuerySupplier(String storageType, String supplierName,String mtrlNumber) {
        if (storageType.equals("1")) {
            return QuerySupplierByFactorycode(supplierName);
        }
        if (storageType.equals("2")) {
            DynamicObject org = QuerySaleCompany(supplierName,mtrlNumber);
            if (org == null) {
                return null;
            }
            QFilter qFilter = new QFilter("internal_company.id", "=", org.getPkValue());
            return BusinessDataServiceHelper.loadSingle("bd_supplier", qFilter.toArray());
        }
        // 根据内部公司名称查询供应商
        QFilter qFilter = new QFilter("internal_company.name", "=", supplierName);
        return BusinessDataServiceHelper.loadSingle("bd_supplier", qFilter.toArray());
    }

    // Maps an org name and a material number to a business unit in three steps: the material's
    // vehicle model, then a bip_sal_org_mapping row, then the bos_org it points to. It returns
    // null if any step finds nothing.
    public static DynamicObject QuerySaleCompany(String orgName, String mtrlNumber) {

        QFilter qFilter = new QFilter("number", "=", mtrlNumber);
        // Only the bip_vehicle_model field of the material is loaded.
        DynamicObject mtrl = BusinessDataServiceHelper.loadSingle("bd_material", "bip_vehicle_model",
                qFilter.toArray());

        if(mtrl==null){return null;}

        DynamicObject vehicleModel = mtrl.getDynamicObject("bip_vehicle_model");

        // A material without a vehicle model triggers one DockingOM.OM call and a single reload.
        // If the model is still empty after that, the method returns null.
        if(vehicleModel==null){
            //启动物料业务单元错切
            DockingOM dockingOM=new DockingOM();
            dockingOM.OM(mtrlNumber);

            //再次查询
            DynamicObject reloadedMtrl = BusinessDataServiceHelper.loadSingle("bd_material", "bip_vehicle_model",
                    qFilter.toArray());
            DynamicObject  reloadedVehicleModel = reloadedMtrl.getDynamicObject("bip_vehicle_model");
            if(reloadedVehicleModel ==null){
                return null;
            }
            mtrl=reloadedMtrl;

        }

        Object modelId = mtrl.getDynamicObject("bip_vehicle_model").getPkValue();

        // A null id or a Long id of 0 both count as "no model".
        if (modelId == null || (modelId instanceof Long && (Long) modelId == 0)) {
            return null;
        }
        //1、通过物料车型找到销售公司映射
        qFilter = new QFilter("bip_salorgmentryentry.bip_zxorg.name", "=", orgName);
        // A mapping row must match the org name, billstatus "C" and the vehicle model id; queryOne
        // keeps only one result.
        qFilter.and("billstatus","=","C");
        qFilter.and("bip_salorgmentryentry.bip_vehicle_model.id", "=", modelId);

        //2、加载映射的销售公司业务单元
        DynamicObject obj = QueryServiceHelper.queryOne("bip_sal_org_mapping", "bip_salorgmentryentry.bip_bos_org.id", qFilter.toArray());
        if(obj==null){
            return null;
        }
        // obj.get(0) is the single selected column, the mapped bip_bos_org id, which is then
        // loaded as a bos_org.
        return BusinessDataServiceHelper.loadSingle(obj.get(0), "bos_org");
    }

    //通过工厂代码查询供应商
    public static DynamicObject QuerySupplierByFactorycode(String factoryCode) {

        //通过工厂代码找到供应商
        QFilter qFilter = new QFilter("entryentity.bip_factory_code", "=", factoryCode);
        // Only the mapped supplier id column is selected; it is then loaded as a full bd_supplier
        // at the return below.
        DynamicObject obj = QueryServiceHelper.queryOne("bip_factory_org_mapping", "entryentity.bip_supplier.id", qFilter.toArray());
        if(obj==null){
            return null;
        }
        return BusinessDataServiceHelper.loadSingle(obj.get(0), "bd_supplier");
    }
}
