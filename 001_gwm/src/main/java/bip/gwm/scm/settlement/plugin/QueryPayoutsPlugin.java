/*
 * Queries the result of a withdrawal for each record that has not yet succeeded and saves the
 * result onto the record. It then copies the settlement and withdrawal values to the matching
 * bip_deposit_order bill, and on success schedules a background push-down that creates a receipt.
 * endOperationTransaction drives the flow: sendPayOuts builds the request with getPayoutsRequest
 * and getReqVo, posts it and converts the reply, and reverseWriteBill updates the deposit order
 * through a modify view. The synchronous steps rethrow on failure, which stops the loop. The
 * background task only logs its errors.
 */
package bip.gwm.scm.settlement.plugin;

import bip.base.common.utils.OperationResultUtil;
import bip.gwm.feishu.kd.ABillServiceHelper;
import bip.gwm.scm.settlement.entity.PayoutsRequest;
import bip.gwm.scm.settlement.entity.QueryBusinesses;
import bip.gwm.scm.settlement.entity.QueryPayoutsResponse;
import bip.gwm.scm.settlement.openAPI.ReceiptPushDown;
import bip.gwm.scm.settlement.utils.BusinessUtils;
import bip.gwm.scm.settlement.utils.DateConversionUtils;
import bip.gwm.scm.settlement.utils.OpenApiDemoSm2Utils;

import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.bill.IBillView;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.threads.ThreadPools;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 提现结果查询
 */
