package kd.bos.servicehelper.workflow;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.bos.thread.ThreadTruck;
import kd.bos.workflow.api.BizProcessStatus;
import kd.bos.workflow.api.INoCodeWorkflowService;
import kd.bos.workflow.api.IWorkflowService;
import kd.bos.workflow.api.model.NodeMacro;
import kd.bos.workflow.api.model.ProcPublishResult;
import kd.bos.workflow.api.model.ProcessDefinitionInfo;
import kd.bos.workflow.api.model.ProcessInitiator;
import kd.bos.workflow.api.model.ProcessModel;
import kd.bos.workflow.api.model.ProcessNode;
import kd.bos.workflow.api.model.ProcessTemplate;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.sdk.annotation.SdkService;

/**
 * @desc 无代码流程服务Helper类，调用期间注入无代码的分库标识
 */
@KSObject
@SdkService(name = "无代码流程服务")
public class NoCodeWorkflowServiceHelper {

	/**
	 * Every public method below has the same shape: set the separate-storage marker on the current
	 * thread, call the workflow service, and remove the marker in finally. The marker exists only
	 * for the duration of one delegated call. Each method returns or throws exactly what the
	 * service returns or throws, with no checking or conversion of arguments or results here.
	 */
	private static final Log logger = LogFactory.getLog(NoCodeWorkflowServiceHelper.class);

	/**
	 * 注入分库标识
	 */
	public static final String SEPARATESTORAGEKEY = "separateStorageKey";

	/**
	 * 无代码的分库标识
	 */
	public static final String SEPARATESTORAGEKEY_NOCODE = "nocode";

	/**
	 * The service is looked up on every call instead of being kept in a field, so the helper keeps
	 * no state apart from the thread marker. Each public method calls this after setting the
	 * marker, so the lookup also runs with the marker present.
	 */
	@KSMethod
	private static IWorkflowService getWFService() {
		return ServiceFactory.getService(IWorkflowService.class);
	}

	@KSMethod
	private static INoCodeWorkflowService getNoCodeWFService() {
		return ServiceFactory.getService(INoCodeWorkflowService.class);
	}

	/*
	 * 设置无代码的分库标识。
	 */
	private static void setThreadLocalVariables() {
		// Put overwrites any value already stored under this key on the current thread for the
		// length of the call. Code that reads the marker can compare against
		// SEPARATESTORAGEKEY_NOCODE instead of repeating the literal.
		ThreadTruck.put(SEPARATESTORAGEKEY, SEPARATESTORAGEKEY_NOCODE);
	}

	/*
	 * 清除分库标识线程变量。
	 */
	private static void removeThreadLocalVariables() {
		// Removal does not restore an earlier value. If the caller had already stored something
		// under SEPARATESTORAGEKEY, it is gone after any helper method returns. Likewise, if the
		// delegated service calls back into this helper on the same thread, the inner finally
		// clears the marker for the rest of the outer call.
		ThreadTruck.remove(SEPARATESTORAGEKEY);
	}

