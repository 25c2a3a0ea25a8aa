// Stand-in for the host's workflow API: a decision an approver can take on a task.
package kd.bos.workflow.engine.dynprocess.freeflow;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

public class WFDecisionOption {
    private String id;
    private String number;
    private LocaleString name;
    private String auditType;
    private boolean defaultDecision;
    private List<WFRejectNodesModel> rejectOptions;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getAuditType() {
        return auditType;
    }

    public void setAuditType(String auditType) {
        this.auditType = auditType;
    }

    public boolean isDefaultDecision() {
        return defaultDecision;
    }

    public void setDefaultDecision(boolean defaultDecision) {
        this.defaultDecision = defaultDecision;
    }

    public List<WFRejectNodesModel> getRejectOptions() {
        return rejectOptions;
    }

    public void setRejectOptions(List<WFRejectNodesModel> rejectOptions) {
        this.rejectOptions = rejectOptions;
    }
}
