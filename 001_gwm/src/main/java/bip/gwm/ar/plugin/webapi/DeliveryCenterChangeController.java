/*
 * Exposes POST /DeliveryCenterChange/change, which works in a fixed order. It resolves the
 * customer, finds its bip_ordercheck bill for the core order, loads that org's unflagged receipts
 * and sums the matching entries. It then builds the payable and the receivable, each through an
 * add view by save, submit and audit. Every lookup or step failure returns code -1 with a message,
 * closing any view that is open. Once the payable is audited, each failure on the receivable side
 * also calls deletePayable. The matched receipts are flagged last, after both bills are audited.
 */
package bip.gwm.ar.plugin.webapi;

import bip.base.common.utils.OperationResultUtil;
import bip.gwm.ar.plugin.model.DeliveryCenterChange;
import bip.gwm.feishu.kd.ABillServiceHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import kd.bos.bill.IBillView;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.validation.annotation.Validated;

/**
 * Moves an order between sales companies. It books a payable in the former company's org and a
 * receivable in the new sales org, both for the amount already received. It then flags the source
 * receipts of that order so later calls skip them. When the receivable cannot be booked, the audited
 * payable is taken back.
 */
@ApiController(value = "bipscm", desc = "交付中心变更")
@ApiMapping("/DeliveryCenterChange")
public class DeliveryCenterChangeController {
    /**
     * Payable form id, used both to open the add view and by deletePayable to reverse the same
     * bill.
     */
    private static final String _payableFormId = "ap_finapbill";
    private static final String _receivableFormId = "ar_finarbill";
    private static final String _billTypeId = null;
    private static final String _entryKey = "entry";
    private static final Logger log = LoggerFactory.getLogger(DeliveryCenterChangeController.class);

