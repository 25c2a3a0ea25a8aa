/*
 * Exposes POST /checkOrder/update, which checks a bip_ordercheck bill against the amounts already
 * received and marks it audited. The bill is found by bill number, then the checks run in order.
 * The first failure returns code -1 before any field is set, so a rejected request changes
 * nothing. On success the bill gets the request's VIN, material, receivable amount and customer,
 * is set to status C with auditor and audit date, and is saved in one update.
 */
package bip.gwm.ar.plugin.webapi;

import bip.gwm.ar.plugin.model.ReceivableAmount;
import bip.gwm.ar.plugin.model.ReceivableAmountVO;

import java.math.BigDecimal;
import java.util.Calendar;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.springframework.validation.annotation.Validated;

/**
 * 订单检查更新
 */
@ApiController(value = "businessUnits", desc = "订单应收检查接口")
@ApiMapping("/checkOrder")
public class CheckOrderController {

    @ApiPostMapping("/update")
    @Validated
    public CustomApiResult<@ApiResponseBody("响应") ReceivableAmountVO> save(
            @ApiRequestBody(value = "修改数据", required = true)
            @NotNull @Valid ReceivableAmount data) {

        String billNo = data.getBillno();
        //检查订单是否存在
        DynamicObject bill = BusinessDataServiceHelper.loadSingle("bip_ordercheck",new QFilter("billno","=",billNo).toArray());
        if (bill == null) {
            return CustomApiResult.fail(
                    "-1",
                    "订单不存在！"
            );
        }
        //检查订单状态
        if(bill.get("billstatus").equals("C")){
            // This method sets status C itself, so each bill can pass through it once; a second
            // call is rejected here.
            return CustomApiResult.fail(
                    "-1",
                    "单据已审核不允许修改！"
            );
        }
        //检查应收是否为0
        if(data.getBip_amount_receivable().compareTo(BigDecimal.ZERO) == 0){
            // compareTo ignores scale, so 0.00 is rejected as well as 0.
            return CustomApiResult.fail(
                    "-1",
                    "应收不可为0！"
            );
        }
        //检查实收金额
        DynamicObjectCollection entrys = bill.getDynamicObjectCollection("entryentity");
        if(entrys == null || entrys.isEmpty()){
            return CustomApiResult.fail(
                    "-1",
                    "无实收数据！"
            );
        }
        BigDecimal bipAmountReceived = BigDecimal.ZERO;
        for (int i = 0; i < entrys.size(); i++) {
            // Sums bip_amount over every entry, e.g. entries of 3000 and 2000 give 5000.
            bipAmountReceived =bipAmountReceived.add(entrys.get(i).getBigDecimal("bip_amount"));
        }
        if(bipAmountReceived.compareTo(BigDecimal.ZERO) == 0){
            return CustomApiResult.fail(
                    "-1",
                    "实收为0！"
            );
        }
        // The received total must be at least the receivable: received 5000 against receivable
        // 6000 fails, while 5000 against 5000 passes.
        if(bipAmountReceived.compareTo(data.getBip_amount_receivable()) < 0){
            return CustomApiResult.fail(
                    "-1",
                    "实收金额小于应收金额！"
            );
        }
        //开始更新
        bill.set("bip_checkflag",true);
        bill.set("bip_vin",data.getBip_vin());

        DynamicObject materialDynamicObject = BusinessDataServiceHelper.loadSingle("bd_material",new QFilter("number","=",data.getBip_material_number()).toArray());
        bill.set("bip_material",materialDynamicObject);

        bill.set("bip_amount_receivable",data.getBip_amount_receivable());

        // Type "1" finds the customer by social credit code and type "4" by ID number; any other
        // type leaves bip_customer as it was.
        if ("1".equals(data.getBip_customer_type())) {
            DynamicObject customerDynamicObject = BusinessDataServiceHelper.loadSingle("bd_customer",new QFilter("societycreditcode","=",data.getBip_customer_societycreditcode()).toArray());
            bill.set("bip_customer", customerDynamicObject);
        } else if ("4".equals(data.getBip_customer_type())) {
            DynamicObject customerDynamicObject = BusinessDataServiceHelper.loadSingle("bd_customer",new QFilter("idno","=",data.getBip_customer_idno()).toArray());
            bill.set("bip_customer", customerDynamicObject);
        }

        bill.set("bip_checkstatus",true);
        // Audit is recorded by setting the status, the current user as auditor and the current
        // time directly on the bill, not by running an audit operation.
        bill.set("billstatus","C");
        bill.set("auditor", RequestContext.get().getCurrUserId());
        bill.set("auditdate", Calendar.getInstance().getTime());

        SaveServiceHelper.update(bill);

        // The response returns the summed received amount alongside the requested receivable.
        ReceivableAmountVO receivableAmountVO = new ReceivableAmountVO();
        receivableAmountVO.setBillno(billNo);
        receivableAmountVO.setActualAmount(bipAmountReceived);
        receivableAmountVO.setReceivableAmount(data.getBip_amount_receivable());
        return CustomApiResult.success(receivableAmountVO);
    }

}
