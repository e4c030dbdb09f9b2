/*
 * Drives WorkflowServiceHelper end to end, the way a plug-in would. Each test publishes a process
 * model for its own entity number, submits bills by business key, acts on the running instances,
 * and then checks the result through the helper's own queries. The static helpers are shared steps
 * that must run in order: publish comes before submit, and the test expects submit to start an
 * instance only when a published, enabled definition matches the entity and the operation. task
 * then finds the pending task id that completeTask, transfer and reject calls need. All tests
 * share the engine's state, so each one uses its own entity number and business keys.
 */
package kd.bos.servicehelper.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.workflow.api.BizProcessStatus;
import kd.bos.workflow.api.model.ProcPublishResult;
import kd.bos.workflow.api.model.ProcessModel;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.engine.dynprocess.AddSignInfo;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowNode;
import kd.bos.workflow.engine.dynprocess.freeflow.WFProcess;
import kd.bos.workflow.engine.task.Comment;
import kd.bos.workflow.engine.task.ThirdCommentInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Workflow jobs through WorkflowServiceHelper, as a plug-in calls it. */
public class WorkflowServiceHelperTest {
    /**
     * Current user id in RequestContext before each test. It is put back afterwards because
     * transferCirculateAddSignRemind and taskListsAndCounts switch to another user, and later
     * tests would otherwise run as that user.
     */
    private long userBefore;

    @Before
    public void keepUser() {
        userBefore = RequestContext.get().getCurrUserId();
    }

    @After
    public void restoreUser() {
        RequestContext.get().setCurrUserId(userBefore);
    }

    /** Saves and publishes a model on entity with one node per approver (ids n1, n2, ...); returns the definition id. */
    static Long publish(String entity, String op, Long... approvers) {
        ProcessModel m = new ProcessModel();
        m.setNumber("proc_" + entity);
        m.setName("Process of " + entity);
        m.setEntityNumber(entity);
        m.setOperation(op);
        m.setProcess(new WFProcess());
        // One node per approver, in argument order. So publish(e, op, a, b) gives n1 approved by
        // a, then n2 approved by b. rejectToInnerNode and jumpToNode rely on these ids.
        for (int i = 0; i < approvers.length; i++) {
            m.getProcess().getNodes().add(new WFFlowNode("n" + (i + 1), "Audit " + (i + 1), approvers[i]));
        }
        // Saving returns the model id, and publishing that model returns the definition id. A
        // refused publish, such as a node with no participant, fails the test with the engine's
        // message.
        Long modelId = WorkflowServiceHelper.saveProcess(m);
        ProcPublishResult r = WorkflowServiceHelper.publishProcess(modelId, new HashMap<>());
        assertTrue(r.getMessage(), r.isSuccess());
        return r.getProcDefId();
    }

    /**
     * Triggers the submit operation for each key in turn. The test expects a key whose bill is
     * already in process to throw KDBizException, which stops the loop and reaches the caller.
     */
    static void submit(String entity, String... bills) {
        for (String bk : bills) {
            WorkflowServiceHelper.tryTriggerProcess(bk, "submit", entity, new HashMap<>());
        }
    }

    /**
     * Builds a bare bill whose only property is the primary key id (column fid). For example,
     * bill("wft_j49", 5101) is reported back by canWithdraw under business key "5101".
     */
    static DynamicObject bill(String entity, long id) {
        DynamicObjectType t = new DynamicObjectType(entity);
        DynamicSimpleProperty pk = new DynamicSimpleProperty("id", "fid", Long.class);
        pk.setPrimaryKey(true);
        t.registerProperty(pk);
        return new DynamicObject(t, id);
    }

    /**
     * Pending task of that user on the bill. Tests look it up again at each step instead of
     * keeping it, because what a user has pending depends on where the instance currently stands.
     */
    static Long task(String bk, long user) {
        return WorkflowServiceHelper.getTaskIdByBusinessKeyAndUserId(bk, user);
    }

