/*
 * Runs a settlement scheme. For each organisation row and each rule row it loads the main and
 * assistant bills the rule selects and passes their entries, in batches, to a settlement service
 * that the subclass picks for the rule's settle relation. schemeSettle holds a mutex on the
 * scheme, creates one settle log, and runs every org and rule pair in a new transaction through
 * doProcess, recording any failure on that pair's log entry. doProcess builds filters and
 * selectors, copies locked amounts into the settlement amount fields, sorts entries by a date and
 * calls the proxied service. The instance field isSubmitSettleMaps is filled by schemeSettle and
 * read per organisation while doProcess runs.
 */
package bip.gwm.ar.mservice;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.EntryEntityDto;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.fi.arapcommon.enums.SettleLogExecStatusEnum;
import kd.fi.arapcommon.enums.SettleRelationEnum;
import kd.fi.arapcommon.enums.SettleTypeEnum;
import kd.fi.arapcommon.helper.ArApHelper;
import kd.fi.arapcommon.helper.MutexLockHelper;
import kd.fi.arapcommon.helper.SystemParameterHelper;
import kd.fi.arapcommon.service.ISchemeSettleService;
import kd.fi.arapcommon.service.SettleServiceProxy;
import kd.fi.arapcommon.service.helper.CommonSettleServiceHelper;
import kd.fi.arapcommon.service.helper.LoadBillForSettleSchemeHelper;
import kd.fi.arapcommon.service.helper.LoadBillForSettleSchemeHelper.EntryInfo;
import kd.fi.arapcommon.service.helper.SettleLogHelper;
import kd.fi.arapcommon.util.StdConfig;
import kd.fi.arapcommon.util.StringUtils;
import kd.fi.arapcommon.vo.BillSettleVO;
import kd.fi.arapcommon.vo.SettleSchemeVO;

public abstract class SchemeSettleService implements ISchemeSettleService
{

    /**
     * Shared by all instances and used for progress messages in doProcess.
     */
    protected static final Log logger = LogFactory.getLog(kd.fi.arapcommon.service.SchemeSettleService.class);

    /**
     * Default number of entries per batch, used when the configuration key schemesettle.batchsize
     * is absent.
     */
    private static final int SETTLE_BATCH_SIZE = 10000;

    /** 单据分录名称下标 */
    private static final Integer entryName_ONE = 1;
    /**
     * Indexes into the entryName varargs of the date resolvers: index 0 is the detail entry name
     * and index 1 the plan entry name.
     */
    private static final Integer entryName_ZERO = 0;
    
    /**
     * Maps an organisation id to its "submit takes part in settlement" parameter value. It is
     * replaced on every schemeSettle call and read by getIsSubmitSettleParam, so doProcess sees
     * the values loaded for the scheme being run.
     */
    private Map<Long, Object> isSubmitSettleMaps = new HashMap<>();

