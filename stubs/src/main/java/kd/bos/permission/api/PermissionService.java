/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.permission.api;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.privacy.model.PrivacyDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.model.AdminParam;
import kd.bos.permission.model.AdminType;
import kd.bos.permission.model.AssignDataRulesInfo;
import kd.bos.permission.model.Bizpartner;
import kd.bos.permission.model.BizpartnerUser;
import kd.bos.permission.model.DataRuleInfo;
import kd.bos.permission.model.DataRulesInfo;
import kd.bos.permission.model.PermRes;
import kd.bos.permission.model.PermResult;
import kd.bos.permission.model.SaveEntityMapInfo;
import kd.bos.permission.model.User;
import kd.bos.permission.model.perm.LogDrInfo;
import kd.bos.permission.model.perm.SchemeDataProcessingResult;
import kd.bos.permission.model.perm.req.CheckPermissionReq;
import kd.bos.permission.model.perm.req.PermLogReq;
import kd.bos.permission.model.perm.req.RoleAssignUserDimReq;
import kd.bos.permission.model.perm.req.UserAssignDimRoleReq;
import kd.bos.permission.model.perm.req.UserAssignUserGroupReq;
import kd.bos.permission.model.perm.req.UserGroupAssignUserReq;
import kd.bos.permission.model.perm.req.admin.GetAdminChargeUserReq;
import kd.bos.permission.model.perm.req.app.GetExtAppAndOrgnlAppRelReq;
import kd.bos.permission.model.perm.req.field.FieldControlRules2RuleReq;
import kd.bos.permission.model.perm.req.field.GetFieldControlRulesReq;
import kd.bos.permission.model.perm.req.form.GetAppIdByFormNumReq;
import kd.bos.permission.model.perm.req.user.CheckUserBizAppReq;
import kd.bos.permission.model.perm.req.user.GetUsableEntitiesInfoReq;
import kd.bos.permission.model.perm.req.user.UserDirectAssignReq;

/** The permission service as the library calls it; PermissionServiceImpl is the in-memory stand-in. */
public interface PermissionService {
    long addNewScheme(String schemeNumber, String schemeName, String algorithm, String length);

    PermResult appendPermByAppEntNumMapUpgrade(List<Object[]> appIdEntNumMapObjList, StringBuilder pProcessInfo);

    PermResult appendPermItemAuthByAppUpgrade(List<Object[]> needAppendAppEntPermItemMapList, StringBuilder pProcessInfo);

    PermResult appendPermItemAuthUpgrade(List<Object[]> oldEntPerItem2NewMapList, StringBuilder pProcessInfo);

    boolean bizRoleAssignFuncPerm(Long bizRoleId, List<BizRoleInfo.BizRolePerm> bizRolePermList, boolean addOrRemove, StringBuilder processInfo);

    boolean bizRoleBundleUser(Long bizRoleId, Map<Long, Object[]> assignInfo, StringBuilder processInfo);

    boolean bizRoleDisFuncPerm(Long bizRoleId, List<BizRoleInfo.BizRoleDisPerm> bizRoleDisPermList, boolean addOrRemove, StringBuilder processInfo);

    boolean bizRoleUnBundleUser(Long bizRoleId, Set<Long> userIds, StringBuilder processInfo);

    String[] changeCheckPermEntity(String pSrcEntNum, String pSrcAppId);

    int checkFuncPermByDim(long userId, long dimObjId, String entityNum, String permItemId, String dimType);

    int checkFunctionPermission(long userId, long orgId, String entityNum, String permItemId);

    Map<String, Boolean> checkMultiPermItemInfos(long pUserId, String pAppId, String pFormNum, Set<String> pPermItems);

    Map<String, Boolean> checkMultiPermItemInfos(long pUserId, String pFormNum, Set<String> pPermItems, boolean pNeedCheckMenuApp);

    Map<Object, Boolean> checkOperationRule(Long userId, String entityNum, String operationKey, List<Object> pkIds, StringBuilder sbNotMatchTips);

    PermResult checkPermission(CheckPermissionReq req);

    int checkPermission(Long userId, Long orgId, String appId, String entityNum, String permItemId);

    int checkPermission(Long userId, Long orgId, String orgViewType, String appId, String entityNum, String permItemId);

