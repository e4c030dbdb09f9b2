package kd.bos.servicehelper.permission;

import com.alibaba.fastjson.JSONObject;

import java.sql.ResultSet;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.privacy.model.PrivacyDataModel;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.AdminAppResult;
import kd.bos.permission.api.BizRoleInfo;
import kd.bos.permission.api.DataRule;
import kd.bos.permission.api.DimensionPermOrgResult;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.permission.api.HasPermDimObjResult;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.PermissionService;
import kd.bos.permission.api.RoleInfo;
import kd.bos.permission.api.UserScopeResult;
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
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.bos.service.TimeService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserService;
import kd.bos.util.StringUtils;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkService;

/**
 * 权限服务帮助类，转调 PermissionService
 */
@KSObject
@SdkService(name = "权限服务")
public class PermissionServiceHelper {

    private static final String FUNCPERM_ENTID = "funcperm_entid";
    private static final String BURF_APPID = "burf_appid";
    private static final String PERM_ITEM_NAME = "permItemName";
    private static final String FUNCPERM_PERM_ITEM_ID = "funcperm_permItemId";
    private static final String FUNCPERM_PERM_ITEM_NAME = "funcperm_permItemName";

    @Deprecated
    @SdkInternal
    public static final String userapp_entityID = "perm_userapp";
    @Deprecated
    @SdkInternal
    public static final String admin_entityID = "perm_admin";
    @Deprecated
    @SdkInternal
    public static final String superuser_entityID = "perm_superuser";

    @SdkInternal
    @Deprecated
    public static final String baseService_bizAppID = "83bfebc8000037ac";

    @SdkInternal
    @Deprecated
    public static final String ENTITY_ORG = "bos_org";

    @SdkInternal
    @Deprecated
    public static final String ENTITY_ORG_STRUCTURE = "bos_org_structure";

    @SdkInternal
    @Deprecated
    public static final String ENTITY_PERM_DIRECTOR = "perm_director";

    @SdkInternal
    @Deprecated
    public static final String TREETYPE_MAINDATACTRL = "16";

    /**
     * Admin type codes as strings, for callers of isAdminUser that pass the type as text.
     */
    public static final String ADMINTYPE_SUPERADMIN = "10";
    public static final String ADMINTYPE_ORGADMIN = "20";

    /**
     * 获取用户的组织
     *
     * @param userId
     * @return 用户组织列表
     */
    @Deprecated
    @SdkInternal
    public static List<Long> getUserOrgs(long userId) {
        PermissionService permissionService = getService();
        return permissionService.getUserOrgs(userId);
    }

    private static PermissionService getService() {
        // Every call looks up the service through ServiceFactory again; no instance is kept in
        // this class.
        return ServiceFactory.getService(PermissionService.class);
    }

    /**
     * 根据用户Id，表单编码，权限项编码，查询是否有权限
     *
     * @param userId 用户Id
     * @param entityNum 表单唯一标识
     * @param permItemId    权限项编码
     * @return true 有权限，false 无权限
     */
    @Deprecated
    @SdkInternal
    public static boolean hasPermission(Long userId, String entityNum, String permItemId) {
        PermissionService permissionService = getService();
        List<Long> permOrgs = permissionService.getAllPermissionOrgs(userId, entityNum, permItemId);
        // Having permission here means there is at least one org where it holds; a null list
        // counts as no permission.
        return (permOrgs != null && !permOrgs.isEmpty());
    }

    /**
     * 校验指定组织是否用指定权限项的权限
     *
     * @param userId 用户ID
     * @param orgId 组织ID
     * @param entityNum 实体编码
     * @param permItemId 操作权限项ID
     * @return 校验结果
     */
    @Deprecated
    @SdkInternal
    public static int checkFunctionPermission(long userId, long orgId, String entityNum, String permItemId) {
        PermissionService permissionService = getService();
        return permissionService.checkFunctionPermission(userId, orgId, entityNum, permItemId);
    }

    /**
     * 校验指定组织是否用指定权限项的权限，全员可用的应用直接返回1
     *
     * @param appId 业务系统ID String类型
     * @param userId 用户ID
     * @param orgId 组织ID
     * @param entityNum 实体编码
     * @param permItemId 操作权限项ID
     * @return 校验结果，1为有权限
     */
    @Deprecated
    @SdkInternal
    public static int checkFunctionPermission(String appId, long userId, long orgId, String entityNum,
        String permItemId) {
        boolean isAllUserApp = false;
        // An empty or null appId skips the app lookup and falls through to the normal permission
        // check.
        if (StringUtils.isNotEmpty(appId)) {
            // Assumes the app id resolves to app info; an unknown id gives null here and a
            // NullPointerException.
            AppInfo appInfo = AppMetadataCache.getAppInfo(AppMetadataCache.getAppNumberById(appId));
            isAllUserApp = appInfo.isAllUserApp();
        }
        // Apps open to all users return 1 with no permission check at all.
        if (isAllUserApp) {
            return 1;
        } else {
            return checkFunctionPermission(userId, orgId, entityNum, permItemId);
        }
    }

    /**
     * 根据维度校验指定维度对象是否用指定权限项的权限
     * @param userId 用户ID
     * @param dimObjId 维度对象ID
     * @param entityNum 实体编码
     * @param permItemId 操作权限项ID
     * @param dimType 维度编码
     * @return 校验结果
     */
    @Deprecated
    @SdkInternal
    public static int checkFunctionPermission(long userId, long dimObjId, String entityNum, String permItemId,
        String dimType) {
        PermissionService permissionService = getService();
        return permissionService.checkFuncPermByDim(userId, dimObjId, entityNum, permItemId, dimType);
    }

    /**
     *
     * 判断userID是否有entityNum的新增权限
     *
     * @param userID
     * @param entityNum
     * @return true 有权限，false无权限
     */
    @Deprecated
    @SdkInternal
    public static boolean hasNewPermission(long userID, String entityNum) {
        PermissionService permissionService = getService();
        return permissionService.hasNewPermission(userID, entityNum);
    }

    /**
     * 判断userID是否有entityNum.permItemId的某个操作权限
     *
     * @param userID
     * @param entityNum
     * @param permItemId 权限项ID
     * @return true 有权限，false无权限
     */
    @Deprecated
    @SdkInternal
    public static boolean hasSpecificPerm(long userID, String entityNum, String permItemId) {
        PermissionService permissionService = getService();
        return permissionService.hasSpecificPerm(userID, entityNum, permItemId);
    }

    /**
     *
     * 判断userId是否有entityNum的查看权限
     *
     * @param userId
     * @param entityNum
     * @return true 有权限，false无权限
     */
    @Deprecated
    @SdkInternal
    public static boolean hasViewPermission(long userId, String entityNum) {
        PermissionService permissionService = getService();
        return permissionService.hasViewPermission(userId, entityNum);
    }

    /**
     * 功能描述：获取实体是否绑定了新增权限
     *
     * @param entityNum
     */
    @SdkInternal
    public static boolean isBindingAddNewPermission(String entityNum) {
        PermissionService permissionService = getService();
        return permissionService.isBindingAddNewPerm(entityNum);
    }

    /**
     * 功能描述：获取实体是否绑定了查看权限
     *
     * @param entityNum
     */
    @SdkInternal
    public static boolean isBindingViewPermission(String entityNum) {
        PermissionService permissionService = getService();
        return permissionService.isBindingViewPerm(entityNum);
    }

    /**
     * 功能描述：判断实体是否绑定了功能权限
     * 
     * @param entityNum
     */
    public static boolean hasBindingFunctionPerm(String entityNum) {
        PermissionService permissionService = getService();
        return permissionService.hasBindingFunctionPerm(entityNum);
    }

    /**
     *
     * 权限复制，参数true代表复制，false代表不复制
     *
     * @param sourceUserId
     * @param targetUserId
     * @param copyUserPerm
     * @param copyRole
     * @param copyDisFunPerm
     */
    @Deprecated
    public static void copyUserPermission(long sourceUserId, long targetUserId, boolean copyUserPerm, boolean copyRole,
        boolean copyDisFunPerm) {
        PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
        permissionService.copyUserPermission(sourceUserId, targetUserId, copyUserPerm, copyRole, copyDisFunPerm);
    }

    /**
     *
     * 权限复制，参数true代表复制，false代表不复制
     *
     * @param sourceUserId
     * @param targetUserId
     * @param copyUserPerm
     * @param copyRole
     * @param copyDisFunPerm
     * @param licAssignMsg 返回补充信息
     */
    @Deprecated
    public static void copyUserPermission(long sourceUserId, long targetUserId, boolean copyUserPerm, boolean copyRole,
        boolean copyDisFunPerm, StringBuilder licAssignMsg) {
        PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
        permissionService.copyUserPermission(sourceUserId, targetUserId, copyUserPerm, copyRole, copyDisFunPerm,
                licAssignMsg);
    }

    /**
     *
     * 权限复制，参数true代表复制，false代表不复制
     *
     * @param sourceUserId
     * @param targetUserId
     * @param copyUserPerm
     * @param copyRole
     * @param copyBizRole 是否拷贝业务角色
     * @param copyDisFunPerm
     * @param licAssignMsg 返回补充信息
     */
    @Deprecated
    public static void copyUserPermission(long sourceUserId, long targetUserId, boolean copyUserPerm, boolean copyRole,
        boolean copyBizRole, boolean copyDisFunPerm, StringBuilder licAssignMsg) {
        PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
        permissionService.copyUserPermission(sourceUserId, targetUserId, copyUserPerm, copyRole, copyBizRole, copyDisFunPerm,
                licAssignMsg);
    }

    /**
     *
     * 权限批量复制，参数true代表复制，false代表不复制
     *
     * @param sourceUserId
     * @param targetUserIds
     * @param copyUserPerm
     * @param copyRole
     * @param copyBizRole 是否拷贝业务角色
     * @param copyDisFunPerm
     * @param licAssignMsg 返回补充信息
     */
    public static void copyUserPermission(long sourceUserId, List<Long> targetUserIds, boolean copyUserPerm,
        boolean copyRole, boolean copyBizRole, boolean copyDisFunPerm, StringBuilder licAssignMsg) {
        PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
        permissionService.copyUserPermission(sourceUserId, targetUserIds, copyUserPerm, copyRole, copyBizRole, copyDisFunPerm, licAssignMsg);
    }

    /**
     * 
     * 权限批量复制，不需要复制可以传入false
     * 
     * @param sourceUserId
     * @param targetUserIds 目标用户
     * @param copyUserPerm 是否复制用户权限
     * @param copyRole 是否复制角色
     * @param copyDisFunPerm 是否复制权限限制
     */
    @Deprecated
    public static void copyUserPermission(long sourceUserId, List<Long> targetUserIds, boolean copyUserPerm,
            boolean copyRole, boolean copyDisFunPerm) {
        // Copies to each target one by one with no rollback, so a failure partway leaves earlier
        // targets already copied.
        for (Long targetUserId : targetUserIds) {
            copyUserPermission(sourceUserId, targetUserId, copyUserPerm, copyRole, copyDisFunPerm);
        }
    }

    /**
     *
     * 权限批量复制，不需要复制可以传入false
     *
     * @param sourceUserId
     * @param targetUserIds 目标用户
     * @param copyUserPerm 是否复制用户权限
     * @param copyRole 是否复制角色
     * @param copyDisFunPerm 是否复制权限限制
     * @param licAssignMsg 返回补充信息
     */
    @Deprecated
    public static void copyUserPermission(long sourceUserId, List<Long> targetUserIds, boolean copyUserPerm,
            boolean copyRole, boolean copyDisFunPerm, StringBuilder licAssignMsg) {
        // licAssignMsg is shared across targets, so messages from every target pile up in the same
        // builder.
        for (Long targetUserId : targetUserIds) {
            copyUserPermission(sourceUserId, targetUserId, copyUserPerm, copyRole, copyDisFunPerm, licAssignMsg);
        }
    }

    /**
     *
     * 查询userID具有哪些业务系统的访问权限
     *
     * @param userID
     * @return 业务系统ID列表
     */
    public static List<String> getUserBizApps(Long userID) {
        PermissionService permissionService = getService();
        return permissionService.getUserBizApps(userID);
    }

    /**
     *
     * 判断userID是否具有访问appID的权限
     *
     * @param userID
     * @param appID 业务系统ID
     * @return true拥有访问权限，false没有访问权限
     */
    public static Boolean checkUserBizApp(Long userID, String appID) {
        PermissionService permissionService = getService();
        return permissionService.checkUserBizApp(userID, appID);
    }

    /**
     * 判断用户是否有应用的权限
     */
    public static PermResult checkUserBizApp(CheckUserBizAppReq req) {
        PermissionService permissionService = getService();
        return permissionService.checkUserBizApp(req);
    }

    /**
     * 用户是否是超级管理员
     *
     * @param userId
     * @return
     */
    public static boolean isSuperUser(long userId) {
        PermissionService permissionService = getService();
        return permissionService.isSuperUser(userId);
    }

    /**
     * 用户是否是管理员
     *
     * @param userId
     * @return
     */
    public static boolean isAdminUser(long userId) {
        PermissionService permissionService = getService();
        return permissionService.isAdminUser(userId);
    }

    /**
     * 指定管理员类型，查询用户是否是管理员
     */
    public static boolean isAdminUser(long userId, String type) {
        PermissionService permissionService = getService();
        return permissionService.isAdminUser(userId, type);
    }

    /**
     * 指定管理员类型，扩展入参，查询用户是否是管理员
     */
    public static boolean isAdminUserWithParaMap(long userId, String type, Map<String, Object> paraMap) {
        PermissionService permissionService = getService();
        return permissionService.isAdminUserWithParaMap(userId, type, paraMap);
    }

