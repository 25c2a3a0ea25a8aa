/*
 * Runs receivable and payable settlement, and its reversal, as a template. The final settle and
 * settleByVO methods run inside a transaction, call the subclass's doSettle, stamp manual settle
 * dates, log, and run afterSettle, extension callbacks and control services before and after.
 * unSettle rebuilds settle-record VOs from stored records, locks the bills involved, flips amounts
 * for red-blue offsets and lets subclasses restore main and assistant bills. It then deletes the
 * records and updates related auto-settle records. The scheme field is overwritten by each settle
 * call and read by processResultList, so one instance should not run two settlements at once.
 */
package bip.gwm.ar.mservice;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.arapcommon.enums.SettleRelationEnum;
import kd.fi.arapcommon.excecontrol.ExecCtrlHelper;
import kd.fi.arapcommon.helper.BizExtendHelper;
import kd.fi.arapcommon.service.helper.CommonSettleServiceHelper;
import kd.fi.arapcommon.service.helper.SettleLogHelper;
import kd.fi.arapcommon.service.helper.SettleRecordOpHelper;
import kd.fi.arapcommon.vo.BillSettleVO;
import kd.fi.arapcommon.vo.SettleRecordEntryVO;
import kd.fi.arapcommon.vo.SettleRecordVO;
import kd.fi.arapcommon.vo.SettleSchemeVO;
import kd.fi.arapcommon.vo.UnSettleParam;

public abstract class AbstractSettleTemplate {
    protected static final Log logger = LogFactory.getLog(kd.fi.arapcommon.service.AbstractSettleTemplate.class);

    /**
     * Scheme of the latest settle or settleByVO call, or of setScheme. processResultList reads it,
     * so it must be set before that method runs. unSettle uses its own local scheme and leaves
     * this field unchanged.
     */
    protected SettleSchemeVO scheme;

    /**
     * 结算
     * @param mains
     * @param assts
     */
    public final void settle(DynamicObject[] mains, DynamicObject[] assts, SettleSchemeVO schemeObj, String settleType){
        // If either side is null or empty, the call ends before a transaction is opened, so
        // nothing is logged or settled.
        if(mains == null || mains.length <= 0){
            return;
        }
        if(assts == null || assts.length <= 0){
            return;
        }
        // TX.required joins the caller's transaction or starts one. Any Throwable marks it for
        // rollback and is rethrown, so a failure in any later step, including callbacks and
        // validators, undoes the whole settlement.
        try (TXHandle tx = TX.required("settle")) {
            try {
                logger.info("----settle结算开始----");
                long start = System.currentTimeMillis();
                // From here on the field and the argument are the same object, so
                // setSettleRelation and setSettle below also change the caller's scheme.
                scheme = schemeObj;
                scheme.setSettleRelation(this.getSettleRelation());
                List<BillSettleVO> mainList = this.getMainListVO(mains);
                List<BillSettleVO> asstList = this.getAsstListVO(assts);
                schemeObj.setSettle(true);
                SettleLogHelper.logBeginSettle(mainList, asstList, this.getSettleRelation(), scheme, settleType);
                // The conversions may drop bills, so settlement runs only when both sides still
                // have VOs. Otherwise the begin log is written, but no settle records or timing
                // log follow.
                if (mainList.size() != 0 && asstList.size() != 0) {
                    // The control service is called with TRUE before settling and again with FALSE
                    // afterwards, inside afterSettleValidator, so the two calls bracket doSettle.
                    ExecCtrlHelper.execCustomizeCtrlService("SZJK-PRE-0003", null,
                            new Object[]{mainList, asstList, Boolean.TRUE});
                    List<SettleRecordVO> resultList = this.doSettle(mainList, asstList, scheme, settleType);
                    // Dates are overwritten before the records are logged and passed to
                    // afterSettle, so both see the manual settle date.
                    this.processResultList(resultList);
                    SettleLogHelper.logSettleRecord(resultList);
                    this.afterSettle(resultList, scheme);
                    BizExtendHelper.invokeAfterSettleCallback(resultList, scheme);
                    this.afterSettleValidator(mainList, asstList, scheme);
                    long end = System.currentTimeMillis();
                    logger.info("----settle结算结束----耗时(ms):" + (end - start));
                }
            } catch (Throwable e) {
                tx.markRollback();
                logger.error(e);
                throw e;
            }
        }
    }

