/*
 * Runs no-code process models through NoCodeWorkflowServiceHelper: saving, publishing, triggering,
 * handling tasks, reading status and approval records, and export and import. It also turns models
 * into templates that create models for another app with entity and role names swapped. The model
 * helper builds a "nocode" model on submit with one flow node per approver, each node carrying a
 * title macro and a manager role. The first test follows one model from saving to a completed
 * task, and the second covers templates.
 */
package kd.bos.servicehelper.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.exception.KDBizException;
import kd.bos.workflow.api.model.NodeMacro;
import kd.bos.workflow.api.model.ProcPublishResult;
import kd.bos.workflow.api.model.ProcessModel;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowNode;
import kd.bos.workflow.engine.dynprocess.freeflow.WFProcess;

import org.junit.Test;

/** No-code workflow through NoCodeWorkflowServiceHelper, whose models are kept apart from the others. */
public class NoCodeWorkflowServiceHelperTest {

    /**
     * Nodes are created in approver order with ids n1, n2 and names Step 1, Step 2, and so on.
     */
    static ProcessModel model(String number, String entity, Long... approvers) {
        ProcessModel m = new ProcessModel();
        m.setNumber(number);
        m.setName(number);
        m.setEntityNumber(entity);
        m.setOperation("submit");
        m.setTriggerMode("onCreate");
        m.setProcType("nocode");
        m.setAppId("nc_app");
        m.setProcess(new WFProcess());
        for (int i = 0; i < approvers.length; i++) {
            WFFlowNode n = new WFFlowNode("n" + (i + 1), "Step " + (i + 1), approvers[i]);
            NodeMacro macro = new NodeMacro();
            macro.setType("title");
            macro.setKey("subject");
            macro.setExpression("${billno}");
            n.getMacros().add(macro);
            // createProcessesByTemplates remaps this role prop through its role map.
            n.getProps().put("role", "manager");
            m.getProcess().getNodes().add(n);
        }
        return m;
    }

