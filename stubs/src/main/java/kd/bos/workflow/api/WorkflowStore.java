/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.workflow.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.exception.KDBizException;
import kd.bos.thread.ThreadTruck;
import kd.bos.workflow.api.model.ProcessDefinitionInfo;
import kd.bos.workflow.api.model.ProcessModel;
import kd.bos.workflow.api.model.ProcessTemplate;
import kd.bos.workflow.basedata.role.WorkflowRole;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowNode;
import kd.bos.workflow.engine.dynprocess.freeflow.WFProcess;
import kd.bos.workflow.engine.task.Comment;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.engine.task.ThirdCommentInfo;

/**
 * The state behind the workflow stand-in: models, definitions and their schemes, process instances per business
 * key with their own copy of the nodes, tasks, comments and an operation log. A workflow engine is not rebuilt:
 * an instance walks its nodes in order, one audit task per node. The thread value "separateStorageKey" picks a
 * store of its own (the no-code helper sets it to "nocode").
 */
public class WorkflowStore {
    public static final String STORAGE_KEY = "separateStorageKey";
    public static final String RUNNING = "running";
    public static final String SUSPENDED = "suspended";
    public static final String COMPLETED = "completed";
    public static final String REJECTED = "rejected";
    public static final String WITHDRAWN = "withdrawn";
    public static final String ABANDONED = "abandoned";
    public static final String ABORTED = "aborted";
    public static final String TERMINATED = "terminated";
    public static final String CONSENT = "Consent";
    public static final String REJECT = "Reject";
    public static final String TERMINATE = "Terminate";

    static final String TASK_COLS = "id:L,processinstanceid:L,businesskey,entitynumber,activityid,name,subject,category,"
            + "handlerid:L,createdate:D,endtime:D";
    static final String INST_COLS = "id:L,procdefid:L,businesskey,entitynumber,state,starterid:L,subject,starttime:D,endtime:D";
    static final String COMMENT_COLS = "id:L,taskid:L,processinstanceid:L,businesskey,userid:L,activityid,activityname,"
            + "decision,message,time:D,type";