    int checkPermission(Long userId, Map<Long, String> orgIdViewTypeMap, String appId, String entityNum, String permItemId);

    int checkPermission(Long userId, String dimType, List<Long> dimObjIds, String appId, String entityNum, String permItemId);

    boolean checkPermission(long userId, String appId, String entityNum, String permItemId);

    int checkPermission(long userId, String dimType, long dimObjId, String appId, String entityNum, String permItemId);

    boolean checkSchemeEnable(long schemeId);

    PermResult checkUserBizApp(CheckUserBizAppReq req);

    Boolean checkUserBizApp(Long userID, String appID);

    boolean clearAllCache();

    boolean clearAllUserAppCache();

    boolean clearBizRoleUserBundingByBizRoleId(Long bizRoleId, StringBuilder processInfo);

    boolean clearBizRoleUserBundingByUserId(Long userId, StringBuilder processInfo);

    boolean clearHasEnableOldAdmin();

    void copyUserPermission(long sourceUserId, List<Long> targetUserIds, boolean copyUserPerm, boolean copyRole, boolean copyBizRole, boolean copyDisFunPerm, StringBuilder licAssignMsg);

    void copyUserPermission(long sourceUserId, long targetUserId, boolean copyUserPerm, boolean copyRole, boolean copyBizRole, boolean copyDisFunPerm, StringBuilder licAssignMsg);

    void copyUserPermission(long sourceUserId, long targetUserId, boolean copyUserPerm, boolean copyRole, boolean copyDisFunPerm);

    void copyUserPermission(long sourceUserId, long targetUserId, boolean copyUserPerm, boolean copyRole, boolean copyDisFunPerm, StringBuilder licAssignMsg);

    boolean createBizpartner(Bizpartner bizpartner, StringBuilder errorInfo);

    boolean createBizpartnerUser(BizpartnerUser bizpartner_user, StringBuilder errorInfo);

    boolean createUser(User user, StringBuilder errorInfo);

    SchemeDataProcessingResult decryptData(Map<String, List<PrivacyDataModel>> bizData);

    JSONObject decryptData(long schemeId, String bizData);

    boolean delBizRoleById(Long bizRoleId, StringBuilder processInfo);

    boolean delBizRoleByNum(String number, StringBuilder processInfo);

    boolean delDataRule(QFilter[] qfilter, StringBuilder processInfo);

    boolean deleteBizpartner(List<Long> ids, StringBuilder errorInfo);

    boolean deleteBizpartnerUser(List<Long> ids, StringBuilder errorInfo);

    boolean deleteRole(RoleInfo roleInfo, StringBuilder processInfo);

    boolean deleteUser(List<Long> ids, StringBuilder errorInfo);

    boolean deleteUserPermission(List<Long> userIds, StringBuilder errorInfo);

    boolean deleteViewSchemeCfg(String appId);

    boolean deleteViewSchemeCfg(String appId, String entityNum);

    SchemeDataProcessingResult encryptData(Map<String, List<PrivacyDataModel>> bizData);

    JSONObject encryptData(long schemeId, String bizData);

    List<String> exportDataBySqlFile(StringBuilder sbSql, String exportPath, int threshold);

    PermRes<Map<String,FieldControlRule>> fieldControlRules2RuleMap(FieldControlRules2RuleReq req);

    StringBuilder generateBizRolesSql(Set<Long> bizRoleIds);

    StringBuilder generateComRolesSql(Set<String> roleIds);

    StringBuilder generateOpRulesSql(Set<String> rulesId, boolean containEnabledStatus, boolean containExUser, boolean containExUserGrp, boolean containExRole);

    JSONObject generateSignature(Map<String, String> data, String schemeNumber);

    JSONObject generateSignature(Map<String, String> data, String tenantId, String accountId);

    JSONObject generateSignature(Map<String, String> data, long schemeId);

    JSONObject generateSignature(String data, String schemeNumber);

    JSONObject generateSignature(String data, String tenantId, String accountId);

    JSONObject generateSignature(String data, long schemeId);

    AdminAppResult getAdminApps(Long userId);

    AdminAppResult getAdminApps(Long userId, boolean returnExtAppId);

    List<String> getAdminChargeApps(Long adminUserId);

    List<String> getAdminChargeApps(Long adminUserId, Map<String, Object> paraMap);