    /**
     * 【查询用户是否是管理员】
     * 
     * @param userId 用户唯一标识
     * @param adminType 管理员类型
     * @return boolean 是否是管理员
     */
    public static boolean isAdminUser(long userId, AdminType adminType) {
        PermissionService permService = getService();
        return permService.isAdminUser(userId, adminType);
    }

    /**
     * 【查询用户是否是管理员】
     * 
     * @param userId 用户唯一标识
     * @param adminType 管理员类型
     * @param paraMap 扩展管理员参数
     * @return boolean 是否是管理员
     */
    public static boolean isAdminUserWithParaMap(long userId, AdminType adminType, Map<String, Object> paraMap) {
        PermissionService permService = getService();
        return permService.isAdminUserWithParaMap(userId, adminType, paraMap);
    }

    /**
     * 
     * 返回用户的管理员类型
     *
     * @param userId
     * @return 管理员类型
     */
    public static AdminType getAdminType(long userId) {
        PermissionService permService = getService();
        return permService.getAdminType(userId);
    }

    /**
     * 获得管理员负责的组织
     * 
     * @param adminUserId
     * @return
     */
    @Deprecated
    @SdkInternal
    public static List<Long> getAdminChargeOrgs(Long adminUserId) {
        PermissionService permService = getService();
        return permService.getAdminChargeOrgs(adminUserId);
    }

    /**
     * 根据orgViewType获得管理员负责的组织信息
     * 
     * @param adminUserId
     * @param orgViewType
     * @return
     */
    @Deprecated
    @SdkInternal
    public static HasPermOrgResult getAdminChargeOrg(Long adminUserId, String orgViewType) {
        PermissionService permService = getService();
        return permService.getAdminChargeOrg(adminUserId, orgViewType, false);
    }

    /**
     * 根据orgViewType获得管理员负责的组织信息
     */
    public static HasPermOrgResult getAdminChargeOrg(Long adminUserId, String orgViewType, boolean mustQueryAll) {
        PermissionService permService = getService();
        return permService.getAdminChargeOrg(adminUserId, orgViewType, mustQueryAll);
    }

    /**
     * 根据orgViewType获得管理员负责的组织信息，paraMap设置扩展属性
     */
    public static HasPermOrgResult getAdminChargeOrgWithParaMap(Long adminUserId, String orgViewType,
        boolean mustQueryAll, Map<String, Object> paraMap) {
        PermissionService permService = getService();
        return permService.getAdminChargeOrgWithParaMap(adminUserId, orgViewType, mustQueryAll, paraMap);
    }

    /**
     * 获得管理员负责的用户
     * 
     * @param adminUserId
     * @return
     */
    @Deprecated
    @SdkInternal
    public static List<Long> getAdminChargeUsers(Long adminUserId) {
        PermissionService permService = getService();
        return permService.getAdminChargeUsers(adminUserId);
    }

    /**
     * 获得管理员负责的用户及个数
     * 
     * @param adminUserId
     * @return
     */
    @Deprecated
    @SdkInternal
    public static UserScopeResult getAdminChargeUser(Long adminUserId) {
        PermissionService permService = getService();
        return permService.getAdminChargeUser(adminUserId, false);
    }

    /**
     * 获得管理员负责的用户及个数
     * 
     * @param adminUserId
     * @param mustQueryAll
     * @return
     */
    @Deprecated
    @SdkInternal
    public static UserScopeResult getAdminChargeUser(Long adminUserId, boolean mustQueryAll) {
        PermissionService permService = getService();
        return permService.getAdminChargeUser(adminUserId, mustQueryAll);
    }

    /**
     * 获得管理员负责的用户
     */
    public static UserScopeResult getAdminChargeUser(GetAdminChargeUserReq req) {
        PermissionService permService = getService();
        return permService.getAdminChargeUser(req);
    }

    /**
     * 获得管理员额外负责的用户
     * 
     * @param adminUserId
     * @return
     */
    public static List<Long> getAdminExtraUser(Long adminUserId) {
        PermissionService permService = getService();
        // The old admin switch is read on every call and passed on, so this call follows the
        // current setting without the caller supplying it.
        Map<String, Object> paraMap = new HashMap<>(8);
        paraMap.put("enableOldAdmin", hasEnableOldAdmin());
        return permService.getAdminExtraUserWithParaMap(adminUserId, paraMap);
    }

    /**
     *
     * 获得管理员额外负责的用户，paraMap设置扩展属性
     * @param adminUserId
     * @param paraMap
     * @return 返回结果
     */
    public static List<Long> getAdminExtraUserWithParaMap(Long adminUserId, Map<String, Object> paraMap) {
        PermissionService permService = getService();
        return permService.getAdminExtraUserWithParaMap(adminUserId, paraMap);
    }

    /**
     * 获得管理员负责的业务系统
     * 
     * @param adminUserId
     * @return
     */
    public static List<String> getAdminChargeApps(Long adminUserId) {
        PermissionService permService = getService();
        return permService.getAdminChargeApps(adminUserId);
    }
    
	/**
	 * 获得管理员负责的业务系统
	 * 
	 * @param adminUserId
	 * @param paraMap     传入的参数
	 * @return List 结果数据
	 */
	public static List<String> getAdminChargeApps(Long adminUserId, Map<String, Object> paraMap) {
		PermissionService permService = getService();
		return permService.getAdminChargeApps(adminUserId, paraMap);
	}

    /**
     * 获得管理员负责的业务系统
     * 
     * @param userId 用户唯一标识（内码id）
     * @return AdminAppResult 对象完整结果
     */
    public static AdminAppResult getAdminApps(Long userId) {
        PermissionService permService = getService();
        return permService.getAdminApps(userId);
    }

    /**
     * 获得管理员负责的业务系统，returnExtAppId控制是否返回扩展业务系统ID
     */
    public static AdminAppResult getAdminApps(Long userId , boolean returnExtAppId) {
        PermissionService permService = getService();
        return permService.getAdminApps(userId , returnExtAppId);
    }
    /**
     * 根据用户、实体编码获取字段控制规则
     * @param userId
     * @param entityNum
     * @return
     */
    @Deprecated
    @SdkInternal
    public static Map<Long, FieldControlRule> getAllFieldControlRule(long userId, String entityNum) {
        PermissionService permissionService = getService();
        // The empty app id asks for rules for the entity without narrowing to an application.
        return permissionService.getAllFieldControlRule(userId, "", entityNum);
    }

    public static List<String> getAllNoPermMenuIdsByAppId(Long userId, String appId) {
        PermissionService permService = PermissionServiceHelper.getService();
        return permService.getAllNoPermMenuIdsByAppId(userId, appId);
    }
    
    /**
     * 根据用户ID和业务应用集合获取用户在各业务应用下没有权限的菜单
     * @param userId
     * @param appIdSet
     * @return
     */
    public static Map<String, Set<String>> getUserNoPermMenuByBatchApp(Long userId, Set<String> appIdSet) {
        PermissionService permService = PermissionServiceHelper.getService();
        return permService.getUserNoPermMenuByBatchApp(userId, appIdSet);
    }

    /**
     * 角色分配组织用户
     *
     * @param roleId 角色Id
     * @param assignInfo 分配的组织和用户信息
     * @param orgInfo 分配的组织，Key为组织ID，(Boolean)value = 是否包含子组织
     * @return
     */
    public static boolean roleAssignOrgUser(String roleId, Map<Long, List<Long>> assignInfo, Map<Long, Boolean> orgInfo, boolean ifAdd) {
        PermissionService permissionService = getService();
        // Always uses the org dimension; the dimension overloads are for other dimension types.
        return permissionService.roleAssignOrgUser(roleId, ENTITY_ORG, assignInfo, orgInfo, ifAdd);
    }

    /**
     * 
     * 角色分配组织用户
     * 
     * @param roleId
     * @param assignInfo
     * @param orgInfo
     * @param ifAdd
     * @param source
     * @param bizRoleId
     * @return
     */
    @Deprecated
    @SdkInternal
    public static boolean roleAssignOrgUser(String roleId, Map<Long, List<Long>> assignInfo, Map<Long, Boolean> orgInfo, boolean ifAdd, String source, Long bizRoleId) {
        PermissionService permissionService = getService();
        // source and bizRoleId are taken but never passed to the service.
        return permissionService.roleAssignOrgUser(roleId, ENTITY_ORG, assignInfo, orgInfo, ifAdd);
    }

    /**
     * 角色分配指定维度下的用户
     * 
     * @param dimType 维度
     * @param ifAdd true表示增量授权，false表示全量授权
     */
    public static boolean roleAssignOrgUser(String roleId, String dimType, Map<Long, List<Long>> assignInfo, Map<Long, Boolean> dimObjInfo, boolean ifAdd){
        PermissionService permService = getService();
        return permService.roleAssignOrgUser(roleId,dimType,assignInfo,dimObjInfo,ifAdd);
    }

    /**
     * 角色分配指定维度下的用户
     * 
     * @param assignInfo 分配信息
     * @param ifAdd 是否增加
     */
    public static boolean roleAssignOrgUser(String roleId, Map<Long, List<Object[]>> assignInfo, String dimType, Map<Long, Boolean> dimObjInfo, boolean ifAdd){
        PermissionService permService = getService();
        return permService.roleAssignOrgUser(roleId,assignInfo,dimType,dimObjInfo,ifAdd);
    }
    
    /**
     * 
     * 角色分配组织用户
     * 
     * @param roleId
     * @param assignInfo
     * @param dimType
     * @param dimObjInfo
     * @param ifAdd
     * @return
     */
    @Deprecated
    @SdkInternal
    public static boolean roleAssignOrgUser(String roleId, Map<Long, List<Object[]>> assignInfo, String dimType, Map<Long, Boolean> dimObjInfo, boolean ifAdd, String source, Long bizRoleId) {
        PermissionService permService = getService();
        // source and bizRoleId are taken but never passed to the service.
        return permService.roleAssignOrgUser(roleId,assignInfo,dimType,dimObjInfo,ifAdd);
    }

    /**
     * 角色分配用户组织
     *
     * @param roleId 角色Id
     * @param assignInfo 分配的用户和组织信息
     * @param orgInfo 分配的组织，Key为组织ID，(Boolean)value = 是否包含子组织
     * @param ifAdd true表示增量授权，false表示全量授权
     * @return
     */
    public static boolean roleAssignUserOrg(String roleId, Map<Long, List<Long>> assignInfo, Map<Long, Boolean> orgInfo, boolean ifAdd) {
        PermissionService permissionService = getService();
        return permissionService.roleAssignUserOrg(roleId, ENTITY_ORG, assignInfo, orgInfo, ifAdd);
    }
    
    /**
     * 
     * 角色分配用户组织
     * 
     * @param roleId
     * @param dimType
     * @param assignInfo
     * @param dimObjInfo
     * @param ifAdd
     * @return
     */
    public static boolean roleAssignUserOrg(String roleId, String dimType, Map<Long, List<Long>> assignInfo, Map<Long, Boolean> dimObjInfo, boolean ifAdd) {
        PermissionService permissionService = getService();
        return permissionService.roleAssignUserOrg(roleId, dimType, assignInfo, dimObjInfo, ifAdd);
    }

    /**
     * 角色分配用户组织
     * 
     * @param roleId 角色编码
     * @param assignInfo 分配的用户和维度对象信息
     * @param dimObjInfo 分配的维度对象，key为维度对象ID，(Boolean)value = 是否包含下级
     * @param ifAdd true表示增量授权，false表示全量授权
     * @return
     */
    public static boolean roleAssignUserOrg(String roleId, Map<Long, List<Object[]>> assignInfo, String dimType, Map<Long, Boolean> dimObjInfo, boolean ifAdd) {
        PermissionService permissionService = getService();
        return permissionService.roleAssignUserOrg(roleId, assignInfo, dimType, dimObjInfo, ifAdd);
    }

    /**
     * 角色分配用户组织
     *
     * @param roleId 角色编码
     * @param assignInfo 分配的用户和维度对象信息
     * @param dimObjInfo 分配的维度对象，key为维度对象ID，(Boolean)value = 是否包含下级
     * @param ifAdd true表示增量授权，false表示全量授权
     * @return
     */
    @Deprecated
    @SdkInternal
    public static boolean roleAssignUserOrg(String roleId, Map<Long, List<Object[]>> assignInfo, String dimType, Map<Long, Boolean> dimObjInfo, boolean ifAdd, String source, Long bizRoleId) {
        PermissionService permService = getService();
        // source and bizRoleId are taken but never passed to the service.
        return permService.roleAssignUserOrg(roleId, assignInfo, dimType, dimObjInfo, ifAdd);
    }

    /**
     * 
     * 角色分配用户组织
     * 
     * @param roleId
     * @param dimType
     * @param assignInfo
     * @param dimObjInfo
     * @param ifAdd
     * @param source
     * @param bizRoleId
     * @return
     */
    @Deprecated
    @SdkInternal
    public static boolean roleAssignUserOrg(String roleId, String dimType, Map<Long, List<Long>> assignInfo, Map<Long, Boolean> dimObjInfo, boolean ifAdd, String source, Long bizRoleId) {
        PermissionService permService = getService();
        // source and bizRoleId are taken but never passed to the service.
        return permService.roleAssignUserOrg(roleId, dimType, assignInfo, dimObjInfo, ifAdd);
    }
    
    /**
     * 
     * 用户分配角色
     * 
     * @param userId
     * @param assignInfo
     * @param orgInfo
     * @param ifAdd
     * @return
     */
    @Deprecated
    @SdkInternal
    public static boolean userAssignRole(Long userId, Map<Long, List<String>> assignInfo, Map<Long, Boolean> orgInfo, boolean ifAdd) {
        PermissionService permissionService = getService();
        return permissionService.userAssignRole(userId, ENTITY_ORG, assignInfo, orgInfo, ifAdd);
    }
    
