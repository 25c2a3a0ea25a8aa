// Stand-in for the host's workflow API: a plug-in called by the workflow engine.
package kd.bos.workflow.engine.extitf;

import kd.bos.workflow.api.AgentExecution;

public interface IWorkflowPlugin {
    default void notify(AgentExecution execution) {
    }

    /** The name of the variable under which the engine keeps a flow element's free-flow plan. */
    default String getFreeFlowNodeKey(String elementId) {
        return "freeflow_" + elementId;
    }
}
