// Stand-in for the host's workflow API: a simple execution for running workflow plug-ins.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.api.FlowElement;

public class WorkflowExecution implements AgentExecution {
    private final String businessKey;
    private final String entityNumber;
    private final FlowElement currentFlowElement;
    private final Map<String, Object> variables = new LinkedHashMap<>();

    public WorkflowExecution(String businessKey, String entityNumber, String elementId) {
        this.businessKey = businessKey;
        this.entityNumber = entityNumber;
        this.currentFlowElement = new FlowElement(elementId);
    }

    @Override
    public String getBusinessKey() {
        return businessKey;
    }

    @Override
    public String getEntityNumber() {
        return entityNumber;
    }

    @Override
    public FlowElement getCurrentFlowElement() {
        return currentFlowElement;
    }

    @Override
    public void setVariable(String name, Object value) {
        variables.put(name, value);
    }

    @Override
    public Map<String, Object> getVariables() {
        return variables;
    }
}