    /**
     * 
     * 用户分配角色
     * 
     * @param userId
     * @param dimType 维度
     * @param assignInfo 分配信息
     * @param ifAdd true表示增量授权，false表示全量授权
     * @return
     */
    public static boolean userAssignRole(Long userId, String dimType, Map<Long, List<String>> assignInfo, Map<Long, Boolean> orgInfo, boolean ifAdd) {
        PermissionService permissionService = getService();
        return permissionService.userAssignRole(userId, dimType, assignInfo, orgInfo, ifAdd);
    }

    /**
     * 
     * 用户分配角色
     * 
     * @param userId
     * @param dimType 维度
     * @param assignInfo 分配信息
     * @param ifAdd true表示增量授权，false表示全量授权
     * @return
     */
    public static boolean userAssignRole(Long userId, Map<Long, List<Object[]>> assignInfo, String dimType, Map<Long, Boolean> orgInfo, boolean ifAdd) {
        PermissionService permissionService = getService();
        return permissionService.userAssignRole(userId, assignInfo, dimType, orgInfo, ifAdd);
    }
    
    /**
     * 获取操作规则
     *
     * @param entityNum 实体ID
     * @param operationType 操作类型
     * @return
     */
    @Deprecated
    @SdkInternal
    public static DataRule getOperationRule(String entityNum, String operationType) {
        PermissionService permissionService = getService();
        // A null app id asks for the rule without narrowing to an application.
        return permissionService.getOperationRule(null, entityNum, operationType);
    }
    
    /**
     * 获取操作规则
     *
     * @param appId 业务系统ID
     * @param entityNum 实体ID
     * @param operationType 操作类型
     * @return
     */
    @Deprecated
    @SdkInternal
    public static DataRule getOperationRule(String appId, String entityNum, String operationType) {
        PermissionService permissionService = getService();
        return permissionService.getOperationRule(appId, entityNum, operationType);
    }

    /**
     *
     * 获取操作规则过滤条件
     *
     * @param appId 业务系统ID
     * @param entityNum 实体编码
     * @param operationKey 操作标识
     * @param sbNotMatchTips 不匹配描述的拼串，在此加入不匹配描述
     * @return 规则
     */
    public static QFilter getOperationRuleFilter(String appId, String entityNum, String operationKey, StringBuilder sbNotMatchTips) { // NOSONAR
        PermissionService permissionService = getService();
        return permissionService.getOperationRuleFilter(appId, entityNum, operationKey, sbNotMatchTips);
    }

    /**
     *
     * 获取指定用户的操作规则过滤条件
     *
     * @param userId 用户唯一标识（ID字段）
     * @param appId 业务系统ID
     * @param entityNum 实体编码
     * @param operationKey 操作标识
     * @param sbNotMatchTips 不匹配描述的拼串，在此加入不匹配描述
     * @return 规则
     */
    public static QFilter getOperationRuleFilter(Long userId, String appId, String entityNum, String operationKey,
        StringBuilder sbNotMatchTips) {
        PermissionService permissionService = getService();
        return permissionService.getOperationRuleFilter(userId, appId, entityNum, operationKey, sbNotMatchTips);
    }

    /**
     * 重建管理员的负责组织
     * 
     * @param paramList
     */
    @SdkInternal
    public static void modifyUserAsOrgAdmin(List<AdminParam> paramList) {
        PermissionService permissionService = getService();
        permissionService.modifyUserAsOrgAdmin(paramList);
    }
    /**
     *
     * 是否是单据负责人
     *
     * @param appId 业务系统编码
     * @param entityNum 实体编码
     * @param operateKey 操作权限项编码
     * @param userID 用户唯一标识
     * @param orgID 组织唯一标识，为空时不按组织过滤
     * @return 是否是单据负责人，true 是，false 否
     */
    public static Boolean isDirector(String appId, String entityNum, String operateKey, Long userID, Long orgID) {
        Boolean isDirector = Boolean.FALSE;
        QFilter appFilter = new QFilter("operationruleobj.bizapp.id", "=", appId);
        QFilter entityFilter = new QFilter("operationruleobj.entitytype", "=", entityNum);
        QFilter opKeyFilter = new QFilter("operationruleobj.operationrule.operation_key", "=", operateKey);
        QFilter userFilter = new QFilter("director", "=", userID);
        QFilter[] qFilters = null;
        // A null org drops the org condition, so the result is true if the user is director in any
        // org.
        if (orgID == null) {
            qFilters = new QFilter[] {appFilter, entityFilter, opKeyFilter, userFilter};
        } else {
            QFilter orgFilter = new QFilter("org", "=", orgID);
            qFilters = new QFilter[] {appFilter, entityFilter, opKeyFilter, userFilter, orgFilter};
        }

        // exists only asks whether a matching row is there; it does not count rows.
        isDirector = QueryServiceHelper.exists(ENTITY_PERM_DIRECTOR, qFilters);

        return isDirector;
    }
    
    /**
     *
     * 获取用户依据操作权限项的负责部门
     *
     * @param appId 业务系统编码
     * @param entityNum 实体编码
     * @param operateKey 操作权限项编码
     * @param userID 用户唯一标识
     * @return 用户负责的部门列表, 如果为空，则证明用户没有负责的部门
     */
    public static List<Long> getDirectorChargeOrgs(String appId, String entityNum, String operateKey, Long userID) {
        List<Long> inchargeOrgs = new ArrayList<>();
        ORM orm = ORM.create();
        String selectFields = "id, org.id";
        QFilter entityFilter = new QFilter("operationruleobj.entitytype.id", "=", entityNum);
        QFilter operateKeyFilter = new QFilter("operationruleobj.operationrule.operation_key", "=", operateKey);
        // Only enabled rule objects count; "1" is compared as a string.
        QFilter objenabledFilter = new QFilter("operationruleobj.objenabled", "=", "1");
        QFilter directorFilter = new QFilter("director.id", "=", userID);
        QFilter appFilter = new QFilter("operationruleobj.bizapp.id", "=", appId);
        QFilter[] filters = {entityFilter, operateKeyFilter, objenabledFilter, directorFilter, appFilter};
        List<DynamicObject> list = orm.query(ENTITY_PERM_DIRECTOR, selectFields, filters);
        // An empty list means the user is not director for that operation in any org; it is never
        // null.
        if (list == null || list.size() == 0) {
            return inchargeOrgs;
        }
        DynamicObject org = null;
        for (DynamicObject director : list) {
            org = director.getDynamicObject("org");
            // Assumes each director row has an org; a row with no org gives a null here and a
            // NullPointerException.
            inchargeOrgs.add((Long)org.getPkValue());
        }
        return inchargeOrgs;
    }

    /**
     * 获取用户可用的实体信息
     *
     * @param userId 用户唯一标识
     * @return
     */
    public static String getUsableEntitiesInfo(Long userId) {
        PermissionService permService = getService();
        return permService.getUsableEntitiesInfo(userId);
    }
    
    /**
     * 获取用户可用的实体信息
     *
     * @param req 请求实体类
     * @return 实体信息
     */
    public String getUsableEntitiesInfo(GetUsableEntitiesInfoReq req) {
        // Unlike the other methods this one is not static, so it needs an instance of the helper.
        PermissionService permService = getService();
        return permService.getUsableEntitiesInfo(req);
    }


    /**
     * 根据用户和实体编码获取字段控制规则的合并结果
     * 
     * @param userId
     * @param entityNum
     * @return
     */
    @Deprecated
    @SdkInternal
    public static FieldControlRule getFieldRulesSum(Long userId, String entityNum) {
        PermissionService permService = getService();
        // The empty app id means no application narrowing, as in getAllFieldControlRule.
        return permService.getFieldRulesSum(userId, "", entityNum);
    }

    /**
     * 根据应用编码查询授权用户idSet
     * 
     * @param appId 应用编码
     * @return 授权用户idSet
     */
    public static Set<Long> getAppUser(String appId) {
        PermissionService permService = getService();
        return permService.getAppUser(appId);
    }

    /**
     * 根据角色编码查询应用集合与实体集合
     * 
     * @param roleIdSet 角色编码
     * @return 应用集合与实体集合
     */
    @SdkInternal
    public static Map<String, List<String>> getAppEntityByRoleSet(Set<String> roleIdSet) {
        PermissionService permService = getService();
        return permService.getAppEntityByRoleSet(roleIdSet);
    }

    /**
     * 获取用户角色编码集合
     * 
     * @param userId
     * @return 角色编码集合
     */
    public static Set<String> getRolesByUser(Long userId) {
        PermissionService permService = getService();
        return permService.getRolesByUser(userId);
    }

    /**
     *
     * 清除权限相关缓存
     *
     * @return 成功与否
     */
    public static boolean clearAllCache() {
        PermissionService permService = getService();
        return permService.clearAllCache();
    }

    /**
     * 清除是否允许使用老版本管理员的缓存
     *
     * @return 成功与否
     */
    public static boolean clearHasEnableOldAdmin() {
        PermissionService permService = getService();
        return permService.clearHasEnableOldAdmin();
    }

    /**
     * 根据角色Id，获取角色信息
     *
     * @param roleId 角色Id
     * @return 角色信息
     */
    public static RoleInfo getRoleInfos(String roleId) {
        PermissionService permService = getService();
        return permService.getRoleInfos(roleId);
    }

    /**
     * 给定规则,转换规则
     *
     * @param entityType 表单
     * @param ruleJson 规则(filtergrid格式)
     * @return 规则(qfilter格式)
     */
    @Deprecated
    @SdkInternal
    public static QFilter convertRule(MainEntityType entityType, String ruleJson, Map<String, QFilter> convertRuleMap,
        Map<String, QFilter> convertRuleRowMap) {
        // Rule text already converted is returned straight from the caller's map; the caller owns
        // both maps and decides how long entries live.
        QFilter resultRuleQFilter = convertRuleMap.get(ruleJson);
        if (resultRuleQFilter != null) {
            return resultRuleQFilter;
        }
        // Parses the filter grid rule first, then swaps base data and entry conditions for id
        // lists.
        QFilter q = getQFilterFromFilterGridJsonStr(entityType, ruleJson);
        q = convertQFilter(entityType, q, convertRuleRowMap);
        // The cache key is the raw rule text, so texts differing only in whitespace are converted
        // and stored apart.
        convertRuleMap.put(ruleJson, q);
        return q;
    }

    /**
     * 批量保存实体与应用的关系
     *
     * @param entityAppMap 实体系统映射
     * @return 成功与否
     */
    @SdkInternal
    public static boolean saveEntityAppRelation(Map<String, List<String>> entityAppMap, StringBuilder errorInfo) {
        PermissionService permissionService = getService();
        return permissionService.saveEntityAppRelation(entityAppMap, errorInfo);
    }

    /**
     * 将qfilter中的非当前表单的属性替换为查询后的id值
     *
     * @param entityType
     * @param srcQFilter 源qf
     * @param convertRuleRowMap 每个字段的过滤条件缓存
     * @return 构建后的过滤条件
     */
    @Deprecated
    @SdkInternal
    private static QFilter convertQFilter(MainEntityType entityType, QFilter srcQFilter,
        Map<String, QFilter> convertRuleRowMap) {
        /** 缓存当前qfilter */
        String serializedQFilterStr = srcQFilter.toSerializedString();
        // Both caches are keyed by the filter's serialized string, so equal conditions built
        // separately share one converted result; a hit skips every lookup query below.
        QFilter resultFromMap = convertRuleRowMap.get(serializedQFilterStr);
        if (resultFromMap != null) {
            return resultFromMap;
        }

        // trans rewrites each leaf condition of the filter tree on its own, so one rule with three
        // conditions on base data fields can run three lookup queries on a cold cache.
        QFilter resultQFilter = srcQFilter.trans((q) -> {
            /** 对于相同的字段同样的查询条件，进行缓存避免重复计算 */
            QFilter cachedQFilter = convertRuleRowMap.get(q.toSerializedString());
            if (cachedQFilter != null) {
                return cachedQFilter;
            }

            String propKey = q.getProperty();
            // The property path is split on literal dots, so "customer.number" gives ["customer",
            // "number"]; a plain field gives a single part.
            String[] propPartArr = propKey.split("\\.");

            QFilter returnQFilter = null;
            // Only the first path part is looked up on the main entity; what happens next depends
            // on its property type.
            DynamicProperty dyProp = entityType.getProperty(propPartArr[0]);
            if (dyProp instanceof BasedataProp) {
                String baseEntityId = ((BasedataProp)dyProp).getBaseEntityId();
                // For a base data field the rest of the path must be one segment, as in
                // "customer.number"; a path with no second part throws
                // ArrayIndexOutOfBoundsException here.
                QFilter newQ = new QFilter(propPartArr[1], q.getCP(), q.getValue());
                // Runs the original comparison against the base data entity itself to collect the
                // matching ids.
                DynamicObjectCollection doc =
                    QueryServiceHelper.query(baseEntityId, "id", new QFilter[] {newQ});
                List<Object> ids = new ArrayList<>();
                for (DynamicObject dObj : doc) {
                    ids.add(dObj.get("id"));
                }
                // The condition becomes "field in ids"; an empty result gives an empty in-list, so
                // the rule then matches no rows.
                returnQFilter = new QFilter(propPartArr[0], "in", ids);
                // Storing the converted leaf lets later rules with the same condition skip the
                // query.
                convertRuleRowMap.put(q.toSerializedString(), returnQFilter);
                return returnQFilter;
            } else if (dyProp instanceof EntryProp) {
                // For an entry field the path is entry.field.attr, as in
                // "entries.material.number"; the second part must name a base data field inside
                // the entry or the cast below throws ClassCastException.
                dyProp = ((EntryProp)dyProp).getDynamicCollectionItemPropertyType().getProperty(propPartArr[1]);
                String baseEntityId = ((BasedataProp)dyProp).getBaseEntityId();
                // The third part is the attribute compared on the base data entity, so entry paths
                // need at least three parts.
                QFilter newQ = new QFilter(propPartArr[2], q.getCP(), q.getValue());
                DynamicObjectCollection doc =
                    QueryServiceHelper.query(baseEntityId, "id", new QFilter[] {newQ});
                List<Object> ids = new ArrayList<>();
                for (DynamicObject dObj : doc) {
                    ids.add(dObj.get("id"));
                }
                // The rebuilt condition keeps the entry prefix, as in "entries.material in (...)".
                returnQFilter = new QFilter(propPartArr[0] + "." + propPartArr[1], "in", ids);
                convertRuleRowMap.put(q.toSerializedString(), returnQFilter);
                return returnQFilter;
            } else {
                // 如果不是基础资料字段和分录字段，直接返回原条件
                return q;
            }
        });

        // The whole converted filter is cached as well, so a repeat of the same rule returns at
        // the first lookup without walking its leaves.
        convertRuleRowMap.put(serializedQFilterStr, resultQFilter);
        return resultQFilter;
    }