    @ApiPostMapping("/change")
    @Validated
    public CustomApiResult<@ApiResponseBody("响应") OperationResult> save(
            @ApiRequestBody(value = "保存数据", required = true)
            @NotNull @Valid DeliveryCenterChange data) {

        // getCustomer tries the customer number first and falls back to the id for customer type 1
        // or 4.
        DynamicObject customerDynamic = getCustomer(data.getBip_customernumber(), data.getBip_customertype(), data.getBip_customerid());
        if (customerDynamic == null) {
            return CustomApiResult.fail("-1","未查询到对应客户！" + data.getBip_customername());
        }
        // The order check must match both the core order number and the customer. Its org is the
        // former sales company, used as the payable's org and to find receipts.
        DynamicObject orderCheckDynamic = BusinessDataServiceHelper.loadSingle("bip_ordercheck",new QFilter("billno","=",data.getBip_coreorderno()).and(new QFilter("bip_customer.id","=",customerDynamic.getPkValue())).toArray());
        if (orderCheckDynamic == null) {
            return CustomApiResult.fail("-1","未查询到该客户变更前销售公司！" + data.getBip_customername());
        }

        //查询未变更交付中心的销售收款单
        String select = "billno,isdeliverychanged,entry.e_corebillno,entry.e_actamt,entry.bip_textfield";
        // Only receipts of the former org that were paid by this customer and are not yet flagged
        // are loaded, so receipts flagged by an earlier successful call are left out.
        QFilter qFilterSaleReceive = new QFilter("org.id", "=",
                orderCheckDynamic.getDynamicObject("org").getPkValue())
                .and(new QFilter("payer","=", customerDynamic.getPkValue()))
                .and(new QFilter("isdeliverychanged","=",false));
        // Only the listed fields are loaded; the same objects are later saved with the flag set.
        DynamicObject[] saleReceiveDynamicList = BusinessDataServiceHelper.load("cas_recbill",select,qFilterSaleReceive.toArray());
        if (saleReceiveDynamicList == null || saleReceiveDynamicList.length == 0) {
            return CustomApiResult.fail("-1","未查询到该客户销售收款单！" + data.getBip_customername());
        }

        BigDecimal receivedAmount = BigDecimal.ZERO;
        String frameNumber = "";
        List<DynamicObject> changeSaleReceiveList = new ArrayList<>();
        // The amount is summed across every receipt's entries whose e_corebillno equals the core
        // order; e.g. matching entries of 10000 and 5000 give 15000. The frame number comes from
        // the last matching entry. Only the receipts with a matching entry are flagged; with no
        // match, nothing is booked.
        for (DynamicObject saleReceive : saleReceiveDynamicList){
            DynamicObjectCollection entrys = saleReceive.getDynamicObjectCollection("entry");
            log.info(String.valueOf(saleReceive));
            log.info(String.valueOf(entrys));
            if (saleReceive == null) {
                return CustomApiResult.fail("-1","销售收款单无收款明细！");
            }
            for (int i = 0; i < entrys.size(); i++) {
                if(entrys.get(i).get("e_corebillno").equals(data.getBip_coreorderno())){
                    receivedAmount =receivedAmount.add(entrys.get(i).getBigDecimal("e_actamt"));
                    frameNumber = entrys.get(i).get("bip_textfield").toString();
                    // A receipt with several matching entries is added once, e.g. two matching
                    // entries on one receipt still give one flag update.
                    if (!changeSaleReceiveList.contains(saleReceive)) {
                        changeSaleReceiveList.add(saleReceive);
                    }
                }
            }
        }
        if (changeSaleReceiveList.isEmpty()) {
            return CustomApiResult.fail("-1","未查询到该核心订单的销售收款明细！" + data.getBip_coreorderno());
        }

        //构建应付单
        IBillView payableView = (IBillView) ABillServiceHelper.createAddView(_payableFormId);
        //组织
        payableView.getModel().setItemValueByID("org", orderCheckDynamic.getDynamicObject("org").getPkValue());
        //单据类型
        payableView.getModel().setValue("billtypeid", "535201617830512640");
        //单据日期
        payableView.getModel().setValue("bizdate", new Date());
        //往来类型
        payableView.getModel().setValue("asstacttype", "bd_customer");
        //往来户
        DynamicObject payableAsstactDynamic = BusinessDataServiceHelper.loadSingle("bd_customer",new QFilter("internal_company.name","=",data.getBip_saleorgname()).toArray());
        if(payableAsstactDynamic == null){
            // Nothing has been saved yet, so closing the view is the only cleanup needed.
            payableView.close();
            return CustomApiResult.fail("-1","未查询到对应往来户！" + data.getBip_saleorgname());
        }
        payableView.getModel().setItemValueByID("asstact", payableAsstactDynamic.getPkValue());
        //付款财务组织
        payableView.getModel().setItemValueByID("payorg",  orderCheckDynamic.getDynamicObject("org").getPkValue());
        //付款结算方式
        payableView.getModel().setValue("purmode", "CREDIT");
        //款项性质
        payableView.getModel().setValue("payproperty", "1783255780082862080");
        //交付中心变更单据生成 勾选
        payableView.getModel().setValue("isdeliverychangebuild", true);
        //单价
        payableView.getModel().setValue("price", receivedAmount, 0);
        //核心订单号
        payableView.getModel().setValue("corebillno", data.getBip_coreorderno(), 0);
        //车架号
        payableView.getModel().setValue("bip_snnumber", frameNumber, 0);

        // 保存应付单
        OperationResult payableSaveResult = ABillServiceHelper.saveOperate(payableView);
        // Price, core order number and frame number go on entry row 0, so the payable carries the
        // whole received amount on one line.
        if (!payableSaveResult.isSuccess()) {
            payableView.close();
            return CustomApiResult.fail("-1", OperationResultUtil.handleErrorMsg(payableSaveResult));
        }
//    提交
        OperationResult payableSubmitResult = payableView.invokeOperation("submit");
        // Submit and audit run on the same view, so they act on the bill just saved.
        if (!payableSubmitResult.isSuccess()) {
            payableView.close();
            return CustomApiResult.fail("-1", OperationResultUtil.handleErrorMsg(payableSubmitResult));
        }
//    审核
        OperationResult payableAuditResult = payableView.invokeOperation("audit");
        if (!payableAuditResult.isSuccess()) {
            payableView.close();
            return CustomApiResult.fail("-1", OperationResultUtil.handleErrorMsg(payableAuditResult));
        }
        payableView.updateView();
        // updateView reloads the audited bill, and its key is taken before the view closes because
        // deletePayable needs it.
        Object payablePk = payableView.getModel().getDataEntity().getPkValue();
        payableView.close();

        //构建应收单
        IBillView receivableView = (IBillView) ABillServiceHelper.createAddView(_receivableFormId);
        //组织
        DynamicObject orgDynamic = BusinessDataServiceHelper.loadSingle("bos_org",new QFilter("name","=",data.getBip_saleorgname()).toArray());
        // From here on each failure closes the view and calls deletePayable, since the payable is
        // already audited.
        if (orgDynamic == null) {
            receivableView.close();
            deletePayable(payablePk);
            return CustomApiResult.fail("-1","未查询到对应组织！" + data.getBip_saleorgname());
        }
        receivableView.getModel().setItemValueByID("org", orgDynamic.getPkValue());
        //单据类型
        receivableView.getModel().setValue("billtype", "580984824236356608");
        //单据日期
        receivableView.getModel().setValue("bizdate", new Date());
        //往来类型
        receivableView.getModel().setValue("asstacttype", "bd_customer");
        //往来户
        DynamicObject receivableAsstactDynamic = BusinessDataServiceHelper.loadSingle("bd_customer",new QFilter("internal_company.id","=",orderCheckDynamic.getDynamicObject("org").getPkValue()).toArray());
        if(receivableAsstactDynamic == null){
            receivableView.close();
            deletePayable(payablePk);
            return CustomApiResult.fail("-1","未查询到对应往来户！" + orderCheckDynamic.getDynamicObject("org").getString("name"));
        }
        receivableView.getModel().setItemValueByID("asstact", receivableAsstactDynamic.getPkValue());
        //收款财务组织
        receivableView.getModel().setItemValueByID("payorg",  orgDynamic.getPkValue());
        //收款结算方式
        receivableView.getModel().setValue("paymode", "CREDIT");
        //款项性质
        receivableView.getModel().setValue("payproperty", "503272215320499200");
        //交付中心变更单据生成 勾选
        receivableView.getModel().setValue("isdeliverychangebuild", true);
        //单价
        receivableView.getModel().setValue("e_unitprice", receivedAmount, 0);
        //核心订单号
        receivableView.getModel().setValue("e_corebillno", data.getBip_coreorderno(), 0);
        //车架号
        receivableView.getModel().setValue("bip_serialnumber1", frameNumber, 0);

        // 保存应收单
        OperationResult receivableSaveResult = ABillServiceHelper.saveOperate(receivableView);
        if (!receivableSaveResult.isSuccess()) {
            receivableView.close();
            deletePayable(payablePk);
            return CustomApiResult.fail("-1", OperationResultUtil.handleErrorMsg(receivableSaveResult));
        }
//    提交
        OperationResult receivableSubmitResult = receivableView.invokeOperation("submit");
        if (!receivableSubmitResult.isSuccess()) {
            receivableView.close();
            deletePayable(payablePk);
            return CustomApiResult.fail("-1", OperationResultUtil.handleErrorMsg(receivableSubmitResult));
        }
//    审核
        OperationResult receivableAuditResult = receivableView.invokeOperation("audit");
        if (!receivableAuditResult.isSuccess()) {
            receivableView.close();
            deletePayable(payablePk);
            return CustomApiResult.fail("-1", OperationResultUtil.handleErrorMsg(receivableAuditResult));
        }
        // Receipts are flagged only after the receivable is audited.
        receivableView.updateView();
        receivableView.close();

        //更新销售收款单
        for(DynamicObject updateSaleReceive : changeSaleReceiveList){
            try {
                // The flag keeps these receipts out of the receipt filter on later calls.
                updateSaleReceive.set("isdeliverychanged",true);
                SaveServiceHelper.update(updateSaleReceive);
            }catch (Exception e){
                // A failed save is rethrown as a RuntimeException carrying the message;
                // deletePayable is not called here.
                throw new RuntimeException("收款单保存变更交付中心失败" + e.getMessage());
            }
        }

        // The result returned is the receivable's submit result, not its audit result.
        return CustomApiResult.success(receivableSubmitResult);
    }

