// Stand-in for the host's workflow API: an audit task node of a free-flow process.
package kd.bos.workflow.engine.dynprocess.freeflow;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

public class WFAuditTask {
    /** Kept without a getter so that serializing the process does not loop back to it. */
    private final WFProcess process;
    private LocaleString name;
    private boolean allowCoordinate;
    private boolean allowTransfer;
    private boolean countersigned;
    private WFParticipantModel participant;
    private List<WFDecisionOption> decisionOptions;
    private WFBillSetting billSetting;

    public WFAuditTask(WFProcess process) {
        this.process = process;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public boolean isAllowCoordinate() {
        return allowCoordinate;
    }

    public void setAllowCoordinate(boolean allowCoordinate) {
        this.allowCoordinate = allowCoordinate;
    }

    public boolean isAllowTransfer() {
        return allowTransfer;
    }

    public void setAllowTransfer(boolean allowTransfer) {
        this.allowTransfer = allowTransfer;
    }

    public boolean isCountersigned() {
        return countersigned;
    }

    public void setCountersigned(boolean countersigned) {
        this.countersigned = countersigned;
    }

    public WFParticipantModel getParticipant() {
        return participant;
    }

    public void setParticipant(WFParticipantModel participant) {
        this.participant = participant;
    }

    public List<WFDecisionOption> getDecisionOptions() {
        return decisionOptions;
    }

    public void setDecisionOptions(List<WFDecisionOption> decisionOptions) {
        this.decisionOptions = decisionOptions;
    }

    public WFBillSetting getBillSetting() {
        return billSetting;
    }

    public void setBillSetting(WFBillSetting billSetting) {
        this.billSetting = billSetting;
    }
}