    /**
     * 根据数据规则生成QFilter
     *
     * @param entityType
     * @param ruleJsonStr
     * @return
     */
    @Deprecated
    @SdkInternal
    private static QFilter getQFilterFromFilterGridJsonStr(MainEntityType entityType, String ruleJsonStr) {
        // The rule text is deserialized into a filter grid condition; input in any other format
        // fails in the serializer.
        FilterCondition fc = SerializationUtils.fromJsonString(ruleJsonStr, FilterCondition.class);
        FilterBuilder builder = new FilterBuilder(entityType, fc);
        // Filter conditions built on the current date or current user need these services to
        // resolve while the filter is built.
        builder.setTimeService(new TimeService());
        builder.setUserService(new UserService());
        // buildFilter must run before getQFilter, or no filter has been produced yet.
        builder.buildFilter();
        return builder.getQFilter();
    }

    /**
     *
     * 清除用户应用相关缓存
     *
     * @return 成功与否
     */
    public static boolean clearAllUserAppCache() {
        PermissionService permService = getService();
        return permService.clearAllUserAppCache();
    }

    /**
     * 创建用户
     * 
     * @param user 用户对象
     * @param errorInfo 返回补充信息（如失败原因、提示等）
     * @return 成功true , 失败false
     */
    @Deprecated
    @SdkInternal
    public static boolean createUser(User user, StringBuilder errorInfo) {
        PermissionService permService = getService();
        return permService.createUser(user, errorInfo);
    }

    // 业务伙伴
    /**
     * 创建业务伙伴
     * 
     * @param bizpartner 业务伙伴对象
     * @param errorInfo 返回补充信息（如失败原因、提示等）
     * @return 成功true , 失败false
     */
    @Deprecated
    @SdkInternal
    public static boolean createBizpartner(Bizpartner bizpartner, StringBuilder errorInfo) {
        PermissionService permService = getService();
        return permService.createBizpartner(bizpartner, errorInfo);
    }

    /**
     * 创建业务伙伴用户
     * 
     * @param bizpartner_user 业务伙伴用户对象
     * @param errorInfo 返回补充信息（如失败原因、提示等）
     * @return 成功true , 失败false
     */
    @Deprecated
    @SdkInternal
    public static boolean createBizpartnerUser(BizpartnerUser bizpartner_user, StringBuilder errorInfo) {
        PermissionService permService = getService();
        return permService.createBizpartnerUser(bizpartner_user, errorInfo);
    }

    /**
     * 修改用户
     * 
     * @param user 用户对象
     * @param errorInfo 返回补充信息（如失败原因、提示等）
     * @return 成功true , 失败false
     */
    @Deprecated
    @SdkInternal
    public static boolean modifyUser(User user, StringBuilder errorInfo) {
        PermissionService permService = getService();
        return permService.modifyUser(user, errorInfo);
    }

    /**
     * 编辑业务伙伴
     * 
     * @param bizpartner 业务伙伴对象
     * @param errorInfo 返回补充信息（如失败原因、提示等）
     * @return 成功true , 失败false
     */
    @Deprecated
    @SdkInternal
    public static boolean modifyBizpartner(Bizpartner bizpartner, StringBuilder errorInfo) {
        PermissionService permService = getService();
        return permService.modifyBizpartner(bizpartner, errorInfo);
    }

    /**
     * 编辑业务伙伴用户
     * 
     * @param bizpartner_user 业务伙伴用户对象
     * @param errorInfo 返回补充信息（如失败原因、提示等）
     * @return 成功true , 失败false
     */
    @Deprecated
    @SdkInternal
    public static boolean modifyBizpartnerUser(BizpartnerUser bizpartner_user, StringBuilder errorInfo) {
        PermissionService permService = getService();
        return permService.modifyBizpartnerUser(bizpartner_user, errorInfo);
    }

    /**
     * 删除业务伙伴
     * 
     * @param ids 业务伙伴id
     * @param errorInfo 返回补充信息（如失败原因、提示等）
     * @return 成功true , 失败false
     */
    @Deprecated
    @SdkInternal
    public static boolean deleteBizpartner(List<Long> ids, StringBuilder errorInfo) {
        PermissionService permService = getService();
        return permService.deleteBizpartner(ids, errorInfo);
    }

    /**
     * 删除业务伙伴用户
     * 
     * @param ids 业务伙伴用户id
     * @param errorInfo 返回补充信息（如失败原因、提示等）
     * @return 成功true , 失败false
     */
    @Deprecated
    @SdkInternal
    public static boolean deleteBizpartnerUser(List<Long> ids, StringBuilder errorInfo) {
        PermissionService permService = getService();
        return permService.deleteBizpartnerUser(ids, errorInfo);
    }

    /**
     * 删除用户
     * 
     * @param ids 用户id
     * @param errorInfo 返回补充信息（如失败原因、提示等）
     * @return 成功true , 失败false
     */
    @Deprecated
    @SdkInternal
    public static boolean deleteUser(List<Long> ids, StringBuilder errorInfo) {
        PermissionService permService = getService();
        return permService.deleteUser(ids, errorInfo);
    }

    /**
     * 删除用户权限，失败信息写入errorInfo
     */
    public static boolean deleteUserPermission(List<Long> userIds, StringBuilder errorInfo) {
        PermissionService permService = getService();
        return permService.deleteUserPermission(userIds, errorInfo);
    }

    /**
     * 查询用户
     * 
     * @param id 用户id
     * @param errorInfo 返回补充信息（如失败原因、提示等）
     * @return USER用户对象
     */
    @Deprecated
    @SdkInternal
    public static User queryUser(Long id, StringBuilder errorInfo) {
        PermissionService permService = getService();
        return permService.queryUser(id, errorInfo);
    }

    /**
     * 查询业务伙伴
     * 
     * @param id 业务伙伴id
     * @param errorInfo 返回补充信息（如失败原因、提示等）
     * @return Bizpartner业务伙伴对象
     */
    @Deprecated
    @SdkInternal
    public static Bizpartner queryBizpartner(Long id, StringBuilder errorInfo) {
        PermissionService permService = getService();
        return permService.queryBizpartner(id, errorInfo);
    }

    /**
     * 查询业务伙伴用户
     * 
     * @param id 业务伙伴用户id
     * @param errorInfo 返回补充信息（如失败原因、提示等）
     * @return BizpartnerUser业务伙伴用户对象
     */
    @Deprecated
    @SdkInternal
    public static BizpartnerUser queryBizpartnerUser(Long id, StringBuilder errorInfo) {
        PermissionService permService = getService();
        return permService.queryBizpartnerUser(id, errorInfo);
    }

    /**
     * 
     * 简单的校验权限
     * 
     * @param userId 用户唯一标识（内码id）
     * @param dimType 维度，如BOS组织：bos_org
     * @param dimObjId 维度对象id
     * @param appId 业务系统编码
     * @param entityNum 实体编码
     * @param permItemId 权限项编码
     * @return 校验结果
     */
    @KSMethod
    public static int checkPermission(long userId, String dimType, long dimObjId,
                                      String appId, String entityNum, String permItemId){
        PermissionService permissionService = getService();
        return permissionService.checkPermission(userId,dimType,dimObjId,appId,entityNum,permItemId);
    }
    
    /**
     * 获得有权限的组织
     *
     * @param userId 用户Id
     * @param entityNum 实体id
     * @param permItemId 操作权限项id
     * @return
     */
    @Deprecated
    @SdkInternal
    public static List<Long> getAllPermissionOrgs(Long userId, String entityNum, String permItemId) {
        PermissionService permissionService = getService();
        return permissionService.getAllPermissionOrgs(userId, entityNum, permItemId);
    }
    
    /**
     * 获得有权限的组织
     *
     * @param userId 用户Id
     * @param appId 业务系统id
     * @param entityNum 实体id
     * @param permItemId 操作权限项id
     * @return
     */
    @Deprecated
    @SdkInternal
    public static List<Long> getAllPermissionOrgs(Long userId, String appId, String entityNum, String permItemId) {
        PermissionService permissionService = getService();
        return permissionService.getAllPermissionOrgs(userId, appId, entityNum, permItemId);
    }

    /**
     * 
     * 获得有权限的组织（带更详细的返回值）
     * 
     * @param userId 用户Id
     * @param appId 业务系统id
     * @param entityNum 实体id
     * @param permItemId 操作权限项id
     * @return
     */
    @Deprecated
    @SdkInternal
    public static HasPermOrgResult getAllPermOrgs(Long userId, String appId, String entityNum, String permItemId) {
        PermissionService permissionService = getService();
        return permissionService.getAllPermOrgs(userId, appId, entityNum, permItemId);
    }