    /**
     * Settles bills that are already VOs. Unlike settle, it skips afterSettleValidator and its
     * prepayment checks and calls only the FALSE control service afterwards. It also logs the
     * records before processResultList changes their dates.
     */
    public final void settleByVO(List<BillSettleVO> mainList , List<BillSettleVO> asstList, SettleSchemeVO scheme, String settleType){
        if(mainList == null || asstList == null || mainList.size() <= 0 || asstList.size() <= 0){
            return;
        }
        try (TXHandle tx = TX.required("settleByVO")) {
            try {
                logger.info("----settleByVO结算开始----");
                long start = System.currentTimeMillis();
                this.scheme = scheme;
                scheme.setSettleRelation(this.getSettleRelation());
                SettleLogHelper.logBeginSettle(mainList, asstList, this.getSettleRelation(), this.scheme, settleType);
                ExecCtrlHelper.execCustomizeCtrlService("SZJK-PRE-0003", null,
                        new Object[] {mainList, asstList, Boolean.TRUE});
                List<SettleRecordVO> resultList = doSettle(mainList, asstList, this.scheme, settleType);
                SettleLogHelper.logSettleRecord(resultList);
                this.processResultList(resultList);
                this.afterSettle(resultList, scheme);
                BizExtendHelper.invokeAfterSettleCallback(resultList, scheme);
                ExecCtrlHelper.execCustomizeCtrlService("SZJK-PRE-0003", null,
                        new Object[] {mainList, asstList, Boolean.FALSE});
                long end = System.currentTimeMillis();
                logger.info("----settle结算结束----耗时(ms):"+(end-start));
            } catch (Throwable t) {
                tx.markRollback();
                logger.error(t);
                throw t;
            }
        } catch (Throwable t){
            logger.error(t);
            throw t;
        }
    }

    protected void processResultList(List<SettleRecordVO> resultList){
        // Only manual schemes with a settle date are rewritten. Automatic settlement keeps the
        // dates chosen by doSettle, and a null or empty list is left as it is.
        if (ObjectUtils.isEmpty(resultList) || !scheme.isManual() || scheme.getSettleDate() == null) {
            return;
        }
        // 手工核销生成的核销记录，核销日期与手工核销日期相同
        for (SettleRecordVO vo : resultList) {
            vo.setSettleDate(scheme.getSettleDate());
        }
    }

    /**
     * 根据主单单据，获取核销单单据信息
     * @param mains
     * @return
     */
    protected abstract List<BillSettleVO> getMainListVO(DynamicObject[] mains);

    protected abstract List<BillSettleVO> getAsstListVO(DynamicObject[] assts);

    /**
     * A SettleSchemeVO argument is returned as the same instance, modified. Any other value,
     * including null, yields a fresh scheme. Either way the result is marked as a settle scenario.
     */
    protected SettleSchemeVO getSettleSchemeVO(Object settleScheme){
        SettleSchemeVO scheme = new SettleSchemeVO();
        if (settleScheme instanceof SettleSchemeVO){
            scheme = (SettleSchemeVO)settleScheme;
        }
        //核销场景
        scheme.setSettle(true);
        return scheme;
    }

    protected  abstract List<SettleRecordVO> doSettle(List<BillSettleVO> mainList , List<BillSettleVO> asstList, SettleSchemeVO scheme, String settleType);

    protected abstract void afterSettle(List<SettleRecordVO> resultList , SettleSchemeVO scheme);

    /**
     * Only the list-operation flag is set; every other UnSettleParam field keeps its default.
     */
    public final void unSettle(DynamicObject[] results, boolean unSettleByListOP){
        UnSettleParam param = new UnSettleParam();
        param.setUnSettleByListOP(unSettleByListOP);
        this.unSettle(results, param);
    }

