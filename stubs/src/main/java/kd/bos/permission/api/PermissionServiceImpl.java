/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.permission.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.privacy.model.PrivacyDataModel;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.IUserService;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;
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
import kd.bos.service.TimeService;

/**
 * In-memory permission service. It keeps users, business partners, roles and their function permissions, role
 * assignments (user x dimension object, with or without subordinates), direct and disabled grants, administrators,
 * business roles, user groups, data rules, field-control rules, encryption schemes and settings, and answers every
 * call from them. Which permission items an entity binds, and the item names, come from the tables
 * t_perm_functionperm / t_perm_permitem(_l); operation rules and encryption schemes are entities (perm_opruleobj,
 * perm_encryptscheme) read through the ORM; the org tree comes from bos_org_structure.
 */
public class PermissionServiceImpl implements PermissionService {
    /** Permission item "view" (the id the library passes) and "add new" of this stand-in. */
    public static final String ITEM_VIEW = "47150e89000000ac";
    public static final String ITEM_NEW = "addnew";
    public static final String DIM_ORG = "bos_org";

    /** One function permission held (or taken away) on a dimension object. */
    private static final class Grant {
        final long userId;
        final String dimType;
        final long dimObjId;
        final boolean includeSub;
        final String app;
        final String entity;
        final String item;

        Grant(long userId, String dimType, long dimObjId, boolean includeSub, String app, String entity, String item) {
            this.userId = userId;
            this.dimType = dimType == null ? DIM_ORG : dimType;
            this.dimObjId = dimObjId;
            this.includeSub = includeSub;
            this.app = app;
            this.entity = entity;
            this.item = item;
        }

        String key() {
            return userId + "|" + dimType + "|" + dimObjId + "|" + app + "|" + entity + "|" + item;
        }
    }

    /** A role given to a user on a dimension object. */
    private static final class RoleAssign {
        final String roleId;
        final long userId;
        final String dimType;
        final long dimObjId;
        final boolean includeSub;

        RoleAssign(String roleId, long userId, String dimType, long dimObjId, boolean includeSub) {
            this.roleId = roleId;
            this.userId = userId;
            this.dimType = dimType == null ? DIM_ORG : dimType;
            this.dimObjId = dimObjId;
            this.includeSub = includeSub;
        }

        boolean same(RoleAssign o) {
            return roleId.equals(o.roleId) && userId == o.userId && dimType.equals(o.dimType) && dimObjId == o.dimObjId;
        }
    }

    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<Long, Bizpartner> bizpartners = new LinkedHashMap<>();
    private final Map<Long, BizpartnerUser> bizpartnerUsers = new LinkedHashMap<>();
    private final Map<String, RoleInfo> roles = new LinkedHashMap<>();
    /** role id -> "app|entity|item" */
    private final Map<String, Set<String>> rolePerms = new HashMap<>();
    private final List<RoleAssign> roleAssigns = new ArrayList<>();
    private final List<Grant> directGrants = new ArrayList<>();
    private final List<Grant> disGrants = new ArrayList<>();
    private final Map<Long, AdminParam> admins = new LinkedHashMap<>();
    private final Map<Long, BizRoleInfo> bizRoles = new LinkedHashMap<>();
    /** business role id -> user id -> what the caller passed with the bundling */
    private final Map<Long, Map<Long, Object[]>> bizRoleUsers = new LinkedHashMap<>();
    private final Map<Long, Set<Long>> groupUsers = new LinkedHashMap<>();
    private final Map<Long, DataRuleInfo> dataRules = new LinkedHashMap<>();
    private final Map<Long, List<DataRulesInfo.Item>> userDataRules = new HashMap<>();
    private final Map<String, List<DataRulesInfo.Item>> roleDataRules = new HashMap<>();
    /** "userId|orgId|app|entity" -> rule */
    private final Map<String, FieldControlRule> fieldRules = new LinkedHashMap<>();
    private final List<SaveEntityMapInfo> checkPermEntMaps = new ArrayList<>();
    private final Map<String, List<String>> entityApps = new LinkedHashMap<>();
    /** "app|entity" -> {orgFunc, viewScheme} */
    private final Map<String, Long[]> viewSchemes = new HashMap<>();
    private final Map<String, Map<String, String>> privacyStmts = new HashMap<>();
    private final List<String> permLog = new ArrayList<>();
    /** entity number -> bound permission items, read from t_perm_functionperm; cleared by clearAllCache */
    private final Map<String, Set<String>> boundItemCache = new HashMap<>();
    /** user id -> apps, cleared by clearAllUserAppCache */
    private final Map<Long, List<String>> userAppCache = new HashMap<>();
    private Boolean enableOldAdmin;

