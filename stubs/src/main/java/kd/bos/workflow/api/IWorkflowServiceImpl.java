/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.workflow.api;

import static kd.bos.workflow.api.WorkflowStore.blank;
import static kd.bos.workflow.api.WorkflowStore.currentUser;
import static kd.bos.workflow.api.WorkflowStore.nextId;

import com.alibaba.fastjson.JSON;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.form.OpenStyle;
import kd.bos.workflow.api.WorkflowStore.Inst;
import kd.bos.workflow.api.model.BillCard;
import kd.bos.workflow.api.model.ProcPublishResult;
import kd.bos.workflow.api.model.ProcessDefinitionInfo;
import kd.bos.workflow.api.model.ProcessModel;
import kd.bos.workflow.api.model.ProcessNode;
import kd.bos.workflow.basedata.role.WorkflowRole;
import kd.bos.workflow.basedata.role.WorkflowRoleResult;
import kd.bos.workflow.component.approvalrecord.ApprovalAttachmentInfo;
import kd.bos.workflow.component.approvalrecord.ApprovalRecordGroup;
import kd.bos.workflow.component.approvalrecord.ApprovalRecordItem;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;
import kd.bos.workflow.engine.dynprocess.AddSignInfo;
import kd.bos.workflow.engine.dynprocess.billpage.BillPageAttributeConfig;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowElement;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowNode;
import kd.bos.workflow.engine.dynprocess.freeflow.WFProcess;
import kd.bos.workflow.engine.dynprocess.freeflow.WFRejectNodesModel;
import kd.bos.workflow.engine.msg.ArchiveRouteIndexCondition;
import kd.bos.workflow.engine.precomputor.IPreComputorRecord;
import kd.bos.workflow.engine.precomputor.PreComputorRecord;
import kd.bos.workflow.engine.process.ProcessInstData;
import kd.bos.workflow.engine.task.AddYunzhijiaTaskParam;
import kd.bos.workflow.engine.task.AuditPointResult;
import kd.bos.workflow.engine.task.BatchOperateResult;
import kd.bos.workflow.engine.task.BusinessKeyQueryParams;
import kd.bos.workflow.engine.task.Comment;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.engine.task.ThirdCommentInfo;

/** In-memory workflow service over WorkflowStore; each answer comes from what earlier calls stored. */
public class IWorkflowServiceImpl implements IWorkflowService {

    private static WorkflowStore s() {
        return WorkflowStore.current();
    }

    private static String text(ILocaleString s) {
        return s == null ? null : s.getLocaleValue();
    }

    private static String bk(DynamicObject o) {
        return String.valueOf(o.getPkValue());
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> nodeMap(WFFlowNode n) {
        return map("id", n.getId(), "name", n.getName(), "participants", new ArrayList<>(n.getParticipants()));
    }

    private static Map<String, Object> defMap(ProcessDefinitionInfo d) {
        return map("id", d.getId(), "number", d.getNumber(), "name", d.getName(), "entityNumber", d.getEntityNumber(),
                "operation", d.getOperation(), "version", d.getVersion(), "enabled", d.isEnabled(), "modelId", d.getModelId());
    }

    // ---- starting a process ----

    public void tryTriggerProcess(String billId, String operation, String entityNumber, Map<String, Object> map) {
        List<ProcessDefinitionInfo> l = s().startable(entityNumber, operation, null, null);
        if (!l.isEmpty()) {
            s().start(l.get(0), l.get(0).getProcess(), billId, entityNumber, operation, map, 0);
        }
    }

    public void tryTriggerProcessByProcNumber(String bizPkId, String procNumber, String entityNumber, Map<String, Object> map) {
        List<ProcessDefinitionInfo> l = s().startable(entityNumber, null, procNumber, null);
        if (!l.isEmpty()) {
            s().start(l.get(0), l.get(0).getProcess(), bizPkId, entityNumber, l.get(0).getOperation(), map, 0);
        }
    }

    public void createProcessAndStart(String businessKey, String operation, String entityNumber, Map<String, Object> variables,
            WFProcess wfProcess) {
        s().start(null, wfProcess, businessKey, entityNumber, operation, variables, 0);
    }

    public void makeProcessInst(ProcessInstData data) {
        ProcessDefinitionInfo d = s().def(data.getProcDefId());
        Map<String, Object> vars = new LinkedHashMap<>(data.getVariables());
        if (data.getStarterId() != null) {
            vars.put("_initiator_", data.getStarterId());
        }
        int at = 0;
        for (int i = 0; data.getCurrentNodeId() != null && i < d.getProcess().getNodes().size(); i++) {
            at = d.getProcess().getNodes().get(i).getId().equals(data.getCurrentNodeId()) ? i : at;
        }
        s().start(d, d.getProcess(), data.getBusinessKey(), data.getEntityNumber(), d.getOperation(), vars, at);
    }

    // ---- models and definitions ----

    public Long saveProcess(ProcessModel m) {
        if (blank(m.getNumber()) || blank(m.getEntityNumber())) {
            throw new KDBizException("a process model needs a number and an entity");
        }
        if (m.getId() == null || m.getId() == 0L) {
            m.setId(nextId());
        }
        if (m.getProcess() == null) {
            m.setProcess(new WFProcess());
        }
        if (m.getStatus() == null) {
            m.setStatus("saved");
        }
        s().models.put(m.getId(), m);
        s().words.computeIfAbsent(m.getId(), k -> new LinkedHashMap<>()).put(WorkflowStore.lang(), m.getName());
        return m.getId();
    }

    public ProcPublishResult publishProcess(Long modelId, Map<String, Object> properties) {
        ProcPublishResult r = new ProcPublishResult();
        ProcessModel m = s().models.get(modelId);
        String problem = m == null ? "process model " + modelId + " does not exist"
                : m.getProcess().getNodes().isEmpty() ? "the process has no node"
                : m.getProcess().getNodes().stream().filter(n -> n.getParticipants().isEmpty()).map(n -> "node " + n.getName()
                        + " has no participant").findFirst().orElse(null);
        r.setSuccess(problem == null);
        r.setMessage(problem);
        if (problem == null) {
            r.setProcDefId(s().publish(m, properties));
            r.setVersion(s().defs.get(r.getProcDefId()).getVersion());
        }
        return r;
    }

    public void updateLatestProcessDefaultScheme(Long modelId) {
        ProcessDefinitionInfo latest = s().defs.values().stream().filter(d -> modelId.equals(d.getModelId()))
                .max(Comparator.comparing(ProcessDefinitionInfo::getVersion))
                .orElseThrow(() -> new KDBizException("process model " + modelId + " is not published"));
        for (Map<String, Object> sc : s().schemes.values()) {
            ProcessDefinitionInfo d = s().defs.get(sc.get("procDefId"));
            if (d != null && modelId.equals(d.getModelId())) {
                sc.put("isDefault", d == latest);
            }
        }
    }

    public ProcessModel getProcess(Long modelId) {
        return s().models.get(modelId);
    }

    public List<ProcessModel> getProcessesByEntityNumber(String entityNumber) {
        return s().models.values().stream().filter(m -> m.getEntityNumber().equals(entityNumber)).collect(Collectors.toList());
    }

    public void discardProcesses(List<Long> modelIds, boolean disableProcDefinition, boolean terminalProcInst) {
        for (Long id : modelIds) {
            s().model(id).setStatus("discarded");
            for (ProcessDefinitionInfo d : s().defs.values()) {
                if (id.equals(d.getModelId())) {
                    d.setEnabled(d.isEnabled() && !disableProcDefinition);
                    for (Inst i : s().insts.values()) {
                        if (terminalProcInst && i.alive() && d.getId().equals(i.procDefId)) {
                            s().finish(i, WorkflowStore.ABANDONED, currentUser());
                        }
                    }
                }
            }
        }
    }

    public ProcessDefinitionInfo getProcessDefinitionInfoById(Long id) {
        return s().defs.get(id);
    }

    public ProcessDefinitionInfo getProcessDefinitionInfoByProcInstId(Long procInstId) {
        Inst i = s().insts.get(procInstId);
        return i == null || i.procDefId == null ? null : s().defs.get(i.procDefId);
    }

    public List<ProcessNode> getProcessNodes(String procType) {
        List<ProcessNode> l = new ArrayList<>();
        for (NodeTemplate t : s().nodeTemplates.values()) {
            if (procType == null || procType.equals(t.getProcType())) {
                ProcessNode n = new ProcessNode();
                n.setNumber(t.getNumber());
                n.setName(t.getName());
                n.setProcType(t.getProcType());
                n.setType(t.getType());
                l.add(n);
            }
        }
        return l;
    }

    public void addNodeTemplate(NodeTemplate t) {
        if (blank(t.getNumber())) {
            throw new KDBizException("node template number is blank");
        }
        s().nodeTemplates.put(t.getNumber(), t);
    }

    public void updateNodeTemplateInfo(String number, Map<String, Object> info) {
        NodeTemplate t = s().nodeTemplates.get(number);
        if (t == null) {
            throw new KDBizException("node template " + number + " does not exist");
        }
        if (info.get("name") != null) {
            t.setName(info.get("name").toString());
        }
        t.getProps().putAll(info);
    }

    private ProcessDefinitionInfo defFor(DynamicObject bill, String operation) {
        List<ProcessDefinitionInfo> l = s().startable(bill.getDataEntityType().getName(), operation, null, null);
        return l.isEmpty() ? null : l.get(0);
    }

    private ProcessDefinitionInfo defByVersion(String number, String version) {
        return s().defs.values().stream().filter(d -> d.getNumber().equals(number)
                && (blank(version) || String.valueOf(d.getVersion()).equals(version.trim())))
                .max(Comparator.comparing(ProcessDefinitionInfo::getVersion)).orElse(null);
    }

    private static List<WFFlowElement> elements(ProcessDefinitionInfo d) {
        return d == null ? new ArrayList<>() : new ArrayList<>(d.getProcess().copy().getNodes());
    }

    public WFProcess getProcessInfo(DynamicObject bill, String operation) {
        ProcessDefinitionInfo d = defFor(bill, operation);
        return d == null ? null : d.getProcess().copy();
    }

    public List<WFFlowElement> getProcessElements(DynamicObject bill, String operation) {
        return elements(defFor(bill, operation));
    }

    public WFProcess getProcessInfo(String number, String version) {
        ProcessDefinitionInfo d = defByVersion(number, version);
        return d == null ? null : d.getProcess().copy();
    }

    public List<WFFlowElement> getProcessElements(String number, String version) {
        return elements(defByVersion(number, version));
    }

    public Boolean existProcDefByEntityNumber(String entityNumber) {
        return s().defs.values().stream().anyMatch(d -> d.getEntityNumber().equals(entityNumber));
    }

    public List<EnabledProcessInfo> getEnabledProcesses(DynamicObject dataEntity, String operator) {
        List<EnabledProcessInfo> l = new ArrayList<>();
        for (ProcessDefinitionInfo d : s().startable(dataEntity.getDataEntityType().getName(), operator, null, null)) {
            EnabledProcessInfo e = new EnabledProcessInfo();
            e.setProcDefId(d.getId());
            e.setNumber(d.getNumber());
            e.setName(d.getName());
            e.setVersion(d.getVersion());
            e.setEntityNumber(d.getEntityNumber());
            e.setOperation(d.getOperation());
            l.add(e);
        }
        return l;
    }

    public long getEnabledProcessCount() {
        return s().defs.values().stream().filter(ProcessDefinitionInfo::isEnabled).count();
    }

    public List<Map<String, Object>> getEnabledProcDefByEntityNumber(String entityNumber) {
        return s().defs.values().stream().filter(d -> d.isEnabled() && d.getEntityNumber().equals(entityNumber))
                .map(IWorkflowServiceImpl::defMap).collect(Collectors.toList());
    }

    public Map<String, Object> getProcDefById(Long procDefId) {
        return defMap(s().def(procDefId));
    }

    public void disableProcess(Long procDefId) {
        s().def(procDefId).setEnabled(false);
    }

    public void enableProcess(Long procDefId) {
        s().def(procDefId).setEnabled(true);
    }

    public Map<String, Object> getProcDefByNumberAndVerson(String processNumber, String version) {
        ProcessDefinitionInfo d = defByVersion(processNumber, version);
        return d == null ? new LinkedHashMap<>() : defMap(d);
    }

    public Map<String, Object> getProcSchemeBySchemeId(Long schemeId) {
        Map<String, Object> sc = s().schemes.get(schemeId);
        return sc == null ? new LinkedHashMap<>() : new LinkedHashMap<>(sc);
    }

    public Map<String, Object> getProcSchemeBySchemeNumber(String schemeNumber) {
        return s().schemes.values().stream().filter(sc -> sc.get("number").equals(schemeNumber)).findFirst()
                .map(LinkedHashMap::new).orElseGet(LinkedHashMap::new);
    }

    public List<Map<String, Object>> getProcSchemesByProcDefId(Long procDefId) {
        return s().schemes.values().stream().filter(sc -> procDefId.equals(sc.get("procDefId"))).map(LinkedHashMap::new)
                .collect(Collectors.toList());
    }

    public List<WFFlowElement> getProcElementsByProcDefId(Long procDefId) {
        return elements(s().defs.get(procDefId));
    }

    public List<WFFlowElement> getProcElementsBySchemeId(Long schemeId) {
        return getProcElementsByProcDefId((Long) getProcSchemeBySchemeId(schemeId).get("procDefId"));
    }

    public List<WFFlowElement> getProcElementsBySchemeNumber(String schemeNumber) {
        return getProcElementsByProcDefId((Long) getProcSchemeBySchemeNumber(schemeNumber).get("procDefId"));
    }

    private static DynamicObject[] modelRows(List<ProcessModel> l) {
        List<Map<String, Object>> rows = l.stream().map(m -> map("id", m.getId(), "number", m.getNumber(), "name", m.getName(),
                "entitynumber", m.getEntityNumber(), "proctype", m.getProcType(), "appid", m.getAppId(),
                "categoryid", m.getCategoryId(), "status", m.getStatus())).collect(Collectors.toList());
        return WorkflowStore.rows("wf_model", "id:L,number,name,entitynumber,proctype,appid,categoryid:L,status", rows)
                .toArray(new DynamicObject[0]);
    }

    public DynamicObject[] getModelByAppId(String appId) {
        return modelRows(s().models.values().stream().filter(m -> appId != null && appId.equals(m.getAppId()))
                .collect(Collectors.toList()));
    }

    public DynamicObject[] getModelByProcessCategoryId(Long categoryId) {
        return modelRows(s().models.values().stream().filter(m -> categoryId != null && categoryId.equals(m.getCategoryId()))
                .collect(Collectors.toList()));
    }

    public DynamicObject[] getAllProcessCategory() {
        Map<Long, Integer> counts = new LinkedHashMap<>();
        s().models.values().stream().filter(m -> m.getCategoryId() != null).forEach(m -> counts.merge(m.getCategoryId(), 1, Integer::sum));
        List<Map<String, Object>> rows = counts.entrySet().stream().map(e -> map("id", e.getKey(), "modelcount", e.getValue()))
                .collect(Collectors.toList());
        return WorkflowStore.rows("wf_processcategory", "id:L,modelcount:I", rows).toArray(new DynamicObject[0]);
    }

    public String getDeployModel(long procDefId) {
        return JSON.toJSONString(s().def(procDefId));
    }

    public void deployModel(String deployModel) {
        ProcessDefinitionInfo d = JSON.parseObject(deployModel, ProcessDefinitionInfo.class);
        if (d == null || blank(d.getNumber()) || d.getProcess() == null) {
            throw new KDBizException("the deployment has no process");
        }
        d.setId(nextId());
        d.setModelId(null);
        d.setEnabled(true);
        d.setVersion(1 + (int) s().defs.values().stream().filter(x -> x.getNumber().equals(d.getNumber())).count());
        s().addDef(d);
    }

    public List<Map<String, Object>> getProcessWindowRecords(Long procDefId, DynamicObject bill) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (WFFlowNode n : s().def(procDefId).getProcess().getNodes()) {
            l.add(map("activityId", n.getId(), "activityName", n.getName(), "participants", new ArrayList<>(n.getParticipants()),
                    "businessKey", bill == null ? null : bk(bill)));
        }
        return l;
    }

