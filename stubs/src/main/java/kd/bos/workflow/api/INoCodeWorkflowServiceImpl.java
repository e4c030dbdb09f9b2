/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.workflow.api;

import static kd.bos.workflow.api.WorkflowStore.blank;
import static kd.bos.workflow.api.WorkflowStore.nextId;

import com.alibaba.fastjson.JSON;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.workflow.api.WorkflowStore.Inst;
import kd.bos.workflow.api.model.NodeMacro;
import kd.bos.workflow.api.model.ProcessDefinitionInfo;
import kd.bos.workflow.api.model.ProcessInitiator;
import kd.bos.workflow.api.model.ProcessModel;
import kd.bos.workflow.api.model.ProcessTemplate;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowNode;
import kd.bos.workflow.engine.dynprocess.freeflow.WFProcess;

/** In-memory no-code workflow service over the store that "separateStorageKey" picks (the no-code one). */
public class INoCodeWorkflowServiceImpl implements INoCodeWorkflowService {

    private static WorkflowStore s() {
        return WorkflowStore.current();
    }

    public List<ProcessModel> getAllProcesses(String procType, String appOrCloudId) {
        return s().models.values().stream().filter(m -> (procType == null || procType.equals(m.getProcType()))
                && appOrCloudId != null && appOrCloudId.equals(m.getAppId())).collect(Collectors.toList());
    }

    public void tryTriggerProcessByTriggerMode(String entityNumber, String businessKey, String tirggerMode) {
        for (ProcessDefinitionInfo d : s().startable(entityNumber, null, null, tirggerMode)) {
            s().start(d, d.getProcess(), businessKey, entityNumber, d.getOperation(), null, 0);
            return;
        }
    }

    public void tryTriggerProcess(Long modelId, String businessKey, String operation) {
        ProcessModel m = s().model(modelId);
        ProcessDefinitionInfo d = s().startable(m.getEntityNumber(), operation, null, null).stream()
                .filter(x -> modelId.equals(x.getModelId())).findFirst()
                .orElseThrow(() -> new KDBizException("process model " + modelId + " has no enabled definition"));
        s().start(d, d.getProcess(), businessKey, d.getEntityNumber(), operation, null, 0);
    }

    private static List<NodeMacro> macros(List<WFFlowNode> nodes, String macroType) {
        List<NodeMacro> l = new ArrayList<>();
        for (WFFlowNode n : nodes) {
            for (NodeMacro m : n.getMacros()) {
                if (macroType == null || macroType.equals(m.getType())) {
                    NodeMacro c = JSON.parseObject(JSON.toJSONString(m), NodeMacro.class);
                    c.setNodeId(n.getId());
                    l.add(c);
                }
            }
        }
        return l;
    }

    public List<NodeMacro> getNodeMacros(Long modelId, String macroType) {
        return macros(s().model(modelId).getProcess().getNodes(), macroType);
    }

    public List<NodeMacro> getNodeMacros(String processJsonData, String macroType) {
        WFProcess p = JSON.parseObject(processJsonData, WFProcess.class);
        return macros(p == null ? new ArrayList<>() : p.getNodes(), macroType);
    }

    public List<NodeMacro> getNodeMacros(String procType, String nodeData, String macroType) {
        WFFlowNode n = JSON.parseObject(nodeData, WFFlowNode.class);
        return macros(n == null ? new ArrayList<>() : Arrays.asList(n), macroType);
    }

    public List<ProcessDefinitionInfo> getProcessDefinitionsByTriggerMode(String entityNumber, String tirggerMode) {
        return s().defs.values().stream().filter(d -> d.getEntityNumber().equals(entityNumber) && tirggerMode != null
                && tirggerMode.equals(d.getTriggerMode())).collect(Collectors.toList());
    }

    public Map<String, Integer> getNoCodeFlowTaskCounts(String userId) {
        return s().counts(WorkflowStore.userId(userId));
    }

    public List<ProcessTemplate> getProcessTemplatesByAppId(String appId) {
        return s().templates.values().stream().filter(t -> appId != null && appId.equals(t.getAppId())).collect(Collectors.toList());
    }

    /** Copies a process, mapping each node's "role" through roleMap. */
    private WFProcess mapRoles(WFProcess p, Map<String, String> roleMap) {
        WFProcess c = p.copy();
        for (WFFlowNode n : c.getNodes()) {
            Object role = n.getProps().get("role");
            if (role != null && roleMap != null && roleMap.containsKey(role.toString())) {
                n.getProps().put("role", roleMap.get(role.toString()));
            }
        }
        return c;
    }

    public Map<Long, Long> createProcessesByTemplates(String appId, List<Long> templateIds, Map<String, String> entityMap,
            Map<String, String> roleMap) {
        Map<Long, Long> r = new LinkedHashMap<>();
        for (Long id : templateIds) {
            ProcessTemplate t = s().templates.get(id);
            if (t != null) {
                ProcessModel m = new ProcessModel();
                m.setId(nextId());
                m.setNumber(t.getNumber() + "_" + m.getId());
                m.setName(t.getName());
                m.setAppId(appId);
                m.setProcType(t.getProcType());
                m.setEntityNumber(entityMap == null ? t.getEntityNumber() : entityMap.getOrDefault(t.getEntityNumber(), t.getEntityNumber()));
                m.setProcess(mapRoles(t.getProcess(), roleMap));
                m.setStatus("saved");
                s().models.put(m.getId(), m);
                r.put(id, m.getId());
            }
        }
        return r;
    }

