/*
 * Operation plugin that, at the end of the operation transaction, sends a settlement request for
 * each selected record that has not settled yet or whose last attempt failed, and writes the
 * response back onto the record. onPreparePropertys loads the fields that endOperationTransaction
 * reads and writes. For each such record a random request serial is stored and the merchants are
 * resolved through BusinessUtils. sendSettlement then builds the request with
 * getDepositSettlementRequest and getReqVO, posts it through OpenApiDemoSm2Utils and maps the JSON
 * reply to a DepositSettlementResponse. The record is saved with SaveServiceHelper.update.
 */
package bip.gwm.scm.settlement.plugin;

import bip.gwm.scm.settlement.entity.DepositSettlementRequest;
import bip.gwm.scm.settlement.entity.DepositSettlementResponse;
import bip.gwm.scm.settlement.entity.QueryBusinesses;
import bip.gwm.scm.settlement.utils.BusinessUtils;
import bip.gwm.scm.settlement.utils.DateConversionUtils;
import bip.gwm.scm.settlement.utils.OpenApiDemoSm2Utils;

import cn.hutool.core.util.RandomUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DepositSettlementPlugin extends AbstractOperationServicePlugIn {

    private static final Logger log = LoggerFactory.getLogger(DepositSettlementPlugin.class);

    /**
     * Without these keys, the entities passed to endOperationTransaction would lack the fields
     * read and set below.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("bip_coreorderno");//交易核心订单号
        e.getFieldKeys().add("bip_payno");//支付凭证号
        e.getFieldKeys().add("bip_paysubno");//支付子单号
        e.getFieldKeys().add("bip_payamount");//应支金额
        e.getFieldKeys().add("bip_settle_status");//结算状态
        e.getFieldKeys().add("bip_settle_date");//结算日期
        e.getFieldKeys().add("bip_settle_amt");//到账金额
        e.getFieldKeys().add("bip_settle_serial");//结算流水号
        e.getFieldKeys().add("bip_req_settle_serial");//请求流水号
        e.getFieldKeys().add("bip_is_settle");//是否结算
        e.getFieldKeys().add("billno");
        e.getFieldKeys().add("bip_corporatename");//经营商户
        e.getFieldKeys().add("bip_settle_desc");//应答描述
        e.getFieldKeys().add("bip_settle_reality");//仿真确认金额
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        String requestNo = "";
        DynamicObject[] dynamicObjects = e.getDataEntities();
        for (DynamicObject dynamicObject : dynamicObjects) {
            try {
                // A record is sent when bip_is_settle is false or its status is F. A record
                // already marked settled with status P or S is skipped, so repeated runs do not
                // resend it.
                if((!dynamicObject.getBoolean("bip_is_settle")) || "F".equals(dynamicObject.getString("bip_settle_status")) ){
                    // Each attempt stores a new 10-character random serial, so a retry after F
                    // goes out under a different request number.
                    requestNo = RandomUtil.randomString(10);
                    dynamicObject.set("bip_req_settle_serial", requestNo);
                    DynamicObject corporate = dynamicObject.getDynamicObject("bip_corporatename");
                    QueryBusinesses businesses = BusinessUtils.getBusinesses(corporate);
                    DynamicObject operateBusiness = businesses.getOperateBusiness();
                    DynamicObject platformMerchants = businesses.getPlatformMerchants();
                    DepositSettlementResponse depositSettlementResponse = sendSettlement(dynamicObject,requestNo, operateBusiness, platformMerchants);
                    String respCode = depositSettlementResponse.getRespCode();
                    // Success needs both the response code LX11C000 and a settle status of P or S.
                    // Any other code or status marks the record F, which makes it eligible again
                    // on the next run. bip_settle_desc is written in both branches.
                    if( "LX11C000".equals(respCode) && ("P".equals(depositSettlementResponse.getSettleStatus()) || "S".equals(depositSettlementResponse.getSettleStatus()))){
                        dynamicObject.set("bip_is_settle", true);
                        dynamicObject.set("bip_settle_status", depositSettlementResponse.getSettleStatus());
                        dynamicObject.set("bip_settle_date", DateConversionUtils.getDateByString(depositSettlementResponse.getSettleDate()));
                        dynamicObject.set("bip_settle_amt", depositSettlementResponse.getSettleAmt());
                        dynamicObject.set("bip_settle_serial", depositSettlementResponse.getSettleSerial());
                    }else{
                        dynamicObject.set("bip_settle_status", "F");
                    }
                    dynamicObject.set("bip_settle_desc", depositSettlementResponse.getRespDesc());
                    SaveServiceHelper.update(dynamicObject);
                }
            }catch (Exception exception){
                throw new RuntimeException("确权失败，原因为:"+exception.getMessage());
            }
        }
    }

    /**
     * Builds the request, converts it to JSON and posts it with the platform merchant. The
     * returned JSON is mapped onto DepositSettlementResponse with hutool JSONUtil, and both
     * request and reply are logged at info level.
     */
    public static DepositSettlementResponse sendSettlement(DynamicObject dynamicObject,  String requestNo, DynamicObject operateBusiness, DynamicObject platformMerchants ){
        // 请求参数
        DepositSettlementRequest depositSettlementRequest = getDepositSettlementRequest(dynamicObject, requestNo, operateBusiness, platformMerchants);

        // 生成公私钥
        OpenApiDemoSm2Utils.generateSm2KeyPair();
        JSONObject reqVO = getReqVO(depositSettlementRequest);

        log.info("sendSettlementReqVo is {}", reqVO);
        // 请求数据
        OpenApiDemoSm2Utils openApiDemoService = new OpenApiDemoSm2Utils();
        JSONObject jsonObject = openApiDemoService.confirmRightsRequest(reqVO, "https://api.cmburl.cn:8065/skt/exima/ver1/jyt-settle",  platformMerchants);
        log.info("sendSettlement is {}", jsonObject);
        return JSONUtil.toBean(jsonObject.toJSONString(), DepositSettlementResponse.class);

    }

    /**
     * 结算请求入参
     */
    public static DepositSettlementRequest getDepositSettlementRequest(DynamicObject dynamicObject, String requestNo, DynamicObject operateBusiness, DynamicObject platformMerchants){
        // merchId comes from the platform merchant, while subMerchId and subStoreId come from the
        // operating merchant below, so both merchants must be non-null.
        String  merchId = platformMerchants.getString("bip_unify_merchant"); //业务平台统一商户号
        String orderId = ""; // 交易核心订单号
        String subOrderId = "";
        BigDecimal settleAmt = null;
        String subMerchId = ""; // 业务平台分店费用中心或销售公司-二级商户号
        String subStoreId = ""; // 业务平台门店-二级商户门店号
        DepositSettlementRequest depositSettlementRequest = new DepositSettlementRequest();
        depositSettlementRequest.setVersion("2.0");
        orderId = dynamicObject.getString("bip_payno");
        subOrderId = dynamicObject.getString("bip_paysubno");
        // The amount sent is bip_settle_reality, not bip_payamount. It is rounded to two places
        // half up, so 12.345 becomes 12.35 and 12.344 becomes 12.34; a null value throws at the
        // setScale call.
        settleAmt = dynamicObject.getBigDecimal("bip_settle_reality");
        depositSettlementRequest.setRequestNo(requestNo);
        depositSettlementRequest.setMerchId(merchId);
        depositSettlementRequest.setOrderId(orderId);
        depositSettlementRequest.setSubOrderId(subOrderId);
        depositSettlementRequest.setSettleAmt(settleAmt.setScale(2, RoundingMode.HALF_UP));
        //  确认权、发货入参仅提供业务平台商户号、门店号、费用中心或销售分公司，无二级商户号和门店号的信息。
        subStoreId = operateBusiness.getString("bip_platform_code"); // 业务平台门店-二级商户门店号
        subMerchId = operateBusiness.getString("bip_unify_merchant"); // 业务平台分店费用中心或销售公司-二级商户号
        depositSettlementRequest.setSubMerchId(subMerchId);
        depositSettlementRequest.setSubStoreId(subStoreId);
        return depositSettlementRequest;
    }

    /**
     * Copies the request into a fastjson object under the wire names. settleNote is only added
     * when non-null and non-empty, and getDepositSettlementRequest does not set it, so requests
     * built here omit that key.
     */
    public static JSONObject getReqVO(DepositSettlementRequest depositSettlement) {
        JSONObject reqVo = new JSONObject();
        reqVo.put("version", depositSettlement.getVersion());
        reqVo.put("requestNo", depositSettlement.getRequestNo());
        reqVo.put("merchId", depositSettlement.getMerchId());
        reqVo.put("orderId", depositSettlement.getOrderId());
        reqVo.put("subOrderId", depositSettlement.getSubOrderId());
        reqVo.put("settleAmt", depositSettlement.getSettleAmt());
        if(depositSettlement.getSettleNote() != null && !depositSettlement.getSettleNote().isEmpty()){
            reqVo.put("settleNote", depositSettlement.getSettleNote());
        }
        reqVo.put("subMerchId", depositSettlement.getSubMerchId());
        reqVo.put("subStoreId", depositSettlement.getSubStoreId());
        return  reqVo;
    }
}