    public List<Map<String, Object>> getNextUserTaskNodeByModel(DynamicObject model, String operationKey, String entityNumber) {
        String entity = blank(entityNumber) ? model.getDataEntityType().getName() : entityNumber;
        List<ProcessDefinitionInfo> l = s().startable(entity, operationKey, null, null);
        List<Map<String, Object>> r = new ArrayList<>();
        if (!l.isEmpty()) {
            r.add(nodeMap(l.get(0).getProcess().getNodes().get(0)));
        }
        return r;
    }

    public List<Map<String, Object>> getAddressAndPreCompute(String operation, String entityNumber, String businessKey) {
        Inst i = s().alive(businessKey);
        List<WFFlowNode> nodes = new ArrayList<>();
        if (i != null) {
            nodes = i.process.getNodes().subList(i.current, i.process.getNodes().size());
        } else {
            List<ProcessDefinitionInfo> l = s().startable(entityNumber, operation, null, null);
            nodes = l.isEmpty() ? nodes : l.get(0).getProcess().getNodes();
        }
        return nodes.stream().map(IWorkflowServiceImpl::nodeMap).collect(Collectors.toList());
    }

    // ---- completing, rejecting, jumping ----

    public void completeTask(Long taskId, Long operatorId, String option, String comment, Map<String, Object> extVariables) {
        s().complete(s().task(taskId), operatorId, option, comment, extVariables, true);
    }

    private TaskInfo taskAt(String businessKey, String nodeId) {
        Inst i = s().aliveOrThrow(businessKey);
        return s().activeTasks(i, "audit").stream().filter(t -> blank(nodeId) || t.getActivityId().equals(nodeId)).findFirst()
                .orElseThrow(() -> new KDBizException("bill " + businessKey + " has no task at node " + nodeId));
    }

    public void completeTask(String businessKey, String nodeId, Long operatorId, String decNumber, String msg, boolean checkUser,
            Map<String, Object> variables) {
        s().complete(taskAt(businessKey, nodeId), operatorId, decNumber, msg, variables, checkUser);
    }

    public void completeTask(String businessKey, String nodeId, Long operatorId, String decNumber, String msg, boolean checkUser) {
        completeTask(businessKey, nodeId, operatorId, decNumber, msg, checkUser, null);
    }

    public void batchCompleteCompositeTasks(Map<Long, Map<String, Object>> compositeMap) {
        for (Map.Entry<Long, Map<String, Object>> e : compositeMap.entrySet()) {
            Map<String, Object> v = e.getValue();
            Object user = v.get("userId");
            Object dec = v.get("decisionNumber");
            s().complete(s().task(e.getKey()), user == null ? currentUser() : Long.valueOf(user.toString()),
                    dec == null ? WorkflowStore.CONSENT : dec.toString(), (String) v.get("message"), v, true);
        }
    }

