package kd.bos.servicehelper.workflow;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.form.OpenStyle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.bos.workflow.api.BizProcessStatus;
import kd.bos.workflow.api.EnabledProcessInfo;
import kd.bos.workflow.api.IWorkflowService;
import kd.bos.workflow.api.NodeTemplate;
import kd.bos.workflow.api.model.BillCard;
import kd.bos.workflow.api.model.ProcPublishResult;
import kd.bos.workflow.api.model.ProcessDefinitionInfo;
import kd.bos.workflow.api.model.ProcessModel;
import kd.bos.workflow.api.model.ProcessNode;
import kd.bos.workflow.basedata.role.WorkflowRole;
import kd.bos.workflow.basedata.role.WorkflowRoleResult;
import kd.bos.workflow.component.approvalrecord.ApprovalAttachmentInfo;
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
import kd.bos.workflow.engine.process.ProcessInstData;
import kd.bos.workflow.engine.task.AddYunzhijiaTaskParam;
import kd.bos.workflow.engine.task.AuditPointResult;
import kd.bos.workflow.engine.task.BatchOperateResult;
import kd.bos.workflow.engine.task.BusinessKeyQueryParams;
import kd.bos.workflow.engine.task.Comment;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.engine.task.ThirdCommentInfo;
import kd.sdk.annotation.SdkService;

import org.apache.commons.collections.CollectionUtils;

/**
 * A stateless facade made of static pass-throughs to IWorkflowService. It holds no fields besides
 * the logger and public string constants.
 */
@KSObject
@SdkService(name = "工作流服务")
public class WorkflowServiceHelper {

    /**
     * Only getPrintCommentWithParam writes to this logger.
     */
    private static final Log logger = LogFactory.getLog(WorkflowServiceHelper.class);

    /**
     * These are static final String constants, so their values are inlined into compiled callers.
     * A changed value reaches other code only after it is recompiled.
     */
    public static final String TOHANDLE = "toHandle";

    public static final String HANDLED = "handled";

    public static final String APPLYED = "applyed";

    public static final String TOAPPLY = "toApply";

    public static final String NOT_IN_PROCESS = "notInProcess";

    public static final String WF_CAN_WITHDRAW = "wfCanWithdraw";

    public static final String WF_CAN_WITHDRAW_BYABANDONPROC = "wfCanWithdrawByAbandonProc";

    public static final String CACHEKEY_WITHDRAWDELETEBIZJOBIDS = "withdrawDeleteBizJobIds";

    public static final String PRINT_BIZIDENTIFYKEY = "bizIdentifyKey";

    public static final String PRINT_ACTIVITYNAME = "activityName";

    public static final String PRINT_META = "printMeta";

    public static final String PRINT_TYPE_ALL = "all";

    public static final String PRINT_TYPE_ALLCONSENT = "allConsent";

    public static final String PRINT_TYPE_LASTEDCONSENT = "lastedConsent";

    public static final String PROCESS_INITIATOR = "_initiator_";


    /**
     * Try to trigger new processes based on a specified entity and operation, in a new transaction.
     *
     * @param billId
     *         - identifier of the business data
     * @param operation
     *         - operation identifier
     * @param entityNumber
     *         - entity identifier of a main workflow object
     * @param map
     *         - workflow start variables, the key is the variable name, and the value is the value of a process variable
     */
    @KSMethod
    public static void tryTriggerProcess(String billId, String operation, String entityNumber, Map<String, Object> map) {
        IWorkflowService workflowService = getWFService();

        // The transaction is opened after the service lookup, so a failed lookup leaves no
        // transaction to clean up. The trigger runs in its own transaction rather than the
        // caller's.
        TXHandle tx = TX.requiresNew();

        try {
            workflowService.tryTriggerProcess(billId, operation, entityNumber, map);
        } catch (Exception e) {
            // Marking rollback before the handle is closed in finally keeps the partly triggered
            // work of this transaction from being kept. The original exception is then rethrown
            // unchanged.
            tx.markRollback();
            throw e;
        } finally {
            // The handle is closed on both the success and the failure path; every requiresNew
            // here is paired with exactly one close.
            tx.close();
        }

    }

    /**
     * Try to trigger new processes based on a specified entity and process number, in a new transaction.
     *
     * @param bizPkId
     *         - identifier of the business data
     * @param procNumber
     *         - process number
     * @param entityNumber
     *         - entity identifier of a main workflow object
     * @param map
     *         - workflow start variables, the key is the variable name, and the value is the value of a process variable
     */
    @KSMethod
    public static void tryTriggerProcessByProcNumber(String bizPkId, String procNumber, String entityNumber, Map<String, Object> map) {
        IWorkflowService workflowService = getWFService();
        // Same transaction pattern as tryTriggerProcess: open a new transaction, mark rollback on
        // any Exception, rethrow, and always close.
        TXHandle tx = TX.requiresNew();

        try {
            workflowService.tryTriggerProcessByProcNumber(bizPkId, procNumber, entityNumber, map);
        } catch (Exception e) {
            tx.markRollback();
            throw e;
        } finally {
            tx.close();
        }
    }

    /**
     * Private, so the annotation has no callers outside this class; every public method here
     * funnels through this lookup.
     */
    @KSMethod
    private static IWorkflowService getWFService() {
        // The service is looked up on every call and not cached in a field, so each helper pays
        // one lookup. abandonByBusienssKey pays two.
        return ServiceFactory.getService(IWorkflowService.class);
    }

    /**
     * Update task participants
     *
     * @param taskId
     *         - task identifier
     * @param userIds
     *         - list of user identifiers
     */
    @KSMethod
    public static void updateParticipant(Long taskId, List<Long> userIds) {
        IWorkflowService workflowService = getWFService();
        workflowService.updateParticipant(taskId, userIds);
    }

    /**
     * Discard process models, optionally disabling their process definitions and terminating their process instances.
     *
     * @param modelIds
     * @param disableProcDefinition
     * @param terminalProcInst
     */
    @KSMethod
    public static void discardProcesses(List<Long> modelIds, boolean disableProcDefinition, boolean terminalProcInst) {
        IWorkflowService workflowService = getWFService();
        workflowService.discardProcesses(modelIds, disableProcDefinition, terminalProcInst);
    }

    /**
     * Save workflow setting
     *
     * @param processModel
     * @return
     */
    @KSMethod
    public static Long saveProcess(ProcessModel processModel) {
        IWorkflowService workflowService = getWFService();
        return workflowService.saveProcess(processModel);
    }

    /**
     * Publish workflow settings
     *
     * @param procTemplateId
     * @param createProcessProperties
     * @return
     */
    @KSMethod
    public static ProcPublishResult publishProcess(Long procTemplateId, Map<String, Object> createProcessProperties) {
        IWorkflowService workflowService = getWFService();
        return workflowService.publishProcess(procTemplateId, createProcessProperties);
    }

    @KSMethod
    public static void updateLatestProcessDefaultScheme(Long procTemplateId) {
        IWorkflowService workflowService = getWFService();
        workflowService.updateLatestProcessDefaultScheme(procTemplateId);
    }