    /**
     * Org rows form the outer loop and rule rows the inner loop, so 2 orgs and 3 rules give 6
     * doProcess calls, each in its own transaction. A failing pair is rolled back and logged
     * without stopping the pairs after it.
     */
    @Override
    public void schemeSettle(DynamicObject scheme) throws KDBizException
    {
        // The set holds only the scheme id, and the same set is passed to the release call so the
        // lock and its release match.
        Set<Long> idSet = new HashSet<>(1);
        idSet.add(scheme.getLong("id"));
        // The lock is on the scheme id, so the same scheme cannot run twice at once. It is
        // released when this method ends, also when it throws.
        MutexLockHelper.requireMutex(scheme.getDataEntityType().getName(), idSet, "settle",
                ResManager.loadKDString("当前方案正在执行智能结算,请稍后重试", "SchemeSettleService_0", "fi-arapcommon", new Object[0]));

        try
        {
            DynamicObjectCollection ruleEntrys = scheme.getDynamicObjectCollection("ruleentry");
            DynamicObjectCollection orgEntrys = scheme.getDynamicObjectCollection("orgentry");

            // 批量查询系统参数
            String schemeEntity = scheme.getDataEntityType().toString();
            // The entity type picks the receivable or payable side, and with it the parameter key
            // read for all organisations.
            boolean isAr = "ar_settlescheme".equals(schemeEntity);
            String paramKey = isAr ? "ar_016" : "ap_016";
            // One id per org row, gathered so the parameter is read in a single batched call
            // rather than once per org and rule.
            List<Long> orgids = orgEntrys.stream().map(e -> e.getLong("org.id")).collect(Collectors.toList());
            // 是否提交后参与结算
            isSubmitSettleMaps = SystemParameterHelper.batchGetAppParameter(isAr, orgids, paramKey);

            // A single log is shared by every org and rule pair, and each pair adds its own entry
            // row through newLogEntry.
            DynamicObject settleLog = SettleLogHelper.newSettleLog4Scheme(scheme, getSettleLogEntity());
            for (DynamicObject orgEntry : orgEntrys)
            {
                for (DynamicObject rule : ruleEntrys)
                {
                    DynamicObject entryLog = null;
                    // requiresNew gives each pair its own transaction, so marking it for rollback
                    // undoes only that pair's settlement.
                    try (TXHandle tx = TX.requiresNew("schemesettle"))
                    {
                        try
                        {
                            DynamicObject org = orgEntry.getDynamicObject("org");
                            long orgId = org.getLong("id");
                            // The entry row is created first so that a failure inside doProcess
                            // can still be written onto it.
                            entryLog = SettleLogHelper.newLogEntry(settleLog, rule.getString("settlerelation"), orgId);
                            doProcess(rule, orgId, entryLog);
                        }
                        catch (Throwable e)
                        {
                            // Catching Throwable also covers errors and the exception rethrown
                            // from a failed batch, so one pair never ends the loops.
                            tx.markRollback();
                            settleLog.set("isexception", Boolean.TRUE);
                            String message = SettleLogHelper.getStackTraceMessage(e);
                            // entryLog is still null when the failure happened before or inside
                            // newLogEntry, for example while reading the org. In that case only
                            // the header flag isexception is set.
                            if (null != entryLog)
                            {
                                // The record count is reset to 0 because the pair's work has been
                                // rolled back.
                                entryLog.set("settlerecordcount", 0);
                                entryLog.set("e_isexception", Boolean.TRUE);
                                // The short field keeps at most the first 250 characters, so a
                                // 1000-character trace is cut to 250 while exceptioninfo_tag keeps
                                // the full text.
                                entryLog.set("exceptioninfo", message.substring(0, Math.min(message.length(), 250)));
                                entryLog.set("exceptioninfo_tag", message);
                            }
                        }
                        finally
                        {
                            // 释放互斥控制
                            CommonSettleServiceHelper.settleReleaseMutexCtrl();
                            // 保存规则日志
                            SettleLogHelper.saveSettleLog4Scheme(settleLog);
                        }
                    }
                }
            }
            // Only the entry rows' e_isexception flags decide the final status. Any flagged row
            // gives FAILED, otherwise DONE.
            DynamicObjectCollection entryEntity = settleLog.getDynamicObjectCollection("entryentity");
            boolean anyMatch = entryEntity.stream().anyMatch(row -> row.getBoolean("e_isexception"));
            if (anyMatch)
            {
                settleLog.set("executestatus", SettleLogExecStatusEnum.FAILED.getValue());
            }
            else
            {
                settleLog.set("executestatus", SettleLogExecStatusEnum.DONE.getValue());
            }
            // The log is already saved after each pair, and this last save adds the end time and
            // the status.
            settleLog.set("endtime", new Date());
            SettleLogHelper.saveSettleLog4Scheme(settleLog);
        }
        finally
        {
            MutexLockHelper.batchRelease(scheme.getDataEntityType().getName(), idSet, "settle");
        }

    }