    public Map<String, Object> batchAuditByBusinesskeys(List<String> businessKeys, Map<String, Object> param) {
        Object user = param.get("userId");
        Long userId = user == null ? currentUser() : Long.valueOf(user.toString());
        Object dec = param.get("decisionNumber");
        List<String> ok = new ArrayList<>();
        Map<String, String> fail = new LinkedHashMap<>();
        for (String key : businessKeys) {
            try {
                Inst i = s().aliveOrThrow(key);
                TaskInfo t = s().activeTasks(i, "audit").stream().filter(x -> x.getParticipants().contains(userId)).findFirst()
                        .orElseThrow(() -> new KDBizException("user " + userId + " has no task on bill " + key));
                s().complete(t, userId, dec == null ? WorkflowStore.CONSENT : dec.toString(), (String) param.get("message"), null, true);
                ok.add(key);
            } catch (KDBizException e) {
                fail.put(key, e.getMessage());
            }
        }
        return map("success", ok, "fail", fail);
    }

    public String batchAgreeTaskWithUserId(String taskIds, ILocaleString opinion, Long operatorId) {
        int ok = 0;
        List<String> fail = new ArrayList<>();
        for (String id : blank(taskIds) ? new String[0] : taskIds.split(",")) {
            try {
                s().complete(s().task(Long.valueOf(id.trim())), operatorId, WorkflowStore.CONSENT, text(opinion), null, true);
                ok++;
            } catch (RuntimeException e) {
                fail.add(id + ": " + e.getMessage());
            }
        }
        return "agreed " + ok + ", failed " + fail.size() + (fail.isEmpty() ? "" : " (" + String.join("; ", fail) + ")");
    }

    public void rejectToInnerNode(Long taskId, Long operatorId, String option, String message, List<String> innerNodeIds,
            boolean skipPath, Map<String, Object> variables) {
        TaskInfo t = s().task(taskId);
        Inst i = s().instOf(t);
        int target = innerNodeIds == null || innerNodeIds.isEmpty() ? -1 : i.indexOf(innerNodeIds.get(0));
        if (target < 0 || target >= i.indexOf(t.getActivityId())) {
            throw new KDBizException("node " + innerNodeIds + " is not before node " + t.getActivityId());
        }
        s().complete(t, operatorId, blank(option) ? WorkflowStore.REJECT : option, message, variables, true, false);
        for (TaskInfo x : s().activeTasks(i, null)) {
            s().closeTask(x, null);
        }
        s().closeAct(i);
        i.returnTo = skipPath ? t.getActivityId() : null;
        s().enter(i, target);
    }

    public List<Map<String, Object>> getRejectInnerNodes(Long procinstId, String activityId) {
        Inst i = s().inst(procinstId);
        int at = i.indexOf(activityId);
        return i.process.getNodes().subList(0, Math.max(at, 0)).stream().map(n -> map("id", n.getId(), "name", n.getName()))
                .collect(Collectors.toList());
    }

    public List<WFRejectNodesModel> getRejectNodes(Long taskId, String option) {
        TaskInfo t = s().task(taskId);
        List<WFRejectNodesModel> l = new ArrayList<>();
        for (Map<String, Object> m : getRejectInnerNodes(t.getProcessInstanceId(), t.getActivityId())) {
            WFRejectNodesModel r = new WFRejectNodesModel();
            r.setNodeId((String) m.get("id"));
            r.setNodeName((String) m.get("name"));
            l.add(r);
        }
        return l;
    }

    public List<WFFlowNode> getRejectedPreNode(Long taskId) {
        TaskInfo t = s().task(taskId);
        Inst i = s().instOf(t);
        List<WFFlowNode> l = new ArrayList<>();
        for (WFFlowNode n : i.process.getNodes().subList(0, Math.max(i.indexOf(t.getActivityId()), 0))) {
            if (i.actInsts.stream().anyMatch(a -> n.getId().equals(a.get("activityId")) && Boolean.TRUE.equals(a.get("completed")))) {
                l.add(n.copy());
            }
        }
        return l;
    }

    public void jumpToNode(Long processInstanceId, String targetActivityId, String sourceActivityId) {
        Inst i = s().inst(processInstanceId);
        int target = i.indexOf(targetActivityId);
        if (!WorkflowStore.RUNNING.equals(i.state) || target < 0
                || (!blank(sourceActivityId) && !sourceActivityId.equals(i.node().getId()))) {
            throw new KDBizException("process instance " + processInstanceId + " cannot jump from " + sourceActivityId
                    + " to " + targetActivityId);
        }
        for (TaskInfo t : s().activeTasks(i, null)) {
            s().closeTask(t, null);
        }
        s().closeAct(i);
        s().log(i, "jump", currentUser(), sourceActivityId + "->" + targetActivityId);
        s().enter(i, target);
    }

    public void jumpToNodeWithReason(Long processInstanceId, String targetActivityId, String sourceActivityId, ILocaleString reason) {
        jumpToNode(processInstanceId, targetActivityId, sourceActivityId);
        Inst i = s().inst(processInstanceId);
        s().comment(i, null, currentUser(), "jump", text(reason), "jump");
    }

    // ---- transfer, circulate, coordinate, add-sign, remind ----

    public void updateParticipant(Long taskId, List<Long> userIds) {
        TaskInfo t = s().task(taskId);
        if (userIds == null || userIds.isEmpty()) {
            throw new KDBizException("a task needs at least one participant");
        }
        t.setParticipants(new ArrayList<>(userIds));
    }

    public void updateTaskInfoAndParticipant(TaskInfo taskInfo, List<Long> userIds) {
        TaskInfo t = s().task(taskInfo.getId());
        if (taskInfo.getSubject() != null) {
            t.setSubject(taskInfo.getSubject());
        }
        if (taskInfo.getName() != null) {
            t.setName(taskInfo.getName());
        }
        if (userIds != null && !userIds.isEmpty()) {
            t.setParticipants(new ArrayList<>(userIds));
        }
    }

    public void taskTransfer(Long taskId, Long userId, String message, Boolean ifNeedSubscribers) {
        TaskInfo t = s().task(taskId);
        Long from = currentUser();
        if (!t.isActive() || !t.getParticipants().contains(from) || userId == null) {
            throw new KDBizException("user " + from + " cannot transfer task " + taskId);
        }
        t.getParticipants().set(t.getParticipants().indexOf(from), userId);
        t.setOwnerId(from);
        t.setTransferredTo(userId);
        Inst i = s().instOf(t);
        s().comment(i, t, from, "transfer", message, "transfer");
        if (Boolean.TRUE.equals(ifNeedSubscribers) && !i.relationPersons.contains(from)) {
            i.relationPersons.add(from);
        }
    }

    public void taskTransfer(Long taskId, Long userId, ILocaleString message, Boolean ifNeedSubscribers) {
        taskTransfer(taskId, userId, text(message), ifNeedSubscribers);
    }

    public Map<String, Object> withdrawTransferTask(Long taskId, Long ownerId) {
        TaskInfo t = s().task(taskId);
        if (!t.isActive() || ownerId == null || !ownerId.equals(t.getOwnerId())) {
            return map("success", false, "message", "task " + taskId + " was not transferred by user " + ownerId);
        }
        Long to = t.getTransferredTo();
        int at = t.getParticipants().indexOf(to);
        if (at < 0) {
            t.getParticipants().add(ownerId);
        } else {
            t.getParticipants().set(at, ownerId);
        }
        t.setOwnerId(null);
        t.setTransferredTo(null);
        return map("success", true, "taskId", taskId, "from", to);
    }

    private List<TaskInfo> subTasks(TaskInfo parent, String category, List<Long> users, String opinion) {
        Inst i = s().instOf(parent);
        List<TaskInfo> l = new ArrayList<>();
        for (Long u : users) {
            TaskInfo t = s().newTask(i, s().nodeOf(i, parent.getActivityId()), Arrays.asList(u), category, parent.getId());
            s().comment(i, t, currentUser(), category, opinion, category);
            l.add(t);
        }
        return l;
    }

    public Map<String, Object> taskCirculate(Long taskId, List<Long> operatorIds, ILocaleString circulationMessage) {
        TaskInfo t = s().task(taskId);
        if (operatorIds == null || operatorIds.isEmpty()) {
            return map("success", false, "message", "no user to circulate to");
        }
        List<TaskInfo> l = subTasks(t, "circulation", operatorIds, text(circulationMessage));
        return map("success", true, "taskIds", l.stream().map(TaskInfo::getId).collect(Collectors.toList()));
    }

    public BatchOperateResult taskCirculateForBatch(List<Long> taskIds, List<Long> users, Long senderUserId, ILocaleString msg) {
        BatchOperateResult r = new BatchOperateResult();
        for (Long id : taskIds) {
            TaskInfo t = s().tasks.get(id);
            if (t == null || !t.isActive()) {
                r.getFailMessages().put(id, "task " + id + " is not active");
            } else if (users == null || users.isEmpty()) {
                r.getFailMessages().put(id, "no user to circulate to");
            } else {
                subTasks(t, "circulation", users, text(msg));
                r.getSuccessIds().add(id);
            }
        }
        return r;
    }

