/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.workflow.api;

import java.util.List;
import java.util.Map;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.workflow.api.model.NodeMacro;
import kd.bos.workflow.api.model.ProcessDefinitionInfo;
import kd.bos.workflow.api.model.ProcessInitiator;
import kd.bos.workflow.api.model.ProcessModel;
import kd.bos.workflow.api.model.ProcessTemplate;

/** The no-code workflow service: models and templates of an app, triggering, tasks and counts. */
public interface INoCodeWorkflowService {
    List<ProcessModel> getAllProcesses(String procType, String appOrCloudId);
    void tryTriggerProcessByTriggerMode(String entityNumber, String businessKey, String tirggerMode);
    void tryTriggerProcess(Long modelId, String businessKey, String operation);
    List<NodeMacro> getNodeMacros(Long modelId, String macroType);
    List<ProcessDefinitionInfo> getProcessDefinitionsByTriggerMode(String entityNumber, String tirggerMode);
    List<NodeMacro> getNodeMacros(String processJsonData, String macroType);
    List<NodeMacro> getNodeMacros(String procType, String nodeData, String macroType);
    Map<String, Integer> getNoCodeFlowTaskCounts(String userId);
    List<ProcessTemplate> getProcessTemplatesByAppId(String appId);
    Map<Long, Long> createProcessesByTemplates(String appId, List<Long> templateIds, Map<String, String> entityMap, Map<String, String> roleMap);
    Map<Long, Long> saveProcessesAsTemplates(String appId, List<Long> modelIds, Map<String, String> entityMap, Map<String, String> roleMap);
    void deleteProcessTemplates(List<Long> templateIds);
    String createBlankProcessResource(String procType, Map<String, Object> config);
    boolean inProcessByProcessInstanceId(Long procInstId);
    DynamicObjectCollection getNoCodeFlowProcessInstanceInfoByProcessCode(int start, int limit, String processCode);
    long getNoCodeFlowProcessInstanceCountByProcessCode(String processCode);
    Map<Long, ProcessInitiator> getProcessesInitiator(List<Long> procInstIds);
    Map<String, List<BizProcessStatus>> getNoCodeFlowBizProcessStatus(String[] businessKeys);
    DynamicObjectCollection getNoCodeFlowApprovalRecordsFromDetailLog(String businessKey, String entityNumber);
    DynamicObjectCollection getNoCodeFlowToHandleTasksByUserId(int beginrow, int pagesize, String currentuserId);
    Long getNoCodeFlowTaskCountByType(String userId, String type);
    DynamicObjectCollection getNoCodeFlowApplyTasksByStartId(int beginrow, int pagesize, String currentuserId, Map<String, String> diffFiltersMap);
    DynamicObjectCollection getNoCodeFlowApplyedProcessAssistantCollection(Long creatorId, Integer beginrow, Integer pagesize, String sortApplys, String timeSort, Map<String, Object> vnobject);
    DynamicObjectCollection getNoCodeFlowHandledTasksByUserId(int beginrow, int pagesize, String currentuserId, Map<String, String> sqlFilterMap);
    String getBusinessKeyByProcessInstanceId(Long processInstanceId);
    List<Long> getProcDefIdsByEntityNumber(String entityNumber);
    List<Long> getProcInstIdsByProcDefId(int start, int limit, Long procDefId);
    Long getProcessInstanceCountByProcDefId(Long procDefId);
    List<Long> getProcInstIdsByEntityNumberOrBusinessKey(int start, int limit, String entityNumber, String businessKey);
    Long getProcessInstanceCountByEntityNumberOrBusinessKey(String entityNumber, String businessKey);
    List<Long> getProcDefIdsByModelId(Long modelId);
    void deleteProcessInstanceInfoByProcInstId(Long procInstId);
    void deleteProcessByProcDefId(Long procDefId);
    boolean deleteProcessByModelId(Long modelId);
    String getProcTemplatePresetSQL(Long templateId);
    String getExportedProcessFileContent(Long modelId);
    Map<String, Object> importProcessFileContent(String processFileJson);
    Map<String, Object> importProcessFileContent(String processFileJson, boolean forceNew);
}