    // 根据schemeRule组装Filter和Select, 查找这2种数据到list;循环结算
    protected void doProcess(DynamicObject schemeRule, long orgId, DynamicObject entryLog)
    {
        // Settles one rule for one organisation. Entries are settled only when both sides load
        // data; otherwise the method returns without changing the counts on entryLog.
        logger.info("---------进入doProcess方法------------------");
        // 基础字段
        String timeOrder = schemeRule.getString("timeorder");
        String settleRelation = schemeRule.getString("settlerelation");
        String matchFieldInfo = schemeRule.getString("matchfieldinfo");
        String asstbill = schemeRule.getString("asstbill");
        // 过滤条件
        String mainFilter = schemeRule.getString("mainfilter_tag");
        String asstFilter = schemeRule.getString("asstfilter_tag");
        // 排序日期字段，字段来自单据头或分录
        String mainDateSrc = StringUtils.isEmpty(schemeRule.getString("maindatesrc")) ? "bizdate" : schemeRule.getString("maindatesrc");
        String asstDateSrc = StringUtils.isEmpty(schemeRule.getString("asstdatesrc")) ? "bizdate" : schemeRule.getString("asstdatesrc");
        // 匹配字段
        Set<String> mainMatchFields = new HashSet<>(64);
        Set<String> asstMatchFields = new HashSet<>(64);
        List<Map<String, Object>> fieldEntrys = new ArrayList<>(1);
        if (StringUtils.isNotEmpty(matchFieldInfo))
        {
            // matchFieldInfo is a JSON list of maps with mainfield and asstfield keys, each adding
            // one field to each side's set. The parsed list is also handed to the scheme VO as its
            // match field map.
            fieldEntrys = SerializationUtils.fromJsonString(matchFieldInfo, List.class);
            for (Map<String, Object> entry : fieldEntrys)
            {
                String mainField = (String)entry.get("mainfield");
                mainMatchFields.add(mainField);
                String asstField = (String)entry.get("asstfield");
                asstMatchFields.add(asstField);
            }
        }
        // The date source is added so the selectors load the field that sortMainOrAsstVO reads.
        mainMatchFields.add(mainDateSrc);
        asstMatchFields.add(asstDateSrc);
        // Comma-joined in HashSet iteration order, so field order in the selector is not fixed.
        String mainExtraSelector = String.join(",", mainMatchFields);
        String asstExtraSelector = String.join(",", asstMatchFields);

        // Both bill entities come from the settle relation with the MATCH type; the assistant side
        // also receives the rule parameters, including asstbill.
        String mainNumber = LoadBillForSettleSchemeHelper.getMainNumber(settleRelation, SettleTypeEnum.MATCH.getValue());
        String asstNumber =
                LoadBillForSettleSchemeHelper.getAsstNumber(settleRelation, SettleTypeEnum.MATCH.getValue(), new Object[] {timeOrder, orgId, asstExtraSelector, asstFilter, asstbill});
        // 提交是否参与结算
        boolean isSubmitSettle = getIsSubmitSettleParam(orgId, settleRelation);
        // The main side passes five values and the assistant side six, with asstbill placed before
        // isSubmitSettle.
        QFilter mainQFilter = LoadBillForSettleSchemeHelper.buildQFilter(mainNumber, new Object[] {timeOrder, orgId, mainExtraSelector, mainFilter, isSubmitSettle});
        QFilter asstQFilter =
                LoadBillForSettleSchemeHelper.buildQFilter(asstNumber, new Object[] {timeOrder, orgId, asstExtraSelector, asstFilter, asstbill, isSubmitSettle});

        String mainSelector = LoadBillForSettleSchemeHelper.buildSelector(mainNumber, new Object[] {timeOrder, orgId, mainExtraSelector, mainFilter});
        String asstSelector =
                LoadBillForSettleSchemeHelper.buildSelector(asstNumber, new Object[] {timeOrder, orgId, asstExtraSelector, asstFilter, asstbill});
        // Partner data is loaded only for the four cross relations that isLoadPartner checks.
        boolean isLoadPartner = isLoadPartner(settleRelation);
        // 加载单据
        Map<String, List<EntryInfo>> billMainMap =
                LoadBillForSettleSchemeHelper.getBillMapByAsstactId(mainNumber, mainQFilter, isLoadPartner, timeOrder);
        Map<String, List<EntryInfo>> billAsstMap =
                LoadBillForSettleSchemeHelper.getBillMapByAsstactId(asstNumber, asstQFilter, isLoadPartner, timeOrder);

        // Both sides must have entries; if either map is empty, nothing is settled for this org
        // and rule.
        if (billMainMap.size() > 0 && billAsstMap.size() > 0)
        {
            // 结算服务
            AbstractSettleTemplate service = getSettleService(settleRelation);
            // The proxy wraps the service together with entryLog, and every settlement call below
            // goes through the proxy.
            AbstractSettleTemplate serviceProxy = (AbstractSettleTemplate)new SettleServiceProxy().createObj(service, entryLog);

            // 设置结算参数
            SettleSchemeVO schemeVO = new SettleSchemeVO();
            schemeVO.setSettle(true);
            schemeVO.setSchemeSettle(true);

            schemeVO.setMatchFieldMap(fieldEntrys);
            // 设置参数
            int settleParam = 1;
            if ("ar_finarbill".equals(mainNumber) || "cas_recbill".equals(mainNumber))
            {
                settleParam = ArApHelper.getArSettleParam(orgId);
            } else if ("ap_finapbill".equals(mainNumber) || "cas_paybill".equals(mainNumber)) {
                settleParam = ArApHelper.getApSettleParam(orgId);
            }
            schemeVO.setSettleEntryParam(settleParam);

            // Distinct bill ids of every loaded entry on each side, registered for mutex control.
            // schemeSettle releases this control after each pair.
            Set<Long> mainBillIdSet = getBillIdSet(billMainMap);
            Set<Long> asstBillIdSet = getBillIdSet(billAsstMap);
            CommonSettleServiceHelper.settleAddMutexCtrl(mainBillIdSet, mainNumber, asstBillIdSet, asstNumber, false);

            int settleBatchSize = getSettleBatchSize();
            // Bill ids go into sets because many entries share one bill, while entry ids are kept
            // one per entry.
            Set<Object> mainIds = new HashSet<>();
            List<Object> mainEntryIds = new ArrayList<>(settleBatchSize);
            Set<Object> asstIds = new HashSet<>();
            List<Object> asstEntryIds = new ArrayList<>(settleBatchSize);
            Set<Long> countedBillIds = new HashSet<>();
            List<EntryInfo> mainEntryInfos = new ArrayList<>();
            // All groups are flattened into one list per side, so batches can span groups.
            for (String key : billMainMap.keySet())
            {
                mainEntryInfos.addAll(billMainMap.get(key));
            }
            List<EntryInfo> asstEntryInfos = new ArrayList<>();
            for (String key : billAsstMap.keySet())
            {
                asstEntryInfos.addAll(billAsstMap.get(key));
            }
            // countedBillIds counts distinct bills. For example, 3 entries from 2 bills add 2 to
            // maincount and 3 to mainentrycount. The set is cleared and reused for the assistant
            // side.
            for (EntryInfo entryInfo : mainEntryInfos)
            {
                countedBillIds.add(entryInfo.getId());
            }
            // 主单单据数量，分录数量
            entryLog.set("maincount", entryLog.getInt("maincount") + countedBillIds.size());
            entryLog.set("mainentrycount", entryLog.getInt("mainentrycount") + mainEntryInfos.size());
            logger.info("asstactid:" + "," + "maincount.size:" + countedBillIds.size() + "," + "mainentrycount.size:" + mainEntryInfos.size());
            countedBillIds.clear();
            for (EntryInfo entryInfo : asstEntryInfos)
            {
                countedBillIds.add(entryInfo.getId());
            }

            // 从单单据数量，分录数量
            entryLog.set("asstcount", entryLog.getInt("asstcount") + countedBillIds.size());
            entryLog.set("asstentrycount", entryLog.getInt("asstentrycount") + asstEntryInfos.size());
            logger.info("asstcount.size:" + countedBillIds.size() + "," + "asstentrycount.size:" + asstEntryInfos.size());
            countedBillIds.clear();
            // Batches are nested, so every main batch is settled against every assistant batch.
            // For example, with a batch size of 10000, 25000 main entries and 15000 assistant
            // entries give 3 × 2 = 6 batches.
            for (int i = 0, size = mainEntryInfos.size(); i < size; i += settleBatchSize)
            {
                // subList is a view, and the last batch is shorter: 25000 entries with a size of
                // 10000 give 0–10000, 10000–20000 and 20000–25000.
                List<EntryInfo> entryInfos = mainEntryInfos.subList(i, Math.min(size, i + settleBatchSize));
                for (EntryInfo entryInfo : entryInfos)
                {
                    // Main ids are gathered once per main batch and kept through every assistant
                    // batch. They are cleared only after the inner loop ends.
                    mainIds.add(entryInfo.getId());
                    mainEntryIds.add(entryInfo.getEntryId());
                }
                for (int j = 0, jsize = asstEntryInfos.size(); j < jsize; j += settleBatchSize)
                {
                    List<EntryInfo> asstEntryInfoSub = asstEntryInfos.subList(j, Math.min(jsize, j + settleBatchSize));
                    for (EntryInfo entryInfo : asstEntryInfoSub)
                    {
                        asstIds.add(entryInfo.getId());
                        asstEntryIds.add(entryInfo.getEntryId());
                    }

                    // Each batch pair joins the org and rule's transaction. A failure marks it
                    // for rollback, with the batches before, and rethrows, which ends the
                    // remaining batches for this org and rule and reaches the outer catch.
                    try (TXHandle tx = TX.required("schemebatchsettle"))
                    {
                        try
                        {
                            // 加载单据
                            DynamicObject[] mainBills = LoadBillForSettleSchemeHelper.getBill(mainNumber, mainSelector, mainIds, mainEntryIds);
                            DynamicObject[] asstBills = LoadBillForSettleSchemeHelper.getBill(asstNumber, asstSelector, asstIds, asstEntryIds);

                            // Match field values are set on the VO before setScheme passes it to
                            // the proxy.
                            schemeVO.setMainFieldValueMap(getMatchFieldMap(mainBills, mainMatchFields, schemeVO));
                            schemeVO.setAsstFieldValueMap(getMatchFieldMap(asstBills, asstMatchFields, schemeVO));

                            // 处理方案结算数据
                            processBillAmt(mainBills, asstBills, settleRelation);
                            serviceProxy.setScheme(schemeVO);

                            List<BillSettleVO> mainListVO = serviceProxy.getMainListVO(mainBills);
                            List<BillSettleVO> asstListVO = serviceProxy.getAsstListVO(asstBills);

                            // 根据排序字段排序
                            sortMainOrAsstVO(mainListVO, mainBills, settleParam, mainDateSrc, timeOrder);
                            sortMainOrAsstVO(asstListVO, asstBills, settleParam, asstDateSrc, timeOrder);
                            // The settlement call uses the AUTO type, while the bill entities were
                            // chosen with the MATCH type.
                            serviceProxy.settleByVO(mainListVO, asstListVO, schemeVO, SettleTypeEnum.AUTO.getValue());
                            // Dropping the references lets the loaded bills be collected before
                            // the next batch loads.
                            mainBills = null;
                            asstBills = null;
                            // 让垃圾回收器回收
                        }
                        catch (Throwable e)
                        {
                            tx.markRollback();
                            throw e;
                        }
                    }
                    // Assistant ids are cleared after each assistant batch so that the next batch
                    // starts empty.
                    asstIds.clear();
                    asstEntryIds.clear();
                }
                mainIds.clear();
                mainEntryIds.clear();
            }
        }
    }