    public String taskCoordinate(Long taskId, List<Long> operatorId, ILocaleString coordinateOpinion, Boolean isPublicCoordinate) {
        TaskInfo t = s().task(taskId);
        if (!t.isActive() || operatorId == null || operatorId.isEmpty()) {
            return "no coordination was requested";
        }
        List<TaskInfo> l = subTasks(t, "coordinate", operatorId, text(coordinateOpinion));
        return "coordination requested from " + l.size() + " user(s)";
    }

    public String taskCoordinateRequestWithdraw(Long taskId, List<Long> coordinaterIds) {
        List<Long> gone = s().tasks.values().stream().filter(t -> t.isActive() && taskId.equals(t.getParentTaskId())
                && "coordinate".equals(t.getCategory()) && coordinaterIds.contains(t.getParticipants().get(0)))
                .map(TaskInfo::getId).collect(Collectors.toList());
        gone.forEach(s().tasks::remove);
        return "coordination withdrawn from " + gone.size() + " user(s)";
    }

    public void taskCoordinateReply(Long taskId, ILocaleString opinion, List<Map<String, Object>> attachments, Long operatorId) {
        TaskInfo t = s().task(taskId);
        if (!"coordinate".equals(t.getCategory())) {
            throw new KDBizException("task " + taskId + " is not a coordination task");
        }
        Comment c = s().complete(t, operatorId, "coordinate", text(opinion), null, true);
        for (Map<String, Object> a : attachments == null ? new ArrayList<Map<String, Object>>() : attachments) {
            ApprovalAttachmentInfo info = new ApprovalAttachmentInfo();
            info.setTaskId(taskId);
            info.setName((String) a.get("name"));
            info.setUrl((String) a.get("url"));
            info.setSize(a.get("size") == null ? 0L : ((Number) a.get("size")).longValue());
            info.setCreatorId(operatorId);
            c.getAttachments().add(info);
        }
    }

    public void withdrawCoordinateTaskReply(Long taskId, Long userId) {
        TaskInfo t = s().task(taskId);
        TaskInfo parent = t.getParentTaskId() == null ? null : s().tasks.get(t.getParentTaskId());
        if (t.isActive() || !userId.equals(t.getHandlerId()) || parent == null || !parent.isActive()) {
            throw new KDBizException("the reply of task " + taskId + " cannot be withdrawn");
        }
        t.setActive(true);
        t.setHandlerId(null);
        t.setEndTime(null);
        s().comments.values().removeIf(c -> taskId.equals(c.getTaskId()) && userId.equals(c.getUserId()));
    }

    public List<Long> getAutoCoorinateUsers(Long taskId) {
        return s().tasks.values().stream().filter(t -> taskId.equals(t.getParentTaskId()) && "coordinate".equals(t.getCategory()))
                .flatMap(t -> t.getParticipants().stream()).distinct().collect(Collectors.toList());
    }

    /** Inserts an added-sign node before or after node idx; "before" on the current node hands its task over. */
    private String insertSign(Inst i, int idx, AddSignInfo info) {
        if (info == null || info.getUserIds().isEmpty()) {
            throw new KDBizException("no user to add as signer");
        }
        WFFlowNode at = i.process.getNodes().get(idx);
        boolean before = "before".equals(info.getType());
        WFFlowNode n = new WFFlowNode(at.getId() + "_" + info.getType() + "_" + nextId(), at.getName() + " (" + info.getType() + ")");
        n.getParticipants().addAll(info.getUserIds());
        n.getProps().put("addSign", info.getType());
        n.getProps().put("addSignOf", at.getId());
        i.process.getNodes().add(before ? idx : idx + 1, n);
        if (before && idx == i.current) {
            for (TaskInfo t : s().activeTasks(i, "audit")) {
                s().closeTask(t, null);
            }
            s().closeAct(i);
            s().enter(i, idx);
        } else if (before && idx < i.current) {
            i.current++;
        }
        s().log(i, "addSign", currentUser(), n.getId());
        return n.getId();
    }

    private String clearSign(Inst i, String nodeId, String type) {
        int before = i.process.getNodes().size();
        List<WFFlowNode> nodes = i.process.getNodes();
        for (int k = nodes.size() - 1; k > i.current; k--) {
            WFFlowNode n = nodes.get(k);
            if (nodeId.equals(n.getProps().get("addSignOf")) && (type == null || type.equals(n.getProps().get("addSign")))) {
                nodes.remove(k);
            }
        }
        return "cleared " + (before - nodes.size()) + " added signer node(s)";
    }

    public String addSign(Long taskId, AddSignInfo addSignInfo) {
        TaskInfo t = s().task(taskId);
        Inst i = s().instOf(t);
        if (!t.isActive() || !i.alive()) {
            throw new KDBizException("task " + taskId + " is not active");
        }
        return insertSign(i, i.indexOf(t.getActivityId()), addSignInfo);
    }

    public String addSignClear(Long taskId, String type) {
        TaskInfo t = s().task(taskId);
        return clearSign(s().instOf(t), t.getActivityId(), type);
    }

    public String addSignByAdmin(Long procinstId, String activityId, AddSignInfo addSignInfo) {
        Inst i = s().inst(procinstId);
        s().nodeOf(i, activityId);
        return insertSign(i, i.indexOf(activityId), addSignInfo);
    }

    public String addSignClearByAdmin(Long procinstId, String activityId) {
        return clearSign(s().inst(procinstId), activityId, null);
    }

    public void addJointAuditParticipants(String businessKey, String nodeId, List<Long> includeUserIds, Map<String, String> map) {
        Inst i = s().aliveOrThrow(businessKey);
        WFFlowNode n = s().nodeOf(i, nodeId);
        for (Long u : includeUserIds) {
            if (!n.getParticipants().contains(u)) {
                n.getParticipants().add(u);
            }
            s().activeTasks(i, "audit").stream().filter(t -> nodeId.equals(t.getActivityId()) && !t.getParticipants().contains(u))
                    .forEach(t -> t.getParticipants().add(u));
        }
        if (map != null) {
            n.getProps().putAll(map);
        }
    }

    public void removeJointAuditParticipants(String businessKey, String nodeId, List<Long> excludeUserIds) {
        Inst i = s().aliveOrThrow(businessKey);
        WFFlowNode n = s().nodeOf(i, nodeId);
        for (TaskInfo t : s().activeTasks(i, "audit")) {
            if (nodeId.equals(t.getActivityId()) && excludeUserIds.containsAll(t.getParticipants())) {
                throw new KDBizException("a task needs at least one participant");
            }
        }
        n.getParticipants().removeAll(excludeUserIds);
        s().activeTasks(i, "audit").stream().filter(t -> nodeId.equals(t.getActivityId()))
                .forEach(t -> t.getParticipants().removeAll(excludeUserIds));
    }

    public Map<String, Object> taskReminders(Long processInstanceId, ILocaleString reminderOpinion) {
        Inst i = s().inst(processInstanceId);
        if (!i.alive()) {
            throw new KDBizException("process instance " + processInstanceId + " is not in process");
        }
        List<Long> users = s().activeTasks(i, "audit").stream().flatMap(t -> t.getParticipants().stream()).distinct()
                .collect(Collectors.toList());
        s().log(i, "remind", currentUser(), text(reminderOpinion) + " -> " + users);
        return map("processInstanceId", processInstanceId, "remindedUsers", users, "count", users.size());
    }

    public BatchOperateResult taskReminders(Long[] processInstanceIds, ILocaleString reminderOpinion) {
        BatchOperateResult r = new BatchOperateResult();
        for (Long id : processInstanceIds) {
            try {
                taskReminders(id, reminderOpinion);
                r.getSuccessIds().add(id);
            } catch (KDBizException e) {
                r.getFailMessages().put(id, e.getMessage());
            }
        }
        return r;
    }

    // ---- withdraw, unsubmit, abandon, suspend ----

    private String withdrawState(Inst i) {
        return i == null || !i.alive() ? "notInProcess" : i.audited ? "wfCanWithdrawByAbandonProc" : "wfCanWithdraw";
    }

    private void withdrawInst(Inst i) {
        if (i == null || !i.alive()) {
            throw new KDBizException("the bill is not in process");
        }
        s().finish(i, i.audited ? WorkflowStore.ABANDONED : WorkflowStore.WITHDRAWN, currentUser());
    }

    public Map<String, List<String>> canWithdraw(DynamicObject[] uidArr) {
        Map<String, List<String>> m = new LinkedHashMap<>();
        for (DynamicObject o : uidArr) {
            m.computeIfAbsent(withdrawState(s().latest(bk(o))), k -> new ArrayList<>()).add(bk(o));
        }
        return m;
    }

    public Map<String, List<String>> canWithdrawByProcessInstanceId(Long processInstanceId) {
        Inst i = s().inst(processInstanceId);
        Map<String, List<String>> m = new LinkedHashMap<>();
        m.put(withdrawState(i), new ArrayList<>(Arrays.asList(i.businessKey)));
        return m;
    }

    public void withdraw(DynamicObject dataEntity, String operationKey) {
        withdrawInst(s().alive(bk(dataEntity)));
    }

    public void withdrawByProcessInstanceId(Long processInstanceId) {
        withdrawInst(s().inst(processInstanceId));
    }

    public String batchWithdraw(DynamicObject[] dataEntities, String operationKey) {
        List<String> ok = new ArrayList<>();
        List<String> fail = new ArrayList<>();
        for (DynamicObject o : dataEntities) {
            Inst i = s().alive(bk(o));
            if (i == null) {
                fail.add(bk(o));
            } else {
                withdrawInst(i);
                ok.add(bk(o));
            }
        }
        return "withdrawn " + ok + ", not in process " + fail;
    }

