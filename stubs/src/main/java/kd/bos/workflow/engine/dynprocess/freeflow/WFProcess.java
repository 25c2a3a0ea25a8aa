// Stand-in for the host's workflow API: a free-flow process plan for one bill.
package kd.bos.workflow.engine.dynprocess.freeflow;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

public class WFProcess {
    private String entraBill;
    private String entraBillId;
    private LocaleString entraBillName;
    private final List<WFAuditTask> nodes = new ArrayList<>();

    public String getEntraBill() {
        return entraBill;
    }

    public void setEntraBill(String entraBill) {
        this.entraBill = entraBill;
    }

    public String getEntraBillId() {
        return entraBillId;
    }

    public void setEntraBillId(String entraBillId) {
        this.entraBillId = entraBillId;
    }

    public LocaleString getEntraBillName() {
        return entraBillName;
    }

    public void setEntraBillName(LocaleString entraBillName) {
        this.entraBillName = entraBillName;
    }

    /** Appends the task after the nodes added so far. */
    public void addNextNode(WFAuditTask task) {
        nodes.add(task);
    }

    public List<WFAuditTask> getNodes() {
        return nodes;
    }
}
