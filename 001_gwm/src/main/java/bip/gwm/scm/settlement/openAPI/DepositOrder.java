/*
 * Exposes a POST endpoint that creates or updates deposit-order bills in one batch. For each
 * Deposit it looks for a bill with the same core order number that is saved, submitted or audited.
 * If one exists it is modified through a modify view; otherwise a new bill view is created. Both
 * branches copy the same fields, resolve the company by name, follow it through business
 * information and merchant information to a settlement rule, and compute the settled amount. They
 * then run save, submit and audit in turn. Each order adds one map from handleResult or
 * handleException to the list that is returned, and save is synchronized so calls on the same
 * instance run one at a time.
 */
package bip.gwm.scm.settlement.openAPI;

import bip.base.common.utils.BillViewUtil;
import bip.gwm.feishu.kd.ABillServiceHelper;
import bip.gwm.scm.settlement.entity.Deposit;
import bip.gwm.scm.settlement.entity.DepositVo;

import cn.hutool.core.convert.Convert;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import kd.bos.bill.IBillView;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.validation.annotation.Validated;

/**
 * bip_deposit_order
 * 定金订单接口
 */
@ApiMapping("/depositOrder")
@ApiController(value = "depositOrder", desc = "定金订单接口")
public class DepositOrder {
    private static final Logger logger = LoggerFactory.getLogger(DepositOrder.class);
    /**
     * Form id used for every bill lookup and for both the modify view and the new bill view.
     */
    private static final String _formId = "bip_deposit_order";
    /**
     * Passed only to CreateBillView when no existing bill matches and a new one is built.
     */
    private static final String _billTypeId = "";

