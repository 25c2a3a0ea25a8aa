/*
 * Answers a withdrawal result callback and writes no data. The raw request data is converted into
 * PayoutsResultRequest, and its requestNo is matched against bip_req_payouts_serial on
 * bip_clearing. A missing record yields LX11C993. A status other than "S" yields LX11CXXX. For
 * "S", the stored settlement amount is compared with trnAmt and gives LX11C000 or LX11C997.
 */
package bip.gwm.scm.settlement.api;

import bip.gwm.scm.settlement.entity.PayoutsResultRequest;
import bip.gwm.scm.settlement.entity.PayoutsResultResponse;
import bip.gwm.scm.settlement.enums.PayoutResponseEnum;

import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.service.context.ServiceApiContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApiController(value = "scm", desc = "定金结算提现")
public class PayoutsResult {
    private final static Logger log = LoggerFactory.getLogger(PayoutsResult.class);
    private String Cangqiongip = System.getProperty("Cangqiongip");

    /**
     * The request is rebuilt from the context's raw data via fastjson then hutool, not taken from
     * the bound parameter.
     */
    @ApiPostMapping(value = "/PayoutsResult", desc = "提现通知")
    public CustomApiResult<@ApiResponseBody("提现通知") PayoutsResultResponse> payoutsResultAction(@ApiRequestBody(value = "保存数据", required = true) @NotNull @Valid PayoutsResultRequest data) {
        Object body = ServiceApiContext.getRequest().getData();
        Map<String, String> headers = ServiceApiContext.getRequest().getRequestHeaders();
        log.info("支付接口报文：{}", body);
        log.info("支付接口报文her{}", headers);
        String jsonString = JSON.toJSONString(body);
        PayoutsResultRequest request = JSONUtil.toBean(jsonString, PayoutsResultRequest.class);


        PayoutsResultResponse payoutsResultResponse = new PayoutsResultResponse();
        String requestNo = request.getRequestNo();
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("bip_clearing",
                new QFilter("bip_req_payouts_serial", "=", requestNo).toArray());
        log.info("查询到的dy{}", dynamicObject);
        if (dynamicObject == null) {
            payoutsResultResponse.setRespCode(PayoutResponseEnum.LX11C993.getCode());
            payoutsResultResponse.setRespDesc(PayoutResponseEnum.LX11C993.getDesc());
        } else {
            // The full bill is reloaded by primary key, and the key is cast to Long.
            DynamicObject[] bills = BusinessDataServiceHelper.load(new Long[]{(Long) dynamicObject.getPkValue()}, MetadataServiceHelper.getDataEntityType("bip_clearing"));
            log.info("提现返回类{}", request);
            if ("S".equals(request.getStatus())) {
                // Both amounts are rounded to two places HALF_UP before compareTo, so settle
                // 100.004 and trnAmt "100" match. A null settle amount or trnAmt throws outside
                // any catch.
                BigDecimal settleAmt = bills[0].getBigDecimal("bip_settle_amt");
                settleAmt = settleAmt.setScale(2, RoundingMode.HALF_UP);
                String trnAmt = request.getTrnAmt();
                BigDecimal trnAmtDecimal = new BigDecimal(trnAmt).setScale(2, RoundingMode.HALF_UP);
                // 判断 settleAmt 是否等于 trnAmtDecimal
                int comparisonResult = settleAmt.compareTo(trnAmtDecimal);

                if (comparisonResult == 0) {
                    // settleAmt 和 trnAmtDecimal 相等
                    payoutsResultResponse.setRespCode(PayoutResponseEnum.LX11C000.getCode());
                    payoutsResultResponse.setRespDesc(PayoutResponseEnum.LX11C000.getDesc());
                } else {
                    // settleAmt 和 trnAmtDecimal 不相等
                    payoutsResultResponse.setRespCode(PayoutResponseEnum.LX11C997.getCode());
                    payoutsResultResponse.setRespDesc(PayoutResponseEnum.LX11C997.getDesc());
                }

            } else {
                // This covers every status other than exactly "S", including a null status.
                payoutsResultResponse.setRespCode(PayoutResponseEnum.LX11CXXX.getCode());
                payoutsResultResponse.setRespDesc(PayoutResponseEnum.LX11CXXX.getDesc());
            }
        }


        return CustomApiResult.success(payoutsResultResponse);
    }


}
