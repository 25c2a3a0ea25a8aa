/*
 * Turns each incoming deposit-clearing item into a clearing bill pushed down from its deposit
 * order, then saves, submits and audits that bill. The clearPoints endpoint loops over the request
 * items and calls pushingDownClearPointsOrder with one shared result list. That method resolves
 * the customer through bip_ordercheck and bd_customer, copies customer data onto every matching
 * deposit order, checks the settlement rule, and pushes down to bip_clearing. For each audited
 * clearing bill it queues a background task that runs withdrawal operations. handleResult and
 * handleException turn outcomes into result maps, and handleErrorMsg builds their message text.
 */
package bip.gwm.scm.settlement.openAPI;

import bip.base.common.utils.PushUtil;
import bip.gwm.feishu.kd.ABillServiceHelper;
import bip.gwm.scm.settlement.entity.ClearPoints;
import bip.gwm.scm.settlement.entity.ClearPointsVo;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.StrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.threads.ThreadPools;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.validation.annotation.Validated;

/**
 * Exposed through the platform OpenAPI under /depositClearPoints. Both public entry methods are
 * synchronized on the instance, so calls through the same controller object run one at a time.
 */
@ApiMapping("/depositClearPoints")
@ApiController(value = "depositClearPoints", desc = "定金清分单")
public class DepositClearPoints {
    private static final Logger logger = LoggerFactory.getLogger(DepositClearPoints.class);
    /**
     * Form identifiers used for loading, modify views and pushdown: clearing bills are the
     * pushdown target and deposit orders are the source.
     */
    private static final String _clearing_formId = "bip_clearing";
    private static final String _deposit_formId = "bip_deposit_order";

    @Validated
    @ApiPostMapping("/clearPoints")
    public synchronized CustomApiResult<@ApiResponseBody(value = "响应") Map<String, Object>>//返回列表
    clearPoints(@ApiRequestBody(value = "定金清分", required = true) @NotNull @Valid ClearPointsVo clearPointsVo
    ) {
        // One result list is shared by every item in the request, so the response mixes entries
        // from all core order numbers in processing order.
        ArrayList<Map<String, Object>> list = new ArrayList<>();

        List<ClearPoints> clearPointsList = clearPointsVo.getData();
        // Items are processed in request order. Any RuntimeException thrown for one item leaves
        // this method, so later items are skipped and no result map is returned.
        for (ClearPoints clearPoints : clearPointsList) {
            pushingDownClearPointsOrder(clearPoints, list);
        }
        //打印错误信息
        ArrayList<String> errorList = new ArrayList<>();
        // Success and failure entries alike are converted with Map.toString and logged as one
        // comma-joined line at error level.
        for (Map<String, Object> map : list) {
            errorList.add(map.toString());
        }
        logger.error("{}", String.join(",", errorList));
        // The status is true with error code "0" whatever the entries hold. Callers must read each
        // entry's isSuccess flag under "result".
        HashMap<String, Object> data = new HashMap<>();
        data.put("result", list);
        CustomApiResult<Map<String, Object>> result = new CustomApiResult<Map<String, Object>>();
        result.setData(data);
        result.setStatus(true);
        result.setErrorCode("0");
        result.setMessage("调用成功");
        return result;
    }


