/*
 * Scheduled task that loads ar_invoice bills from the last month that contain material ZFW00001
 * and have a non-empty invoice number. It drops invoices already named as the source of an
 * ar_finarbill and pushes each remaining one into a new ar_finarbill. Each generated bill gets its
 * payproperty set and is then saved, submitted and audited in turn, and the outcome is logged.
 */
package bip.gwm.synchronize;

import bip.base.common.utils.OperationResultUtil;
import bip.base.common.utils.PushUtil;
import bip.gwm.feishu.kd.ABillServiceHelper;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.IBillView;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncInvoicePush extends AbstractTask {

    private static final String invoiceFormId = "ar_invoice";
    private static final String finarBillFormId = "ar_finarbill";
    private static final Logger log = LoggerFactory.getLogger(SyncInvoicePush.class);
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        LocalDateTime currentDateTime = LocalDateTime.now();
        // minusMonths clamps to the last valid day, so a run on the 31st following a 30-day month
        // starts the window on the 30th.
        LocalDateTime oneMonthAgo = currentDateTime.minusMonths(1);
        // Both bounds are converted through the system default zone, so the window follows the
        // server's clock.
        Date nowDate = Date.from(currentDateTime.atZone(ZoneId.systemDefault()).toInstant());
        Date beforeDate = Date.from(oneMonthAgo.atZone(ZoneId.systemDefault()).toInstant());
        log.info("当前时间{}，一个月前时间{}",nowDate,beforeDate);
        // 查询近一个月内包含物料 ZFW00001 且已有发票号的开票单
        DynamicObject material = BusinessDataServiceHelper.loadSingle("bd_material", new QFilter("number", "=", "ZFW00001").toArray());
        // The bizdate bounds are inclusive, and only the listed fields are loaded, so anything
        // else read from these objects later would be missing.
        DynamicObject[] invoices = BusinessDataServiceHelper.load(invoiceFormId, "invoiceno,invoicecode,billno,entry.e_material,org", new QFilter("entry.e_material", "=", material.getPkValue()).and(new QFilter("bizdate",">=",beforeDate)).and(new QFilter("bizdate","<=",nowDate)).and(new QFilter("invoiceno","!=",null).and(new QFilter("invoiceno","!=",""))).toArray());

        List<String> invoiceNumberList = Arrays.stream(invoices).map(bill -> bill.getString("billno")).collect(Collectors.toList());
        log.info("查询到的押金置换的开票单为{}",invoiceNumberList);
        DynamicObject[] pushedBills = BusinessDataServiceHelper.load(finarBillFormId, "sourcebillno,billno", new QFilter("sourcebillno","in",invoiceNumberList).toArray());
        List<String> existsInvoicePushNumberList = Arrays.stream(pushedBills).map(bill -> bill.getString("sourcebillno")).collect(Collectors.toList());
        // removeAll drops every occurrence of an already-pushed bill number, so a rerun does not
        // push the same invoice twice.
        invoiceNumberList.removeAll(existsInvoicePushNumberList);
        log.info("去掉已下推的开票单为：{}",invoiceNumberList);
        if (invoices.length > 0) {
            // Only the first invoice's organization is logged; each push below uses its own
            // invoice's organization.
            log.info("结算组织为{}",invoices[0].getDynamicObject("org").getPkValue());
        }
        for (String invoiceBillno : invoiceNumberList) {
            for (DynamicObject invoiceObj : invoices) {
                // Bill numbers are matched back to their loaded objects, and every object with a
                // matching number is pushed.
                if(invoiceObj.getString("billno").equals(invoiceBillno)){
                    log.info("开票单编码为{}进行下推操作",invoiceBillno);
                    ConvertOperationResult pushResult = PushUtil.DoPush(invoiceFormId, (Long) invoiceObj.getPkValue(), finarBillFormId, (Long)invoiceObj.getDynamicObject("org").getPkValue(),null,true);
                    if(!pushResult.isSuccess()){
                        // Throwing here stops the remaining invoices for this run. Bills pushed
                        // before the failure stay and are filtered out on the next run.
                        throw new RuntimeException("生成暂估应收单失败"+pushResult.getMessage());
                    }
                    Set<Object> tarIds = pushResult.getTargetBillIds();
                    for (Object tarId : tarIds) {
                        IBillView billView = (IBillView) ABillServiceHelper.createModifyView(finarBillFormId, (Long)tarId);
                        billView.getModel().setItemValueByNumber("payproperty","BD-0006");
                        OperationResult operationResult = ABillServiceHelper.saveOperate(billView);
                        // Submit runs only after a successful save, and audit only after a
                        // successful submit, so a failure stops the chain at that step.
                        if(operationResult.isSuccess()){
                            operationResult = billView.invokeOperation("submit");
                            if(operationResult.isSuccess()){
                                operationResult = billView.invokeOperation("audit");
                            }
                        }
                        // Shows the result of the last step run: audit, or the failed submit or save.
                        log.info("下推单据结果为{}",OperationResultUtil.handleErrorMsg(operationResult));
                    }
                }
            }
        }
    }
}
