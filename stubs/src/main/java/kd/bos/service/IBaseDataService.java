/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.service;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.basedata.AssignQueryResponse;
import kd.bos.entity.basedata.BaseDataResponse;
import kd.bos.entity.basedata.CancelAssignResult;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.UpgradeResult;

/** Base-data control service: control strategies, assignment of data to use orgs, exceptions. */
public interface IBaseDataService {

    String getVerifyOrgPropertyName(String entityType, String operationKey);

    QFilter getBaseDataIdInFilter(String entityID, Long orgID);

    QFilter getBaseDataFilter(String entityID, Long orgID);

    QFilter getLookUpListFilter(String entityId, Long orgID, QFilter customFilter);

    QFilter getBaseDataFilter(String entityID, List<Long> orgList, boolean isRemoveDup);

    void refreshBaseDataUseRange(String entityId, List<Long> orgIDList);

    QFilter getBaseDataProFilter(String entityID, Long orgID, String property);

    DynamicObjectCollection getAllUseOrg(String entityType);

    Map<Long, Map<Long, String>> batchAssign(String entityID, List<Long> dataIDs, List<Long> orgList);

    Map<Long, Map<Long, String>> batchAssign(String entityID, Long currentOrgId, List<Long> dataIDs, List<Long> orgList);

    void handleDisable(String entityID, DynamicObject[] objs);

    boolean handleEnable(String entityID, DynamicObject[] objs);

    List<Long> getAssignUseOrgSet(DynamicObject dataInfo, Long orgID, Long creatorID);

    void baseDataAssignHandler(DynamicObject dataInfo, Long orgID, Long createorgId);

    void baseDataAddnewHandler(DynamicObject dataInfo, Long createOrgID);

    void baseDataAddnewHandler(DynamicObject[] objs);

    void baseDataOrgChangeHandler(DynamicObject dataInfo);

    void baseDataSubmitHandler(DynamicObject dataInfo, Long createOrgID);

    void baseDataSubmitHandler(DynamicObject[] datas);

    void baseDataAuditHandler(DynamicObject dataInfo, Long createOrgID);

    void baseDataAuditHandler(DynamicObject[] datas);

    void baseDataCtrlChangeHandler(DynamicObject dataInfo);

    void baseDataCtrlChangeHandler(List<DynamicObject> dataInfoList);

    void clearCache(DynamicObject dataInfo);

    void clearCache(DynamicObject[] datas);

    DynamicObject getDefaultCtrlStrtgy(String entityID);

    DynamicObject getCtrlview(String entityID);

    void baseDataDeleteHandler(DynamicObject[] dataInfos);

    void baseDataDeleteHandler(DynamicObject dataInfo, Long orgID);

    void orgAddnewHandler(Long orgId);

    void orgAddnewHandler(Long orgViewId, List<Long> orgs);

    void handleManageOrg(DynamicObject dataInfo);

    DynamicObject getCtrlStrtgy(DynamicObject dataInfo);

    boolean handleModify(DynamicObject dataInfo);

    void saveBaseDataExc(DynamicObject dataObj, Long pkValue, Long orgId, List<Long> exceptionList);

    List<Long> getAssignDesOrgs(Long orgID, String ctrlType, Long orgViewId);

    List<Long> getCreateOrgList(String entityID, String appid);

    List<Long> getCreateOrgList(String entityID);

    List<Long> getBdCtrlOrgs(String entityID);

    String getBdCtrlStrgy(String entityID, String orgid);

    Map<String, String> getBdCtrlStrgyBatch(String entityID, List<Long> orgids);

    String getUseOrgFunc(String entityID);

    String getCtrlStgyViewSchema(String entityID);

    Boolean chectDuplicate(String entityType, Map<String, String> chectProperties, Long orgID, Long dataID);

    Boolean chectDuplicate(String entityType, Long orgID, List numberList);

    boolean isAlreadyAssign(String entityNumber, Object dataid, Long orgid);

    boolean isHasAssignData(String entityNumber, Object dataid);

    DynamicObject getBaseData(String entityID, Long orgID, String number, String selectFields);

    DynamicObjectCollection queryBaseData(String entityID, Long orgID, QFilter filter, String selectFields);

    Map<Object, DynamicObject> queryBaseDataFromCache(String entityID, Long orgID, QFilter filter, String selectFields);

    Boolean checkBaseDataCtrl(String entityID);

    Boolean isNoneCustomEntity(String entityNumber);

    Map<Long, String> batchModifyVerify(String entityID, Long orgID, List<DynamicObject> updatedDatalist);

    Map<Long, String> batchHandleModify(String entityID, Long orgID, List<DynamicObject[]> changeDatalist);

    List<Object[]> getUnInsertExcHistory(String entityID);

    void afterSetCtrlUintHandle(String orgViewId, List<String> orgs);

    void managePermChange(String entityId, List<Long> selectedRows, Long orgId);

    String getMasterIdPropName(String entityNumber);

    String getMasterIdFieldName(String entityNumber);

    Boolean isEnableNameVersion(String entityNumber);

    List<CancelAssignResult> cancelAssign(String entityNumber, Set<Long> pkIds, Set<Long> orgIds);

    DynamicObjectCollection queryBaseDataByDate(String entityID, Long orgID, QFilter filter, String selectProperties, Date queryDate);

    BaseDataResponse changeCtrlStrategy(String entityId, Set<Long> ids, String value, String appId, Long useorgId);

    BaseDataResponse assign(String baseDataId, Long useOrgId, String appId, Set<Long> ids, Set<Long> orgIds);

    BaseDataResponse individualize(String baseDataId, Long orgId, String appId, Set<Long> ids);

    AssignQueryResponse assignQueryByData(List<Long> dataIds, String entity, Long orgId, String appId);

    BaseDataResponse changeManageRight(String baseDataId, Long useOrgId, String appId, Set<Long> ids, Long targetOrgId);

    void orgSaveHandler(List<Long> orgIDs);

    UpgradeResult presetCtrlOrgUseRangData(String dbKey, String entityID, String rangTableName, Map<Long, Long> dataOrgMap,
            boolean isTreeType);

    /** plugin: the caller's control plug-in (the library's IBaseDataCtrlPlugin), or null. */
    Map<Long, String> executeIndividualizeOnFreeStrategy(String entity, Long useOrgId, String appId, Set<Long> ids, Object plugin);

    BaseDataResponse batchAssignOnFreeStrategy(Long useOrgId, String appId, Set<Long> ids, Set<Long> orgIds, String baseDataId);

    boolean addCtrlTableColumns(String dbKey, String tableName);

    boolean repairNewPropsValue(String entity);

    void fillCtrlStrategyFieldAfterCopy(String baseDataId, List<DynamicObject> oldData);
}