    public Map<Long, Long> saveProcessesAsTemplates(String appId, List<Long> modelIds, Map<String, String> entityMap,
            Map<String, String> roleMap) {
        Map<Long, Long> r = new LinkedHashMap<>();
        for (Long id : modelIds) {
            ProcessModel m = s().model(id);
            ProcessTemplate t = new ProcessTemplate();
            t.setId(nextId());
            t.setNumber(m.getNumber());
            t.setName(m.getName());
            t.setAppId(appId);
            t.setProcType(m.getProcType());
            t.setEntityNumber(entityMap == null ? m.getEntityNumber() : entityMap.getOrDefault(m.getEntityNumber(), m.getEntityNumber()));
            t.setProcess(mapRoles(m.getProcess(), roleMap));
            t.getProcess().getNodes().stream().map(n -> n.getProps().get("role")).filter(x -> x != null)
                    .forEach(x -> t.getRoleNumbers().add(x.toString()));
            s().templates.put(t.getId(), t);
            r.put(id, t.getId());
        }
        return r;
    }

    public void deleteProcessTemplates(List<Long> templateIds) {
        templateIds.forEach(s().templates::remove);
    }

    public String createBlankProcessResource(String procType, Map<String, Object> config) {
        WFProcess p = new WFProcess();
        p.setNumber(config == null ? null : (String) config.get("number"));
        p.setName(config == null ? null : (String) config.get("name"));
        p.setEntityNumber(config == null ? null : (String) config.get("entityNumber"));
        Map<String, Object> m = new LinkedHashMap<>(JSON.parseObject(JSON.toJSONString(p)));
        m.put("procType", procType);
        return JSON.toJSONString(m);
    }

    public boolean inProcessByProcessInstanceId(Long procInstId) {
        Inst i = s().insts.get(procInstId);
        return i != null && i.alive();
    }

    private List<Inst> byCode(String processCode) {
        return s().insts.values().stream().filter(i -> i.procDefId != null && s().defs.containsKey(i.procDefId)
                && s().defs.get(i.procDefId).getNumber().equals(processCode)).collect(Collectors.toList());
    }

    public DynamicObjectCollection getNoCodeFlowProcessInstanceInfoByProcessCode(int start, int limit, String processCode) {
        return WorkflowStore.instRows(WorkflowStore.page(byCode(processCode), start, limit));
    }

    public long getNoCodeFlowProcessInstanceCountByProcessCode(String processCode) {
        return byCode(processCode).size();
    }

    public Map<Long, ProcessInitiator> getProcessesInitiator(List<Long> procInstIds) {
        Map<Long, ProcessInitiator> m = new LinkedHashMap<>();
        for (Long id : procInstIds) {
            Inst i = s().insts.get(id);
            if (i != null) {
                ProcessInitiator p = new ProcessInitiator();
                p.setProcessInstanceId(id);
                p.setUserId(i.starterId);
                p.setStartTime(i.startTime);
                m.put(id, p);
            }
        }
        return m;
    }

    public Map<String, List<BizProcessStatus>> getNoCodeFlowBizProcessStatus(String[] businessKeys) {
        return s().status(businessKeys, null);
    }

    public DynamicObjectCollection getNoCodeFlowApprovalRecordsFromDetailLog(String businessKey, String entityNumber) {
        return WorkflowStore.commentRows(s().comments.values().stream().filter(c -> businessKey.equals(c.getBusinessKey())
                && s().insts.get(c.getProcessInstanceId()).entityNumber.equals(entityNumber)).collect(Collectors.toList()));
    }

    public DynamicObjectCollection getNoCodeFlowToHandleTasksByUserId(int beginrow, int pagesize, String currentuserId) {
        return WorkflowStore.taskRows(WorkflowStore.page(s().toHandle(WorkflowStore.userId(currentuserId)), beginrow, pagesize));
    }

    public Long getNoCodeFlowTaskCountByType(String userId, String type) {
        return s().countByType(userId, type);
    }

    public DynamicObjectCollection getNoCodeFlowApplyTasksByStartId(int beginrow, int pagesize, String currentuserId,
            Map<String, String> diffFiltersMap) {
        List<Inst> l = s().started(WorkflowStore.userId(currentuserId), true).stream()
                .filter(i -> WorkflowStore.matches(diffFiltersMap, i.entityNumber)).collect(Collectors.toList());
        return WorkflowStore.instRows(WorkflowStore.page(l, beginrow, pagesize));
    }

    public DynamicObjectCollection getNoCodeFlowApplyedProcessAssistantCollection(Long creatorId, Integer beginrow, Integer pagesize,
            String sortApplys, String timeSort, Map<String, Object> vnobject) {
        int size = pagesize == null ? 0 : pagesize;
        int page = beginrow == null || size == 0 ? 1 : beginrow / size + 1;
        return s().applied(creatorId, page, pagesize, sortApplys, timeSort, vnobject);
    }