    /**
     * Entries are appended to the caller's list for save, submit and audit outcomes and for
     * pushdown failures. Missing or ambiguous master data is reported by throwing instead.
     */
    public synchronized void pushingDownClearPointsOrder(ClearPoints clearPoints, ArrayList<Map<String, Object>> list) {

        //定金订单
        String coreorderno = clearPoints.getBip_coreorderno();
        //grab_basic_data
        QFilter ordercheckFilter = new QFilter("billno", "=", coreorderno);
        // The order check must match the core order number with billstatus "C", and exactly one
        // row must be found. Zero or several rows throw the error at the bottom of the method.
        ordercheckFilter.and("billstatus", "=", "C");
        String orderCheckProperties = "bip_customer";
        DynamicObject[] ordercheckList = BusinessDataServiceHelper.load("bip_ordercheck", orderCheckProperties, ordercheckFilter.toArray());
        if (ordercheckList.length == 1) {
            DynamicObject ordercheckObject = ordercheckList[0];

            // Only the customer reference is taken from the order check. Its full record is
            // reloaded next with the fields the deposit update needs.
            DynamicObject customer = ordercheckObject.getDynamicObject("bip_customer");
            if (customer == null) {
                throw new RuntimeException("没有查到客户基础资料");
            }

            //grab_basic_data
            QFilter customerFilter = new QFilter("id", "=", customer.getPkValue());
            // The customer must have status "C" and enable "1", otherwise the lookup returns no
            // row and the method throws.
            customerFilter.and("status", "=", "C");
            customerFilter.and("enable", "=", "1");
            String customerProperties = "type,idno,name,societycreditcode,bizpartner_phone";
            DynamicObject[] customerList = BusinessDataServiceHelper.load("bd_customer", customerProperties, customerFilter.toArray());

            if (customerList.length == 1) {
                // From here on, customer holds the reloaded record that carries type, idno, name,
                // societycreditcode and bizpartner_phone.
                customer = customerList[0];

                // Deposit orders are matched by the same core order number with billstatus "C".
                // Several matches are all handled, and none leaves the method with nothing added
                // to the list.
                QFilter depositFilter = new QFilter("bip_coreorderno", "=", coreorderno);
                depositFilter.and("billstatus", "=", "C");
                //定金订单：查询单据  bip_deposit_order
                String selectProperties = "bip_corporatename,bip_payamount,org,bip_settlement_rule,bip_orderstatus";
                DynamicObject[] depositArray = BusinessDataServiceHelper.load(_deposit_formId, selectProperties, depositFilter.toArray());
                for (DynamicObject deposit : depositArray) {

                    //将客户信息更新到定金单据的客户字段查询客户档案
                    IFormView depositView = ABillServiceHelper.createModifyView(_deposit_formId, Convert.toLong(deposit.getPkValue()));
                    // A save failure adds a failed entry and skips the pushdown of this deposit.
                    // The finally block closes the view even if a setter throws.
                    try {
                        //bip_customer
                        depositView.getModel().setItemValueByID("bip_customer", customer.getPkValue());
                        //bip_customertype 客户类型 查询客户档案的type
                        String type = customer.getString("type");
                        depositView.getModel().setValue("bip_customertype", type);
                        //bip_customername 客户名
                        depositView.getModel().setValue("bip_customername", customer.getString("name"));

                        String partnerPhone = customer.getString("bizpartner_phone");
                        // A blank phone leaves the deposit's existing phone value unchanged.
                        if (StrUtil.isNotBlank(partnerPhone)) {
                            depositView.getModel().setValue("bip_customerphone", partnerPhone);
                        }
                        // The ID source depends on the customer type. Type "4" copies idno with ID
                        // type "1", and any other type, including null, copies societycreditcode
                        // with ID type "2".
                        if ("4".equals(type)) {
                            //bip_customerid 证件号码
                            depositView.getModel().setValue("bip_customerid", customer.getString("idno"));
                            //bip_customeridtype 证件类型 根据客户类型判断证件类型
                            depositView.getModel().setValue("bip_customeridtype", "1");

                        } else {
                            //bip_customerid 证件号码
                            depositView.getModel().setValue("bip_customerid", customer.getString("societycreditcode"));
                            //bip_customeridtype 证件类型 根据客户类型判断证件类型
                            depositView.getModel().setValue("bip_customeridtype", "2");
                        }

                        // operateOption
                        OperateOption operateOption = OperateOption.create();

                        OperationResult result = depositView.invokeOperation("save", operateOption);
                        if (!result.isSuccess()) {
                            logger.error(handleErrorMsg(result));
                            list.add(handleResult(result, clearPoints));
                            continue;
                        }
                    } finally {
                        // The view is refreshed and closed before the pushdown checks, so the
                        // deposit object loaded earlier is still used for the settlement rule,
                        // status and org.
                        depositView.updateView();
                        depositView.close();
                    }

                    //判断下推条件
                    DynamicObject bipSettlementRule = deposit.getDynamicObject("bip_settlement_rule");
                    // A missing rule throws after the customer update was already saved, so the
                    // deposit keeps its new customer fields while the item aborts.
                    if (bipSettlementRule == null) {
                        throw new RuntimeException("没有查到结算规则");
                    }
                    QFilter settlement = new QFilter("id", "=", bipSettlementRule.getPkValue());
                    settlement.and("status", "=", "C");
                    settlement.and("enable", "=", "1");

                    //数据校验
                    DynamicObject[] settlementList = BusinessDataServiceHelper.load("bip_settlement_rule", "bip_premise", settlement.toArray());
                    // Exactly one enabled rule with status "C" is needed. More than one and none
                    // each throw different messages.
                    if (settlementList.length == 1) {
                        DynamicObject settlementObject = settlementList[0];
                        //bip_premise
                        String premise = settlementObject.getString("bip_premise");
                        // bip_premise is split on commas. For example
                        // "ORDER_SUCCESS,RECONCILIATION_SUCCESS" requires bip_orderstatus to be
                        // "DELIVERED", and the second token adds no check.
                        if (StrUtil.isNotBlank(premise)) {
                            String[] split = premise.split(",");
                            for (String s : split) {
                                // Comparison is exact, so a token with surrounding spaces such as
                                // " ORDER_SUCCESS" is not matched and adds no check.
                                if ("ORDER_SUCCESS".equals(s)) {
                                    if (!"DELIVERED".equals(deposit.getString("bip_orderstatus"))) {
                                        throw new RuntimeException("根据结算规则校验，定金订单状态不是交货完成，不允许下推");
                                    }
                                }
                                if ("RECONCILIATION_SUCCESS".equals(s)) {
                                    //可以不需要判断退货对账完成
                                }
                            }
                        }
                        //账单商务组织
                        DynamicObject org = deposit.getDynamicObject("org");
                        //下推
                        ConvertOperationResult operationResult = PushUtil.DoPush(_deposit_formId, Convert.toLong(deposit.getPkValue()), _clearing_formId, Convert.toLong(org.getPkValue()), "", true);
                        // A failed pushdown adds one failure entry per source bill report and does
                        // not stop the method. Target IDs are still read below, and the loop just
                        // has nothing to do if none were made.
                        if (!operationResult.isSuccess()) {
                            List<SourceBillReport> billReports = operationResult.getBillReports();
                            for (SourceBillReport billReport : billReports) {
                                String failMessage = billReport.getFailMessage();
                                HashMap<String, Object> failEntry = new HashMap<>();
                                failEntry.put("isSuccess", false);
                                failEntry.put("coreorderno", clearPoints.getBip_coreorderno());
                                failEntry.put("errorMessage", failMessage);
                                list.add(failEntry);
                            }

                        }
                        //对结果的操作
                        //获取下推后生成的清分单ID
                        Set<Object> targetBillIds = operationResult.getTargetBillIds();
                        // Each created clearing bill gets the request's VIN, business time and
                        // remarks, then goes through save, submit and audit in that order. The
                        // first failing step's result is recorded, or the audit result if all
                        // three run.
                        for (Object targetBillId : targetBillIds) {
                            // audited stays false unless the audit step itself succeeds, and it
                            // controls whether the withdrawal task is queued.
                            boolean audited = false;
                            IFormView view = ABillServiceHelper.createModifyView(_clearing_formId, Convert.toLong(targetBillId));
                            try {
                                //设置清分单字段
                                //bip_vinno
                                view.getModel().setValue("bip_vinno", clearPoints.getBip_vinno());
                                //bip_businesstime 业务时间
                                view.getModel().setValue("bip_businesstime", clearPoints.getBip_businesstime());
                                //备注
                                view.getModel().setValue("bip_remarks", clearPoints.getBip_remarks());

                                // operateOption
                                OperateOption operateOption = OperateOption.create();
                                OperationResult result = view.invokeOperation("save", operateOption);
                                if (result.isSuccess()) {
                                    //提交
                                    OperationResult submitResult = view.invokeOperation("submit", operateOption);
                                    if (submitResult.isSuccess()) {
                                        //审核
                                        OperationResult auditResult = view.invokeOperation("audit", operateOption);
                                        audited = auditResult.isSuccess();
                                        list.add(handleResult(auditResult, clearPoints));
                                    } else {
                                        list.add(handleResult(submitResult, clearPoints));
                                    }
                                } else {
                                    list.add(handleResult(result, clearPoints));
                                }
                            } catch (Exception e) {
                                // An exception while filling or operating on one clearing bill is
                                // recorded as a failure entry and does not stop the other target
                                // bills.
                                list.add(handleException(e, clearPoints));
                            } finally {
                                view.close();
                            }

                            // 定金审核通过之后，点击：担保乾丰提现、担保乾丰提现查询
                            if (!audited) {
                                // Bills that did not pass audit get no withdrawal operations.
                                continue;
                            }
                            // requestContext.get()获取当前线程的RequestContext，在其他线程中就获取不到了，该方法的作用就是将该requestContext变到其他线程中。
                            RequestContext requestContext = RequestContext.get();
                            // The task runs once on a pool thread, so this method returns and the
                            // response is built without waiting for the withdrawal steps.
                            ThreadPools.executeOnce("executeOperateTask", () -> {
                                RequestContext.set(requestContext);
                                IFormView formView = ABillServiceHelper.createModifyView(_clearing_formId, Convert.toLong(targetBillId));
                                try {
                                    OperateOption option = OperateOption.create();
                                    // The custom operations run in a fixed order: bip_dbqf,
                                    // bip_dbqfcx, then bip_dbtx. Their results are not checked.
                                    formView.invokeOperation("bip_dbqf", option);
                                    formView.invokeOperation("bip_dbqfcx", option);
                                    //审核之后点击提现，支付到用户平台
                                    formView.invokeOperation("bip_dbtx", option);
                                    //单据列表操作后,需要手动调用view的updateView()方法，以保证单据数据的最新性
                                    formView.updateView();
                                    formView.close();
                                    //等待提现接口结果
                                    Thread.sleep(5000);
                                    // After a fixed 5000 ms wait, a fresh view is opened so that
                                    // bip_dbtxcx and the save work on the bill's current data and
                                    // not on the closed view.
                                    formView = ABillServiceHelper.createModifyView(_clearing_formId, Convert.toLong(targetBillId));
                                    //点击提现查询，核对的支付平台是否（是否是提现到银行账户）
                                    formView.invokeOperation("bip_dbtxcx", option);

                                    // The save result's messages are logged at info level whether
                                    // or not the save succeeded.
                                    OperationResult saveResult = ABillServiceHelper.saveOperate(formView, false);
                                    logger.info("提现查询更新成功，更新错误日志：{}", handleErrorMsg(saveResult));

                                } catch (Exception e) {
                                    logger.error("异步调用失败", e);
                                    // An interrupt during the wait is logged, and the thread's
                                    // interrupt flag is set again so the pool thread keeps the
                                    // interrupt status.
                                    if (e instanceof InterruptedException) {
                                        Thread.currentThread().interrupt();
                                    }
                                } finally {
                                    formView.updateView();
                                    formView.close();
                                    // Clearing the context keeps this request's context from
                                    // staying on the reused pool thread.
                                    RequestContext.set(null);
                                }
                            });

                        }
                    } else if (settlementList.length > 1) {
                        throw new RuntimeException("查询到多条结算规则");
                    } else {
                        throw new RuntimeException("没有查到结算规则");
                    }

                }
            } else {
                // Raised when the customer lookup does not return exactly one row, so zero and
                // several rows give the same message.
                throw new RuntimeException("没有查到客户基础资料，或者查到多个客户基础资料");
            }
        } else {
            throw new RuntimeException("没有查到客户基础资料，或者查到多个客户基础资料");
        }

    }