    /**
     * 保存或修改定金订单
     *
     * @param depositVo 定金订单数据
     * @return 各订单的处理结果
     */
    @Validated
    @ApiPostMapping("/save")
    public synchronized CustomApiResult<@ApiResponseBody(value = "响应") Map<String, Object>> save(
            @ApiRequestBody(value = "保存或修改定金订单", required = true) @NotNull @Valid DepositVo depositVo) {
        // One map per Deposit in input order, each holding isSuccess, coreorderno and
        // errorMessage; skipped orders and failures are added here too, so the list always matches
        // the input size when the loop completes.
        ArrayList<Map<String, Object>> list = new ArrayList<>();

        // An empty data list skips the loop and returns an empty result list that is still
        // reported as a successful call.
        List<Deposit> depositList = depositVo.getData();
        for (Deposit deposit : depositList) {
            // The core order number is the only match key; it is not checked for null or blank
            // before the query.
            String bip_coreorderno = deposit.getBip_coreorderno();
            // 验证定金订单数据是否存在 且 单据状态为暂存、已提交或已审核，存在则视为修改单据
            QFilter filter = new QFilter("bip_coreorderno", QCP.equals, bip_coreorderno);
            // Saved ("A"), submitted ("B") and audited ("C") bills all count as existing, so a bill
            // left unaudited by an earlier failed submit or audit is updated, not created again.
            filter.and("billstatus", "in", new String[]{"A", "B", "C"});
            // Only these fields are loaded: billstatus picks the reverse operations before save,
            // bip_push_status blocks edits, and the primary key opens the modify view.
            String selectPro = "bip_coreorderno,billstatus,bip_push_status";
            // 查询定金订单数据
            DynamicObject[] depositOrderArray = BusinessDataServiceHelper.load(_formId, selectPro, filter.toArray());
            // An existing bill is found, so it is modified rather than created; only the first
            // match is used.
            if (depositOrderArray != null && depositOrderArray.length != 0) {
                // If several bills share the core order number, the others are left untouched.
                DynamicObject existingOrder = depositOrderArray[0];
                // This read sits outside the try block below, so an exception thrown here is not
                // recorded for this order and leaves save entirely.
                String bip_push_status = existingOrder.get("bip_push_status").toString();
                // A push status of "Y" marks the bill as already pushed down, so it must not
                // change.
                if ("Y".equals(bip_push_status)) {
                    // A pushed bill fails only this order; the batch goes on with the next one.
                    list.add(handleException(new RuntimeException("定金订单已下推，不允许再修改"), deposit));
                    continue;
                }
                // The bill's primary key is converted to Long for the modify view, which the
                // finally block closes whatever happens.
                IFormView viewUpdater = ABillServiceHelper.createModifyView(_formId, Convert.toLong(existingOrder.getPkValue()));
                try {
                    // 0.基础字段赋值
                    viewUpdater.getModel().setValue("bip_frontorderno", deposit.getBip_frontorderno());
                    // This rewrites the core order number with the same value the bill was matched
                    // on.
                    viewUpdater.getModel().setValue("bip_coreorderno", deposit.getBip_coreorderno());
                    viewUpdater.getModel().setValue("bip_salestoreno", deposit.getBip_salestoreno());
                    viewUpdater.getModel().setValue("bip_salestorename", deposit.getBip_salestorename());
                    viewUpdater.getModel().setValue("bip_deliverystoreno", deposit.getBip_deliverystoreno());
                    viewUpdater.getModel().setValue("bip_deliverystorename", deposit.getBip_deliverystorename());
                    viewUpdater.getModel().setValue("bip_saleplatform", deposit.getBip_saleplatform());
                    viewUpdater.getModel().setValue("bip_productid", deposit.getBip_productid());
                    viewUpdater.getModel().setValue("bip_productname", deposit.getBip_productname());
                    viewUpdater.getModel().setValue("bip_ordertime", deposit.getBip_ordertime());
                    viewUpdater.getModel().setValue("bip_orderamount", deposit.getBip_orderamount());
                    viewUpdater.getModel().setValue("bip_customertype", deposit.getBip_customertype());
                    viewUpdater.getModel().setValue("bip_customername", deposit.getBip_customername());
                    viewUpdater.getModel().setValue("bip_customerid", deposit.getBip_customerid());
                    viewUpdater.getModel().setValue("bip_customerphone", deposit.getBip_customerphone());
                    viewUpdater.getModel().setValue("bip_customeridtype", deposit.getBip_customeridtype());
                    viewUpdater.getModel().setValue("bip_placeorder", deposit.getBip_placeorder());
                    viewUpdater.getModel().setValue("bip_placeorderphone", deposit.getBip_placeorderphone());
                    viewUpdater.getModel().setValue("bip_operator", deposit.getBip_operator());
                    viewUpdater.getModel().setValue("bip_operatorphone", deposit.getBip_operatorphone());
                    viewUpdater.getModel().setValue("bip_operatorid", deposit.getBip_operatorid());
                    viewUpdater.getModel().setValue("bip_paystatus", deposit.getBip_paystatus());
                    viewUpdater.getModel().setValue("bip_orderstatus", deposit.getBip_orderstatus());
                    viewUpdater.getModel().setValue("bip_payamount", deposit.getBip_payamount());
                    viewUpdater.getModel().setValue("bip_paytime", deposit.getBip_paytime());
                    viewUpdater.getModel().setValue("bip_refundtime", deposit.getBip_refundtime());
                    viewUpdater.getModel().setValue("bip_paytype", deposit.getBip_paytype());
                    viewUpdater.getModel().setValue("bip_payno", deposit.getBip_payno());
                    viewUpdater.getModel().setValue("bip_paysubno", deposit.getBip_paysubno());
                    viewUpdater.getModel().setValue("bip_invalidtime", deposit.getBip_invalidtime());
                    // 1.公司
                    // 通过名称查询出公司
                    QFilter corporate = new QFilter("name", QCP.equals, deposit.getBip_corporatename());
                    // The company is found by exact name in bos_org. Zero matches and more than
                    // one match both throw, and the catch below turns the exception into this
                    // order's failure entry.
                    DynamicObject[] corporateList = BusinessDataServiceHelper.load("bos_org", "name", corporate.toArray());
                    if (corporateList.length != 1) {
                        if (corporateList.length == 0) {
                            throw new RuntimeException("没有查到匹配该公司名称的数据");
                        } else {
                            throw new RuntimeException("查到多条匹配该公司名称的数据");
                        }
                    }
                    DynamicObject corporateObject = corporateList[0];
                    // 根据公司主键保存数据（公司）
                    viewUpdater.getModel().setItemValueByID("bip_corporatename", corporateObject.getPkValue());
                    // 2.结算规则
                    QFilter business = new QFilter("bip_company", QCP.equals, corporateObject.getPkValue());
                    business.and("status", QCP.equals, "C");
                    business.and("enable", QCP.equals, "1");
                    // The business information must be audited (status "C") and enabled, and
                    // exactly one record must match the company; its merchant leads to the
                    // settlement rule.
                    DynamicObject[] businessList = BusinessDataServiceHelper.load("bip_business_information", "bip_merchant", business.toArray());
                    if (businessList.length != 1) {
                        if (businessList.length > 1) {
                            throw new RuntimeException("查到多条匹配该公司名称的结算规则");
                        } else {
                            throw new RuntimeException("没有查到匹配该公司名称的结算规则");
                        }
                    }
                    DynamicObject businessObject = businessList[0];
                    // 结算主体
                    DynamicObject merchant = businessObject.getDynamicObject("bip_merchant");

                    // 根据结算主体查询出商务主体
                    QFilter merchantFilter = new QFilter("id", QCP.equals, merchant.getPkValue());
                    merchantFilter.and("status", QCP.equals, "C");
                    merchantFilter.and("enable", QCP.equals, "1");
                    // The merchant record must also be audited and enabled. Zero or several
                    // matches share one error message here, unlike the two lookups above.
                    DynamicObject[] merchantList = BusinessDataServiceHelper.load("bip_merchant_information", "bip_company,bip_settlement_rule", merchantFilter.toArray());

                    if (merchantList.length != 1) {

                        throw new RuntimeException("查到多条或未查询到匹配该公司名称的结算规则");
                    }
                    DynamicObject merchantObject = merchantList[0];
                    // 商务主体
                    DynamicObject company = merchantObject.getDynamicObject("bip_company");
                    // The bill's org comes from the merchant's bip_company, not from the company
                    // matched by name above.
                    viewUpdater.getModel().setItemValueByID("org", company.getPkValue());

                    // 计算金额
                    // 根据商务主体查询出结算规则 settlementRule
                    DynamicObject bip_settlement_rule = merchantObject.getDynamicObject("bip_settlement_rule");

                    // The rule reference is stored on the bill before its details are loaded, so a
                    // later lookup failure still aborts before save.
                    viewUpdater.getModel().setItemValueByID("bip_settlement_rule", bip_settlement_rule.getPkValue());
                    // 查询出结算规则详细数据
                    QFilter settlement = new QFilter("id", QCP.equals, bip_settlement_rule.getPkValue());
                    settlement.and("status", QCP.equals, "C");
                    settlement.and("enable", QCP.equals, "1");
                    // Only an empty result is rejected; the query is by id, and the first row
                    // supplies the settlement mode, proportion and fixed amount.
                    DynamicObject[] settlementList = BusinessDataServiceHelper.load("bip_settlement_rule", "bip_settlement,bip_proportion,bip_money", settlement.toArray());
                    if (settlementList.length <= 0) {
                        throw new RuntimeException("没有查到匹配该公司名称的结算规则");
                    }
                    // 结算规则详细数据
                    DynamicObject settlementObject = settlementList[0];
                    // 结算方式为1时按比例计算，否则取定额
                    String bip_settlement = settlementObject.getString("bip_settlement");
                    if ("1".equals(bip_settlement)) {
                        // The proportion is a percentage, which is why the product below is
                        // divided by 100.
                        BigDecimal bip_proportion = settlementObject.getBigDecimal("bip_proportion");
                        // 金额
                        BigDecimal bip_payamount = deposit.getBip_payamount();
                        // 实际结算金额
                        BigDecimal settleReality = bip_payamount.multiply(bip_proportion).divide(Convert.toBigDecimal(100), 10, RoundingMode.HALF_UP);
                        viewUpdater.getModel().setValue("bip_settle_reality", settleReality);
                    } else {
                        // 定额结算金额
                        BigDecimal bip_money = settlementObject.getBigDecimal("bip_money");
                        // A fixed settlement amount is used as is, whatever the pay amount.
                        viewUpdater.getModel().setValue("bip_settle_reality", bip_money);
                    }
                    // 进行反审核、保存、提交、审核
                    OperateOption operateOption = OperateOption.create();
                    // An audited bill is unaudited and a submitted one unsubmitted before save can
                    // change it; these results are not checked.
                    if ("C".equals(existingOrder.getString("billstatus"))) {
                        // Results of unaudit and unsubmit are not checked, so if one fails the
                        // following save reports the problem instead.
                        viewUpdater.invokeOperation("unaudit", operateOption);
                    }
                    if ("B".equals(existingOrder.getString("billstatus"))) {
                        viewUpdater.invokeOperation("unsubmit", operateOption);
                    }
                    // Each step runs only if the previous one succeeded, and the result of the
                    // last step attempted is recorded. A save failure stops at save, and a submit
                    // failure stops before audit.
                    OperationResult result = viewUpdater.invokeOperation("save", operateOption);
                    if (result.isSuccess()) {
                        OperationResult submitResult = viewUpdater.invokeOperation("submit", operateOption);
                        if (submitResult.isSuccess()) {
                            OperationResult auditResult = viewUpdater.invokeOperation("audit", operateOption);
                            // Only this path can record a fully successful order, and only when
                            // audit also succeeds.
                            list.add(handleResult(auditResult, deposit));
                        } else {
                            list.add(handleResult(submitResult, deposit));
                        }
                    } else {
                        list.add(handleResult(result, deposit));
                    }
                } catch (Exception e) {
                    // Any exception from the lookups, the amount calculation or the operations
                    // becomes a failure entry with the exception message, and the loop moves on to
                    // the next order.
                    list.add(handleException(e, deposit));
                } finally {
                    // The view is closed on success, failure and exception alike.
                    viewUpdater.close();
                }
            } else {
                // No matching bill: a new bill is created with the same field mapping and
                // lookups as the update branch.
                IBillView view = new BillViewUtil().CreateBillView(_formId, _billTypeId);
                try {
                    // 0.基础字段赋值
                    view.getModel().setValue("billno", deposit.getBip_coreorderno());
                    view.getModel().setValue("bip_frontorderno", deposit.getBip_frontorderno());
                    view.getModel().setValue("bip_coreorderno", deposit.getBip_coreorderno());
                    view.getModel().setValue("bip_salestoreno", deposit.getBip_salestoreno());
                    view.getModel().setValue("bip_salestorename", deposit.getBip_salestorename());
                    view.getModel().setValue("bip_deliverystoreno", deposit.getBip_deliverystoreno());
                    view.getModel().setValue("bip_deliverystorename", deposit.getBip_deliverystorename());
                    view.getModel().setValue("bip_saleplatform", deposit.getBip_saleplatform());
                    view.getModel().setValue("bip_productid", deposit.getBip_productid());
                    view.getModel().setValue("bip_productname", deposit.getBip_productname());
                    view.getModel().setValue("bip_ordertime", deposit.getBip_ordertime());
                    view.getModel().setValue("bip_orderamount", deposit.getBip_orderamount());
                    view.getModel().setValue("bip_customertype", deposit.getBip_customertype());
                    view.getModel().setValue("bip_customername", deposit.getBip_customername());
                    view.getModel().setValue("bip_customerid", deposit.getBip_customerid());
                    view.getModel().setValue("bip_customerphone", deposit.getBip_customerphone());
                    view.getModel().setValue("bip_customeridtype", deposit.getBip_customeridtype());
                    view.getModel().setValue("bip_placeorder", deposit.getBip_placeorder());
                    view.getModel().setValue("bip_placeorderphone", deposit.getBip_placeorderphone());
                    view.getModel().setValue("bip_operator", deposit.getBip_operator());
                    view.getModel().setValue("bip_operatorphone", deposit.getBip_operatorphone());
                    view.getModel().setValue("bip_operatorid", deposit.getBip_operatorid());
                    view.getModel().setValue("bip_paystatus", deposit.getBip_paystatus());
                    view.getModel().setValue("bip_orderstatus", deposit.getBip_orderstatus());
                    view.getModel().setValue("bip_payamount", deposit.getBip_payamount());
                    view.getModel().setValue("bip_paytime", deposit.getBip_paytime());
                    view.getModel().setValue("bip_refundtime", deposit.getBip_refundtime());
                    view.getModel().setValue("bip_paytype", deposit.getBip_paytype());
                    view.getModel().setValue("bip_payno", deposit.getBip_payno());
                    view.getModel().setValue("bip_paysubno", deposit.getBip_paysubno());
                    view.getModel().setValue("bip_invalidtime", deposit.getBip_invalidtime());
                    // 1.公司
                    // 通过名称查询出公司
                    QFilter corporate = new QFilter("name", QCP.equals, deposit.getBip_corporatename());
                    // The company lookup matches the update branch: one bos_org record by exact
                    // name, otherwise an exception.
                    DynamicObject[] corporateList = BusinessDataServiceHelper.load("bos_org", "name", corporate.toArray());
                    if (corporateList.length != 1) {
                        if (corporateList.length == 0) {
                            throw new RuntimeException("没有查到匹配该公司名称的数据");
                        } else {
                            throw new RuntimeException("查到多条匹配该公司名称的数据");
                        }
                    }
                    DynamicObject corporateObject = corporateList[0];
                    // 根据公司主键保存数据（公司）
                    view.getModel().setItemValueByID("bip_corporatename", corporateObject.getPkValue());
                    // 2.结算规则
                    QFilter business = new QFilter("bip_company", QCP.equals, corporateObject.getPkValue());
                    business.and("status", QCP.equals, "C");
                    business.and("enable", QCP.equals, "1");
                    // This needs exactly one audited and enabled business information record for
                    // the company.
                    DynamicObject[] businessList = BusinessDataServiceHelper.load("bip_business_information", "bip_merchant", business.toArray());
                    if (businessList.length != 1) {
                        if (businessList.length > 1) {
                            throw new RuntimeException("查到多条匹配该公司名称的结算规则");
                        } else {
                            throw new RuntimeException("没有查到匹配该公司名称的结算规则");
                        }
                    }
                    DynamicObject businessObject = businessList[0];
                    // 结算主体
                    DynamicObject merchant = businessObject.getDynamicObject("bip_merchant");

                    // 根据结算主体查询出商务主体
                    QFilter merchantFilter = new QFilter("id", QCP.equals, merchant.getPkValue());
                    merchantFilter.and("status", QCP.equals, "C");
                    merchantFilter.and("enable", QCP.equals, "1");
                    DynamicObject[] merchantList = BusinessDataServiceHelper.load("bip_merchant_information", "bip_company,bip_settlement_rule", merchantFilter.toArray());

                    if (merchantList.length != 1) {

                        throw new RuntimeException("查到多条或未查询到匹配该公司名称的结算规则");
                    }
                    DynamicObject merchantObject = merchantList[0];
                    // 商务主体
                    DynamicObject company = merchantObject.getDynamicObject("bip_company");
                    // As in the update branch, org is taken from the merchant's company.
                    view.getModel().setItemValueByID("org", company.getPkValue());

                    // 计算金额
                    // 根据商务主体查询出结算规则 settlementRule
                    DynamicObject bip_settlement_rule = merchantObject.getDynamicObject("bip_settlement_rule");

                    view.getModel().setItemValueByID("bip_settlement_rule", bip_settlement_rule.getPkValue());
                    // 查询出结算规则详细数据
                    QFilter settlement = new QFilter("id", QCP.equals, bip_settlement_rule.getPkValue());
                    settlement.and("status", QCP.equals, "C");
                    settlement.and("enable", QCP.equals, "1");
                    DynamicObject[] settlementList = BusinessDataServiceHelper.load("bip_settlement_rule", "bip_settlement,bip_proportion,bip_money", settlement.toArray());
                    if (settlementList.length <= 0) {
                        throw new RuntimeException("没有查到匹配该公司名称的结算规则");
                    }
                    // 结算规则详细数据
                    DynamicObject settlementObject = settlementList[0];
                    // 结算方式为1时按比例计算，否则取定额
                    String bip_settlement = settlementObject.getString("bip_settlement");
                    if ("1".equals(bip_settlement)) {
                        BigDecimal bip_proportion = settlementObject.getBigDecimal("bip_proportion");
                        // 金额
                        BigDecimal bip_payamount = deposit.getBip_payamount();
                        // 实际结算金额
                        BigDecimal settleReality = bip_payamount.multiply(bip_proportion).divide(Convert.toBigDecimal(100), 10, RoundingMode.HALF_UP);
                        view.getModel().setValue("bip_settle_reality", settleReality);
                    } else {
                        // 定额结算金额
                        BigDecimal bip_money = settlementObject.getBigDecimal("bip_money");
                        view.getModel().setValue("bip_settle_reality", bip_money);
                    }
                    // 保存、提交、审核
                    OperateOption operateOption = OperateOption.create();
                    // A new bill has no audited or submitted state to reverse, so the chain starts
                    // directly at save.
                    OperationResult result = view.invokeOperation("save", operateOption);
                    if (result.isSuccess()) {
                        OperationResult submitResult = view.invokeOperation("submit", operateOption);
                        if (submitResult.isSuccess()) {
                            OperationResult auditResult = view.invokeOperation("audit", operateOption);
                            list.add(handleResult(auditResult, deposit));
                        } else {
                            list.add(handleResult(submitResult, deposit));
                        }
                    } else {
                        list.add(handleResult(result, deposit));
                    }
                } catch (Exception e) {
                    // Failures on new bills are recorded the same way as on updates, keyed by the
                    // core order number.
                    list.add(handleException(e, deposit));
                } finally {
                    // The new bill view is closed in every case.
                    view.close();
                }
            }
        }
        // Every result map, successful ones included, is stringified and joined with commas into
        // one log line.
        ArrayList<String> errorList = new ArrayList<>();
        for (Map<String, Object> map : list) {
            errorList.add(map.toString());
        }
        logger.error("{}", String.join(",", errorList));
        HashMap<String, Object> data = new HashMap<>();
        data.put("result", list);
        // Status true, error code "0" and the success message are set whatever the per-order
        // outcomes were, so callers must read isSuccess in each map.
        CustomApiResult<Map<String, Object>> result = new CustomApiResult<>();
        result.setData(data);
        result.setStatus(true);
        result.setErrorCode("0");
        result.setMessage("调用成功");
        return result;

    }