    /**
     * Obtain workflow settings
     *
     * @param procTemplateId
     * @return
     */
    @KSMethod
    public static ProcessModel getProcess(Long procTemplateId) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getProcess(procTemplateId);
    }

    /**
     * Obtain workflow setting details
     *
     * @param entityNumber
     * @return
     */
    @KSMethod
    public static List<ProcessModel> getProcessesByEntityNumber(String entityNumber) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getProcessesByEntityNumber(entityNumber);
    }

    /**
     * Obtain process definition contents
     *
     * @param processDefinitionId
     * @return
     */
    @KSMethod
    public static ProcessDefinitionInfo getProcessDefinitionInfoById(Long processDefinitionId) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getProcessDefinitionInfoById(processDefinitionId);
    }

    /**
     * Terminate the process instance of the business
     *
     * @param businessKey
     */
    @KSMethod
    public static void abandonRootProcessInstance(String businessKey) {
        IWorkflowService workflowService = getWFService();
        workflowService.abandonRootProcessInstance(businessKey);
    }

    /**
     * Obtain process definition contents by using the process instance identifier
     *
     * @param processInstanceId
     * @return
     */
    @KSMethod
    public static ProcessDefinitionInfo getProcessDefinitionInfoByProcInstId(Long processInstanceId) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getProcessDefinitionInfoByProcInstId(processInstanceId);
    }

    /**
     * Obtain process nodes of a process type
     *
     * @param procType
     * @return
     */
    @KSMethod
    public static List<ProcessNode> getProcessNodes(String procType) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getProcessNodes(procType);
    }

    /**
     * Obtain process structure for a bill and operation
     *
     * @param bill
     * @param operation
     * @return
     */
    @KSMethod
    public static WFProcess getProcessInfo(DynamicObject bill, String operation) {
        // A literal null as bill does not compile, because getProcessInfo(String, String) also
        // accepts it; cast to pick the overload.
        IWorkflowService workflowService = getWFService();
        return workflowService.getProcessInfo(bill, operation);
    }

    /**
     * Obtain process elements for a bill and operation
     *
     * @param bill
     * @param operation
     * @return
     */
    @KSMethod
    public static List<WFFlowElement> getProcessElements(DynamicObject bill, String operation) {
        // As with getProcessInfo, a null first argument is ambiguous between the DynamicObject and
        // String overloads.
        IWorkflowService workflowService = getWFService();
        return workflowService.getProcessElements(bill, operation);
    }

    /**
     * Obtain process structure by process number and version
     *
     * @param number
     * @param version
     * @return
     */
    @KSMethod
    public static WFProcess getProcessInfo(String number, String version) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getProcessInfo(number, version);
    }

    /**
     * Obtain process elements by process number and version
     *
     * @param number
     * @param version
     * @return
     */
    @KSMethod
    public static List<WFFlowElement> getProcessElements(String number, String version) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getProcessElements(number, version);
    }

    /**
     * Add node template to workflow
     *
     * @param nodeTemplate
     */
    @KSMethod
    public static void addNodeTemplate(NodeTemplate nodeTemplate) {
        IWorkflowService workflowService = getWFService();
        workflowService.addNodeTemplate(nodeTemplate);
    }

    /**
     * Update the information of a node template
     *
     * @param nodeTemplateNumber
     * @param nodeTemplateInfo
     */
    @KSMethod
    public static void updateNodeTemplateInfo(String nodeTemplateNumber, Map<String, Object> nodeTemplateInfo) {
        IWorkflowService workflowService = getWFService();
        workflowService.updateNodeTemplateInfo(nodeTemplateNumber, nodeTemplateInfo);
    }

    /**
     * Submit workflow tasks
     *
     * @param taskId
     * @param operatorId
     * @param option
     * @param comment
     * @param extVariables
     */
    @KSMethod
    public static void completeTask(Long taskId, Long operatorId, String option, String comment, Map<String, Object> extVariables) {
        IWorkflowService workflowService = getWFService();
        workflowService.completeTask(taskId, operatorId, option, comment, extVariables);
    }

    /**
     * Complete a task without extra variables
     *
     * @param taskId
     * @param userId
     * @param decnumber
     * @param msg
     */
    @KSMethod
    public static void completeTask(Long taskId, Long userId, String decnumber, String msg) {
        // A new mutable empty map is passed instead of null, so this overload always reaches the
        // service with a variables map.
        completeTask(taskId, userId, decnumber, msg, new HashMap<>());
    }


    /**
     * Complete workflow task by business key and node
     *
     * @param businessKey
     * @param nodeId
     * @param operatorId
     * @param decNumber
     * @param msg
     * @param checkUser
     * @param variables
     */
    @KSMethod
    public static void completeTask(String businessKey, String nodeId, Long operatorId, String decNumber, String msg, boolean checkUser,
            Map<String, Object> variables) {
        IWorkflowService workflowService = getWFService();
        workflowService.completeTask(businessKey, nodeId, operatorId, decNumber, msg, checkUser, variables);
    }

    /**
     * Complete workflow task by business key and node without extra variables
     *
     * @param businessKey
     * @param nodeId
     * @param operatorId
     * @param decNumber
     * @param msg
     * @param checkUser
     */
    @KSMethod
    public static void completeTask(String businessKey, String nodeId, Long operatorId, String decNumber, String msg, boolean checkUser) {

        // Delegates to the seven-argument overload with a new empty map, so it reaches the
        // service's seven-argument completeTask. completeTaskByBusinessKey reaches the
        // six-argument one instead.
        completeTask(businessKey, nodeId, operatorId, decNumber, msg, checkUser, new HashMap<>());
    }

    /**
     * Obtain whether the business objects can be withdrawn
     *
     * @param uidArr
     * @return
     */
    @KSMethod
    public static Map<String, List<String>> canWithdraw(DynamicObject[] uidArr) {
        IWorkflowService workflowService = getWFService();
        return workflowService.canWithdraw(uidArr);
    }

    /**
     * Withdraw workflow from the business object
     *
     * @param dataEntity
     */
    @KSMethod
    public static void withdraw(DynamicObject dataEntity) {
        IWorkflowService workflowService = getWFService();
        // The service's two-argument withdraw is called with an empty operation key.
        // withdraw(dataEntity, operationKey) is the variant that names one.
        workflowService.withdraw(dataEntity, "");
    }

    /**
     * Withdraw workflow based on business operation
     *
     * @param dataEntity
     * @param operationKey
     */
    @KSMethod
    public static void withdraw(DynamicObject dataEntity, String operationKey) {
        IWorkflowService workflowService = getWFService();
        workflowService.withdraw(dataEntity, operationKey);
    }

    /**
     * Batch withdraw workflows
     *
     * @param dataEntities
     * @param operationKey
     */
    @KSMethod
    public static String batchWithdraw(DynamicObject[] dataEntities, String operationKey) {
        IWorkflowService workflowService = getWFService();
        return workflowService.batchWithdraw(dataEntities, operationKey);
    }


    /**
     * Unsubmit business objects that are submitted to the workflow system.
     *
     * @param bizObjects - business objects to unsubmit
     * @param operation  - workflow-related operation
     * @param varibles   - additional parameters
     */
    @KSMethod
    public static void billUnsubmit(DynamicObject[] bizObjects, String operation, Map<String, Object> varibles) {
        IWorkflowService workflowService = getWFService();
        workflowService.billUnsubmit(bizObjects, operation, varibles);

    }

    /**
     * Check whether the business object is in process
     *
     * @param businessKey
     */
    @KSMethod
    public static boolean inProcess(String businessKey) {
        IWorkflowService workflowService = getWFService();
        return workflowService.inProcess(businessKey);
    }

    /**
     * Obtain the business objects that are in process.
     *
     * @param dataEntitys
     * @return
     */
    public static ExtendedDataEntity[] getInProcessDataEntity(ExtendedDataEntity[] dataEntitys) {
        // Carries no @KSMethod, unlike most methods here; the same holds for the model, category,
        // multi-language and role helpers below.
        IWorkflowService workflowService = getWFService();
        return workflowService.getInProcessDataEntity(dataEntitys);
    }

    /**
     * Obtain all approvers of active tasks by using the business key
     *
     * @param businessKey
     * @return
     */
    @KSMethod
    public static List<Long> getApproverByBusinessKey(String businessKey) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getApproverByBusinessKey(businessKey);
    }

    /**
     * Obtain the approval opinions of the last tasks based on the business key
     *
     * @param businessKey
     * @return
     */
    @KSMethod
    public static List<Comment> getLastNodesComment(String businessKey) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getLastNodesComment(businessKey);
    }

    /**
     * Obtain the approval opinions of tasks based on the task identifier
     *
     * @param taskId
     * @return
     */
    @KSMethod
    public static DynamicObjectCollection getCommentsByTaskId(Long taskId) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getCommentsByTaskId(taskId);
    }

    /**
     * Update tasks and participation information.
     *
     * @param taskInfo - task information
     * @param userIds  - operator list
     */
    @KSMethod
    public static void updateTaskInfoAndParticipant(TaskInfo taskInfo, List<Long> userIds) {
        IWorkflowService workflowService = getWFService();
        workflowService.updateTaskInfoAndParticipant(taskInfo, userIds);
    }

    /**
     * Create and return approval records
     *
     * @return - approval records
     */
    @KSMethod
    public static IApprovalRecordItem createApprovalRecordItem() {
        IWorkflowService workflowService = getWFService();
        return workflowService.createApprovalRecordItem();
    }

    /**
     * Add approval opinion record
     *
     * @param comment
     */
    @KSMethod
    public static void addComment(Comment comment) {
        IWorkflowService workflowService = getWFService();
        workflowService.addComment(comment);
    }

    /**
     * Modify approval opinions based on third-party business associated workflow IDs
     *
     * @param relation
     * @param comment
     */
    @KSMethod
    public static void updateTrdRelatedProcComment(String relation, Comment comment) {
        IWorkflowService workflowService = getWFService();
        workflowService.updateTrdRelatedProcComment(relation, comment);
    }

    /**
     * Create approval opinions.
     *
     * @return
     */
    @KSMethod
    public static Comment createNewComment() {
        IWorkflowService workflowService = getWFService();
        return workflowService.createNewComment();
    }

    /**
     * Create third-party comment information by reflection; returns null if it cannot be created
     *
     * @return
     */
    @KSMethod
    public static ThirdCommentInfo createNewTrdComment() {
        try {
            // The class is loaded by name at run time rather than through the imported
            // ThirdCommentInfo type. Any Exception on the way, such as ClassNotFoundException or a
            // failure inside the constructor, is swallowed here. Errors, including a failing
            // static initializer, are not caught and reach the caller.
            Class<?> clz = Class.forName("kd.bos.workflow.engine.task.ThirdCommentInfo");
            // The name loaded above is the same class as the imported ThirdCommentInfo, which is
            // what lets this unchecked cast hold at run time.
            @SuppressWarnings("unchecked")
            Class<ThirdCommentInfo> trdCommentClz = (Class<ThirdCommentInfo>) clz;
            // This needs a no-argument constructor this class can reach. Class.newInstance also
            // lets checked exceptions from that constructor through, and the catch below absorbs
            // them.
            return trdCommentClz.newInstance();
        } catch (Exception e) {
        }
        // Only reached when creation failed, so callers must check for null before filling in the
        // comment.
        return null;
    }

    /**
     * Add third-party comment information
     *
     * @param comment
     */
    @KSMethod
    public static void addTrdComment(ThirdCommentInfo comment) {
        IWorkflowService workflowService = getWFService();
        workflowService.addTrdComment(comment);
    }

    /**
     * Update third-party comment information
     *
     * @param comment
     */
    @KSMethod
    public static void updateTrdComment(ThirdCommentInfo comment) {
            IWorkflowService workflowService = getWFService();
            workflowService.updateTrdComment(comment);
    }

    /**
     * Obtain task based on identifier
     *
     * @param taskId
     * @return
     */
    @KSMethod
    public static TaskInfo findTaskById(Long taskId) {
        IWorkflowService workflowService = getWFService();
        return workflowService.findTaskById(taskId);
    }

    /**
     * Return the to-handle tasks of a user, paged by the parameters.
     *
     * @param start
     * @param limit
     * @param userId   - User identifier
     * @return
     */
    @KSMethod
    public static DynamicObjectCollection getToHandleTasksByUserId(int start, int limit, String userId) {
        IWorkflowService workflowService = getWFService();
        // start and limit are primitive ints, so they cannot be null here, unlike the boxed paging
        // arguments of getApplyedProcess.
        return workflowService.getToHandleTasksByUserId(start, limit, userId);
    }

    /**
     * Obtain all approvers of active tasks by business keys
     *
     * @param entityEKeys
     * @return
     */
    @KSMethod
    public static Map<String, List<Long>> getApproversMapByBusinessKeys(String[] entityEKeys) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getApproversMapByBusinessKeys(entityEKeys);
    }

    /**
     * Obtain in-process business KEY data by query parameters
     *
     * @param businessKeyQueryParams
     * @return
     */
    @KSMethod
    public static List<Object> getBusinessKeyByEntityNumberUIds(BusinessKeyQueryParams businessKeyQueryParams) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getBusinessKeyByEntityNumberUIds(businessKeyQueryParams);
    }

    /**
     * Display the flowchart of a business object
     *
     * @param bizIdentifyKey
     * @param bizId
     */
    @KSMethod
    public static void viewFlowchart(String bizIdentifyKey, Object bizId) {
        IWorkflowService workflowService = getWFService();
        workflowService.viewFlowchart(bizIdentifyKey, bizId);

    }

    /**
     * Display the flowchart of a business object with an open style
     *
     * @param bizIdentifyKey
     * @param bizId
     * @param openStyle
     */
    @KSMethod
    public static void viewFlowchart(String bizIdentifyKey, Object bizId, OpenStyle openStyle) {
        IWorkflowService workflowService = getWFService();
        workflowService.viewFlowchart(bizIdentifyKey, bizId, openStyle);

    }

    /**
     * Display the flowchart of a business object for a process definition
     *
     * @param bizIdentifyKey
     * @param openStyle
     * @param businessKey
     * @param processDefinitionId
     */
    @KSMethod
    public static void viewFlowchart(String bizIdentifyKey, OpenStyle openStyle, Object businessKey, Long processDefinitionId) {
        IWorkflowService workflowService = getWFService();
        workflowService.viewFlowchart(bizIdentifyKey, openStyle, businessKey, processDefinitionId);
    }


    /**
     * View the flowchart of a business object of an entity
     *
     * @param bizIdentifyKey
     * @param bizEntityNumber
     * @param bizId
     */
    @KSMethod
    public static void viewFlowchartWithEntityNumber(String bizIdentifyKey, String bizEntityNumber, Object bizId) {
        IWorkflowService workflowService = getWFService();
        workflowService.viewFlowchartWithEntityNumber(bizIdentifyKey, bizEntityNumber, bizId);
    }

    /**
     * View the flowchart of a business object of an entity
     *
     * @param bizIdentifyKey
     * @param bizEntityNumber
     * @param bizId
     * @param openStyle
     */
    @KSMethod
    public static void viewFlowchartWithEntityNumber(String bizIdentifyKey, String bizEntityNumber, Object bizId, OpenStyle openStyle) {
        IWorkflowService workflowService = getWFService();
        workflowService.viewFlowchartWithEntityNumber(bizIdentifyKey, bizEntityNumber, bizId, openStyle);
    }


    /**
     * View the flowchart of a business object of an entity
     *
     * @param bizIdentifyKey
     * @param bizEntityNumber
     * @param bizId
     * @param openStyle
     * @param processDefinitionId
     */
    @KSMethod
    public static void viewFlowchartWithEntityNumber(String bizIdentifyKey, String bizEntityNumber, Object bizId, OpenStyle openStyle,
            Long processDefinitionId) {
        IWorkflowService workflowService = getWFService();
        workflowService.viewFlowchartWithEntityNumber(bizIdentifyKey, bizEntityNumber, bizId, openStyle, processDefinitionId);
    }

    /**
     * Display the associated document flowcharts
     *
     * @param bizIdentifyKey
     * @param billCards
     * @param currentEntityNumber
     * @param currentBusinessKey
     */
    @KSMethod
    public static void showBillRelationGraph(String bizIdentifyKey, List<BillCard> billCards, String currentEntityNumber, String currentBusinessKey) {
        IWorkflowService workflowService = getWFService();
        workflowService.showBillRelationGraph(bizIdentifyKey, billCards, currentEntityNumber, currentBusinessKey);
    }

    /**
     * Determine whether the user belongs to a specified role
     *
     * @param userId     - user identifier
     * @param roleNumber - role number
     * @return - true/false
     */
    @KSMethod
    public static boolean isUserBelongToRole(Long userId, String roleNumber) {
        IWorkflowService workflowService = getWFService();
        return workflowService.isUserBelongToRole(userId, roleNumber);
    }

    /**
     * Obtain the workflow models of an application
     *
     * @param appId - Application ID
     * @return DynamicObject[]
     */
    public static DynamicObject[] getModelByAppId(String appId) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getModelByAppId(appId);
    }

    /**
     * Obtain the deployment of a specified model
     *
     * @param actdeployId - model ID
     * @return deployment string
     */
    public static String getDeployModel(long actdeployId) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getDeployModel(actdeployId);
    }

    /**
     * Import the deployment of a model
     *
     * @param deployModel - workflow deployment string
     */
    public static void deployModel(String deployModel) {
        IWorkflowService workflowService = getWFService();
        workflowService.deployModel(deployModel);
    }

    /**
     * Obtain all process categories
     *
     * @return DynamicObject[]
     */
    public static DynamicObject[] getAllProcessCategory() {
        IWorkflowService workflowService = getWFService();
        return workflowService.getAllProcessCategory();
    }

    /**
     * Obtain the models of a process category
     *
     * @param categoryId - process category identifier
     * @return DynamicObject[]
     */
    public static DynamicObject[] getModelByProcessCategoryId(Long categoryId) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getModelByProcessCategoryId(categoryId);
    }

    /**
     * Obtain approval records
     *
     * @param businessKey - Business data ID
     * @return List<IApprovalRecordGroup> approval record collection
     */
    @KSMethod
    public static List<IApprovalRecordGroup> getAllApprovalRecord(String businessKey) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getAllApprovalRecord(businessKey);
    }

    /**
     * Obtain the number of tasks of a specified task type
     *
     * @param uid
     * @param type
     * @return taskCount
     */
    @KSMethod
    public static Long getTaskCountByType(String uid, String type) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getTaskCountByType(uid, type);
    }

    /**
     * Obtain the detailed information of to-do tasks
     *
     * @param userId
     * @param topCount
     * @return
     */
    @KSMethod
    public static List<Map<String, Object>> getToHandleTasksMessage(Long userId, Integer topCount) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getToHandleTasksMessage(userId, topCount);
    }

    /**
     * Obtain task identifiers based on the business key
     *
     * @param businessKey
     * @param userId
     * @return
     */
    @KSMethod
    public static Long getTaskIdByBusinessKeyAndUserId(String businessKey, Long userId) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getTaskIdByBusinessKeyAndUserId(businessKey, userId);
    }

    /**
     * Transfer workflow tasks
     *
     * @param taskId            - task identifier
     * @param userId            - identifier of the user the task is transferred to
     * @param message           - Opinion
     * @param ifNeedSubscribers - whether to subscribe to the transferred task
     */
    @Deprecated
    @KSMethod
    public static void taskTransfer(Long taskId, Long userId, String message, Boolean ifNeedSubscribers) {
        // Passing a literal null as message does not compile while both String and ILocaleString
        // overloads exist; the caller must cast to pick one.
        IWorkflowService workflowService = getWFService();
        workflowService.taskTransfer(taskId, userId, message, ifNeedSubscribers);
    }

    /**
     * Transfer workflow tasks
     *
     * @param taskId            - task identifier
     * @param userId            - identifier of the user the task is transferred to
     * @param message           - Opinion
     * @param ifNeedSubscribers - whether to subscribe to the transferred task
     */
    @KSMethod
    public static void taskTransfer(Long taskId, Long userId, ILocaleString message, Boolean ifNeedSubscribers) {
        // This overload takes the localisable message; the String overload is the deprecated one.
        IWorkflowService workflowService = getWFService();
        workflowService.taskTransfer(taskId, userId, message, ifNeedSubscribers);
    }

    /**
     * Distribute workflow tasks
     *
     * @param taskId             - task identifier
     * @param operatorIds        - Operator identifiers
     * @param circulationMessage - circulation opinion
     * @return
     */
    @KSMethod
    public static Map<String, Object> taskCirculate(Long taskId, List<Long> operatorIds, ILocaleString circulationMessage) {
        IWorkflowService workflowService = getWFService();
        return workflowService.taskCirculate(taskId, operatorIds, circulationMessage);
    }

    /**
     * Distribute multiple tasks to specified users in a batch
     *
     * @param taskIds            - task identifiers
     * @param circulationUserIds - identifiers of the users to circulate to
     * @param senderUserId       - identifier of the sender
     * @param circulationMsg     - Distribution opinion
     * @return
     */
    @KSMethod
    public static BatchOperateResult taskCirculateForBatch(List<Long> taskIds, List<Long> circulationUserIds, Long senderUserId, ILocaleString circulationMsg) {
        IWorkflowService workflowService = getWFService();
        return workflowService.taskCirculateForBatch(taskIds, circulationUserIds, senderUserId, circulationMsg);
    }

    /**
     * Perform a collaborative operation
     *
     * @param taskId              - task identifier
     * @param operatorId          - operator identifiers
     * @param coordinateOpinion   - Collaborative opinion
     * @param isPublicCoordinate  - whether the collaboration is public
     *
     * @return
     */
    @KSMethod
    public static String taskCoordinate(Long taskId, List<Long> operatorId, ILocaleString coordinateOpinion, Boolean isPublicCoordinate) {
        IWorkflowService workflowService = getWFService();
        return workflowService.taskCoordinate(taskId, operatorId, coordinateOpinion, isPublicCoordinate);
    }

    /**
     * Withdraw collaborative requests
     *
     * @param taskId          - task identifier
     * @param coordinaterIds  - identifiers of the collaborators whose collaborative tasks need to be withdrawn
     * @return
     */
    @KSMethod
    public static String taskCoordinateRequestWithdraw(Long taskId, List<Long> coordinaterIds) {
        IWorkflowService workflowService = getWFService();
        return workflowService.taskCoordinateRequestWithdraw(taskId, coordinaterIds);
    }

    /**
     * Obtain the fields to be displayed in the approval record
     *
     * @return Meta attribute information
     */
    @KSMethod
    public static Map<String, String> getApprovalRecordMeta() {
        IWorkflowService workflowService = getWFService();
        return workflowService.getApprovalRecordMeta();
    }

    /**
     * Obtain the approval opinion records for printing
     *
     * @param businessKey
     * @return
     */
    @KSMethod
    public static List<Map<String, String>> getCommentForPrint(String businessKey) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getCommentForPrint(businessKey);
    }

    /**
     * Obtain node information
     *
     * @param processInstanceId - Process instance identifier
     * @param nodeId
     * @param nodeProp
     * @return Node information
     */
    public Object getNodeProp(Long processInstanceId, String nodeId, String nodeProp) {
        // This is an instance method, unlike nearly all others here, so callers need an object of
        // this class made through the implicit default constructor.
        IWorkflowService workflowService = getWFService();
        return workflowService.getNodeProp(processInstanceId, nodeId, nodeProp);
    }

    /**
     * Obtain all multi-language field identifiers in the workflow of an application
     *
     * @param appId
     * @return List<Long>
     */
    public static List<Long> getWorkflowMultiLanguageIdsByAppId(String appId) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getWorkflowMultiLanguageIdsByAppId(appId);
    }

    /**
     * Obtain multi-language field identifiers of the workflow models of an application
     *
     * @param appId - Application ID
     * @return List<Long>
     */
    public static List<Long> getWorkflowModelMultiLanguageIdsByAppId(String appId) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getWorkflowModelMultiLanguageIdsByAppId(appId);
    }

    /**
     * Obtain multi-language records of the templates of a process category
     *
     * @param categoryId - Process category ID
     * @return
     */
    public static List<Map<String, Object>> getWorkflowTemplateMultiLanguageIdsByCategoryId(Long categoryId) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getWorkflowTemplateMultiLanguageIdsByCategoryId(categoryId);
    }

    /**
     * Obtains multi-language field information based on the resource identifier.
     *
     * @param resouceId - Multi-language fields resource ID
     *
     * @return
     */
    public static Map<String, Object> getWorkflowMultiLanguageWords(Long resouceId) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getWorkflowMultiLanguageWords(resouceId);
    }

    /**
     * Update multi-language content of the workflow
     *
     * @param resources - Multi-language field
     */
    public static void applyWorkflowMultiLanguageWords(Map<String, Object> resources) {
        IWorkflowService workflowService = getWFService();
        workflowService.applyWorkflowMultiLanguageWords(resources);
    }

    /**
     * Update multi-language content of workflow models and templates
     *
     * @param resources - Multi-language field
     */
    public static void applyWorkflowMultiLanguageWords4ModelAndTpl(Map<String, Object> resources) {
        IWorkflowService workflowService = getWFService();
        workflowService.applyWorkflowMultiLanguageWords4ModelAndTpl(resources);
    }

    /**
     * Make multi-language data packages.
     *
     * @param resources
     * @return
     */
    public static Map<String, Object> makeWorkflowMultiLanguagePackage(Map<String, Object> resources) {
        IWorkflowService workflowService = getWFService();
        return workflowService.makeWorkflowMultiLanguagePackage(resources);
    }

    public static Long getProcessInstanceIdByBusinessKey(String businessKey) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getProcessInstanceIdByBusinessKey(businessKey);
    }

    @KSMethod
    public static Map<String, List<BizProcessStatus>> getBizProcessStatus(String[] businessKeys) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getBizProcessStatus(businessKeys);
    }

    @KSMethod
    public static Map<String, List<BizProcessStatus>> getBizProcessStatus(String[] businessKeys, String name) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getBizProcessStatus(businessKeys, name);
    }

    @KSMethod
    public static Collection<Map<String, Object>> getPrintMetaEntityNumber(String entityNumber) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getPrintMetaEntityNumber(entityNumber);
    }

    @KSMethod
    public static List<Map<String, Object>> getNextUserTaskNodeByBusinessKey(String businessKey) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getNextUserTaskNodeByBusinessKey(businessKey);
    }

    @KSMethod
    public static Collection<Map<String, String>> getCommentForPrintByType(String businessKey, String type) {
        // A fresh empty map is passed, so getPrintCommentWithParam logs only the key and type and
        // the service never receives null for param.
        return getPrintCommentWithParam(businessKey, type, new HashMap<>());
    }

    @KSMethod
    public static Collection<Map<String, String>> getPrintCommentWithParam(String businessKey, String type, Map<String, Object> param) {
        // Every call logs the business key and type at info level, even when the param map is
        // empty.
        logger.info("businessKey=" + businessKey);
        logger.info("type=" + type);
        // The null check comes before size(), so a null map neither throws here nor logs entries.
        // It is still passed on to the service as null.
        if (param != null && param.size() > 0) {
            logger.info("getPrintCommentWithParam:");
            for (Map.Entry<String, Object> entry : param.entrySet()) {
                // Each entry is written as key=value through string concatenation, so a null value
                // shows as "null" and a value's toString() is what gets logged.
                logger.info(entry.getKey() + "=" + entry.getValue());
            }
        }
        IWorkflowService workflowService = getWFService();
        return workflowService.getPrintCommentWithParam(businessKey, type, param);
    }

    public static List<Map<String, Object>> getNextUserTaskNodeByModel(DynamicObject model, String operationKey, String entityNumber) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getNextUserTaskNodeByModel(model, operationKey, entityNumber);
    }

    /**
     * Set a process instance variable
     *
     * @param processInstanceId - Process instance identifier
     * @param variableKey       - Variable name
     * @param value             - Variable value
     */
    @KSMethod
    public static void setProcessInstanceVariable(Long processInstanceId, String variableKey, Object value) {
        IWorkflowService workflowService = getWFService();
        workflowService.setProcessInstanceVariable(processInstanceId, variableKey, value);
    }

    /**
     * Set dynamic participants of a task
     *
     * @param taskId             - Task identifier
     * @param assignLinkedSelect - Task participants and other information
     */
    @KSMethod
    public static void setDynPanticipant(Long taskId, List<Map<String, String>> assignLinkedSelect) {
        IWorkflowService workflowService = getWFService();
        workflowService.setDynPanticipant(taskId, assignLinkedSelect);
    }

    /**
     * Batch complete multiple tasks in combination mode
     *
     * @param compositeMap - Task identifiers and their variables
     */
    @KSMethod
    public static void batchCompleteCompositeTasks(Map<Long, Map<String, Object>> compositeMap) {
        IWorkflowService workflowService = getWFService();
        workflowService.batchCompleteCompositeTasks(compositeMap);
    }

    /**
     * Add signers to a task
     *
     * @param taskId      - task ID of the task to be operated
     * @param addSignInfo - Sign additional information
     * @return
     */
    @KSMethod
    public static String addSign(Long taskId, AddSignInfo addSignInfo) {
        IWorkflowService workflowService = getWFService();
        return workflowService.addSign(taskId, addSignInfo);
    }

    /**
     * Clear added signers of a task
     *
     * @param taskId - task ID of the task to be performed
     * @param type   - add sign type
     * @return
     */
    @KSMethod
    public static String addSignClear(Long taskId, String type) {
        IWorkflowService workflowService = getWFService();
        return workflowService.addSignClear(taskId, type);
    }

    /**
     * Add signers to a node as administrator
     *
     * @param procinstId - Process instance identifier
     * @param activityId - node identifier
     * @param addSignInfo
     * @return
     */
    @KSMethod
    public static String addSignByAdmin(Long procinstId, String activityId, AddSignInfo addSignInfo) {
        IWorkflowService workflowService = getWFService();
        return workflowService.addSignByAdmin(procinstId, activityId, addSignInfo);
    }

    /**
     * Clear added signers of a node as administrator
     *
     * @param procinstId - Process instance identifier
     * @param activityId - node identifier
     * @return
     */
    @KSMethod
    public static String addSignClearByAdmin(Long procinstId, String activityId) {
        IWorkflowService workflowService = getWFService();
        return workflowService.addSignClearByAdmin(procinstId, activityId);
    }

    /**
     * Obtain the pre-computed approval record of a process instance
     *
     * @param processInstanceId - Process instance identifier
     * @return - Pre-approval result
     */
    @KSMethod
    public static IPreComputorRecord getPreComputorRecord(Long processInstanceId) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getPreComputorRecord(processInstanceId);
    }

    /**
     * Obtain the pre-computed approval record of a process instance
     *
     * @param processInstanceId - Process instance identifier
     * @return - Pre-approval result (does not contain participants of the current node)
     */
    @KSMethod
    public static IPreComputorRecord getPreComputorRecordWithOutCurrentNodes(Long processInstanceId) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getPreComputorRecordWithOutCurrentNodes(processInstanceId);
    }

    /**
     * Update attribute values of BPMN nodes
     *
     * @param processInstanceId - Process instance identifier
     * @param actId             - node identifier
     * @param params            - properties to update
     */
    @KSMethod
    public static void updateBpmnModelPropertys(Long processInstanceId, String actId, Map<String, Map<String, Object>> params) {
        IWorkflowService workflowService = getWFService();
        workflowService.updateBpmnModelPropertys(processInstanceId, actId, params);
    }

    /**
     * Create and start a process with the given process information.
     *
     * @param businessKey  - Business data identifier
     * @param operation    - operation identifier
     * @param entityNumber - main workflow object
     * @param variables    - Workflow start variables
     * @param wfProcess    - Process information
     */
    @KSMethod
    public static void createProcessAndStart(String businessKey, String operation, String entityNumber, Map<String, Object> variables,
            WFProcess wfProcess) {
        IWorkflowService workflowService = getWFService();
        workflowService.createProcessAndStart(businessKey, operation, entityNumber, variables, wfProcess);
    }

    /**
     * Abandon a process instance
     *
     * @param instanceId - Process instance identifier
     */
    @KSMethod
    public static void abandon(Long instanceId) {
        IWorkflowService workflowService = getWFService();
        // The public name abandon maps to abandonProInstance on the service.
        workflowService.abandonProInstance(instanceId);
    }

    /**
     * Abandon the process based on the business key
     *
     * @param businessKey
     */
    @KSMethod
    public static void abandonByBusienssKey(String businessKey) {

        IWorkflowService workflowService = getWFService();
        // The instance id is resolved through the public helper, which fetches the service a
        // second time. The id goes to abandonProInstance exactly as returned, with no check here.
        Long procInstId = getProcessInstanceIdByBusinessKey(businessKey);
        // This ends in the same service call as abandon(Long), so both methods share
        // abandonProInstance behaviour.
        workflowService.abandonProInstance(procInstId);
    }

    /**
     * Obtain process instance information based on the business key
     *
     * @param businessKey
     * @return
     */
    @KSMethod
    public static Map<String, Object> getProcessInstancePropertiesByBusinesskey(String businessKey) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getProcessInstancePropertiesByBusinesskey(businessKey);
    }

    @KSMethod
    public static void addJointAuditParticipants(String businessKey, String nodeId, List<Long> includeUserIds, Map<String, String> map) {
        IWorkflowService workflowService = getWFService();
        workflowService.addJointAuditParticipants(businessKey, nodeId, includeUserIds, map);
    }

    @KSMethod
    public static void removeJointAuditParticipants(String businessKey, String nodeId, List<Long> excludeUserIds) {
        IWorkflowService workflowService = getWFService();
        workflowService.removeJointAuditParticipants(businessKey, nodeId, excludeUserIds);
    }

    @KSMethod
    public static void SuspendProcessInstanceAndRuleByUserId(Long userIdOfTask, ILocaleString reason) {
        IWorkflowService workflowService = getWFService();
        // The public name is capitalised and differs from the service method it calls. Callers
        // depend on this spelling, so renaming it breaks them.
        workflowService.suspendProcessInstanceByUserId(userIdOfTask, reason);
    }

    @KSMethod
    public static void ActivateProcessInstanceAndRuleByUserIdCmd(Long userIdOfTask) {
        IWorkflowService workflowService = getWFService();
        // Like SuspendProcessInstanceAndRuleByUserId, the public name differs from the service
        // method and is part of the callable surface.
        workflowService.activateProcessInstanceByUserId(userIdOfTask);
    }

    /**
     * Obtain process window records.
     *
     * @param businessKey
     * @return
     */
    @KSMethod
    public static List<Map<String, Object>> getProcessWindowRecords(String businessKey) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getProcessWindowRecords(businessKey);
    }

    /**
     * Obtain process window records for a process definition and bill.
     *
     * @param procDefId
     * @param bill
     * @return
     */
    @KSMethod
    public static List<Map<String, Object>> getProcessWindowRecords(Long procDefId, DynamicObject bill) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getProcessWindowRecords(procDefId, bill);
    }

    /**
     * Withdraw tasks based on the business KEY and user identifier
     *
     * @param businessKey       - Business key
     * @param operatorId        - operator identifier
     */
    @KSMethod
    public static void withdrawTaskByBusinessKeyAndUserId(String businessKey, Long operatorId) {
        IWorkflowService workflowService = getWFService();
        workflowService.withdrawTaskByBusinessKeyAndUserId(businessKey, operatorId);
    }

    /**
     * Determine whether the specified entity is bound to workflow definitions
     * 
     * @param entityNumber
     * @return
     */
    @KSMethod
    public static Boolean existProcDefByEntityNumber(String entityNumber) {
        IWorkflowService workflowService = getWFService();
        return workflowService.existProcDefByEntityNumber(entityNumber);
    }

    /**
     * Remind participants
     *
     * @param processInstanceId          - Process instance identifier
     * @param reminderOpinion            - Reminder message
     * @return Execution log
     */
    @KSMethod
    public static Map<String, Object> taskReminders(Long processInstanceId, ILocaleString reminderOpinion) {
        IWorkflowService workflowService = getWFService();
        return workflowService.taskReminders(processInstanceId, reminderOpinion);
    }

    /**
     * Remind participants of multiple process instances
     *
     * @param processInstanceIds - Process instance identifier list
     * @param reminderOpinion    - Reminder message
     * @return Execution log
     */
    @KSMethod
    public static BatchOperateResult taskReminders(Long[] processInstanceIds, ILocaleString reminderOpinion) {
        IWorkflowService workflowService = getWFService();
        // A literal null as the first argument is ambiguous with taskReminders(Long,
        // ILocaleString); the array form returns a BatchOperateResult instead of a map.
        return workflowService.taskReminders(processInstanceIds, reminderOpinion);

    }

    /**
     * Approve tasks in a batch based on business keys.
     *
     * @param businessKeys - business keys
     * @param param        - approval parameters
     * @return
     */
    @KSMethod
    public static Map<String, Object> batchAuditByBusinesskeys(List<String> businessKeys, Map<String, Object> param) {
        IWorkflowService workflowService = getWFService();
        return workflowService.batchAuditByBusinesskeys(businessKeys, param);
    }


    /**
     * Obtain all enabled workflows of a business entity and operation
     *
     * @param dataEntity - dataEntity
     * @param operator   - Operation
     * @return
     */
    @KSMethod
    public static List<EnabledProcessInfo> getEnabledProcesses(DynamicObject dataEntity, String operator) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getEnabledProcesses(dataEntity, operator);
    }

    /**
     * Reject to inner nodes
     *
     * @param taskId               - Task identifier
     * @param operatorId           - Operator identifier
     * @param option               - decision option number
     * @param message              - Message
     * @param innerNodeIds         - Node identifiers
     * @param skipPath             - whether to skip the path
     * @param variables            - Variables
     */
    @KSMethod
    public static void rejectToInnerNode(Long taskId, Long operatorId, String option, String message, List<String> innerNodeIds,
            boolean skipPath, Map<String, Object> variables) {
        IWorkflowService workflowService = getWFService();
        workflowService.rejectToInnerNode(taskId, operatorId, option, message, innerNodeIds, skipPath, variables);
    }

    /**
     * Obtain the inner nodes that can be rejected to
     *
     * @param procinstId - Process instance identifier
     * @param activityId - node identifier
     * @return
     */
    @KSMethod
    public static List<Map<String, Object>> getRejectInnerNodes(Long procinstId, String activityId) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getRejectInnerNodes(procinstId, activityId);
    }

    /**
     * Obtain number of enabled workflows
     */
    @KSMethod
    public static long getEnableProcessCount() {
        IWorkflowService workflowService = getWFService();
        // The helper is named getEnableProcessCount, while the service call is
        // getEnabledProcessCount.
        return workflowService.getEnabledProcessCount();
    }

    /**
     * Withdraw the transfer of a workflow task
     *
     * @param taskId  - task identifier
     * @param ownerId - owner identifier
     * @return
     */
    @KSMethod
    public static Map<String, Object> withdrawTransferTask(Long taskId, Long ownerId) {
        IWorkflowService workflowService = getWFService();
        return workflowService.withdrawTransferTask(taskId, ownerId);
    }

    /**
     * Withdraw a task of the user
     *
     * @param taskId - task ID of the task to be performed
     * @param userId - Operator identifier
     */
    @KSMethod
    public static void withdrawTaskByTaskId(Long taskId, Long userId) {
        IWorkflowService workflowService = getWFService();
        // Maps to the service's withdrawTask; only the helper name carries ByTaskId.
        workflowService.withdrawTask(taskId, userId);
    }

    /**
     * Withdraw the reply to a collaboration task
     *
     * @param taskId - task ID of the task to be performed
     * @param userId - Operator identifier
     */
    @KSMethod
    public static void coordinateReplyTaskWithdraw(Long taskId, Long userId) {
        IWorkflowService workflowService = getWFService();
        // The word order of the helper name differs from the service's
        // withdrawCoordinateTaskReply.
        workflowService.withdrawCoordinateTaskReply(taskId, userId);
    }

    /**
     * Batch agree workflow tasks with a user as the operator
     *
     * @param taskIds    - List of task identifiers
     * @param opinion    - Opinion
     * @param operatorId - Operator ID
     *
     * @return Execution log
     */
    @KSMethod
    public static String batchAgreeTaskWithUserId(List<Long> taskIds, ILocaleString opinion, Long operatorId) {
        // task ids are passed on as a comma-separated string
        StringBuilder taskStr = new StringBuilder();
        // A null or empty list leaves the builder empty, so the service receives an empty string
        // rather than null.
        if (!CollectionUtils.isEmpty(taskIds)) {
            for (int i = 0; i < taskIds.size(); i++) {
                // String.valueOf(Object) is chosen for a Long, so a null element becomes the text
                // "null" in the joined string.
                taskStr.append(String.valueOf(taskIds.get(i)));
                // The comma goes only between items, with none at the end. For example, [101, 102,
                // 103] becomes "101,102,103" and [101] becomes "101".
                if (i < taskIds.size() - 1) {
                    taskStr.append(",");
                }
            }
        }

        IWorkflowService workflowService = getWFService();
        // The operator id and opinion pass through unchanged; only the task list is reshaped.
        return workflowService.batchAgreeTaskWithUserId(taskStr.toString(), opinion, operatorId);
    }

    /**
     * Complete a task by business key and node.
     *
     * @param businessKey
     * @param nodeId
     * @param operatorId
     * @param decisionNumber
     * @param message
     * @param checkUser
     */
    @KSMethod
    public static void completeTaskByBusinessKey(String businessKey, String nodeId, Long operatorId, String decisionNumber, String message,
            boolean checkUser) {
        IWorkflowService workflowService = getWFService();
        // Unlike completeTask(String, String, Long, String, String, boolean), this calls the
        // service's six-argument completeTask directly and passes no variables map.
        workflowService.completeTask(businessKey, nodeId, operatorId, decisionNumber, message, checkUser);
    }

    /**
     * Reply to collaboration tasks
     *
     * @param taskId                       - task ID
     * @param addCoordinateAuditOpinion    - Reply text
     * @param addCoordinateAuditAttachment - Reply attachment
     * @param operatorId                   - Operator identifier
     */
    @KSMethod
    public static void replyCoordinateTask(Long taskId, ILocaleString addCoordinateAuditOpinion, List<Map<String, Object>> addCoordinateAuditAttachment,
            Long operatorId) {
        IWorkflowService workflowService = getWFService();
        // Forwards to taskCoordinateReply with the arguments in the same order.
        workflowService.taskCoordinateReply(taskId, addCoordinateAuditOpinion, addCoordinateAuditAttachment, operatorId);
    }

    /**
     * Obtain enabled process definitions associated with the entity.
     *
     * @param entityNumber
     * @return
     */
    @KSMethod
    public static List<Map<String, Object>> getEnabledProcDefByEntityNumber(String entityNumber) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getEnabledProcDefByEntityNumber(entityNumber);
    }

    /**
     * Obtain the basic information of the specified process definition.
     *
     * @param procDefId
     * @return
     */
    @KSMethod
    public static Map<String, Object> getProcDefById(Long procDefId) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getProcDefById(procDefId);
    }

    /**
     * Disable the specified process definition.
     *
     * @param procDefId
     */
    @KSMethod
    public static void disableProcess(Long procDefId) {
        IWorkflowService workflowService = getWFService();
        workflowService.disableProcess(procDefId);
    }

    /**
     * Enable the specified process definition.
     *
     * @param procDefId
     */
    @KSMethod
    public static void enableProcess(Long procDefId) {
        IWorkflowService workflowService = getWFService();
        workflowService.enableProcess(procDefId);
    }

    /**
     * Obtain process scheme information based on the process scheme identifier
     *
     * @param schemeId
     * @return
     */
    @KSMethod
    public static Map<String, Object> getProcSchemeBySchemeId(Long schemeId) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getProcSchemeBySchemeId(schemeId);
    }

    /**
     * Obtain process scheme information based on the scheme number
     *
     * @param schemeNumber
     * @return
     */
    @KSMethod
    public static Map<String, Object> getProcSchemeBySchemeNumber(String schemeNumber) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getProcSchemeBySchemeNumber(schemeNumber);
    }

    /**
     * Obtain process elements based on process definition identifiers
     *
     * @param procDefId
     * @return
     */
    @KSMethod
    public static List<WFFlowElement> getProcElementsByProcDefId(Long procDefId) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getProcElementsByProcDefId(procDefId);
    }

    /**
     * Obtain process elements based on the workflow scheme identifier
     *
     * @param schemeId
     * @return
     */
    @KSMethod
    public static List<WFFlowElement> getProcElementsBySchemeId(Long schemeId) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getProcElementsBySchemeId(schemeId);
    }

    /**
     * Obtain process elements based on the workflow scheme number
     *
     * @param schemeNumber
     * @return
     */
    @KSMethod
    public static List<WFFlowElement> getProcElementsBySchemeNumber(String schemeNumber) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getProcElementsBySchemeNumber(schemeNumber);
    }

    /**
     * Obtain process information based on the process definition number and version
     *
     * @param processNumber
     * @param version
     * @return
     */
    @KSMethod
    public static Map<String, Object> getProcDefByNumberAndVerson(String processNumber, String version) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getProcDefByNumberAndVerson(processNumber, version);
    }

    /**
     * Obtain schemes of a specified process definition
     *
     * @param procDefId
     * @return
     */
    @KSMethod
    public static List<Map<String, Object>> getProcSchemesByProcDefId(Long procDefId) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getProcSchemesByProcDefId(procDefId);
    }

    /**
     * Obtain variables based on the process instance identifier and variable names
     *
     * @param procInstId
     * @param variableKeys
     * @return
     */
    @KSMethod
    public static Map<String, Object> getVariablesByProcInstId(Long procInstId, String[] variableKeys) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getVariablesByProcInstId(procInstId, variableKeys);
    }

    /**
     * Add comments on a specified task
     *
     * @param comment
     */
    @KSMethod
    public static void addTaskComment(Comment comment) {
        IWorkflowService workflowService = getWFService();
        // Same service call as addComment, so both helpers record a comment the same way.
        workflowService.addComment(comment);
    }

    /**
     * Obtain approval records, including collaboration
     *
     * @param businessKey
     * @return
     */
    @KSMethod
    public static List<IApprovalRecordGroup> getAllApprovalRecordInclCoordinate(String businessKey) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getAllApprovalRecordInclCoordinate(businessKey);
    }

    /**
     * Assign participants to the next task after a specified task
     *
     * @param taskId
     * @param nextAssigneeMap
     */
    @KSMethod
    public static void assignNextParticipant(Long taskId, Map<String, List<String>> nextAssigneeMap) {
        IWorkflowService workflowService = getWFService();
        workflowService.assignNextParticipant(taskId, nextAssigneeMap);
    }

    /**
     * Obtain automatic collaboration users of a task.
     *
     * @param taskId
     * @return
     */
    @KSMethod
    public static List<Long> getAutoCoordinateUsers(Long taskId) {
        IWorkflowService workflowService = getWFService();
        // The service method is spelled getAutoCoorinateUsers; the helper keeps the other
        // spelling.
        return workflowService.getAutoCoorinateUsers(taskId);
    }

    @KSMethod
    public static Map<String, Map<String, List<Long>>> getNextUseableUserAndScope(Long taskId, String auditNumber) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getNextUseableUserAndScope(taskId, auditNumber);
    }

    /**
     * Obtain the processes applied by the user.
     *
     * @param currentUserId
     * @param pageNo
     * @param pageSize
     * @param filterText
     * @param filterTime
     * @param filterParamMap
     * @return
     */
    @KSMethod
    public static DynamicObjectCollection getApplyedProcess(Long currentUserId, Integer pageNo, Integer pageSize, String filterText, String filterTime,
            Map<String, Object> filterParamMap) {
        IWorkflowService workflowService = getWFService();
        // Forwards to getApplyedProcessAssistantCollection; pageNo and pageSize are boxed Integers
        // here and may be null when passed on.
        return workflowService.getApplyedProcessAssistantCollection(currentUserId, pageNo, pageSize, filterText, filterTime,
                filterParamMap);
    }

    /**
     * Obtain tasks handled by the user.
     *
     * @param pageNo
     * @param pageSize
     * @param uid
     * @param params
     * @return
     */
    @KSMethod
    public static DynamicObjectCollection getHandledTasksByUserId(int pageNo, int pageSize, String uid, Map<String, String> params) {
        IWorkflowService workflowService = getWFService();
        // pageNo and pageSize are primitive here, while getApplyedProcess takes them boxed.
        return workflowService.getHandledTasksByUserId(pageNo, pageSize, uid, params);
    }

    /**
     * Obtain in-process applications started by the user.
     *
     * @param pageNo
     * @param pageSize
     * @param uid
     * @param params
     * @return
     */
    @KSMethod
    public static DynamicObjectCollection getInProcessApply(int pageNo, int pageSize, String uid, Map<String, String> params) {
        IWorkflowService workflowService = getWFService();
        // Forwards to getApplyTasksByStartId with uid as the start user.
        return workflowService.getApplyTasksByStartId(pageNo, pageSize, uid, params);
    }

    /**
     * Obtain the task counts of a specified user
     *
     * @param userId
     * @return
     */
    @KSMethod
    public static Map<String, Integer> getTaskCounts(String userId) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getTaskCounts(userId);
    }

    /**
     * Obtain entity names of the user's tasks of a type.
     *
     * @param userId
     * @param queryType
     * @return
     */
    @KSMethod
    public static List<Map<String, Object>> getTaskEntityName(Long userId, String queryType) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getTaskEntityName(userId, queryType);
    }

    /**
     * Get Page Variables
     *
     * @param taskId
     */
    @KSMethod
    public static Map<String, Object> getPageVariables(Long taskId) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getPageVariables(taskId);
    }
    
    @KSMethod
    public static List<WFRejectNodesModel> getRejectNodes(Long taskId,String option){
        IWorkflowService workflowService = getWFService();
        return workflowService.getRejectNodes(taskId,option);
    }

    /**
     * Suspend a process instance
     *
     * @param processInstanceId
     */
    @KSMethod
    public static void suspendProcessInstanceByProcessInstanceId(Long processInstanceId) {
        IWorkflowService workflowService = getWFService();
        workflowService.suspendProcessInstanceByProcessInstanceId(processInstanceId);

    }

    /**
     * Restore a suspended process instance
     *
     * @param processInstanceId
     */
    @KSMethod
    public static void revokeSuspendProcessInstancesByProcessInstanceId(Long processInstanceId) {
        IWorkflowService workflowService = getWFService();
        // A single id is handed to a service method named for several ids.
        workflowService.revokeSuspendProcessInstancesByIds(processInstanceId);
    }

    /**
     * Jump to the specified node
     *
     * @param processInstanceId
     * @param targetActivityId
     * @param sourceActivityId
     */
    @KSMethod
    public static void jumpToNode(Long processInstanceId, String targetActivityId, String sourceActivityId) {
        IWorkflowService workflowService = getWFService();
        workflowService.jumpToNode(processInstanceId, targetActivityId, sourceActivityId);
    }

    /**
     * Jump to the specified node
     *
     * @param processInstanceId
     * @param targetActivityId
     * @param sourceActivityId
     * @param reason
     */
    @KSMethod
    public static void jumpToNodeWithReason(Long processInstanceId, String targetActivityId, String sourceActivityId, ILocaleString reason) {
        IWorkflowService workflowService = getWFService();
        workflowService.jumpToNodeWithReason(processInstanceId, targetActivityId, sourceActivityId, reason);
    }

    /**
     * Abort the process instance.
     *
     * @param processInstanceId
     */
    @KSMethod
    public static void abortProcessInstance(Long processInstanceId) {
        IWorkflowService workflowService = getWFService();
        workflowService.abortProcessInstance(processInstanceId);
    }

    /**
     * Obtain routing keys of an archive entity
     *
     * @param archiveEntities
     * @param indexConditions
     *
     */
    @KSMethod
    public List<String> getArchiveRouteKeys(String archiveEntities, List<ArchiveRouteIndexCondition> indexConditions) {
        // Instance method like getNodeProp; it cannot be called through the class name.
        IWorkflowService workflowService = getWFService();
        return workflowService.getArchiveRouteKeys(archiveEntities, indexConditions);
    }

    /**
     * Update workflow roles
     *
     * @param workflowRoleList
     * @return WorkflowRoleResult
     */
    public static WorkflowRoleResult updateWorkflowRole(List<WorkflowRole> workflowRoleList) {
        IWorkflowService workflowService = getWFService();
        return workflowService.updateWorkflowRole(workflowRoleList);
    }

    /**
     * Obtain the process instance identifier based on the business KEY and entity number
     */
    @KSMethod
    public static Long getProInsIdByBusinessKeyAndEntityNumber(String businessKey, String entityNumber) {
        IWorkflowService workflowService = getWFService();
        // The helper name is shortened; the service method spells out ProcessInstanceId.
        return workflowService.getProcessInstanceIdByBusinessKeyAndEntityNumber(businessKey, entityNumber);
    }
    
    /**
     * Obtain the next mandatory nodes of a task
     * @param taskId
     * @return
     */
    @KSMethod
    public static List<Map<String, Object>> getNextMandatoryNodes(Long taskId) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getNextMandatoryNodes(taskId);
    }
    
	/**
	 * Get approval records
	 * @param entityNumber , workflow entity number
	 * @param businessKey , workflow bizkey
	 * @param allRecord , whether to return all records
	 * @return kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup
	 */
    @KSMethod
    public static List<IApprovalRecordGroup> getApprovalRecords(String entityNumber,String businessKey,boolean allRecord) {
    	IWorkflowService workflowService = getWFService();
		return workflowService.getApprovalRecords(entityNumber,businessKey,allRecord);
    }
    
	/**
	 * Get attachment records
	 * @param entityNumber , workflow entity number
	 * @param businessKey , workflow bizkey
	 * @return kd.bos.workflow.component.approvalrecord.ApprovalAttachmentInfo
	 */
    public static Map<String,List<ApprovalAttachmentInfo>> getProcessAttachmentsInfo(String entityNumber,String businessKey) {
    	IWorkflowService workflowService = getWFService();
		return workflowService.getProcessAttachmentsInfo(entityNumber,businessKey);
    }
    
    /**
     * Return node execution information in the workflow.
     *
     * @param businessKey - Business key
     * @param actIds - Node identifiers
     * @param isOnlyCompleted - whether only completed nodes are returned
     * @return
     */
    public static Map<String,List<Map<String, Object>>> getActInstInfo(String businessKey , List<String> actIds , boolean isOnlyCompleted){
    	IWorkflowService workflowService = getWFService();
		return workflowService.getActInstInfo(businessKey,actIds,isOnlyCompleted);
    }
    
    /**
     * Obtain the fields that may be modified during audit.
     */
    @KSMethod
    public static List<Map<String, String>> getAuditAllowModifiedFields(Long taskId,String type){
    	IWorkflowService workflowService = getWFService();
    	return workflowService.getAuditAllowModifiedFields(taskId,type);
    }
    
    /**
     * Obtain the bill page attribute configuration of a task.
     */
    @KSMethod
    public static BillPageAttributeConfig getBillPageAttributeConfig(Long taskId,String type) {
    	IWorkflowService workflowService = getWFService();
    	return workflowService.getBillPageAttributeConfig(taskId,type);
    }
    
    /**
     * Withdraw a process instance.
     * @param processInstanceId
     */
    @KSMethod
    public static void withdrawByProcessInstanceId(Long processInstanceId) {
    	IWorkflowService workflowService = getWFService();
		workflowService.withdrawByProcessInstanceId(processInstanceId);
    }
    
    /**
     * Check whether the process meets the withdrawal criteria.
     * @param processInstanceId
     * @return
     */
    @KSMethod
    public static Map<String, List<String>> canWithdrawByProcessInstanceId(Long processInstanceId) {
    	IWorkflowService workflowService = getWFService();
		return workflowService.canWithdrawByProcessInstanceId(processInstanceId);
    }
    
    /**
     * Obtain the task identifier of the current active task based on the process instance identifier, node identifier, and user.
     *
     * @param processInstanceId
     * @param activityId
     * @param userId
     * @return
     */
    @KSMethod
    public static Long getTaskIdByProcessInstanceIdAndActivityIdAndUserId(Long processInstanceId, String activityId, Long userId){
    	IWorkflowService workflowService = getWFService();
		return workflowService.getTaskIdByProcessInstanceIdAndActivityIdAndUserId(processInstanceId , activityId , userId);
    }
    
    /**
     * Suspend a specified task.
     * @param taskId
     * @param suspenderId
     * @param suspendComment
     * @return Execution log
     */
    @KSMethod
    public static Map<String, Object> suspendTaskById(Long taskId, Long suspenderId, ILocaleString suspendComment){
    	IWorkflowService workflowService = getWFService();
		return workflowService.suspendTaskById(taskId , suspenderId ,suspendComment);
    }
    
    /**
     * Activate a specified task.
     * @param taskId
     * @param activatorId
     * @return Execution log
     */
    @KSMethod
    public static Map<String, Object> activateTaskById(Long taskId, Long activatorId){
    	IWorkflowService workflowService = getWFService();
		return workflowService.activateTaskById(taskId , activatorId);
    }
    
    /**
     * Obtain the previous nodes a task can be rejected to
     * @param taskId
     * @return
     * List<WFFlowNode>
     */
    @KSMethod
    public static List<WFFlowNode> getRejectedPreNode(Long taskId){
    	IWorkflowService workflowService = getWFService();
		return workflowService.getRejectedPreNode(taskId);
    }
    
    @KSMethod
    public static List<AuditPointResult> getAuditPointResultsByTaskId(Long taskId){
    	IWorkflowService workflowService = getWFService();
		return   workflowService.getAuditPointResultsByTaskId(taskId);    	
    }
    
    /**
     * Create a process instance from the given process instance data.
     * 
     * @param processInstanceData input data
     */
    @KSMethod
    public static void makeProcessInst(ProcessInstData processInstanceData) {
    	IWorkflowService workflowService = getWFService();
    	workflowService.makeProcessInst(processInstanceData);
    }
    
    /**
     * Obtain operation logs based on process instance identifiers
     * 
     * @param processInstanceId - Process instance identifier
     * @param fiels - Fields
     * @param orderBy - Sorting
     * 
     * @return 
     */
    @KSMethod
    public static List<DynamicObject> findOperationLogByProcInstId(Long processInstanceId, String fiels, String orderBy) {
        IWorkflowService workflowService = getWFService();
        return workflowService.findOperationLogByProcInstId(processInstanceId, fiels, orderBy);
    }
    
    /**
     * Obtain operation logs based on business keys
     * 
     * @param businessKey - Business key
     * @param fiels - Fields
     * @param orderBy - Sorting
     * 
     * @return 
     */
    @KSMethod
    public static List<DynamicObject> findOperationLogByBusinessKey(String businessKey, String fiels, String orderBy) {
        IWorkflowService workflowService = getWFService();
        return workflowService.findOperationLogByBusinessKey(businessKey, fiels, orderBy);
    }
    
    /**
     * Preview the list of approvers of the business data.
     * @param operation - Operation key
     * @param entityNumber - Entity number
     * @param businessKey - Business key
     * @return 
     */
    @KSMethod
    public static List<Map<String, Object>> getAddressAndPreCompute(String operation, String entityNumber, String businessKey) {
        IWorkflowService workflowService = getWFService();
        return workflowService.getAddressAndPreCompute(operation, entityNumber, businessKey);
    }
    
    /**
     * Add a completed Yunzhijia child task.
     * @param param 
     */
    @KSMethod
    public static void addOneYunzhijiaCompletedChildTask(AddYunzhijiaTaskParam param) {
        IWorkflowService workflowService = getWFService();
        workflowService.addOneYunzhijiaCompletedChildTask(param);
    }
    
    /**
     * Add relation persons to a process instance.
     * @param processInstanceId
     * @param userIds 
     */
    @KSMethod
    public static void addProcessRelationPerson(Long processInstanceId, List<Long> userIds) {
        IWorkflowService workflowService = getWFService();
        workflowService.addProcessRelationPerson(processInstanceId, userIds);
    }

    /**
     * Add relation persons to the process of a business object.
     *
     * @param entityNumber
     * @param businessKey
     * @param userIds
     */
    @KSMethod
    public static void addProcessRelationPerson(String entityNumber, String businessKey, List<Long> userIds) {
        IWorkflowService workflowService = getWFService();
        workflowService.addProcessRelationPerson(entityNumber, businessKey, userIds);
    }
}