    /**
     * 处理错误信息
     */
    public static String handleErrorMsg(OperationResult result) {
        // Joins the top-level message, every error or validation detail and any interaction
        // message with no separators. A null part is appended as the text "null".
        StringBuilder errMessage = new StringBuilder();
        errMessage.append(result.getMessage());
        for (IOperateInfo errInfo : result.getAllErrorOrValidateInfo()) {
            String detailMessage = errInfo.getMessage();
            errMessage.append(detailMessage);
        }
        if (result.getInteractionContext() != null) {
            errMessage.append(result.getInteractionContext().getSimpleMessage());
        }

        return errMessage.toString();
    }

    /**
     * Builds one response entry of isSuccess, coreorderno and errorMessage. The message text is
     * filled in even when the operation succeeded.
     */
    public static Map<String, Object> handleResult(OperationResult result, ClearPoints clearPoints) {
        Map<String, Object> map = new HashMap<>();
        map.put("isSuccess", result.isSuccess());
        map.put("coreorderno", clearPoints.getBip_coreorderno());
        map.put("errorMessage", handleErrorMsg(result));
        return map;
    }

    /**
     * Same entry shape as handleResult, but always failed, with the exception's own message, which
     * may be null.
     */
    public static Map<String, Object> handleException(Exception ex, ClearPoints clearPoints) {
        Map<String, Object> map = new HashMap<>();
        map.put("isSuccess", false);
        map.put("coreorderno", clearPoints.getBip_coreorderno());
        map.put("errorMessage", ex.getMessage());
        return map;
    }
}
