// Stand-in for the host's unsettle parameters.
package kd.fi.arapcommon.vo;

public class UnSettleParam {
    private boolean unSettleByListOP;
    private boolean unSettleByReturn;
    private boolean redSettleRecord;

    public boolean isUnSettleByListOP() {
        return unSettleByListOP;
    }

    public void setUnSettleByListOP(boolean unSettleByListOP) {
        this.unSettleByListOP = unSettleByListOP;
    }

    public boolean isUnSettleByReturn() {
        return unSettleByReturn;
    }

    public boolean isRedSettleRecord() {
        return redSettleRecord;
    }
}