    /**
     * 查询 提交参与结算（系统参数）
     */
    private boolean getIsSubmitSettleParam(long orgId, String settleRelation)
    {
        // Returns true only when the org's parameter is true and the relation is recsettle or
        // appaysettle. If the map has no value for the org, unboxing null throws a
        // NullPointerException, which the first catch prints, and the result stays false.
        boolean isSubmitSettle = false;
        try
        {
            if ((Boolean)isSubmitSettleMaps.get(orgId))
            {
                // 仅在收款冲应收和付款冲应付场景下生效
                if ("recsettle".equals(settleRelation) || "appaysettle".equals(settleRelation))
                {
                    isSubmitSettle = true;
                }
            }

        }
        catch (Exception ex)
        {
            // Any exception leaves the result false after its stack trace is printed.
            ex.printStackTrace();
        }
        catch (Throwable e)
        {
            // 其他错误时按不参与结算处理
            return isSubmitSettle;
        }
        return isSubmitSettle;
    }

    private int getSettleBatchSize()
    {
        // A configured value is parsed as an int; text that is not numeric throws
        // NumberFormatException, which fails the org and rule pair.
        String settleBatchSize = StdConfig.get("schemesettle.batchsize");
        return settleBatchSize == null ? SETTLE_BATCH_SIZE : Integer.parseInt(settleBatchSize);
    }