    private long newId() {
        return DB.genGlobalLongId();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static boolean fail(StringBuilder info, String msg) {
        if (info != null) {
            info.append(msg);
        }
        return false;
    }

    // ---- stand-in set-up, done by the platform's own forms in the real system ----

    /** A field-control rule of a user on an entity in an org. */
    public void putFieldControlRule(long userId, long orgId, String appId, String entityNum, FieldControlRule rule) {
        fieldRules.put(userId + "|" + orgId + "|" + appId + "|" + entityNum, rule);
    }

    /** The privacy statement of a form in a language. */
    public void putPrivacyStatement(String formId, String locale, Map<String, String> statement) {
        privacyStmts.put(formId + "|" + locale, statement);
    }

    /** The permission log lines written by the *WithPermLog calls. */
    public List<String> getPermLog() {
        return permLog;
    }

    // ---- the org tree and grant evaluation ----

    /** The org and, when asked, every org below it in bos_org_structure. */
    private Set<Long> expand(long dimObjId, boolean includeSub, String dimType) {
        Set<Long> result = new LinkedHashSet<>();
        result.add(dimObjId);
        if (!includeSub || !DIM_ORG.equals(dimType)) {
            return result;
        }
        Map<Long, List<Long>> children = new HashMap<>();
        for (DynamicObject row : ORM.create().query("bos_org_structure", "org.id, parent.id", new QFilter[0])) {
            Object parent = row.get("parent.id");
            Object org = row.get("org.id");
            if (parent != null && org != null) {
                children.computeIfAbsent(((Number)parent).longValue(), k -> new ArrayList<>()).add(((Number)org).longValue());
            }
        }
        List<Long> todo = new ArrayList<>(result);
        while (!todo.isEmpty()) {
            for (Long child : children.getOrDefault(todo.remove(0), Collections.emptyList())) {
                if (result.add(child)) {
                    todo.add(child);
                }
            }
        }
        return result;
    }

    private List<Grant> grantsOf(long userId) {
        List<Grant> result = new ArrayList<>();
        for (RoleAssign ra : roleAssigns) {
            if (ra.userId == userId) {
                for (String p : rolePerms.getOrDefault(ra.roleId, Collections.emptySet())) {
                    String[] a = p.split("\\|", -1);
                    result.add(new Grant(userId, ra.dimType, ra.dimObjId, ra.includeSub, a[0], a[1], a[2]));
                }
            }
        }
        for (Grant g : directGrants) {
            if (g.userId == userId) {
                result.add(g);
            }
        }
        for (Map.Entry<Long, Map<Long, Object[]>> e : bizRoleUsers.entrySet()) {
            BizRoleInfo br = bizRoles.get(e.getKey());
            if (br == null || !e.getValue().containsKey(userId)) {
                continue;
            }
            List<BizRoleInfo.BizRolePerm> perms = new ArrayList<>(br.getPerms());
            for (BizRoleInfo.CommonRole cr : br.getCommonRoles()) {
                for (String p : rolePerms.getOrDefault(cr.getRoleId(), Collections.emptySet())) {
                    String[] a = p.split("\\|", -1);
                    perms.add(new BizRoleInfo.BizRolePerm(a[0], a[1], a[2]));
                }
            }
            for (BizRoleInfo.BizRoleOrg org : br.getOrgs()) {
                for (BizRoleInfo.BizRolePerm p : perms) {
                    result.add(new Grant(userId, DIM_ORG, org.getOrgId(), org.isIncludeSub(), p.getAppId(),
                        p.getEntityNum(), p.getPermItemId()));
                }
            }
        }
        return result;
    }

    private List<Grant> disabledOf(long userId) {
        List<Grant> result = new ArrayList<>();
        for (Grant g : disGrants) {
            if (g.userId == userId) {
                result.add(g);
            }
        }
        for (Map.Entry<Long, Map<Long, Object[]>> e : bizRoleUsers.entrySet()) {
            BizRoleInfo br = bizRoles.get(e.getKey());
            if (br != null && e.getValue().containsKey(userId)) {
                for (BizRoleInfo.BizRoleOrg org : br.getOrgs()) {
                    for (BizRoleInfo.BizRoleDisPerm p : br.getDisPerms()) {
                        result.add(new Grant(userId, DIM_ORG, org.getOrgId(), org.isIncludeSub(), p.getAppId(),
                            p.getEntityNum(), p.getPermItemId()));
                    }
                }
            }
        }
        return result;
    }

    private static boolean matches(Grant g, String dimType, String app, String entity, String item) {
        return (dimType == null || g.dimType.equals(dimType)) && (blank(app) || app.equals(g.app))
            && (entity == null || entity.equals(g.entity)) && (item == null || item.equals(g.item));
    }

    /** Dimension objects on which the user holds the permission (dimType null: any dimension). */
    private Set<Long> permObjs(long userId, String dimType, String app, String entity, String item) {
        String[] target = changeCheckPermEntity(entity, app);
        Set<Long> result = new LinkedHashSet<>();
        for (Grant g : grantsOf(userId)) {
            if (matches(g, dimType, target[1], target[0], item)) {
                result.addAll(expand(g.dimObjId, g.includeSub, g.dimType));
            }
        }
        for (Grant g : disabledOf(userId)) {
            if (matches(g, dimType, target[1], target[0], item)) {
                result.removeAll(expand(g.dimObjId, g.includeSub, g.dimType));
            }
        }
        return result;
    }

    private boolean hasPerm(long userId, String dimType, Long dimObjId, String app, String entity, String item) {
        if (isSuperUser(userId)) {
            return true;
        }
        Set<Long> objs = permObjs(userId, dimType, app, entity, item);
        return dimObjId == null ? !objs.isEmpty() : objs.contains(dimObjId);
    }

    private HasPermOrgResult orgResult(long userId, String app, String entity, String item) {
        if (isSuperUser(userId)) {
            return new HasPermOrgResult(true, new ArrayList<>());
        }
        return new HasPermOrgResult(false, new ArrayList<>(permObjs(userId, DIM_ORG, app, entity, item)));
    }

    private Set<String> boundItems(String entityNum) {
        return boundItemCache.computeIfAbsent(entityNum, k -> DB.query(DBRoute.permission,
            "select fpermitemid from t_perm_functionperm where fentitytypeid = ?", new Object[] {k}, rs -> {
                Set<String> items = new LinkedHashSet<>();
                while (rs.next()) {
                    items.add(rs.getString(1));
                }
                return items;
            }));
    }

    /** A QFilter tested against an object's values by property name. */
    private static boolean test(QFilter q, Map<String, Object> values) {
        return q == null || q.test(values::get);
    }

    private static boolean testAll(QFilter[] qs, Map<String, Object> values) {
        for (QFilter q : qs == null ? new QFilter[0] : qs) {
            if (!test(q, values)) {
                return false;
            }
        }
        return true;
    }

    private static Map<String, Object> props(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String)kv[i], kv[i + 1]);
        }
        return m;
    }

    // ---- function permission checks ----

    @Override
    public int checkFunctionPermission(long userId, long orgId, String entityNum, String permItemId) {
        return hasPerm(userId, DIM_ORG, orgId, null, entityNum, permItemId) ? 1 : 0;
    }

    @Override
    public int checkFuncPermByDim(long userId, long dimObjId, String entityNum, String permItemId, String dimType) {
        return hasPerm(userId, dimType, dimObjId, null, entityNum, permItemId) ? 1 : 0;
    }

    @Override
    public boolean hasNewPermission(long userId, String entityNum) {
        return hasPerm(userId, null, null, null, entityNum, ITEM_NEW);
    }

    @Override
    public boolean hasNewPermission(long userId, String appId, String entityNum) {
        return hasPerm(userId, null, null, appId, entityNum, ITEM_NEW);
    }

    @Override
    public boolean hasSpecificPerm(long userId, String entityNum, String permItemId) {
        return hasPerm(userId, null, null, null, entityNum, permItemId);
    }

    @Override
    public boolean hasSpecificPerm(long userId, String appId, String entityNum, String permItemId) {
        return hasPerm(userId, null, null, appId, entityNum, permItemId);
    }

    @Override
    public boolean hasSpecificPerm(long userId, String orgViewType, String appId, String entityNum, String permItemId) {
        return hasPerm(userId, DIM_ORG, null, appId, entityNum, permItemId);
    }

    @Override
    public boolean hasViewPermission(long userId, String entityNum) {
        return hasPerm(userId, null, null, null, entityNum, ITEM_VIEW);
    }

    @Override
    public boolean hasViewPermission(long userId, String appId, String entityNum) {
        return hasPerm(userId, null, null, appId, entityNum, ITEM_VIEW);
    }

    @Override
    public boolean isBindingAddNewPerm(String entityNum) {
        return boundItems(entityNum).contains(ITEM_NEW);
    }

    @Override
    public boolean isBindingViewPerm(String entityNum) {
        return boundItems(entityNum).contains(ITEM_VIEW);
    }

    @Override
    public boolean hasBindingFunctionPerm(String entityNum) {
        return !boundItems(entityNum).isEmpty();
    }

    @Override
    public boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        return hasPerm(userId, null, null, appId, entityNum, permItemId);
    }

    @Override
    public PermResult checkPermission(CheckPermissionReq req) {
        if (req.getUserId() == null || blank(req.getEntityNum()) || blank(req.getPermItemId())) {
            return new PermResult(false, "userId, entityNum and permItemId are required");
        }
        boolean ok = hasPerm(req.getUserId(), req.getDimType(), req.getDimObjId(), req.getAppId(), req.getEntityNum(),
            req.getPermItemId());
        return new PermResult(ok, ok ? "" : "no permission");
    }

    @Override
    public int checkPermission(Long userId, Long orgId, String appId, String entityNum, String permItemId) {
        return hasPerm(userId, DIM_ORG, orgId, appId, entityNum, permItemId) ? 1 : 0;
    }

    @Override
    public int checkPermission(Long userId, Long orgId, String orgViewType, String appId, String entityNum,
        String permItemId) {
        return hasPerm(userId, DIM_ORG, orgId, appId, entityNum, permItemId) ? 1 : 0;
    }

    @Override
    public int checkPermission(Long userId, Map<Long, String> orgIdViewTypeMap, String appId, String entityNum,
        String permItemId) {
        for (Long orgId : orgIdViewTypeMap.keySet()) {
            if (!hasPerm(userId, DIM_ORG, orgId, appId, entityNum, permItemId)) {
                return 0;
            }
        }
        return orgIdViewTypeMap.isEmpty() ? 0 : 1;
    }

    @Override
    public int checkPermission(Long userId, String dimType, List<Long> dimObjIds, String appId, String entityNum,
        String permItemId) {
        for (Long id : dimObjIds) {
            if (!hasPerm(userId, dimType, id, appId, entityNum, permItemId)) {
                return 0;
            }
        }
        return dimObjIds.isEmpty() ? 0 : 1;
    }

    @Override
    public int checkPermission(long userId, String dimType, long dimObjId, String appId, String entityNum,
        String permItemId) {
        return hasPerm(userId, dimType, dimObjId, appId, entityNum, permItemId) ? 1 : 0;
    }

    @Override
    public Map<String, Boolean> checkMultiPermItemInfos(long userId, String appId, String formNum, Set<String> items) {
        Map<String, Boolean> result = new LinkedHashMap<>();
        for (String item : items) {
            result.put(item, hasPerm(userId, null, null, appId, formNum, item));
        }
        return result;
    }

    @Override
    public Map<String, Boolean> checkMultiPermItemInfos(long userId, String formNum, Set<String> items,
        boolean needCheckMenuApp) {
        Map<String, Boolean> result = checkMultiPermItemInfos(userId, (String)null, formNum, items);
        if (needCheckMenuApp) {
            // the form must also sit in an app the user may use
            boolean inApp = false;
            for (String app : entityApps.getOrDefault(formNum, Collections.emptyList())) {
                inApp |= checkUserBizApp(userId, app);
            }
            if (!inApp && entityApps.containsKey(formNum)) {
                result.replaceAll((k, v) -> false);
            }
        }
        return result;
    }

    @Override
    public Map<String, Boolean> getHasPermItems(Long userId, String appId, String formNum) {
        return checkMultiPermItemInfos(userId, appId, formNum, boundItems(formNum));
    }

    @Override
    public Map<String, Boolean> getMultiPermItemInfos(long userId, String appId, String formNum) {
        return getHasPermItems(userId, appId, formNum);
    }

    @Override
    public List<String> getUserBizApps(Long userId) {
        return userAppCache.computeIfAbsent(userId, u -> {
            Set<String> apps = new TreeSet<>();
            for (Grant g : grantsOf(u)) {
                apps.add(g.app);
            }
            return new ArrayList<>(apps);
        });
    }

    @Override
    public Boolean checkUserBizApp(Long userId, String appId) {
        AppInfo app = AppMetadataCache.getAppInfo(AppMetadataCache.getAppNumberById(appId));
        return isSuperUser(userId) || app != null && app.isAllUserApp() || getUserBizApps(userId).contains(appId);
    }

    @Override
    public PermResult checkUserBizApp(CheckUserBizAppReq req) {
        if (req.getUserId() == null || blank(req.getAppId())) {
            return new PermResult(false, "userId and appId are required");
        }
        boolean ok = checkUserBizApp(req.getUserId(), req.getAppId());
        return new PermResult(ok, ok ? "" : "app not usable");
    }

    @Override
    public Set<Long> getAppUser(String appId) {
        Set<Long> result = new TreeSet<>();
        for (Long u : allUserIds()) {
            if (getUserBizApps(u).contains(appId)) {
                result.add(u);
            }
        }
        return result;
    }

    private Set<Long> allUserIds() {
        Set<Long> ids = new TreeSet<>(users.keySet());
        for (RoleAssign ra : roleAssigns) {
            ids.add(ra.userId);
        }
        for (Grant g : directGrants) {
            ids.add(g.userId);
        }
        for (Map<Long, Object[]> m : bizRoleUsers.values()) {
            ids.addAll(m.keySet());
        }
        return ids;
    }

    @Override
    public List<String> getAllNoPermMenuIdsByAppId(Long userId, String appId) {
        List<String> result = new ArrayList<>();
        AppInfo app = AppMetadataCache.getAppInfo(AppMetadataCache.getAppNumberById(appId));
        if (app == null || isSuperUser(userId)) {
            return result;
        }
        for (Map.Entry<String, String> menu : app.getMenus().entrySet()) {
            if (!hasPerm(userId, null, null, appId, menu.getValue(), ITEM_VIEW)) {
                result.add(menu.getKey());
            }
        }
        return result;
    }

    @Override
    public Map<String, Set<String>> getUserNoPermMenuByBatchApp(Long userId, Set<String> appIdSet) {
        Map<String, Set<String>> result = new LinkedHashMap<>();
        for (String app : appIdSet) {
            result.put(app, new LinkedHashSet<>(getAllNoPermMenuIdsByAppId(userId, app)));
        }
        return result;
    }

    @Override
    public String getUsableEntitiesInfo(Long userId) {
        Map<String, Set<String>> appEntities = new TreeMap<>();
        for (Grant g : grantsOf(userId)) {
            if (hasPerm(userId, null, null, g.app, g.entity, g.item)) {
                appEntities.computeIfAbsent(g.app, k -> new TreeSet<>()).add(g.entity);
            }
        }
        return JSON.toJSONString(appEntities);
    }

    @Override
    public String getUsableEntitiesInfo(GetUsableEntitiesInfoReq req) {
        JSONObject all = JSON.parseObject(getUsableEntitiesInfo(req.getUserId()));
        if (blank(req.getAppId())) {
            return all.toJSONString();
        }
        JSONObject one = new JSONObject();
        if (all.containsKey(req.getAppId())) {
            one.put(req.getAppId(), all.get(req.getAppId()));
        }
        return one.toJSONString();
    }

    @Override
    public Set<String> getAppBlackSet(Long userId) {
        Set<String> result = new TreeSet<>();
        for (Grant g : disabledOf(userId)) {
            if (blank(g.entity)) {
                result.add(g.app);
            }
        }
        return result;
    }

    // ---- orgs and dimension objects with a permission ----

    @Override
    public List<Long> getUserOrgs(long userId) {
        return new ArrayList<>(permObjs(userId, DIM_ORG, null, null, null));
    }

    @Override
    public List<Long> getAllPermissionOrgs(Long userId, String entityNum, String permItemId) {
        return new ArrayList<>(permObjs(userId, DIM_ORG, null, entityNum, permItemId));
    }

    @Override
    public List<Long> getAllPermissionOrgs(Long userId, String appId, String entityNum, String permItemId) {
        return new ArrayList<>(permObjs(userId, DIM_ORG, appId, entityNum, permItemId));
    }

    @Override
    public HasPermOrgResult getAllPermOrgs(Long userId, String appId, String entityNum, String permItemId) {
        return orgResult(userId, appId, entityNum, permItemId);
    }

    @Override
    public HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entityNum,
        String permItemId) {
        return orgResult(userId, appId, entityNum, permItemId);
    }

    @Override
    public HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entityNum,
        String permItemId, boolean mustQuery) {
        return orgResult(userId, appId, entityNum, permItemId);
    }

    @Override
    public HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entityNum,
        String permItemId, boolean mustQuery, boolean includeDisable) {
        return orgResult(userId, appId, entityNum, permItemId);
    }

    @Override
    public HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, boolean needFilterOrgView, String appId,
        String entityNum, String permItemId) {
        return orgResult(userId, appId, entityNum, permItemId);
    }

    @Override
    public HasPermOrgResult getAuthorizedBizOrg(Long userId, String orgViewType, String appId, String entityNum,
        String permItemId) {
        return orgResult(userId, appId, entityNum, permItemId);
    }

    @Override
    public HasPermOrgResult getUserHasPermOrgs(long userId) {
        return orgResult(userId, null, null, null);
    }

    @Override
    public HasPermOrgResult getUserHasPermOrgs(long userId, boolean mustQueryAll) {
        return orgResult(userId, null, null, null);
    }

    private HasPermDimObjResult dimResult(long userId, String dimType, String app, String entity, String item) {
        HasPermDimObjResult r = new HasPermDimObjResult();
        r.setDimType(dimType);
        r.setHasAllDimObjPerm(isSuperUser(userId));
        r.setHasPermDimObjs(isSuperUser(userId) ? new ArrayList<>()
            : new ArrayList<>(permObjs(userId, dimType, app, entity, item)));
        return r;
    }

    /** The dimension an entity's grants are given on (the first found), else the org dimension. */
    private String dimOf(long userId, String app, String entity) {
        for (Grant g : grantsOf(userId)) {
            if (matches(g, null, app, entity, null)) {
                return g.dimType;
            }
        }
        return DIM_ORG;
    }

    @Override
    public HasPermDimObjResult getUserHasPermDimObjs(long userId, String dimType) {
        return dimResult(userId, dimType, null, null, null);
    }

    @Override
    public HasPermDimObjResult getHasPermDimObjs(long userId, String appId, String entityNum, String permItemId) {
        return dimResult(userId, dimOf(userId, appId, entityNum), appId, entityNum, permItemId);
    }

    @Override
    public HasPermDimObjResult getHasPermDimObjs(long userId, String appId, String dimType) {
        return dimResult(userId, dimType, appId, null, null);
    }

    @Override
    public DimensionPermOrgResult getAllPermDimObj(Long userId, String appId, String entityNum, String permItemId) {
        HasPermDimObjResult d = getHasPermDimObjs(userId, appId, entityNum, permItemId);
        DimensionPermOrgResult r = new DimensionPermOrgResult();
        r.setDimType(d.getDimType());
        r.setHasAllDimObjPerm(d.isHasAllDimObjPerm());
        r.setDimObjIds(d.getHasPermDimObjs());
        return r;
    }

    // ---- administrators ----

    @Override
    public void modifyUserAsOrgAdmin(List<AdminParam> paramList) {
        for (AdminParam p : paramList) {
            if (p.getAdminType() == null && p.getOrgIds().isEmpty()) {
                admins.remove(p.getUserId());
            } else {
                admins.put(p.getUserId(), p);
            }
        }
    }

    @Override
    public boolean isSuperUser(long userId) {
        return getAdminType(userId) == AdminType.SUPER_ADMIN;
    }

    @Override
    public boolean isAdminUser(long userId) {
        return admins.containsKey(userId);
    }

    @Override
    public boolean isAdminUser(long userId, String type) {
        return getAdminType(userId) != null && getAdminType(userId).getCode().equals(type);
    }

    @Override
    public boolean isAdminUser(long userId, AdminType adminType) {
        return adminType != null && getAdminType(userId) == adminType;
    }

    @Override
    public boolean isAdminUserWithParaMap(long userId, String type, Map<String, Object> paraMap) {
        return isAdminUser(userId, type);
    }

    @Override
    public boolean isAdminUserWithParaMap(long userId, AdminType adminType, Map<String, Object> paraMap) {
        return isAdminUser(userId, adminType);
    }

    @Override
    public AdminType getAdminType(long userId) {
        AdminParam p = admins.get(userId);
        return p == null ? null : p.getAdminType() == null ? AdminType.ORG_ADMIN : AdminType.fromCode(p.getAdminType());
    }

    @Override
    public List<Long> getAdminChargeOrgs(Long adminUserId) {
        AdminParam p = admins.get(adminUserId);
        Set<Long> orgs = new LinkedHashSet<>();
        for (Long org : p == null ? Collections.<Long>emptyList() : p.getOrgIds()) {
            orgs.addAll(expand(org, p.isIncludeSub(), DIM_ORG));
        }
        return new ArrayList<>(orgs);
    }

    @Override
    public HasPermOrgResult getAdminChargeOrg(Long adminUserId, String orgViewType, boolean mustQueryAll) {
        return new HasPermOrgResult(isSuperUser(adminUserId), getAdminChargeOrgs(adminUserId));
    }

    @Override
    public HasPermOrgResult getAdminChargeOrgWithParaMap(Long adminUserId, String orgViewType, boolean mustQueryAll,
        Map<String, Object> paraMap) {
        return getAdminChargeOrg(adminUserId, orgViewType, mustQueryAll);
    }

    @Override
    public List<Long> getAdminChargeUsers(Long adminUserId) {
        List<Long> orgs = getAdminChargeOrgs(adminUserId);
        Set<Long> result = new TreeSet<>();
        for (User u : users.values()) {
            if (!Collections.disjoint(orgs, u.getDeptIds())) {
                result.add(u.getId());
            }
        }
        if (admins.containsKey(adminUserId)) {
            result.addAll(admins.get(adminUserId).getExtraUserIds());
        }
        return new ArrayList<>(result);
    }

    @Override
    public UserScopeResult getAdminChargeUser(Long adminUserId, boolean mustQueryAll) {
        UserScopeResult r = new UserScopeResult();
        r.setAllUser(isSuperUser(adminUserId));
        r.setUserIds(getAdminChargeUsers(adminUserId));
        return r;
    }

    @Override
    public UserScopeResult getAdminChargeUser(GetAdminChargeUserReq req) {
        return getAdminChargeUser(req.getAdminUserId(), req.isMustQueryAll());
    }

    @Override
    public List<Long> getAdminExtraUserWithParaMap(Long adminUserId, Map<String, Object> paraMap) {
        AdminParam p = admins.get(adminUserId);
        return p == null ? new ArrayList<>() : new ArrayList<>(p.getExtraUserIds());
    }

    @Override
    public List<Long> getUserBeyondChargeOrg(long adminUserId) {
        List<Long> orgs = getAdminChargeOrgs(adminUserId);
        List<Long> result = new ArrayList<>();
        for (Long uid : getAdminExtraUserWithParaMap(adminUserId, null)) {
            User u = users.get(uid);
            if (u == null || Collections.disjoint(orgs, u.getDeptIds())) {
                result.add(uid);
            }
        }
        return result;
    }

    @Override
    public List<String> getAdminChargeApps(Long adminUserId) {
        AdminParam p = admins.get(adminUserId);
        return p == null ? new ArrayList<>() : new ArrayList<>(p.getAppIds());
    }

    @Override
    public List<String> getAdminChargeApps(Long adminUserId, Map<String, Object> paraMap) {
        return getAdminChargeApps(adminUserId);
    }

    @Override
    public AdminAppResult getAdminApps(Long userId) {
        return getAdminApps(userId, false);
    }

    @Override
    public AdminAppResult getAdminApps(Long userId, boolean returnExtAppId) {
        AdminAppResult r = new AdminAppResult();
        r.setAllApp(isSuperUser(userId));
        List<String> apps = getAdminChargeApps(userId);
        if (returnExtAppId) {
            for (AppInfo app : AppMetadataCache.getAll()) {
                if (app.getMasterId() != null && apps.contains(app.getMasterId()) && !apps.contains(app.getId())) {
                    apps.add(app.getId());
                }
            }
        }
        r.setAppIds(apps);
        return r;
    }

    @Override
    public boolean hasEnableOldAdmin() {
        if (enableOldAdmin == null) {
            enableOldAdmin = Boolean.getBoolean("permission.enableOldAdmin");
        }
        return enableOldAdmin;
    }

    @Override
    public boolean clearHasEnableOldAdmin() {
        enableOldAdmin = null;
        return true;
    }

    // ---- roles and their assignment ----

    @Override
    public boolean newRole(RoleInfo role, StringBuilder info) {
        if (blank(role.getNumber())) {
            return fail(info, "role number is blank");
        }
        for (RoleInfo r : roles.values()) {
            if (r.getNumber().equals(role.getNumber())) {
                return fail(info, "role number " + role.getNumber() + " exists");
            }
        }
        if (blank(role.getId())) {
            role.setId(String.valueOf(newId()));
        }
        roles.put(role.getId(), role);
        return true;
    }

    @Override
    public boolean modifyRole(RoleInfo role, StringBuilder info) {
        if (role.getId() == null || !roles.containsKey(role.getId())) {
            return fail(info, "role " + role.getId() + " not found");
        }
        roles.put(role.getId(), role);
        return true;
    }

    @Override
    public boolean deleteRole(RoleInfo role, StringBuilder info) {
        if (role.getId() == null || roles.remove(role.getId()) == null) {
            return fail(info, "role " + role.getId() + " not found");
        }
        rolePerms.remove(role.getId());
        roleDataRules.remove(role.getId());
        roleAssigns.removeIf(ra -> ra.roleId.equals(role.getId()));
        userAppCache.clear();
        writeRolePerm(role.getId());
        return true;
    }

    @Override
    public RoleInfo[] queryRoles(QFilter q) {
        List<RoleInfo> result = new ArrayList<>();
        for (RoleInfo r : roles.values()) {
            if (test(q, props("id", r.getId(), "number", r.getNumber(), "name", r.getName()))) {
                result.add(r);
            }
        }
        return result.toArray(new RoleInfo[0]);
    }

    @Override
    public RoleInfo getRoleInfos(String roleId) {
        return roles.get(roleId);
    }

    @Override
    public boolean roleAssignFuncPerm(String roleId, Map<String, Map<String, List<String>>> appEntityPermItemMap,
        boolean addOrRemove, StringBuilder info) {
        if (!roles.containsKey(roleId)) {
            return fail(info, "role " + roleId + " not found");
        }
        Set<String> perms = rolePerms.computeIfAbsent(roleId, k -> new LinkedHashSet<>());
        for (String key : flatten(appEntityPermItemMap)) {
            if (addOrRemove) {
                perms.add(key);
            } else {
                perms.remove(key);
            }
        }
        userAppCache.clear();
        writeRolePerm(roleId);
        return true;
    }

    /** Keeps a role's function permissions in perm_roleperm as well, where a role's rights are read as data. */
    private void writeRolePerm(String roleId) {
        MainEntityType type = EntityMetadataCache.getDataEntityType("perm_roleperm");
        List<Object> old = new ArrayList<>();
        for (DynamicObject row : ORM.create().query("perm_roleperm", "id", new QFilter[] {new QFilter("roleid", "=", roleId)})) {
            old.add(row.get("id"));
        }
        BusinessDataWriter.delete(type, old.toArray());
        if (!roles.containsKey(roleId)) {
            return;
        }
        DynamicObject obj = new DynamicObject(type);
        obj.set("roleid", roleId);
        for (String p : rolePerms.getOrDefault(roleId, Collections.emptySet())) {
            String[] a = p.split("\\|", -1);
            DynamicObject row = obj.getDynamicObjectCollection("roleperm").addNew();
            row.set("bizapp", a[0]);
            row.set("entity", a[1]);
            row.set("entityname", EntityMetadataCache.exists(a[1])
                ? EntityMetadataCache.getDataEntityType(a[1]).getDisplayName().getLocaleValue() : a[1]);
            row.set("permitem", a[2]);
        }
        BusinessDataWriter.save(type, new Object[] {obj});
    }

    private static List<String> flatten(Map<String, Map<String, List<String>>> appEntityPermItemMap) {
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, Map<String, List<String>>> app : appEntityPermItemMap.entrySet()) {
            for (Map.Entry<String, List<String>> ent : app.getValue().entrySet()) {
                for (String item : ent.getValue()) {
                    keys.add(app.getKey() + "|" + ent.getKey() + "|" + item);
                }
            }
        }
        return keys;
    }

    private boolean assign(RoleAssign ra, boolean add) {
        if (!roles.containsKey(ra.roleId)) {
            return false;
        }
        roleAssigns.removeIf(ra::same);
        if (add) {
            roleAssigns.add(ra);
        }
        userAppCache.remove(ra.userId);
        return true;
    }

    private static boolean sub(Map<Long, Boolean> info, Long dimObjId) {
        return info != null && Boolean.TRUE.equals(info.get(dimObjId));
    }

    @Override
    public boolean roleAssignOrgUser(String roleId, String dimType, Map<Long, List<Long>> assignInfo,
        Map<Long, Boolean> dimObjInfo, boolean ifAdd) {
        boolean ok = roles.containsKey(roleId);
        for (Map.Entry<Long, List<Long>> e : assignInfo.entrySet()) {
            for (Long userId : e.getValue()) {
                ok &= assign(new RoleAssign(roleId, userId, dimType, e.getKey(), sub(dimObjInfo, e.getKey())), ifAdd);
            }
        }
        return ok;
    }

    /** assignInfo: dimension object -> {user id, include subordinates (optional)} */
    @Override
    public boolean roleAssignOrgUser(String roleId, Map<Long, List<Object[]>> assignInfo, String dimType,
        Map<Long, Boolean> dimObjInfo, boolean ifAdd) {
        boolean ok = roles.containsKey(roleId);
        for (Map.Entry<Long, List<Object[]>> e : assignInfo.entrySet()) {
            for (Object[] a : e.getValue()) {
                boolean inc = a.length > 1 ? Boolean.TRUE.equals(a[1]) : sub(dimObjInfo, e.getKey());
                ok &= assign(new RoleAssign(roleId, ((Number)a[0]).longValue(), dimType, e.getKey(), inc), ifAdd);
            }
        }
        return ok;
    }

    @Override
    public boolean roleAssignUserOrg(String roleId, String dimType, Map<Long, List<Long>> assignInfo,
        Map<Long, Boolean> dimObjInfo, boolean ifAdd) {
        boolean ok = roles.containsKey(roleId);
        for (Map.Entry<Long, List<Long>> e : assignInfo.entrySet()) {
            for (Long obj : e.getValue()) {
                ok &= assign(new RoleAssign(roleId, e.getKey(), dimType, obj, sub(dimObjInfo, obj)), ifAdd);
            }
        }
        return ok;
    }

    /** assignInfo: user -> {dimension object id, include subordinates (optional)} */
    @Override
    public boolean roleAssignUserOrg(String roleId, Map<Long, List<Object[]>> assignInfo, String dimType,
        Map<Long, Boolean> dimObjInfo, boolean ifAdd) {
        boolean ok = roles.containsKey(roleId);
        for (Map.Entry<Long, List<Object[]>> e : assignInfo.entrySet()) {
            for (Object[] a : e.getValue()) {
                long obj = ((Number)a[0]).longValue();
                boolean inc = a.length > 1 ? Boolean.TRUE.equals(a[1]) : sub(dimObjInfo, obj);
                ok &= assign(new RoleAssign(roleId, e.getKey(), dimType, obj, inc), ifAdd);
            }
        }
        return ok;
    }

    @Override
    public boolean userAssignRole(Long userId, String dimType, Map<Long, List<String>> assignInfo,
        Map<Long, Boolean> orgInfo, boolean ifAdd) {
        boolean ok = true;
        for (Map.Entry<Long, List<String>> e : assignInfo.entrySet()) {
            for (String roleId : e.getValue()) {
                ok &= assign(new RoleAssign(roleId, userId, dimType, e.getKey(), sub(orgInfo, e.getKey())), ifAdd);
            }
        }
        return ok;
    }

    /** assignInfo: dimension object -> {role id, include subordinates (optional)} */
    @Override
    public boolean userAssignRole(Long userId, Map<Long, List<Object[]>> assignInfo, String dimType,
        Map<Long, Boolean> orgInfo, boolean ifAdd) {
        boolean ok = true;
        for (Map.Entry<Long, List<Object[]>> e : assignInfo.entrySet()) {
            for (Object[] a : e.getValue()) {
                boolean inc = a.length > 1 ? Boolean.TRUE.equals(a[1]) : sub(orgInfo, e.getKey());
                ok &= assign(new RoleAssign((String)a[0], userId, dimType, e.getKey(), inc), ifAdd);
            }
        }
        return ok;
    }

    private PermResult logged(boolean ok, String what, PermLogReq log) {
        if (log != null) {
            permLog.add(log.getOpName() + ": " + what + (ok ? "" : " (failed)"));
        }
        return new PermResult(ok, ok ? "" : what + " failed");
    }

    @Override
    public PermResult roleAssignUserDim(List<RoleAssignUserDimReq> reqList, PermLogReq permLogReq) {
        boolean ok = !reqList.isEmpty();
        for (RoleAssignUserDimReq r : reqList) {
            ok &= assign(new RoleAssign(r.getRoleId(), r.getUserId(), r.getDimType(), r.getDimObjId(),
                r.isIncludeSub()), !r.isRemove());
        }
        return logged(ok, "role assign user dimension x" + reqList.size(), permLogReq);
    }

    @Override
    public PermResult userAssignDimRole(List<UserAssignDimRoleReq> reqList, PermLogReq permLogReq) {
        boolean ok = !reqList.isEmpty();
        for (UserAssignDimRoleReq r : reqList) {
            ok &= assign(new RoleAssign(r.getRoleId(), r.getUserId(), r.getDimType(), r.getDimObjId(),
                r.isIncludeSub()), !r.isRemove());
        }
        return logged(ok, "user assign dimension role x" + reqList.size(), permLogReq);
    }

    @Override
    public List<Long> getUsersByRoleID(String roleId) {
        Set<Long> result = new TreeSet<>();
        for (RoleAssign ra : roleAssigns) {
            if (ra.roleId.equals(roleId)) {
                result.add(ra.userId);
            }
        }
        return new ArrayList<>(result);
    }

    @Override
    public List<Long> getUsersByRoleNum(String roleNum) {
        for (RoleInfo r : roles.values()) {
            if (r.getNumber().equals(roleNum)) {
                return getUsersByRoleID(r.getId());
            }
        }
        return new ArrayList<>();
    }

    @Override
    public Set<String> getRolesByUser(Long userId) {
        Set<String> result = new LinkedHashSet<>();
        for (RoleAssign ra : roleAssigns) {
            if (ra.userId == userId) {
                result.add(ra.roleId);
            }
        }
        return result;
    }

    @Override
    public Map<String, List<String>> getAppEntityByRoleSet(Set<String> roleIdSet) {
        Map<String, List<String>> result = new TreeMap<>();
        for (String roleId : roleIdSet) {
            for (String p : rolePerms.getOrDefault(roleId, Collections.emptySet())) {
                String[] a = p.split("\\|", -1);
                List<String> ents = result.computeIfAbsent(a[0], k -> new ArrayList<>());
                if (!ents.contains(a[1])) {
                    ents.add(a[1]);
                }
            }
        }
        return result;
    }

    private boolean directGrant(Long userId, String dimType, Collection<Long> dimObjIds,
        Map<String, Map<String, List<String>>> map, boolean add, boolean includeSub, List<Grant> store) {
        if (userId == null || dimObjIds.isEmpty() || map.isEmpty()) {
            return false;
        }
        for (Long obj : dimObjIds) {
            for (String key : flatten(map)) {
                String[] a = key.split("\\|", -1);
                Grant g = new Grant(userId, dimType, obj, includeSub, a[0], a[1], a[2]);
                store.removeIf(x -> x.key().equals(g.key()));
                if (add) {
                    store.add(g);
                }
            }
        }
        userAppCache.remove(userId);
        return true;
    }

    @Override
    public boolean userDirectAssignPerm(Long userId, String dimType, Long dimObjId,
        Map<String, Map<String, List<String>>> map, boolean addOrRemove, boolean isIncludeSub) {
        return directGrant(userId, dimType, Collections.singletonList(dimObjId), map, addOrRemove, isIncludeSub,
            directGrants);
    }

    @Override
    public PermResult userDirectAssignPerm(UserDirectAssignReq req) {
        boolean ok = req.getDimObjId() != null && userDirectAssignPerm(req.getUserId(), req.getDimType(),
            req.getDimObjId(), req.getAppEntityPermItemMap(), !req.isRemove(), req.isIncludeSub());
        return new PermResult(ok, ok ? "" : "user, dimension object and permissions are required");
    }

    @Override
    public boolean userDisFuncPerm(Long userId, String dimType, List<Long> dimObjIds,
        Map<String, Map<String, List<String>>> map, boolean addOrRemove) {
        return directGrant(userId, dimType, dimObjIds, map, addOrRemove, false, disGrants);
    }

    private void copy(long src, long target, boolean userPerm, boolean role, boolean bizRole, boolean disPerm,
        StringBuilder msg) {
        int n = 0;
        if (userPerm) {
            for (Grant g : new ArrayList<>(directGrants)) {
                if (g.userId == src) {
                    directGrants.add(new Grant(target, g.dimType, g.dimObjId, g.includeSub, g.app, g.entity, g.item));
                    n++;
                }
            }
        }
        if (role) {
            for (RoleAssign ra : new ArrayList<>(roleAssigns)) {
                if (ra.userId == src) {
                    n += assign(new RoleAssign(ra.roleId, target, ra.dimType, ra.dimObjId, ra.includeSub), true) ? 1 : 0;
                }
            }
        }
        if (bizRole) {
            for (Map<Long, Object[]> m : bizRoleUsers.values()) {
                if (m.containsKey(src)) {
                    m.put(target, m.get(src));
                    n++;
                }
            }
        }
        if (disPerm) {
            for (Grant g : new ArrayList<>(disGrants)) {
                if (g.userId == src) {
                    disGrants.add(new Grant(target, g.dimType, g.dimObjId, g.includeSub, g.app, g.entity, g.item));
                    n++;
                }
            }
        }
        userAppCache.remove(target);
        if (msg != null) {
            msg.append(target).append(": ").append(n).append(" copied;");
        }
    }

    @Override
    public void copyUserPermission(long src, long target, boolean userPerm, boolean role, boolean disPerm) {
        copy(src, target, userPerm, role, false, disPerm, null);
    }

    @Override
    public void copyUserPermission(long src, long target, boolean userPerm, boolean role, boolean disPerm,
        StringBuilder msg) {
        copy(src, target, userPerm, role, false, disPerm, msg);
    }

    @Override
    public void copyUserPermission(long src, long target, boolean userPerm, boolean role, boolean bizRole,
        boolean disPerm, StringBuilder msg) {
        copy(src, target, userPerm, role, bizRole, disPerm, msg);
    }

    @Override
    public void copyUserPermission(long src, List<Long> targets, boolean userPerm, boolean role, boolean bizRole,
        boolean disPerm, StringBuilder msg) {
        for (Long t : targets) {
            copy(src, t, userPerm, role, bizRole, disPerm, msg);
        }
    }

    // ---- business roles and user groups ----

    @Override
    public boolean newBizRole(BizRoleInfo bizRole, StringBuilder info) {
        if (blank(bizRole.getNumber())) {
            return fail(info, "business role number is blank");
        }
        for (BizRoleInfo b : bizRoles.values()) {
            if (b.getNumber().equals(bizRole.getNumber())) {
                return fail(info, "business role number " + bizRole.getNumber() + " exists");
            }
        }
        if (bizRole.getId() == null) {
            bizRole.setId(newId());
        }
        bizRoles.put(bizRole.getId(), bizRole);
        return true;
    }

    private BizRoleInfo bizRole(Long id, StringBuilder info) {
        BizRoleInfo b = id == null ? null : bizRoles.get(id);
        if (b == null) {
            fail(info, "business role " + id + " not found");
        }
        return b;
    }

    @Override
    public boolean modifyBizRole(BizRoleInfo bizRole, StringBuilder info) {
        if (bizRole(bizRole.getId(), info) == null) {
            return false;
        }
        bizRoles.put(bizRole.getId(), bizRole);
        return true;
    }

    @Override
    public boolean modifyBizRoleCommRoles(Long bizRoleId, List<BizRoleInfo.CommonRole> list, StringBuilder info) {
        BizRoleInfo b = bizRole(bizRoleId, info);
        for (BizRoleInfo.CommonRole cr : list) {
            if (!roles.containsKey(cr.getRoleId())) {
                return fail(info, "role " + cr.getRoleId() + " not found");
            }
        }
        if (b != null) {
            b.setCommonRoles(new ArrayList<>(list));
        }
        return b != null;
    }

    @Override
    public boolean modifyBizRoleOrgs(Long bizRoleId, List<BizRoleInfo.BizRoleOrg> list, StringBuilder info) {
        BizRoleInfo b = bizRole(bizRoleId, info);
        if (b != null) {
            b.setOrgs(new ArrayList<>(list));
        }
        return b != null;
    }

    @Override
    public boolean bizRoleAssignFuncPerm(Long bizRoleId, List<BizRoleInfo.BizRolePerm> list, boolean add,
        StringBuilder info) {
        BizRoleInfo b = bizRole(bizRoleId, info);
        if (b != null) {
            b.getPerms().removeAll(list);
            if (add) {
                b.getPerms().addAll(list);
            }
            userAppCache.clear();
        }
        return b != null;
    }

    @Override
    public boolean bizRoleDisFuncPerm(Long bizRoleId, List<BizRoleInfo.BizRoleDisPerm> list, boolean add,
        StringBuilder info) {
        BizRoleInfo b = bizRole(bizRoleId, info);
        if (b != null) {
            b.getDisPerms().removeAll(list);
            if (add) {
                b.getDisPerms().addAll(list);
            }
        }
        return b != null;
    }

    @Override
    public boolean userBundleBizRole(Long userId, Map<Long, Object[]> assignInfo, StringBuilder info) {
        for (Long id : assignInfo.keySet()) {
            if (bizRole(id, info) == null) {
                return false;
            }
        }
        for (Map.Entry<Long, Object[]> e : assignInfo.entrySet()) {
            bizRoleUsers.computeIfAbsent(e.getKey(), k -> new LinkedHashMap<>()).put(userId, e.getValue());
        }
        userAppCache.remove(userId);
        return true;
    }

    @Override
    public boolean userUnBundleBizRole(Long userId, Set<Long> bizRoleIds, StringBuilder info) {
        boolean any = false;
        for (Long id : bizRoleIds) {
            any |= bizRoleUsers.getOrDefault(id, new HashMap<>()).remove(userId) != null;
        }
        userAppCache.remove(userId);
        return any || fail(info, "user " + userId + " has none of these business roles");
    }

    @Override
    public boolean bizRoleBundleUser(Long bizRoleId, Map<Long, Object[]> assignInfo, StringBuilder info) {
        if (bizRole(bizRoleId, info) == null) {
            return false;
        }
        bizRoleUsers.computeIfAbsent(bizRoleId, k -> new LinkedHashMap<>()).putAll(assignInfo);
        userAppCache.clear();
        return true;
    }

    @Override
    public boolean bizRoleUnBundleUser(Long bizRoleId, Set<Long> userIds, StringBuilder info) {
        if (bizRole(bizRoleId, info) == null) {
            return false;
        }
        bizRoleUsers.getOrDefault(bizRoleId, new HashMap<>()).keySet().removeAll(userIds);
        userAppCache.clear();
        return true;
    }

    @Override
    public boolean clearBizRoleUserBundingByBizRoleId(Long bizRoleId, StringBuilder info) {
        return bizRoleUnBundleUser(bizRoleId, new HashSet<>(getUsersByBizRoleID(bizRoleId)), info);
    }

    @Override
    public boolean clearBizRoleUserBundingByUserId(Long userId, StringBuilder info) {
        return userUnBundleBizRole(userId, new HashSet<>(getBizRolesByUserID(userId)), info);
    }

    @Override
    public boolean delBizRoleById(Long bizRoleId, StringBuilder info) {
        if (bizRole(bizRoleId, info) == null) {
            return false;
        }
        bizRoles.remove(bizRoleId);
        bizRoleUsers.remove(bizRoleId);
        userAppCache.clear();
        return true;
    }

    @Override
    public boolean delBizRoleByNum(String number, StringBuilder info) {
        for (BizRoleInfo b : bizRoles.values()) {
            if (b.getNumber().equals(number)) {
                return delBizRoleById(b.getId(), info);
            }
        }
        return fail(info, "business role " + number + " not found");
    }

    @Override
    public BizRoleInfo[] queryBizRoles(QFilter q) {
        List<BizRoleInfo> result = new ArrayList<>();
        for (BizRoleInfo b : bizRoles.values()) {
            if (test(q, props("id", b.getId(), "number", b.getNumber(), "name", b.getName()))) {
                result.add(b);
            }
        }
        return result.toArray(new BizRoleInfo[0]);
    }

    @Override
    public BizRoleInfo getBizRoleInfoById(Long bizRoleId) {
        return bizRoles.get(bizRoleId);
    }

    @Override
    public List<BizRoleInfo.BizRolePerm> getBizRolePermByBizRoleId(Long bizRoleId) {
        BizRoleInfo b = bizRoles.get(bizRoleId);
        return b == null ? new ArrayList<>() : new ArrayList<>(b.getPerms());
    }

    @Override
    public List<BizRoleInfo.BizRoleDisPerm> getBizRoleDisPermByBizRoleId(Long bizRoleId) {
        BizRoleInfo b = bizRoles.get(bizRoleId);
        return b == null ? new ArrayList<>() : new ArrayList<>(b.getDisPerms());
    }

    @Override
    public List<Long> getUsersByBizRoleID(Long bizRoleId) {
        return new ArrayList<>(bizRoleUsers.getOrDefault(bizRoleId, new HashMap<>()).keySet());
    }

    @Override
    public List<Long> getUsersByBizRoleNum(String bizRoleNum) {
        for (BizRoleInfo b : bizRoles.values()) {
            if (b.getNumber().equals(bizRoleNum)) {
                return getUsersByBizRoleID(b.getId());
            }
        }
        return new ArrayList<>();
    }

    @Override
    public List<Long> getBizRolesByUserID(Long userId) {
        List<Long> result = new ArrayList<>();
        for (Map.Entry<Long, Map<Long, Object[]>> e : bizRoleUsers.entrySet()) {
            if (e.getValue().containsKey(userId)) {
                result.add(e.getKey());
            }
        }
        return result;
    }

    @Override
    public PermResult userAssignUserGroup(UserAssignUserGroupReq req) {
        if (req.getUserId() == null || req.getUserGroupIds() == null || req.getUserGroupIds().isEmpty()) {
            return new PermResult(false, "user and user groups are required");
        }
        for (Long g : req.getUserGroupIds()) {
            groupUsers.computeIfAbsent(g, k -> new TreeSet<>()).add(req.getUserId());
        }
        return new PermResult(true, "");
    }

    @Override
    public PermResult userAssignUserGroupWithPermLog(List<UserAssignUserGroupReq> reqList, PermLogReq permLogReq) {
        boolean ok = !reqList.isEmpty();
        for (UserAssignUserGroupReq r : reqList) {
            ok &= userAssignUserGroup(r).isSuccess();
        }
        return logged(ok, "user assign user group x" + reqList.size(), permLogReq);
    }

    @Override
    public PermResult userGroupsAssignUser(UserGroupAssignUserReq req) {
        if (req.getUserGroupId() == null || req.getUserIds() == null || req.getUserIds().isEmpty()) {
            return new PermResult(false, "user group and users are required");
        }
        groupUsers.computeIfAbsent(req.getUserGroupId(), k -> new TreeSet<>()).addAll(req.getUserIds());
        return new PermResult(true, "");
    }

    @Override
    public PermResult userGroupsAssignUserWithPermLog(List<UserGroupAssignUserReq> reqList, PermLogReq permLogReq) {
        boolean ok = !reqList.isEmpty();
        for (UserGroupAssignUserReq r : reqList) {
            ok &= userGroupsAssignUser(r).isSuccess();
        }
        return logged(ok, "user group assign users x" + reqList.size(), permLogReq);
    }

    @Override
    public Map<Long, Set<Long>> getGrpIdUIdSetMap(Set<Long> usrGrpIdSet) {
        Map<Long, Set<Long>> result = new LinkedHashMap<>();
        for (Long g : usrGrpIdSet) {
            result.put(g, new TreeSet<>(groupUsers.getOrDefault(g, Collections.emptySet())));
        }
        return result;
    }

    @Override
    public Map<Long, Set<Long>> getUIdGrpIdSetMap(Set<Long> userIdSet) {
        Map<Long, Set<Long>> result = new LinkedHashMap<>();
        for (Long u : userIdSet) {
            Set<Long> groups = new TreeSet<>();
            for (Map.Entry<Long, Set<Long>> e : groupUsers.entrySet()) {
                if (e.getValue().contains(u)) {
                    groups.add(e.getKey());
                }
            }
            result.put(u, groups);
        }
        return result;
    }

    // ---- users and business partners ----

    @Override
    public boolean createUser(User user, StringBuilder errorInfo) {
        if (blank(user.getNumber()) || blank(user.getName())) {
            return fail(errorInfo, "user number and name are required");
        }
        for (User u : users.values()) {
            if (u.getNumber().equals(user.getNumber())) {
                return fail(errorInfo, "user number " + user.getNumber() + " exists");
            }
        }
        if (user.getId() == null) {
            user.setId(newId());
        }
        users.put(user.getId(), user);
        return true;
    }

    @Override
    public boolean modifyUser(User user, StringBuilder errorInfo) {
        if (user.getId() == null || !users.containsKey(user.getId())) {
            return fail(errorInfo, "user " + user.getId() + " not found");
        }
        users.put(user.getId(), user);
        return true;
    }

    @Override
    public boolean deleteUser(List<Long> ids, StringBuilder errorInfo) {
        if (ids == null || ids.isEmpty()) {
            return fail(errorInfo, "no user ids");
        }
        boolean all = true;
        for (Long id : ids) {
            all &= users.remove(id) != null || fail(errorInfo, "user " + id + " not found;");
        }
        deleteUserPermission(ids, null);
        return all;
    }

    @Override
    public boolean deleteUserPermission(List<Long> userIds, StringBuilder errorInfo) {
        if (userIds == null || userIds.isEmpty()) {
            return fail(errorInfo, "no user ids");
        }
        roleAssigns.removeIf(ra -> userIds.contains(ra.userId));
        directGrants.removeIf(g -> userIds.contains(g.userId));
        disGrants.removeIf(g -> userIds.contains(g.userId));
        for (Map<Long, Object[]> m : bizRoleUsers.values()) {
            m.keySet().removeAll(userIds);
        }
        userIds.forEach(userAppCache::remove);
        return true;
    }

    @Override
    public User queryUser(Long id, StringBuilder errorInfo) {
        User u = users.get(id);
        if (u == null) {
            fail(errorInfo, "user " + id + " not found");
        }
        return u;
    }

    @Override
    public boolean createBizpartner(Bizpartner bp, StringBuilder errorInfo) {
        if (blank(bp.getNumber()) || blank(bp.getName())) {
            return fail(errorInfo, "business partner number and name are required");
        }
        for (Bizpartner b : bizpartners.values()) {
            if (b.getNumber().equals(bp.getNumber())) {
                return fail(errorInfo, "business partner number " + bp.getNumber() + " exists");
            }
        }
        if (bp.getId() == null) {
            bp.setId(newId());
        }
        bizpartners.put(bp.getId(), bp);
        return true;
    }

    @Override
    public boolean modifyBizpartner(Bizpartner bp, StringBuilder errorInfo) {
        if (bp.getId() == null || !bizpartners.containsKey(bp.getId())) {
            return fail(errorInfo, "business partner " + bp.getId() + " not found");
        }
        bizpartners.put(bp.getId(), bp);
        return true;
    }

    @Override
    public boolean deleteBizpartner(List<Long> ids, StringBuilder errorInfo) {
        if (ids == null || ids.isEmpty()) {
            return fail(errorInfo, "no business partner ids");
        }
        for (BizpartnerUser bu : bizpartnerUsers.values()) {
            if (ids.contains(bu.getBizpartnerId())) {
                return fail(errorInfo, "business partner " + bu.getBizpartnerId() + " still has users");
            }
        }
        boolean all = true;
        for (Long id : ids) {
            all &= bizpartners.remove(id) != null || fail(errorInfo, "business partner " + id + " not found;");
        }
        return all;
    }

    @Override
    public Bizpartner queryBizpartner(Long id, StringBuilder errorInfo) {
        Bizpartner b = bizpartners.get(id);
        if (b == null) {
            fail(errorInfo, "business partner " + id + " not found");
        }
        return b;
    }

    @Override
    public boolean createBizpartnerUser(BizpartnerUser bu, StringBuilder errorInfo) {
        if (!bizpartners.containsKey(bu.getBizpartnerId()) || !users.containsKey(bu.getUserId())) {
            return fail(errorInfo, "business partner and user must exist");
        }
        if (bu.getId() == null) {
            bu.setId(newId());
        }
        bizpartnerUsers.put(bu.getId(), bu);
        return true;
    }

    @Override
    public boolean modifyBizpartnerUser(BizpartnerUser bu, StringBuilder errorInfo) {
        if (bu.getId() == null || !bizpartnerUsers.containsKey(bu.getId())) {
            return fail(errorInfo, "business partner user " + bu.getId() + " not found");
        }
        if (!bizpartners.containsKey(bu.getBizpartnerId()) || !users.containsKey(bu.getUserId())) {
            return fail(errorInfo, "business partner and user must exist");
        }
        bizpartnerUsers.put(bu.getId(), bu);
        return true;
    }

    @Override
    public boolean deleteBizpartnerUser(List<Long> ids, StringBuilder errorInfo) {
        if (ids == null || ids.isEmpty()) {
            return fail(errorInfo, "no business partner user ids");
        }
        boolean all = true;
        for (Long id : ids) {
            all &= bizpartnerUsers.remove(id) != null || fail(errorInfo, "business partner user " + id + " not found;");
        }
        return all;
    }

    @Override
    public BizpartnerUser queryBizpartnerUser(Long id, StringBuilder errorInfo) {
        BizpartnerUser b = bizpartnerUsers.get(id);
        if (b == null) {
            fail(errorInfo, "business partner user " + id + " not found");
        }
        return b;
    }

    // ---- data rules ----

    /** Who the stand-in's filter builder asks about users: the request context and the users kept here. */
    private final IUserService userService = new IUserService() {
        @Override
        public long getCurrentUserId() {
            return RequestContext.get().getCurrUserId();
        }

        @Override
        public List<Long> getUserDepartments(long userId) {
            User u = users.get(userId);
            return u == null ? new ArrayList<>() : u.getDeptIds();
        }
    };

    /** A rule's filter-grid text as a QFilter on its entity. */
    private QFilter ruleFilter(String entityNum, String ruleJson) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNum);
        FilterBuilder builder = new FilterBuilder(type, JSON.parseObject(ruleJson, FilterCondition.class));
        builder.setTimeService(new TimeService());
        builder.setUserService(userService);
        builder.buildFilter();
        return builder.getQFilter();
    }

    @Override
    public boolean newDataRule(DataRuleInfo rule, StringBuilder info) {
        if (blank(rule.getNumber()) || blank(rule.getEntityNum()) || blank(rule.getRule())) {
            return fail(info, "data rule number, entity and rule are required");
        }
        for (DataRuleInfo r : dataRules.values()) {
            if (r.getNumber().equals(rule.getNumber()) && (rule.getId() == null || !rule.getId().equals(r.getId()))) {
                return fail(info, "data rule number " + rule.getNumber() + " exists");
            }
        }
        try {
            ruleFilter(rule.getEntityNum(), rule.getRule());
        } catch (RuntimeException e) {
            return fail(info, "data rule " + rule.getNumber() + " is not valid: " + e.getMessage());
        }
        if (rule.getId() == null) {
            rule.setId(newId());
        }
        dataRules.put(rule.getId(), rule);
        return true;
    }

    @Override
    public boolean modifyDataRule(Long oldDataRuleId, DataRuleInfo rule, StringBuilder info) {
        if (oldDataRuleId == null || !dataRules.containsKey(oldDataRuleId)) {
            return fail(info, "data rule " + oldDataRuleId + " not found");
        }
        rule.setId(oldDataRuleId);
        return newDataRule(rule, info);
    }

    @Override
    public DataRuleInfo[] queryDataRule(QFilter[] qfilter, StringBuilder info) {
        List<DataRuleInfo> result = new ArrayList<>();
        for (DataRuleInfo r : dataRules.values()) {
            if (testAll(qfilter, props("id", r.getId(), "number", r.getNumber(), "name", r.getName(), "entitynum",
                r.getEntityNum()))) {
                result.add(r);
            }
        }
        return result.toArray(new DataRuleInfo[0]);
    }

    @Override
    public boolean delDataRule(QFilter[] qfilter, StringBuilder info) {
        DataRuleInfo[] found = queryDataRule(qfilter, info);
        for (DataRuleInfo r : found) {
            dataRules.remove(r.getId());
            for (List<DataRulesInfo.Item> items : userDataRules.values()) {
                items.removeIf(i -> r.getId().equals(i.getDataRuleId()));
            }
            for (List<DataRulesInfo.Item> items : roleDataRules.values()) {
                items.removeIf(i -> r.getId().equals(i.getDataRuleId()));
            }
        }
        return found.length > 0 || fail(info, "no data rule matches");
    }

    private boolean assignRules(List<DataRulesInfo.Item> current, List<DataRulesInfo.Item> items, String mode,
        StringBuilder info) {
        for (DataRulesInfo.Item i : items) {
            if (!dataRules.containsKey(i.getDataRuleId())) {
                return fail(info, "data rule " + i.getDataRuleId() + " not found");
            }
        }
        if ("replace".equals(mode)) {
            current.clear();
            current.addAll(items);
        } else if ("add".equals(mode)) {
            current.addAll(items);
        } else if ("delete".equals(mode)) {
            for (DataRulesInfo.Item i : items) {
                current.removeIf(c -> c.getDataRuleId().equals(i.getDataRuleId())
                    && String.valueOf(c.getEntityNum()).equals(String.valueOf(i.getEntityNum())));
            }
        } else {
            return fail(info, "assign mode " + mode + " is not add, replace or delete");
        }
        return true;
    }

    @Override
    public boolean userAssignDataRules(Long userId, DataRulesInfo rules, String mode, StringBuilder info) {
        return assignRules(userDataRules.computeIfAbsent(userId, k -> new ArrayList<>()), rules.getItems(), mode, info);
    }

    @Override
    public boolean userAssignDataRules(Long userId, AssignDataRulesInfo rules, String mode, StringBuilder info) {
        return assignRules(userDataRules.computeIfAbsent(userId, k -> new ArrayList<>()), rules.getItems(), mode, info);
    }

    @Override
    public boolean roleAssignDataRules(String roleId, DataRulesInfo rules, String mode, StringBuilder info) {
        if (!roles.containsKey(roleId)) {
            return fail(info, "role " + roleId + " not found");
        }
        return assignRules(roleDataRules.computeIfAbsent(roleId, k -> new ArrayList<>()), rules.getItems(), mode, info);
    }

    @Override
    public DataRulesInfo queryUserDatatRules(Long userId) {
        DataRulesInfo r = new DataRulesInfo();
        for (DataRulesInfo.Item i : userDataRules.getOrDefault(userId, Collections.emptyList())) {
            if (i.getOrgId() == null) {
                r.getItems().add(i);
            }
        }
        return r;
    }

    @Override
    public AssignDataRulesInfo queryUserDataRules(Long userId) {
        AssignDataRulesInfo r = new AssignDataRulesInfo();
        r.getItems().addAll(userDataRules.getOrDefault(userId, Collections.emptyList()));
        return r;
    }

    @Override
    public DataRulesInfo queryRoleDatatRules(String roleId) {
        DataRulesInfo r = new DataRulesInfo();
        r.getItems().addAll(roleDataRules.getOrDefault(roleId, Collections.emptyList()));
        return r;
    }

    /** The user's own and role data rules for the entity, "or"-ed; null when none holds. */
    @Override
    public QFilter getDataRule(long userId, String appId, String entityNum, String permItemId, Long orgId) {
        List<DataRulesInfo.Item> items = new ArrayList<>(userDataRules.getOrDefault(userId, Collections.emptyList()));
        for (String roleId : getRolesByUser(userId)) {
            items.addAll(roleDataRules.getOrDefault(roleId, Collections.emptyList()));
        }
        QFilter result = null;
        Set<Long> seen = new HashSet<>();
        for (DataRulesInfo.Item i : items) {
            boolean hit = entityNum.equals(i.getEntityNum()) && (blank(appId) || blank(i.getAppId())
                || appId.equals(i.getAppId())) && (i.getPermItemId() == null || i.getPermItemId().equals(permItemId))
                && (orgId == null || i.getOrgId() == null || orgId.equals(i.getOrgId()));
            DataRuleInfo rule = dataRules.get(i.getDataRuleId());
            if (hit && rule != null && seen.add(rule.getId())) {
                QFilter q = ruleFilter(rule.getEntityNum(), rule.getRule());
                result = result == null ? q : result.or(q);
            }
        }
        return result;
    }

    @Override
    public QFilter getDataRule(long userId, String appId, String entityNum, String permItemId) {
        return getDataRule(userId, appId, entityNum, permItemId, null);
    }

    @Override
    public QFilter getDataRuleForBdProp(long userId, String appId, String entityNum, String propEntNum) {
        return getDataRule(userId, appId, propEntNum, ITEM_VIEW, null);
    }

    @Override
    public boolean matchDataRule(long userId, String appId, String entityNum, String permItemId, QFilter[] qFilters) {
        QFilter rule = getDataRule(userId, appId, entityNum, permItemId, null);
        if (rule == null) {
            return true;
        }
        List<QFilter> withRule = new ArrayList<>(Arrays.asList(qFilters));
        withRule.add(rule);
        int all = ORM.create().query(entityNum, "id", qFilters).size();
        return all > 0 && all == ORM.create().query(entityNum, "id", withRule.toArray(new QFilter[0])).size();
    }

    private static QFilter and(QFilter a, QFilter b) {
        return a == null ? b : b == null ? a : a.and(b);
    }

    @Override
    public QFilter getDataPermission(long userId, String appId, String entityNum) {
        return getDataRule(userId, appId, entityNum, ITEM_VIEW, null);
    }

    /** The entity's main org field (mainorg= of entities.txt), else "org". */
    private static String orgField(String entityNum) {
        String mainOrg = EntityMetadataCache.getDataEntityType(entityNum).getMainOrg();
        return mainOrg == null ? "org" : mainOrg;
    }

    @Override
    public QFilter getDataPermWithOrg(long userId, String appId, String entityNum) {
        QFilter org = isSuperUser(userId) ? null
            : new QFilter(orgField(entityNum), "in", new ArrayList<>(permObjs(userId, DIM_ORG, appId, entityNum, ITEM_VIEW)));
        return and(org, getDataPermission(userId, appId, entityNum));
    }

    @Override
    public QFilter getDataPermission(long userId, String appId, String entityNum, List<Long> orgIds) {
        QFilter result = null;
        for (Long orgId : orgIds) {
            if (hasPerm(userId, DIM_ORG, orgId, appId, entityNum, ITEM_VIEW)) {
                QFilter q = and(new QFilter(orgField(entityNum), "=", orgId), getDataRule(userId, appId, entityNum, ITEM_VIEW, orgId));
                result = result == null ? q : result.or(q);
            }
        }
        return result == null ? new QFilter(orgField(entityNum), "in", new ArrayList<Long>()) : result;
    }

    @Override
    public QFilter getViewPermFilter(Long userId, String appId, String entityNum) {
        return hasBindingFunctionPerm(entityNum) ? getDataPermWithOrg(userId, appId, entityNum)
            : getDataPermission(userId, appId, entityNum);
    }

    @Override
    public PermResult justDrPermLog(LogDrInfo pre, LogDrInfo after, Set<String> userIdSet, PermLogReq permLogReq) {
        Set<Long> added = new TreeSet<>(after.getDataRuleIds());
        added.removeAll(pre.getDataRuleIds());
        Set<Long> removed = new TreeSet<>(pre.getDataRuleIds());
        removed.removeAll(after.getDataRuleIds());
        String what = "data rules added " + added + " removed " + removed + " for users " + new TreeSet<>(userIdSet);
        logged(true, what, permLogReq);
        return new PermResult(true, what);
    }

    // ---- operation rules (entity perm_opruleobj: bizapp, entitytype, objenabled, its rule perm_oprule) ----

    @Override
    public DataRule getOperationRule(String appId, String entityNum, String operationType) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("entitytype.id", "=", entityNum));
        filters.add(new QFilter("objenabled", "=", "1"));
        filters.add(new QFilter("operationrule.operation_key", "=", operationType));
        if (!blank(appId)) {
            filters.add(new QFilter("bizapp.id", "=", appId));
        }
        for (DynamicObject row : ORM.create().query("perm_opruleobj",
            "id, bizapp.id, operationrule.operation_key, operationrule.rule", filters.toArray(new QFilter[0]))) {
            DataRule rule = new DataRule();
            rule.setId(row.getLong("id"));
            rule.setAppId(row.getString("bizapp.id"));
            rule.setEntityNum(entityNum);
            rule.setOperationKey(operationType);
            rule.setRule(row.getString("operationrule.rule"));
            return rule;
        }
        return null;
    }

    @Override
    public QFilter getOperationRuleFilter(Long userId, String appId, String entityNum, String operationKey,
        StringBuilder sbNotMatchTips) {
        DataRule rule = getOperationRule(appId, entityNum, operationKey);
        if (rule == null || blank(rule.getRule())) {
            return null;
        }
        if (sbNotMatchTips != null) {
            sbNotMatchTips.append("operation ").append(operationKey).append(" of ").append(entityNum)
                .append(" is limited by rule ").append(rule.getId()).append(';');
        }
        return ruleFilter(entityNum, rule.getRule());
    }

    @Override
    public QFilter getOperationRuleFilter(String appId, String entityNum, String operationKey,
        StringBuilder sbNotMatchTips) {
        return getOperationRuleFilter(RequestContext.get().getCurrUserId(), appId, entityNum, operationKey,
            sbNotMatchTips);
    }

    @Override
    public Map<Object, Boolean> checkOperationRule(Long userId, String entityNum, String operationKey,
        List<Object> pkIds, StringBuilder sbNotMatchTips) {
        Map<Object, Boolean> result = new LinkedHashMap<>();
        QFilter rule = getOperationRuleFilter(userId, null, entityNum, operationKey, null);
        Set<String> matched = new HashSet<>();
        if (rule != null && !pkIds.isEmpty()) {
            for (DynamicObject row : ORM.create().query(entityNum, "id",
                new QFilter[] {new QFilter("id", "in", pkIds), rule})) {
                matched.add(String.valueOf(row.get("id")));
            }
        }
        for (Object pk : pkIds) {
            boolean ok = rule == null || matched.contains(String.valueOf(pk));
            result.put(pk, ok);
            if (!ok && sbNotMatchTips != null) {
                sbNotMatchTips.append(pk).append(" does not meet the rule of ").append(operationKey).append(';');
            }
        }
        return result;
    }

    // ---- field control rules ----

    private Map<Long, FieldControlRule> fieldRulesByOrg(long userId, String appId, String entityNum) {
        Map<Long, FieldControlRule> result = new TreeMap<>();
        for (Map.Entry<String, FieldControlRule> e : fieldRules.entrySet()) {
            String[] k = e.getKey().split("\\|", -1);
            if (k[0].equals(String.valueOf(userId)) && k[3].equals(entityNum) && (blank(appId) || appId.equals(k[2]))) {
                FieldControlRule r = result.computeIfAbsent(Long.valueOf(k[1]), o -> new FieldControlRule());
                r.getNoReadFields().addAll(e.getValue().getNoReadFields());
                r.getNoWriteFields().addAll(e.getValue().getNoWriteFields());
            }
        }
        return result;
    }

    @Override
    public FieldControlRule getFieldControlRule(long userId, long orgId, String appId, String entityNum) {
        FieldControlRule r = fieldRulesByOrg(userId, appId, entityNum).get(orgId);
        return r == null ? new FieldControlRule() : r;
    }

    @Override
    public FieldControlRule getFieldControlRule(GetFieldControlRulesReq req) {
        return req.getOrgId() == null ? getFieldRulesSum(req.getUserId(), req.getAppId(), req.getEntityNum())
            : getFieldControlRule(req.getUserId(), req.getOrgId(), req.getAppId(), req.getEntityNum());
    }

    @Override
    public FieldControlRules getFieldControlRules(long userId, String appId, String entityNum) {
        FieldControlRules rules = new FieldControlRules();
        rules.setOrgRules(fieldRulesByOrg(userId, appId, entityNum));
        return rules;
    }

    @Override
    public PermRes<Map<String, FieldControlRule>> fieldControlRules2RuleMap(FieldControlRules2RuleReq req) {
        if (req == null || req.getFieldControlRules() == null) {
            return new PermRes<>(false, "no field control rules", null);
        }
        Map<String, FieldControlRule> map = new LinkedHashMap<>();
        for (Map.Entry<Long, FieldControlRule> e : req.getFieldControlRules().getOrgRules().entrySet()) {
            map.put(String.valueOf(e.getKey()), e.getValue());
        }
        return new PermRes<>(true, "", map);
    }

    @Override
    public Map<Long, FieldControlRule> getAllFieldControlRule(long userId, String appId, String entityNum) {
        return fieldRulesByOrg(userId, appId, entityNum);
    }

    /** What every org of the user hides: a field is limited only where no org lets the user see it. */
    @Override
    public FieldControlRule getFieldRulesSum(Long userId, String appId, String entityNum) {
        FieldControlRule sum = null;
        Set<Long> orgs = new TreeSet<>(fieldRulesByOrg(userId, appId, entityNum).keySet());
        orgs.addAll(permObjs(userId, DIM_ORG, appId, entityNum, ITEM_VIEW));
        for (Long org : orgs) {
            FieldControlRule r = getFieldControlRule(userId, org, appId, entityNum);
            if (sum == null) {
                sum = new FieldControlRule();
                sum.getNoReadFields().addAll(r.getNoReadFields());
                sum.getNoWriteFields().addAll(r.getNoWriteFields());
            } else {
                sum.getNoReadFields().retainAll(r.getNoReadFields());
                sum.getNoWriteFields().retainAll(r.getNoWriteFields());
            }
        }
        return sum == null ? new FieldControlRule() : sum;
    }

    // ---- permission items, apps, entity maps, view schemes ----

    @Override
    public String getPermCtrlTypeNameByNumber(String number) {
        return EntityMetadataCache.exists(number) ? EntityMetadataCache.getDataEntityType(number).getDisplayName().getLocaleValue() : null;
    }

    @Override
    public String getPermItemNameById(String id) {
        return DB.query(DBRoute.permission, "select fname from t_perm_permitem_l where fid = ? and flocaleid = ?",
            new Object[] {id, RequestContext.get().getLang().name()}, rs -> rs.next() ? rs.getString(1) : null);
    }

    @Override
    public String getPermItemNameByNumber(String number) {
        String id = DB.query(DBRoute.permission, "select fid from t_perm_permitem where fnumber = ?",
            new Object[] {number}, rs -> rs.next() ? rs.getString(1) : null);
        return id == null ? null : getPermItemNameById(id);
    }

    @Override
    public boolean saveEntityAppRelation(Map<String, List<String>> entityAppMap, StringBuilder errorInfo) {
        for (Map.Entry<String, List<String>> e : entityAppMap.entrySet()) {
            if (blank(e.getKey()) || e.getValue() == null || e.getValue().isEmpty()) {
                return fail(errorInfo, "entity " + e.getKey() + " needs an entity number and apps");
            }
        }
        entityApps.putAll(entityAppMap);
        return !entityAppMap.isEmpty() || fail(errorInfo, "nothing to save");
    }

    @Override
    public Map<String, String> getAppIdByFormNum(GetAppIdByFormNumReq req) {
        Map<String, String> result = new LinkedHashMap<>();
        for (String form : req.getFormNums()) {
            List<String> apps = entityApps.get(form);
            if (apps != null) {
                result.put(form, apps.get(0));
            }
        }
        return result;
    }

    private static AppInfo appById(String appId) {
        return AppMetadataCache.getAppInfo(AppMetadataCache.getAppNumberById(appId));
    }

    @Override
    public Map<String, String> getExtAppAndOrgnlAppRel(GetExtAppAndOrgnlAppRelReq req) {
        Map<String, String> result = new LinkedHashMap<>();
        for (String appId : req.getAppIds()) {
            AppInfo app = appById(appId);
            if (app != null && app.getMasterId() != null) {
                result.put(appId, app.getMasterId());
            }
        }
        return result;
    }

    @Override
    public List<String> queryAllSysApp(boolean returnNum, boolean includeSpecificApp) {
        List<String> result = new ArrayList<>();
        for (AppInfo app : AppMetadataCache.getAll()) {
            if (includeSpecificApp || app.getMasterId() == null) {
                result.add(returnNum ? app.getNumber() : app.getId());
            }
        }
        Collections.sort(result);
        return result;
    }

    @Override
    public PermResult saveCheckPermEntMap(List<SaveEntityMapInfo> list, boolean isAdd) {
        for (SaveEntityMapInfo m : list) {
            if (blank(m.getSrcEntNum()) || blank(m.getDestEntNum())) {
                return new PermResult(false, "source and target entity are required");
            }
        }
        for (SaveEntityMapInfo m : list) {
            checkPermEntMaps.removeIf(x -> x.getSrcEntNum().equals(m.getSrcEntNum())
                && String.valueOf(x.getSrcAppId()).equals(String.valueOf(m.getSrcAppId())));
            if (isAdd) {
                checkPermEntMaps.add(m);
            }
        }
        return new PermResult(true, "");
    }

    @Override
    public List<SaveEntityMapInfo> getAllCheckPermEntityMap() {
        return new ArrayList<>(checkPermEntMaps);
    }

    /** The entity and app whose permission is checked for the given ones: {entity, app}. */
    @Override
    public String[] changeCheckPermEntity(String srcEntNum, String srcAppId) {
        for (SaveEntityMapInfo m : checkPermEntMaps) {
            if (m.getSrcEntNum().equals(srcEntNum) && (blank(srcAppId) || srcAppId.equals(m.getSrcAppId()))) {
                return new String[] {m.getDestEntNum(), m.getDestAppId()};
            }
        }
        return new String[] {srcEntNum, srcAppId};
    }

    @Override
    public Map<String, List<String>> getCheckPermAllUserAppEntMap() {
        Map<String, List<String>> result = new TreeMap<>();
        for (SaveEntityMapInfo m : checkPermEntMaps) {
            AppInfo app = appById(m.getDestAppId());
            if (app != null && app.isAllUserApp()) {
                result.computeIfAbsent(m.getDestAppId(), k -> new ArrayList<>()).add(m.getSrcEntNum());
            }
        }
        return result;
    }

    /** Every holder of the source permission {app, entity, item} also gets the target one. */
    private int appendPerm(String[] src, String[] target) {
        int n = 0;
        for (Set<String> perms : rolePerms.values()) {
            for (String p : new ArrayList<>(perms)) {
                String[] a = p.split("\\|", -1);
                if ((src[0] == null || src[0].equals(a[0])) && src[1].equals(a[1]) && (src[2] == null || src[2].equals(a[2]))) {
                    n += perms.add((target[0] == null ? a[0] : target[0]) + "|" + target[1] + "|"
                        + (target[2] == null ? a[2] : target[2])) ? 1 : 0;
                }
            }
        }
        for (Grant g : new ArrayList<>(directGrants)) {
            if ((src[0] == null || src[0].equals(g.app)) && src[1].equals(g.entity) && (src[2] == null || src[2].equals(g.item))) {
                directGrants.add(new Grant(g.userId, g.dimType, g.dimObjId, g.includeSub,
                    target[0] == null ? g.app : target[0], target[1], target[2] == null ? g.item : target[2]));
                n++;
            }
        }
        userAppCache.clear();
        return n;
    }

    private PermResult upgrade(List<Object[]> rows, int len, StringBuilder info, java.util.function.Function<String[], Integer> step) {
        int n = 0;
        for (Object[] row : rows) {
            if (row == null || row.length != len) {
                fail(info, "each row needs " + len + " values");
                return new PermResult(false, "each row needs " + len + " values");
            }
            String[] s = new String[len];
            for (int i = 0; i < len; i++) {
                s[i] = row[i] == null ? null : row[i].toString();
            }
            n += step.apply(s);
        }
        if (info != null) {
            info.append(n).append(" permissions appended");
        }
        return new PermResult(true, n + " permissions appended");
    }

    /** rows: {entity, old item, new entity, new item} */
    @Override
    public PermResult appendPermItemAuthUpgrade(List<Object[]> rows, StringBuilder info) {
        return upgrade(rows, 4, info, s -> appendPerm(new String[] {null, s[0], s[1]}, new String[] {null, s[2], s[3]}));
    }

    /** rows: {app, entity, old item, new item} */
    @Override
    public PermResult appendPermItemAuthByAppUpgrade(List<Object[]> rows, StringBuilder info) {
        return upgrade(rows, 4, info, s -> appendPerm(new String[] {s[0], s[1], s[2]}, new String[] {s[0], s[1], s[3]}));
    }

    /** rows: {app, entity, new app, new entity}: every item held on the first pair is held on the second */
    @Override
    public PermResult appendPermByAppEntNumMapUpgrade(List<Object[]> rows, StringBuilder info) {
        return upgrade(rows, 4, info, s -> appendPerm(new String[] {s[0], s[1], null}, new String[] {s[2], s[3], null}));
    }

    @Override
    public Map<String, String> getUserPrivacyStmt(String formid, String locale, Long userId) {
        Map<String, String> stmt = new LinkedHashMap<>(privacyStmts.getOrDefault(formid + "|" + locale, new HashMap<>()));
        if (!stmt.isEmpty()) {
            stmt.put("userId", String.valueOf(userId));
        }
        return stmt;
    }

    private static String viewKey(String appId, String entityNum) {
        return appId + "|" + entityNum;
    }

    @Override
    public boolean setOrgFuncAndViewScheme(String appId, String entityNum, Long orgFunc, Long viewScheme) {
        if (blank(appId) || entityNum == null || viewScheme == null) {
            return false;
        }
        viewSchemes.put(viewKey(appId, entityNum), new Long[] {orgFunc, viewScheme});
        return true;
    }

    @Override
    public boolean setOrgFuncAndViewScheme(String appId, Long orgFunc, Long viewScheme) {
        return setOrgFuncAndViewScheme(appId, " ", orgFunc, viewScheme);
    }

    @Override
    public Long queryViewSchemeCfg(String appId, String entityNum) {
        Long[] cfg = viewSchemes.get(viewKey(appId, entityNum));
        return cfg == null ? null : cfg[1];
    }

    @Override
    public Long queryViewSchemeCfg(String appId) {
        return queryViewSchemeCfg(appId, " ");
    }

    @Override
    public boolean deleteViewSchemeCfg(String appId, String entityNum) {
        return viewSchemes.remove(viewKey(appId, entityNum)) != null;
    }

    @Override
    public boolean deleteViewSchemeCfg(String appId) {
        return deleteViewSchemeCfg(appId, " ");
    }

    // ---- encryption schemes (entity perm_encryptscheme), signatures, caches, permission SQL ----

    @Override
    public Map<String, List<Integer>> getSupportAlgorithms() {
        Map<String, List<Integer>> result = new LinkedHashMap<>();
        result.put("AES", Arrays.asList(128, 192, 256));
        return result;
    }

    @Override
    public long addNewScheme(String schemeNumber, String schemeName, String algorithm, String length) {
        List<Integer> lengths = getSupportAlgorithms().get(algorithm);
        if (blank(schemeNumber) || lengths == null || !lengths.contains(Integer.valueOf(length))) {
            throw new KDBizException("scheme " + schemeNumber + ": algorithm " + algorithm + "/" + length
                + " is not supported");
        }
        if (scheme("number", schemeNumber) != null) {
            throw new KDBizException("scheme " + schemeNumber + " exists");
        }
        try {
            KeyGenerator gen = KeyGenerator.getInstance(algorithm);
            gen.init(Integer.parseInt(length));
            DynamicObject s = new DynamicObject(EntityMetadataCache.getDataEntityType("perm_encryptscheme"));
            s.set("number", schemeNumber);
            s.set("name", schemeName);
            s.set("algorithm", algorithm);
            s.set("keylength", length);
            s.set("enable", "1");
            s.set("secretkey", Base64.getEncoder().encodeToString(gen.generateKey().getEncoded()));
            BusinessDataWriter.save(s.getDynamicObjectType(), new Object[] {s});
            return (Long)s.getPkValue();
        } catch (java.security.GeneralSecurityException e) {
            throw new KDBizException(e.getMessage());
        }
    }

    private static DynamicObject scheme(String field, Object value) {
        DynamicObjectCollection rows = ORM.create().query("perm_encryptscheme",
            "id, number, algorithm, enable, secretkey", new QFilter[] {new QFilter(field, "=", value)});
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Override
    public List<DynamicObject> getSchemes() {
        return new ArrayList<>(ORM.create().query("perm_encryptscheme", "id, number, name, algorithm, keylength, enable",
            new QFilter[0]));
    }

    @Override
    public boolean checkSchemeEnable(long schemeId) {
        DynamicObject s = scheme("id", schemeId);
        return s != null && "1".equals(s.getString("enable"));
    }

    private static SecretKeySpec key(DynamicObject scheme) {
        return new SecretKeySpec(Base64.getDecoder().decode(scheme.getString("secretkey")), scheme.getString("algorithm"));
    }

    private static JSONObject answer(boolean success, String key, Object value) {
        JSONObject r = new JSONObject();
        r.put("success", success);
        r.put(success ? key : "message", value);
        return r;
    }

    /** Encrypts (mode ENCRYPT_MODE) or decrypts text with the scheme's key; the IV goes in front of the cipher. */
    private static String crypt(DynamicObject scheme, String text, int mode) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        if (mode == Cipher.ENCRYPT_MODE) {
            c.init(mode, key(scheme));
            byte[] body = c.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] all = Arrays.copyOf(c.getIV(), 16 + body.length);
            System.arraycopy(body, 0, all, 16, body.length);
            return Base64.getEncoder().encodeToString(all);
        }
        byte[] all = Base64.getDecoder().decode(text);
        c.init(mode, key(scheme), new javax.crypto.spec.IvParameterSpec(Arrays.copyOf(all, 16)));
        return new String(c.doFinal(Arrays.copyOfRange(all, 16, all.length)), StandardCharsets.UTF_8);
    }

    private JSONObject crypt(long schemeId, String bizData, int mode) {
        DynamicObject s = scheme("id", schemeId);
        if (s == null || !"1".equals(s.getString("enable"))) {
            return answer(false, null, "scheme " + schemeId + " is missing or disabled");
        }
        try {
            return answer(true, "data", crypt(s, bizData, mode));
        } catch (Exception e) {
            return answer(false, null, e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    @Override
    public JSONObject encryptData(long schemeId, String bizData) {
        return crypt(schemeId, bizData, Cipher.ENCRYPT_MODE);
    }

    @Override
    public JSONObject decryptData(long schemeId, String bizData) {
        return crypt(schemeId, bizData, Cipher.DECRYPT_MODE);
    }

    /** bizData: scheme number -> values; each value comes back encrypted or decrypted. */
    private SchemeDataProcessingResult crypt(Map<String, List<PrivacyDataModel>> bizData, int mode) {
        SchemeDataProcessingResult r = new SchemeDataProcessingResult();
        r.setSuccess(true);
        for (Map.Entry<String, List<PrivacyDataModel>> e : bizData.entrySet()) {
            DynamicObject s = scheme("number", e.getKey());
            List<PrivacyDataModel> out = new ArrayList<>();
            for (PrivacyDataModel m : e.getValue()) {
                PrivacyDataModel o = new PrivacyDataModel();
                o.setField(m.getField());
                try {
                    o.setValue(crypt(s, m.getValue(), mode));
                } catch (Exception ex) {
                    r.setSuccess(false);
                    r.setMsg("scheme " + e.getKey() + ", field " + m.getField() + ": " + ex);
                }
                out.add(o);
            }
            r.getData().put(e.getKey(), out);
        }
        return r;
    }

    @Override
    public SchemeDataProcessingResult encryptData(Map<String, List<PrivacyDataModel>> bizData) {
        return crypt(bizData, Cipher.ENCRYPT_MODE);
    }

    @Override
    public SchemeDataProcessingResult decryptData(Map<String, List<PrivacyDataModel>> bizData) {
        return crypt(bizData, Cipher.DECRYPT_MODE);
    }

    private static JSONObject sign(DynamicObject scheme, String data) {
        if (scheme == null || !"1".equals(scheme.getString("enable"))) {
            return answer(false, null, "no enabled scheme");
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key(scheme).getEncoded(), "HmacSHA256"));
            return answer(true, "signature",
                Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8))));
        } catch (java.security.GeneralSecurityException e) {
            return answer(false, null, e.getMessage());
        }
    }

    /** The current account's scheme: the first enabled one, only for the tenant and account of the request. */
    private static DynamicObject accountScheme(String tenantId, String accountId) {
        RequestContext rc = RequestContext.get();
        if (!String.valueOf(tenantId).equals(rc.getTenantId()) || !String.valueOf(accountId).equals(rc.getAccountId())) {
            return null;
        }
        return scheme("enable", "1");
    }

    private static String canonical(Map<String, String> data) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(data).entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    @Override
    public JSONObject generateSignature(String data, long schemeId) {
        return sign(scheme("id", schemeId), data);
    }

    @Override
    public JSONObject generateSignature(String data, String schemeNumber) {
        return sign(scheme("number", schemeNumber), data);
    }

    @Override
    public JSONObject generateSignature(String data, String tenantId, String accountId) {
        return sign(accountScheme(tenantId, accountId), data);
    }

    @Override
    public JSONObject generateSignature(Map<String, String> data, long schemeId) {
        return generateSignature(canonical(data), schemeId);
    }

    @Override
    public JSONObject generateSignature(Map<String, String> data, String schemeNumber) {
        return generateSignature(canonical(data), schemeNumber);
    }

    @Override
    public JSONObject generateSignature(Map<String, String> data, String tenantId, String accountId) {
        return generateSignature(canonical(data), tenantId, accountId);
    }

    @Override
    public boolean clearAllCache() {
        boundItemCache.clear();
        userAppCache.clear();
        return true;
    }

    @Override
    public boolean clearAllUserAppCache() {
        userAppCache.clear();
        return true;
    }

    private static String lit(Object v) {
        return v == null ? "NULL" : "'" + String.valueOf(v).replace("'", "''") + "'";
    }

    @Override
    public StringBuilder generateComRolesSql(Set<String> roleIds) {
        StringBuilder sb = new StringBuilder();
        for (String id : roleIds) {
            RoleInfo r = roles.get(id);
            if (r == null) {
                continue;
            }
            sb.append("DELETE FROM t_perm_role WHERE fid = ").append(lit(id)).append(";\n");
            sb.append("INSERT INTO t_perm_role (fid, fnumber, fname) VALUES (").append(lit(id)).append(", ")
                .append(lit(r.getNumber())).append(", ").append(lit(r.getName())).append(");\n");
            for (String p : rolePerms.getOrDefault(id, Collections.emptySet())) {
                String[] a = p.split("\\|", -1);
                sb.append("INSERT INTO t_perm_rolefuncperm (froleid, fbizappid, fentitytypeid, fpermitemid) VALUES (")
                    .append(lit(id)).append(", ").append(lit(a[0])).append(", ").append(lit(a[1])).append(", ")
                    .append(lit(a[2])).append(");\n");
            }
        }
        return sb;
    }

    @Override
    public StringBuilder generateBizRolesSql(Set<Long> bizRoleIds) {
        StringBuilder sb = new StringBuilder();
        for (Long id : bizRoleIds) {
            BizRoleInfo b = bizRoles.get(id);
            if (b != null) {
                sb.append("DELETE FROM t_perm_bizrole WHERE fid = ").append(id).append(";\n");
                sb.append("INSERT INTO t_perm_bizrole (fid, fnumber, fname) VALUES (").append(id).append(", ")
                    .append(lit(b.getNumber())).append(", ").append(lit(b.getName())).append(");\n");
            }
        }
        return sb;
    }

    @Override
    public StringBuilder generateOpRulesSql(Set<String> rulesId, boolean containEnabledStatus, boolean containExUser,
        boolean containExUserGrp, boolean containExRole) {
        StringBuilder sb = new StringBuilder();
        List<Object> ids = new ArrayList<>();
        for (String id : rulesId) {
            ids.add(Long.valueOf(id));
        }
        for (DynamicObject row : ORM.create().query("perm_opruleobj", "id, bizapp.id, entitytype.id, objenabled",
            new QFilter[] {new QFilter("id", "in", ids)})) {
            sb.append("UPDATE t_perm_opruleobj SET fentitytypeid = ").append(lit(row.getString("entitytype.id")))
                .append(", fbizappid = ").append(lit(row.getString("bizapp.id")));
            if (containEnabledStatus) {
                sb.append(", fobjenabled = ").append(lit(row.getString("objenabled")));
            }
            sb.append(" WHERE fid = ").append(row.getLong("id")).append(";\n");
        }
        return sb;
    }

    /** Writes the statements, at most threshold per file (all in one when threshold &lt; 1). */
    @Override
    public List<String> exportDataBySqlFile(StringBuilder sbSql, String exportPath, int threshold) {
        List<String> files = new ArrayList<>();
        List<String> lines = new ArrayList<>();
        for (String line : sbSql.toString().split("\n")) {
            if (!line.trim().isEmpty()) {
                lines.add(line);
            }
        }
        int per = threshold < 1 ? Math.max(1, lines.size()) : threshold;
        try {
            new File(exportPath).mkdirs();
            for (int i = 0; i < lines.size(); i += per) {
                File f = new File(exportPath, "perm_" + (i / per + 1) + ".sql");
                Files.write(f.toPath(), lines.subList(i, Math.min(lines.size(), i + per)), StandardCharsets.UTF_8);
                files.add(f.getPath());
            }
        } catch (java.io.IOException e) {
            throw new KDBizException("export to " + exportPath + " failed: " + e.getMessage());
        }
        return files;
    }

    /** Runs the files' statements, then takes in the roles and business roles they wrote. */
    @Override
    public boolean importDataBySqlFile(List<String> fileUrlList) {
        if (fileUrlList == null || fileUrlList.isEmpty()) {
            return false;
        }
        try {
            for (String url : fileUrlList) {
                for (String line : Files.readAllLines(new File(url).toPath(), StandardCharsets.UTF_8)) {
                    String sql = line.trim();
                    if (!sql.isEmpty()) {
                        DB.execute(DBRoute.permission, sql.endsWith(";") ? sql.substring(0, sql.length() - 1) : sql);
                    }
                }
            }
        } catch (java.io.IOException e) {
            throw new KDBizException("import failed: " + e.getMessage());
        }
        DB.query(DBRoute.permission, "select fid, fnumber, fname from t_perm_role", rs -> {
            while (rs.next()) {
                RoleInfo r = new RoleInfo();
                r.setId(rs.getString(1));
                r.setNumber(rs.getString(2));
                r.setName(rs.getString(3));
                roles.put(r.getId(), r);
                rolePerms.put(r.getId(), new LinkedHashSet<>());
            }
            return null;
        });
        DB.query(DBRoute.permission, "select froleid, fbizappid, fentitytypeid, fpermitemid from t_perm_rolefuncperm",
            rs -> {
                while (rs.next()) {
                    rolePerms.computeIfAbsent(rs.getString(1), k -> new LinkedHashSet<>())
                        .add(rs.getString(2) + "|" + rs.getString(3) + "|" + rs.getString(4));
                }
                return null;
            });
        DB.query(DBRoute.permission, "select fid, fnumber, fname from t_perm_bizrole", rs -> {
            while (rs.next()) {
                BizRoleInfo b = bizRoles.getOrDefault(rs.getLong(1), new BizRoleInfo());
                b.setId(rs.getLong(1));
                b.setNumber(rs.getString(2));
                b.setName(rs.getString(3));
                bizRoles.put(b.getId(), b);
            }
            return null;
        });
        userAppCache.clear();
        return true;
    }
}
