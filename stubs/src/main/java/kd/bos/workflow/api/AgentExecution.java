// Stand-in for the host's workflow API: the execution handed to a workflow plug-in.
package kd.bos.workflow.api;

import java.util.Map;

public interface AgentExecution {
    String getBusinessKey();

    String getEntityNumber();

    FlowElement getCurrentFlowElement();

    void setVariable(String name, Object value);

    /** The variables set so far, by name. */
    Map<String, Object> getVariables();
}