    private void sortMainOrAsstVO(List<BillSettleVO> vos, DynamicObject[] dos, int settleParam, String dateSrc, String timeOrder)
    {
        // Dates are keyed by entry id. A VO whose entry has no date gets the current time, so it
        // sorts as the newest: last when ascending and first when descending.
        Map<Long, Date> dateMap = getDateMapOfEntryId(dos, settleParam, dateSrc);
        vos.forEach(v -> {
            Long entryId = v.getEntryId();
            v.setSortDate((dateMap.get(entryId) != null) ? dateMap.get(entryId) : new Date());
        });
        // "asc" sorts by ascending date and any other value by descending date. List.sort is
        // stable, so entries with equal dates keep their order.
        vos.sort((o1, o2) -> "asc".equals(timeOrder) ? o1.getSortDate().compareTo(o2.getSortDate()) : o2.getSortDate().compareTo(o1.getSortDate()));
    }

    private Map<Long, Date> getDateMapOfEntryId(DynamicObject[] mains, int settleParam, String dateSrc)
    {
        Map<Long, Date> dateMap;
        // Reads mains[0], so it needs at least one bill. The finance receivable bill uses entry
        // and the finance payable bill uses detailentry, each with planentity; every other entity
        // uses entry.
        String mainEntityName = mains[0].getDataEntityType().getName();
        switch (mainEntityName)
        {
            case "ar_finarbill":
                dateMap = resolveArAndApDateMap(mains, settleParam, dateSrc, "entry", "planentity");
                break;
            case "ap_finapbill":
                dateMap = resolveArAndApDateMap(mains, settleParam, dateSrc, "detailentry", "planentity");
                break;
            default:
                dateMap = resolveRecAndPayDateMap(mains, dateSrc, "entry");
                break;
        }
        return dateMap;
    }