    @Test
    public void noCodeModelsTriggeringAndTasks() {
        // Two approvers, so the model has two nodes.
        Long modelId = NoCodeWorkflowServiceHelper.saveProcess(model("nc_leave", "nc_leave_bill", 6011L, 6012L));
        // kept apart: the ordinary helper does not see the no-code model
        assertNull(WorkflowServiceHelper.getProcess(modelId));
        assertEquals(modelId, NoCodeWorkflowServiceHelper.getAllProcesses("nocode", "nc_app").get(0).getId());
        // Publishing with null as the second argument succeeds.
        ProcPublishResult r = NoCodeWorkflowServiceHelper.publishProcess(modelId, null);
        assertTrue(r.isSuccess());

        // Triggers by model id for bill 6001 on submit.
        NoCodeWorkflowServiceHelper.tryTriggerProcess(modelId, "6001", "submit");
        NoCodeWorkflowServiceHelper.tryTriggerProcessByTriggerMode("nc_leave_bill", "6002", "onCreate");
        // Only onCreate matches the model's trigger mode, so bill 6003 starts nothing and two
        // instances exist, for 6001 and 6002.
        NoCodeWorkflowServiceHelper.tryTriggerProcessByTriggerMode("nc_leave_bill", "6003", "onDelete");
        assertEquals(2L, NoCodeWorkflowServiceHelper.getNoCodeFlowProcessInstanceCountByProcessCode("nc_leave"));
        // The ordinary helper does not see the no-code instance of bill 6001.
        assertFalse(WorkflowServiceHelper.inProcess("6001"));
        // Approver 6011 of the first node has one task per instance, two in all.
        assertEquals(Integer.valueOf(2), NoCodeWorkflowServiceHelper.getNoCodeFlowTaskCounts("6011").get("toHandle"));

        // Takes the second task of the first page of ten, which belongs to bill 6001, as the
        // business key below shows.
        Long task = NoCodeWorkflowServiceHelper.getNoCodeFlowToHandleTasksByUserId(0, 10, "6011").get(1).getLong("id");
        NoCodeWorkflowServiceHelper.completeTask(task, 6011L, "Consent", "ok", null);
        Long inst = NoCodeWorkflowServiceHelper.findTaskById(task).getProcessInstanceId();
        assertEquals("6001", NoCodeWorkflowServiceHelper.getBusinessKeyByProcessInstanceId(inst));
        // After approver 6011 consents, bill 6001 moves on to the second node.
        assertEquals("Step 2", NoCodeWorkflowServiceHelper.getNoCodeFlowBizProcessStatus(new String[] {"6001"}).get("6001").get(0)
                .getCurrentNodeName());
        assertEquals(1, NoCodeWorkflowServiceHelper.getNoCodeFlowHandledTasksByUserId(0, 10, "6011", null).size());
        assertEquals(1, NoCodeWorkflowServiceHelper.getNoCodeFlowApprovalRecordsFromDetailLog("6001", "nc_leave_bill").size());
        // A model that still has running instances is not deleted.
        assertFalse(NoCodeWorkflowServiceHelper.deleteProcessByModelId(modelId));

        // One title macro per node gives two.
        assertEquals(2, NoCodeWorkflowServiceHelper.getNodeMacros(modelId, "title").size());
        String processJson = JSON.toJSONString(NoCodeWorkflowServiceHelper.getProcess(modelId).getProcess());
        // The same macros can be read from the process JSON, and the second belongs to node n2.
        assertEquals("n2", NoCodeWorkflowServiceHelper.getNodeMacros(processJson, "title").get(1).getNodeId());
        String json = NoCodeWorkflowServiceHelper.getExportedProcessFileContent(modelId);
        // Importing the exported content without the flag maps it back to the same model, while
        // passing true creates a new one.
        Map<String, Object> same = NoCodeWorkflowServiceHelper.importProcessFileContent(json);
        assertEquals(modelId, same.get("modelId"));
        assertEquals(true, NoCodeWorkflowServiceHelper.importProcessFileContent(json, true).get("created"));

        try {
            // An unknown model id throws KDBizException naming the id.
            NoCodeWorkflowServiceHelper.tryTriggerProcess(-5L, "6004", "submit");
            fail();
        } catch (KDBizException e) {
            assertEquals("process model -5 does not exist", e.getMessage());
        }
    }

    @Test
    public void templatesMapEntitiesAndRoles() {
        Long modelId = NoCodeWorkflowServiceHelper.saveProcess(model("nc_expense", "nc_expense_bill", 6111L));
        // Maps each model id to the id of its new template in app nc_app2.
        Map<Long, Long> tpl = NoCodeWorkflowServiceHelper.saveProcessesAsTemplates("nc_app2", Arrays.asList(modelId), null, null);
        Long templateId = tpl.get(modelId);
        assertEquals(1, NoCodeWorkflowServiceHelper.getProcessTemplatesByAppId("nc_app2").size());

        // The unknown template id -1 is skipped, so only one model is created, with entity and
        // role names replaced through the given maps.
        Map<Long, Long> created = NoCodeWorkflowServiceHelper.createProcessesByTemplates("nc_app3", Arrays.asList(templateId, -1L),
                Collections.singletonMap("nc_expense_bill", "nc_trip_bill"), Collections.singletonMap("manager", "boss"));
        assertEquals(1, created.size());
        ProcessModel made = NoCodeWorkflowServiceHelper.getProcess(created.get(templateId));
        assertEquals("nc_trip_bill", made.getEntityNumber());
        assertEquals("boss", made.getProcess().getNodes().get(0).getProps().get("role"));

        NoCodeWorkflowServiceHelper.deleteProcessTemplates(Arrays.asList(templateId));
        assertTrue(NoCodeWorkflowServiceHelper.getProcessTemplatesByAppId("nc_app2").isEmpty());
        // The created model has no instances, so it is deleted.
        assertTrue(NoCodeWorkflowServiceHelper.deleteProcessByModelId(created.get(templateId)));
    }
}
