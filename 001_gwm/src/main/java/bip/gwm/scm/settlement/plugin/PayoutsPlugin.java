/*
 * Operation plugin that requests a withdrawal for each selected record that is settled and not yet
 * paid out, or whose last withdrawal failed, and records the outcome. onPreparePropertys loads the
 * needed fields. endOperationTransaction resolves the merchants through BusinessUtils, stores a
 * fresh random request serial, calls sendPayouts and saves the record with
 * SaveServiceHelper.update. sendPayouts builds the request with getPayoutRequest and getReqVo and
 * posts it through OpenApiDemoSm2Utils with the platform merchant.
 */
package bip.gwm.scm.settlement.plugin;

import bip.gwm.scm.settlement.entity.PayoutsRequest;
import bip.gwm.scm.settlement.entity.PayoutsResponse;
import bip.gwm.scm.settlement.entity.QueryBusinesses;
import bip.gwm.scm.settlement.utils.BusinessUtils;
import bip.gwm.scm.settlement.utils.OpenApiDemoSm2Utils;

import cn.hutool.core.util.RandomUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSONObject;

import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PayoutsPlugin extends AbstractOperationServicePlugIn {

    private static final Logger log = LoggerFactory.getLogger(PayoutsPlugin.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("bip_req_payouts_serial");//请求流水号
        e.getFieldKeys().add("bip_withdrawal_status");//提现状态
        e.getFieldKeys().add("bip_withdrawal_amount");//提现金额
        e.getFieldKeys().add("bip_withdrawal_time");//回调时间
        e.getFieldKeys().add("bip_resp_serial");//回调流水号
        e.getFieldKeys().add("bip_is_payouts");//是否提现
        e.getFieldKeys().add("bip_settle_status");//结算状态
        e.getFieldKeys().add("bip_corporatename");//经营商户
        e.getFieldKeys().add("bip_settle_reality");//仿真确认金额
        e.getFieldKeys().add("bip_settle_amt");//确权清分金额
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        DynamicObject[] dynamicObjects = e.getDataEntities();
        for (DynamicObject dynamicObject : dynamicObjects) {
            //未提现且已结算，或提现失败时，发起提现
            if((!dynamicObject.getBoolean("bip_is_payouts")) && "S".equals(dynamicObject.getString("bip_settle_status")) || "F".equals(dynamicObject.getString("bip_withdrawal_status"))){
                // 获取经营商户
                DynamicObject corporate = dynamicObject.getDynamicObject("bip_corporatename");
                // No catch surrounds this block, so an exception from the merchant lookup or the
                // remote call propagates out of endOperationTransaction as is, and the remaining
                // records are not processed.
                QueryBusinesses businesses = BusinessUtils.getBusinesses(corporate);
                DynamicObject operateBusiness = businesses.getOperateBusiness();
                DynamicObject platformMerchants = businesses.getPlatformMerchants();
                String requestNo = RandomUtil.randomString(10);
                // The serial must be stored before sendPayouts, because getPayoutRequest reads
                // bip_req_payouts_serial from the record rather than taking requestNo as an
                // argument.
                dynamicObject.set("bip_req_payouts_serial", requestNo);
                PayoutsResponse payoutsResponse = sendPayouts(dynamicObject, operateBusiness, platformMerchants);
                String respCode = payoutsResponse.getRespCode();
                // Success sets bip_is_payouts and clears an earlier F. Failure sets the status to F,
                // so the condition above retries the record with a new serial on the next run.
                if( "LX11C000".equals(respCode)){
                    dynamicObject.set("bip_is_payouts", true);
                    dynamicObject.set("bip_withdrawal_status", "");
                }else{
                    dynamicObject.set("bip_withdrawal_status", "F");
                }
                SaveServiceHelper.update(dynamicObject);
            }
        }
    }

    /**
     * Generates SM2 keys, then builds and logs the request. It posts the request with the platform
     * merchant, logs the raw reply and maps it onto PayoutsResponse with hutool JSONUtil.
     */
    public static PayoutsResponse sendPayouts( DynamicObject dynamicObject, DynamicObject operateBusiness, DynamicObject platformMerchants){
        OpenApiDemoSm2Utils.generateSm2KeyPair();
        PayoutsRequest request = getPayoutRequest(dynamicObject, operateBusiness, platformMerchants);
        OpenApiDemoSm2Utils openApiDemoService = new OpenApiDemoSm2Utils();
        JSONObject reqVo = getReqVo(request);
        log.info("sendPayoutReqVo is {}", reqVo);
        JSONObject jsonObject = openApiDemoService.confirmRightsRequest(reqVo, "https://api.cmburl.cn:8065/skt/exima/ver1/withdraw", platformMerchants);
        log.info("sendPayouts is {}", jsonObject);
        return JSONUtil.toBean(jsonObject.toJSONString(), PayoutsResponse.class);
    }

    public static PayoutsRequest getPayoutRequest(DynamicObject dynamicObject, DynamicObject operateBusiness, DynamicObject platformMerchants){
        String subStoreId = operateBusiness.getString("bip_platform_code");
        operateBusiness.getString("bip_unify_merchant");
        // The account number sent comes from the bankaccountnumber field of the operating
        // merchant's bip_bank_account, and subStoreId from its bip_platform_code. merchId comes
        // from the platform merchant.
        DynamicObject bankAccount = operateBusiness.getDynamicObject("bip_bank_account");
        PayoutsRequest request = new PayoutsRequest();
        request.setRequestNo(dynamicObject.getString("bip_req_payouts_serial"));
        request.setVersion("2.0");
        // The withdrawal amount is bip_settle_amt, the amount written back from the settlement
        // response, not bip_settle_reality. It is rounded to two places half up, so 99.995 becomes
        // 100.00, and a null amount throws here.
        request.setWithdrawAmt(dynamicObject.getBigDecimal("bip_settle_amt").setScale(2, RoundingMode.HALF_UP));
        request.setSubStoreId(subStoreId);
        request.setAccNo(bankAccount.getString("bankaccountnumber"));
        request.setMerchId(platformMerchants.getString("bip_unify_merchant"));
        request.setNotifyUrl("http://203.0.113.10:8022/ierp/kapi/v2/bip/bip_settlement/PayoutsResult");
        return request;
    }

    /**
     * Copies the request into a fastjson object under the wire names, with no optional keys: all
     * seven fields are put on every call.
     */
    public static JSONObject getReqVo(PayoutsRequest request){
        JSONObject reqVo = new JSONObject();
        reqVo.put("version", request.getVersion());
        reqVo.put("requestNo", request.getRequestNo());
        reqVo.put("merchId", request.getMerchId());
        reqVo.put("withdrawAmt", request.getWithdrawAmt());
        reqVo.put("subStoreId", request.getSubStoreId());
        reqVo.put("accNo", request.getAccNo());
        reqVo.put("notifyUrl", request.getNotifyUrl());
        return reqVo;
    }
}