    private Map<Long, Date> resolveArAndApDateMap(DynamicObject[] mains, int settleParam, String dateSrc, String... entryName)
    {
        Map<Long, Date> dateMap = new HashMap<>(8);
        // A dotted source such as "a.b" keeps only "b" and reads it from the entry; a source
        // without a dot is read from the bill header.
        boolean isEntry = dateSrc.contains(".");
        if (isEntry)
        {
            dateSrc = dateSrc.split("\\.")[1];
        }
        String detailentry = entryName[entryName_ZERO];
        String planentry = entryName[entryName_ONE];
        // 按明细结算
        if (1 == settleParam)
        {
            for (DynamicObject main : mains)
            {
                DynamicObjectCollection mainEntrys = main.getDynamicObjectCollection(detailentry);
                for (DynamicObject mainEntry : mainEntrys)
                {
                    String unsettleamt = "e_unsettleamt";
                    if ("detailentry".equals(detailentry))
                    {
                        unsettleamt = "unsettleamt";
                    }
                    BigDecimal unSettleAmt = mainEntry.getBigDecimal(unsettleamt);
                    if (unSettleAmt.compareTo(BigDecimal.ZERO) != 0)
                    {
                        dateMap.put(mainEntry.getLong("id"), isEntry ? mainEntry.getDate(dateSrc) : main.getDate(dateSrc));
                    }
                }
            }
        }
        // 按计划结算
        else
        {
            // Plan mode reads the plan entries and keeps only those with a non-zero
            // unplansettleamt.
            for (DynamicObject main : mains)
            {
                DynamicObjectCollection mainEntrys = main.getDynamicObjectCollection(planentry);
                for (DynamicObject mainEntry : mainEntrys)
                {
                    BigDecimal unSettleAmt = mainEntry.getBigDecimal("unplansettleamt");
                    if (unSettleAmt.compareTo(BigDecimal.ZERO) != 0)
                    {
                        dateMap.put(mainEntry.getLong("id"), isEntry ? mainEntry.getDate(dateSrc) : main.getDate(dateSrc));
                    }
                }
            }
        }
        return dateMap;
    }

