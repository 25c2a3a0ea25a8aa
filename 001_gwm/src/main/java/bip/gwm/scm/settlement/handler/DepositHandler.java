/*
 * Scheduled task that moves approved clearing bills through four stages, each chosen by a fresh
 * load filtered on bip_is_settle, bip_settle_status, bip_is_payouts and bip_withdrawal_status. The
 * stages are a settlement request, a settlement query, a payout request, and a payout query run
 * through a bill operation. Then it writes back to deposit orders whose clearing bill shows a
 * successful withdrawal. Each stage loads after the earlier stages have saved, so a bill can move
 * through more than one stage in a single run. Pauses of 3 and 5 seconds separate the later
 * stages.
 */
package bip.gwm.scm.settlement.handler;

import bip.base.common.utils.OperationResultUtil;
import bip.gwm.feishu.kd.ABillServiceHelper;
import bip.gwm.scm.settlement.entity.DepositSettlementResponse;
import bip.gwm.scm.settlement.entity.PayoutsResponse;
import bip.gwm.scm.settlement.entity.QueryBusinesses;
import bip.gwm.scm.settlement.plugin.DepositSettlementPlugin;
import bip.gwm.scm.settlement.plugin.PayoutsPlugin;
import bip.gwm.scm.settlement.plugin.QueryDepositSettlementPlugin;
import bip.gwm.scm.settlement.plugin.QueryPayoutsPlugin;
import bip.gwm.scm.settlement.utils.BusinessUtils;
import bip.gwm.scm.settlement.utils.DateConversionUtils;

import cn.hutool.core.util.RandomUtil;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.IBillView;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 确权结算任务
 */