    @Test
    public void startProcessForBills() {
        publish("wft_j45", "submit", 4511L, 4512L);
        submit("wft_j45", "4501", "4502");
        assertTrue(WorkflowServiceHelper.inProcess("4501"));
        // Two approver nodes. After submit only n1 is active, so the only pending approver on 4502
        // is 4511.
        assertEquals(Arrays.asList(4511L), WorkflowServiceHelper.getApproverByBusinessKey("4502"));
        // another operation starts nothing, a second submit of a bill in process is refused
        WorkflowServiceHelper.tryTriggerProcess("4503", "save", "wft_j45", new HashMap<>());
        assertFalse(WorkflowServiceHelper.inProcess("4503"));
        try {
            submit("wft_j45", "4501");
            fail();
        } catch (KDBizException e) {
            assertTrue(e.getMessage().contains("already in process"));
        }
        // Starts by process number instead of by operation. A known number starts an instance,
        // while an unknown one starts nothing and does not throw.
        WorkflowServiceHelper.tryTriggerProcessByProcNumber("4504", "proc_wft_j45", "wft_j45", new HashMap<>());
        assertTrue(WorkflowServiceHelper.inProcess("4504"));
        WorkflowServiceHelper.tryTriggerProcessByProcNumber("4505", "no_such_proc", "wft_j45", new HashMap<>());
        assertFalse(WorkflowServiceHelper.inProcess("4505"));
        // A free process handed over at start time needs no published model. Its single node has
        // two approvers, so both are pending at once.
        WFProcess free = new WFProcess();
        free.getNodes().add(new WFFlowNode("f1", "Free audit", 4513L, 4514L));
        WorkflowServiceHelper.createProcessAndStart("4506", "submit", "wft_j45", new HashMap<>(), free);
        assertEquals(Arrays.asList(4513L, 4514L), WorkflowServiceHelper.getApproverByBusinessKey("4506"));
    }

    @Test
    public void modelsAndDefinitions() {
        // Version 1 has one node. Adding n2 to the saved model and publishing again gives version
        // 2 under a new definition id.
        Long v1 = publish("wft_j46", "submit", 4611L);
        ProcessModel m = WorkflowServiceHelper.getProcessesByEntityNumber("wft_j46").get(0);
        m.getProcess().getNodes().add(new WFFlowNode("n2", "Audit 2", 4612L));
        WorkflowServiceHelper.saveProcess(m);
        // Publishing accepts a null parameter map here, where publish passes an empty one.
        ProcPublishResult r2 = WorkflowServiceHelper.publishProcess(m.getId(), null);
        assertEquals(2, r2.getVersion());
        // the first version's scheme stays the default until the latest is made default
        submit("wft_j46", "4601");
        assertEquals(v1, WorkflowServiceHelper.getProcessDefinitionInfoByProcInstId(
                WorkflowServiceHelper.getProcessInstanceIdByBusinessKey("4601")).getId());
        // Once the latest version is the default, the next submit runs on version 2, whose
        // definition holds both nodes.
        WorkflowServiceHelper.updateLatestProcessDefaultScheme(m.getId());
        submit("wft_j46", "4602");
        Long inst2 = WorkflowServiceHelper.getProcessInstanceIdByBusinessKey("4602");
        assertEquals(r2.getProcDefId(), WorkflowServiceHelper.getProcessDefinitionInfoByProcInstId(inst2).getId());
        assertEquals(2, WorkflowServiceHelper.getProcElementsByProcDefId(r2.getProcDefId()).size());

        // Disabling the default version 2 lowers the enabled count by exactly one and leaves
        // submit starting nothing. The entity still counts as having a definition.
        long enabled = WorkflowServiceHelper.getEnableProcessCount();
        WorkflowServiceHelper.disableProcess(r2.getProcDefId());
        assertEquals(enabled - 1, WorkflowServiceHelper.getEnableProcessCount());
        submit("wft_j46", "4603");
        assertFalse(WorkflowServiceHelper.inProcess("4603"));
        assertTrue(WorkflowServiceHelper.existProcDefByEntityNumber("wft_j46"));

        // a model with a node nobody approves is not published
        ProcessModel empty = new ProcessModel();
        empty.setNumber("proc_wft_j46_empty");
        empty.setEntityNumber("wft_j46");
        empty.setProcess(new WFProcess());
        empty.getProcess().getNodes().add(new WFFlowNode("n1", "Nobody"));
        // Save and publish in one expression. Failure comes back in the result with a message
        // rather than as an exception.
        ProcPublishResult bad = WorkflowServiceHelper.publishProcess(WorkflowServiceHelper.saveProcess(empty), null);
        assertFalse(bad.isSuccess());
        assertEquals("node Nobody has no participant", bad.getMessage());

        // a deployment exported and imported again is a new version of the same number
        WorkflowServiceHelper.deployModel(WorkflowServiceHelper.getDeployModel(v1));
        // After versions 1 and 2, the import becomes version 3. The test expects an empty version
        // string to return that latest definition.
        assertEquals(3, WorkflowServiceHelper.getProcDefByNumberAndVerson("proc_wft_j46", "").get("version"));
    }