    private Map<Long, Date> resolveRecAndPayDateMap(DynamicObject[] mains, String dateSrc, String... entryName)
    {
        Map<Long, Date> dateMap = new HashMap<>(8);
        boolean isEntry = dateSrc.contains(".");
        if (isEntry)
        {
            dateSrc = dateSrc.split("\\.")[1];
        }
        String entry = entryName[entryName_ZERO];
        // Receipt and payment style bills read e_unsettledamt; as above, entries with a zero
        // amount get no date and so sort with the current time.
        for (DynamicObject main : mains)
        {
            DynamicObjectCollection asstEntrys = main.getDynamicObjectCollection(entry);
            for (DynamicObject asstEntry : asstEntrys)
            {
                BigDecimal unSettleAmt = asstEntry.getBigDecimal("e_unsettledamt");
                if (unSettleAmt.compareTo(BigDecimal.ZERO) != 0)
                {
                    dateMap.put(asstEntry.getLong("id"), isEntry ? asstEntry.getDate(dateSrc) : main.getDate(dateSrc));
                }
            }
        }
        return dateMap;
    }

    /**
     * 结算前处理方案结算数据：将加载到的锁定金额处理到结算数据中
     */
    protected void processBillAmt(DynamicObject[] mains, DynamicObject[] assts, String settleRelation)
    {
        // Reads index 0 of both arrays, so both need at least one bill. Each side is handled
        // separately, and entities other than the two finance bills are left unchanged.
        String mainEntityName = mains[0].getDataEntityType().getName();
        String asstEntityName = assts[0].getDataEntityType().getName();
        if ("ap_finapbill".equals(mainEntityName))
        {
            processApBillAmt(mains);
        }
        else if ("ar_finarbill".equals(mainEntityName))
        {
            processArBillAmt(mains);
        }
        if ("ap_finapbill".equals(asstEntityName))
        {
            processApBillAmt(assts);
        }
        else if ("ar_finarbill".equals(asstEntityName))
        {
            processArBillAmt(assts);
        }
    }

    /**
     * On payable bills, settled fields take the locked amount and unsettled fields take the
     * unlocked amount, on both detail and plan entries. This changes only the loaded objects.
     */
    protected void processApBillAmt(DynamicObject[] objs)
    {
        for (DynamicObject obj : objs)
        {
            DynamicObjectCollection entrys = obj.getDynamicObjectCollection("detailentry");
            for (DynamicObject entry : entrys)
            {
                entry.set("settledamt", entry.get("lockedamt"));
                entry.set("unsettleamt", entry.get("unlockamt"));
            }
            DynamicObjectCollection planEntrys = obj.getDynamicObjectCollection("planentity");
            for (DynamicObject entry : planEntrys)
            {
                entry.set("plansettledamt", entry.get("planlockedamt"));
                entry.set("unplansettleamt", entry.get("unplanlockamt"));
            }
        }
    }

    /**
     * Does the same for receivable bills, whose detail fields carry the e_ prefix.
     */
    protected void processArBillAmt(DynamicObject[] objs)
    {
        for (DynamicObject obj : objs)
        {
            DynamicObjectCollection entrys = obj.getDynamicObjectCollection("entry");
            for (DynamicObject entry : entrys)
            {
                entry.set("e_settledamt", entry.get("e_lockedamt"));
                entry.set("e_unsettleamt", entry.get("e_unlockamt"));
            }
            DynamicObjectCollection planEntrys = obj.getDynamicObjectCollection("planentity");
            for (DynamicObject entry : planEntrys)
            {
                entry.set("plansettledamt", entry.get("planlockedamt"));
                entry.set("unplansettleamt", entry.get("unplanlockamt"));
            }
        }
    }