public class DepositHandler extends AbstractTask {
    private static final Logger log = LoggerFactory.getLogger(DepositHandler.class);
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        this.start();
    }

    /**
     * 清分单据的确权、确权查询、提现、提现查询及定金订单反写
     */
    private void start() {
        // One column list serves every load of bip_clearing below, so any field read from or set
        // on the loaded objects must be listed here.
        String selectProperties = "bip_coreorderno,bip_withdrawal_time,bip_payno,bip_paysubno,bip_payamount," +
                "bip_is_settle,billno,bip_withdrawal_amount,bip_corporatename,bip_settle_reality,bip_settle_status," +
                "bip_settle_date,bip_settle_amt,bip_settle_serial,bip_req_settle_serial," +
                "bip_withdrawal_status,bip_is_payouts,bip_req_payouts_serial";
        // Every load of bip_clearing and bip_deposit_order in this run is limited to billstatus C.
        QFilter statusQfilter = new QFilter("billstatus", "=", "C");
        try {
            // Stage 1 takes bills never confirmed; a bill leaves this stage only when saveSettle
            // records a success with flag 0 and sets bip_is_settle.
            DynamicObject[] unconfirmedBills = BusinessDataServiceHelper.load("bip_clearing",
                    selectProperties,
                    new QFilter("bip_is_settle", "=", false).and(statusQfilter).toArray());
            if (unconfirmedBills != null) {
                List<String> unconfirmedBillnos = Arrays.stream(unconfirmedBills).map((dynamicObject) -> dynamicObject.getString("billno")).collect(Collectors.toCollection(LinkedList::new));
                log.info("待确权单据编码为{}", unconfirmedBillnos);
                for (DynamicObject dynamicObject : unconfirmedBills) {
                    DynamicObject corporate = dynamicObject.getDynamicObject("bip_corporatename");
                    // A corporate with no businesses (null) is skipped apart from the log, and the
                    // bill stays in stage 1 for the next run.
                    QueryBusinesses businesses = BusinessUtils.getBusinesses(corporate);
                    log.info("确权单据编码为{}的门店信息为：{}",dynamicObject.get("billno"),businesses);
                    if (businesses != null) {
                        DynamicObject operateBusiness = businesses.getOperateBusiness();
                        DynamicObject platformMerchants = businesses.getPlatformMerchants();
                        // A new random 10-character request number is made for each attempt. It is
                        // stored as bip_req_settle_serial only on success, so a failed attempt's
                        // number is not kept.
                        String requestNo = RandomUtil.randomString(10);
                        DepositSettlementResponse depositSettlementResponse = DepositSettlementPlugin.sendSettlement(dynamicObject, requestNo,operateBusiness,platformMerchants);
                        log.info("单据编码为{}得确权接口返回结果：{}",dynamicObject.getString("billno"),depositSettlementResponse.toString());
                        // Flag 0 marks an initial request, so on success saveSettle also sets
                        // bip_is_settle and stores requestNo.
                        saveSettle(depositSettlementResponse, (Long) dynamicObject.getPkValue(),0,requestNo);
                    }
                }
            }


            // Stage 2 takes confirmed bills whose settlement status is anything other than S,
            // including F from a failed query. They are queried again on every run until the
            // status becomes S.
            DynamicObject[] confirmingBills = BusinessDataServiceHelper.load("bip_clearing",
                    selectProperties,
                    new QFilter("bip_is_settle", "=", true).
                            and(statusQfilter).
                            and(new QFilter("bip_settle_status", "!=", "S")).
                            toArray());
            if (confirmingBills != null) {
                List<String> confirmingBillnos = Arrays.stream(confirmingBills).map((dynamicObject) -> dynamicObject.getString("billno")).collect(Collectors.toCollection(LinkedList::new));
                log.info("确权查询单据编码为{}", confirmingBillnos);
                for (DynamicObject dynamicObject : confirmingBills) {
                    DynamicObject corporate = dynamicObject.getDynamicObject("bip_corporatename");
                    QueryBusinesses businesses = BusinessUtils.getBusinesses(corporate);
                    log.info("确权查询单据编码为{}的门店信息为：{}",dynamicObject.get("billno"),businesses);

                    if (businesses != null) {
                        DynamicObject platformMerchants = businesses.getPlatformMerchants();
                        DepositSettlementResponse depositSettlementResponse = QueryDepositSettlementPlugin.sendSettlement(dynamicObject, platformMerchants);
                        // Flag 1 with a null requestNo updates only status, date, amount, serial
                        // and description. The bill's bip_is_settle and stored request serial stay
                        // as they are.
                        saveSettle(depositSettlementResponse, (Long) dynamicObject.getPkValue(),1,null);
                    }
                }
            }

            // Stage 3 takes bills whose settlement succeeded (S) but whose payout has not been
            // recorded yet.
            DynamicObject[] payoutBills = BusinessDataServiceHelper.load("bip_clearing",
                    selectProperties,
                    new QFilter("bip_is_settle", "=", true).
                            and(statusQfilter).
                            and(new QFilter("bip_settle_status", "=", "S").
                                    and(new QFilter("bip_is_payouts", "=", false))).
                            toArray());
            if (payoutBills != null) {
                List<String> payoutBillnos = Arrays.stream(payoutBills).map((dynamicObject) -> dynamicObject.getString("billno")).collect(Collectors.toCollection(LinkedList::new));
                log.info("提现单据编码为{}", payoutBillnos);
                for (DynamicObject dynamicObject : payoutBills) {
                    DynamicObject corporate = dynamicObject.getDynamicObject("bip_corporatename");
                    QueryBusinesses businesses = BusinessUtils.getBusinesses(corporate);
                    log.info("提现单据编码为{}的门店信息为：{}",dynamicObject.get("billno"),businesses);
                    if (businesses != null) {
                        DynamicObject operateBusiness = businesses.getOperateBusiness();
                        DynamicObject platformMerchants = businesses.getPlatformMerchants();
                        String requestNo = RandomUtil.randomString(10);

                        // The new request number is placed on the in-memory bill passed to
                        // sendPayouts. The same value is saved through the view below only when
                        // the payout succeeds.
                        dynamicObject.set("bip_req_payouts_serial",requestNo);
                        PayoutsResponse payoutsResponse = PayoutsPlugin.sendPayouts(dynamicObject,operateBusiness,platformMerchants);
                        String respCode = payoutsResponse.getRespCode();
                        // Changes are saved through a modify view of the same bill by primary key,
                        // not through the loaded object.
                        IBillView view = (IBillView) ABillServiceHelper.createModifyView("bip_clearing",
                                (Long) dynamicObject.getPkValue());
                        // On success, bip_is_payouts moves the bill to stage 4 and an earlier F is
                        // cleared. On any other code only the withdrawal status becomes F and
                        // bip_is_payouts stays false, so stage 3 sends it again next run.
                        if ("LX11C000".equals(respCode)) {
                            view.getModel().setValue("bip_is_payouts", true);
                            view.getModel().setValue("bip_req_payouts_serial", requestNo);
                            view.getModel().setValue("bip_withdrawal_status", "");
                        } else {
                            view.getModel().setValue("bip_withdrawal_status", "F");
                        }
                        // The save result is only logged, not checked.
                        OperationResult operationResult = ABillServiceHelper.saveOperate(view, true);
                        log.info("提现成功，更新错误日志：{}", OperationResultUtil.handleErrorMsg(operationResult));
                    }
                }
            }

            try {
                // Waits 3 seconds after the payout requests before querying them. An interrupt is
                // rethrown as a RuntimeException, which the outer catch logs, ending the run
                // before the query and deposit stages.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }

            // 已发起提现但提现状态未成功的清分单据，执行提现查询操作
            DynamicObject[] payoutQueryBills = BusinessDataServiceHelper.load("bip_clearing",
                    selectProperties,
                    new QFilter("bip_is_settle", "=", true).
                            and(statusQfilter).
                            and( new QFilter("bip_settle_status", "=", "S").
                                    and(new QFilter("bip_is_payouts","=",true).
                                            and(new QFilter("bip_withdrawal_status","!=","S")))).
                            toArray());
            // Stage 4 takes bills whose payout was sent but whose withdrawal status is not S. Each
            // runs the bill's bip_dbtxcx operation rather than a direct plugin call, and errors
            // are caught per bill so the remaining bills still run.
            if (payoutQueryBills != null) {
                List<String> payoutQueryBillnos = Arrays.stream(payoutQueryBills).map((dynamicObject) -> dynamicObject.getString("billno")).collect(Collectors.toCollection(LinkedList::new));
                log.info("提现查询单据编码为{}", payoutQueryBillnos);
                for (DynamicObject dynamicObject : payoutQueryBills) {
                    IBillView view = (IBillView) ABillServiceHelper.createModifyView("bip_clearing",
                            (Long) dynamicObject.getPkValue());
                    try {
                        OperationResult operationResult = view.invokeOperation("bip_dbtxcx");
                        log.info(OperationResultUtil.handleErrorMsg(operationResult));
                    } catch (Exception e) {
                        log.error("单据异常"+e.getMessage());
                    } finally {
                        // Refreshes and closes the view whether the operation returned or threw.
                        view.updateView();
                        view.close();
                    }
                }
            }

            try {
                // Waits 5 seconds before the deposit-order write-back, with the same interrupt
                // handling as above.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // 定金订单未完成确权或提现，而同编码的清分单据已提现成功时，反写定金订单
            QFilter qFilter = new QFilter("bip_settle_status", "!=", "S").
                    or(new QFilter("bip_withdrawal_status", "!=", "S")).
                    and(statusQfilter);
            // Only billno is loaded, since it is the key used to find the clearing bill with the
            // same number.
            DynamicObject[] depositOrders = BusinessDataServiceHelper.load("bip_deposit_order", "billno", qFilter.toArray());
            if (depositOrders != null) {
                for (DynamicObject dynamicObject : depositOrders) {
                    String billno = dynamicObject.getString("billno");
                    // A matching clearing bill must be in status C with withdrawal status S. An
                    // order with no such bill is left for a later run.
                    DynamicObject[] paidClearingBills = BusinessDataServiceHelper.load("bip_clearing",
                            selectProperties, new QFilter("billno","=",billno).
                                    and(statusQfilter).and(new QFilter("bip_withdrawal_status","=","S")).toArray());
                    if (paidClearingBills != null ) {
                        for (DynamicObject clearingBill : paidClearingBills) {
                            log.info("待弥补的定金订单编码为{}",billno);
                            // Each matching clearing bill is passed in turn, so duplicate billnos
                            // lead to one write-back call per clearing bill.
                            QueryPayoutsPlugin.reverseWriteBill(clearingBill);
                        }
                    }

                }
            }
        } catch (Exception e) {
            // Catches anything thrown outside the stage-4 per-bill try, so a failure in stages 1
            // to 3 or the deposit loop stops every later bill and stage in this run. Only the
            // message is logged.
            log.error("失败返回信息：{}",e.getMessage());
        }
    }

    /**
     * Writes one settlement or settlement-query response onto clearing bill id. Only response code
     * LX11C000 counts as success: it copies the status, the date parsed by DateConversionUtils,
     * the amount and the serial. With flag 0 it also sets bip_is_settle and stores requestNo. The
     * response description is saved in every case. For example, a stage-2 query that returns
     * LX11C000 with status S lets stage 3 pick the bill up in the same run.
     */
    public static void saveSettle(DepositSettlementResponse depositSettlementResponse, Long id, int flag, String requestNo){
        IBillView view = (IBillView) ABillServiceHelper.createModifyView("bip_clearing", id);
        if ("LX11C000".equals(depositSettlementResponse.getRespCode())) {
            if (flag == 0 ) {
                view.getModel().setValue("bip_is_settle", true);
                view.getModel().setValue("bip_req_settle_serial",requestNo);
            }
            view.getModel().setValue("bip_settle_status", depositSettlementResponse.getSettleStatus());
            view.getModel().setValue("bip_settle_date", DateConversionUtils.getDateByString(depositSettlementResponse.getSettleDate()));
            view.getModel().setValue("bip_settle_amt", depositSettlementResponse.getSettleAmt());
            view.getModel().setValue("bip_settle_serial", depositSettlementResponse.getSettleSerial());
        } else {
            // F keeps the bill in stage 2 on later runs, or in stage 1 when bip_is_settle was
            // never set.
            view.getModel().setValue("bip_settle_status", "F");
        }
        view.getModel().setValue("bip_settle_desc", depositSettlementResponse.getRespDesc());
        OperationResult operationResult = ABillServiceHelper.saveOperate(view, true);
        log.info("确权成功，更新错误日志：{}", OperationResultUtil.handleErrorMsg(operationResult));
    }
}