	/**
	 * 根据实体标识获取流程设计器流程模型列表。
	 * 
	 * @param entityNumber
	 *            实体标识
	 * @return the ProcessModel list
	 */
	@KSMethod
	public static List<ProcessModel> getProcessesByEntityNumber(String entityNumber) {
		// The marker is set inside try rather than before it, so the finally clears the key even
		// if put itself throws. Clearing matters because the thread may go on to run unrelated
		// work, which would otherwise still carry the no-code marker.
		try {
			setThreadLocalVariables();
			IWorkflowService workflowService = getWFService();
			// The return expression, including the whole service call, is evaluated before finally
			// runs. The marker is therefore present for the entire call and already removed by the
			// time the caller receives the result.
			return workflowService.getProcessesByEntityNumber(entityNumber);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 通过流程实例ID获取流程定义
	 * 
	 * @param procInstId
	 *            the process instance Id
	 * @return {@link ProcessDefinitionInfo}
	 */
	@KSMethod
	public static ProcessDefinitionInfo getProcessDefinitionInfoByProcInstId(Long procInstId) {
		try {
			setThreadLocalVariables();
			IWorkflowService workflowService = getWFService();
			return workflowService.getProcessDefinitionInfoByProcInstId(procInstId);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 通过流程实例ID、 任务活动Key和用户ID获取任务ID
	 *
	 * @param processInstanceId
	 *            the process instance Id
	 * @param activityId
	 *            the activity Id
	 * @param userId
	 *            the user Id
	 * @return the task Id
	 */
	@KSMethod
	public static Long getTaskIdByProcessInstanceIdAndActivityIdAndUserId(Long processInstanceId, String activityId,
			Long userId) {
		try {
			setThreadLocalVariables();
			IWorkflowService workflowService = getWFService();
			return workflowService.getTaskIdByProcessInstanceIdAndActivityIdAndUserId(processInstanceId, activityId,
					userId);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 通过任务ID查找任务
	 *
	 * @param taskId
	 *            the task Id
	 * @return the task object
	 */
	@KSMethod
	public static TaskInfo findTaskById(Long taskId) {
		try {
			setThreadLocalVariables();
			IWorkflowService workflowService = getWFService();
			return workflowService.findTaskById(taskId);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 通过流程定义ID获取流程定义
	 *
	 * @param procDefId
	 *            the process definition Id
	 * @return the {@link ProcessDefinitionInfo}
	 */
	@KSMethod
	public static ProcessDefinitionInfo getProcessDefinitionInfoById(Long procDefId) {
		try {
			setThreadLocalVariables();
			IWorkflowService workflowService = getWFService();
			return workflowService.getProcessDefinitionInfoById(procDefId);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 获取流程设计器流程定义对象
	 *
	 * @param modelId
	 *            the model Id
	 * @return the {@link ProcessModel}
	 */
	@KSMethod
	public static ProcessModel getProcess(Long modelId) {
		try {
			setThreadLocalVariables();
			IWorkflowService workflowService = getWFService();
			return workflowService.getProcess(modelId);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 保存流程定义
	 *
	 * @param process
	 *            the process to save
	 * @return the model Id
	 */
	@KSMethod
	public static Long saveProcess(ProcessModel process) {
		try {
			setThreadLocalVariables();
			IWorkflowService workflowService = getWFService();
			return workflowService.saveProcess(process);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 发布流程定义
	 *
	 * @param modelId
	 *            the model Id
	 * @param deploymentProperty
	 *            the publish parameter
	 * @return the {@link ProcPublishResult}
	 */
	@KSMethod
	public static ProcPublishResult publishProcess(Long modelId, Map<String, Object> deploymentProperty) {
		try {
			setThreadLocalVariables();
			IWorkflowService workflowService = getWFService();
			return workflowService.publishProcess(modelId, deploymentProperty);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 废弃流程。如果是已发布过的流程，根据参数判断是否需要禁用已存在的流程或终止它所有的进行中的流程实例
	 *
	 * @param modelIds
	 *            the list of model Ids
	 * @param disableProcDefinition
	 *            whether to disable published process definition
	 * @param terminalProcInst
	 *            whether to terminal running instance of the published process
	 *            definition
	 */
	@KSMethod
	public static void discardProcesses(List<Long> modelIds, boolean disableProcDefinition, boolean terminalProcInst) {
		try {
			setThreadLocalVariables();
			IWorkflowService workflowService = getWFService();
			// Nothing is returned, but any exception from the service still reaches the caller
			// unchanged, and the finally clears the marker on that path too.
			workflowService.discardProcesses(modelIds, disableProcDefinition, terminalProcInst);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * Replace the old default scheme with the last effective published scheme.
	 *
	 * @param modelId
	 *            the process model Id
	 */
	@KSMethod
	public static void updateLatestProcessDefaultScheme(Long modelId) {
		try {
			setThreadLocalVariables();
			IWorkflowService workflowService = getWFService();
			workflowService.updateLatestProcessDefaultScheme(modelId);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 根据流程实例ID，判断是否可以撤回
	 *
	 * @param processInstanceId
	 *            the process instance Id
	 * @return the Map<String, {@link List<String>}
	 */
	@KSMethod
	public static Map<String, List<String>> canWithdrawByProcessInstanceId(Long processInstanceId) {
		try {
			setThreadLocalVariables();
			IWorkflowService workflowService = getWFService();
			return workflowService.canWithdrawByProcessInstanceId(processInstanceId);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 根据流程实例ID撤回
	 *
	 * @param processInstanceId
	 *            the process instance Id
	 */
	@KSMethod
	public static void withdrawByProcessInstanceId(Long processInstanceId) {
		try {
			setThreadLocalVariables();
			IWorkflowService workflowService = getWFService();
			workflowService.withdrawByProcessInstanceId(processInstanceId);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 完成任务
	 *
	 * @param taskId
	 *            the task Id
	 * @param userId
	 *            the user Id
	 * @param decisionOptionNumber
	 *            the decision option number
	 * @param comment
	 *            the comment
	 * @param variables
	 *            the additional paramenters
	 */
	@KSMethod
	public static void completeTask(Long taskId, Long userId, String decisionOptionNumber, String comment,
			Map<String, Object> variables) {
		try {
			setThreadLocalVariables();
			IWorkflowService workflowService = getWFService();
			workflowService.completeTask(taskId, userId, decisionOptionNumber, comment, variables);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 根据流程类型获取节点列表
	 *
	 * @param procType
	 *            the procType
	 * @return the process nodes list
	 */
	@KSMethod
	public static List<ProcessNode> getProcessNodes(String procType) {
		try {
			setThreadLocalVariables();
			IWorkflowService workflowService = getWFService();
			return workflowService.getProcessNodes(procType);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 获取所有流程设计器流程定义对象
	 *
	 * @param procType
	 *            the procType
	 * @param appOrCloudId
	 *            application or cloud Id
	 * @return the ProcessModel list
	 */
	@KSMethod
	public static List<ProcessModel> getAllProcesses(String procType, String appOrCloudId) {
		try {
			setThreadLocalVariables();
			// From here on, calls go to INoCodeWorkflowService instead of IWorkflowService. Both
			// services are called under the same no-code marker, so moving a method from one
			// service to the other does not change the marker handling.
			return getNoCodeWFService().getAllProcesses(procType, appOrCloudId);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 尝试根据触发模式触发流程
	 *
	 * @param entityNumber
	 *            the bill number
	 * @param businessKey
	 *            the business key
	 * @param tirggerMode
	 *            the tirggerMode
	 */
	@KSMethod
	public static void tryTriggerProcessByTriggerMode(String entityNumber, String businessKey, String tirggerMode) {
		try {
			setThreadLocalVariables();
			// tirggerMode is forwarded under its own spelling; the helper does not interpret or
			// validate the mode.
			getNoCodeWFService().tryTriggerProcessByTriggerMode(entityNumber, businessKey, tirggerMode);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 直接触发流程
	 *
	 * @param modelId
	 *            the process modelId
	 * @param businessKey
	 *            the business key with data
	 * @param operation
	 *            the operation for starting process instance
	 */
	@KSMethod
	public static void tryTriggerProcess(Long modelId, String businessKey, String operation) {
		try {
			setThreadLocalVariables();
			getNoCodeWFService().tryTriggerProcess(modelId, businessKey, operation);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 获取流程设计器流程设计中的业务组件列表
	 *
	 * @param modelId
	 *            the process modelId
	 * @param macroType
	 *            the macro type
	 * @return the list of {@link NodeMacro}
	 */
	@KSMethod
	public static List<NodeMacro> getNodeMacros(Long modelId, String macroType) {
		// getNodeMacros has three overloads: (Long, String), (String, String) and (String, String,
		// String). A two-argument call whose first argument is a bare null matches both of the
		// first two, so it will not compile. Cast the null to Long or String to pick one.
		try {
			setThreadLocalVariables();
			return getNoCodeWFService().getNodeMacros(modelId, macroType);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 根据实体标识、触发模式获取对应触发流程定义集合
	 *
	 * @param entityNumber
	 *            the bill number
	 * @param tirggerMode
	 *            the tirggerMode
	 * @return the process definition list
	 */
	@KSMethod
	public static List<ProcessDefinitionInfo> getProcessDefinitionsByTriggerMode(String entityNumber,
			String tirggerMode) {
		try {
			setThreadLocalVariables();
			return getNoCodeWFService().getProcessDefinitionsByTriggerMode(entityNumber, tirggerMode);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 从流程模型数据中获取业务组件列表
	 *
	 * @param processJsonData
	 *            process json data
	 * @param macroType
	 *            the macro type
	 * @return the list of {@link NodeMacro}
	 */
	@KSMethod
	public static List<NodeMacro> getNodeMacros(String processJsonData, String macroType) {
		try {
			setThreadLocalVariables();
			return getNoCodeWFService().getNodeMacros(processJsonData, macroType);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 根据节点数据从流程模型数据中获取业务组件列表
	 *
	 * @param procType
	 *            procType
	 * @param nodeData
	 *            json data of node
	 * @param macroType
	 *            the macro type
	 * @return the list of {@link NodeMacro}
	 */
	@KSMethod
	public static List<NodeMacro> getNodeMacros(String procType, String nodeData, String macroType) {
		try {
			setThreadLocalVariables();
			return getNoCodeWFService().getNodeMacros(procType, nodeData, macroType);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 获取无代码流程任务个数
	 *
	 * @param userId
	 *            user id
	 * @return the map of task counts
	 */
	@KSMethod
	public static Map<String, Integer> getNoCodeFlowTaskCounts(String userId) {
		try {
			setThreadLocalVariables();
			return getNoCodeWFService().getNoCodeFlowTaskCounts(userId);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 获取无代码的流程模板集合
	 *
	 * @param appId
	 *            the application id
	 * @return list of {@link ProcessTemplate}
	 */
	@KSMethod
	public static List<ProcessTemplate> getProcessTemplatesByAppId(String appId) {
		try {
			setThreadLocalVariables();
			return getNoCodeWFService().getProcessTemplatesByAppId(appId);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 根据流程模板生成无代码流程
	 *
	 * @param appId
	 *            the application id
	 * @param templateIds
	 *            the process template ids
	 * @param entityMap
	 *            the entity map
	 * @param roleMap
	 *            the role map
	 * @return the map of ids
	 */
	@KSMethod
	public static Map<Long, Long> createProcessesByTemplates(String appId, List<Long> templateIds,
			Map<String, String> entityMap, Map<String, String> roleMap) {
		try {
			setThreadLocalVariables();
			return getNoCodeWFService().createProcessesByTemplates(appId, templateIds, entityMap, roleMap);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 将流程保存为流程模板
	 *
	 * @param appId
	 *            the application id
	 * @param modelIds
	 *            the process model ids
	 * @param entityMap
	 *            the entity map
	 * @param roleMap
	 *            the role map
	 * @return the map of ids
	 */
	@KSMethod
	public static Map<Long, Long> saveProcessesAsTemplates(String appId, List<Long> modelIds,
			Map<String, String> entityMap, Map<String, String> roleMap) {

		try {
			setThreadLocalVariables();
			return getNoCodeWFService().saveProcessesAsTemplates(appId, modelIds, entityMap, roleMap);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 删除流程模板
	 *
	 * @param templateIds
	 *            the template ids
	 */
	@KSMethod
	public static void deleteProcessTemplates(List<Long> templateIds) {
		try {
			setThreadLocalVariables();
			getNoCodeWFService().deleteProcessTemplates(templateIds);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 根据流程类型创建空白流程资源，并返回资源Id
	 * 
	 * @param procType
	 *            the procType
	 * @param config
	 *            the config map
	 * @return the resourceId
	 */

	public static String createBlankProcessResource(String procType, Map<String, Object> config) {
		try {
			setThreadLocalVariables();
			// The config map is passed through by reference, and the resource id string comes
			// straight from the service.
			return getNoCodeWFService().createBlankProcessResource(procType, config);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 判断流程是否流程中
	 * 
	 * @param procInstId
	 *            the procInstId
	 * @return the boolean
	 */
	@KSMethod
	public static boolean inProcessByProcessInstanceId(Long procInstId) {
		try {
			setThreadLocalVariables();
			return getNoCodeWFService().inProcessByProcessInstanceId(procInstId);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 根据processCode获取无代码审核流实例详情信息
	 * 
	 * @param start
	 *            the start entry
	 * @param limit
	 *            the row limit
	 * @param processCode
	 *            the processCode
	 * @return the dynamicObjectCollection
	 */
	@KSMethod
	public static DynamicObjectCollection getNoCodeFlowProcessInstanceInfoByProcessCode(int start, int limit,
			String processCode) {
		try {
			setThreadLocalVariables();
			// start and limit are forwarded as given, with no range check here. Zero, negative or
			// very large values reach the service unchanged, and any paging rule is the service's.
			return getNoCodeWFService().getNoCodeFlowProcessInstanceInfoByProcessCode(start, limit, processCode);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 根据processCode获取流程实例总数
	 * 
	 * @param processCode
	 *            the processCode
	 * @return the long
	 */
	@KSMethod
	public static long getNoCodeFlowProcessInstanceCountByProcessCode(String processCode) {
		try {
			setThreadLocalVariables();
			return getNoCodeWFService().getNoCodeFlowProcessInstanceCountByProcessCode(processCode);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 根据流程实例Ids获取流程发起人
	 * 
	 * @param procInstIds
	 *            the procInstIds
	 * @return the Map<Long, {@link ProcessInitiator}>
	 */
	@KSMethod
	public static Map<Long, ProcessInitiator> getProcessesInitiator(List<Long> procInstIds) {
		try {
			setThreadLocalVariables();
			return getNoCodeWFService().getProcessesInitiator(procInstIds);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 根据业务主键获取流程状态
	 *
	 * @param businessKeys
	 *            the businessKeys
	 * @return Map<String, {@link List<BizProcessStatus>}
	 */
	@KSMethod
	public static Map<String, List<BizProcessStatus>> getNoCodeFlowBizProcessStatus(String[] businessKeys) {
		try {
			setThreadLocalVariables();
			// The array reference itself is forwarded, so a null or empty businessKeys is handled,
			// or rejected, by the service rather than here.
			return getNoCodeWFService().getNoCodeFlowBizProcessStatus(businessKeys);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 获取无代码流程审批记录
	 * 
	 * @param businessKey
	 *            the business key
	 * @param entityNumber
	 *            the entity number
	 * @return {@link DynamicObjectCollection}
	 */
	@KSMethod
	public static DynamicObjectCollection getNoCodeFlowApprovalRecordsFromDetailLog(String businessKey,
			String entityNumber) {
		try {
			setThreadLocalVariables();
			return getNoCodeWFService().getNoCodeFlowApprovalRecordsFromDetailLog(businessKey, entityNumber);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 查询当前用户待办的无代码任务列表，返回待办任务的流程动态对象集合
	 * 
	 * @param beginrow
	 *            the beginrow
	 * @param pagesize
	 *            the pageSize
	 * @param currentuserId
	 *            the currentuserId
	 * @return DynamicObjectCollection
	 */
	@KSMethod
	public static DynamicObjectCollection getNoCodeFlowToHandleTasksByUserId(int beginrow, int pagesize,
			String currentuserId) {
		try {
			setThreadLocalVariables();
			return getNoCodeWFService().getNoCodeFlowToHandleTasksByUserId(beginrow, pagesize, currentuserId);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 根据类型获取任务数
	 * 
	 * @param userId
	 *            the userId
	 * @param type
	 *            the task type
	 * @return the number of tasks
	 */
	@KSMethod
	public static Long getNoCodeFlowTaskCountByType(String userId, String type) {
		try {
			setThreadLocalVariables();
			return getNoCodeWFService().getNoCodeFlowTaskCountByType(userId, type);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 查询当前用户自己发起的无代码流程中任务列表，返回流程动态对象集合
	 * 
	 * @param beginrow
	 *            the beginrow
	 * @param pagesize
	 *            the pageSize
	 * @param currentuserId
	 *            the currentId
	 * @param diffFiltersMap
	 *            the sql filter cond map
	 * @return DynamicObjectCollection
	 */
	@KSMethod
	public static DynamicObjectCollection getNoCodeFlowInProcessApply(int beginrow, int pagesize, String currentuserId,
			Map<String, String> diffFiltersMap) {
		try {
			setThreadLocalVariables();
			// The helper name differs from the service method it calls. Trace the implementation
			// under getNoCodeFlowApplyTasksByStartId, not under getNoCodeFlowInProcessApply.
			return getNoCodeWFService().getNoCodeFlowApplyTasksByStartId(beginrow, pagesize, currentuserId,
					diffFiltersMap);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 获取发起流程
	 *
	 * @param creatorId
	 *            the user id
	 * @param beginrow
	 *            the beginrow
	 * @param pagesize
	 *            the pageSize
	 * @param sortApplys
	 *            the starter or subject filter
	 * @param timeSort
	 *            the time filter
	 * @param vnobject
	 *            the parameter filter
	 * @return DynamicObjectCollection
	 */
	@KSMethod
	public static DynamicObjectCollection getNoCodeFlowApplyedProcess(Long creatorId, Integer beginrow,
			Integer pagesize, String sortApplys, String timeSort, Map<String, Object> vnobject) {
		try {
			setThreadLocalVariables();
			// As above, the service method is getNoCodeFlowApplyedProcessAssistantCollection.
			// beginrow and pagesize are boxed Integer here and are forwarded without unboxing, so
			// a null reaches the service as null.
			return getNoCodeWFService().getNoCodeFlowApplyedProcessAssistantCollection(creatorId, beginrow, pagesize,
					sortApplys, timeSort, vnobject);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 查询当前用户自己处理过的无代码已办任务列表，返回已办任务的流程动态对象集合
	 * 
	 * @param beginrow
	 *            the beginrow
	 * @param pagesize
	 *            the pageSize
	 * @param currentuserId
	 *            the currentId
	 * @param sqlFilterMap
	 *            the sql filter cond map
	 * @return DynamicObjectCollection
	 */
	@KSMethod
	public static DynamicObjectCollection getNoCodeFlowHandledTasksByUserId(int beginrow, int pagesize,
			String currentuserId, Map<String, String> sqlFilterMap) {
		try {
			setThreadLocalVariables();
			return getNoCodeWFService().getNoCodeFlowHandledTasksByUserId(beginrow, pagesize, currentuserId,
					sqlFilterMap);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 根据流程实例id获取无代码审批单据id
	 * 
	 * @param processInstanceId
	 *            流程实例id
	 * @return 返回审批单据id
	 */
	@KSMethod
	public static String getBusinessKeyByProcessInstanceId(Long processInstanceId) {
		try {
			setThreadLocalVariables();
			return getNoCodeWFService().getBusinessKeyByProcessInstanceId(processInstanceId);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 根据实体标识获取流程定义id
	 * 
	 * @param entityNumber
	 *            实体标识
	 * @return 流程定义id集合
	 */
	@KSMethod
	public static List<Long> getProcDefIdsByEntityNumber(String entityNumber) {
		try {
			setThreadLocalVariables();
			return getNoCodeWFService().getProcDefIdsByEntityNumber(entityNumber);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 根据流程定义id获取流程实例id
	 *
	 * @param start
	 *            查询的起始位置
	 * @param limit
	 *            每次查询可查询的条数
	 * @param procDefId
	 *            流程定义id
	 * @return 流程实例id集合
	 */
	@KSMethod
	public static List<Long> getProcInstIdsByProcDefId(int start, int limit, Long procDefId) {
		try {
			setThreadLocalVariables();
			return getNoCodeWFService().getProcInstIdsByProcDefId(start, limit, procDefId);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 根据流程定义id获取实例总数
	 * 
	 * @param procDefId
	 *            流程定义id
	 * @return 对应流程定义id下实例总数
	 */
	@KSMethod
	public static Long getProcessInstanceCountByProcDefId(Long procDefId) {
		try {
			setThreadLocalVariables();
			return getNoCodeWFService().getProcessInstanceCountByProcDefId(procDefId);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 根据实体标识或业务主键获取实例id
	 *
	 * @param start
	 *            查询的起始位置
	 * @param limit
	 *            每次查询可查询的条数
	 * @param entityNumber
	 *            实体标识
	 * @param businessKey
	 *            业务主键
	 * @return 实例id集合
	 */
	@KSMethod
	public static List<Long> getProcInstIdsByEntityNumberOrBusinessKey(int start, int limit, String entityNumber,
			String businessKey) {
		try {
			setThreadLocalVariables();
			return getNoCodeWFService().getProcInstIdsByEntityNumberOrBusinessKey(start, limit, entityNumber,
					businessKey);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 根据实体标识或业务主键获取实例总数
	 *
	 * @param entityNumber
	 *            实体标识
	 * @param businessKey
	 *            业务主键
	 * @return 实例总数
	 */
	@KSMethod
	public static Long getProcessInstanceCountByEntityNumberOrBusinessKey(String entityNumber, String businessKey) {
		try {
			setThreadLocalVariables();
			return getNoCodeWFService().getProcessInstanceCountByEntityNumberOrBusinessKey(entityNumber, businessKey);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 根据modelId获取流程定义id
	 * 
	 * @param modelId
	 *            流程定义模型id
	 * @return 流程定义id集合
	 */
	@KSMethod
	public static List<Long> getProcDefIdsByModelId(Long modelId) {
		try {
			setThreadLocalVariables();
			return getNoCodeWFService().getProcDefIdsByModelId(modelId);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 根据流程实例id删除相关数据
	 * 
	 * @param procInstId
	 *            流程实例id
	 */
	@KSMethod
	public static void deleteProcessInstanceInfoByProcInstId(Long procInstId) {
		try {
			setThreadLocalVariables();
			getNoCodeWFService().deleteProcessInstanceInfoByProcInstId(procInstId);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 根据流程定义id删除相关数据
	 * 
	 * @param procDefId
	 *            流程定义id
	 */
	@KSMethod
	public static void deleteProcessByProcDefId(Long procDefId) {
		try {
			setThreadLocalVariables();
			getNoCodeWFService().deleteProcessByProcDefId(procDefId);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 根据modelId删除相关数据
	 * 
	 * @param modelId
	 *            流程定义模型id
	 */
	@KSMethod
	public static boolean deleteProcessByModelId(Long modelId) {
		try {
			setThreadLocalVariables();
			// The boolean from the service is returned as is; this helper adds no meaning to true
			// or false.
			return getNoCodeWFService().deleteProcessByModelId(modelId);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 根据模板Id获取预置sql脚本信息
	 * 
	 * @param templateId
	 *            模板id
	 * @return 预置sql脚本
	 */
	@KSMethod
	public static String getProcTemplatePresetSQL(Long templateId) {
		try {
			setThreadLocalVariables();
			return getNoCodeWFService().getProcTemplatePresetSQL(templateId);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 根据流程模型id生成导出的流程文件内容
	 *
	 * @param modelId
	 *            流程定义模型id
	 * @return 流程文件内容
	 */
	@KSMethod
	public static String getExportedProcessFileContent(Long modelId) {
		try {
			setThreadLocalVariables();
			return getNoCodeWFService().getExportedProcessFileContent(modelId);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 导入流程文件内容
	 * 
	 * @param processFileJson
	 *            流程文件内容
	 * @return 导入结果
	 */
	@KSMethod
	public static Map<String, Object> importProcessFileContent(String processFileJson) {
		try {
			setThreadLocalVariables();
			// This overload calls the service's one-argument importProcessFileContent instead of
			// passing a default forceNew. Whatever default applies is chosen by the service, not
			// by this helper.
			return getNoCodeWFService().importProcessFileContent(processFileJson);
		} finally {
			removeThreadLocalVariables();
		}
	}

	/**
	 * 导入流程文件内容
	 *
	 * @param processFileJson
	 *            流程文件内容
	 * @param forceNew
	 *            是否全部创建新流程
	 * @return 导入结果
	 */
	@KSMethod
	public static Map<String, Object> importProcessFileContent(String processFileJson, boolean forceNew) {
		try {
			setThreadLocalVariables();
			// forceNew is forwarded as given. The two import overloads differ only in this flag,
			// and both set and clear the marker the same way.
			return getNoCodeWFService().importProcessFileContent(processFileJson, forceNew);
		} finally {
			removeThreadLocalVariables();
		}

	}

}
