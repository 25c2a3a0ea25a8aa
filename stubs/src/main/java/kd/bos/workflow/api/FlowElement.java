// Stand-in for the host's workflow API: a node of the flow, known by its id.
package kd.bos.workflow.api;

public class FlowElement {
    private final String id;

    public FlowElement(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