    @Test
    public void completeAndBatchAudit() {
        publish("wft_j47", "submit", 4711L, 4712L);
        submit("wft_j47", "4701", "4702", "4703");
        WorkflowServiceHelper.completeTask(task("4701", 4711L), 4711L, "Consent", "fine");
        // Completing n1 of 4701 leaves only n2's approver, 4712, pending.
        assertEquals(Arrays.asList(4712L), WorkflowServiceHelper.getApproverByBusinessKey("4701"));
        try {
            // The task belongs to 4711, so completing it under another user id is refused and the
            // task stays where it is.
            WorkflowServiceHelper.completeTask(task("4702", 4711L), 4799L, "Consent", "not mine");
            fail();
        } catch (KDBizException e) {
            assertTrue(e.getMessage().contains("not a participant"));
        }
        // Completes by business key and node id instead of task id. Afterwards 4702, like 4701,
        // waits at n2.
        WorkflowServiceHelper.completeTask("4702", "n1", 4711L, "Consent", "by node", true);
        Map<String, Object> param = new HashMap<>();
        param.put("userId", 4712L);
        // Batch audit as 4712: 4701 and 4702 sit at n2 and succeed in list order. 4703 still waits
        // at n1 for 4711, and 4709 was never submitted, so these two land in the fail map.
        Map<String, Object> r = WorkflowServiceHelper.batchAuditByBusinesskeys(Arrays.asList("4701", "4702", "4703", "4709"), param);
        assertEquals(Arrays.asList("4701", "4702"), r.get("success"));
        assertEquals(2, ((Map<?, ?>) r.get("fail")).size());
        // Approving the last node ends the process. 4703 was never approved at n1, so it stays in
        // process.
        assertFalse(WorkflowServiceHelper.inProcess("4701"));
        assertTrue(WorkflowServiceHelper.inProcess("4703"));
    }

    @Test
    public void rejectGoesBackOneNodeAndEndsAtTheFirst() {
        publish("wft_rej", "submit", 4811L, 4812L, 4813L);
        // Approving n1 and n2 and then rejecting at n3 sends the bill back one node, to n2's
        // approver 4812.
        submit("wft_rej", "4801");
        WorkflowServiceHelper.completeTask(task("4801", 4811L), 4811L, "Consent", "ok");
        WorkflowServiceHelper.completeTask(task("4801", 4812L), 4812L, "Consent", "ok");
        WorkflowServiceHelper.completeTask(task("4801", 4813L), 4813L, "Reject", "redo");
        assertEquals(Arrays.asList(4812L), WorkflowServiceHelper.getApproverByBusinessKey("4801"));
        Long t = task("4801", 4812L);
        // From n2 the test expects exactly one node to reject to.
        assertEquals(1, WorkflowServiceHelper.getRejectNodes(t, "Reject").size());
        // reject to an inner node with skipPath: after it the bill comes back to the rejecting node
        WorkflowServiceHelper.rejectToInnerNode(t, 4812L, "Reject", "back to start", Arrays.asList("n1"), true, null);
        // With skipPath, approving n1 again returns the bill straight to n2, the node that
        // rejected.
        WorkflowServiceHelper.completeTask(task("4801", 4811L), 4811L, "Consent", "again");
        assertEquals(Arrays.asList(4812L), WorkflowServiceHelper.getApproverByBusinessKey("4801"));
        // Puts the instance back at n1, which is why 4811 has a task again on the next line.
        WorkflowServiceHelper.jumpToNode(WorkflowServiceHelper.getProcessInstanceIdByBusinessKey("4801"), "n1", "n2");
        // A reject at the first node has no earlier node to go back to, so the instance ends with
        // state rejected.
        WorkflowServiceHelper.completeTask(task("4801", 4811L), 4811L, "Reject", "no");
        assertFalse(WorkflowServiceHelper.inProcess("4801"));
        assertEquals("rejected", WorkflowServiceHelper.getProcessInstancePropertiesByBusinesskey("4801").get("state"));
    }