    /**
     * 直接指定组织维度，返回有权限的组织信息
     * 
     * @param userId 用户id
     * @param orgViewType 组织维度id
     * @param appId 业务系统id
     * @param entityNum 实体编码
     * @param permItemId 权限项编码
     * @param mustQuery 是否必须查询
     * @return 返回此组织维度下有权限的组织数据
     */
    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entityNum,
        String permItemId, boolean mustQuery) {
        PermissionService permissionService = getService();
        return permissionService.getAllPermOrgs(userId, orgViewType, appId, entityNum, permItemId, mustQuery);
    }
    
    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entityNum,
        String permItemId, boolean mustQuery, boolean includeDisable) {
        PermissionService permissionService = getService();
        return permissionService.getAllPermOrgs(userId, orgViewType, appId, entityNum, permItemId, mustQuery, includeDisable);
    }

    /**
     * 判断userId是否有entityNum的新增权限
     *
     * @param userId
     * @param appId
     * @param entityNum
     * @return true 有权限，false无权限
     */
    public static boolean hasNewPermission(long userId, String appId, String entityNum) {
        PermissionService permissionService = getService();
        return permissionService.hasNewPermission(userId, appId, entityNum);
    }

    /**
     * 判断userId是否有entityNum.permItemId的权限
     *
     * @param userId
     * @param appId
     * @param entityNum
     * @param permItemId
     * @return true 有权限，false无权限
     */
    @KSMethod
    @Deprecated
    @SdkInternal
    public static boolean hasSpecificPerm(long userId, String appId, String entityNum, String permItemId) {
        PermissionService permissionService = getService();
        return permissionService.hasSpecificPerm(userId, appId, entityNum, permItemId);
    }

    /**
     * 判断userId是否有entityNum的查看权限
     *
     * @param userId
     * @param appId
     * @param entityNum
     * @return true 有权限，false无权限
     */
    public static boolean hasViewPermission(long userId, String appId, String entityNum) {
        PermissionService permissionService = getService();
        return permissionService.hasViewPermission(userId, appId, entityNum);
    }

    /**
     * 根据用户ID、组织ID、业务系统、表单获取字段控制规则
     * 
     * @param userId 用户内码
     * @param orgId 组织内码
     * @param appId 业务应用编码
     * @param entityNum 实体编码
     * @return
     */
    @Deprecated
    public static FieldControlRule getFieldControlRule(long userId, long orgId, String appId, String entityNum) {
        PermissionService permissionService = getService();
        return permissionService.getFieldControlRule(userId, orgId, appId, entityNum);
    }
    

    /**
     *
     * 根据请求类，获取某个单据字段权限结果
     *
     * @param req 请求实体
     * @return 字段控制规则
     */
    public static FieldControlRule getFieldControlRule(GetFieldControlRulesReq req) {
        PermissionService permissionService = getService();
        return permissionService.getFieldControlRule(req);
    }

    /**
     * 根据用户获取字段控制方案明细
     *
     * @param userId 用户ID
     * @param appId 业务应用ID
     * @param entityNum 实体编码
     * @return 字段控制方案明细
     */
    public static FieldControlRules getFieldControlRules(long userId, String appId,String entityNum) {
        PermissionService permissionService = getService();
        return permissionService.getFieldControlRules(userId, appId, entityNum);
    }
    
    /**
     * 
     * 将字段控制方案明细转换为字段控制规则集合
     * @param req 请求实体
     * {@link FieldControlRules2RuleReq}
     * @return 字段控制规则集合
     */
    public static PermRes<Map<String,FieldControlRule>> fieldControlRules2RuleMap(FieldControlRules2RuleReq req){
        PermissionService permissionService = getService();
        return permissionService.fieldControlRules2RuleMap(req);
    }

    /**
     * 根据用户、实体编码获取字段控制规则
     * 
     * @param userId
     * @param appId 业务系统号
     * @param entityNum 实体编码
     * @return
     */
    @Deprecated
    @SdkInternal
    public static Map<Long, FieldControlRule> getAllFieldControlRule(long userId, String appId, String entityNum) {
        PermissionService permissionService = getService();
        return permissionService.getAllFieldControlRule(userId, appId, entityNum);
    }

    /**
     *
     * 用户直接分配权限
     *
     * @param req 请求实体
     * @return 分配结果
     */
    public static PermResult userDirectAssignPerm(UserDirectAssignReq req) {
        PermissionService permissionService = getService();
        return permissionService.userDirectAssignPerm(req);
    }

    /**
     * 用户直接分配权限
     *
     * @param userId 用户Id
     * @param dimType 维度ID
     * @param dimObjId 维度对象ID
     * @param appEntityPermItemMap 应用-实体权限项Map
     * @param addOrRemove true代表增加，false代表移除
     * @param isIncludeSub 是否包含下级
     * @return
     */
    @Deprecated
    @SdkInternal
    public static boolean userDirectAssignPerm(Long userId,String dimType, Long dimObjId, Map<String, Map<String, List<String>>> appEntityPermItemMap,
                                               boolean addOrRemove, boolean isIncludeSub) {
        PermissionService permissionService = getService();
        return permissionService.userDirectAssignPerm(userId,dimType, dimObjId,
                appEntityPermItemMap, addOrRemove, isIncludeSub);
    }
    
    /**
     * 
     * 用户直接分配权限
     * 
     * @param userId
     * @param dimType
     * @param dimObjId
     * @param appEntityPermItemMap
     * @param addOrRemove
     * @return
     */
    @Deprecated
    @SdkInternal
    public static boolean userDirectAssignPerm(Long userId,String dimType, Long dimObjId, Map<String, Map<String, List<String>>> appEntityPermItemMap,
                                               boolean addOrRemove) {
        PermissionService permissionService = getService();
        // Same call as the overload above, with sub-dimension objects never included.
        return permissionService.userDirectAssignPerm(userId,dimType, dimObjId,
                appEntityPermItemMap, addOrRemove, false);
    }
    
    /**
     * 
     * 用户直接分配权限
     * 
     * @param userId
     * @param dimType
     * @param dimObjId
     * @param appEntityPermItemMap
     * @param addOrRemove
     * @param source
     * @param bizRoleId
     * @return
     */
    @Deprecated
    @SdkInternal
    public static boolean userDirectAssignPerm(Long userId,String dimType, Long dimObjId, Map<String, Map<String, List<String>>> appEntityPermItemMap,
                                               boolean addOrRemove, String source, Long bizRoleId) {
        PermissionService permissionService = getService();
        // source and bizRoleId are dropped and sub-dimension objects are never included.
        return permissionService.userDirectAssignPerm(userId,dimType, dimObjId,
                appEntityPermItemMap, addOrRemove, false);
    }
    
    /**
     * 
     * 账号功能权限禁用
     * 
     * @param userId
     * @param dimType
     * @param dimObjIds
     * @param appEntityPermItemMap
     * @param addOrRemove
     * @return
     */
    public boolean userDisFuncPerm(Long userId, String dimType, List<Long> dimObjIds,
                                   Map<String, Map<String, List<String>>> appEntityPermItemMap, boolean addOrRemove) {
        // Not static; call it on an instance.
        PermissionService permissionService = getService();
        return permissionService.userDisFuncPerm(userId, dimType, dimObjIds, appEntityPermItemMap, addOrRemove);
    }
    
    /**
     * 
     * 账号功能权限禁用
     * 
     * @param userId
     * @param dimType
     * @param orgIds
     * @param appEntityPermItemMap
     * @param addOrRemove
     * @param source
     * @param bizRoleId
     * @return
     */
    @Deprecated
    @SdkInternal
    public static boolean userDisFuncPerm(Long userId, String dimType, List<Long> orgIds,
            Map<String, Map<String, List<String>>> appEntityPermItemMap, boolean addOrRemove, String source, Long bizRoleId) {
        PermissionService permissionService = getService();
        // source and bizRoleId are not passed to the service.
        return permissionService.userDisFuncPerm(userId, dimType, orgIds, appEntityPermItemMap, addOrRemove);
    }
    
    /**
     * 根据用户和实体编码获取字段控制规则的合并结果
     *
     * @param userId
     * @param appId 业务系统号
     * @param entityNum 实体编码
     * @return
     */
    public static FieldControlRule getFieldRulesSum(Long userId, String appId, String entityNum) {
        PermissionService permService = getService();
        return permService.getFieldRulesSum(userId, appId, entityNum);
    }
    
    /**
     *
     * 获取数据权限过滤条件
     *
     * @param userId
     * @param appId 业务系统号
     * @param entityNum 实体编码
     * @return
     */
    public static QFilter getDataPermission(long userId, String appId, String entityNum) {
        PermissionService permService = getService();
        return permService.getDataPermission(userId, appId, entityNum);
    }
    
    /**
     * 给定用户ID，返回带组织的数据权限过滤条件
     */
    public static QFilter getDataPermWithOrg(long userId, String appId, String entityNum) {
        PermissionService permService = getService();
        return permService.getDataPermWithOrg(userId, appId, entityNum);
    }

    /**
     * 获取实体在已部署应用下的权限项，按名称排序并去重
     *
     * @param entityNum 实体编码
     * @return List<Map<String, String>>型，Map里只有permItemId、permItemName两个键值对
     */
    @SdkInternal
    @Deprecated
    public static List<Map<String, String>> getPermObjectsByNumber(String entityNum) {
        List<Map<String, String>> permList = new ArrayList<>();

        // Permission item names are read in the language of the current request, so names and
        // their sort order follow the caller's locale.
        String langStr = RequestContext.get().getLang().name();
        String algoKeyPrefix = "PermissionServiceHelper.getPermObjectsByNumber.";
        // 查询t_meta_bizunitrelform表 应用集合与表单集合
        try (DataSet bizUnitRelFormDS = DB.queryDataSet(algoKeyPrefix + "bizUnitRelFormDS", DBRoute.meta,
            "SELECT fbizappid burf_appid, fformid burf_formid " + "FROM t_meta_bizunitrelform");
            DataSet bizObjAppDS =
                DB.queryDataSet(algoKeyPrefix + "bizObjAppDS", DBRoute.permission,
                    "SELECT fbizappid entapp_appid, fbizobjid entapp_entnum FROM t_perm_bizobjapp");

            DataSet entityDesignDS = DB.queryDataSet(algoKeyPrefix + "entityDesignDS", DBRoute.meta,
                "select fid ent_id, fnumber ent_num from t_meta_entitydesign");){

            // 权限库与元数据库的数据分开查询后再关联
            try (DataSet bizObjAppJoinEntityDesignDS = bizObjAppDS.join(entityDesignDS).on("entapp_entnum", "ent_num")
                .select(new String[] {"entapp_appid", "ent_id"}).finish()) {

                // 将t_meta_bizunitrelform结果和t_perm_bizobjapp结果合并
                try (DataSet appEntDS = bizUnitRelFormDS.union(bizObjAppJoinEntityDesignDS);
                    DataSet funcPermDS = DB.queryDataSet(algoKeyPrefix + "funcPermDS", DBRoute.permission,
                        "select funcperm.FDENTITYTYPEID funcperm_entid, permiteml.fid AS funcperm_permItemId, permiteml.fname AS funcperm_permItemName "
                            + " from t_perm_functionperm funcperm "
                            + " INNER JOIN t_perm_permitem_l permiteml ON (permiteml.FID = funcperm.FPERMITEMID AND permiteml.FLOCALEID = ?) "
                            + " WHERE funcperm.FENTITYTYPEID = ? ",
                        new Object[] {langStr, entityNum});

                    DataSet appEntPermItemDS = appEntDS.join(funcPermDS).on("burf_formid", FUNCPERM_ENTID)
                        .select(new String[] {BURF_APPID},
                            new String[] {FUNCPERM_ENTID, FUNCPERM_PERM_ITEM_ID, FUNCPERM_PERM_ITEM_NAME})
                        .finish();
                    // 找出entityNum对应的非模板实体
                    DataSet entDS = DB.queryDataSet(algoKeyPrefix + "entDS", DBRoute.meta,
                        "select entd.FID entd_id, entd.fnumber entd_num "
                            + " from t_meta_entitydesign entd "
                            + " where entd.FISTEMPLATE = '0' and entd.fnumber = ? ",
                        new Object[] {entityNum});
                    DataSet nonTemplatePermItemDS =
                        appEntPermItemDS.join(entDS).on(FUNCPERM_ENTID, "entd_id").select(new String[] {BURF_APPID, FUNCPERM_ENTID,
                            FUNCPERM_PERM_ITEM_ID, FUNCPERM_PERM_ITEM_NAME}, new String[] {}).finish();
                    DataSet appDS = DB.queryDataSet(algoKeyPrefix + "appDS", DBRoute.meta,
                        "select app.FID app_id from t_meta_bizapp app where app.fdeploystatus = '2' ");
                    // 只保留已部署的应用
                    DataSet finalDS = nonTemplatePermItemDS.join(appDS).on(BURF_APPID, "app_id")
                        .select(new String[] {FUNCPERM_PERM_ITEM_ID, FUNCPERM_PERM_ITEM_NAME}, new String[] {}).finish();) {
                    while (finalDS.hasNext()) {
                        // A new map is built for each row; reusing one map would leave every list
                        // entry pointing at the values of the last row.
                        Map<String, String> permMap = new HashMap<>(); // 每次循环重新赋值
                        Row row = finalDS.next();
                        String permItemId = row.getString(FUNCPERM_PERM_ITEM_ID);
                        String permItemName = row.getString(FUNCPERM_PERM_ITEM_NAME);
                        permMap.put("permItemId", permItemId);
                        permMap.put(PERM_ITEM_NAME, permItemName);
                        // Map equality compares every key and value, so rows with the same item id
                        // and name are kept once; this check is linear, so deduplication is
                        // quadratic in the row count.
                        if (!permList.contains(permMap)) {// 防止重复。
                            permList.add(permMap);
                        }
                    }
                    // Sorted by name with the default locale's Collator, so Chinese names come out
                    // in locale order, not by raw code point.
                    Collections.sort(permList, new Comparator<Map<String, String>>() {
                        public int compare(Map<String, String> o1, Map<String, String> o2) {
                            // A new Collator is obtained on each comparison; a null name passed to
                            // getCollationKey fails the sort.
                            Collator collator = Collator.getInstance();// 使用地域的方式比较字符串
                            return collator.getCollationKey(o1.get(PERM_ITEM_NAME))
                                .compareTo(collator.getCollationKey(o2.get(PERM_ITEM_NAME)));
                        }
                    });
                    return permList;
                }
            }
        }
    }

    /**
     * 使用实体编码，返回实体的id
     * 
     * @param entityNum 实体编码
     * @return 实体内码id
     */
    @SdkInternal
    @Deprecated
    public static String getDEntityidByEntityid(String entityNum) {
        return PermissionServiceHelper.getEntityIdByEntityNum(entityNum);
    }
    
    /**
     * 
     * 使用实体编码，返回实体的id
     *
     * @param entityNum
     * @return
     */
    public static String getEntityIdByEntityNum(String entityNum) {
        // The metadata table is filtered by fid equal to the entity number, and its fdentityid
        // column is returned.
        String sql = "select fdentityid from t_meta_mainentityinfo where fid = ?";
        return DB.query(DBRoute.meta, sql, new Object[] {entityNum}, new ResultSetHandler<String>() {
            @Override
            public String handle(ResultSet rs) throws Exception {
                String entityId = null;
                if (rs.next()) {
                    entityId = rs.getString("fdentityid");
                }
                return entityId;
            }
        });
    }

    /**
     * 根据角色id，返回角色记录
     * 
     * @param roleId
     * @return
     */
    @SdkInternal
    @Deprecated
    public static DynamicObject[] getRightPermDataByRoleId(String roleId) {
        // An "in" filter is given one role id string, so exactly that role's records are loaded.
        QFilter filter = new QFilter("roleid", "in", roleId);
        return BusinessDataServiceHelper.load("perm_roleperm",
            "roleperm, roleperm.bizapp, roleperm.entity,roleperm.entityname,roleperm.permitem", new QFilter[] {filter});
    }

    /**
     * 获取用户有权限的组织数据
     */
    @Deprecated
    @SdkInternal
    public static HasPermOrgResult getUserHasPermOrgs(long userId) {
        PermissionService permissionService = getService();
        return permissionService.getUserHasPermOrgs(userId);
    }

    /**
     * 获取用户有权限的组织数据
     * 
     * @param userId
     * @param mustQueryAll 是否必须查询全部
     */
    public static HasPermOrgResult getUserHasPermOrgs(long userId, boolean mustQueryAll) {
        PermissionService permissionService = getService();
        return permissionService.getUserHasPermOrgs(userId, mustQueryAll);
    }

    /**
     * 获取用户在指定维度下有权限的维度对象
     * 
     * @param userId
     * @param dimType
     * @return
     */
    public static HasPermDimObjResult getUserHasPermDimObjs(long userId, String dimType) {
        PermissionService permService = getService();
        return permService.getUserHasPermDimObjs(userId, dimType);
    }

    /**
     * 获取有相应功能权限的维度对象
     * 
     * @param userId
     * @return
     */
    public static HasPermDimObjResult getHasPermDimObjs(long userId, String appId, String entityNum,
        String permItemId) {
        PermissionService permService = getService();
        return permService.getHasPermDimObjs(userId, appId, entityNum, permItemId);
    }

    /**
     * 获取相应维度下有权限的维度对象
     * 
     * @param userId
     * @return
     */
    public static HasPermDimObjResult getHasPermDimObjs(long userId, String appId, String dimType) {
        PermissionService permService = getService();
        return permService.getHasPermDimObjs(userId, appId, dimType);
    }

    /**
     * 
     * 获取超出管理员负责组织范围的用户
     * 
     * @param adminUserId
     * @return
     */
    public static List<Long> getUserBeyondChargeOrg(long adminUserId) {
        PermissionService permService = getService();
        return permService.getUserBeyondChargeOrg(adminUserId);
    }


    /**
     * 判断userId是否有entityNum的某个权限项
     *
     * @param userId
     * @param appId 业务系统ID
     * @param entityNum 实体编码
     * @param permItemId 权限项ID
     * @return true 有权限，false无权限
     */
    @KSMethod
    public static boolean checkPermission(Long userId, String appId, String entityNum,
        String permItemId) {
        PermissionService permissionService = getService();
        // A null userId throws NullPointerException when it is unboxed here.
        return permissionService.checkPermission(userId.longValue(), appId, entityNum, permItemId);
    }

    /**
     * 判断用户是否有某个操作权限
     *
     * @param req 请求参数
     * @return 校验结果
     */
    @KSMethod
    public static PermResult checkPermission(CheckPermissionReq req) {
        PermissionService permissionService = getService();
        return permissionService.checkPermission(req);
    }
    
    /**
     * 校验指定组织是否用指定权限项的权限
     *
     * @param userId
     * @param orgId
     * @param orgViewType
     * @param appId
     * @param entityNum
     * @param permItemId
     * @return
     */
    @KSMethod
    public static int checkPermission(Long userId, Long orgId, String orgViewType, String appId, String entityNum,
        String permItemId) {
        PermissionService permissionService = getService();
        return permissionService.checkPermission(userId, orgId, orgViewType, appId, entityNum, permItemId);
    }
    
    /**
     * 校验多个指定组织是否用指定权限项的权限
     *
     * @param userId
     * @param orgIdViewTypeMap Key:组织ID
     *            Value:视图类型ID
     * @param appId
     * @param entityNum
     * @param permItemId
     * @return
     */
    @KSMethod
    public static int checkPermission(Long userId, Map<Long, String> orgIdViewTypeMap, String appId, String entityNum,
        String permItemId) {
        PermissionService permissionService = getService();
        return permissionService.checkPermission(userId, orgIdViewTypeMap, appId, entityNum, permItemId);
    }
    
    /**
     * 校验多个指定维度对象是否用指定权限项的权限
     *
     * @param userId
     * @param dimType 维度类型ID
     * @param dimObjIds 维度基础资料ID
     * @param appId
     * @param entityNum
     * @param permItemId
     * @return
     */
    @KSMethod
    public static int checkPermission(Long userId, String dimType, List<Long> dimObjIds, String appId, String entityNum,
        String permItemId) {
        PermissionService permissionService = getService();
        return permissionService.checkPermission(userId, dimType, dimObjIds, appId, entityNum, permItemId);
    }
    
    /**
     * 校验指定组织是否用指定权限项的权限
     *
     * @param userId
     * @param orgId 组织ID
     * @param appId
     * @param entityNum
     * @param permItemId
     * @return
     */
    @KSMethod
    public static int checkPermission(Long userId, Long orgId, String appId, String entityNum,
        String permItemId) {
        PermissionService permissionService = getService();
        return permissionService.checkPermission(userId, orgId, appId, entityNum, permItemId);
    }
    
    /**
     * 判断userId是否有orgViewType.entityNum.permItemId的权限
     *
     * @param userId
     * @param orgViewType
     * @param appId
     * @param entityNum
     * @param permItemId
     * @return true 有权限，false无权限
     */
    @KSMethod
    @Deprecated
    @SdkInternal
    public static boolean hasSpecificPerm(long userId, String orgViewType, String appId, String entityNum,
        String permItemId) {
        PermissionService permissionService = getService();
        return permissionService.hasSpecificPerm(userId, orgViewType, appId, entityNum, permItemId);
    }

    /**
     * 判断userId是否有orgViewType.entityNum.permItemId的权限
     *
     * @param userId
     * @param orgViewType
     * @param appId
     * @param entityNum
     * @param permItemId
     * @return true 有权限，false无权限
     */
    @KSMethod
    public static boolean checkPermission(long userId, String orgViewType, String appId, String entityNum,
        String permItemId) {
        PermissionService permissionService = getService();
        // Same check as the deprecated hasSpecificPerm with an orgViewType; both return true or
        // false, not a status code.
        return permissionService.hasSpecificPerm(userId, orgViewType, appId, entityNum, permItemId);
    }

    /**
     * 
     * 获得有权限的组织（带更详细的返回值），允许设置是否过滤组织视图
     * 
     * @param userId 用户Id
     * @param orgViewType 组织视图类型id
     * @param needFilterOrgView 是否过滤组织视图
     * @param appId 业务系统id
     * @param entityNum 实体id
     * @param permItemId 操作权限项id
     * @return
     */
    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, boolean needFilterOrgView,
        String appId, String entityNum, String permItemId) {
        PermissionService permissionService = getService();
        return permissionService.getAllPermOrgs(userId, orgViewType, needFilterOrgView, appId, entityNum, permItemId);
    }

    /**
     * 获得有权限的组织
     *
     * @param userId 用户Id
     * @param orgViewType 组织视图类型id
     * @param appId 业务系统id
     * @param entityNum 实体id
     * @param permItemId 操作权限项id
     * @return
     */
    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entityNum,
        String permItemId) {
        PermissionService permissionService = getService();
        return permissionService.getAllPermOrgs(userId, orgViewType, appId, entityNum, permItemId);
    }
    
    /**
     * 获取用户有权限的业务组织
     * 
     * @param userId 用户id
     * @param orgViewType 组织视图类型
     * @param appId 业务系统id
     * @param entityNum 实体id
     * @param permItemId 权限项id
     * @return 组织结果
     */
    public static HasPermOrgResult getAuthorizedBizOrg(Long userId, String orgViewType, String appId, String entityNum,
            String permItemId) {
        PermissionService permissionService = getService();
        return permissionService.getAuthorizedBizOrg(userId, orgViewType, appId, entityNum, permItemId);
    }

    /**
     * 根据角色id 获取具有此角色的用户列表
     *
     * @param roleId 角色id
     * @return 有此角色的用户列表
     */
    public static List<Long> getUsersByRoleID(String roleId) {
        PermissionService permissionService = getService();
        return permissionService.getUsersByRoleID(roleId);
    }

    /**
     * 根据角色编码 获取具有此角色的用户列表
     *
     * @param roleNum 角色编码
     * @return 有此角色的用户列表
     */
    public static List<Long> getUsersByRoleNum(String roleNum) {
        PermissionService permissionService = getService();
        return permissionService.getUsersByRoleNum(roleNum);
    }

    // 角色
    /**
     *
     * 新增角色
     *
     * @param roleInfo 角色对象
     * @param processInfo 返回补充信息（如失败原因、提示等）
     * @return 成功true , 失败false
     */
    public static boolean newRole(RoleInfo roleInfo, StringBuilder processInfo) {
        return getService().newRole(roleInfo, processInfo);
    }

    /**
     * 修改角色
     *
     * @param roleInfo 角色对象
     * @param processInfo 返回补充信息（如失败原因、提示等）
     * @return 成功true , 失败false
     */
    public static boolean modifyRole(RoleInfo roleInfo, StringBuilder processInfo) {
        return getService().modifyRole(roleInfo, processInfo);
    }

    /**
     *
     * 删除角色
     *
     * @param roleInfo 角色对象
     * @param processInfo 返回补充信息（如失败原因、提示等）
     * @return 成功true , 失败false
     */
    public static boolean deleteRole(RoleInfo roleInfo, StringBuilder processInfo) {
        return getService().deleteRole(roleInfo, processInfo);
    }

    /**
     *
     * 查询角色
     * 
     * @param q 查询条件
     * @return 角色列表
     */
    public static RoleInfo[] queryRoles(QFilter q) {
        return getService().queryRoles(q);
    }

    /**
     * 角色分配/取消功能权限
     *
     * @param roleId 角色Id
     * @param appEntityPermItemMap 应用-实体权限项Map
     * @param addOrRemove true为分配，false为取消分配
     * @return 成功true , 失败false
     */
    public static boolean roleAssignFuncPerm(String roleId,
        Map<String, Map<String, List<String>>> appEntityPermItemMap, boolean addOrRemove, StringBuilder processInfo) {
        return getService().roleAssignFuncPerm(roleId, appEntityPermItemMap, addOrRemove, processInfo);
    }

    // 数据规则
    /**
     *
     * 新增数据规则
     *
     * @param dataRuleInfo 规则对象
     * @return 成功true , 失败false
     */
    public static boolean newDataRule(DataRuleInfo dataRuleInfo, StringBuilder processInfo) {
        return getService().newDataRule(dataRuleInfo, processInfo);
    }

    /**
     *
     * 删除数据规则
     *
     * @param qfilter 过滤条件
     * @return 成功true , 失败false
     */
    public static boolean delDataRule(QFilter[] qfilter, StringBuilder processInfo) {
        return getService().delDataRule(qfilter, processInfo);
    }

    /**
     *
     * 修改数据规则
     *
     * @param oldDataRuleId 原始数据规则唯一标识
     * @param dataRuleInfo 数据规则对象
     * @return 成功true , 失败false
     */
    public static boolean modifyDataRule(Long oldDataRuleId, DataRuleInfo dataRuleInfo,StringBuilder processInfo) {
        return getService().modifyDataRule(oldDataRuleId, dataRuleInfo, processInfo);
    }

    /**
     *
     * 查询数据规则
     *
     * @param qfilter 数据规则过滤条件
     * @return 数据规则列表
     */
    public static DataRuleInfo[] queryDataRule(QFilter[] qfilter, StringBuilder processInfo) {
        return getService().queryDataRule(qfilter, processInfo);
    }

    /**
     *
     * 获取用户直接分配的数据规则
     *
     * @param userId 用户唯一标识
     * @return 规则信息
     */
    @Deprecated
    @SdkInternal
    public static DataRulesInfo queryUserDatatRules(Long userId) {
        return getService().queryUserDatatRules(userId);
    }
    
    /**
     *
     * 获取用户直接分配的数据规则
     * 
     * @param userId 用户唯一标识
     * @return 规则信息
     */
    @SdkInternal
    public static AssignDataRulesInfo queryUserDataRules(Long userId) {
        return getService().queryUserDataRules(userId);
    }

    /**
     *
     * 获取角色分配的数据规则
     *
     * @param roleId 角色唯一标识
     * @return 规则信息
     */
    @SdkInternal
    public static DataRulesInfo queryRoleDatatRules(String roleId) {
        return getService().queryRoleDatatRules(roleId);
    }

    /**
     *
     * 用户直接分配数据规则
     *
     * @param userId 用户唯一标识
     * @param dataRulesInfo 规则对象
     * @param assignMode 分配方式
     * @param processInfo 返回补充信息（如失败原因、提示等）
     * @return 成功true , 失败false
     */
    @Deprecated
    @SdkInternal
    public static boolean userAssignDataRules(Long userId, DataRulesInfo dataRulesInfo, String assignMode,
        StringBuilder processInfo) {
        return getService().userAssignDataRules(userId, dataRulesInfo, assignMode, processInfo);
    }
    
    /**
     * 
     * 用户直接分配数据规则
     * 
     * @param userId 用户唯一标识
     * @param assignDataRulesInfo 规则对象
     * @param assignMode 分配方式
     * @param processInfo 返回补充信息（如失败原因、提示等）
     * @return 成功true , 失败false
     */
    @SdkInternal
    public static boolean userAssignDataRules(Long userId, AssignDataRulesInfo assignDataRulesInfo, String assignMode,
        StringBuilder processInfo) {
        return getService().userAssignDataRules(userId, assignDataRulesInfo, assignMode, processInfo);
    }

    /**
     *
     * 角色分配数据规则
     *
     * @param roleId 角色Id 
     * @param dataRulesInfo 规则对象
     * @param assignMode 分配方式
     * @param processInfo 返回补充信息（如失败原因、提示等）
     * @return 成功true , 失败false
     */
    public static boolean roleAssignDataRules(String roleId, DataRulesInfo dataRulesInfo, String assignMode,
        StringBuilder processInfo) {
        return getService().roleAssignDataRules(roleId, dataRulesInfo, assignMode, processInfo);
    }

    /**
     * 根据用户、业务系统和实体获取权限项数据过滤规则
     * 
     * @param userId 用户唯一标识
     * @param appId 业务系统编码
     * @param entityNum 实体编码
     * @param permItemId 权限项
     * @return QFilter
     */
    public static QFilter getDataRule(long userId, String appId, String entityNum, String permItemId) {

        return getService().getDataRule(userId, appId, entityNum, permItemId);
    }

    /**
     * 根据用户、业务系统、实体、实体下基础资料字段的实体编码获取数据过滤规则
     * 
     * @param userId 用户唯一标识
     * @param appId 业务系统编码
     * @param entityNum 实体编码
     * @param propEntNum 实体下基础资料字段的实体编码
     * @return
     */
    public static QFilter getDataRuleForBdProp(long userId, String appId, String entityNum, String propEntNum) {
        return getService().getDataRuleForBdProp(userId, appId, entityNum, propEntNum);
    }

    /**
     * 根据用户、业务系统、实体和组织获取权限项数据过滤规则
     * 
     * @param userId 用户唯一标识
     * @param appId 业务系统编码
     * @param entityNum 实体编码
     * @param permItemId 权限项
     * @param orgId 组织唯一标识
     * @return QFilter
     */
    public static QFilter getDataRule(long userId, String appId, String entityNum, String permItemId, Long orgId) {

        return getService().getDataRule(userId, appId, entityNum, permItemId, orgId);
    }

    /**
     * 判断给定过滤条件是否匹配用户的数据规则
     * 
     * @param userId 用户内码
     * @param appId 业务系统编码
     * @param entityNum 实体编码
     * @param permItemId 权限项编号
     * @param qFilters 过滤条件
     * @return
     */
    public static boolean matchDataRule(long userId, String appId, String entityNum, String permItemId,
        QFilter[] qFilters) {

        return getService().matchDataRule(userId, appId, entityNum, permItemId, qFilters);
    }
    
    /**
     *
     * 根据用户、业务系统、实体和组织获取过滤规则
     *
     * @param userId 用户唯一标识
     * @param appId 业务系统编码
     * @param entityNum 实体编码
     * @param orgIds 组织唯一标识集合
     * @return QFilter
     */
    public static QFilter getDataPermission(long userId, String appId, String entityNum, List<Long> orgIds) {
        return getService().getDataPermission(userId, appId, entityNum, orgIds);
    }

    /**
     * 根据编码获取控制类型的名称
     * 
     * @param number 编码
     * @return 控制类型名称
     */
    public static String getPermCtrlTypeNameByNumber(String number) {
        return getService().getPermCtrlTypeNameByNumber(number);
    }

    /**
     * 根据权限项ID获取权限项名称
     * 
     * @param id 权限项ID
     * @return 权限项名称
     */
    public static String getPermItemNameById(String id) {
        return getService().getPermItemNameById(id);
    }

    /**
     * 根据权限项的编码，获取权限项名称
     * 
     * @param number 权限项编码
     * @return 权限项名称
     */
    public static String getPermItemNameByNumber(String number) {
        return getService().getPermItemNameByNumber(number);
    }

    /**
     *
     * 获取个人隐私声明
     *
     * @param formid 表单id
     * @param locale 语言
     * @param userId 用户唯一标识
     * @return 隐私声明信息
     */
    public static Map<String, String> getUserPrivacyStmt(String formid, String locale, Long userId) {
        return getService().getUserPrivacyStmt(formid, locale, userId);
    }

    /**
     * 查出黑名单业务系统的集合
     *
     * @param userId 用户唯一标识（内码id）
     * @return 黑名单业务系统集合
     */
    public static Set<String> getAppBlackSet(Long userId) {
        return getService().getAppBlackSet(userId);
    }

    /**
     * 设置单据的视图方案
     * 
     * @param appId 业务系统编码
     * @param entityNum 实体编码
     * @param viewScheme 视图方案
     * @return 是否成功
     */
    @Deprecated
    @SdkInternal
    public boolean setOrgFuncAndViewScheme(String appId, String entityNum, Long viewScheme) {
        // Delegates with a null org function, so only the view scheme is set.
        return setOrgFuncAndViewScheme(appId, entityNum, null, viewScheme);
    }

    /**
     * 设置应用的视图方案
     * 
     * @param appId 业务系统编码
     * @param viewScheme 视图方案
     * @return 是否成功
     */
    @Deprecated
    @SdkInternal
    public boolean setOrgFuncAndViewScheme(String appId, Long viewScheme) {
        // A single space stands for the entity number when the setting is meant for the whole
        // application.
        return setOrgFuncAndViewScheme(appId, " ", null, viewScheme);
    }

    /**
     * 设置单据的组织职能和视图方案
     * 
     * @param appId 业务系统编码
     * @param entityNum 实体编码
     * @param orgFunc 组织职能
     * @param viewScheme 视图方案
     * @return 是否成功
     */
    @Deprecated
    @SdkInternal
    public boolean setOrgFuncAndViewScheme(String appId, String entityNum, Long orgFunc, Long viewScheme) {
        return getService().setOrgFuncAndViewScheme(appId, entityNum, orgFunc, viewScheme);
    }

    /**
     * 设置应用的组织职能和视图方案
     * 
     * @param appId 业务系统编码
     * @param orgFunc 组织职能
     * @param viewScheme 视图方案
     * @return 是否成功
     */
    @Deprecated
    @SdkInternal
    public boolean setOrgFuncAndViewScheme(String appId, Long orgFunc, Long viewScheme) {
        return getService().setOrgFuncAndViewScheme(appId, orgFunc, viewScheme);
    }

    /**
     * 查询单据的视图方案配置
     * 
     * @param appId 业务系统编码
     * @param entityNum 实体编码
     * @return 视图方案
     */
    @Deprecated
    @SdkInternal
    public Long queryViewSchemeCfg(String appId, String entityNum) {
        return getService().queryViewSchemeCfg(appId, entityNum);
    }

    /**
     * 查询应用的视图方案配置
     * 
     * @param appId 业务系统编码
     * @return 视图方案
     */
    @Deprecated
    @SdkInternal
    public Long queryViewSchemeCfg(String appId) {
        return getService().queryViewSchemeCfg(appId);
    }

    /**
     * 删除单据的视图方案配置
     * 
     * @param appId 业务系统编码
     * @param entityNum 实体编码
     * @return 是否成功
     */
    @Deprecated
    @SdkInternal
    public boolean deleteViewSchemeCfg(String appId, String entityNum) {
        return getService().deleteViewSchemeCfg(appId, entityNum);
    }

    /**
     * 删除应用的视图方案配置
     * 
     * @param appId 业务系统编码
     * @return 是否成功
     */
    @Deprecated
    @SdkInternal
    public boolean deleteViewSchemeCfg(String appId) {
        return getService().deleteViewSchemeCfg(appId);
    }
    
    /**
     * 查询是否启用了老版本管理员
     * 
     * @return boolean
     */
    public static boolean hasEnableOldAdmin() {
        return getService().hasEnableOldAdmin();
    }
    
    /**
     * 
     * 获得存储规则的sql
     * 
     * @param rulesId 规则主键
     * @param containEnabledStatus 是否需要包含使用状态
     * @param containExUser 是否需要包含排除用户
     * @param containExUserGrp 是否需要包含排除用户组
     * @param containExRole 是否需要包含排除角色
     * @return sql
     */
    @SdkInternal
    public static StringBuilder generateOpRulesSql(Set<String> rulesId, boolean containEnabledStatus, boolean containExUser,
                                                   boolean containExUserGrp, boolean containExRole) {
            return getService().generateOpRulesSql(rulesId, containEnabledStatus, containExUser, containExUserGrp, containExRole);
    }
    
    /**
     * 
     * 将sql导出到文件
     * 
     * @param sbSql sql
     * @param exportPath 导出路径
     * @param threshold 文件分割阈值
     * @return 导出的文件地址列表
     */
    @SdkInternal
    public static List<String> exportDataBySqlFile(StringBuilder sbSql, String exportPath, int threshold){
        return getService().exportDataBySqlFile(sbSql, exportPath, threshold);
    }
    
    /**
     * 
     * 导入文件中的sql数据
     * 
     * @param fileUrlList 文件地址列表
     * @return 是否导入成功
     */
    @SdkInternal
    public static boolean importDataBySqlFile(List<String> fileUrlList){
        return getService().importDataBySqlFile(fileUrlList);
    }
    
    @SdkInternal
    public static StringBuilder generateComRolesSql(Set<String> roleIds){
        return getService().generateComRolesSql(roleIds);
    }
    
    @SdkInternal
    public static StringBuilder generateBizRolesSql(Set<Long> bizRoleIds){
        return getService().generateBizRolesSql(bizRoleIds);
    }

    /**
     *
     * 判断用户在单据中具有哪些权限项的权限
     *
     * @param userId 用户唯一标识（内码id）
     * @param appId 业务系统编码
     * @param formNum 表单编码
     * @return key为权限项，value为是否有权限
     */
    public static Map<String, Boolean> getHasPermItems(Long userId, String appId, String formNum) {
        return getService().getHasPermItems(userId, appId, formNum);
    }
    
    /**
     * 
     * 获得检查权限的应用实体映射
     * 
     * @return Map<String, List<String>> key:应用编码，value：实体编码集合
     */
    @SdkInternal
    public static Map<String, List<String>> getCheckPermAllUserAppEntMap() {
        return getService().getCheckPermAllUserAppEntMap();
    }
    
    /**
     * 
     * 获取有权限的维度对象
     * 
     * @param userId 用户id
     * @param appId 应用id
     * @param entityNum 实体编码
     * @param permItemId 权限项编码
     * @return 有权限的维度对象
     */
    public static DimensionPermOrgResult getAllPermDimObj(Long userId, String appId, String entityNum,
        String permItemId) {
        PermissionService permissionService = getService();
        return permissionService.getAllPermDimObj(userId, appId, entityNum, permItemId);
    }
    
    /**
     * 按方案解密数据
     */
    public static JSONObject decryptData(long schemeId, String bizData) {
        PermissionService service = getService();
        return service.decryptData(schemeId, bizData);
    }
    
    /**
     * 批量解密数据，并返回具体的解密结果
     * 
     * @param bizData 待解密数据
     * @return 解密结果
     */
    public static SchemeDataProcessingResult decryptData(Map<String, List<PrivacyDataModel>> bizData){
        PermissionService service = getService();
        return service.decryptData(bizData);
    }
    
    /**
     * 按方案加密数据
     */
    public static JSONObject encryptData(long schemeId, String bizData) {
        PermissionService service = getService();
        return service.encryptData(schemeId, bizData);
    }
    
    /**
     * 批量加密数据，并返回具体的加密结果
     * 
     * @param bizData 待加密数据
     * @return 加密结果
     */
    public static SchemeDataProcessingResult encryptData(Map<String, List<PrivacyDataModel>> bizData){
        PermissionService service = getService();
        return service.encryptData(bizData);
    }
    
    /**
     * 获取方案列表
     * 
     * @return List<DynamicObject>
     */
    public static List<DynamicObject> getSchemes(){
        PermissionService service = getService();
        return service.getSchemes();
    }
    
    /**
     * 校验方案是否启用
     */
    public static boolean checkSchemeEnable(long schemeId) {
        PermissionService service = getService();
        return service.checkSchemeEnable(schemeId);
    }
    
    /**
     * 角色分配用户维度
     * 
     * @param reqList 请求列表
     * @param permLogReq 日志记录请求
     * @return 分配结果
     */
    public static PermResult roleAssignUserDim(List<RoleAssignUserDimReq> reqList,PermLogReq permLogReq) {
        PermissionService service = getService();
        return service.roleAssignUserDim(reqList,permLogReq);
    }
    
    /**
     * 用户分配维度角色
     * 
     * @param reqList 请求列表
     * @param permLogReq 日志记录请求
     * @return 分配结果
     */
    public static PermResult userAssignDimRole(List<UserAssignDimRoleReq> reqList,PermLogReq permLogReq){
        PermissionService service = getService();
        return service.userAssignDimRole(reqList,permLogReq);
    }
    
    /**
     * 记录数据规则权限日志
     * 
     * @param pre 变更前数据
     * @param after 变更后数据
     * @param userIdSet 用户ID集合
     * @param permLogReq 日志参数
     * @return
     */
    public static PermResult justDrPermLog(LogDrInfo pre,LogDrInfo after,Set<String> userIdSet,PermLogReq permLogReq){
        PermissionService service = getService();
        return service.justDrPermLog(pre, after, userIdSet, permLogReq);
    }
    
    /**
     * 按方案为原文生成签名
     */
    public static JSONObject generateSignature(String data, long schemeId) {
        PermissionService service = getService();
        return service.generateSignature(data, schemeId);
    }
    
    /**
     * 按方案编码为原文生成签名
     */
    public static JSONObject generateSignature(String data, String schemeNumber) {
        PermissionService service = getService();
        return service.generateSignature(data, schemeNumber);
    }
    
    /**
     * 按租户和账套为原文生成签名
     */
    public static JSONObject generateSignature(String data, String tenantId, String accountId) {
        PermissionService service = getService();
        return service.generateSignature(data, tenantId, accountId);
    }
    
    /**
     * 按方案为数据生成签名
     * 
     * @param data 数据源
     * @param schemeId 方案ID
     * @return 签名结果
     */
    public static JSONObject generateSignature(Map<String, String> data, long schemeId) {
        PermissionService service = getService();
        return service.generateSignature(data, schemeId);
    }
    
    /**
     * 按方案编码为数据生成签名
     * 
     * @param data 数据源
     * @param schemeNumber 方案编码
     * @return 签名结果
     */
    public static JSONObject generateSignature(Map<String, String> data, String schemeNumber) {
        PermissionService service = getService();
        return service.generateSignature(data, schemeNumber);
    }
    
    /**
     * 按租户和账套为数据生成签名
     * 
     * @param data 数据源
     * @param tenantId 租户ID
     * @param accountId 账套ID
     * @return 签名结果
     */
    public static JSONObject generateSignature(Map<String, String> data, String tenantId, String accountId) {
        PermissionService service = getService();
        return service.generateSignature(data, tenantId, accountId);
    }

    /**
     * 添加新方案
     *
     * @param schemeNumber 方案编码
     * @param schemeName 方案名称
     * @param algorithm 算法
     * @param length 长度
     * @return 方案ID
     */
    public static long addNewScheme(String schemeNumber, String schemeName, String algorithm, String length) {
        PermissionService service = getService();
        return service.addNewScheme(schemeNumber, schemeName, algorithm, length);
    }

    /**
     * 获取支持的算法列表
     *
     * @return 算法列表
     */
    public static Map<String, List<Integer>> getSupportAlgorithms() {
        PermissionService service = getService();
        return service.getSupportAlgorithms();
    }

	public static Map<String, Boolean> checkMultiPermItemInfos(long pUserId, String pAppId, String pFormNum,
			Set<String> pPermItems) {
		PermissionService service = getService();
        return service.checkMultiPermItemInfos(pUserId, pAppId, pFormNum, pPermItems);
	}
	
	public static Map<String, Boolean> checkMultiPermItemInfos(long pUserId, String pFormNum, Set<String> pPermItems) {
		// Defaults to also checking the menu application.
		return checkMultiPermItemInfos(pUserId, pFormNum, pPermItems, true);
	}
	
	public static Map<String, Boolean> checkMultiPermItemInfos(long pUserId, String pFormNum, Set<String> pPermItems,
			boolean pNeedCheckMenuApp) {
		PermissionService service = getService();
        return service.checkMultiPermItemInfos(pUserId, pFormNum, pPermItems, pNeedCheckMenuApp);
	}

	public static Map<String, Boolean> getMultiPermItemInfos(long pUserId, String pAppId, String pFormNum) {
		PermissionService service = getService();
        return service.getMultiPermItemInfos(pUserId, pAppId, pFormNum);
	}

	/**
     * 查询业务角色
     * 
     * @param q 查询条件
     * @return 业务角色列表
     */
    public static BizRoleInfo[] queryBizRoles(QFilter q) {
        return getService().queryBizRoles(q);
    }

    /**
     * 根据业务角色Id，查询得到业务角色信息
     * 
     * @param bizRoleId 业务角色Id
     * @return 业务角色信息
     */
    public static BizRoleInfo getBizRoleInfoById(Long bizRoleId) {
        return getService().getBizRoleInfoById(bizRoleId);
    }

    /**
     * 根据业务角色Id，查询得到业务角色功能权限
     * 
     * @param bizRoleId 业务角色Id
     * @return 业务角色功能权限List
     */
    public static List<BizRoleInfo.BizRolePerm> getBizRolePermByBizRoleId(Long bizRoleId) {
        return getService().getBizRolePermByBizRoleId(bizRoleId);
    }

    /**
     * 根据业务角色Id，查询得到业务角色功能权限禁用
     * 
     * @param bizRoleId 业务角色Id
     * @return 业务角色功能权限禁用List
     */
    public static List<BizRoleInfo.BizRoleDisPerm> getBizRoleDisPermByBizRoleId(Long bizRoleId) {
        return getService().getBizRoleDisPermByBizRoleId(bizRoleId);
    }

    /**
     * 根据业务角色Id 获取具有此角色的用户列表
     *
     * @param bizRoleId 业务角色id
     * @return 有此角色的用户列表
     */
    public static List<Long> getUsersByBizRoleID(Long bizRoleId) {
        return getService().getUsersByBizRoleID(bizRoleId);
    }

    /**
     * 根据业务角色编码 获取具有此角色的用户列表
     *
     * @param bizRoleNum 业务角色编码
     * @return 有此角色的用户列表
     */
    public static List<Long> getUsersByBizRoleNum(String bizRoleNum) {
        return getService().getUsersByBizRoleNum(bizRoleNum);
    }
    /**
     * 根据用户Id 获取该用户的业务角色
     *
     * @param userID 用户id
     * @return 业务角色列表
     */
    public static List<Long> getBizRolesByUserID(Long userID) {
        return getService().getBizRolesByUserID(userID);
    }

    /**
     * 新建业务角色
     * 
     * @param bizRoleInfo 业务角色信息
     * @param processInfo 异常信息
     * @return 业务角色新建是否成功
     */
    public static boolean newBizRole(BizRoleInfo bizRoleInfo, StringBuilder processInfo) {
        return getService().newBizRole(bizRoleInfo, processInfo);
    }

    /**
     * 修改业务角色
     * 
     * @param bizRoleInfo 业务角色信息
     * @param processInfo 异常信息
     * @return 业务角色修改是否成功
     */
    public static boolean modifyBizRole(BizRoleInfo bizRoleInfo, StringBuilder processInfo) {
        return getService().modifyBizRole(bizRoleInfo, processInfo);
    }

    /**
     * 修改业务角色的通用角色
     * 
     * @param bizRoleId 业务角色Id
     * @param commonRoleList 通用角色列表
     * @param processInfo 异常信息
     * @return 修改是否成功
     */
    public static boolean modifyBizRoleCommRoles(Long bizRoleId, List<BizRoleInfo.CommonRole> commonRoleList, StringBuilder processInfo) {
        return getService().modifyBizRoleCommRoles(bizRoleId, commonRoleList, processInfo);
    }

    /**
     * 修改业务角色业务组织
     * 
     * @param bizRoleId 业务角色Id
     * @param bizRoleOrgList 业务角色业务组织列表
     * @param processInfo 异常信息
     * @return 业务角色业务组织修改是否成功
     */
    public static boolean modifyBizRoleOrgs(Long bizRoleId, List<BizRoleInfo.BizRoleOrg> bizRoleOrgList, StringBuilder processInfo) {
        return getService().modifyBizRoleOrgs(bizRoleId, bizRoleOrgList, processInfo);
    }

    /**
     * 业务角色分配/取消功能权限
     * 
     * @param bizRoleId 业务角色Id
     * @param bizRolePermList 业务角色功能权限列表
     * @param addOrRemove true为分配，false为取消分配
     * @param processInfo 异常信息
     * @return 成功true , 失败false
     */
    public static boolean bizRoleAssignFuncPerm(Long bizRoleId, List<BizRoleInfo.BizRolePerm> bizRolePermList, boolean addOrRemove, StringBuilder processInfo) {
        return getService().bizRoleAssignFuncPerm(bizRoleId, bizRolePermList, addOrRemove, processInfo);
    }

    /**
     * 业务角色功能权限禁用
     * 
     * @param bizRoleId 业务角色Id
     * @param bizRoleDisPermList 业务角色功能权限禁用列表
     * @param addOrRemove true为增加，false为移除
     * @param processInfo 异常信息
     * @return 成功true , 失败false
     */
    public static boolean bizRoleDisFuncPerm(Long bizRoleId, List<BizRoleInfo.BizRoleDisPerm> bizRoleDisPermList, boolean addOrRemove, StringBuilder processInfo) {
        return getService().bizRoleDisFuncPerm(bizRoleId, bizRoleDisPermList, addOrRemove, processInfo);
    }

    /**
     * 用户绑定业务角色
     * 
     * @param userId 用户Id
     * @param assignInfo 绑定信息
     * @param processInfo 异常信息
     * @return
     */
    public static boolean userBundleBizRole(Long userId, Map<Long, Object[]> assignInfo, StringBuilder processInfo) {
        return getService().userBundleBizRole(userId, assignInfo, processInfo);
    }

    /**
     * 用户解绑业务角色
     * 
     * @param userId 用户Id
     * @param bizRoleIds 要解绑的业务角色Id
     * @param processInfo 异常信息
     * @return
     */
    public static boolean userUnBundleBizRole(Long userId, Set<Long> bizRoleIds, StringBuilder processInfo) {
        return getService().userUnBundleBizRole(userId, bizRoleIds, processInfo);
    }

    /**
     * 业务角色绑定用户
     * 
     * @param bizRoleId 业务角色Id
     * @param assignInfo 绑定信息
     * @param processInfo 异常信息
     * @return
     */
    public static boolean bizRoleBundleUser(Long bizRoleId, Map<Long, Object[]> assignInfo, StringBuilder processInfo) {
        return getService().bizRoleBundleUser(bizRoleId, assignInfo, processInfo);
    }

    /**
     * 业务角色解绑用户
     * 
     * @param bizRoleId 业务角色Id
     * @param userIds 要解绑的用户Id
     * @param processInfo 异常信息
     * @return
     */
    public static boolean bizRoleUnBundleUser(Long bizRoleId, Set<Long> userIds, StringBuilder processInfo) {
        return getService().bizRoleUnBundleUser(bizRoleId, userIds, processInfo);
    }

    /**
     * 根据业务角色Id 清除其绑定的用户
     * 
     * @param bizRoleId 业务角色Id
     * @param processInfo 异常信息
     * @return 是否成功
     */
    public static boolean clearBizRoleUserBundingByBizRoleId(Long bizRoleId, StringBuilder processInfo) {
        return getService().clearBizRoleUserBundingByBizRoleId(bizRoleId, processInfo);
    }

    /**
     * 根据用户Id 清除其绑定的业务角色
     * 
     * @param userId 用户ID
     * @param processInfo 异常信息
     * @return 是否成功
     */
    public static boolean clearBizRoleUserBundingByUserId(Long userId, StringBuilder processInfo) {
        return getService().clearBizRoleUserBundingByUserId(userId, processInfo);
    }

    /**
     * 根据业务角色id，删除业务角色
     * 
     * @param bizRoleId 业务角色ID
     * @param processInfo 异常信息
     * @return 是否删除成功
     */
    public static boolean delBizRoleById(Long bizRoleId, StringBuilder processInfo) {
        return getService().delBizRoleById(bizRoleId, processInfo);
    }

    /**
     * 根据业务角色编码，删除业务角色
     * 
     * @param number 业务角色编码
     * @param processInfo 异常信息
     * @return 是否删除成功
     */
    public static boolean delBizRoleByNum(String number, StringBuilder processInfo) {
        return getService().delBizRoleByNum(number, processInfo);
    }

    /**
     * 用户分配用户组
     * 
     * @param req 请求
     * @return 
     */
    public static PermResult userAssignUserGroup(UserAssignUserGroupReq req){
        return getService().userAssignUserGroup(req);
    }

    /**
     * 用户分配用户组（带有权限日志记录）
     * 
     * @param reqList 请求列表
     * @param permLogReq 日志参数
     * @return 
     */
    public static PermResult userAssignUserGroupWithPermLog(List<UserAssignUserGroupReq> reqList,PermLogReq permLogReq){
        return getService().userAssignUserGroupWithPermLog(reqList, permLogReq);
    }

    /**
     * 用户组分配用户
     * 
     * @param req 请求
     * @return 
     */
    public static PermResult userGroupsAssignUser(UserGroupAssignUserReq req){
        return getService().userGroupsAssignUser(req);
    }
    
    /**
     * 用户组分配用户（带有权限日志记录）
     * 
     * @param reqList 请求列表
     * @param permLogReq 日志参数
     * @return 
     */
    public static PermResult userGroupsAssignUserWithPermLog(List<UserGroupAssignUserReq> reqList, PermLogReq permLogReq){
        return getService().userGroupsAssignUserWithPermLog(reqList, permLogReq);
    }
    
    /**
     * 
     * 获取用户组到用户的映射
     * 
     * @param usrGrpIdSet 用户组id集合
     * @return key为用户组id，value为用户id集合
     */
    public static Map<Long, Set<Long>> getGrpIdUIdSetMap(Set<Long> usrGrpIdSet){
        return getService().getGrpIdUIdSetMap(usrGrpIdSet);
    }
    
    /**
     * 
     * 获取用户到用户组的映射
     * 
     * @param userIdSet 用户id集合
     */
    public static Map<Long, Set<Long>> getUIdGrpIdSetMap(Set<Long> userIdSet){
        return getService().getUIdGrpIdSetMap(userIdSet);
    }

    /**
     * 
     * 批量校验操作规则
     * 
     * @param userId
     * @param entityNum
     * @param operationKey
     * @param pkIds
     * @param sbNotMatchTips
     * @return
     */
    public static Map<Object, Boolean> checkOperationRule(Long userId, String entityNum, String operationKey, List<Object> pkIds, StringBuilder sbNotMatchTips) {
        PermissionService service = getService();
        return service.checkOperationRule(userId, entityNum, operationKey, pkIds, sbNotMatchTips);
    }
    
    /**
     * 
     * 获取源实体和应用对应的鉴权实体和应用
     * 
     * @param pSrcEntNum
     * @param pSrcAppId
     * @return
     */
    public static String[] changeCheckPermEntity(String pSrcEntNum, String pSrcAppId) {
        PermissionService service = getService();
        return service.changeCheckPermEntity(pSrcEntNum, pSrcAppId);
    }

    public static List<SaveEntityMapInfo> getAllCheckPermEntityMap() {
        PermissionService service = getService();
        return service.getAllCheckPermEntityMap();
    }

    public static PermResult saveCheckPermEntMap(List<SaveEntityMapInfo> pEntityMapList, boolean isAdd) {
        PermissionService service = getService();
        return service.saveCheckPermEntMap(pEntityMapList, isAdd);
    }

    public static PermResult appendPermItemAuthUpgrade(List<Object[]> oldEntPerItem2NewMapList, StringBuilder pProcessInfo) {
        PermissionService service = getService();
        return service.appendPermItemAuthUpgrade(oldEntPerItem2NewMapList, pProcessInfo);
    }

    public static PermResult appendPermItemAuthByAppUpgrade(List<Object[]> needAppendAppEntPermItemMapList, StringBuilder pProcessInfo) {
        PermissionService service = getService();
        return service.appendPermItemAuthByAppUpgrade(needAppendAppEntPermItemMapList, pProcessInfo);
    }

    public static PermResult appendPermByAppEntNumMapUpgrade(List<Object[]> appIdEntNumMapObjList, StringBuilder pProcessInfo) {
        PermissionService service = getService();
        return service.appendPermByAppEntNumMapUpgrade(appIdEntNumMapObjList, pProcessInfo);
    }

    /**
     *
     * 查询所有系统应用
     *
     * @param returnNum 是否返回编码
     * @param includeSpecificApp 是否包含特定应用
     * @return 应用列表
     */
    public static List<String> queryAllSysApp(boolean returnNum, boolean includeSpecificApp) {
        PermissionService service = getService();
        return service.queryAllSysApp(returnNum, includeSpecificApp);
    }
    
    /**
     * 查询扩展业务系统与原业务系统的关系
     * 
     * @param req 请求实体
     * @return key为扩展业务系统，value为原业务系统
     */
    public Map<String, String> getExtAppAndOrgnlAppRel(GetExtAppAndOrgnlAppRelReq req){
        // Not static; call it on an instance.
        return getService().getExtAppAndOrgnlAppRel(req);
    }
    
    /**
     * 根据表单编码获取应用Id
     * @param req 请求实体
     * @return 表单与应用的对应关系
     */
    public Map<String, String> getAppIdByFormNum(GetAppIdByFormNumReq req){
        // Not static; call it on an instance.
        return getService().getAppIdByFormNum(req);
    }
}