    HasPermOrgResult getAdminChargeOrg(Long adminUserId, String orgViewType, boolean mustQueryAll);

    HasPermOrgResult getAdminChargeOrgWithParaMap(Long adminUserId, String orgViewType, boolean mustQueryAll, Map<String, Object> paraMap);

    List<Long> getAdminChargeOrgs(Long adminUserId);

    UserScopeResult getAdminChargeUser(GetAdminChargeUserReq req);

    UserScopeResult getAdminChargeUser(Long adminUserId, boolean mustQueryAll);

    List<Long> getAdminChargeUsers(Long adminUserId);

    List<Long> getAdminExtraUserWithParaMap(Long adminUserId, Map<String, Object> paraMap);

    AdminType getAdminType(long userId);

    List<SaveEntityMapInfo> getAllCheckPermEntityMap();

    Map<Long, FieldControlRule> getAllFieldControlRule(long userId, String appId, String entityNum);

    List<String> getAllNoPermMenuIdsByAppId(Long userId, String appId);

    DimensionPermOrgResult getAllPermDimObj(Long userId, String appId, String entityNum, String permItemId);

    HasPermOrgResult getAllPermOrgs(Long userId, String appId, String entityNum, String permItemId);

    HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entityNum, String permItemId);

    HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entityNum, String permItemId, boolean mustQuery);

    HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entityNum, String permItemId, boolean mustQuery, boolean includeDisable);

    HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, boolean needFilterOrgView, String appId, String entityNum, String permItemId);

    List<Long> getAllPermissionOrgs(Long userId, String appId, String entityNum, String permItemId);

    List<Long> getAllPermissionOrgs(Long userId, String entityNum, String permItemId);

    Set<String> getAppBlackSet(Long userId);

    Map<String, List<String>> getAppEntityByRoleSet(Set<String> roleIdSet);

    Map<String, String> getAppIdByFormNum(GetAppIdByFormNumReq req);

    Set<Long> getAppUser(String appId);

    HasPermOrgResult getAuthorizedBizOrg(Long userId, String orgViewType, String appId, String entityNum, String permItemId);

    List<BizRoleInfo.BizRoleDisPerm> getBizRoleDisPermByBizRoleId(Long bizRoleId);

    BizRoleInfo getBizRoleInfoById(Long bizRoleId);

    List<BizRoleInfo.BizRolePerm> getBizRolePermByBizRoleId(Long bizRoleId);

    List<Long> getBizRolesByUserID(Long userID);

    Map<String, List<String>> getCheckPermAllUserAppEntMap();

    QFilter getDataPermWithOrg(long userId, String appId, String entityNum);

    QFilter getDataPermission(long userId, String appId, String entityNum);

    QFilter getDataPermission(long userId, String appId, String entityNum, List<Long> orgIds);

    QFilter getDataRule(long userId, String appId, String entityNum, String permItemId);

    QFilter getDataRule(long userId, String appId, String entityNum, String permItemId, Long orgId);

    QFilter getDataRuleForBdProp(long userId, String appId, String entityNum, String propEntNum);

    Map<String, String> getExtAppAndOrgnlAppRel(GetExtAppAndOrgnlAppRelReq req);

    FieldControlRule getFieldControlRule(GetFieldControlRulesReq req);

    FieldControlRule getFieldControlRule(long userId, long orgId, String appId, String entityNum);

    FieldControlRules getFieldControlRules(long userId, String appId, String entityNum);

    FieldControlRule getFieldRulesSum(Long userId, String appId, String entityNum);

    Map<Long, Set<Long>> getGrpIdUIdSetMap(Set<Long> usrGrpIdSet);

    HasPermDimObjResult getHasPermDimObjs(long userId, String appId, String dimType);

    HasPermDimObjResult getHasPermDimObjs(long userId, String appId, String entityNum, String permItemId);

    Map<String, Boolean> getHasPermItems(Long userId, String appId, String formNum);

    Map<String, Boolean> getMultiPermItemInfos(long pUserId, String pAppId, String pFormNum);

    DataRule getOperationRule(String appId, String entityNum, String operationType);

    QFilter getOperationRuleFilter(Long userId, String appId, String entityNum, String operationKey, StringBuilder sbNotMatchTips);

    QFilter getOperationRuleFilter(String appId, String entityNum, String operationKey, StringBuilder sbNotMatchTips);

    String getPermCtrlTypeNameByNumber(String number);

    String getPermItemNameById(String id);

    String getPermItemNameByNumber(String number);

    RoleInfo getRoleInfos(String roleId);

    Set<String> getRolesByUser(Long userId);

    List<DynamicObject> getSchemes();

    Map<String, List<Integer>> getSupportAlgorithms();

    Map<Long, Set<Long>> getUIdGrpIdSetMap(Set<Long> userIdSet);

    String getUsableEntitiesInfo(GetUsableEntitiesInfoReq req);

    String getUsableEntitiesInfo(Long userId);

    List<Long> getUserBeyondChargeOrg(long adminUserId);

    List<String> getUserBizApps(Long userID);

    HasPermDimObjResult getUserHasPermDimObjs(long userId, String dimType);

    HasPermOrgResult getUserHasPermOrgs(long userId);

    HasPermOrgResult getUserHasPermOrgs(long userId, boolean mustQueryAll);

    Map<String, Set<String>> getUserNoPermMenuByBatchApp(Long userId, Set<String> appIdSet);

    List<Long> getUserOrgs(long userId);

    Map<String, String> getUserPrivacyStmt(String formid, String locale, Long userId);

    List<Long> getUsersByBizRoleID(Long bizRoleId);

    List<Long> getUsersByBizRoleNum(String bizRoleNum);

    List<Long> getUsersByRoleID(String roleId);

    List<Long> getUsersByRoleNum(String roleNum);

    QFilter getViewPermFilter(Long userId, String appId, String entityNum);

    boolean hasBindingFunctionPerm(String entityNum);

    boolean hasEnableOldAdmin();

    boolean hasNewPermission(long userID, String entityNum);

    boolean hasNewPermission(long userId, String appId, String entityNum);

    boolean hasSpecificPerm(long userID, String entityNum, String permItemId);

    boolean hasSpecificPerm(long userId, String appId, String entityNum, String permItemId);

    boolean hasSpecificPerm(long userId, String orgViewType, String appId, String entityNum, String permItemId);

    boolean hasViewPermission(long userId, String appId, String entityNum);

    boolean hasViewPermission(long userId, String entityNum);

    boolean importDataBySqlFile(List<String> fileUrlList);

    boolean isAdminUser(long userId);

    boolean isAdminUser(long userId, AdminType adminType);

    boolean isAdminUser(long userId, String type);

    boolean isAdminUserWithParaMap(long userId, AdminType adminType, Map<String, Object> paraMap);

    boolean isAdminUserWithParaMap(long userId, String type, Map<String, Object> paraMap);

    boolean isBindingAddNewPerm(String entityNum);

    boolean isBindingViewPerm(String entityNum);

    boolean isSuperUser(long userId);

    PermResult justDrPermLog(LogDrInfo pre, LogDrInfo after, Set<String> userIdSet, PermLogReq permLogReq);

    boolean matchDataRule(long userId, String appId, String entityNum, String permItemId, QFilter[] qFilters);

    boolean modifyBizRole(BizRoleInfo bizRoleInfo, StringBuilder processInfo);

    boolean modifyBizRoleCommRoles(Long bizRoleId, List<BizRoleInfo.CommonRole> commonRoleList, StringBuilder processInfo);

    boolean modifyBizRoleOrgs(Long bizRoleId, List<BizRoleInfo.BizRoleOrg> bizRoleOrgList, StringBuilder processInfo);

    boolean modifyBizpartner(Bizpartner bizpartner, StringBuilder errorInfo);

    boolean modifyBizpartnerUser(BizpartnerUser bizpartner_user, StringBuilder errorInfo);

    boolean modifyDataRule(Long oldDataRuleId, DataRuleInfo dataRuleInfo, StringBuilder processInfo);

    boolean modifyRole(RoleInfo roleInfo, StringBuilder processInfo);

    boolean modifyUser(User user, StringBuilder errorInfo);

    void modifyUserAsOrgAdmin(List<AdminParam> paramList);

    boolean newBizRole(BizRoleInfo bizRoleInfo, StringBuilder processInfo);

    boolean newDataRule(DataRuleInfo dataRuleInfo, StringBuilder processInfo);

    boolean newRole(RoleInfo roleInfo, StringBuilder processInfo);

    List<String> queryAllSysApp(boolean returnNum, boolean includeSpecificApp);

    BizRoleInfo[] queryBizRoles(QFilter q);

    Bizpartner queryBizpartner(Long id, StringBuilder errorInfo);

    BizpartnerUser queryBizpartnerUser(Long id, StringBuilder errorInfo);

    DataRuleInfo[] queryDataRule(QFilter[] qfilter, StringBuilder processInfo);

    DataRulesInfo queryRoleDatatRules(String roleId);

    RoleInfo[] queryRoles(QFilter q);

    User queryUser(Long id, StringBuilder errorInfo);

    AssignDataRulesInfo queryUserDataRules(Long userId);

    DataRulesInfo queryUserDatatRules(Long userId);

    Long queryViewSchemeCfg(String appId);

    Long queryViewSchemeCfg(String appId, String entityNum);

    boolean roleAssignDataRules(String roleId, DataRulesInfo dataRulesInfo, String assignMode, StringBuilder processInfo);

    boolean roleAssignFuncPerm(String roleId, Map<String, Map<String, List<String>>> appEntityPermItemMap, boolean addOrRemove, StringBuilder processInfo);

    boolean roleAssignOrgUser(String roleId, Map<Long, List<Object[]>> assignInfo, String dimType, Map<Long, Boolean> dimObjInfo, boolean ifAdd);

    boolean roleAssignOrgUser(String roleId, String dimType, Map<Long, List<Long>> assignInfo, Map<Long, Boolean> dimObjInfo, boolean ifAdd);

    PermResult roleAssignUserDim(List<RoleAssignUserDimReq> reqList, PermLogReq permLogReq);

    boolean roleAssignUserOrg(String roleId, Map<Long, List<Object[]>> assignInfo, String dimType, Map<Long, Boolean> dimObjInfo, boolean ifAdd);

    boolean roleAssignUserOrg(String roleId, String dimType, Map<Long, List<Long>> assignInfo, Map<Long, Boolean> dimObjInfo, boolean ifAdd);

    PermResult saveCheckPermEntMap(List<SaveEntityMapInfo> pEntityMapList, boolean isAdd);

    boolean saveEntityAppRelation(Map<String, List<String>> entityAppMap, StringBuilder errorInfo);

    boolean setOrgFuncAndViewScheme(String appId, Long orgFunc, Long viewScheme);

    boolean setOrgFuncAndViewScheme(String appId, String entityNum, Long orgFunc, Long viewScheme);

    boolean userAssignDataRules(Long userId, AssignDataRulesInfo assignDataRulesInfo, String assignMode, StringBuilder processInfo);

    boolean userAssignDataRules(Long userId, DataRulesInfo dataRulesInfo, String assignMode, StringBuilder processInfo);

    PermResult userAssignDimRole(List<UserAssignDimRoleReq> reqList, PermLogReq permLogReq);

    boolean userAssignRole(Long userId, Map<Long, List<Object[]>> assignInfo, String dimType, Map<Long, Boolean> orgInfo, boolean ifAdd);

    boolean userAssignRole(Long userId, String dimType, Map<Long, List<String>> assignInfo, Map<Long, Boolean> orgInfo, boolean ifAdd);

    PermResult userAssignUserGroup(UserAssignUserGroupReq req);

    PermResult userAssignUserGroupWithPermLog(List<UserAssignUserGroupReq> reqList, PermLogReq permLogReq);

    boolean userBundleBizRole(Long userId, Map<Long, Object[]> assignInfo, StringBuilder processInfo);

    boolean userDirectAssignPerm(Long userId, String dimType, Long dimObjId, Map<String, Map<String, List<String>>> appEntityPermItemMap, boolean addOrRemove, boolean isIncludeSub);

    PermResult userDirectAssignPerm(UserDirectAssignReq req);

    boolean userDisFuncPerm(Long userId, String dimType, List<Long> dimObjIds, Map<String, Map<String, List<String>>> appEntityPermItemMap, boolean addOrRemove);

    PermResult userGroupsAssignUser(UserGroupAssignUserReq req);

    PermResult userGroupsAssignUserWithPermLog(List<UserGroupAssignUserReq> reqList, PermLogReq permLogReq);

    boolean userUnBundleBizRole(Long userId, Set<Long> bizRoleIds, StringBuilder processInfo);
}