    @Test
    public void batchAgreeJoinsTheTaskIds() {
        publish("wft_agree", "submit", 4911L);
        submit("wft_agree", "4901", "4902");
        // Two real tasks plus an id that no task has. The log counts 2 agreed and 1 failed, and
        // names the failing id with its reason.
        String log = WorkflowServiceHelper.batchAgreeTaskWithUserId(Arrays.asList(task("4901", 4911L), task("4902", 4911L), 4999999L),
                new LocaleString("agreed"), 4911L);
        assertTrue(log, log.startsWith("agreed 2, failed 1 (4999999: task 4999999 does not exist"));
        assertFalse(WorkflowServiceHelper.inProcess("4902"));
        // An empty list with a null opinion gives zero counts rather than an error.
        assertEquals("agreed 0, failed 0", WorkflowServiceHelper.batchAgreeTaskWithUserId(new ArrayList<>(), null, 4911L));
    }

    @Test
    public void transferCirculateAddSignRemind() {
        publish("wft_j48", "submit", 5011L, 5012L);
        submit("wft_j48", "5001");
        Long t = task("5001", 5011L);
        // Transfer and its withdrawal act as the current user, so the owner 5011 is set here.
        // restoreUser puts the earlier user back.
        RequestContext.get().setCurrUserId(5011L);
        WorkflowServiceHelper.taskTransfer(t, 5013L, new LocaleString("please"), true);
        assertEquals(Arrays.asList(5013L), WorkflowServiceHelper.getApproverByBusinessKey("5001"));
        // Only the user who transferred can withdraw: 5099 is refused, and for 5011 the task
        // returns to the owner.
        assertEquals(false, WorkflowServiceHelper.withdrawTransferTask(t, 5099L).get("success"));
        assertEquals(true, WorkflowServiceHelper.withdrawTransferTask(t, 5011L).get("success"));
        assertEquals(Arrays.asList(5011L), WorkflowServiceHelper.getApproverByBusinessKey("5001"));

        // Circulating to two users creates one task each. It shows up in 5014's to-handle list
        // under category circulation, while an empty user list gives success false.
        Map<String, Object> c = WorkflowServiceHelper.taskCirculate(t, Arrays.asList(5014L, 5015L), new LocaleString("fyi"));
        assertEquals(2, ((List<?>) c.get("taskIds")).size());
        assertEquals("circulation", WorkflowServiceHelper.getToHandleTasksByUserId(0, 10, "5014").get(0).getString("category"));
        assertEquals(false, WorkflowServiceHelper.taskCirculate(t, new ArrayList<>(), null).get("success"));

        // A before-sign puts 5016 ahead of the current approver. Once 5016 consents, the task is
        // back with 5011.
        AddSignInfo sign = new AddSignInfo();
        sign.setType("before");
        sign.getUserIds().add(5016L);
        WorkflowServiceHelper.addSign(t, sign);
        assertEquals(Arrays.asList(5016L), WorkflowServiceHelper.getApproverByBusinessKey("5001"));
        WorkflowServiceHelper.completeTask(task("5001", 5016L), 5016L, "Consent", "signed");
        assertEquals(Arrays.asList(5011L), WorkflowServiceHelper.getApproverByBusinessKey("5001"));

        Long inst = WorkflowServiceHelper.getProcessInstanceIdByBusinessKey("5001");
        // Reminding one instance gives count 1. In the array form, the second id, which no submit
        // created, yields a single fail message.
        assertEquals(1, WorkflowServiceHelper.taskReminders(inst, new LocaleString("hurry")).get("count"));
        assertEquals(1, WorkflowServiceHelper.taskReminders(new Long[] {inst, 5098L}, null).getFailMessages().size());

        // the transferee is no longer a participant when the transfer is withdrawn: the owner comes back beside the others
        submit("wft_j48", "5002");
        Long t2 = task("5002", 5011L);
        WorkflowServiceHelper.taskTransfer(t2, 5013L, "again", false);
        // Replacing the transferred task's participants with 5017 drops 5013. Withdrawing then
        // lists the owner after 5017 instead of replacing it.
        WorkflowServiceHelper.updateParticipant(t2, Arrays.asList(5017L));
        assertEquals(true, WorkflowServiceHelper.withdrawTransferTask(t2, 5011L).get("success"));
        assertEquals(Arrays.asList(5017L, 5011L), WorkflowServiceHelper.getApproverByBusinessKey("5002"));
    }