public class QueryPayoutsPlugin extends AbstractOperationServicePlugIn {
    private static final Logger log = LoggerFactory.getLogger(QueryPayoutsPlugin.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // The settlement fields are loaded even though this class never queries them, because
        // reverseWriteBill copies them from this record to the deposit order.
        super.onPreparePropertys(e);
        e.getFieldKeys().add("bip_req_payouts_serial");// 付款申请流水号
        e.getFieldKeys().add("bip_withdrawal_status");// 付款状态
        e.getFieldKeys().add("bip_withdrawal_amount");// 付款金额
        e.getFieldKeys().add("bip_withdrawal_time");// 付款时间
        e.getFieldKeys().add("bip_resp_serial");// 付款流水号
        e.getFieldKeys().add("bip_is_payouts");// 是否付款
        e.getFieldKeys().add("bip_corporatename");// 业务公司
        e.getFieldKeys().add("bip_settle_reality");// 是否真实清分
        e.getFieldKeys().add("billno");// 单据编号
        e.getFieldKeys().add("bip_settle_status");// 清分状态
        e.getFieldKeys().add("bip_settle_amt");// 确权清分金额
        e.getFieldKeys().add("bip_settle_date");// 清分时间
        e.getFieldKeys().add("bip_fail_reason");// 错误原因
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        DynamicObject[] dynamicObjects = e.getDataEntities();
        for (DynamicObject dynamicObject : dynamicObjects) {

            try {
                // Records already at "S" or not flagged for payout are skipped. A status of "F" or
                // an empty status is queried again.
                if (!"S".equals(dynamicObject.getString("bip_withdrawal_status")) && dynamicObject.getBoolean("bip_is_payouts")) {
                    DynamicObject corporate = dynamicObject.getDynamicObject("bip_corporatename");
                    QueryBusinesses businesses = BusinessUtils.getBusinesses(corporate);
                    businesses.getOperateBusiness();
                    DynamicObject platformMerchants = businesses.getPlatformMerchants();
                    QueryPayoutsResponse payoutsResponse = sendPayOuts(dynamicObject, platformMerchants);
                    // Only this exact response code counts as success. Any other code sets the
                    // status to "F", while a failure reason is still built and saved below.
                    if ("LX11C000".equals(payoutsResponse.getRespCode())) {
                        dynamicObject.set("bip_withdrawal_status", payoutsResponse.getStatus());// 付款状态
                        // The transaction date and time strings are joined into one string before
                        // parsing, so DateConversionUtils gets a single value to parse down to the
                        // second.
                        Date date = DateConversionUtils.getDateSecondByString(payoutsResponse.getTrnDate() + payoutsResponse.getTrnTime());
                        dynamicObject.set("bip_withdrawal_time", date);// 付款时间
                        // new BigDecimal throws on a null or non-numeric amount. The catch below
                        // rethrows that, so this record is neither saved nor copied to the deposit
                        // order.
                        dynamicObject.set("bip_withdrawal_amount", new BigDecimal(payoutsResponse.getTrnAmt()));// 付款金额
                        dynamicObject.set("bip_resp_serial", payoutsResponse.getRespSerial());// 付款流水号
                    } else {
                        dynamicObject.set("bip_withdrawal_status", "F");// 失败
                    }
                    // StrUtil.nullToEmpty lets a missing failReason add nothing to the description
                    // instead of the text "null".
                    dynamicObject.set("bip_fail_reason", payoutsResponse.getRespDesc() + StrUtil.nullToEmpty(payoutsResponse.getFailReason()));// 错误原因
                    SaveServiceHelper.update(dynamicObject);
                    //反写至原单据
                    reverseWriteBill(dynamicObject);
                    // 提现未成功时不下推收款单
                    if (!"S".equals(dynamicObject.getString("bip_withdrawal_status"))) {
                        // The status is read back from the record, so a failure code and any
                        // non-"S" status from the service both stop the push-down here. The
                        // deposit order has already been updated by this point.
                        continue;
                    }
				    // 异步下推收款单
					RequestContext requestContext = RequestContext.get();
					// The task sets the RequestContext captured on the calling thread before it
					// does any work, and clears it in finally so the pooled thread does not keep
					// it.
					ThreadPools.executeOnce("executeOperateTask", () -> {
						try {
							RequestContext.set(requestContext);
							// 等待3秒后下推
							Thread.sleep(3000L);
							ReceiptPushDown receiptPushDown = new ReceiptPushDown();
							// The receipt push-down is keyed by this record's billno, the same
							// number reverseWriteBill uses to find the deposit order.
							CustomApiResult<Object> pushResult = receiptPushDown.receiptPushDown(dynamicObject.getString("billno"));
							log.info("下推生成收款单{}", pushResult.toString());
						} catch (Exception e1) {
							// Errors are only logged here, so a failed push-down leaves the saved
							// withdrawal result and the deposit order as they are.
							log.error("审核失败！", e1);
						} finally {
							RequestContext.set(null);
						}
					});
                }
            } catch (Exception exception) {
                throw new RuntimeException("确权查询失败，原因为:" + exception.getMessage());
            }
        }
    }

