/*
 * Turns an audited clearing bill, looked up by bill number, into a receipt bill and drives that
 * receipt through its lifecycle, returning a CustomApiResult. receiptPushDown loads the clearing
 * bill and pushes it down with PushUtil.DoPush. It then opens the first generated receipt in a
 * modify view, fills its bank fields from the merchant's business information, and runs save,
 * submit, audit and receivingrec in that order. A failed push, a missing view or any exception
 * ends in status false, with the message and the bill number as data. handleErrorMsg flattens an
 * OperationResult's messages into that text.
 */
package bip.gwm.scm.settlement.openAPI;

import bip.base.common.utils.PushUtil;
import bip.gwm.feishu.kd.ABillServiceHelper;

import cn.hutool.core.convert.Convert;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReceiptPushDown {
    private static final Logger logger = LoggerFactory.getLogger(ReceiptPushDown.class);
    private static final String _clearing_formId = "bip_clearing";
    private static final String _recbill_formId = "cas_recbill";
    private static final String _business_information = "bip_business_information";


    /**
     * The result always carries billNo as data, so the caller can match the response to its
     * request whether it succeeded or failed.
     */
    public CustomApiResult<@ApiResponseBody("响应") Object> receiptPushDown(@ApiParam("billNo") String billNo){
        CustomApiResult<Object> result = new CustomApiResult<>();

        try {
            //查询清分单
            QFilter filter = new QFilter("billno", "=", billNo);
            // Only clearing bills in status C are matched, so a bill number whose bill is in
            // another status yields no rows and fails the length check below.
            filter.and("billstatus","=","C");
            String selectProperties = "bip_corporatename,bip_customer";
            DynamicObject[] clearingArray = BusinessDataServiceHelper.load(_clearing_formId, selectProperties, filter.toArray());
            // Both zero and several matches throw, and the outer catch turns that into status
            // false with this message.
            if(clearingArray.length != 1){
                throw new RuntimeException("查出的清分单过多或没有查到数据");
            }
            DynamicObject clearingObject = clearingArray[0];
            DynamicObject corporate = clearingObject.getDynamicObject("bip_corporatename");
            corporate.getString("name");
            //下推到回款单
            ConvertOperationResult operationResult = PushUtil.DoPush(_clearing_formId, Convert.toLong(clearingObject.getPkValue()),
                    _recbill_formId, Convert.toLong(corporate.getPkValue()), "", true);
            // A failed push is reported without throwing: the fail message of the first source
            // bill report becomes the result message and is logged.
            if(!operationResult.isSuccess()){
                List<SourceBillReport> billReports = operationResult.getBillReports();
                SourceBillReport billReport = billReports.get(0);
                String failMessage = billReport.getFailMessage();
                logger.error(failMessage);
                result.setStatus(false);
                result.setMessage(failMessage);
                result.setData(billNo);
                return result;
            }
            //获取下推的回款单的ID
            Set<Object> billIds = operationResult.getTargetBillIds();
            // Only the first id in the set of target bills is opened in a modify view.
            IFormView view = ABillServiceHelper.createModifyView(_recbill_formId, Convert.toLong(billIds.toArray()[0]));
            if(view == null){
                logger.error("没有找到要打开的单据");
                result.setStatus(false);
                result.setMessage("没有找到要打开的单据");
                result.setData(billNo);
                return result;
            }
            try {
                //商户信息查询
                QFilter corporateFilter = new QFilter("bip_company", "=", corporate.getPkValue());
                corporateFilter.and("status", "=", "C");//已审核的商户
                corporateFilter.and("enable", "=", "1");//已启用的
                // 方式一： 加载简单的数据包
                String corporateSelect = "bip_bank_account,bip_opening_bank";
                DynamicObject[] businessArray = BusinessDataServiceHelper.load(_business_information, corporateSelect, corporateFilter.toArray());
                if (businessArray.length != 1) {
                    throw new RuntimeException("查出的经营商户信息过多或没有查到数据");
                }
                DynamicObject businessObject = businessArray[0];
                DynamicObject bankAccount = businessObject.getDynamicObject("bip_bank_account");
                // Both base data fields on the receipt are set by primary key, from the business
                // information's bank account and opening bank.
                view.getModel().setItemValueByID("accountbank", bankAccount.getPkValue());
                DynamicObject openingBank = businessObject.getDynamicObject("bip_opening_bank");
                view.getModel().setItemValueByID("payeebank", openingBank.getPkValue());

                OperateOption operateOption = OperateOption.create();
                OperationResult saveResult = view.invokeOperation("save", operateOption);
                // Each step runs only if the previous one succeeded. A failure throws, so the catch
                // below returns status false with its message.
                if(saveResult.isSuccess()){
                    OperationResult submitResult = view.invokeOperation("submit", operateOption);
                    if(submitResult.isSuccess()){
                        OperationResult auditResult = view.invokeOperation("audit", operateOption);
                        if(auditResult.isSuccess()){
                            OperationResult receivingrecResult = view.invokeOperation("receivingrec", operateOption);
                            if(!receivingrecResult.isSuccess()){
                                throw new RuntimeException(handleErrorMsg(receivingrecResult));
                            }
                        }else{
                            throw new RuntimeException(handleErrorMsg(auditResult));
                        }
                    }else{
                        throw new RuntimeException(handleErrorMsg(submitResult));
                    }
                }else{
                    throw new RuntimeException(handleErrorMsg(saveResult));
                }
            }finally {
                view.updateView();
                view.close();
            }
        }catch (Exception e){
            logger.error(e.getMessage());
            result.setStatus(false);
            result.setMessage(e.getMessage());
            result.setData(billNo);
            return result;
        }

        result.setStatus(true);
        result.setData(billNo);
        return result;
    }
    /**
     * Builds one string from the result's top message, then each error or validation message, then
     * the interaction context's simple message when present. The parts are appended without
     * separators, so a message "Save failed" plus a detail "Field required" gives "Save
     * failedField required".
     */
    public static String handleErrorMsg(OperationResult result){
        StringBuilder errMessage = new StringBuilder();
        errMessage.append(result.getMessage());
        for(IOperateInfo errInfo : result.getAllErrorOrValidateInfo()){
            String detailMessage = errInfo.getMessage();
            errMessage.append(detailMessage);
        }
        if(result.getInteractionContext() != null){
            errMessage.append(result.getInteractionContext().getSimpleMessage());
        }
        return errMessage.toString();
    }
}