    @Test
    public void withdrawAbandonSuspend() {
        publish("wft_j49", "submit", 5111L, 5112L);
        submit("wft_j49", "5101", "5102", "5103");
        WorkflowServiceHelper.completeTask(task("5102", 5111L), 5111L, "Consent", "ok");
        // The three bills sort into three lists: 5101, untouched at n1, can be withdrawn; 5102,
        // already past n1, only by abandoning the process; 5109, never submitted, is not in
        // process.
        Map<String, List<String>> can = WorkflowServiceHelper.canWithdraw(new DynamicObject[] {
            bill("wft_j49", 5101), bill("wft_j49", 5102), bill("wft_j49", 5109)});
        assertEquals(Arrays.asList("5101"), can.get(WorkflowServiceHelper.WF_CAN_WITHDRAW));
        assertEquals(Arrays.asList("5102"), can.get(WorkflowServiceHelper.WF_CAN_WITHDRAW_BYABANDONPROC));
        assertEquals(Arrays.asList("5109"), can.get(WorkflowServiceHelper.NOT_IN_PROCESS));
        // Withdrawing ends 5101's process, which is why abandoning it next finds no instance.
        WorkflowServiceHelper.withdraw(bill("wft_j49", 5101));
        assertFalse(WorkflowServiceHelper.inProcess("5101"));

        // the helper resolves the instance id itself; a bill not in process gives none
        try {
            WorkflowServiceHelper.abandonByBusienssKey("5101");
            fail();
        } catch (KDBizException e) {
            assertTrue(e.getMessage().contains("does not exist"));
        }
        WorkflowServiceHelper.abandonByBusienssKey("5102");
        assertEquals("abandoned", WorkflowServiceHelper.getProcessInstancePropertiesByBusinesskey("5102").get("state"));

        Long inst = WorkflowServiceHelper.getProcessInstanceIdByBusinessKey("5103");
        // While the instance is suspended, completing its task throws. After the suspension is
        // revoked, unsubmitting the bill takes it out of process.
        WorkflowServiceHelper.suspendProcessInstanceByProcessInstanceId(inst);
        try {
            WorkflowServiceHelper.completeTask(task("5103", 5111L), 5111L, "Consent", "ok");
            fail();
        } catch (KDBizException e) {
            assertTrue(e.getMessage().contains("suspended"));
        }
        WorkflowServiceHelper.revokeSuspendProcessInstancesByProcessInstanceId(inst);
        WorkflowServiceHelper.billUnsubmit(new DynamicObject[] {bill("wft_j49", 5103)}, "unsubmit", null);
        assertFalse(WorkflowServiceHelper.inProcess("5103"));
    }