    /**
     * 是否需要加载往来方
     */
    private boolean isLoadPartner(String settleRelation)
    {
        // True only for the four cross relations between receivable, payable, receipt and payment.
        // The result is passed to the bill loading helper.
        boolean result = false;

        if (SettleRelationEnum.ARAPSETTLE.getValue().equals(settleRelation)
                || SettleRelationEnum.APARSETTLE.getValue().equals(settleRelation)
                || SettleRelationEnum.PAYRECSETTLE.getValue().equals(settleRelation)
                || SettleRelationEnum.RECPAYSETTLE.getValue().equals(settleRelation))
        {
            result = true;
        }

        return result;
    }

    /**
     * The subclass supplies the settlement template for the relation; doProcess wraps it in the
     * proxy.
     */
    protected abstract AbstractSettleTemplate getSettleService(String settleRelation);

    /**
     * The subclass names the entity used for the scheme's settle log.
     */
    protected abstract String getSettleLogEntity();

    private Map<Long, Map<String, Object>> getMatchFieldMap(DynamicObject[] objs, Set<String> matchFields, SettleSchemeVO schemeVO)
    {
        // doProcess always passes a non-null set. The result maps each entry id to its match field
        // values, read from the entry or from the bill header.
        Map<Long, Map<String, Object>> map = null;
        if (null != matchFields)
        {
            map = new HashMap<>();
            for (DynamicObject obj : objs)
            {
                EntityType dataEntityType = (EntityType)obj.getDataEntityType();
                List<EntryEntityDto> entryEntities = EntityTypeUtil.getEntryEntities(dataEntityType);
                // Index 1 of the type's entry entities is used by default, so the type needs at
                // least two. In plan mode the first entry key containing "plan" replaces it.
                String entryKey = entryEntities.get(1).getKey();

                // 计划
                if (schemeVO.getSettleEntryParam() == 2)
                {
                    forLoop: for (EntryEntityDto entryDto : entryEntities)
                    {
                        String key = entryDto.getKey();
                        // 计划结算
                        if (key.contains("plan"))
                        {
                            entryKey = entryDto.getKey();
                            break forLoop;
                        }
                    }
                }
                DynamicObjectCollection entrys = obj.getDynamicObjectCollection(entryKey);
                for (DynamicObject entry : entrys)
                {
                    Map<String, Object> plainDataMap = new HashMap<>();
                    for (String fieldName : matchFields)
                    {
                        // A field starting with the entry key is read from the entry after
                        // removing the key and one separator character. For example, entry key
                        // "entry" and field "entry.x" read "x" from each entry; other fields are
                        // read from the bill header.
                        if (fieldName.startsWith(entryKey))
                        {
                            plainDataMap.put(fieldName, entry.get(fieldName.substring(entryKey.length() + 1)));
                        }
                        else
                        {
                            plainDataMap.put(fieldName, obj.get(fieldName));
                        }
                    }
                    map.put(entry.getLong("id"), plainDataMap);
                }
            }
        }
        return map;
    }

    private boolean isSettleSelf(String settleRelation)
    {

        // True for the six relations that settle bills of one kind against themselves or that are
        // transfers.
        return (SettleRelationEnum.APSELF.getValue().equals(settleRelation) || SettleRelationEnum.PAYTRANS.getValue().equals(settleRelation)
                || SettleRelationEnum.ARSELF.getValue().equals(settleRelation) || SettleRelationEnum.ARTRANSFER.getValue().equals(settleRelation)
                || SettleRelationEnum.PAYSELF.getValue().equals(settleRelation) || SettleRelationEnum.RECSELF.getValue().equals(settleRelation));
    }

    /**
     * 获取单据的id集合，用于互斥控制
     */
    private Set<Long> getBillIdSet(Map<String, List<EntryInfo>> billMap)
    {
        // Distinct bill ids across all groups; a bill with several entries is added once.
        Set<Long> billIdSet = new HashSet<>(8);
        for (Map.Entry<String, List<EntryInfo>> entry : billMap.entrySet())
        {
            List<EntryInfo> value = entry.getValue();
            for (EntryInfo entryInfo : value)
            {
                billIdSet.add(entryInfo.getId());
            }
        }
        return billIdSet;
    }

}