    /**
     *  反结算，结算记录反结算并删除结算记录；设置当前实体对应的数据的核销状态
     *  若反核销本身为红蓝对冲，则结算金额需要转正
     * @param results
     */
    public void unSettle(DynamicObject[] results, UnSettleParam param){
        if(results == null){
            return;
        }
        try (TXHandle tx = TX.required("unsettle")) {
            try {
                logger.info("----unSettle反结算开始----");
                // The subclass turns each stored record into one VO. All their entries are then
                // flattened into one list for locking and for assistant-bill handling.
                List<SettleRecordVO> srList = new ArrayList<>(64);
                for(DynamicObject result : results){
                    SettleRecordVO settleRecordVO = this.getSettleRecordVO(result);
                    srList.add(settleRecordVO);
                }
                List<SettleRecordEntryVO> srEntryList = new ArrayList<>();
                for (SettleRecordVO srVO : srList) {
                    srEntryList.addAll(srVO.getEntrys());
                }
                //反核销加锁
                unsettleAddLock(srList, srEntryList);
                SettleSchemeVO scheme = new SettleSchemeVO();
                //非结算场景
                scheme.setSettle(false);
                SettleRecordVO srVO = srList.get(0);
                // Only the first record decides. If its main payable amount and total settled
                // amount have opposite signs, it is a red-blue offset: payable 100 and settled -30
                // give -3000, which is below zero. In that case every record's total and local
                // total and every entry's amounts are negated, and the scheme is treated as
                // settling.
                if(srVO.getMainPayableAmt().multiply(srVO.getTotalSettleAmt()).compareTo(BigDecimal.ZERO) < 0){
                    scheme.setSettle(true);
                    for (SettleRecordVO settleRecordVO : srList) {
                        settleRecordVO.setTotalSettleAmt(settleRecordVO.getTotalSettleAmt().negate());
                        settleRecordVO.setLocalTotalSettleamt(settleRecordVO.getLocalTotalSettleamt().negate());
                    }
                    for (SettleRecordEntryVO settleRecordEntryVO : srEntryList) {
                        settleRecordEntryVO.setSettleAmt(settleRecordEntryVO.getSettleAmt().negate());
                        settleRecordEntryVO.setLocalSettleAmt(settleRecordEntryVO.getLocalSettleAmt().negate());
                    }
                }
                // The relation, the BOTP-only flag (autoSettleType "1") and the reversal flags
                // come from the first record or from param and apply to every record in the batch.
                scheme.setSettleRelation(srVO.getSettleRela());
                scheme.setOnlyByBotp("1".equals(srVO.getAutoSettleType()));
                scheme.setUnSettleByListOP(param.isUnSettleByListOP());
                scheme.setUnSettleByReturn(param.isUnSettleByReturn());
                SettleLogHelper.logUnSettle(srList, scheme);
                // Main bills are handled in one batch call. The default implementation does
                // nothing, so subclasses that restore main bills override it.
                this.batchDisposeMainBill(srList, scheme);
                // Assistant bills are restored except when this service's relation is pay-settle
                // and the first record's bill type is "ApFin_prepay_BT_S"; then only the main
                // bills are handled.
                if(!SettleRelationEnum.APPAYSETTLE.getValue().equals(getSettleRelation()) || !"ApFin_prepay_BT_S".equals(srList.get(0).getBillType())){
                    this.disposeAsstBill(srEntryList, scheme);
                }

                // Records flagged as red settle records are kept. All others are deleted before
                // the auto-settle types are updated.
                if(!param.isRedSettleRecord()){
                    SettleRecordOpHelper.deleteSettleRecord(results);
                }

                //根据autoSettleType设置为手工取消自动结算
                this.updateAutoSettleType(results, param);

                // The callbacks and the post-unsettle control service see the VOs with any negated
                // amounts.
                BizExtendHelper.invokeAfterSettleCallback(srList, scheme);
                ExecCtrlHelper.execCustomizeCtrlService("SZJK-PRE-0004", null, new Object[]{srList});
                logger.info("----unSettle反结算结束----");
            } catch (Exception ex){
                tx.markRollback();
                logger.error(ex);
                throw ex;
            }
        }
    }

    /**
     * Runs only for list-operation reversals. From reversed records whose autosettletype is "1",
     * it gathers main bill ids and all entry bill ids, loads matching ap_settlerecord records and
     * sets their autosettletype to "4" in one update.
     */
    private void updateAutoSettleType(DynamicObject[] results, UnSettleParam param){
        if(param.isUnSettleByListOP()){
            Set<Long> mainbillids = new HashSet<>(8);
            Set<Long> asstBillIds = new HashSet<>(8);

            Set<DynamicObject> recordSet = Arrays.stream(results).filter(e->"1".equals(e.getString("autosettletype"))).collect(Collectors.toSet());
            for (DynamicObject record : recordSet) {
                mainbillids.add(record.getLong("mainbillid"));
                asstBillIds.addAll(record.getDynamicObjectCollection("entry").stream().map(e->e.getLong("billid")).collect(Collectors.toSet()));
            }

            // Both filters apply. A loaded record must match one of the main ids and have an entry
            // with one of the assistant ids, so pairs that were never reversed together can also
            // match.
            DynamicObject[] records = BusinessDataServiceHelper.load("ap_settlerecord","autosettletype", new QFilter[]{new QFilter("mainbillid","in",mainbillids) , new QFilter("entry.billid" , "in" , asstBillIds)});

            for (DynamicObject record : records) {
                record.set("autosettletype","4");
            }
            SaveServiceHelper.update(records);
        }
    }

