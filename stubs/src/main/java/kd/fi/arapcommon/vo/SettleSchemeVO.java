// Stand-in for the host's settle parameters of one settle call (flags, relation, match fields, result pks).
package kd.fi.arapcommon.vo;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class SettleSchemeVO {
    private boolean settle;
    private boolean schemeSettle;
    private boolean onlyByBotp;
    private boolean onlyByCoreBill;
    private boolean claim;
    private boolean manual;
    private boolean premAutoSettle;
    private boolean diffCurrencySettle;
    private boolean unSettleByListOP;
    private boolean unSettleByReturn;
    private int settleEntryParam = 1;
    private String settleRelation;
    private Date settleDate;
    private List<Object> recordPks;
    private List<Map<String, Object>> matchFieldMap;
    private Map<Long, Map<String, Object>> mainFieldValueMap;
    private Map<Long, Map<String, Object>> asstFieldValueMap;

    public boolean isSettle() {
        return settle;
    }

    public void setSettle(boolean settle) {
        this.settle = settle;
    }

    public void setSchemeSettle(boolean schemeSettle) {
        this.schemeSettle = schemeSettle;
    }

    public boolean isOnlyByBotp() {
        return onlyByBotp;
    }

    public void setOnlyByBotp(boolean onlyByBotp) {
        this.onlyByBotp = onlyByBotp;
    }

    public boolean isOnlyByCoreBill() {
        return onlyByCoreBill;
    }

    public boolean isClaim() {
        return claim;
    }

    public boolean isManual() {
        return manual;
    }

    public boolean isPremAutoSettle() {
        return premAutoSettle;
    }

    public boolean isDiffCurrencySettle() {
        return diffCurrencySettle;
    }

    public boolean isUnSettleByListOP() {
        return unSettleByListOP;
    }

    public void setUnSettleByListOP(boolean unSettleByListOP) {
        this.unSettleByListOP = unSettleByListOP;
    }

    public boolean isUnSettleByReturn() {
        return unSettleByReturn;
    }

    public void setUnSettleByReturn(boolean unSettleByReturn) {
        this.unSettleByReturn = unSettleByReturn;
    }

    public int getSettleEntryParam() {
        return settleEntryParam;
    }

    public void setSettleEntryParam(int settleEntryParam) {
        this.settleEntryParam = settleEntryParam;
    }

    public String getSettleRelation() {
        return settleRelation;
    }

    public void setSettleRelation(String settleRelation) {
        this.settleRelation = settleRelation;
    }

    public Date getSettleDate() {
        return settleDate;
    }

    public List<Object> getRecordPks() {
        return recordPks;
    }

    public void setRecordPks(List<Object> recordPks) {
        this.recordPks = recordPks;
    }

    public List<Map<String, Object>> getMatchFieldMap() {
        return matchFieldMap;
    }

    public void setMatchFieldMap(List<Map<String, Object>> matchFieldMap) {
        this.matchFieldMap = matchFieldMap;
    }

    public Map<Long, Map<String, Object>> getMainFieldValueMap() {
        return mainFieldValueMap;
    }

    public void setMainFieldValueMap(Map<Long, Map<String, Object>> mainFieldValueMap) {
        this.mainFieldValueMap = mainFieldValueMap;
    }

    public Map<Long, Map<String, Object>> getAsstFieldValueMap() {
        return asstFieldValueMap;
    }

    public void setAsstFieldValueMap(Map<Long, Map<String, Object>> asstFieldValueMap) {
        this.asstFieldValueMap = asstFieldValueMap;
    }
}