    /**
     * 应收单未生成时撤销已审核的应付单
     */
    private static void deletePayable(Object payablePk) {
        // Undoes the audit, then the submit, then deletes, reversing the order in which the
        // payable was built. Results are not checked, so each step runs even if the one before
        // fails.
        for (String operation : new String[]{"unaudit", "unsubmit", "delete"}) {
            OperationServiceHelper.executeOperate(operation, _payableFormId, new Object[]{payablePk}, OperateOption.create());
        }
    }

    /**
     * 获取客户
     */
    public static DynamicObject getCustomer(String customerNo,String customerType,String customerId){
        DynamicObject customerDynamic = null;
        // A non-empty customer number always wins; customerType and customerId are used only when
        // the number is null or empty.
        if (customerNo != null  && !customerNo.isEmpty()) {
            customerDynamic = BusinessDataServiceHelper.loadSingle("bd_customer", new QFilter("number", "=", customerNo).toArray());
        }else{
            // customerType must be non-null here. Type "1" searches by social credit code, "4" by
            // ID number, and any other type returns null.
            if(customerType.equals("1")){
                customerDynamic = BusinessDataServiceHelper.loadSingle("bd_customer",new QFilter("societycreditcode","=",customerId).toArray());
            } else if(customerType.equals("4")){
                customerDynamic = BusinessDataServiceHelper.loadSingle("bd_customer",new QFilter("idno","=",customerId).toArray());
            }
        }
        return customerDynamic;
    }

}