    public void billUnsubmit(DynamicObject[] bizObjects, String operation, Map<String, Object> varibles) {
        for (DynamicObject o : bizObjects) {
            Inst i = s().alive(bk(o));
            if (i != null) {
                i.variables.putAll(varibles == null ? new LinkedHashMap<>() : varibles);
                withdrawInst(i);
            }
        }
    }

    public void withdrawTask(Long taskId, Long userId) {
        TaskInfo t = s().task(taskId);
        Inst i = s().instOf(t);
        int at = i.indexOf(t.getActivityId());
        TaskInfo next = s().activeAuditTask(i);
        if (t.isActive() || !userId.equals(t.getHandlerId()) || next == null || !nextIsOpen(i, at)) {
            throw new KDBizException("task " + taskId + " cannot be withdrawn by user " + userId);
        }
        s().closeTask(next, null);
        s().tasks.remove(next.getId());
        i.actInsts.remove(i.actInsts.size() - 1);
        s().log(i, "withdrawTask", userId, t.getActivityId());
        s().enter(i, at);
    }

    private static boolean nextIsOpen(Inst i, int at) {
        return WorkflowStore.RUNNING.equals(i.state) && i.current == at + 1;
    }

    public void withdrawTaskByBusinessKeyAndUserId(String businessKey, Long operatorId) {
        Inst i = s().aliveOrThrow(businessKey);
        TaskInfo last = s().tasks.values().stream().filter(t -> t.getProcessInstanceId() == i.id && !t.isActive()
                && "audit".equals(t.getCategory()) && operatorId.equals(t.getHandlerId())).reduce((a, b) -> b)
                .orElseThrow(() -> new KDBizException("user " + operatorId + " handled no task of bill " + businessKey));
        withdrawTask(last.getId(), operatorId);
    }

    public void abandonProInstance(Long instanceId) {
        Inst i = s().inst(instanceId);
        if (!i.alive()) {
            throw new KDBizException("process instance " + instanceId + " is not in process");
        }
        s().finish(i, WorkflowStore.ABANDONED, currentUser());
    }

    public void abandonRootProcessInstance(String businessKey) {
        s().finish(s().aliveOrThrow(businessKey), WorkflowStore.ABANDONED, currentUser());
    }

    public void abortProcessInstance(Long processInstanceId) {
        Inst i = s().inst(processInstanceId);
        if (!i.alive()) {
            throw new KDBizException("process instance " + processInstanceId + " is not in process");
        }
        s().finish(i, WorkflowStore.ABORTED, currentUser());
    }

    public void suspendProcessInstanceByProcessInstanceId(Long processInstanceId) {
        Inst i = s().inst(processInstanceId);
        if (!WorkflowStore.RUNNING.equals(i.state)) {
            throw new KDBizException("process instance " + processInstanceId + " is " + i.state);
        }
        i.state = WorkflowStore.SUSPENDED;
        s().log(i, "suspend", currentUser(), "");
    }

    public void revokeSuspendProcessInstancesByIds(Long processInstanceId) {
        Inst i = s().inst(processInstanceId);
        if (!WorkflowStore.SUSPENDED.equals(i.state)) {
            throw new KDBizException("process instance " + processInstanceId + " is not suspended");
        }
        i.state = WorkflowStore.RUNNING;
        i.suspendedBy = null;
        s().log(i, "activate", currentUser(), "");
    }

    public void suspendProcessInstanceByUserId(Long userIdOfTask, ILocaleString reason) {
        for (Inst i : s().insts.values()) {
            if (WorkflowStore.RUNNING.equals(i.state)
                    && s().activeTasks(i, null).stream().anyMatch(t -> t.getParticipants().contains(userIdOfTask))) {
                i.state = WorkflowStore.SUSPENDED;
                i.suspendedBy = userIdOfTask;
                s().log(i, "suspend", currentUser(), text(reason));
            }
        }
    }

    public void activateProcessInstanceByUserId(Long userIdOfTask) {
        for (Inst i : s().insts.values()) {
            if (WorkflowStore.SUSPENDED.equals(i.state) && userIdOfTask.equals(i.suspendedBy)) {
                i.state = WorkflowStore.RUNNING;
                i.suspendedBy = null;
                s().log(i, "activate", currentUser(), "");
            }
        }
    }

    public Map<String, Object> suspendTaskById(Long taskId, Long suspenderId, ILocaleString suspendComment) {
        TaskInfo t = s().task(taskId);
        if (!t.isActive() || t.isSuspended()) {
            return map("success", false, "message", "task " + taskId + " cannot be suspended");
        }
        t.setSuspended(true);
        s().log(s().instOf(t), "suspendTask", suspenderId, text(suspendComment));
        return map("success", true, "taskId", taskId);
    }

    public Map<String, Object> activateTaskById(Long taskId, Long activatorId) {
        TaskInfo t = s().task(taskId);
        if (!t.isSuspended()) {
            return map("success", false, "message", "task " + taskId + " is not suspended");
        }
        t.setSuspended(false);
        s().log(s().instOf(t), "activateTask", activatorId, "");
        return map("success", true, "taskId", taskId);
    }

    // ---- status of a bill ----

    public boolean inProcess(String businessKey) {
        return s().alive(businessKey) != null;
    }

    public ExtendedDataEntity[] getInProcessDataEntity(ExtendedDataEntity[] dataEntitys) {
        return Arrays.stream(dataEntitys).filter(e -> inProcess(String.valueOf(e.getBillPkId()))).toArray(ExtendedDataEntity[]::new);
    }

    public List<Long> getApproverByBusinessKey(String businessKey) {
        Inst i = s().alive(businessKey);
        return i == null ? new ArrayList<>() : s().activeTasks(i, "audit").stream().flatMap(t -> t.getParticipants().stream())
                .distinct().collect(Collectors.toList());
    }

    public Map<String, List<Long>> getApproversMapByBusinessKeys(String[] keys) {
        Map<String, List<Long>> m = new LinkedHashMap<>();
        for (String k : keys) {
            m.put(k, getApproverByBusinessKey(k));
        }
        return m;
    }

    public List<Object> getBusinessKeyByEntityNumberUIds(BusinessKeyQueryParams p) {
        List<Object> l = new ArrayList<>();
        for (Inst i : s().insts.values()) {
            boolean user = p.getUserIds().isEmpty() || s().activeTasks(i, "audit").stream()
                    .anyMatch(t -> t.getParticipants().stream().anyMatch(p.getUserIds()::contains));
            if (i.alive() && i.entityNumber.equals(p.getEntityNumber()) && user
                    && (p.getBusinessKeys().isEmpty() || p.getBusinessKeys().contains(i.businessKey))) {
                l.add(i.businessKey);
            }
        }
        return l;
    }

    public Long getProcessInstanceIdByBusinessKey(String businessKey) {
        Inst i = s().alive(businessKey);
        return i == null ? null : i.id;
    }

    public Long getProcessInstanceIdByBusinessKeyAndEntityNumber(String businessKey, String entityNumber) {
        Inst found = null;
        for (Inst i : s().insts.values()) {
            found = i.businessKey.equals(businessKey) && i.entityNumber.equals(entityNumber) ? i : found;
        }
        return found == null ? null : found.id;
    }

    public Map<String, List<BizProcessStatus>> getBizProcessStatus(String[] businessKeys) {
        return s().status(businessKeys, null);
    }

    public Map<String, List<BizProcessStatus>> getBizProcessStatus(String[] businessKeys, String name) {
        return s().status(businessKeys, name);
    }

    public Map<String, Object> getProcessInstancePropertiesByBusinesskey(String businessKey) {
        Inst i = s().latest(businessKey);
        if (i == null) {
            return new LinkedHashMap<>();
        }
        Map<String, Object> m = WorkflowStore.instRow(i);
        m.put("currentNodeId", i.node() == null ? null : i.node().getId());
        m.put("currentNodeName", i.node() == null ? null : i.node().getName());
        m.put("relationPersons", new ArrayList<>(i.relationPersons));
        return m;
    }

    public List<Map<String, Object>> getNextUserTaskNodeByBusinessKey(String businessKey) {
        Inst i = s().aliveOrThrow(businessKey);
        List<Map<String, Object>> l = new ArrayList<>();
        if (i.current + 1 < i.process.getNodes().size()) {
            l.add(nodeMap(i.process.getNodes().get(i.current + 1)));
        }
        return l;
    }