    private static final Map<String, WorkflowStore> STORES = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100000L);

    /** A process instance of a business key, walking its own copy of the nodes. */
    static class Inst {
        long id;
        Long procDefId;
        String businessKey;
        String entityNumber;
        String operation;
        Long starterId;
        String state = RUNNING;
        Long suspendedBy;
        WFProcess process;
        int current = -1;
        boolean audited;
        String returnTo;
        Date startTime = new Date();
        Date endTime;
        final Map<String, Object> variables = new LinkedHashMap<>();
        final List<Long> relationPersons = new ArrayList<>();
        final List<Map<String, Object>> actInsts = new ArrayList<>();
        final Map<String, List<Long>> nextAssignees = new HashMap<>();

        WFFlowNode node() {
            return current >= 0 && current < process.getNodes().size() ? process.getNodes().get(current) : null;
        }

        int indexOf(String nodeId) {
            for (int i = 0; i < process.getNodes().size(); i++) {
                if (process.getNodes().get(i).getId().equals(nodeId)) {
                    return i;
                }
            }
            return -1;
        }

        boolean alive() {
            return RUNNING.equals(state) || SUSPENDED.equals(state);
        }

        String subject() {
            Object s = variables.get("subject");
            return s != null ? s.toString() : entityNumber + " " + businessKey;
        }
    }

    final Map<Long, ProcessModel> models = new LinkedHashMap<>();
    final Map<Long, ProcessDefinitionInfo> defs = new LinkedHashMap<>();
    final Map<Long, Map<String, Object>> schemes = new LinkedHashMap<>();
    final Map<Long, Inst> insts = new LinkedHashMap<>();
    final Map<Long, TaskInfo> tasks = new LinkedHashMap<>();
    final Map<Long, Comment> comments = new LinkedHashMap<>();
    final Map<Long, ThirdCommentInfo> trdComments = new LinkedHashMap<>();
    final List<Map<String, Object>> logs = new ArrayList<>();
    final Map<String, NodeTemplate> nodeTemplates = new LinkedHashMap<>();
    final Map<String, WorkflowRole> roles = new LinkedHashMap<>();
    final Map<Long, Map<String, String>> words = new LinkedHashMap<>();
    final Map<Long, ProcessTemplate> templates = new LinkedHashMap<>();
    final List<Map<String, Object>> shownForms = new ArrayList<>();

    public static WorkflowStore current() {
        Object key = ThreadTruck.get(STORAGE_KEY);
        return STORES.computeIfAbsent(key == null ? "" : key.toString(), k -> new WorkflowStore());
    }

    static long nextId() {
        return IDS.incrementAndGet();
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String lang() {
        return String.valueOf(RequestContext.get().getLang());
    }

    static long userId(String uid) {
        if (blank(uid)) {
            throw new KDBizException("user id is blank");
        }
        return Long.parseLong(uid.trim());
    }

    static Long currentUser() {
        return RequestContext.get().getCurrUserId();
    }

    static <T> List<T> page(List<T> list, int offset, int limit) {
        int from = Math.max(0, Math.min(offset, list.size()));
        int to = limit <= 0 ? list.size() : Math.min(list.size(), from + limit);
        return new ArrayList<>(list.subList(from, to));
    }

    // ---- lookups ----

    Inst inst(Long id) {
        Inst i = id == null ? null : insts.get(id);
        if (i == null) {
            throw new KDBizException("process instance " + id + " does not exist");
        }
        return i;
    }

    TaskInfo task(Long id) {
        TaskInfo t = id == null ? null : tasks.get(id);
        if (t == null) {
            throw new KDBizException("task " + id + " does not exist");
        }
        return t;
    }

    ProcessDefinitionInfo def(Long id) {
        ProcessDefinitionInfo d = id == null ? null : defs.get(id);
        if (d == null) {
            throw new KDBizException("process definition " + id + " does not exist");
        }
        return d;
    }

    ProcessModel model(Long id) {
        ProcessModel m = id == null ? null : models.get(id);
        if (m == null) {
            throw new KDBizException("process model " + id + " does not exist");
        }
        return m;
    }

    Inst latest(String businessKey) {
        Inst found = null;
        for (Inst i : insts.values()) {
            if (i.businessKey.equals(businessKey)) {
                found = i;
            }
        }
        return found;
    }

    Inst alive(String businessKey) {
        Inst i = latest(businessKey);
        return i != null && i.alive() ? i : null;
    }

    Inst aliveOrThrow(String businessKey) {
        Inst i = alive(businessKey);
        if (i == null) {
            throw new KDBizException("bill " + businessKey + " is not in process");
        }
        return i;
    }

    List<TaskInfo> activeTasks(Inst i, String category) {
        return tasks.values().stream().filter(t -> t.isActive() && t.getProcessInstanceId() == i.id
                && (category == null || category.equals(t.getCategory()))).collect(Collectors.toList());
    }

    TaskInfo activeAuditTask(Inst i) {
        List<TaskInfo> l = activeTasks(i, "audit");
        return l.isEmpty() ? null : l.get(0);
    }

    Inst instOf(TaskInfo t) {
        return inst(t.getProcessInstanceId());
    }

    WFFlowNode nodeOf(Inst i, String nodeId) {
        int idx = i.indexOf(nodeId);
        if (idx < 0) {
            throw new KDBizException("node " + nodeId + " is not in process instance " + i.id);
        }
        return i.process.getNodes().get(idx);
    }

    boolean isDefaultScheme(ProcessDefinitionInfo d) {
        return schemes.values().stream().anyMatch(s -> d.getId().equals(s.get("procDefId")) && Boolean.TRUE.equals(s.get("isDefault")));
    }

    /** The definitions that start for a bill: enabled, of the entity, operation, number or trigger mode, default scheme. */
    List<ProcessDefinitionInfo> startable(String entityNumber, String operation, String procNumber, String triggerMode) {
        List<ProcessDefinitionInfo> l = new ArrayList<>();
        for (ProcessDefinitionInfo d : defs.values()) {
            ProcessModel m = d.getModelId() == null ? null : models.get(d.getModelId());
            boolean opOk = operation == null || blank(d.getOperation()) || d.getOperation().equalsIgnoreCase(operation);
            if (d.isEnabled() && (m == null || !"discarded".equals(m.getStatus())) && isDefaultScheme(d)
                    && (entityNumber == null || entityNumber.equals(d.getEntityNumber())) && opOk
                    && (procNumber == null || procNumber.equals(d.getNumber()))
                    && (triggerMode == null || triggerMode.equals(d.getTriggerMode()))) {
                l.add(d);
            }
        }
        return l;
    }

    // ---- walking an instance ----

    Inst start(ProcessDefinitionInfo d, WFProcess process, String businessKey, String entityNumber, String operation,
            Map<String, Object> variables, int startAt) {
        if (blank(businessKey)) {
            throw new KDBizException("business key is blank");
        }
        if (alive(businessKey) != null) {
            throw new KDBizException("bill " + businessKey + " is already in process");
        }
        if (process == null || process.getNodes().isEmpty()) {
            throw new KDBizException("the process has no node");
        }
        Inst i = new Inst();
        i.id = nextId();
        i.procDefId = d == null ? null : d.getId();
        i.businessKey = businessKey;
        i.entityNumber = entityNumber;
        i.operation = operation;
        i.process = process.copy();
        if (variables != null) {
            i.variables.putAll(variables);
        }
        Object initiator = i.variables.get("_initiator_");
        i.starterId = initiator != null ? Long.valueOf(initiator.toString()) : currentUser();
        insts.put(i.id, i);
        log(i, "start", i.starterId, operation);
        enter(i, startAt);
        return i;
    }

    void enter(Inst i, int idx) {
        if (idx >= i.process.getNodes().size()) {
            i.current = idx;
            finish(i, COMPLETED, null);
            return;
        }
        i.current = idx;
        WFFlowNode n = i.node();
        List<Long> users = i.nextAssignees.containsKey(n.getId()) ? i.nextAssignees.remove(n.getId()) : n.getParticipants();
        if (users.isEmpty()) {
            throw new KDBizException("node " + n.getName() + " has no participant");
        }
        Map<String, Object> act = new LinkedHashMap<>();
        act.put("activityId", n.getId());
        act.put("activityName", n.getName());
        act.put("startTime", new Date());
        act.put("endTime", null);
        act.put("completed", false);
        i.actInsts.add(act);
        newTask(i, n, users, "audit", null);
    }

    TaskInfo newTask(Inst i, WFFlowNode n, List<Long> users, String category, Long parentId) {
        TaskInfo t = new TaskInfo();
        t.setId(nextId());
        t.setProcessInstanceId(i.id);
        t.setBusinessKey(i.businessKey);
        t.setEntityNumber(i.entityNumber);
        t.setActivityId(n.getId());
        t.setName(n.getName());
        t.setSubject(i.subject());
        t.setCategory(category);
        t.setParticipants(new ArrayList<>(users));
        t.setParentTaskId(parentId);
        t.setCreateDate(new Date());
        tasks.put(t.getId(), t);
        return t;
    }

    void closeAct(Inst i) {
        for (Map<String, Object> a : i.actInsts) {
            if (a.get("endTime") == null) {
                a.put("endTime", new Date());
                a.put("completed", true);
            }
        }
    }

    void closeTask(TaskInfo t, Long handler) {
        t.setActive(false);
        t.setHandlerId(handler);
        t.setEndTime(new Date());
    }

    void finish(Inst i, String state, Long userId) {
        i.state = state;
        i.endTime = new Date();
        for (TaskInfo t : activeTasks(i, null)) {
            closeTask(t, null);
        }
        closeAct(i);
        log(i, state, userId, "");
    }

    Comment comment(Inst i, TaskInfo t, Long userId, String decision, String message, String type) {
        Comment c = new Comment();
        c.setId(nextId());
        c.setTaskId(t == null ? null : t.getId());
        c.setProcessInstanceId(i.id);
        c.setBusinessKey(i.businessKey);
        c.setUserId(userId);
        c.setActivityId(t != null ? t.getActivityId() : i.node() == null ? null : i.node().getId());
        c.setActivityName(t != null ? t.getName() : i.node() == null ? null : i.node().getName());
        c.setDecisionType(decision);
        c.setMessage(message);
        c.setTime(new Date());
        c.setType(type);
        comments.put(c.getId(), c);
        return c;
    }

    /** Completes a task; an audit task's decision moves its instance: on, back one node, or to its end. */
    Comment complete(TaskInfo t, Long operatorId, String decision, String message, Map<String, Object> variables, boolean checkUser) {
        return complete(t, operatorId, decision, message, variables, checkUser, true);
    }

    Comment complete(TaskInfo t, Long operatorId, String decision, String message, Map<String, Object> variables, boolean checkUser,
            boolean move) {
        if (!t.isActive()) {
            throw new KDBizException("task " + t.getId() + " is already handled");
        }
        Inst i = instOf(t);
        if (!RUNNING.equals(i.state) || t.isSuspended()) {
            throw new KDBizException("task " + t.getId() + " is suspended");
        }
        if (blank(decision)) {
            throw new KDBizException("decision option is blank");
        }
        if (checkUser && !t.getParticipants().contains(operatorId)) {
            throw new KDBizException("user " + operatorId + " is not a participant of task " + t.getId());
        }
        closeTask(t, operatorId);
        if (variables != null) {
            i.variables.putAll(variables);
        }
        Comment c = comment(i, t, operatorId, decision, message, t.getCategory());
        log(i, "complete", operatorId, decision);
        if (!"audit".equals(t.getCategory())) {
            return c;
        }
        i.audited = true;
        if (!move) {
            return c;
        }
        for (TaskInfo sub : activeTasks(i, null)) {
            if (t.getId().equals(sub.getParentTaskId())) {
                closeTask(sub, null);
            }
        }
        closeAct(i);
        if (REJECT.equalsIgnoreCase(decision)) {
            if (i.current > 0) {
                enter(i, i.current - 1);
            } else {
                finish(i, REJECTED, operatorId);
            }
        } else if (TERMINATE.equalsIgnoreCase(decision)) {
            finish(i, TERMINATED, operatorId);
        } else if (i.returnTo != null) {
            int back = i.indexOf(i.returnTo);
            i.returnTo = null;
            enter(i, back);
        } else {
            enter(i, i.current + 1);
        }
        return c;
    }

    void log(Inst i, String operation, Long userId, String note) {
        Map<String, Object> l = new LinkedHashMap<>();
        l.put("id", nextId());
        l.put("processinstanceid", i.id);
        l.put("businesskey", i.businessKey);
        l.put("operation", operation);
        l.put("userid", userId);
        l.put("note", note);
        l.put("time", new Date());
        logs.add(l);
    }

    // ---- shared lists ----

    List<TaskInfo> toHandle(long userId) {
        return tasks.values().stream().filter(t -> t.isActive() && !t.isSuspended() && t.getParticipants().contains(userId)
                && RUNNING.equals(insts.get(t.getProcessInstanceId()).state))
                .sorted(Comparator.comparing(TaskInfo::getId).reversed()).collect(Collectors.toList());
    }

    List<TaskInfo> handled(long userId) {
        return tasks.values().stream().filter(t -> !t.isActive() && Long.valueOf(userId).equals(t.getHandlerId()))
                .sorted(Comparator.comparing(TaskInfo::getId).reversed()).collect(Collectors.toList());
    }

    List<Inst> started(long userId, boolean aliveOnly) {
        return insts.values().stream().filter(i -> Long.valueOf(userId).equals(i.starterId) && (!aliveOnly || i.alive()))
                .sorted(Comparator.comparing((Inst i) -> i.id).reversed()).collect(Collectors.toList());
    }

    Map<String, Integer> counts(long userId) {
        Map<String, Integer> m = new LinkedHashMap<>();
        m.put("toHandle", toHandle(userId).size());
        m.put("handled", handled(userId).size());
        m.put("toApply", started(userId, true).size());
        m.put("applyed", started(userId, false).size());
        return m;
    }

    Long countByType(String uid, String type) {
        Integer n = counts(userId(uid)).get(type);
        if (n == null) {
            throw new KDBizException("unknown task type " + type);
        }
        return n.longValue();
    }

    static boolean matches(Map<String, ?> filters, String entityNumber) {
        Object want = filters == null ? null : filters.get("entityNumber");
        return want == null || want.toString().isEmpty() || want.toString().equals(entityNumber);
    }

    static Map<String, Object> taskRow(TaskInfo t) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", t.getId());
        m.put("processinstanceid", t.getProcessInstanceId());
        m.put("businesskey", t.getBusinessKey());
        m.put("entitynumber", t.getEntityNumber());
        m.put("activityid", t.getActivityId());
        m.put("name", t.getName());
        m.put("subject", t.getSubject());
        m.put("category", t.getCategory());
        m.put("handlerid", t.getHandlerId());
        m.put("createdate", t.getCreateDate());
        m.put("endtime", t.getEndTime());
        return m;
    }

    static Map<String, Object> instRow(Inst i) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", i.id);
        m.put("procdefid", i.procDefId);
        m.put("businesskey", i.businessKey);
        m.put("entitynumber", i.entityNumber);
        m.put("state", i.state);
        m.put("starterid", i.starterId);
        m.put("subject", i.subject());
        m.put("starttime", i.startTime);
        m.put("endtime", i.endTime);
        return m;
    }

    static Map<String, Object> commentRow(Comment c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.getId());
        m.put("taskid", c.getTaskId());
        m.put("processinstanceid", c.getProcessInstanceId());
        m.put("businesskey", c.getBusinessKey());
        m.put("userid", c.getUserId());
        m.put("activityid", c.getActivityId());
        m.put("activityname", c.getActivityName());
        m.put("decision", c.getDecisionType());
        m.put("message", c.getMessage());
        m.put("time", c.getTime());
        m.put("type", c.getType());
        return m;
    }

    /** Flat rows of a made-up type; cols is "name[:L|D|I|B],..." (Long, Date, Integer, Boolean, else String). */
    static DynamicObjectCollection rows(String typeName, String cols, Collection<Map<String, Object>> maps) {
        DynamicObjectType type = new DynamicObjectType(typeName);
        for (String col : cols.split(",")) {
            String[] nt = col.split(":");
            String t = nt.length > 1 ? nt[1] : "S";
            Class<?> cls = "L".equals(t) ? Long.class : "D".equals(t) ? Date.class : "I".equals(t) ? Integer.class
                    : "B".equals(t) ? Boolean.class : String.class;
            DynamicSimpleProperty p = new DynamicSimpleProperty(nt[0], nt[0], cls);
            p.setPrimaryKey("id".equals(nt[0]));
            type.registerProperty(p);
        }
        DynamicObjectCollection c = new DynamicObjectCollection(type, null);
        for (Map<String, Object> m : maps) {
            DynamicObject o = new DynamicObject(type);
            for (Map.Entry<String, Object> e : m.entrySet()) {
                if (type.getProperty(e.getKey()) != null) {
                    o.set(e.getKey(), e.getValue());
                }
            }
            c.add(o);
        }
        return c;
    }

    static DynamicObjectCollection taskRows(List<TaskInfo> l) {
        return rows("wf_task", TASK_COLS, l.stream().map(WorkflowStore::taskRow).collect(Collectors.toList()));
    }

    static DynamicObjectCollection instRows(List<Inst> l) {
        return rows("wf_hiprocinst", INST_COLS, l.stream().map(WorkflowStore::instRow).collect(Collectors.toList()));
    }

    static DynamicObjectCollection commentRows(Collection<Comment> l) {
        return rows("wf_hicomment", COMMENT_COLS, l.stream().map(WorkflowStore::commentRow).collect(Collectors.toList()));
    }

    DynamicObjectCollection applied(Long userId, Integer pageNo, Integer pageSize, String filterText, String timeSort,
            Map<String, Object> filters) {
        List<Inst> l = started(userId, false).stream()
                .filter(i -> (blank(filterText) || i.subject().contains(filterText) || i.businessKey.contains(filterText))
                        && matches(filters, i.entityNumber)).collect(Collectors.toList());
        if ("asc".equalsIgnoreCase(timeSort)) {
            l.sort(Comparator.comparing((Inst i) -> i.id));
        }
        int size = pageSize == null ? 0 : pageSize;
        int no = pageNo == null || pageNo < 1 ? 1 : pageNo;
        return instRows(page(l, (no - 1) * size, size));
    }

    Map<String, List<BizProcessStatus>> status(String[] businessKeys, String entityNumber) {
        Map<String, List<BizProcessStatus>> m = new LinkedHashMap<>();
        for (String bk : businessKeys) {
            List<BizProcessStatus> l = new ArrayList<>();
            Inst i = alive(bk);
            if (i != null && (entityNumber == null || entityNumber.equals(i.entityNumber))) {
                for (TaskInfo t : activeTasks(i, "audit")) {
                    BizProcessStatus s = new BizProcessStatus();
                    s.setBusinessKey(bk);
                    s.setProcessInstanceId(i.id);
                    s.setCurrentNodeName(t.getName());
                    s.setParticipantIds(new ArrayList<>(t.getParticipants()));
                    s.setParticipantName(t.getParticipants().stream().map(String::valueOf).collect(Collectors.joining(",")));
                    s.setProcessStatus(i.state);
                    l.add(s);
                }
            }
            m.put(bk, l);
        }
        return m;
    }

    /** Removes an instance with its tasks, comments and log lines. */
    void deleteInst(long id) {
        insts.remove(id);
        tasks.values().removeIf(t -> t.getProcessInstanceId() == id);
        comments.values().removeIf(c -> c.getProcessInstanceId() != null && c.getProcessInstanceId() == id);
        logs.removeIf(l -> Long.valueOf(id).equals(l.get("processinstanceid")));
    }

    Long publish(ProcessModel m, Map<String, Object> properties) {
        ProcessDefinitionInfo d = new ProcessDefinitionInfo();
        d.setId(nextId());
        d.setModelId(m.getId());
        d.setNumber(m.getNumber());
        d.setName(properties != null && properties.get("name") != null ? properties.get("name").toString() : m.getName());
        d.setEntityNumber(m.getEntityNumber());
        d.setOperation(m.getOperation());
        d.setProcType(m.getProcType());
        d.setTriggerMode(m.getTriggerMode());
        d.setAppId(m.getAppId());
        d.setProcess(m.getProcess().copy());
        d.setEnabled(true);
        d.setVersion(1 + (int) defs.values().stream().filter(x -> x.getNumber().equals(m.getNumber())).count());
        addDef(d);
        m.setStatus("published");
        return d.getId();
    }

    /** Stores a definition with its scheme; the first version's scheme is the default one. */
    void addDef(ProcessDefinitionInfo d) {
        defs.put(d.getId(), d);
        Map<String, Object> s = new LinkedHashMap<>();
        long sid = nextId();
        s.put("id", sid);
        s.put("number", d.getNumber() + "_v" + d.getVersion());
        s.put("procDefId", d.getId());
        s.put("isDefault", schemes.values().stream().noneMatch(x -> defs.get(x.get("procDefId")) != null
                && d.getNumber().equals(defs.get(x.get("procDefId")).getNumber())));
        schemes.put(sid, s);
        words.put(d.getId(), new LinkedHashMap<>(java.util.Collections.singletonMap(lang(), d.getName())));
    }
}