    @Test
    public void statusOfBills() {
        publish("wft_j50", "submit", 5211L, 5212L);
        submit("wft_j50", "5201", "5202");
        WorkflowServiceHelper.completeTask(task("5202", 5211L), 5211L, "Consent", "ok");
        // One status list per key. 5209 was never submitted and maps to an empty list, not null.
        Map<String, List<BizProcessStatus>> st = WorkflowServiceHelper.getBizProcessStatus(new String[] {"5201", "5202", "5209"});
        assertEquals("Audit 1", st.get("5201").get(0).getCurrentNodeName());
        assertEquals("Audit 2", st.get("5202").get(0).getCurrentNodeName());
        assertTrue(st.get("5209").isEmpty());
        Map<String, List<Long>> approvers = WorkflowServiceHelper.getApproversMapByBusinessKeys(new String[] {"5201", "5202"});
        // 5202 has passed n1, so its approver is now 5212.
        assertEquals(Arrays.asList(5212L), approvers.get("5202"));
        // Only entities whose bill is in process come back, so 5209 is dropped and one of two
        // remains.
        ExtendedDataEntity[] in = WorkflowServiceHelper.getInProcessDataEntity(new ExtendedDataEntity[] {
            new ExtendedDataEntity(bill("wft_j50", 5201), 0, 0), new ExtendedDataEntity(bill("wft_j50", 5209), 1, 0)});
        assertEquals(1, in.length);
        // 5201 still waits at Audit 1, so its next user task node is Audit 2.
        assertEquals("Audit 2", WorkflowServiceHelper.getNextUserTaskNodeByBusinessKey("5201").get(0).get("name"));
    }

    @Test
    public void commentsAndApprovalRecords() {
        publish("wft_j51", "submit", 5311L, 5312L);
        submit("wft_j51", "5301");
        Long t1 = task("5301", 5311L);
        WorkflowServiceHelper.completeTask(t1, 5311L, "Consent", "first ok");
        // A remark on 5312's pending task, added before 5312 completes it, so node n2 ends up with
        // two comments.
        Comment extra = WorkflowServiceHelper.createNewComment();
        extra.setTaskId(task("5301", 5312L));
        extra.setMessage("a remark");
        extra.setDecisionType("Consent");
        WorkflowServiceHelper.addComment(extra);
        WorkflowServiceHelper.completeTask(task("5301", 5312L), 5312L, "Consent", "second ok");

        // One record group per node. The second group holds the remark and 5312's approval.
        List<IApprovalRecordGroup> rec = WorkflowServiceHelper.getAllApprovalRecord("5301");
        assertEquals(2, rec.size());
        assertEquals(2, rec.get(1).getChildren().size());
        assertEquals("first ok", WorkflowServiceHelper.getCommentsByTaskId(t1).get(0).getString("message"));
        // All three comments are printed, and the latest-consent print type keeps two of them.
        assertEquals(3, WorkflowServiceHelper.getCommentForPrint("5301").size());
        assertEquals(2, WorkflowServiceHelper.getCommentForPrintByType("5301", WorkflowServiceHelper.PRINT_TYPE_LASTEDCONSENT).size());
        // Index 1 is n2's last comment, second ok, which was added after the remark.
        assertEquals("second ok", WorkflowServiceHelper.getLastNodesComment("5301").get(1).getMessage());
        assertEquals(3, WorkflowServiceHelper.getPrintCommentWithParam("5301", "all", null).size());
        // a comment on the run with no task stands in a group of its own
        submit("wft_j51", "5302");
        Comment onRun = WorkflowServiceHelper.createNewComment();
        onRun.setProcessInstanceId(WorkflowServiceHelper.getProcessInstanceIdByBusinessKey("5302"));
        onRun.setMessage("seen");
        WorkflowServiceHelper.addComment(onRun);
        WorkflowServiceHelper.completeTask(task("5302", 5311L), 5311L, "Consent", "ok");
        // The task-less comment adds its own group beside n1's approval. It does not count as n1's
        // last comment, which stays ok.
        assertEquals(2, WorkflowServiceHelper.getAllApprovalRecord("5302").size());
        assertEquals(Arrays.asList("ok"), WorkflowServiceHelper.getLastNodesComment("5302").stream().map(Comment::getMessage).collect(Collectors.toList()));
        // a third party's comment is listed once, however many runs the bill has had
        WorkflowServiceHelper.abandonByBusienssKey("5302");
        submit("wft_j51", "5302");
        ThirdCommentInfo trd = WorkflowServiceHelper.createNewTrdComment();
        trd.setBusinessKey("5302");
        trd.setMessage("from outside");
        WorkflowServiceHelper.addTrdComment(trd);
        // Third-party comments appear as groups with activity id third. Only one is expected,
        // although 5302 was abandoned and submitted again.
        assertEquals(1, WorkflowServiceHelper.getApprovalRecords("wft_j51", "5302", true).stream()
            .filter(g -> "third".equals(g.getActivityId())).count());

        // A comment with a task but no message is refused with this exact text.
        Comment blank = WorkflowServiceHelper.createNewComment();
        blank.setTaskId(t1);
        try {
            WorkflowServiceHelper.addComment(blank);
            fail();
        } catch (KDBizException e) {
            assertEquals("the comment is blank", e.getMessage());
        }
    }

