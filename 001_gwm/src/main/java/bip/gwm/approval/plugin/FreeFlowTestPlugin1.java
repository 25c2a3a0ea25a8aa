/*
 * Runs as a workflow plugin step that turns the current bill into a free-flow process definition.
 * notify loads the bill by its business key, and initProcess stamps a new process with the bill's
 * number, id and type name. initWFAuditTask then builds one countersigned audit task, with
 * decision options from initWFDecisionOptions and the role from getRoleParticipant as its
 * participant, and notify appends it as the next node. The finished process is serialized to JSON
 * and stored as an execution variable keyed by the current flow element.
 */
package bip.gwm.approval.plugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.SubSystemType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.dynprocess.freeflow.WFAuditTask;
import kd.bos.workflow.engine.dynprocess.freeflow.WFBillSetting;
import kd.bos.workflow.engine.dynprocess.freeflow.WFDecisionOption;
import kd.bos.workflow.engine.dynprocess.freeflow.WFParticipantEntity;
import kd.bos.workflow.engine.dynprocess.freeflow.WFParticipantModel;
import kd.bos.workflow.engine.dynprocess.freeflow.WFProcess;
import kd.bos.workflow.engine.dynprocess.freeflow.WFRejectNodesModel;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;

/**
 * 流程图随单走
 */
public class FreeFlowTestPlugin1 implements IWorkflowPlugin {


    @Override
    public void notify(AgentExecution execution) {

        // The business key arrives as a string, so a non-numeric key throws NumberFormatException
        // here before any load happens.
        Long businessKey = Long.valueOf(execution.getBusinessKey());
        String entityNumber = execution.getEntityNumber();
        QFilter filter = new QFilter("id", "=", businessKey);
        // This first load selects only the id field, which is enough to learn the primary key and
        // object type; the next line reloads the complete bill by that key and type name.
        DynamicObject billInfo = BusinessDataServiceHelper.loadSingle(entityNumber, "id", new QFilter[]{filter});
        billInfo = BusinessDataServiceHelper.loadSingle(billInfo.getPkValue(), billInfo.getDynamicObjectType().getName());

        WFProcess wfProcess = initProcess(billInfo);

        WFAuditTask wfAuditTask = initWFAuditTask(wfProcess, "Proc_er_0003CLBXD_UserTask3");  // id为驳回节点
        // The new task becomes the next node after the current one, and its reject option points
        // back at the node id passed above.
        wfProcess.addNextNode(wfAuditTask);

        // The variable name comes from getFreeFlowNodeKey applied to the current element's id, and
        // the value is the whole process as a JSON string.
        execution.setVariable(getFreeFlowNodeKey(execution.getCurrentFlowElement().getId()),
                SerializationUtils.toJsonString(wfProcess));
    }

    /**
     * Builds a countersigned audit task whose only participant is the role from getRoleParticipant.
     * If id is empty, the reject option has no target nodes.
     */
    private WFAuditTask initWFAuditTask(WFProcess wfProcess, String id) {
        WFAuditTask wfAuditTask = new WFAuditTask(wfProcess);
        LocaleString name = new LocaleString();
        // The zh_CN and zh_TW names come from the same resource key, so both locales show the same
        // text, while en_US gets a fixed literal.
        name.put(Lang.zh_CN.name(), ResManager.loadKDString("中心总监", "FreeFlowPlugin_13", SubSystemType.BASE,
                new Object[0]));
        name.put(Lang.zh_TW.name(), ResManager.loadKDString("中心总监", "FreeFlowPlugin_13", SubSystemType.BASE,
                new Object[0]));
        name.put(Lang.en_US.name(), "freeflowAuditTask");
        wfAuditTask.setName(name);
        wfAuditTask.setAllowCoordinate(false);
        wfAuditTask.setAllowTransfer(true);
        wfAuditTask.setCountersigned(true);
        WFParticipantModel participantModel = new WFParticipantModel();
        participantModel.getParticipant().add(getRoleParticipant());
        wfAuditTask.setParticipant(participantModel);
        List<String> rejectNodeIds = new ArrayList<>();
        if (WfUtils.isNotEmpty(id)) {
            rejectNodeIds.add(id);
        }
        List<WFDecisionOption> decisionOptions = initWFDecisionOptions(rejectNodeIds);
        wfAuditTask.setDecisionOptions(decisionOptions);
        // The bill setting carries a desktop form key and a separate mobile form key for this
        // task.
        WFBillSetting billSetting = new WFBillSetting();
        billSetting.setFormKey("er_tripreimbursebill");
        billSetting.setMobilFormKey("er_tripreimbursebill_mob");
        wfAuditTask.setBillSetting(billSetting);
        return wfAuditTask;
    }

