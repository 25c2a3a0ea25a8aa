/*
 * Queries a remote service for the settlement result of records that are not yet settled and
 * writes that result back onto each record. onPreparePropertys loads the fields that the later
 * steps read and set. endOperationTransaction picks each record that still needs a query, resolves
 * the platform merchant from its business company, and calls sendSettlement. sendSettlement builds
 * the request with getDepositSettlementRequest, turns it into a JSON body with getReqVo, posts it
 * through OpenApiDemoSm2Utils and converts the reply into a DepositSettlementResponse. An
 * exception on one record is rethrown out of the loop, so the records after it are not queried.
 */
package bip.gwm.scm.settlement.plugin;

import bip.gwm.scm.settlement.entity.DepositSettlementRequest;
import bip.gwm.scm.settlement.entity.DepositSettlementResponse;
import bip.gwm.scm.settlement.entity.QueryBusinesses;
import bip.gwm.scm.settlement.utils.BusinessUtils;
import bip.gwm.scm.settlement.utils.DateConversionUtils;
import bip.gwm.scm.settlement.utils.OpenApiDemoSm2Utils;

import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 确权清分结果查询
 */
public class QueryDepositSettlementPlugin extends AbstractOperationServicePlugIn {
    private static final Logger log = LoggerFactory.getLogger(QueryDepositSettlementPlugin.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("bip_req_settle_serial");// 清分申请流水号
        e.getFieldKeys().add("bip_settle_serial");// 清分流水号
        e.getFieldKeys().add("bip_settle_status");// 清分状态
        e.getFieldKeys().add("bip_settle_date");// 清分时间
        e.getFieldKeys().add("bip_settle_amt");// 清分金额
        e.getFieldKeys().add("bip_is_settle");// 是否清分
        e.getFieldKeys().add("bip_corporatename");// 业务公司
        e.getFieldKeys().add("bip_settle_desc");// 清分描述信息
        e.getFieldKeys().add("bip_settle_reality");// 是否真实清分
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        DynamicObject[] dynamicObjects = e.getDataEntities();
        for (DynamicObject dynamicObject : dynamicObjects) {
            try {
                // 清分状态不为成功且需要清分时查询
                if (!"S".equals(dynamicObject.getString("bip_settle_status")) && dynamicObject.getBoolean("bip_is_settle")) {
                    DynamicObject corporate = dynamicObject.getDynamicObject("bip_corporatename");
                    QueryBusinesses businesses = BusinessUtils.getBusinesses(corporate);
                    DynamicObject platformMerchants = businesses.getPlatformMerchants();
                    DepositSettlementResponse depositSettlementResponse = sendSettlement(dynamicObject,platformMerchants);
                    // Only this exact response code counts as success. Any other code, including a
                    // missing one, sets the status to "F", while the response description is still
                    // stored below.
                    if ("LX11C000".equals(depositSettlementResponse.getRespCode())) {
                        dynamicObject.set("bip_settle_status", depositSettlementResponse.getSettleStatus());// 清分状态
                        Date settleDate = DateConversionUtils.getDateByString(depositSettlementResponse.getSettleDate());
                        dynamicObject.set("bip_settle_date",settleDate);// 清分时间
                        dynamicObject.set("bip_settle_amt",depositSettlementResponse.getSettleAmt());// 清分金额
                        dynamicObject.set("bip_settle_serial",depositSettlementResponse.getSettleSerial());// 清分流水号
                    } else {
                        dynamicObject.set("bip_settle_status", "F");// 清分状态为失败
                    }
                    dynamicObject.set("bip_settle_desc", depositSettlementResponse.getRespDesc());
                    // The record is saved whether the query succeeded or failed, so a failure
                    // status and its description are kept.
                    SaveServiceHelper.update(dynamicObject);
                }
            } catch (Exception exception) {
                // Only the message of the original exception goes into the new exception.
                throw new RuntimeException("确权查询失败，原因为:" + exception.getMessage());
            }
        }
    }

    /**
     * 发送请求到确权查询
     *
     * @return depositSettlementResponse
     */
    public static DepositSettlementResponse sendSettlement(DynamicObject dynamicObject, DynamicObject platformMerchants) {
        OpenApiDemoSm2Utils.generateSm2KeyPair();
        // 创建请求对象
        DepositSettlementRequest depositSettlementRequest = getDepositSettlementRequest(dynamicObject,platformMerchants);
        // 创建请求报文对象
        JSONObject reqVo = getReqVo(depositSettlementRequest);
        log.info("sendSettlementReqVo is {}", reqVo);
        OpenApiDemoSm2Utils openApiDemoService = new OpenApiDemoSm2Utils();
        // The platform merchant record goes along with the request body, so the call uses the
        // merchant resolved from the record's business company.
        JSONObject jsonObject = openApiDemoService.confirmRightsRequest(reqVo, "https://api.cmburl.cn:8065/skt/exima/ver1/jyt-settle", platformMerchants);
        log.info("querySendSettlement is {}", jsonObject);
        // The fastjson reply is written back to a string and parsed by Hutool into the response
        // bean. A reply without a code gives a null respCode, which fails the equals check in the
        // caller.
        return JSONUtil.toBean(jsonObject.toJSONString(), DepositSettlementResponse.class);
    }

    /**
     * 获取确权清分查询状态请求对象
     *
     * @return DepositSettlementRequest
     */
    public static DepositSettlementRequest getDepositSettlementRequest(DynamicObject dynamicObject, DynamicObject platformMerchants) {
        DepositSettlementRequest depositSettlementRequest = new DepositSettlementRequest();
        depositSettlementRequest.setVersion("2.0");// 版本号
        // The query finds the earlier settlement request by the application serial stored on the
        // record. The version is fixed at "2.0".
        depositSettlementRequest.setRequestNo(dynamicObject.getString("bip_req_settle_serial"));// 请求序列号
        depositSettlementRequest.setMerchId(platformMerchants.getString("bip_unify_merchant"));// 分行内部商户号
        return depositSettlementRequest;
    }

    /**
     * 将确权清分查询请求对象转换为报文数据对象
     *
     * @return reqVo
     */
    public static JSONObject getReqVo(DepositSettlementRequest depositSettlementRequest) {
        // The key names here are the field names sent in the request body.
        JSONObject reqVo = new JSONObject();
        reqVo.put("version", depositSettlementRequest.getVersion());
        reqVo.put("requestNo", depositSettlementRequest.getRequestNo());
        reqVo.put("merchId", depositSettlementRequest.getMerchId());
        return reqVo;
    }
}