    @Test
    public void taskListsAndCounts() {
        publish("wft_j52", "submit", 5411L, 5412L);
        // 5400 submits the bills, so it is the applicant that getInProcessApply and APPLYED count
        // below.
        RequestContext.get().setCurrUserId(5400L);
        submit("wft_j52", "5401", "5402", "5403");
        // The to-handle list is paged from 0 here, while the handled and apply lists are called
        // with 1. The first page of size 2 starts with the last bill submitted, 5403.
        DynamicObjectCollection page = WorkflowServiceHelper.getToHandleTasksByUserId(0, 2, "5411");
        assertEquals(2, page.size());
        assertEquals("5403", page.get(0).getString("businesskey"));
        WorkflowServiceHelper.completeTask(task("5401", 5411L), 5411L, "Consent", "ok");
        // After one approval, 5411 has two tasks to handle and one handled.
        Map<String, Integer> counts = WorkflowServiceHelper.getTaskCounts("5411");
        assertEquals(Integer.valueOf(2), counts.get(WorkflowServiceHelper.TOHANDLE));
        assertEquals(Integer.valueOf(1), counts.get(WorkflowServiceHelper.HANDLED));
        assertEquals("5401", WorkflowServiceHelper.getHandledTasksByUserId(1, 10, "5411", null).get(0).getString("businesskey"));
        // All three bills are in process for applicant 5400 once filtered to this entity. The 5402
        // argument of getApplyedProcess narrows the applied list to one.
        assertEquals(3, WorkflowServiceHelper.getInProcessApply(1, 10, "5400", Collections.singletonMap("entityNumber", "wft_j52")).size());
        assertEquals(1, WorkflowServiceHelper.getApplyedProcess(5400L, 1, 10, "5402", "desc", null).size());
        assertEquals(Long.valueOf(3), WorkflowServiceHelper.getTaskCountByType("5400", WorkflowServiceHelper.APPLYED));
        // An unknown task type and a blank user id each throw KDBizException with a fixed message.
        try {
            WorkflowServiceHelper.getTaskCountByType("5411", "noSuchType");
            fail();
        } catch (KDBizException e) {
            assertEquals("unknown task type noSuchType", e.getMessage());
        }
        try {
            WorkflowServiceHelper.getTaskCounts(" ");
            fail();
        } catch (KDBizException e) {
            assertEquals("user id is blank", e.getMessage());
        }
        // An id with no task gives null rather than throwing.
        assertNull(WorkflowServiceHelper.findTaskById(-1L));
        assertNotNull(WorkflowServiceHelper.findTaskById(task("5402", 5411L)));
    }
}
