// Stand-in for the host's loading of bills for scheme settlement: the main and assistant entity of a
// relation, the filter (org, audited bills or submitted too, unsettled amount not zero, the rule's own
// filter), the selector, the unsettled entries grouped by partner, and the bills with only those entries.
// A rule's own filter is stood in as a JSON list of {"field", "cp", "value"} conditions, all of which hold.
package kd.fi.arapcommon.service.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.arapcommon.enums.SettleRelationEnum;
import kd.fi.arapcommon.vo.BillSettleVO;
import standin.Store;
import standin.Values;

public class LoadBillForSettleSchemeHelper {

    /** A bill entry taking part in settlement. */
    public static class EntryInfo {
        private final Long id;
        private final Long entryId;

        public EntryInfo(Long id, Long entryId) {
            this.id = id;
            this.entryId = entryId;
        }

        public Long getId() {
            return id;
        }

        public Long getEntryId() {
            return entryId;
        }
    }

    public static String getMainNumber(String settleRelation, String settleType) {
        return SettleRelationEnum.of(settleRelation).getMainEntity();
    }

    public static String getAsstNumber(String settleRelation, String settleType, Object[] params) {
        return SettleRelationEnum.of(settleRelation).getAsstEntity();
    }

    /** params: timeOrder, orgId, extra selector, rule filter, ..., submit-settle flag (last). */
    public static QFilter buildQFilter(String entity, Object[] params) {
        boolean submitToo = Boolean.TRUE.equals(params[params.length - 1]);
        QFilter filter = new QFilter("org", "=", Values.toLong(params[1]));
        filter.and(submitToo ? new QFilter("billstatus", "in", List.of("B", "C")) : new QFilter("billstatus", "=", "C"));
        filter.and(entryName(entity) + "." + unsettleField(entity), "!=", 0);
        String ruleFilter = params[3] == null ? "" : params[3].toString();
        if (!ruleFilter.isBlank()) {
            for (Object c : JSON.parseArray(ruleFilter)) {
                JSONObject cond = (JSONObject) c;
                filter.and(cond.getString("field"), cond.getString("cp"), cond.get("value"));
            }
        }
        return filter;
    }

    public static String buildSelector(String entity, Object[] params) {
        String entry = entryName(entity);
        String selector = "id,billno,billstatus,org," + partnerField(entity) + ",bizdate," + entry + ".id," + entry + "." + unsettleField(entity);
        return params[2] == null || params[2].toString().isEmpty() ? selector : selector + "," + params[2];
    }

    /** The entries with an unsettled amount of the bills the filter selects, by partner id. */
    public static Map<String, List<EntryInfo>> getBillMapByAsstactId(String entity, QFilter filter, boolean isLoadPartner, String timeOrder) {
        Map<String, List<EntryInfo>> map = new LinkedHashMap<>();
        for (DynamicObject bill : Store.query(entity, filter)) {
            String partner = String.valueOf(bill.getLong(partnerField(entity) + ".id"));
            for (DynamicObject entry : bill.getDynamicObjectCollection(entryName(entity))) {
                if (entry.getBigDecimal(unsettleField(entity)).signum() != 0) {
                    map.computeIfAbsent(partner, k -> new ArrayList<>())
                            .add(new EntryInfo(Values.toLong(bill.getPkValue()), Values.toLong(entry.getPkValue())));
                }
            }
        }
        return map;
    }

    /** The bills, each with only the given entries in its detail entry. */
    public static DynamicObject[] getBill(String entity, String selector, Set<Object> ids, List<Object> entryIds) {
        List<DynamicObject> bills = new ArrayList<>();
        for (Object id : ids) {
            DynamicObject bill = BusinessDataServiceHelper.loadSingle(id, entity);
            if (bill != null) {
                bill.getDynamicObjectCollection(entryName(entity)).removeIf(e -> !entryIds.contains(Values.toLong(e.getPkValue())));
                bills.add(bill);
            }
        }
        return bills.toArray(new DynamicObject[0]);
    }

    /** One settle view per detail entry of the bills: unsettled amount, partner and date. */
    static List<BillSettleVO> listVO(DynamicObject[] bills) {
        List<BillSettleVO> list = new ArrayList<>();
        for (DynamicObject bill : bills) {
            String entity = bill.getDataEntityType().getName();
            Object billType = bill.get("billtype");
            for (DynamicObject entry : bill.getDynamicObjectCollection(entryName(entity))) {
                BillSettleVO vo = new BillSettleVO();
                vo.setId(Values.toLong(bill.getPkValue()));
                vo.setEntryId(Values.toLong(entry.getPkValue()));
                vo.setBillEntity(entity);
                vo.setBillNo(bill.getString("billno"));
                vo.setBillType(billType instanceof DynamicObject ? ((DynamicObject) billType).getString("number") : billType == null ? "" : billType.toString());
                vo.setOrgId(bill.getLong("org.id"));
                vo.setPartnerId(bill.getLong(partnerField(entity) + ".id"));
                vo.setDate(bill.getDate("bizdate"));
                vo.setUnsettleAmt(entry.getBigDecimal(unsettleField(entity)));
                list.add(vo);
            }
        }
        return list;
    }

    /**
     * Adds each entry's settled amount (negative to unsettle) to the first field of each pair and takes
     * it from the second, on the stored bills.
     */
    static void writeBack(String entity, Map<Long, Map<Long, BigDecimal>> amounts, String... pairs) {
        for (Map.Entry<Long, Map<Long, BigDecimal>> bill : amounts.entrySet()) {
            DynamicObject obj = BusinessDataServiceHelper.loadSingle(bill.getKey(), entity);
            if (obj == null) {
                throw new KDBizException(entity + " " + bill.getKey() + " not found");
            }
            for (DynamicObject entry : obj.getDynamicObjectCollection(entryName(entity))) {
                BigDecimal amt = bill.getValue().get(Values.toLong(entry.getPkValue()));
                if (amt != null) {
                    for (int i = 0; i < pairs.length; i += 2) {
                        entry.set(pairs[i], entry.getBigDecimal(pairs[i]).add(amt));
                        entry.set(pairs[i + 1], entry.getBigDecimal(pairs[i + 1]).subtract(amt));
                    }
                }
            }
            SaveServiceHelper.update(obj);
        }
    }

    static String entryName(String entity) {
        return "ap_finapbill".equals(entity) ? "detailentry" : "entry";
    }

    static String unsettleField(String entity) {
        switch (entity) {
            case "ar_finarbill": return "e_unsettleamt";
            case "ap_finapbill": return "unsettleamt";
            case "cas_recbill":
            case "cas_paybill": return "e_unsettledamt";
            default: throw new KDBizException("no settle fields for " + entity);
        }
    }

    static String partnerField(String entity) {
        switch (entity) {
            case "cas_recbill": return "payer";
            case "cas_paybill": return "payee";
            default: return "asstact";
        }
    }
}