    public List<Map<String, Object>> getProcessWindowRecords(String businessKey) {
        Inst i = s().latest(businessKey);
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> a : i == null ? new ArrayList<Map<String, Object>>() : i.actInsts) {
            Map<String, Object> m = new LinkedHashMap<>(a);
            m.put("comments", s().comments.values().stream().filter(c -> c.getProcessInstanceId() == i.id
                    && a.get("activityId").equals(c.getActivityId())).map(Comment::getMessage).collect(Collectors.toList()));
            l.add(m);
        }
        return l;
    }

    public Map<String, List<Map<String, Object>>> getActInstInfo(String businessKey, List<String> actIds, boolean isOnlyCompleted) {
        Inst i = s().latest(businessKey);
        Map<String, List<Map<String, Object>>> m = new LinkedHashMap<>();
        for (Map<String, Object> a : i == null ? new ArrayList<Map<String, Object>>() : i.actInsts) {
            if ((actIds == null || actIds.isEmpty() || actIds.contains(a.get("activityId")))
                    && (!isOnlyCompleted || Boolean.TRUE.equals(a.get("completed")))) {
                m.computeIfAbsent((String) a.get("activityId"), k -> new ArrayList<>()).add(new LinkedHashMap<>(a));
            }
        }
        return m;
    }

    public IPreComputorRecord getPreComputorRecord(Long processInstanceId) {
        return preCompute(processInstanceId, 0);
    }

    public IPreComputorRecord getPreComputorRecordWithOutCurrentNodes(Long processInstanceId) {
        return preCompute(processInstanceId, 1);
    }

    private IPreComputorRecord preCompute(Long id, int skip) {
        Inst i = s().inst(id);
        PreComputorRecord r = new PreComputorRecord();
        r.setProcessInstanceId(id);
        for (int k = Math.max(i.current, 0) + skip; i.alive() && k < i.process.getNodes().size(); k++) {
            WFFlowNode n = i.process.getNodes().get(k).copy();
            if (i.nextAssignees.containsKey(n.getId())) {
                n.setParticipants(new ArrayList<>(i.nextAssignees.get(n.getId())));
            }
            r.getNodes().add(n);
        }
        return r;
    }

    public Object getNodeProp(Long processInstanceId, String nodeId, String nodeProp) {
        WFFlowNode n = s().nodeOf(s().inst(processInstanceId), nodeId);
        return "name".equals(nodeProp) ? n.getName() : "participants".equals(nodeProp) ? n.getParticipants() : n.getProps().get(nodeProp);
    }

    public void updateBpmnModelPropertys(Long processInstanceId, String actId, Map<String, Map<String, Object>> params) {
        WFFlowNode n = s().nodeOf(s().inst(processInstanceId), actId);
        n.getProps().putAll(params);
    }

    public Map<String, Object> getVariablesByProcInstId(Long procInstId, String[] variableKeys) {
        Inst i = s().inst(procInstId);
        if (variableKeys == null || variableKeys.length == 0) {
            return new LinkedHashMap<>(i.variables);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : variableKeys) {
            m.put(k, i.variables.get(k));
        }
        return m;
    }

    public void setProcessInstanceVariable(Long processInstanceId, String variableKey, Object value) {
        s().inst(processInstanceId).variables.put(variableKey, value);
    }

    public List<String> getArchiveRouteKeys(String archiveEntities, List<ArchiveRouteIndexCondition> indexConditions) {
        List<String> entities = Arrays.asList(archiveEntities.split(","));
        List<String> l = new ArrayList<>();
        for (Inst i : s().insts.values()) {
            Map<String, Object> row = WorkflowStore.instRow(i);
            if (entities.contains(i.entityNumber) && indexConditions.stream().allMatch(c ->
                    String.valueOf(c.getValue()).equals(String.valueOf(row.get(c.getField().toLowerCase()))))) {
                l.add(i.entityNumber + "_" + i.businessKey);
            }
        }
        return l;
    }

    public void addProcessRelationPerson(Long processInstanceId, List<Long> userIds) {
        Inst i = s().inst(processInstanceId);
        userIds.stream().filter(u -> !i.relationPersons.contains(u)).forEach(i.relationPersons::add);
    }

    public void addProcessRelationPerson(String entityNumber, String businessKey, List<Long> userIds) {
        Long id = getProcessInstanceIdByBusinessKeyAndEntityNumber(businessKey, entityNumber);
        addProcessRelationPerson(id, userIds);
    }

    // ---- comments and approval records ----

    public IApprovalRecordItem createApprovalRecordItem() {
        ApprovalRecordItem item = new ApprovalRecordItem();
        item.setUserId(currentUser());
        item.setTime(new Date());
        return item;
    }

    public Comment createNewComment() {
        Comment c = new Comment();
        c.setUserId(currentUser());
        c.setTime(new Date());
        return c;
    }

    public void addComment(Comment c) {
        TaskInfo t = c.getTaskId() == null ? null : s().task(c.getTaskId());
        Inst i = s().inst(t != null ? t.getProcessInstanceId() : c.getProcessInstanceId());
        if (blank(c.getMessage())) {
            throw new KDBizException("the comment is blank");
        }
        c.setId(nextId());
        c.setProcessInstanceId(i.id);
        c.setBusinessKey(i.businessKey);
        if (t != null && c.getActivityId() == null) {
            c.setActivityId(t.getActivityId());
            c.setActivityName(t.getName());
        }
        if (c.getTime() == null) {
            c.setTime(new Date());
        }
        s().comments.put(c.getId(), c);
    }

    public void updateTrdRelatedProcComment(String relation, Comment comment) {
        Comment old = s().comments.get(comment.getId());
        Inst i = old == null ? null : s().insts.get(old.getProcessInstanceId());
        if (i == null || !(relation.equals(i.businessKey) || relation.equals(String.valueOf(i.variables.get("relation"))))) {
            throw new KDBizException("comment " + comment.getId() + " is not in the process related to " + relation);
        }
        old.setMessage(comment.getMessage());
        old.setDecisionType(comment.getDecisionType() == null ? old.getDecisionType() : comment.getDecisionType());
    }

    public void addTrdComment(ThirdCommentInfo comment) {
        comment.setId(comment.getId() == null ? nextId() : comment.getId());
        comment.setTime(comment.getTime() == null ? new Date() : comment.getTime());
        s().trdComments.put(comment.getId(), comment);
    }

    public void updateTrdComment(ThirdCommentInfo comment) {
        if (comment.getId() == null || !s().trdComments.containsKey(comment.getId())) {
            throw new KDBizException("third-party comment " + comment.getId() + " does not exist");
        }
        s().trdComments.put(comment.getId(), comment);
    }

    private static List<Comment> auditComments(Inst i) {
        return s().comments.values().stream().filter(c -> c.getProcessInstanceId() == i.id && "audit".equals(c.getType()))
                .collect(Collectors.toList());
    }

    public List<Comment> getLastNodesComment(String businessKey) {
        Inst i = s().latest(businessKey);
        List<Comment> all = i == null ? new ArrayList<>() : auditComments(i);
        List<Comment> last = new ArrayList<>();
        for (int k = all.size() - 1; k >= 0 && (last.isEmpty() || Objects.equals(all.get(k).getActivityId(), last.get(0).getActivityId())); k--) {
            last.add(0, all.get(k));
        }
        return last;
    }

    public DynamicObjectCollection getCommentsByTaskId(Long taskId) {
        return WorkflowStore.commentRows(s().comments.values().stream().filter(c -> taskId.equals(c.getTaskId()))
                .collect(Collectors.toList()));
    }

    private List<IApprovalRecordGroup> records(List<Inst> instances, boolean coordinate) {
        List<IApprovalRecordGroup> groups = new ArrayList<>();
        for (Inst i : instances) {
            ApprovalRecordGroup g = null;
            for (Comment c : s().comments.values()) {
                if (c.getProcessInstanceId() != i.id || !("audit".equals(c.getType()) || coordinate && "coordinate".equals(c.getType()))) {
                    continue;
                }
                if (g == null || !Objects.equals(g.getActivityId(), c.getActivityId())) {
                    g = new ApprovalRecordGroup();
                    g.setProcessInstanceId(i.id);
                    g.setActivityId(c.getActivityId());
                    g.setActivityName(c.getActivityName());
                    groups.add(g);
                }
                ApprovalRecordItem item = new ApprovalRecordItem();
                item.setTaskId(c.getTaskId());
                item.setUserId(c.getUserId());
                item.setActivityId(c.getActivityId());
                item.setActivityName(c.getActivityName());
                item.setResult(c.getDecisionType());
                item.setMessage(c.getMessage());
                item.setTime(c.getTime());
                item.setType(c.getType());
                g.getChildren().add(item);
            }
        }
        if (instances.isEmpty()) {
            return groups;
        }
        // third-party comments belong to the bill, not a run: listed once, with the latest run
        Inst i = instances.get(instances.size() - 1);
        ApprovalRecordGroup third = new ApprovalRecordGroup();
        third.setProcessInstanceId(i.id);
        third.setActivityId("third");
        for (ThirdCommentInfo c : s().trdComments.values()) {
            if (i.businessKey.equals(c.getBusinessKey())) {
                ApprovalRecordItem item = new ApprovalRecordItem();
                item.setUserId(c.getUserId());
                item.setMessage(c.getMessage());
                item.setTime(c.getTime());
                item.setType("third");
                third.getChildren().add(item);
            }
        }
        if (!third.getChildren().isEmpty()) {
            groups.add(third);
        }
        return groups;
    }

    private List<Inst> instances(String entityNumber, String businessKey, boolean all) {
        List<Inst> l = s().insts.values().stream().filter(i -> i.businessKey.equals(businessKey)
                && (entityNumber == null || i.entityNumber.equals(entityNumber))).collect(Collectors.toList());
        return all || l.isEmpty() ? l : l.subList(l.size() - 1, l.size());
    }

    public List<IApprovalRecordGroup> getAllApprovalRecord(String businessKey) {
        return records(instances(null, businessKey, false), false);
    }

    public List<IApprovalRecordGroup> getAllApprovalRecordInclCoordinate(String businessKey) {
        return records(instances(null, businessKey, false), true);
    }

    public List<IApprovalRecordGroup> getApprovalRecords(String entityNumber, String businessKey, boolean allRecord) {
        return records(instances(entityNumber, businessKey, allRecord), false);
    }

    public Map<String, List<ApprovalAttachmentInfo>> getProcessAttachmentsInfo(String entityNumber, String businessKey) {
        Map<String, List<ApprovalAttachmentInfo>> m = new LinkedHashMap<>();
        for (Inst i : instances(entityNumber, businessKey, true)) {
            for (Comment c : s().comments.values()) {
                if (c.getProcessInstanceId() == i.id && !c.getAttachments().isEmpty()) {
                    m.computeIfAbsent(String.valueOf(c.getTaskId()), k -> new ArrayList<>()).addAll(c.getAttachments());
                }
            }
        }
        return m;
    }

    public Map<String, String> getApprovalRecordMeta() {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("activityName", "Node");
        m.put("userId", "Approver");
        m.put("decision", "Decision");
        m.put("message", "Opinion");
        m.put("time", "Time");
        return m;
    }

    private static Map<String, String> printRow(Comment c) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("activityName", c.getActivityName());
        m.put("userId", String.valueOf(c.getUserId()));
        m.put("decision", c.getDecisionType());
        m.put("message", c.getMessage());
        m.put("time", String.valueOf(c.getTime()));
        return m;
    }

    public List<Map<String, String>> getCommentForPrint(String businessKey) {
        return new ArrayList<>(getPrintCommentWithParam(businessKey, "all", null));
    }

    public Collection<Map<String, String>> getPrintCommentWithParam(String businessKey, String type, Map<String, Object> param) {
        Inst i = s().latest(businessKey);
        Object node = param == null ? null : param.get("activityName");
        List<Comment> l = (i == null ? new ArrayList<Comment>() : auditComments(i)).stream()
                .filter(c -> node == null || node.equals(c.getActivityName())).collect(Collectors.toList());
        if ("allConsent".equals(type) || "lastedConsent".equals(type)) {
            l.removeIf(c -> !WorkflowStore.CONSENT.equalsIgnoreCase(c.getDecisionType()));
        } else if (!"all".equals(type)) {
            throw new KDBizException("unknown print type " + type);
        }
        Map<String, Map<String, String>> lasted = new LinkedHashMap<>();
        l.forEach(c -> lasted.put("lastedConsent".equals(type) ? c.getActivityId() : String.valueOf(c.getId()), printRow(c)));
        return new ArrayList<>(lasted.values());
    }

    public Collection<Map<String, Object>> getPrintMetaEntityNumber(String entityNumber) {
        Map<String, Map<String, Object>> m = new LinkedHashMap<>();
        for (ProcessDefinitionInfo d : s().defs.values()) {
            for (WFFlowNode n : d.getEntityNumber().equals(entityNumber) ? d.getProcess().getNodes() : new ArrayList<WFFlowNode>()) {
                m.put(n.getName(), map("bizIdentifyKey", entityNumber, "activityName", n.getName(), "printMeta", getApprovalRecordMeta()));
            }
        }
        return m.values();
    }

    private List<DynamicObject> logRows(java.util.function.Predicate<Map<String, Object>> which, String fields, String orderBy) {
        String[] ob = blank(orderBy) ? new String[] {"id"} : orderBy.trim().split("\\s+");
        List<Map<String, Object>> l = s().logs.stream().filter(which).collect(Collectors.toList());
        Comparator<Map<String, Object>> cmp = Comparator.comparing(m -> (Comparable<Object>) m.get(ob[0]),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        l.sort(ob.length > 1 && "desc".equalsIgnoreCase(ob[1]) ? cmp.reversed() : cmp);
        String all = "id:L,processinstanceid:L,businesskey,operation,userid:L,note,time:D";
        String cols = blank(fields) ? all : Arrays.stream(all.split(","))
                .filter(c -> Arrays.asList(fields.replace(" ", "").split(",")).contains(c.split(":")[0])).collect(Collectors.joining(","));
        return new ArrayList<>(WorkflowStore.rows("wf_operationlog", cols, l));
    }

    public List<DynamicObject> findOperationLogByProcInstId(Long processInstanceId, String fiels, String orderBy) {
        return logRows(m -> processInstanceId.equals(m.get("processinstanceid")), fiels, orderBy);
    }

    public List<DynamicObject> findOperationLogByBusinessKey(String businessKey, String fiels, String orderBy) {
        return logRows(m -> businessKey.equals(m.get("businesskey")), fiels, orderBy);
    }

    public void addOneYunzhijiaCompletedChildTask(AddYunzhijiaTaskParam p) {
        Inst i = s().inst(p.getProcessInstanceId());
        WFFlowNode n = blank(p.getActivityId()) ? i.node() : s().nodeOf(i, p.getActivityId());
        TaskInfo t = s().newTask(i, n, Arrays.asList(p.getUserId()), "yunzhijia", null);
        s().closeTask(t, p.getUserId());
        s().comment(i, t, p.getUserId(), p.getDecision(), p.getMessage(), "audit");
    }

    // ---- a user's tasks ----

    public TaskInfo findTaskById(Long taskId) {
        return s().tasks.get(taskId);
    }

    public DynamicObjectCollection getToHandleTasksByUserId(int start, int limit, String userId) {
        return WorkflowStore.taskRows(WorkflowStore.page(s().toHandle(WorkflowStore.userId(userId)), start, limit));
    }

    public DynamicObjectCollection getHandledTasksByUserId(int pageNo, int pageSize, String uid, Map<String, String> params) {
        List<TaskInfo> l = s().handled(WorkflowStore.userId(uid)).stream().filter(t -> WorkflowStore.matches(params, t.getEntityNumber()))
                .collect(Collectors.toList());
        return WorkflowStore.taskRows(WorkflowStore.page(l, (Math.max(pageNo, 1) - 1) * pageSize, pageSize));
    }

    public DynamicObjectCollection getApplyTasksByStartId(int pageNo, int pageSize, String uid, Map<String, String> params) {
        List<Inst> l = s().started(WorkflowStore.userId(uid), true).stream().filter(i -> WorkflowStore.matches(params, i.entityNumber))
                .collect(Collectors.toList());
        return WorkflowStore.instRows(WorkflowStore.page(l, (Math.max(pageNo, 1) - 1) * pageSize, pageSize));
    }

    public DynamicObjectCollection getApplyedProcessAssistantCollection(Long currentUserId, Integer pageNo, Integer pageSize,
            String filterText, String filterTime, Map<String, Object> filterParamMap) {
        return s().applied(currentUserId, pageNo, pageSize, filterText, filterTime, filterParamMap);
    }

    public Map<String, Integer> getTaskCounts(String userId) {
        return s().counts(WorkflowStore.userId(userId));
    }

    public Long getTaskCountByType(String uid, String type) {
        return s().countByType(uid, type);
    }

    public List<Map<String, Object>> getToHandleTasksMessage(Long userId, Integer topCount) {
        return WorkflowStore.page(s().toHandle(userId), 0, topCount == null ? 0 : topCount).stream().map(WorkflowStore::taskRow)
                .collect(Collectors.toList());
    }

    public Long getTaskIdByBusinessKeyAndUserId(String businessKey, Long userId) {
        Inst i = s().alive(businessKey);
        return i == null ? null : s().activeTasks(i, null).stream().filter(t -> t.getParticipants().contains(userId))
                .map(TaskInfo::getId).findFirst().orElse(null);
    }

    public Long getTaskIdByProcessInstanceIdAndActivityIdAndUserId(Long processInstanceId, String activityId, Long userId) {
        Inst i = s().inst(processInstanceId);
        return s().activeTasks(i, null).stream().filter(t -> t.getActivityId().equals(activityId) && t.getParticipants().contains(userId))
                .map(TaskInfo::getId).findFirst().orElse(null);
    }

    public List<Map<String, Object>> getTaskEntityName(Long userId, String queryType) {
        List<TaskInfo> l = "handled".equals(queryType) ? s().handled(userId) : s().toHandle(userId);
        Map<String, Integer> counts = new LinkedHashMap<>();
        l.forEach(t -> counts.merge(t.getEntityNumber(), 1, Integer::sum));
        return counts.entrySet().stream().map(e -> map("entityNumber", e.getKey(), "count", e.getValue())).collect(Collectors.toList());
    }

    public Map<String, Object> getPageVariables(Long taskId) {
        TaskInfo t = s().task(taskId);
        Map<String, Object> m = new LinkedHashMap<>(s().instOf(t).variables);
        m.put("taskId", taskId);
        m.put("businessKey", t.getBusinessKey());
        m.put("entityNumber", t.getEntityNumber());
        m.put("activityId", t.getActivityId());
        return m;
    }

    public List<Map<String, String>> getAuditAllowModifiedFields(Long taskId, String type) {
        TaskInfo t = s().task(taskId);
        Object fields = s().nodeOf(s().instOf(t), t.getActivityId()).getProps().get("allowModifiedFields");
        List<Map<String, String>> l = new ArrayList<>();
        for (Object f : fields instanceof List ? (List<?>) fields : new ArrayList<>()) {
            Map<String, String> m = (Map<String, String>) f;
            if (blank(type) || type.equals(m.get("type"))) {
                l.add(new LinkedHashMap<>(m));
            }
        }
        return l;
    }

    public BillPageAttributeConfig getBillPageAttributeConfig(Long taskId, String type) {
        TaskInfo t = s().task(taskId);
        Object attrs = s().nodeOf(s().instOf(t), t.getActivityId()).getProps().get("billPage");
        BillPageAttributeConfig c = new BillPageAttributeConfig();
        c.setTaskId(taskId);
        c.setType(type);
        if (attrs instanceof Map) {
            c.getAttributes().putAll((Map<String, Object>) attrs);
        }
        return c;
    }

    public List<AuditPointResult> getAuditPointResultsByTaskId(Long taskId) {
        TaskInfo t = s().task(taskId);
        Inst i = s().instOf(t);
        Object points = s().nodeOf(i, t.getActivityId()).getProps().get("auditPoints");
        List<AuditPointResult> l = new ArrayList<>();
        for (Object p : points instanceof List ? (List<?>) points : new ArrayList<>()) {
            AuditPointResult r = new AuditPointResult();
            r.setTaskId(taskId);
            r.setPoint(String.valueOf(p));
            Object v = i.variables.get(r.getPoint());
            r.setPassed(Boolean.TRUE.equals(v) || "true".equals(v));
            r.setMessage(r.isPassed() ? "passed" : "variable " + p + " is " + v);
            l.add(r);
        }
        return l;
    }

    // ---- next participants ----

    private Inst instAtNext(Long taskId) {
        TaskInfo t = s().task(taskId);
        return s().instOf(t);
    }

    public List<Map<String, Object>> getNextMandatoryNodes(Long taskId) {
        Inst i = instAtNext(taskId);
        int at = i.indexOf(s().task(taskId).getActivityId()) + 1;
        List<Map<String, Object>> l = new ArrayList<>();
        if (at < i.process.getNodes().size()) {
            WFFlowNode n = i.process.getNodes().get(at);
            if (n.getParticipants().isEmpty() && !i.nextAssignees.containsKey(n.getId())) {
                l.add(nodeMap(n));
            }
        }
        return l;
    }

    public Map<String, Map<String, List<Long>>> getNextUseableUserAndScope(Long taskId, String auditNumber) {
        Inst i = instAtNext(taskId);
        int at = i.indexOf(s().task(taskId).getActivityId()) + (WorkflowStore.REJECT.equalsIgnoreCase(auditNumber) ? -1 : 1);
        Map<String, Map<String, List<Long>>> m = new LinkedHashMap<>();
        if (at >= 0 && at < i.process.getNodes().size()) {
            WFFlowNode n = i.process.getNodes().get(at);
            Map<String, List<Long>> users = new LinkedHashMap<>();
            users.put("users", new ArrayList<>(i.nextAssignees.getOrDefault(n.getId(), n.getParticipants())));
            m.put(n.getId(), users);
        }
        return m;
    }

    public void assignNextParticipant(Long taskId, Map<String, List<String>> nextAssigneeMap) {
        Inst i = instAtNext(taskId);
        for (Map.Entry<String, List<String>> e : nextAssigneeMap.entrySet()) {
            s().nodeOf(i, e.getKey());
            i.nextAssignees.put(e.getKey(), e.getValue().stream().map(Long::valueOf).collect(Collectors.toList()));
        }
    }

    public void setDynPanticipant(Long taskId, List<Map<String, String>> assignLinkedSelect) {
        Inst i = instAtNext(taskId);
        int next = i.indexOf(s().task(taskId).getActivityId()) + 1;
        for (Map<String, String> m : assignLinkedSelect) {
            String node = m.get("nodeId") != null ? m.get("nodeId")
                    : next < i.process.getNodes().size() ? i.process.getNodes().get(next).getId() : null;
            s().nodeOf(i, node);
            i.nextAssignees.computeIfAbsent(node, k -> new ArrayList<>()).add(Long.valueOf(m.get("userId")));
        }
    }

    // ---- views, roles, multi-language ----

    private void show(String formId, String bizIdentifyKey, String entityNumber, Object businessKey, OpenStyle style, Long procDefId) {
        String key = String.valueOf(businessKey);
        if (s().latest(key) == null && procDefId == null) {
            throw new KDBizException("bill " + key + " has no process");
        }
        // This stub only appends the request to shownForms, so nothing is displayed. The
        // platform's viewFlowchart calls instead open the flowchart form in the client, in the
        // style that the OpenStyle argument gives.
        s().shownForms.add(map("formId", formId, "bizIdentifyKey", bizIdentifyKey, "entityNumber", entityNumber,
                "businessKey", key, "showType", style == null ? null : style.getShowType(), "procDefId", procDefId));
    }

    public void viewFlowchart(String bizIdentifyKey, Object bizId) {
        show("wf_flowchart", bizIdentifyKey, null, bizId, null, null);
    }

    public void viewFlowchart(String bizIdentifyKey, Object bizId, OpenStyle openStyle) {
        show("wf_flowchart", bizIdentifyKey, null, bizId, openStyle, null);
    }

    public void viewFlowchart(String bizIdentifyKey, OpenStyle openStyle, Object businessKey, Long processDefinitionId) {
        show("wf_flowchart", bizIdentifyKey, null, businessKey, openStyle, processDefinitionId);
    }

    public void viewFlowchartWithEntityNumber(String bizIdentifyKey, String bizEntityNumber, Object bizId) {
        show("wf_flowchart", bizIdentifyKey, bizEntityNumber, bizId, null, null);
    }

    public void viewFlowchartWithEntityNumber(String bizIdentifyKey, String bizEntityNumber, Object bizId, OpenStyle openStyle) {
        show("wf_flowchart", bizIdentifyKey, bizEntityNumber, bizId, openStyle, null);
    }

    public void viewFlowchartWithEntityNumber(String bizIdentifyKey, String bizEntityNumber, Object bizId, OpenStyle openStyle,
            Long processDefinitionId) {
        show("wf_flowchart", bizIdentifyKey, bizEntityNumber, bizId, openStyle, processDefinitionId);
    }

    public void showBillRelationGraph(String bizIdentifyKey, List<BillCard> billCards, String currentEntityNumber, String currentBusinessKey) {
        if (billCards == null || billCards.isEmpty()) {
            throw new KDBizException("no bill to show");
        }
        show("wf_billrelation", bizIdentifyKey, currentEntityNumber, currentBusinessKey, null, -1L);
    }

    public boolean isUserBelongToRole(Long userId, String roleNumber) {
        WorkflowRole r = s().roles.get(roleNumber);
        return r != null && r.getUserIds().contains(userId);
    }

    public WorkflowRoleResult updateWorkflowRole(List<WorkflowRole> workflowRoleList) {
        WorkflowRoleResult r = new WorkflowRoleResult();
        for (WorkflowRole role : workflowRoleList) {
            if (blank(role.getNumber())) {
                r.getMessages().add("a role number is blank");
            } else {
                s().roles.put(role.getNumber(), role);
                r.setUpdated(r.getUpdated() + 1);
            }
        }
        r.setSuccess(r.getMessages().isEmpty());
        return r;
    }

    private List<Long> resourceIds(String appId, boolean withDefs) {
        List<Long> l = s().models.values().stream().filter(m -> appId.equals(m.getAppId())).map(ProcessModel::getId)
                .collect(Collectors.toList());
        if (withDefs) {
            s().defs.values().stream().filter(d -> appId.equals(d.getAppId())).forEach(d -> l.add(d.getId()));
        }
        return l;
    }

    public List<Long> getWorkflowMultiLanguageIdsByAppId(String appId) {
        return resourceIds(appId, true);
    }

    public List<Long> getWorkflowModelMultiLanguageIdsByAppId(String appId) {
        return resourceIds(appId, false);
    }

    public List<Map<String, Object>> getWorkflowTemplateMultiLanguageIdsByCategoryId(Long categoryId) {
        return s().models.values().stream().filter(m -> categoryId.equals(m.getCategoryId()))
                .map(m -> map("id", m.getId(), "words", new LinkedHashMap<>(s().words.get(m.getId())))).collect(Collectors.toList());
    }

    public Map<String, Object> getWorkflowMultiLanguageWords(Long resouceId) {
        Map<String, String> w = s().words.get(resouceId);
        return w == null ? new LinkedHashMap<>() : map("id", resouceId, "words", new LinkedHashMap<>(w));
    }

    /** resources: resource id -> (language -> text); a model's or definition's name follows the current language. */
    private void applyWords(Map<String, Object> resources, boolean defsToo) {
        for (Map.Entry<String, Object> e : resources.entrySet()) {
            Long id = Long.valueOf(e.getKey());
            Map<String, String> w = (Map<String, String>) e.getValue();
            boolean known = s().models.containsKey(id) || s().templates.containsKey(id) || defsToo && s().defs.containsKey(id);
            if (!known) {
                throw new KDBizException("multi-language resource " + id + " does not exist");
            }
            s().words.computeIfAbsent(id, k -> new LinkedHashMap<>()).putAll(w);
            String name = w.get(WorkflowStore.lang());
            if (name != null && s().models.containsKey(id)) {
                s().models.get(id).setName(name);
            } else if (name != null && s().defs.containsKey(id)) {
                s().defs.get(id).setName(name);
            }
        }
    }

    public void applyWorkflowMultiLanguageWords(Map<String, Object> resources) {
        applyWords(resources, true);
    }

    public void applyWorkflowMultiLanguageWords4ModelAndTpl(Map<String, Object> resources) {
        applyWords(resources, false);
    }

    public Map<String, Object> makeWorkflowMultiLanguagePackage(Map<String, Object> resources) {
        String lang = (String) resources.get("lang");
        Map<String, Object> m = new LinkedHashMap<>();
        for (Object id : (List<?>) resources.get("ids")) {
            Map<String, String> w = s().words.get(Long.valueOf(id.toString()));
            m.put(id.toString(), w == null ? null : w.get(lang));
        }
        return m;
    }
}
