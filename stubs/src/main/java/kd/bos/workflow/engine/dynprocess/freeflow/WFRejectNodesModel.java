// Stand-in for the host's workflow API: a node a reject decision can send the bill back to.
package kd.bos.workflow.engine.dynprocess.freeflow;

public class WFRejectNodesModel {
    private String itemId;
    private String name;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