    /**
     * 处理错误
     *
     * @param result 操作结果
     * @return 拼接后的错误信息
     */
    public static String handleErrorMsg(OperationResult result) {
        // The top-level message, each error or validation detail, and the interaction context's
        // simple message are joined with no separator. A null top-level message is appended as the
        // text "null".
        StringBuilder errMessage = new StringBuilder();
        errMessage.append(result.getMessage());
        for (IOperateInfo errInfo : result.getAllErrorOrValidateInfo()) {
            String detailMessage = errInfo.getMessage();
            errMessage.append(detailMessage);
        }
        // The interaction context is added only when the result carries one.
        if (result.getInteractionContext() != null) {
            errMessage.append(result.getInteractionContext().getSimpleMessage());
        }
        return errMessage.toString();
    }

    /**
     * 组装结果
     *
     * @param result  操作结果
     * @param deposit 定金订单
     * @return 结果信息
     */
    public static Map<String, Object> handleResult(OperationResult result, Deposit deposit) {
        Map<String, Object> map = new HashMap<>();
        // The error message is built even when the operation succeeded, so a success entry may
        // still carry the operation's message text.
        map.put("isSuccess", result.isSuccess());
        map.put("coreorderno", deposit.getBip_coreorderno());
        map.put("errorMessage", handleErrorMsg(result));
        return map;
    }

    /**
     * 异常组装
     *
     * @param ex      异常
     * @param deposit 定金订单
     * @return 结果信息
     */
    public static Map<String, Object> handleException(Exception ex, Deposit deposit) {
        Map<String, Object> map = new HashMap<>();
        // An exception created without a message leaves errorMessage null in the map.
        map.put("isSuccess", false);
        map.put("coreorderno", deposit.getBip_coreorderno());
        map.put("errorMessage", ex.getMessage());
        return map;
    }
}