    /**
     * Returns exactly two options in order: Consent, the default, with audit type approve, then
     * Reject with audit type reject. Reject gets one reject-node entry per id in rejectNodeIds,
     * all with the same display name. An empty list leaves Reject with no targets, and duplicate
     * ids give duplicate entries.
     */
    private List<WFDecisionOption> initWFDecisionOptions(List<String> rejectNodeIds) {
        List<WFDecisionOption> decisionOptions = new ArrayList<>();
        WFDecisionOption consent = new WFDecisionOption();
        consent.setNumber("Consent");
        consent.setName(new LocaleString("同意"));
        consent.setAuditType("approve");
        consent.setId("1926982376311775235");
        consent.setDefaultDecision(true);
        decisionOptions.add(consent);
        WFDecisionOption reject = new WFDecisionOption();
        reject.setNumber("Reject");
        reject.setName(new LocaleString("驳回"));
        reject.setAuditType("reject");
        reject.setId("1926982376311776259");
        reject.setDefaultDecision(false);
        List<WFRejectNodesModel> rejectOptions = new ArrayList<>();
        for (String rejectNodeId : rejectNodeIds) {
            WFRejectNodesModel rejectNodesModel = new WFRejectNodesModel();
            rejectNodesModel.setItemId(rejectNodeId);
            rejectNodesModel.setName("差旅报销单提交");
            rejectOptions.add(rejectNodesModel);
        }
        reject.setRejectOptions(rejectOptions);
        decisionOptions.add(reject);
        return decisionOptions;
    }

    private WFProcess initProcess(DynamicObject billInfo) {
        billInfo = BusinessDataServiceHelper.loadSingle(billInfo.getPkValue(), billInfo.getDynamicObjectType().getName());
        WFProcess wfProcess = new WFProcess();
        wfProcess.setEntraBill(billInfo.getString("billno"));
        wfProcess.setEntraBillId(billInfo.getString("id"));
        wfProcess.setEntraBillName(new LocaleString(billInfo.getDynamicObjectType().getName()));
        return wfProcess;
    }

    private WFParticipantEntity getCreatorParticipant() {
        WFParticipantEntity participant = new WFParticipantEntity();
        // 参照人员
        participant.setReferencePerson("ENTI_creator"); // 创建人
        // 关系
        participant.setType("relation");
        participant.setPersonRelation("self");
        participant.setReportType("admin_org"); // 行政组织
        return participant;
    }

    private WFParticipantEntity getUsersParticipant() {
        WFParticipantEntity participant = new WFParticipantEntity();
        participant.setType("person");
        participant.setValue("user_alpha,user_beta");
        return participant;
    }

    /**
     * Pairs a fixed role id and display value with ENTI_org as the business organization field.
     */
    private WFParticipantEntity getRoleParticipant() {
        WFParticipantEntity participant = new WFParticipantEntity();
        participant.setRoleId("1928953142288867328");
        participant.setType("role");
        participant.setValue("部门领导");
        participant.setBusinessOrgField("ENTI_org");
        return participant;
    }
}