    /**
     * 根据反核销数据获取核销记录vo
     * @param result
     * @return
     */
    protected  abstract SettleRecordVO getSettleRecordVO(DynamicObject result);

    /**
     * 反结算，主账单处理
     * @param settleRecord
     * @param scheme
     */
    public abstract void disposeMainBill(final SettleRecordVO settleRecord , final SettleSchemeVO scheme);

    /**
     * 反结算，辅助账单处理
     * @param resultEntryList
     * @param scheme
     */
    public abstract void disposeAsstBill(final List<SettleRecordEntryVO> resultEntryList , final SettleSchemeVO scheme);

    /**
     * 获取核销类型
     * @return
     */
    protected abstract String getSettleRelation();

    /**
     * 需要批量分摊核销金额时，重写此方法
     *
     * @param voList
     * @param scheme
     */
    protected void batchDisposeMainBill(List<SettleRecordVO> voList, SettleSchemeVO scheme) {}

    protected void setScheme(SettleSchemeVO scheme){
        this.scheme = scheme;
    }

    /**
     * The entity of the first record and of the first entry is used for all ids, so each side is
     * locked under a single entity. Nothing is locked when either list is empty.
     */
    private void unsettleAddLock(List<SettleRecordVO> srList, List<SettleRecordEntryVO> srEntryList) {
        if (ObjectUtils.isEmpty(srList) || ObjectUtils.isEmpty(srEntryList)) {
            return;
        }
        String mainBillEntity = srList.get(0).getBillEntity();
        Set<Long> mainBillIds = srList.stream().map(SettleRecordVO::getMainBillId).collect(Collectors.toSet());
        String asstBillEntity = srEntryList.get(0).getBillEntity();
        Set<Long> asstBillIds = srEntryList.stream().map(SettleRecordEntryVO::getBillId).collect(Collectors.toSet());
        CommonSettleServiceHelper.settleAddMutexCtrlInTX(mainBillIds, mainBillEntity, asstBillIds, asstBillEntity, false);
    }

    /**
     * Runs after the callbacks inside the transaction, so a control service that throws rolls back
     * the settlement. For BOTP-only schemes, prepayment auto-settle goes to 0072, write-off
     * relations to 0073 and pay or receipt settle relations to 0074, each with the assistant bill
     * ids. The 0003 call with FALSE always runs.
     */
    private void afterSettleValidator(List<BillSettleVO> mainList, List<BillSettleVO> asstList,
                                      SettleSchemeVO settleScheme) {
        boolean premAutoSettle = settleScheme.isPremAutoSettle();
        boolean onlyByBotp = settleScheme.isOnlyByBotp();
        String settleRelation = settleScheme.getSettleRelation();
        Set<Long> asstIdSet = asstList.stream().map(bill -> bill.getId()).collect(Collectors.toSet());
        //预收预付关联生单
        if (onlyByBotp) {
            if (premAutoSettle) {
                //生成预收单校验
                ExecCtrlHelper.execCustomizeCtrlService("SZJK-PRE-0072", null, new Object[] {asstIdSet});
            } else if(SettleRelationEnum.ARWRITEOFF.getValue().equals(settleRelation) || SettleRelationEnum.APWRITEOFF.getValue().equals(settleRelation)){
                //生成预付单后会走到核销逻辑
                ExecCtrlHelper.execCustomizeCtrlService("SZJK-PRE-0073", null, new Object[] {asstIdSet, settleRelation});
            }else if(SettleRelationEnum.APPAYSETTLE.getValue().equals(settleRelation) || SettleRelationEnum.RECSETTLE.getValue().equals(settleRelation)){
                //生成收款单/付款单后会走到收款/付款后结算逻辑
                ExecCtrlHelper.execCustomizeCtrlService("SZJK-PRE-0074", null, new Object[] {asstIdSet, settleRelation});
            }
        }
        //核销关联生单
        ExecCtrlHelper.execCustomizeCtrlService("SZJK-PRE-0003", null, new Object[] {mainList, asstList, Boolean.FALSE});
    }
}