    public DynamicObjectCollection getNoCodeFlowHandledTasksByUserId(int beginrow, int pagesize, String currentuserId,
            Map<String, String> sqlFilterMap) {
        return WorkflowStore.taskRows(WorkflowStore.page(s().handled(WorkflowStore.userId(currentuserId)).stream()
                .filter(t -> WorkflowStore.matches(sqlFilterMap, t.getEntityNumber())).collect(Collectors.toList()), beginrow, pagesize));
    }

    public String getBusinessKeyByProcessInstanceId(Long processInstanceId) {
        Inst i = s().insts.get(processInstanceId);
        return i == null ? null : i.businessKey;
    }

    public List<Long> getProcDefIdsByEntityNumber(String entityNumber) {
        return s().defs.values().stream().filter(d -> d.getEntityNumber().equals(entityNumber)).map(ProcessDefinitionInfo::getId)
                .collect(Collectors.toList());
    }

    private List<Long> instIds(java.util.function.Predicate<Inst> which) {
        return s().insts.values().stream().filter(which).map(i -> i.id).collect(Collectors.toList());
    }

    public List<Long> getProcInstIdsByProcDefId(int start, int limit, Long procDefId) {
        return WorkflowStore.page(instIds(i -> procDefId.equals(i.procDefId)), start, limit);
    }

    public Long getProcessInstanceCountByProcDefId(Long procDefId) {
        return (long) instIds(i -> procDefId.equals(i.procDefId)).size();
    }

    private static boolean byEntityOrKey(Inst i, String entityNumber, String businessKey) {
        return (blank(entityNumber) || entityNumber.equals(i.entityNumber)) && (blank(businessKey) || businessKey.equals(i.businessKey));
    }

    public List<Long> getProcInstIdsByEntityNumberOrBusinessKey(int start, int limit, String entityNumber, String businessKey) {
        return WorkflowStore.page(instIds(i -> byEntityOrKey(i, entityNumber, businessKey)), start, limit);
    }

    public Long getProcessInstanceCountByEntityNumberOrBusinessKey(String entityNumber, String businessKey) {
        return (long) instIds(i -> byEntityOrKey(i, entityNumber, businessKey)).size();
    }

    public List<Long> getProcDefIdsByModelId(Long modelId) {
        return s().defs.values().stream().filter(d -> modelId.equals(d.getModelId())).map(ProcessDefinitionInfo::getId)
                .collect(Collectors.toList());
    }

    public void deleteProcessInstanceInfoByProcInstId(Long procInstId) {
        s().inst(procInstId);
        s().deleteInst(procInstId);
    }

    public void deleteProcessByProcDefId(Long procDefId) {
        s().def(procDefId);
        instIds(i -> procDefId.equals(i.procDefId)).forEach(s()::deleteInst);
        s().defs.remove(procDefId);
        s().schemes.values().removeIf(sc -> procDefId.equals(sc.get("procDefId")));
    }

    public boolean deleteProcessByModelId(Long modelId) {
        List<Long> defIds = getProcDefIdsByModelId(modelId);
        if (!s().models.containsKey(modelId) || s().insts.values().stream().anyMatch(i -> i.alive() && defIds.contains(i.procDefId))) {
            return false;
        }
        defIds.forEach(this::deleteProcessByProcDefId);
        s().models.remove(modelId);
        return true;
    }

    public String getProcTemplatePresetSQL(Long templateId) {
        ProcessTemplate t = s().templates.get(templateId);
        if (t == null) {
            throw new KDBizException("process template " + templateId + " does not exist");
        }
        List<Object> params = Arrays.asList(t.getId(), t.getNumber(), t.getName(), t.getAppId(), JSON.toJSONString(t.getProcess()));
        return "INSERT INTO t_wf_proctemplate (fid, fnumber, fname, fappid, fresource) VALUES (?, ?, ?, ?, ?);\n-- parameters: "
                + JSON.toJSONString(params);
    }

    public String getExportedProcessFileContent(Long modelId) {
        return JSON.toJSONString(s().model(modelId));
    }

    public Map<String, Object> importProcessFileContent(String processFileJson) {
        return importProcessFileContent(processFileJson, false);
    }

    public Map<String, Object> importProcessFileContent(String processFileJson, boolean forceNew) {
        ProcessModel m = JSON.parseObject(processFileJson, ProcessModel.class);
        if (m == null || blank(m.getNumber())) {
            throw new KDBizException("the process file has no process number");
        }
        ProcessModel same = s().models.values().stream().filter(x -> x.getNumber().equals(m.getNumber())).findFirst().orElse(null);
        boolean created = forceNew || same == null;
        m.setId(created ? Long.valueOf(nextId()) : same.getId());
        if (created && same != null) {
            m.setNumber(m.getNumber() + "_" + m.getId());
        }
        m.setStatus("saved");
        s().models.put(m.getId(), m);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("modelId", m.getId());
        r.put("created", created);
        return r;
    }
}
