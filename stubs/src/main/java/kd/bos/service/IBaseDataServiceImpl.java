/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.service;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.basedata.AssignQueryResponse;
import kd.bos.entity.basedata.BaseDataResponse;
import kd.bos.entity.basedata.CancelAssignResult;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * Base-data control over four tables: bd_bddefctrlstrtgy (an entity's default strategy and plug-in), bd_bdctrlstrtgy
 * (the strategy of one creating org), bd_bdusereg (which orgs use a data object: "1" created there, "2" assigned) and
 * bd_bdexc (individualised copies: the master data, the org and the copy). An org sees the data it created, the data
 * assigned to it and globally shared data, less the masters it individualised.
 * Strategies: 1 CU assign, 2 CU free assign, 3 OU assign, 4 OU free assign, 5 global share, 6 CU share, 7 private.
 */
public class IBaseDataServiceImpl implements IBaseDataService {
    private static final String DEF = "bd_bddefctrlstrtgy";
    private static final String ORG_STRTGY = "bd_bdctrlstrtgy";
    private static final String USEREG = "bd_bdusereg";
    private static final String EXC = "bd_bdexc";
    private static final String CREATED = "1";
    private static final String ASSIGNED = "2";
    /** use-range cache: account|entity|org -> ids assigned to the org */
    private final Map<String, Set<Long>> useRange = new ConcurrentHashMap<>();

    // ---------------------------------------------------------------- small tools

    private static MainEntityType type(String entity) {
        return EntityMetadataCache.getDataEntityType(entity);
    }

    private static boolean has(String entity, String prop) {
        return type(entity).getProperty(prop) != null;
    }

    private static DynamicObject load(String entity, Object id) {
        DynamicObject[] objs = BusinessDataReader.load(new Object[] {id}, type(entity), Boolean.TRUE);
        return objs.length == 0 ? null : objs[0];
    }

    private static void save(DynamicObject... objs) {
        if (objs.length > 0) {
            BusinessDataWriter.save(objs[0].getDataEntityType(), objs);
        }
    }

    private static DynamicObjectCollection query(String entity, String fields, QFilter... filters) {
        return ORM.create().query(entity, fields, filters);
    }

    private static Set<Long> longs(DynamicObjectCollection rows, String field) {
        Set<Long> set = new LinkedHashSet<>();
        for (DynamicObject row : rows) {
            set.add(row.getLong(field));
        }
        return set;
    }

    private static QFilter of(String entity) {
        return new QFilter("basedataid", "=", entity);
    }

    private static long pk(DynamicObject obj) {
        Object pk = obj.getPkValue();
        return pk instanceof Number ? ((Number) pk).longValue() : Long.parseLong(pk.toString());
    }

    private static long createOrg(DynamicObject data) {
        return data.getLong("createorg");
    }

    private static String cacheKey(String entity, Long org) {
        return RequestContext.get().getAccountId() + "|" + entity + "|" + org;
    }

    private void forget(String entity) {
        useRange.keySet().removeIf(k -> k.startsWith(RequestContext.get().getAccountId() + "|" + entity + "|"));
    }

    private void forgetOrg(Object org) {
        useRange.keySet().removeIf(k -> k.endsWith("|" + org));
    }

    /** ids assigned to an org (not created there) */
    private Set<Long> assignedTo(String entity, Long org) {
        return useRange.computeIfAbsent(cacheKey(entity, org), k -> longs(query(USEREG, "dataid", of(entity),
                new QFilter("useorgid", "=", org), new QFilter("assigntype", "=", ASSIGNED)), "dataid"));
    }

    /** masters an org replaced by its own individualised copy */
    private static Set<Long> individualised(String entity, Long org) {
        return longs(query(EXC, "masterid", of(entity), new QFilter("orgid", "=", org), new QFilter("dataid", ">", 0L)),
                "masterid");
    }

    private static boolean free(String strategy) {
        return "2".equals(strategy) || "4".equals(strategy);
    }

    private static boolean assignable(String strategy) {
        return "1".equals(strategy) || "3".equals(strategy) || free(strategy);
    }

    /** the strategy a data object runs under: its own field, else its creating org's, else the entity's default */
    private String strategy(String entity, DynamicObject data) {
        String own = has(entity, "ctrlstrategy") ? data.getString("ctrlstrategy") : null;
        return own != null && !own.trim().isEmpty() ? own : getBdCtrlStrgy(entity, String.valueOf(createOrg(data)));
    }

    private static boolean registered(String entity, long dataId, Long org, String assignType) {
        return ORM.create().exists(USEREG, new QFilter[] {of(entity), new QFilter("dataid", "=", dataId),
                new QFilter("useorgid", "=", org), new QFilter("assigntype", "=", assignType)});
    }

    private void register(String entity, long dataId, Long org, String assignType) {
        if (org == null || org == 0L || registered(entity, dataId, org, assignType)) {
            return;
        }
        DynamicObject row = new DynamicObject(type(USEREG));
        row.set("basedataid", entity);
        row.set("dataid", dataId);
        row.set("useorgid", org);
        row.set("assigntype", assignType);
        save(row);
        forget(entity);
    }

    private int unregister(String entity, QFilter... filters) {
        List<QFilter> all = new ArrayList<>(Arrays.asList(filters));
        all.add(of(entity));
        Object[] ids = longs(query(USEREG, "id", all.toArray(new QFilter[0])), "id").toArray();
        forget(entity);
        return ids.length == 0 ? 0 : BusinessDataWriter.delete(type(USEREG), ids);
    }

    /** Calls a method of the entity's control plug-in (the class bd_bddefctrlstrtgy names), or gives null. */
    private Object callPlugin(Object plugin, String entity, String method, Object... args) {
        try {
            if (plugin == null) {
                DynamicObject def = getDefaultCtrlStrtgy(entity);
                String cls = def == null ? null : def.getString("plugin");
                if (cls == null || cls.trim().isEmpty()) {
                    return null;
                }
                plugin = Class.forName(cls.trim()).newInstance();
            }
            for (Method m : plugin.getClass().getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    return m.invoke(plugin, args);
                }
            }
            return null;
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                    : new IllegalStateException("control plug-in of " + entity + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("control plug-in of " + entity + " failed: " + e.getMessage(), e);
        }
    }

    // ---------------------------------------------------------------- visibility

    @Override
    public QFilter getBaseDataFilter(String entityID, Long orgID) {
        QFilter filter = new QFilter("createorg", "=", orgID);
        Set<Long> assigned = assignedTo(entityID, orgID);
        if (!assigned.isEmpty()) {
            filter.or(new QFilter("id", "in", assigned));
        }
        if (has(entityID, "ctrlstrategy")) {
            filter.or(new QFilter("ctrlstrategy", "=", "5"));
        }
        Set<Long> replaced = individualised(entityID, orgID);
        if (!replaced.isEmpty()) {
            filter.and(new QFilter("id", "not in", replaced));
        }
        return filter;
    }

    @Override
    public QFilter getBaseDataFilter(String entityID, List<Long> orgList, boolean isRemoveDup) {
        if (orgList == null || orgList.isEmpty()) {
            return new QFilter("id", "in", Collections.emptySet());
        }
        Collection<Long> orgs = isRemoveDup ? new LinkedHashSet<>(orgList) : orgList;
        QFilter all = null;
        for (Long org : orgs) {
            QFilter one = getBaseDataFilter(entityID, org);
            all = all == null ? one : QFilter.or(all, one);
        }
        return all;
    }

    @Override
    public QFilter getBaseDataIdInFilter(String entityID, Long orgID) {
        return new QFilter("id", "in", longs(query(entityID, "id", getBaseDataFilter(entityID, orgID)), "id"));
    }

    @Override
    public QFilter getLookUpListFilter(String entityId, Long orgID, QFilter customFilter) {
        QFilter filter = getBaseDataFilter(entityId, orgID);
        if (has(entityId, "status")) {
            filter = QFilter.and(filter, new QFilter("status", "=", "C"));
        }
        if (has(entityId, "enable")) {
            filter = QFilter.and(filter, new QFilter("enable", "=", "1"));
        }
        return customFilter == null ? filter : QFilter.and(filter, customFilter);
    }

    @Override
    public QFilter getBaseDataProFilter(String entityID, Long orgID, String property) {
        Set<Long> orgs = longs(query(entityID, property, getBaseDataFilter(entityID, orgID)), property);
        orgs.add(orgID);
        return new QFilter(property, "in", orgs);
    }

    @Override
    public void refreshBaseDataUseRange(String entityId, List<Long> orgIDList) {
        for (Long org : orgIDList) {
            useRange.remove(cacheKey(entityId, org));
        }
    }

    @Override
    public void afterSetCtrlUintHandle(String orgViewId, List<String> orgs) {
        for (String org : orgs) {
            forgetOrg(org);
        }
    }

    @Override
    public DynamicObjectCollection getAllUseOrg(String entityType) {
        Set<Long> orgs = longs(query(USEREG, "useorgid", of(entityType)), "useorgid");
        return query("bos_org", "id,number,name", new QFilter("id", "in", orgs));
    }

    @Override
    public DynamicObject getBaseData(String entityID, Long orgID, String number, String selectFields) {
        return ORM.create().queryOne(entityID, selectFields,
                new QFilter[] {getBaseDataFilter(entityID, orgID), new QFilter("number", "=", number)});
    }

    @Override
    public DynamicObjectCollection queryBaseData(String entityID, Long orgID, QFilter filter, String selectFields) {
        return query(entityID, selectFields, getBaseDataFilter(entityID, orgID), filter);
    }

    @Override
    public Map<Object, DynamicObject> queryBaseDataFromCache(String entityID, Long orgID, QFilter filter, String selectFields) {
        Object[] ids = longs(query(entityID, "id", getBaseDataFilter(entityID, orgID), filter), "id").toArray();
        return BusinessDataReader.loadFromCache(ids, EntityMetadataCache.getSubDataEntityType(entityID,
                Arrays.asList(selectFields.split(","))));
    }

    @Override
    public DynamicObjectCollection queryBaseDataByDate(String entityID, Long orgID, QFilter filter, String selectProperties,
            Date queryDate) {
        QFilter byDate = queryDate != null && has(entityID, "createtime") ? new QFilter("createtime", "<=", queryDate) : null;
        return query(entityID, selectProperties, getBaseDataFilter(entityID, orgID), filter, byDate);
    }

    @Override
    public Boolean chectDuplicate(String entityType, Map<String, String> chectProperties, Long orgID, Long dataID) {
        if (chectProperties == null || chectProperties.isEmpty()) {
            return false;
        }
        List<QFilter> filters = new ArrayList<>();
        filters.add(getBaseDataFilter(entityType, orgID));
        chectProperties.forEach((k, v) -> filters.add(new QFilter(k, "=", v)));
        if (dataID != null) {
            filters.add(new QFilter("id", "!=", dataID));
        }
        return ORM.create().exists(entityType, filters.toArray(new QFilter[0]));
    }

    @Override
    public Boolean chectDuplicate(String entityType, Long orgID, List numberList) {
        if (numberList == null || numberList.isEmpty()) {
            return false;
        }
        return ORM.create().exists(entityType,
                new QFilter[] {getBaseDataFilter(entityType, orgID), new QFilter("number", "in", numberList)});
    }

    // ---------------------------------------------------------------- assignment

    /** null when the data object was assigned to the org, else why not */
    private String assignOne(String entity, DynamicObject data, Long org, Long currentOrg, Map<Long, String> blocked) {
        if (data == null) {
            return "bd_data_not_exist";
        }
        if (currentOrg != null && createOrg(data) != currentOrg) {
            return "bd_not_create_org";
        }
        if (!assignable(strategy(entity, data))) {
            return "bd_strategy_not_assign";
        }
        if (blocked != null && blocked.get(org) != null) {
            return blocked.get(org);
        }
        if (org == null || org == createOrg(data) || registered(entity, pk(data), org, ASSIGNED)) {
            return "bd_already_assigned";
        }
        register(entity, pk(data), org, ASSIGNED);
        return null;
    }

    @Override
    public Map<Long, Map<Long, String>> batchAssign(String entityID, List<Long> dataIDs, List<Long> orgList) {
        return batchAssign(entityID, null, dataIDs, orgList);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<Long, Map<Long, String>> batchAssign(String entityID, Long currentOrgId, List<Long> dataIDs, List<Long> orgList) {
        Map<Long, Map<Long, String>> blocked = (Map<Long, Map<Long, String>>) callPlugin(null, entityID,
                "assignCheckWithDetail", dataIDs, orgList);
        Map<Long, Map<Long, String>> result = new LinkedHashMap<>();
        for (Long id : dataIDs) {
            DynamicObject data = load(entityID, id);
            Map<Long, String> perOrg = new LinkedHashMap<>();
            for (Long org : orgList) {
                perOrg.put(org, assignOne(entityID, data, org, currentOrgId, blocked == null ? null : blocked.get(id)));
            }
            result.put(id, perOrg);
        }
        return result;
    }

    private BaseDataResponse respond(Map<Long, Map<Long, String>> detail, BaseDataResponse response) {
        detail.forEach((id, perOrg) -> perOrg.forEach((org, reason) -> {
            if (reason != null) {
                response.getFailInfo().merge(id, org + ":" + reason, (a, b) -> a + ";" + b);
            }
        }));
        response.setSuccess(response.getFailInfo().isEmpty());
        return response;
    }

    private static BaseDataResponse refuse(String message) {
        BaseDataResponse response = new BaseDataResponse();
        response.setSuccess(false);
        response.setErrorMsg(message);
        return response;
    }

    @Override
    public BaseDataResponse assign(String baseDataId, Long useOrgId, String appId, Set<Long> ids, Set<Long> orgIds) {
        if (ids == null || ids.isEmpty() || orgIds == null || orgIds.isEmpty()) {
            return refuse("no data or no org to assign");
        }
        return respond(batchAssign(baseDataId, useOrgId, new ArrayList<>(ids), new ArrayList<>(orgIds)), new BaseDataResponse());
    }

    @Override
    public BaseDataResponse batchAssignOnFreeStrategy(Long useOrgId, String appId, Set<Long> ids, Set<Long> orgIds,
            String baseDataId) {
        BaseDataResponse response = new BaseDataResponse();
        List<Long> freeIds = new ArrayList<>();
        for (Long id : ids) {
            DynamicObject data = load(baseDataId, id);
            if (data != null && free(strategy(baseDataId, data))) {
                freeIds.add(id);
            } else {
                response.getFailInfo().put(id, "bd_not_free_strategy");
            }
        }
        return respond(batchAssign(baseDataId, useOrgId, freeIds, new ArrayList<>(orgIds)), response);
    }

    @Override
    public List<CancelAssignResult> cancelAssign(String entityNumber, Set<Long> pkIds, Set<Long> orgIds) {
        List<CancelAssignResult> results = new ArrayList<>();
        Map<Long, Set<Long>> cancelled = new LinkedHashMap<>();
        for (Long id : pkIds) {
            for (Long org : orgIds) {
                boolean done = unregister(entityNumber, new QFilter("dataid", "=", id), new QFilter("useorgid", "=", org),
                        new QFilter("assigntype", "=", ASSIGNED)) > 0;
                results.add(new CancelAssignResult(id, org, done, done ? null : "bd_not_assigned"));
                if (done) {
                    cancelled.computeIfAbsent(id, k -> new LinkedHashSet<>()).add(org);
                }
            }
        }
        if (!cancelled.isEmpty()) {
            callPlugin(null, entityNumber, "afterUnAssign", entityNumber, cancelled);
        }
        return results;
    }

    @Override
    public boolean isAlreadyAssign(String entityNumber, Object dataid, Long orgid) {
        return registered(entityNumber, Long.parseLong(dataid.toString()), orgid, ASSIGNED);
    }

    @Override
    public boolean isHasAssignData(String entityNumber, Object dataid) {
        return ORM.create().exists(USEREG, new QFilter[] {of(entityNumber), new QFilter("dataid", "=", dataid),
                new QFilter("assigntype", "=", ASSIGNED)});
    }

    @Override
    public AssignQueryResponse assignQueryByData(List<Long> dataIds, String entity, Long orgId, String appId) {
        AssignQueryResponse response = new AssignQueryResponse();
        if (dataIds == null || dataIds.isEmpty()) {
            response.setSuccess(false);
            response.setErrorMsg("no data to query");
            return response;
        }
        for (Long id : dataIds) {
            response.getAssigned().put(id, isAlreadyAssign(entity, id, orgId));
        }
        return response;
    }

    @Override
    public List<Long> getAssignUseOrgSet(DynamicObject dataInfo, Long orgID, Long creatorID) {
        String entity = dataInfo.getDataEntityType().getName();
        return new ArrayList<>(longs(query(USEREG, "useorgid", of(entity), new QFilter("dataid", "=", pk(dataInfo))),
                "useorgid"));
    }

    @Override
    public List<Long> getAssignDesOrgs(Long orgID, String ctrlType, Long orgViewId) {
        List<Long> result = new ArrayList<>();
        if ("S".equals(ctrlType)) {
            return result;
        }
        List<Long> parents = new ArrayList<>(Collections.singletonList(orgID));
        for (int i = 0; i < parents.size(); i++) {
            for (Long child : longs(query("bos_org_structure", "org", new QFilter("view", "=", orgViewId),
                    new QFilter("parent", "=", parents.get(i))), "org")) {
                if (!parents.contains(child)) {
                    parents.add(child);
                    result.add(child);
                }
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- individualisation

    private Map<Long, Object> individualizeAll(String entity, Long orgId, Set<Long> ids, Map<Long, String> failed) {
        Map<Long, Object> copies = new LinkedHashMap<>();
        for (Long id : ids) {
            DynamicObject data = load(entity, id);
            if (data == null || !isAlreadyAssign(entity, id, orgId)) {
                failed.put(id, "bd_not_assigned");
                continue;
            }
            DynamicObject copy = new DynamicObject(data.getDataEntityType());
            for (IDataEntityProperty p : data.getDataEntityType().getProperties()) {
                if (p != data.getDataEntityType().getPrimaryKey() && !(p instanceof DynamicCollectionProperty)) {
                    copy.set(p.getName(), data.get(p.getName()));
                }
            }
            copy.set("createorg", orgId);
            if (has(entity, "ctrlstrategy")) {
                copy.set("ctrlstrategy", "7");
            }
            save(copy);
            saveBaseDataExc(copy, id, orgId, Collections.emptyList());
            copies.put(id, copy);
        }
        return copies;
    }

    @Override
    public BaseDataResponse individualize(String baseDataId, Long orgId, String appId, Set<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            return refuse("no data to individualize");
        }
        BaseDataResponse response = new BaseDataResponse();
        individualizeAll(baseDataId, orgId, ids, response.getFailInfo())
                .forEach((id, copy) -> response.getData().put(id, ((DynamicObject) copy).getPkValue()));
        response.setSuccess(response.getFailInfo().isEmpty());
        return response;
    }

    @Override
    public Map<Long, String> executeIndividualizeOnFreeStrategy(String entity, Long useOrgId, String appId, Set<Long> ids,
            Object plugin) {
        Map<Long, String> failed = new LinkedHashMap<>();
        Set<Long> freeIds = new LinkedHashSet<>();
        for (Long id : ids) {
            DynamicObject data = load(entity, id);
            if (data != null && free(strategy(entity, data))) {
                freeIds.add(id);
            } else {
                failed.put(id, "bd_not_free_strategy");
            }
        }
        Map<Long, Object> copies = individualizeAll(entity, useOrgId, freeIds, failed);
        if (plugin != null && !copies.isEmpty()) {
            Map<Long, Long> createOrgs = new HashMap<>();
            Map<Long, DynamicObject> byId = new LinkedHashMap<>();
            copies.forEach((id, copy) -> {
                createOrgs.put(id, useOrgId);
                byId.put(id, (DynamicObject) copy);
            });
            callPlugin(plugin, entity, "afterSaveIndividualizeData", entity, createOrgs, useOrgId, byId);
        }
        return failed;
    }

    @Override
    public void saveBaseDataExc(DynamicObject dataObj, Long pkValue, Long orgId, List<Long> exceptionList) {
        String entity = dataObj.getDataEntityType().getName();
        if (exceptionList != null && !exceptionList.isEmpty()) {
            DynamicObject[] old = BusinessDataReader.load(longs(query(EXC, "id", of(entity),
                    new QFilter("dataid", "in", exceptionList)), "id").toArray(), type(EXC), Boolean.FALSE);
            for (DynamicObject row : old) {
                row.set("inhistory", true);
            }
            save(old);
        }
        DynamicObject row = new DynamicObject(type(EXC));
        row.set("basedataid", entity);
        row.set("masterid", pkValue);
        row.set("orgid", orgId);
        row.set("dataid", pk(dataObj));
        save(row);
    }

    @Override
    public List<Object[]> getUnInsertExcHistory(String entityID) {
        List<Object[]> rows = new ArrayList<>();
        for (DynamicObject row : query(EXC, "masterid,orgid,dataid", of(entityID), new QFilter("inhistory", "=", false))) {
            rows.add(new Object[] {row.getLong("masterid"), row.getLong("orgid"), row.getLong("dataid")});
        }
        return rows;
    }

    // ---------------------------------------------------------------- strategies

    @Override
    public DynamicObject getDefaultCtrlStrtgy(String entityID) {
        DynamicObject row = ORM.create().queryOne(DEF, "id", new QFilter[] {of(entityID)});
        return row == null ? null : load(DEF, row.getPkValue());
    }

    @Override
    public DynamicObject getCtrlStrtgy(DynamicObject dataInfo) {
        String entity = dataInfo.getDataEntityType().getName();
        DynamicObject row = ORM.create().queryOne(ORG_STRTGY, "id",
                new QFilter[] {of(entity), new QFilter("createorg", "=", createOrg(dataInfo))});
        return row == null ? getDefaultCtrlStrtgy(entity) : load(ORG_STRTGY, row.getPkValue());
    }

    @Override
    public DynamicObject getCtrlview(String entityID) {
        DynamicObject def = getDefaultCtrlStrtgy(entityID);
        return def == null || def.getLong("ctrlview") == 0L ? null
                : BusinessDataReader.loadSingleOrNull(def.getLong("ctrlview"), type("bos_org_viewschema"));
    }

    @Override
    public String getCtrlStgyViewSchema(String entityID) {
        DynamicObject def = getDefaultCtrlStrtgy(entityID);
        return def == null || def.getLong("ctrlview") == 0L ? null : String.valueOf(def.getLong("ctrlview"));
    }

    @Override
    public String getUseOrgFunc(String entityID) {
        DynamicObject def = getDefaultCtrlStrtgy(entityID);
        return def == null ? null : def.getString("useorgfunc");
    }

    @Override
    public Boolean isEnableNameVersion(String entityNumber) {
        DynamicObject def = getDefaultCtrlStrtgy(entityNumber);
        return def != null && def.getBoolean("isnameversion");
    }

    @Override
    public Boolean checkBaseDataCtrl(String entityID) {
        DynamicObject def = getDefaultCtrlStrtgy(entityID);
        return def != null && def.getString("ctrlstrategy") != null && !def.getString("ctrlstrategy").trim().isEmpty();
    }

    @Override
    public String getBdCtrlStrgy(String entityID, String orgid) {
        DynamicObject row = ORM.create().queryOne(ORG_STRTGY, "ctrlstrategy",
                new QFilter[] {of(entityID), new QFilter("createorg", "=", orgid)});
        if (row != null) {
            return row.getString("ctrlstrategy");
        }
        DynamicObject def = getDefaultCtrlStrtgy(entityID);
        return def == null ? null : def.getString("ctrlstrategy");
    }

    @Override
    public Map<String, String> getBdCtrlStrgyBatch(String entityID, List<Long> orgids) {
        Map<String, String> result = new LinkedHashMap<>();
        for (Long org : orgids) {
            result.put(String.valueOf(org), getBdCtrlStrgy(entityID, String.valueOf(org)));
        }
        return result;
    }

    @Override
    public BaseDataResponse changeCtrlStrategy(String entityId, Set<Long> ids, String value, String appId, Long useorgId) {
        if (value == null || !value.matches("[1-7]")) {
            return refuse("unknown control strategy " + value);
        }
        BaseDataResponse response = new BaseDataResponse();
        List<DynamicObject> changed = new ArrayList<>();
        for (Long id : ids) {
            DynamicObject data = load(entityId, id);
            if (data == null || createOrg(data) != useorgId) {
                response.getFailInfo().put(id, "bd_not_create_org");
                continue;
            }
            data.set("ctrlstrategy", value);
            changed.add(data);
        }
        save(changed.toArray(new DynamicObject[0]));
        baseDataCtrlChangeHandler(changed);
        response.setSuccess(response.getFailInfo().isEmpty());
        return response;
    }

    @Override
    public BaseDataResponse changeManageRight(String baseDataId, Long useOrgId, String appId, Set<Long> ids, Long targetOrgId) {
        if (targetOrgId == null || targetOrgId == 0L) {
            return refuse("no target org");
        }
        BaseDataResponse response = new BaseDataResponse();
        for (Long id : ids) {
            DynamicObject data = load(baseDataId, id);
            if (data == null || createOrg(data) != useOrgId) {
                response.getFailInfo().put(id, "bd_not_create_org");
                continue;
            }
            data.set("createorg", targetOrgId);
            save(data);
            handleManageOrg(data);
        }
        response.setSuccess(response.getFailInfo().isEmpty());
        return response;
    }

    @Override
    public void managePermChange(String entityId, List<Long> selectedRows, Long orgId) {
        for (Long id : selectedRows) {
            DynamicObject data = load(entityId, id);
            if (data != null) {
                data.set("createorg", orgId);
                save(data);
                handleManageOrg(data);
            }
        }
    }

    @Override
    public void fillCtrlStrategyFieldAfterCopy(String baseDataId, List<DynamicObject> oldData) {
        for (DynamicObject data : oldData) {
            data.set("ctrlstrategy", getBdCtrlStrgy(baseDataId, String.valueOf(createOrg(data))));
        }
    }

    @Override
    public boolean repairNewPropsValue(String entity) {
        List<DynamicObject> repaired = new ArrayList<>();
        for (DynamicObject data : BusinessDataReader.load(longs(query(entity, "id", new QFilter("ctrlstrategy", "is null", null)),
                "id").toArray(), type(entity), Boolean.FALSE)) {
            data.set("ctrlstrategy", getBdCtrlStrgy(entity, String.valueOf(createOrg(data))));
            repaired.add(data);
        }
        save(repaired.toArray(new DynamicObject[0]));
        return !repaired.isEmpty();
    }

    private void ensureOrgStrategies(Collection<Long> orgs) {
        for (DynamicObject def : query(DEF, "basedataid,ctrlstrategy")) {
            for (Long org : orgs) {
                String entity = def.getString("basedataid");
                if (!ORM.create().exists(ORG_STRTGY, new QFilter[] {of(entity), new QFilter("createorg", "=", org)})) {
                    DynamicObject row = new DynamicObject(type(ORG_STRTGY));
                    row.set("basedataid", entity);
                    row.set("createorg", org);
                    row.set("ctrlstrategy", def.getString("ctrlstrategy"));
                    save(row);
                }
            }
        }
    }

    @Override
    public void orgAddnewHandler(Long orgId) {
        ensureOrgStrategies(Collections.singletonList(orgId));
    }

    @Override
    public void orgAddnewHandler(Long orgViewId, List<Long> orgs) {
        ensureOrgStrategies(orgs);
    }

    @Override
    public void orgSaveHandler(List<Long> orgIDs) {
        ensureOrgStrategies(orgIDs);
    }

    // ---------------------------------------------------------------- lifecycle hooks

    @Override
    public void baseDataAddnewHandler(DynamicObject dataInfo, Long createOrgID) {
        String entity = dataInfo.getDataEntityType().getName();
        if (has(entity, "ctrlstrategy") && (dataInfo.getString("ctrlstrategy") == null
                || dataInfo.getString("ctrlstrategy").trim().isEmpty())) {
            dataInfo.set("ctrlstrategy", getBdCtrlStrgy(entity, String.valueOf(createOrgID)));
            save(dataInfo);
        }
        register(entity, pk(dataInfo), createOrgID, CREATED);
    }

    @Override
    public void baseDataAddnewHandler(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            baseDataAddnewHandler(obj, createOrg(obj));
        }
    }

    @Override
    public void baseDataSubmitHandler(DynamicObject dataInfo, Long createOrgID) {
        baseDataAddnewHandler(dataInfo, createOrgID);
    }

    @Override
    public void baseDataSubmitHandler(DynamicObject[] datas) {
        baseDataAddnewHandler(datas);
    }

    @Override
    public void baseDataAuditHandler(DynamicObject dataInfo, Long createOrgID) {
        baseDataAddnewHandler(dataInfo, createOrgID);
    }

    @Override
    public void baseDataAuditHandler(DynamicObject[] datas) {
        baseDataAddnewHandler(datas);
    }

    @Override
    public void baseDataAssignHandler(DynamicObject dataInfo, Long orgID, Long createorgId) {
        if (!orgID.equals(createorgId)) {
            register(dataInfo.getDataEntityType().getName(), pk(dataInfo), orgID, ASSIGNED);
        }
    }

    /** The data's creation row follows its managing org. */
    @Override
    public void baseDataOrgChangeHandler(DynamicObject dataInfo) {
        String entity = dataInfo.getDataEntityType().getName();
        unregister(entity, new QFilter("dataid", "=", pk(dataInfo)), new QFilter("assigntype", "=", CREATED),
                new QFilter("useorgid", "!=", createOrg(dataInfo)));
        register(entity, pk(dataInfo), createOrg(dataInfo), CREATED);
    }

    @Override
    public void handleManageOrg(DynamicObject dataInfo) {
        baseDataOrgChangeHandler(dataInfo);
    }

    /** Shared or private data needs no assignment: its assignment rows go. */
    @Override
    public void baseDataCtrlChangeHandler(DynamicObject dataInfo) {
        String entity = dataInfo.getDataEntityType().getName();
        if (!assignable(strategy(entity, dataInfo))) {
            unregister(entity, new QFilter("dataid", "=", pk(dataInfo)), new QFilter("assigntype", "=", ASSIGNED));
        }
    }

    @Override
    public void baseDataCtrlChangeHandler(List<DynamicObject> dataInfoList) {
        for (DynamicObject data : dataInfoList) {
            baseDataCtrlChangeHandler(data);
        }
    }

    @Override
    public void baseDataDeleteHandler(DynamicObject[] dataInfos) {
        for (DynamicObject data : dataInfos) {
            String entity = data.getDataEntityType().getName();
            unregister(entity, new QFilter("dataid", "=", pk(data)));
            Object[] excIds = longs(query(EXC, "id", of(entity), new QFilter("masterid", "=", pk(data))), "id").toArray();
            if (excIds.length > 0) {
                BusinessDataWriter.delete(type(EXC), excIds);
            }
        }
    }

    @Override
    public void baseDataDeleteHandler(DynamicObject dataInfo, Long orgID) {
        unregister(dataInfo.getDataEntityType().getName(), new QFilter("dataid", "=", pk(dataInfo)),
                new QFilter("useorgid", "=", orgID));
    }

    @Override
    public void clearCache(DynamicObject dataInfo) {
        forget(dataInfo.getDataEntityType().getName());
    }

    @Override
    public void clearCache(DynamicObject[] datas) {
        for (DynamicObject data : datas) {
            clearCache(data);
        }
    }

    @Override
    public void handleDisable(String entityID, DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            obj.set("enable", "0");
        }
        BusinessDataWriter.update(type(entityID), objs);
    }

    /** Data with no managing org cannot be enabled; the others are. */
    @Override
    public boolean handleEnable(String entityID, DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            if (createOrg(obj) == 0L) {
                return false;
            }
        }
        for (DynamicObject obj : objs) {
            obj.set("enable", "1");
        }
        BusinessDataWriter.update(type(entityID), objs);
        return true;
    }

    /** Only the managing (creating) org of the current request may modify a data object. */
    @Override
    public boolean handleModify(DynamicObject dataInfo) {
        return createOrg(dataInfo) == RequestContext.get().getOrgId();
    }

    @Override
    public Map<Long, String> batchModifyVerify(String entityID, Long orgID, List<DynamicObject> updatedDatalist) {
        Map<Long, String> failed = new LinkedHashMap<>();
        for (DynamicObject data : updatedDatalist) {
            if (createOrg(data) != orgID && !isAlreadyAssign(entityID, pk(data), orgID)) {
                failed.put(pk(data), "bd_not_create_org");
            }
        }
        return failed;
    }

    /** A change made by an org that only uses the data is kept as that org's exception. */
    @Override
    public Map<Long, String> batchHandleModify(String entityID, Long orgID, List<DynamicObject[]> changeDatalist) {
        Map<Long, String> failed = new LinkedHashMap<>();
        for (DynamicObject[] pair : changeDatalist) {
            DynamicObject before = pair[0];
            DynamicObject after = pair[1];
            if (createOrg(before) == orgID) {
                continue;
            }
            if (isAlreadyAssign(entityID, pk(before), orgID)) {
                saveBaseDataExc(after, pk(before), orgID, Collections.emptyList());
            } else {
                failed.put(pk(before), "bd_not_assigned");
            }
        }
        return failed;
    }

    // ---------------------------------------------------------------- orgs and entity facts

    @Override
    public List<Long> getCreateOrgList(String entityID, String appid) {
        return getCreateOrgList(entityID);
    }

    @Override
    public List<Long> getCreateOrgList(String entityID) {
        return new ArrayList<>(longs(query(entityID, "createorg", new QFilter("createorg", "is not null", null)), "createorg"));
    }

    /** Creating orgs with data still in progress (not audited). */
    @Override
    public List<Long> getBdCtrlOrgs(String entityID) {
        return new ArrayList<>(longs(query(entityID, "createorg", new QFilter("status", "!=", "C"),
                new QFilter("createorg", "is not null", null)), "createorg"));
    }

    @Override
    public String getVerifyOrgPropertyName(String entityType, String operationKey) {
        return has(entityType, "useorg") && operationKey != null && operationKey.contains("assign") ? "useorg"
                : has(entityType, "createorg") ? "createorg" : null;
    }

    @Override
    public Boolean isNoneCustomEntity(String entityNumber) {
        return has(entityNumber, "createorg") && has(entityNumber, "ctrlstrategy");
    }

    @Override
    public String getMasterIdPropName(String entityNumber) {
        return has(entityNumber, "masterid") ? "masterid" : null;
    }

    @Override
    public String getMasterIdFieldName(String entityNumber) {
        DynamicProperty p = type(entityNumber).getProperty("masterid");
        return p == null ? null : p.getAlias();
    }

    @Override
    public UpgradeResult presetCtrlOrgUseRangData(String dbKey, String entityID, String rangTableName,
            Map<Long, Long> dataOrgMap, boolean isTreeType) {
        UpgradeResult result = new UpgradeResult();
        if (dataOrgMap == null || dataOrgMap.isEmpty()) {
            result.setErrorInfo("no data to preset");
            return result;
        }
        int before = query(USEREG, "id", of(entityID)).size();
        dataOrgMap.forEach((dataId, org) -> register(entityID, dataId, org, CREATED));
        result.setSuccess(true);
        result.setLog((query(USEREG, "id", of(entityID)).size() - before) + " use-range rows preset for " + entityID);
        return result;
    }

    @Override
    public boolean addCtrlTableColumns(String dbKey, String tableName) {
        if (tableName == null || !tableName.matches("[A-Za-z][A-Za-z0-9_]*")) {
            return false;
        }
        boolean exists = DB.query(DBRoute.of(dbKey), "select count(*) from information_schema.tables where upper(table_name) = ?",
                new Object[] {tableName.toUpperCase()}, rs -> rs.next() && rs.getInt(1) > 0);
        if (exists) {
            DB.execute(DBRoute.of(dbKey), "alter table " + tableName
                    + " add column if not exists fctrlstrategy varchar(1)");
            DB.execute(DBRoute.of(dbKey), "alter table " + tableName + " add column if not exists fcreateorgid bigint");
        }
        return exists;
    }
}