    /**
     * 查询出存款单据 把状态赋值给存款单据
     */
    public static void reverseWriteBill(DynamicObject dynamicObject) {
        // A deposit order matches only when its billno matches, its billstatus is "C" and its
        // withdrawal status is not "S". Once an order reaches "S" it is not found and not
        // overwritten again. When nothing matches, the method does nothing.
        QFilter qFilter = new QFilter("billno", "=" ,dynamicObject.getString("billno")).and(new QFilter("billstatus", "=","C")).and(new QFilter("bip_withdrawal_status", "!=","S"));
        DynamicObject depositOrder = BusinessDataServiceHelper.loadSingle("bip_deposit_order", qFilter.toArray());
        if (depositOrder != null){
            String billno = depositOrder.getString("billno");
            // Values are set through a modify view and saved with saveOperate, which closes the view.
            // The save result is only logged, so a failed save does not reach the caller.
            IBillView view = (IBillView) ABillServiceHelper.createModifyView("bip_deposit_order", (Long) depositOrder.getPkValue());
            // Each value is copied from the record as it was saved in endOperationTransaction,
            // including the settlement fields that this class does not query.
            view.getModel().setValue("bip_settle_status", dynamicObject.getString("bip_settle_status"));// 清分状态
            view.getModel().setValue("bip_settle_amt", dynamicObject.getBigDecimal("bip_settle_amt"));// 清分金额
            view.getModel().setValue("bip_settle_date", dynamicObject.getDate("bip_settle_date"));// 清分时间
            view.getModel().setValue("bip_withdrawal_status", dynamicObject.getString("bip_withdrawal_status"));// 提现状态
            view.getModel().setValue("bip_withdrawal_amount", dynamicObject.getBigDecimal("bip_withdrawal_amount"));// 提现金额
            view.getModel().setValue("bip_withdrawal_time", dynamicObject.getDate("bip_withdrawal_time"));// 提现时间
            log.info("单据为{}的数据清分状态{}清分金额{}清分时间{}提现状态{}提现金额{}提现时间{}", view.getModel().getValue("billno"), dynamicObject.getString("bip_settle_status"),
                    dynamicObject.getBigDecimal("bip_settle_amt"), dynamicObject.getDate("bip_settle_date"), dynamicObject.getString("bip_withdrawal_status")
                    , dynamicObject.getBigDecimal("bip_withdrawal_amount"), dynamicObject.getDate("bip_withdrawal_time"));
            OperateOption.create();
            OperationResult saveResult = ABillServiceHelper.saveOperate(view, true);
            log.info("单据为{}修改单据返回结果1：{}",billno, OperationResultUtil.handleErrorMsg(saveResult));
        }

    }


    /**
     * 提现结果查询
     *
     * @return QueryPayoutsResponse
     */
    public static QueryPayoutsResponse sendPayOuts(DynamicObject dynamicObject, DynamicObject platformMerchants) {
        // The request goes to the withdrawal single-query endpoint with the platform merchant
        // resolved for the record's business company.
        OpenApiDemoSm2Utils.generateSm2KeyPair();
        // 创建请求对象
        PayoutsRequest request = getPayoutsRequest(dynamicObject, platformMerchants);
        // 创建请求报文对象
        JSONObject reqVo = getReqVo(request);
        log.info("sendPayOuts is {}", reqVo);
        OpenApiDemoSm2Utils openApiDemoService = new OpenApiDemoSm2Utils();
        JSONObject jsonObject = openApiDemoService.confirmRightsRequest(reqVo, "https://api.cmburl.cn:8065/skt/exima/ver1/withdraw/querySingle", platformMerchants);
        log.info("querySendPayOuts is {}", jsonObject);
        // A reply without a code gives a null respCode, which fails the equals check in the caller
        // and leads to status "F".
        return JSONUtil.toBean(jsonObject.toJSONString(), QueryPayoutsResponse.class);
    }

    /**
     * 获取提现结果查询请求对象
     *
     * @return PayoutsRequest
     */
    public static PayoutsRequest getPayoutsRequest(DynamicObject dynamicObject, DynamicObject platformMerchants) {
        PayoutsRequest request = new PayoutsRequest();
        request.setVersion("2.0");// 版本号
        // The query finds the earlier withdrawal request by the payout application serial stored
        // on the record. The version is fixed at "2.0".
        request.setRequestNo(dynamicObject.getString("bip_req_payouts_serial"));// 请求序列号
        request.setMerchId(platformMerchants.getString("bip_unify_merchant"));// 分行内部商户号
        return request;
    }

    /**
     * 将提现结果查询请求对象转换为报文数据对象
     *
     * @return reqVo
     */
    public static JSONObject getReqVo(PayoutsRequest request) {
        // The key names here are the field names sent in the request body, the same three used by
        // the settlement query.
        JSONObject reqVo = new JSONObject();
        reqVo.put("version", request.getVersion());
        reqVo.put("requestNo", request.getRequestNo());
        reqVo.put("merchId", request.getMerchId());
        return reqVo;
    }
}
