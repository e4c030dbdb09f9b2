/*
 * Reads and maintains the organization structure, where each bos_org_structure row places one
 * organization in one view with its parent, long number, full name, level, leaf flag and
 * control-unit flag. Most readers build QFilter arrays on view, org, parent or tree type and run
 * them through ORM, QueryServiceHelper or BusinessDataServiceHelper, closing each DataSet with
 * try-with-resources. Many other methods hand their arguments straight to OrgUnitServiceHelper or
 * to the IOrgService obtained from ServiceFactory. The writers (addOrgViewEntry, AddRoot,
 * delOrgViewEntry, updateOrgChange) save inside TX handles that are marked for rollback on failure
 * and closed in finally. Lookups that miss fall back step by step: the control-unit search walks
 * up long-number prefixes, and the same-property parent search tries the target view, then view
 * 15, then the target view's root.
 */
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.api.IOrgService;
import kd.bos.org.model.OrgParam;
import kd.bos.org.model.OrgSeparation;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.model.OrgSaveModel;
import kd.bos.util.StringUtils;
import kd.sdk.annotation.SdkPublic;

/**
 * 组织相关的服务帮助类
 */
@SdkPublic
public class OrgServiceHelper {
    /**
     * Property paths used as QFilter fields and select lists; a dotted path such as view.treetype
     * filters on a field of the referenced view record rather than on a column of the structure
     * row itself.
     */
    private static final String VIEW_TREETYPE = "view.treetype";

    private static final String PARENT = "parent";
    private static final String IS_LEAF = "isleaf";
    private static final String LONGNUMBER = "longnumber";
    private static final String NUMBER = "number";
    private static final String FULL_NAME = "fullname";
    private static final String IS_CTRLUNIT = "isctrlunit";
    private static final String FISCONTROLUNIT = "fiscontrolunit";
    private static final String ORG_ID = "org.id";
    private static final String VIEW_ISDEFAULT = "view.isdefault";
    /**
     * Used as an orderBy string. Among long numbers on one chain, a longer one sorts after its own
     * prefix, so descending order puts "A!B!C" before "A!B" before "A" and the deepest node comes
     * first.
     */
    private static final String LONGNUMBER_DESC = "longnumber desc";
    private static final String LEVEL = "level";
    private static final String YZJORGID = "yzjorgid";
    private static final String YZJPARENTORG_ID = "yzjparentorgid";
    private static final String FFIELD_NAME = "ffieldname";
    private static final String FNUMBER = "fnumber";
    /**
     * Select list shared by the bos_org_biz cache loads; it includes id because getBizID parses it
     * from the loaded object.
     */
    private static final String SELECT_FIELDS = "id,fnumber,ffieldname";
    private static final String VIEW_NUMBER = "view.number";
    private static final String TOTYPE = "totype";
    private static final String FROMTYPE = "fromtype";

    /**
     * Shared logger; only getCtrlUnitByOrgId (info when no control unit is found) and
     * updateOrgChange (error on a failed save) write to it.
     */
    private static Log logger = LogFactory.getLog(OrgServiceHelper.class);

    /**
     * 通用组织实体ID
     */
    public static final String entityID_bos_org = "bos_org";

    /**
     * 组织职能实体ID
     */
    public static final String entityID_bos_org_biz = "bos_org_biz";

    /**
     * “组织”主数据分类的编码。
     */
    public static final String number_maindata = "16";

    /**
     * 组织视图实体ID
     */
    public static final String entityID_org_viewschema = "bos_org_viewschema";

    /**
     * 组织结构实体ID
     */
    public static final String entityID_org_structure = "bos_org_structure";

    /**
     * 组织视图改变实体ID
     */
    private static final String ENTITYID_ORGTYPESTATUSREC = "bos_orgtypestatusrec";
    /**
     * 组织视图改变字段
     */
    private static final String SELFIELD_SCHANGE = "id,yzjorgid,org,org.id,org.name,yzjparentorgid,parent,parent.id,patent.name";

    /**
     * 组织类型关联关系实体ID
     */
    public static final String entityID_bos_org_typerelation = "bos_org_typerelation";

    /**
     * 组织关系实体ID
     */
    public static final String entityID_bos_org_orgrelation = "bos_org_orgrelation";

    /**
     * 组织职责实体ID
     */
    public static final String ENTITYID_BOS_ORG_DUTYRELATION = "bos_org_dutyrelation";

    /**
     * 组织职能列表，始终返回空列表
     * 
     * @return 空列表
     */
    public static List<Map<String, String>> getOrgBizList() {
        // A new list is built on each call, so a caller that adds to it affects no other caller.
        return new ArrayList<>();
    }

    /**
     * Also returns a fresh empty list; getOrgBizTypeName iterates this result, so every type name
     * it resolves comes out as the empty string.
     */
    public static List<Map<String, String>> getAllOrgBiz() {
        return new ArrayList<>();
    }

    /**
     * <p>
     * Title: getOrgbyYzjorgId
     * </p>
     * <p>
     * Description: 根据yzjorgId查找组织
     *
     * @param yzjorgId yzjorgId
     * @return Map
     *
     *         <pre>
     *  Map<String,Object> mp = OrgServiceHelper.getOrgbyYzjorgId("0");
     *         </pre>
     *
     */
    public static Map<String, Object> getOrgbyYzjorgId(final String yzjorgId) {
        // Pure delegation; what an unknown yzjorgId yields is decided by OrgUnitServiceHelper.
        return OrgUnitServiceHelper.getOrgbyYzjorgId(yzjorgId);
    }

    /**
     * <p>
     * Title: getCompanyfromOrg
     * </p>
     * <p>
     * Description: 查询org对应的公司（即法人组织）
     *
     * @param org
     * @return
     */
    public static <T> Map<String, Object> getCompanyfromOrg(final T org) {
        // The generic argument is passed on untouched, so OrgUnitServiceHelper.getCompanyfromOrg
        // alone decides which org representations it accepts.
        return OrgUnitServiceHelper.getCompanyfromOrg(org);
    }

    /**
     * 查询当前组织的所有上级组织。
     *
     * @param orgFunction
     *            获取上级组织所使用的组织职能
     * @param orgId
     *            组织id
     * @return List<Long> orgIdList:组织id的列表（不含业务状态）
     */
    public static List<Long> getSuperiorOrgs(final String orgFunction, final long orgId) {
        // Passes the caller's function code through unchanged; the two overloads below fix the
        // code to "01".
        return OrgUnitServiceHelper.getSuperiorOrgs(orgFunction, orgId);
    }

    /**
     * 查询当前组织在行政组织中的所有上级组织。
     *
     * @param orgId
     *            组织id
     * @return List<Long> orgIdList:组织id的列表（不含业务状态）
     */
    public static List<Long> getSuperiorOrgs(final long orgId) {
        // Fixes the function code to "01", the same tree-type value getSubordinateOrgs filters on,
        // so both directions of the hierarchy use the administrative tree.
        return OrgUnitServiceHelper.getSuperiorOrgs("01", orgId);
    }

    /**
     * 批量获取上级组织
     *
     * @param orgIds
     * @return
     */
    public static List<Long> getSuperiorOrgs(final List<Long> orgIds) {
        // Batch form with the same "01" code; whether the result is merged across the ids is
        // decided by OrgUnitServiceHelper.
        return OrgUnitServiceHelper.getSuperiorOrgs("01", orgIds);
    }

    /**
     * 取当前行政组织的直接下级行政组织。
     *
     * @param orgId
     *            行政组织id
     * @return 组织id的列表，不含业务状态
     */
    public static List<Long> getSubordinateOrgs(final long orgId) {
        // Id 0 is treated as "no organization" and returns a new empty list without a query.
        if (orgId == 0) {
            return new ArrayList<>();
        }
        // Wraps the single id so the list overload does the query; for orgId 100 the list is [100]
        // and the result is every org whose direct parent is 100 in a tree-type "01" view.
        final List<Long> lstParaOrgs = new ArrayList<>();
        lstParaOrgs.add(orgId);
        return OrgServiceHelper.getSubordinateOrgs(lstParaOrgs);
    }

    /**
     * 取行政组织的直接下级组织的集合
     *
     * @param orgIds
     *            行政组织id集合
     * @return 组织id的列表，不含业务状态
     */
    public static List<Long> getSubordinateOrgs(final List<Long> orgIds) {
        // orgIds must not be null, since size() is called on it directly; an empty list returns
        // before an "in" filter with no values is built.
        final List<Long> lstOrgs = new ArrayList<>();
        if (orgIds.size() == 0) {
            return lstOrgs;
        }
        // Matches rows of every view whose tree type is "01", not one specific view; an org placed
        // under one of the parents in several such views is added once per matching row.
        final QFilter viewFilter = new QFilter(VIEW_TREETYPE, "=", "01");
        // Only the direct parent column is matched, so grandchildren are not returned; the
        // getAllSubordinateOrgs overloads return the whole subtree.
        final QFilter parentFilter = new QFilter(PARENT, "in", orgIds);
        final ORM ormOV = ORM.create();

        // The class name is the query key string; try-with-resources closes the DataSet even when
        // reading a row throws.
        try (DataSet ds = ormOV.queryDataSet(OrgServiceHelper.class.getName(), entityID_org_structure, "org",
                new QFilter[] {viewFilter, parentFilter})) {
            final Iterator<Row> iter = ds.iterator();
            while (iter.hasNext()) {
                final Row row = iter.next();
                // Rows without an org value are skipped, so the returned list holds no nulls.
                if (row.getLong("org") != null) {
                    lstOrgs.add(row.getLong("org"));
                }
            }
        }

        return lstOrgs;
    }

    /**
     * 批量获取组织，值为true的组织同时包含其所有下级组织
     *
     * @param orgInfoMap key：组织id，value：是否包含下级组织
     * @return 组织id列表
     */
    public static List<Long> getSubordinateOrgs(final Map<Long, Boolean> orgInfoMap) {
        // A null or empty map yields a new empty list rather than null.
        if (orgInfoMap == null || orgInfoMap.isEmpty()) {
            return new ArrayList<>();
        }

        // Both lists are presized to the map size, the most ids the first pass can add to either
        // of them.
        int count = orgInfoMap.size();
        List<Long> allOrgList = new ArrayList<>(count);
        List<Long> includeSubOrgList = new ArrayList<>(count);

        // Every key goes into the result whether its flag is true or false; only true keys are
        // also kept for expansion. A null flag value throws when unboxed in the if below.
        for (Map.Entry<Long, Boolean> entry : orgInfoMap.entrySet()) {
            long orgId = entry.getKey();
            allOrgList.add(orgId);
            if (entry.getValue()) {
                includeSubOrgList.add(orgId);
            }
        }
        // With no true flag no subtree query runs, and the result is exactly the keys in the map's
        // iteration order.
        if (includeSubOrgList.isEmpty()) {
            return allOrgList;
        }

        // Expands the flagged ids in the view resolved for type "15" with includeSelf false,
        // because the ids themselves were added above; for {1: true, 2: false} the result is 1 and
        // 2 followed by every org under 1. This uses type "15", while getAllSubordinateOrgs(List,
        // boolean) uses "01".
        allOrgList.addAll(OrgUnitServiceHelper.getAllSubordinateOrgs(OrgUnitServiceHelper.getViewIdByType("15"),
                includeSubOrgList, false));
        return allOrgList;

    }

    /**
     * 批量获取行政组织的所有下级组织
     *
     * @param orgIds 组织id列表
     * @param bIncludeCurOrg 是否包括自身
     * @return 下级组织id列表
     */
    public static List<Long> getAllSubordinateOrgs(final List<Long> orgIds, final boolean bIncludeCurOrg) {
        // Null or empty input returns an empty list; otherwise the type "01" goes through the
        // String overload, which turns it into a view id.
        if (orgIds != null && orgIds.size() > 0) {
            return getAllSubordinateOrgs("01", orgIds, bIncludeCurOrg);
        }
        return new ArrayList<>();
    }

    /**
     * 获取某视图，一个组织的所有下级组织：可以包括或不包括自身
     *
     * @param viewType
     *            获取所有下级组织所需的组织视图id
     * @param orgIds
     *            组织id列表
     * @param bIncludeCurOrg
     *            是否包括自身
     * @return 下级组织id列表
     */
    public static List<Long> getAllSubordinateOrgs(final long viewType, final List<Long> orgIds,
            final boolean bIncludeCurOrg) {
        // Terminal overload: every other getAllSubordinateOrgs variant that queries ends here and
        // hands the resolved view id to OrgUnitServiceHelper.
        return OrgUnitServiceHelper.getAllSubordinateOrgs(viewType, orgIds, bIncludeCurOrg);
    }

    /**
     * 获取某视图下指定的组织的所有下级组织：可以包括或不包括自身
     *
     * @param viewType
     *            组织视图类型
     * @param orgIds
     *            组织id列表
     * @param bIncludeCurOrg
     *            是否包含查询组织
     * @return 所有下级组织id列表
     */
    public static List<Long> getAllSubordinateOrgs(final String viewType, final List<Long> orgIds,
            final boolean bIncludeCurOrg) {
        // Turns the view type code into a view id; 0 means no view matched that type, and an empty
        // list is returned instead of querying with view 0.
        final long viewId = OrgUnitServiceHelper.getViewIdByType(viewType);
        if (viewId == 0) {
            return new ArrayList<>(0);
        }
        // For example type "01" resolving to view id 5 continues as getAllSubordinateOrgs(5,
        // orgIds, bIncludeCurOrg).
        return getAllSubordinateOrgs(viewId, orgIds, bIncludeCurOrg);
    }

    /**
     * 获取行政组织视图下指定的组织的所有下级组织。
     *
     * @param orgId
     *            组织id
     * @param bIncludeCurOrg
     *            是否包含当前组织
     * @return 所有下级组织
     */
    public static List<Long> getAllSubordinateOrgs(final long orgId, final boolean bIncludeCurOrg) {
        // 0 returns early; any other id runs the chain getAllSubordinateOrgs(List, boolean), then
        // the String overload with "01", then the long overload.
        if (orgId == 0) {
            return new ArrayList<>();
        }
        final List<Long> orgIds = new ArrayList<>();
        orgIds.add(orgId);
        return getAllSubordinateOrgs(orgIds, bIncludeCurOrg);
    }

    /**
     * 始终返回空列表
     *
     * @param orgFunction
     * @param orgId
     * @return List<Long>
     */
    public static List<Long> getAllSubordinateOrgs(final String orgFunction, final Long orgId) {
        // Neither parameter is read; a new empty list comes back for any input.
        return new ArrayList<>();
    }

    /**
     * 始终返回空列表
     *
     * @param orgId
     *            当前组织id
     * @param isIncludeCtrlOrg
     *            是否把orgId算作管控组织
     * @return 空列表
     */
    public static List<Long> getAllSubordinateCtrlOrgs(final Long orgId, final boolean isIncludeCtrlOrg) {
        // Neither the id nor the flag is read; the result is always a new empty list.
        return new ArrayList<>();
    }

    /**
     * 获取有业务组织的权限的业务组织列表
     *
     * @param userID
     * @param orgFunction
     * @param entityID
     * @param permissionItem
     * @return 具有某个权限项的业务组织列表
     */
    public List<DynamicObject> getAuthorizedBizOrgUnits(final Long userID, final String orgFunction,
            final String entityID, final String permissionItem) {
        // Instance method; the service is looked up from ServiceFactory on every call, and the
        // result comes entirely from IOrgService.
        final IOrgService orgService = ServiceFactory.getService(IOrgService.class);
        return orgService.getAuthorizedBizOrgUnits(userID, orgFunction, entityID, permissionItem);
    }

    /**
     * 获取当前组织下，具有某个组织形态的业务组织
     *
     * @param orgID
     *            当前组织
     * @param orgFunction
     *            目标组织形态编码。
     * @return DynamicObject:目标组织实体对象
     */
    public DynamicObject getBizOrg(final Long orgID, final String orgFunction) {
        // Same per-call service lookup; which org is returned, or null, is decided by
        // IOrgService.getBizOrg.
        final IOrgService orgService = ServiceFactory.getService(IOrgService.class);
        return orgService.getBizOrg(orgID, orgFunction);
    }

    /**
     *
     * 据指定职能获取管控过滤条件（以便主业务组织和业务组织进行绑定）
     *
     * @param orgFunction
     * @return
     */
    public QFilter getBizOrgFilter(final String orgFunction) {
        // The filter object is built by IOrgService; this method only forwards the function code.
        final IOrgService orgService = ServiceFactory.getService(IOrgService.class);
        return orgService.getBizOrgFilter(orgFunction);
    }

    /**
     * 获取某视图下指定的组织的所有直接下级末级组织（没有下级的叶子组织）。
     *
     * @param orgViewId
     *            orgViewId 组织视图ID
     * @param parentOrgId
     *            父组织ID
     * @return List<DynamicObject>
     */
    public List<DynamicObject> getDirectSubordinateOrgList(final Long orgViewId, final Long parentOrgId) {
        // The empty list made first is replaced by the call's result; this is
        // getAllDirectSubordinateOrgList with isOnlyLeaf set to true.
        List<DynamicObject> subordinateOrgList = new ArrayList<>();
        subordinateOrgList = getAllDirectSubordinateOrgList(orgViewId, parentOrgId, true);
        return subordinateOrgList;
    }

    /**
     * 获取某视图下指定的组织的所有直接下级组织。
     *
     * @param orgViewId
     *            orgViewId 组织视图ID
     * @param parentOrgId
     *            父组织ID
     * @param isOnlyLeaf true:只查询下级组织中末级（叶子）组织；false:查询所有下级组织
     * @return List<DynamicObject>
     */
    public List<DynamicObject> getAllDirectSubordinateOrgList(final Long orgViewId, final Long parentOrgId,
            final boolean isOnlyLeaf) {

        // Returned as-is when the query finds nothing, so callers get an empty list rather than
        // null.
        List<DynamicObject> subordinateOrgList = new ArrayList<>();
        // "*, org.*" loads every structure field plus the referenced organization's fields, so the
        // org objects handed back have their own properties filled in.
        final String selectFields = "*, org.*";
        QFilter[] filters = null;
        final String orderBys = "";

        // Filters by view id, unlike the tree-type filters used by the static lookups.
        final QFilter filterId = new QFilter("view", "=", orgViewId);
        final QFilter filterParentId = new QFilter(PARENT, "=", parentOrgId);
        if (isOnlyLeaf) {
            // The leaf flag is compared with the string "1", the same form addOrgViewEntry writes
            // ("1" for a new node, "0" for its parent).
            final QFilter filterIsLeaf = new QFilter(IS_LEAF, "=", "1");
            filters = new QFilter[] {filterId, filterParentId, filterIsLeaf};
        } else {
            filters = new QFilter[] {filterId, filterParentId};
        }
        final ORM orm = ORM.create();
        // The query returns structure rows, not organizations; the loop below unwraps each row's
        // org reference in query order.
        final List<DynamicObject> orgCollection =
            orm.query(entityID_org_structure, selectFields, filters, orderBys);

        if (orgCollection == null || orgCollection.size() == 0) {
            return subordinateOrgList;
        }
        DynamicObject org = null;
        for (final DynamicObject orgEntry : orgCollection) {
            org = orgEntry.getDynamicObject("org");
            subordinateOrgList.add(org);
        }
        return subordinateOrgList;
    }

    /**
     * 获取组织长名称属性
     * 
     * @param ovType
     *            ovType==viewSchema.id
     * @param orgId
     *            orgId==org
     * @return Map<String, Object>
     */
    public static Map<String, Object> getOrgLongProperty(final long ovType, final long orgId) {
        // Result keys are "number" (the long number) and "name" (the full name); the map is empty
        // when orgId is 0 or the org has no row in that view.
        final Map<String, Object> mp = new HashMap<>();

        if (orgId == 0) {
            return mp;
        }

        // ovType is a view id here; the String overload further down filters on tree type plus the
        // default-view flag instead.
        final QFilter viewFilter = new QFilter("view", "=", ovType);
        final QFilter orgFilter = new QFilter("org", "=", orgId);
        final ORM ormOV = ORM.create();
        try (DataSet ds = ormOV.queryDataSet(OrgServiceHelper.class.getName(), entityID_org_structure,
                "longnumber,fullname", new QFilter[] {viewFilter, orgFilter})) {
            final Iterator<Row> iter = ds.iterator();
            // Only the first row is read; addOrgViewEntry refuses a second row for the same org
            // and view, so that row is normally the only one.
            if (iter.hasNext()) {
                final Row row = iter.next();
                // The "number" key carries the long number, e.g. "01!0102" with '!' as separator,
                // not the organization's own number.
                mp.put(NUMBER, row.getString(LONGNUMBER));
                mp.put("name", row.getString(FULL_NAME));
            }
        }
        return mp;
    }

    /**
     * 获取指定视图下所有组织的长编码
     *
     * @param ovType
     *            视图id，不是数字时按视图编码查询
     *
     * @return Map<String, String> key=组织id，value=长编码
     */
    @Deprecated
    public static Map<String, String> getAdminOrgLongProperty(final String ovType) {
        // Keys are org ids read as strings and values their long numbers; a second row for the
        // same org would overwrite the first.
        final Map<String, String> mp = new HashMap<>();

        QFilter viewFilter;
        // A numeric ovType such as "15" is used as a view id; text that Long.valueOf rejects,
        // including null, throws NumberFormatException and falls back to matching view.number,
        // e.g. "01".
        try {
            viewFilter = new QFilter("view", "=", Long.valueOf(ovType));
        } catch (final Exception e) {
            viewFilter = new QFilter(VIEW_NUMBER, "=", ovType);
        }

        final ORM ormOV = ORM.create();
        try (DataSet ds = ormOV.queryDataSet(OrgServiceHelper.class.getName(), entityID_org_structure,
                "longnumber,org", new QFilter[] {viewFilter})) {
            final Iterator<Row> iter = ds.iterator();
            while (iter.hasNext()) {
                final Row row = iter.next();
                // Every row of the view becomes one entry, so the map covers the whole view rather
                // than one org.
                mp.put(row.getString("org"), row.getString(LONGNUMBER));
            }
        }

        return mp;
    }

    /**
     * 获取组织在默认视图下的长名称属性
     *
     * @param ovType
     *            视图树类型
     * @param orgId
     *            组织id
     * @return Map<String, Object>
     */
    public static Map<String, Object> getOrgLongProperty(final String ovType, final long orgId) {
        // Same shape as the view-id overload: keys "number" and "name", empty when orgId is 0 or
        // no row matches.
        final Map<String, Object> mp = new HashMap<>();

        if (orgId == 0) {
            return mp;
        }

        // Only default views qualify, so when several views share a tree type the default one
        // supplies the long number and name.
        final QFilter isDefaultViewFilter = new QFilter(VIEW_ISDEFAULT, "=", "1");
        final QFilter viewFilter = new QFilter(VIEW_TREETYPE, "=", ovType);
        final QFilter orgFilter = new QFilter("org", "=", orgId);
        final ORM ormOV = ORM.create();
        try (DataSet ds = ormOV.queryDataSet(OrgServiceHelper.class.getName(), entityID_org_structure,
                "longnumber,fullname", new QFilter[] {isDefaultViewFilter, viewFilter, orgFilter})) {
            final Iterator<Row> iter = ds.iterator();
            if (iter.hasNext()) {
                final Row row = iter.next();
                mp.put(NUMBER, row.getString(LONGNUMBER));
                mp.put("name", row.getString(FULL_NAME));
            }
        }
        return mp;
    }

    /**
     * 始终返回空列表
     *
     * @param ovType
     * @param parentid
     */
    @Deprecated
    public static List<Map<String, String>> getOrgChildrenTreeData(final long ovType, final long parentid) {
        // Parameters are not read; a new empty list comes back for any input.
        return new ArrayList<>();
    }

    /**
     * 获取指定组织所属的管控组织
     *
     * @param orgId
     * @return long
     */
    @Deprecated
    public static long getCuByOrgId(final long orgId) {
        // 0 in gives 0 out, the same value returned when no control unit is found further up.
        if (orgId == 0) {
            return 0;
        }
        // Loads the organization itself from bos_org; when its fiscontrolunit flag is set the org
        // is its own control unit.
        final DynamicObject org = BusinessDataServiceHelper.loadSingle(orgId, entityID_bos_org);
        if (org.getBoolean(FISCONTROLUNIT)) {
            return orgId;
        }
        // Otherwise takes the first id reported by OrgUnitServiceHelper for function "15" and
        // repeats the check on it; for org 30 under 20 under control unit 10 the calls go 30, 20,
        // 10 and return 10. An empty superior list ends the search with 0.
        final List<Long> parentIdList = getSuperiorOrgs("15", orgId);
        if (parentIdList != null && parentIdList.size() > 0) {
            return getCuByOrgId(parentIdList.get(0));
        } else {
            return 0;
        }
    }

    /**
     * @param viewSchemaID
     *            组织视图id
     * @param orgID
     *            组织id
     * @return 指定组织所属的管控组织（视图为viewSchemaID）,若当前组织是管控组织，返回当前组织
     */
    public static Long getCtrlUnitByOrgId(final Long viewSchemaID, final Long orgID) {

        // 0L is the not-found result both for an org with no row in the view and for a chain with
        // no control unit above it.
        Long ctrlUnitID = 0L;
        // org.id gives the organization id and isctrlunit lets the org's own row be tested before
        // any search upward.
        final String selectFields = "org.id,longnumber,isctrlunit";
        final QFilter viewSchemaFilter = new QFilter("view", "=", viewSchemaID);
        final QFilter orgFilter = new QFilter("org", "=", orgID);
        QFilter[] filters = new QFilter[] {viewSchemaFilter, orgFilter};
        final DynamicObject orgInfo =
            QueryServiceHelper.queryOne(entityID_org_structure, selectFields, filters);

        // An org with no row in this view returns 0 without searching.
        if (orgInfo == null) {
            return ctrlUnitID;
        }

        // An org flagged as control unit in this view is its own answer, so no ancestor query
        // runs.
        if (orgInfo.getBoolean(IS_CTRLUNIT)) {
            ctrlUnitID = orgInfo.getLong(ORG_ID);
            return ctrlUnitID;
        } else {
            // The flag is tested on structure rows together with the reused view filter, so an
            // ancestor counts only if it is a control unit in this same view.
            final QFilter isCtrlUnitFilter = new QFilter(IS_CTRLUNIT, "=", true);
            // The long number is split on the long-number separator, so each pass drops the last
            // segment; with '!', "A!B!C" yields {"A!B", "A"}. A top-level number with no separator
            // yields an empty set, and the lookup below then finds no superior.
            String longnumber = orgInfo.getString(LONGNUMBER);
            // A set, so each ancestor prefix goes into the "in" filter once.
            final Set<String> allLongNumberSet = new HashSet<>(32);
            // The separator comes from OrgSeparation on each call, so long numbers built with a
            // configured separator split correctly.
            final String longNumberSep = OrgUnitServiceHelper.getOrgSeparation().getLongNumberSep();
            while (longnumber.indexOf(longNumberSep) > 0) {
                longnumber = longnumber.substring(0, longnumber.lastIndexOf(longNumberSep));
                allLongNumberSet.add(longnumber);
            }

            // 按所有上级长编码查找管控组织
            final QFilter allLongNumberFilter = new QFilter(LONGNUMBER, "in", allLongNumberSet);
            // Combines the same view, any ancestor long number and the control-unit flag.
            filters = new QFilter[] {viewSchemaFilter, allLongNumberFilter, isCtrlUnitFilter};
            // Descending long number puts the deepest ancestor first, so get(0) below is the
            // nearest control unit; if both "A!B" and "A" are control units, "A!B" wins.
            final String orderBys = LONGNUMBER_DESC;
            final DynamicObjectCollection allSuperiorOrg =
                QueryServiceHelper.query(entityID_org_structure, selectFields, filters, orderBys);
            if (allSuperiorOrg == null || allSuperiorOrg.size() == 0) {
                // 如果上级不存在管控组织
                logger.info("查找不到管控单元");
                return ctrlUnitID;
            }
            ctrlUnitID = allSuperiorOrg.get(0).getLong(ORG_ID);
        }
        return ctrlUnitID;
    }

    /**
     * <p>
     * Title: autoBuildBizTree
     * </p>
     * <p>
     * Description: 始终返回true
     *
     * @param bizList
     *            业务组织列表
     * @param orgModel
     *            对应的业务组织的数据
     * @return true
     */
    public boolean autoBuildBizTree(final List<Long> bizList, final OrgSaveModel<String> orgModel) {
        // Neither argument is read; the method returns true for any input.
        return true;
    }

    /**
     * 插入组织结构数据
     *
     * @param lOrgViewTypeId 插入到结构表的视图ID
     * @param lParentOrgId 父组织ID
     * @param orgModel 组织数据
     */
    @Deprecated
    public static void addOrgViewEntry(final long lOrgViewTypeId, final Long lParentOrgId,
            final OrgSaveModel<String> orgModel) {

        // Each guard in this method returns silently, so the caller gets no signal that nothing
        // was inserted.
        if (orgModel == null) {
            return;
        }
        // The org id arrives as a string in the model and is parsed here; a non-numeric or null
        // value throws NumberFormatException before any query.
        final long lOrgId = Long.parseLong(orgModel.getOrgId());
        final String sCurOrgNumber = orgModel.getOrgNumber();
        final String sCurOrgName = orgModel.getOrgName();

        // A zero view id, a zero org id, or an empty number or name means nothing is inserted.
        if (lOrgViewTypeId == 0 || lOrgId == 0 || StringUtils.isEmpty(sCurOrgNumber)
            || StringUtils.isEmpty(sCurOrgName)) {
            return;
        }

        // Keeps one structure row per org per view: an org already placed in the view is left as
        // it is, even under a different parent.
        if (CheckIsExistOrgViewEntry(lOrgViewTypeId, lOrgId)) {
            return;
        }

        // 找该父组织在该组织结构的长编码
        String selectProperties =
            "org,org.id,parent,parent.id,longnumber,isleaf,fullname,level,isctrlunit";

        // Looks up the parent's own row in the same view, to take its long number, full name and
        // level.
        QFilter viewFilter = new QFilter("view", "=", lOrgViewTypeId);
        QFilter parentOrgFilter = new QFilter("org", "=", lParentOrgId);
        final QFilter[] filters = {viewFilter, parentOrgFilter};
        DynamicObject doOVParent = null;
        final DynamicObject[] doOVParents =
            BusinessDataServiceHelper.load(entityID_org_structure, selectProperties, filters);
        // The parent row is used only when exactly one matches; with zero or several the new node
        // gets level 1 and its own number and name as long number and full name.
        if (doOVParents.length == 1) {
            doOVParent = doOVParents[0];
        }

        String sParentLongnumber = "";
        String sParentLongname = "";
        long level = 1L;
        // The id comparison rechecks the loaded row's org against the requested parent. When it
        // passes, the parent is marked non-leaf ("0") in memory and saved together with the new
        // row below.
        if (doOVParent != null && doOVParent.get("org") != null
            && lParentOrgId == Long.parseLong(doOVParent.get(ORG_ID).toString())) {
            doOVParent.set(IS_LEAF, "0");
            sParentLongnumber =
                doOVParent.get(LONGNUMBER) == null ? "" : doOVParent.get(LONGNUMBER).toString();
            sParentLongname =
                doOVParent.get(FULL_NAME) == null ? "" : doOVParent.get(FULL_NAME).toString();
            // Level is the parent's level plus one, e.g. a parent at level 2 gives 3; a parent row
            // without a level gives 0, while no usable parent row leaves the default 1.
            level =
                doOVParent.get(LEVEL) == null ? 0 : (Long.parseLong(doOVParent.get(LEVEL).toString()) + 1);
        }

        String longNumber = null;
        String longName = null;
        // 获取分割符
        final OrgSeparation orgSeparation = OrgUnitServiceHelper.getOrgSeparation();
        // The long number is the parent's long number, the long-number separator and the org's own
        // number, e.g. "01!0102" + "!" + "010201" = "01!0102!010201"; the full name is built the
        // same way with the full-name separator.
        if (StringUtils.isEmpty(sParentLongnumber)) {
            longNumber = sCurOrgNumber;
        } else {
            longNumber = sParentLongnumber + orgSeparation.getLongNumberSep() + sCurOrgNumber;
        }
        if (StringUtils.isEmpty(sParentLongname)) {
            longName = sCurOrgName;
        } else {
            longName = sParentLongname + orgSeparation.getFullNameSep() + sCurOrgName;
        }

        // 往组织视图插入一条数据
        final DynamicObject doNew = BusinessDataServiceHelper.newDynamicObject(entityID_org_structure);
        // The parent column gets lParentOrgId even when no parent row was found; isleaf is "1"
        // because a new node has no children yet, with enable "1" and status "C".
        doNew.set("org", lOrgId);
        doNew.set(PARENT, lParentOrgId);
        doNew.set(YZJORGID, orgModel.getYzjorgId());
        doNew.set(YZJPARENTORG_ID, orgModel.getYzjParentorgId());
        doNew.set(IS_LEAF, "1");
        doNew.set(LONGNUMBER, longNumber);
        doNew.set(FULL_NAME, longName);
        doNew.set(LEVEL, level);
        doNew.set("view", lOrgViewTypeId);
        doNew.set("enable", "1");
        doNew.set("status", "C");
        doNew.set(IS_CTRLUNIT, orgModel.isIsCtrlUnit());

        // The insert and the parent's leaf update share this one handle, so both are written
        // together or both are rolled back.
        final TXHandle h = TX.beginNew();
        try {
            BusinessDataWriter.save(doNew.getDataEntityType(), new Object[] {doNew});
            // doOVParent is set whenever exactly one parent row was loaded, so it is saved here
            // even when the id check above failed and nothing on it changed.
            if (doOVParent != null) {
                BusinessDataServiceHelper.save(doOVParent.getDataEntityType(), new Object[] {doOVParent});
            }
        } catch (final Exception e) {
            // Rollback is marked and the exception rethrown so the caller sees the failure; the
            // finally block closes the handle on every path.
            h.markRollback();
            throw e;
        } finally {
            if (h != null) {
                h.close();
            }
        }
    }

    /**
     * Existence check by org and view that selects only id; it returns a boxed Boolean that the
     * caller unboxes.
     */
    private static Boolean CheckIsExistOrgViewEntry(final long lOrgViewTypeId, final long lOrgId) {
        final QFilter filterOrg = new QFilter("org", "=", lOrgId);
        final QFilter filterView = new QFilter("view", "=", lOrgViewTypeId);
        final QFilter[] filterOrgs = {filterOrg, filterView};
        final DynamicObject dyOrg =
            QueryServiceHelper.queryOne(entityID_org_structure, "id", filterOrgs);
        if (dyOrg != null) {
            return true;
        }
        return false;
    }

    // 获取组织职能标识
    public static DynamicObjectCollection getOrgBizDataById(final Long bizId) {
        // Selects the one org function with this id, and only when its ffieldname is not empty.
        final QFilter idFilter = new QFilter("id", "=", bizId);
        final QFilter fieldNameFilter = new QFilter(FFIELD_NAME, "!=", "");
        final QFilter[] filters = new QFilter[] {idFilter, fieldNameFilter};
        // The cache load returns a map of loaded objects; with the id filter it holds at most one.
        final Map<Object, DynamicObject> orgBizMap = BusinessDataServiceHelper
            .loadFromCache(entityID_bos_org_biz, SELECT_FIELDS, filters, "id");
        orgBizMap.values();
        // The objects are gathered into a new collection; they are the same objects the cache load
        // returned.
        final DynamicObjectCollection doc = new DynamicObjectCollection();
        for (final DynamicObject orgBiz : orgBizMap.values()) {
            doc.add(orgBiz);
        }
        return doc;
    }

    /**
     * 获取所有的组织类型
     *
     * @return
     */
    public List<DynamicObject> getOrgBizNameList() {

        // id > 0 together with a non-empty ffieldname selects every org function that has a field
        // name.
        final QFilter idFilter = new QFilter("id", ">", 0);
        final QFilter fieldNameFilter = new QFilter(FFIELD_NAME, "!=", "");
        final QFilter[] filters = new QFilter[] {idFilter, fieldNameFilter};
        final Map<Object, DynamicObject> orgBizMap = BusinessDataServiceHelper
            .loadFromCache(entityID_bos_org_biz, SELECT_FIELDS, filters, "id");
        // A null or empty cache result becomes an empty list, so callers never get null.
        if (orgBizMap == null || orgBizMap.isEmpty()) {
            return new ArrayList<>();
        }
        final List<DynamicObject> list = new ArrayList<>(orgBizMap.size());
        for (final DynamicObject orgBiz : orgBizMap.values()) {
            list.add(orgBiz);
        }
        return list;
    }

    // 获取组织职能ID
    public static long getBizID(final String number) {
        // Matches the function number among functions with fuserdefine "0". The number must exist,
        // since dy is dereferenced without a check; the id is read through toString and parsed.
        final QFilter numberFilter = new QFilter(FNUMBER, "=", number);
        final QFilter notUserDefinedFilter = new QFilter("fuserdefine", "=", "0");
        final QFilter[] filters = new QFilter[] {numberFilter, notUserDefinedFilter};
        final DynamicObject dy = BusinessDataServiceHelper.loadSingleFromCache(entityID_bos_org_biz,
            SELECT_FIELDS, filters);
        return Long.parseLong(dy.get("id").toString());
    }

    // 获取组织职能属性标识
    public static String getOrgBizPro(final String orgFunction) {
        // Same lookup as getBizID keyed by function number, returning the propertyname field
        // instead of the id; the number must exist for the same reason.
        String orgFuncProName = null;
        final QFilter numberFilter = new QFilter(FNUMBER, "=", orgFunction);
        final QFilter notUserDefinedFilter = new QFilter("fuserdefine", "=", "0");
        final QFilter[] filters = new QFilter[] {numberFilter, notUserDefinedFilter};
        final DynamicObject dy = BusinessDataServiceHelper.loadSingleFromCache(entityID_bos_org_biz,
            "id,propertyname", filters);
        orgFuncProName = dy.getString("propertyname");
        return orgFuncProName;
    }

    /**
     * <p>
     * Description: 根据父组织获取同一个属性的父组织
     *
     * @param lOldParentID
     *            公司,原来的父节点
     * @param lTreetype
     *            组织结构类型
     * @return 相同业务属性的父组织ID；
     *         在目标视图中找不到时，按行政组织长编码查找，仍找不到则取目标视图的根节点
     */
    public static long getSamePropertyParentID(final long lOldParentID, final long lTreetype) {
        // The old parent's rows are fetched from the target view and from view 15 in one query.
        final QFilter filter = new QFilter("org", "=", lOldParentID);

        QFilter filterTreeType = null;

        // For view 16 only control-unit rows of that view qualify, and view 15 rows are matched as
        // well; any other view uses a plain "in" on the target view and 15.
        if (lTreetype == 16) {
            filterTreeType = new QFilter("view", "=", lTreetype);
            filterTreeType = filterTreeType.and(new QFilter(IS_CTRLUNIT, "=", true));
            filterTreeType = filterTreeType.or(new QFilter("view", "=", 15L));
        } else {
            filterTreeType = new QFilter("view", "in", new Long[] {lTreetype, 15L});
        }
        final QFilter[] filters = new QFilter[] {filter, filterTreeType};
        String orgUnitLongnumber = "";

        // A row from the target view means the old parent itself is placed there and its org is
        // returned at once; a view 15 row only records its long number for the fallback.
        try (final DataSet dataSet =
            QueryServiceHelper.queryDataSet("OrgServiceHelper.getSamePropertyParentIDByLongNumber",
                entityID_org_structure, "view,org,longnumber", filters, LONGNUMBER_DESC);) {
            for (final Row row : dataSet) {
                final long viewId = row.getLong("view");
                if (15 == viewId) {
                    orgUnitLongnumber = row.getString(LONGNUMBER);
                } else {
                    return (row.getLong("org"));
                }
            }
        }
        // Reached when the old parent has no qualifying row in the target view; it passes the view
        // 15 long number, or "" when there was none, in which case the callee looks it up again.
        return getSamePropertyParentIDByLongNumber(lOldParentID, lTreetype, orgUnitLongnumber);
    }

    /**
     * <p>
     * Description: 根据父组织获取同一个属性的父组织
     *
     * @param lOldParentID 公司
     * @param lTreetype 组织结构类型
     * @return 相同业务属性的父组织ID
     */
    public static long getSamePropertyParentIDByLongNumber(final long lOldParentID, final long lTreetype) {
        // The empty long number makes the three-argument overload fetch it from the old parent's
        // view 15 row.
        return getSamePropertyParentIDByLongNumber(lOldParentID, lTreetype, "");
    }

    /**
     * <p>
     * Description: 根据父组织获取同一个属性的父组织
     * 
     * @param lOldParentID
     *            公司
     * @param lTreetype
     *            组织结构类型
     * @param orgUnitLongnumber
     *            组织长编码
     * @return 相同业务属性的父组织ID
     *              
     *               按行政组织长编码中的各级组织在目标视图中查找最近的上级，若没有找到，则取同一树形结构无父节点的最上层节点
     */
    public static long getSamePropertyParentIDByLongNumber(final long lOldParentID, final long lTreetype,
            String orgUnitLongnumber) {
        // 0 means no ancestor was found in the target view and triggers the root fallback at the
        // end.
        long lCurParentID = 0;
        // Without a long number, the old parent's row in view 15 supplies it; with no such row the
        // target view's root is returned at once.
        if (StringUtils.isEmpty(orgUnitLongnumber)) {
            final QFilter filterUnit = new QFilter("org", "=", lOldParentID);
            final QFilter filterView = new QFilter("view", "=", 15L);
            final QFilter[] filterUnits = {filterUnit, filterView};
            final DynamicObject dyUnit = QueryServiceHelper.queryOne(entityID_org_structure,
                "id,level,parent,parent.id,org,org.id,longnumber", filterUnits);
            if (dyUnit == null) {
                // 以当前组织的的树结构的最上层节点的父组织
                return getViewRootOrgId(lTreetype);
            }
            orgUnitLongnumber = dyUnit.getString(LONGNUMBER);
        }
        if (StringUtils.isNotEmpty(orgUnitLongnumber)) {
            // String.split treats the separator as a regular expression; with '!' as separator,
            // "01!0102!010201" gives ["01", "0102", "010201"], the numbers of every organization
            // on the chain.
            final String[] parentNumberArr =
                orgUnitLongnumber.split(OrgUnitServiceHelper.getOrgSeparation().getLongNumberSep());
            // Matches every organization of the chain by its own number, including the old parent
            // itself.
            final QFilter numberFilter = new QFilter("org.number", "in", parentNumberArr);

            QFilter filterTreeType = new QFilter("view", "=", lTreetype);

            // Same control-unit restriction for view 16 as in getSamePropertyParentID.
            if (lTreetype == 16) {
                filterTreeType = filterTreeType.and(new QFilter(IS_CTRLUNIT, "=", true));
            }
            final QFilter[] filterOrgs = {numberFilter, filterTreeType};

            // Sorted by long number descending and limited to one row, so the chain member with
            // the highest long number in the target view is taken, normally the deepest.
            try (final DataSet dataSet =
                QueryServiceHelper.queryDataSet("OrgServiceHelper.getSamePropertyParentIDByLongNumber",
                    entityID_org_structure, "org", filterOrgs, LONGNUMBER_DESC, 1);) {

                // With the limit of one the loop runs at most once.
                for (final Row row : dataSet) {
                    lCurParentID = (row.getLong("org"));
                }

            }
        }

        // No chain member in the target view, or no long number at all, sends the result to the
        // target view's root.
        if (lCurParentID == 0) {
            // 以当前组织的的树结构的最上层节点的父组织
            return getViewRootOrgId(lTreetype);
        } else {
            // 当前组织有上级
            return lCurParentID;
        }
    }

    /**
     * 获取树形结构的上层节点的父组织
     *
     * @param viewId
     *            树结构ID
     * @return 树型结构最上层节点的父组织ID
     */
    private static long getViewRootOrgId(long viewId) {

        // 0 is returned when the view has no row whose parent is 0.
        long orgId = 0;
        final QFilter viewFilter = new QFilter("view", "=", viewId);
        // A root is a row with parent 0.
        final QFilter parentFilter = new QFilter(PARENT, "=", 0L);
        // 以当前组织的的树结构的最上层节点的父
        final QFilter[] filters = {viewFilter, parentFilter};
        // Ordered by long number ascending and limited to one row, so among several roots the one
        // with the smallest long number is returned.
        try (DataSet ds =
            QueryServiceHelper.queryDataSet(
                "kd.bos.servicehelper.org.OrgServiceHelper.getViewRootOrgId", entityID_org_structure, "org",
                filters, LONGNUMBER, 1);) {
            if (ds.hasNext()) {
                return ds.next().getLong("org");
            }
        }
        return orgId;
    }

    // 添加当前组织形态的跟结点
    @Deprecated
    public static boolean AddRoot(final String lTreetype) {
        // 判断该组织组织形态已经存在根节点了

        final QFilter rootFilter = QFilter.notExists("id").or(PARENT, "=", 0);
        // Together with the root filter these pick root rows in the default view of the requested
        // tree type; any match means false is returned without adding.
        final QFilter viewFilter = new QFilter(VIEW_TREETYPE, "=", lTreetype);
        final QFilter isDefaultViewFilter = new QFilter(VIEW_ISDEFAULT, "=", "1");
        final QFilter[] filters = {rootFilter, viewFilter, isDefaultViewFilter};

        // The source is the root row (parent 0) of the default view of tree type "15".
        final QFilter unitRootFilter = new QFilter(PARENT, "=", 0);
        final QFilter unitViewFilter = new QFilter(VIEW_TREETYPE, "=", "15");
        final QFilter unitIsDefaultViewFilter = new QFilter(VIEW_ISDEFAULT, "=", "1");
        final QFilter[] filterUnits = {unitRootFilter, unitViewFilter, unitIsDefaultViewFilter};

        // 判断当前树形结构是否存在根节点，如果不存在根节点，则把行政组织拷贝到当前树形节点
        if (QueryServiceHelper.exists(entityID_org_structure, filters)) {
            // 当前节点已经存在，则不必要添加
            return false;
        }
        // Loaded only after confirming the target has no root; if tree type 15 has no root either,
        // nothing is added and false is returned.
        final DynamicObject dyUnit =
            BusinessDataServiceHelper.loadSingle(entityID_org_structure, filterUnits);
        if (dyUnit == null) {
            return false;
        }
        boolean bUpdating = false;
        // lTreetype is resolved as a view number to find the view the new root goes into.
        final long viewId = OrgViewServiceHelper.getViewIDByNumber(lTreetype);
        final DynamicObject doNew =
            BusinessDataServiceHelper.newDynamicObject(OrgServiceHelper.entityID_org_structure);
        // 将行政组织根节点复制到当前视图
        doNew.set("org", dyUnit.getDynamicObject("org").getPkValue());
        // Only the root row is copied; parent is forced to 0 and isleaf, long number, level,
        // sortcode and full name are taken unchanged from the source root, so its children are not
        // copied.
        doNew.set(YZJORGID, dyUnit.get(YZJORGID));
        doNew.set(PARENT, 0);
        doNew.set(YZJPARENTORG_ID, dyUnit.get(YZJPARENTORG_ID));
        doNew.set(IS_LEAF, dyUnit.get(IS_LEAF));
        doNew.set(LONGNUMBER, dyUnit.get(LONGNUMBER));
        doNew.set(LEVEL, dyUnit.get(LEVEL));
        doNew.set("sortcode", dyUnit.get("sortcode"));
        doNew.set(FULL_NAME, dyUnit.get(FULL_NAME));
        doNew.set("view", viewId);

        // A failed save marks rollback and returns false instead of throwing, so a caller gets the
        // same false as when a root already exists.
        final TXHandle h = TX.beginRequired();
        try {
            BusinessDataServiceHelper.save(doNew.getDataEntityType(), new Object[] {doNew});
        } catch (final Exception e) {
            h.markRollback();
            return false;
        } finally {
            if (h != null) {
                h.close();
            }
        }
        bUpdating = true;
        // True only when the new root row was saved.
        return true;
    }

    /**
     * 组织形态发生改变的时候调用
     *
     * @param bizData
     * @param pkid
     */
    @Deprecated
    public static void delOrgViewEntry(final DynamicObject bizData, final Object pkid) {

        bizData.getString(FFIELD_NAME);
        // The org function's id is used directly as the view id in the filters below.
        final long bizID = bizData.getLong("id");
        // pkid is converted through toString and parsed, so any object whose text is a number is
        // accepted.
        final QFilter filter = new QFilter("org", "=", Long.parseLong(pkid.toString()));
        QFilter viewFilter = null;
        viewFilter = new QFilter("view", "=", bizID);
        final QFilter isDefaultViewFilter = new QFilter(VIEW_ISDEFAULT, "=", "1");
        QFilter[] filters = null;
        // -1 marks "nothing deleted"; after the loop it holds the parent of the last row deleted.
        long parentId = -1;
        filters = new QFilter[] {filter, viewFilter, isDefaultViewFilter};
        final DynamicObject[] schemaObjs =
            BusinessDataServiceHelper.load(entityID_org_structure, "id,parent", filters);
        if (schemaObjs != null) {
            for (final DynamicObject schemaObj : schemaObjs) {
                // Each row is deleted under its own handle; a failure marks rollback and rethrows,
                // ending the method.
                final TXHandle h = TX.beginRequired();
                try {
                    BusinessDataWriter.delete(schemaObj.getDataEntityType(), new Object[] {schemaObj.get("id")});
                } catch (final Exception e) {
                    h.markRollback();
                    throw e;
                } finally {
                    if (h != null) {
                        h.close();
                    }
                }
                // Read from the in-memory object, which still holds the parent after the row was
                // deleted.
                parentId = schemaObj.getLong("parent.id");
            }
        }
        // Only after a deletion: when the parent has no other child left in the view, each of its
        // rows is set back to leaf "1".
        if (parentId != -1) {
            final boolean isSub = OrgViewServiceHelper.existsSubOrg(bizID, parentId);
            if (!isSub) {
                final QFilter filterOrgId = new QFilter("org", "=", parentId);
                final QFilter filterView = new QFilter("view", "=", bizID);
                final QFilter[] filterParents = {filterOrgId, filterView};
                final DynamicObject[] dyoOrgParents = BusinessDataServiceHelper
                    .load(OrgServiceHelper.entityID_org_structure, "id,isleaf", filterParents);
                for (final DynamicObject dyoOrgParent : dyoOrgParents) {
                    dyoOrgParent.set(IS_LEAF, "1");
                    final TXHandle h = TX.beginRequired();
                    try {
                        BusinessDataServiceHelper.save(dyoOrgParent.getDataEntityType(),
                            new Object[] {dyoOrgParent});
                    } catch (final Exception e) {
                        // Unlike the deletes, a failed leaf update is rolled back without
                        // rethrowing, so the method still completes.
                        h.markRollback();
                    } finally {
                        if (h != null) {
                            h.close();
                        }
                    }
                }
            }
        }
    }

    /**
     * getOrgFullName description: 按树结构号和组织id 获得树本地化长名称
     *
     * @param sTreeTypeNum 树结构
     * @param orgId 组织ID
     * @return 树本地化长名称
     */
    @Deprecated
    public static String getOrgFullName(final String sTreeTypeNum, final long orgId) {
        // sTreeTypeNum is a view number, not an id; the first matching row's full name is
        // returned, or null when the org has no row in that view.
        final QFilter viewFilter = new QFilter(VIEW_NUMBER, "=", sTreeTypeNum);
        final QFilter orgFilter = new QFilter("org", "=", orgId);
        final ORM ormOV = ORM.create();
        try (DataSet ds = ormOV.queryDataSet(OrgServiceHelper.class.getName(), entityID_org_structure,
            FULL_NAME, new QFilter[] {viewFilter, orgFilter})) {
            final Iterator<Row> iter = ds.iterator();
            if (iter.hasNext()) {
                final Row row = iter.next();
                return row.getString(FULL_NAME);
            }
            return null;
        }
    }

    /**
     * 根据长名称 验证本地化长名称是否存在
     *
     * @param sTreeTypeNum
     *            组织结构视图编码
     * @param sFullName
     *            本地化长名称
     * @param pkid
     *            大于0时排除该组织
     * @return true表示本地化长名称不存在，false表示已存在
     */
    @Deprecated
    public static boolean verityByOrgFullName(final String sTreeTypeNum, final String sFullName, final long pkid) {

        // Looks for any row in the named view whose full name is exactly sFullName.
        final QFilter viewFilter = new QFilter(VIEW_NUMBER, "=", sTreeTypeNum);
        final QFilter fullNameFilter = new QFilter(FULL_NAME, "=", sFullName);
        DynamicObject dyOrg = null;
        // A positive pkid excludes that org's own row, so revalidating an existing org with an
        // unchanged name passes; 0 or a negative value checks every row.
        if (pkid > 0) {
            final QFilter otherOrgFilter = new QFilter("org", "!=", pkid);
            dyOrg =
                QueryServiceHelper.queryOne(entityID_org_structure, "id", new QFilter[] {viewFilter, fullNameFilter, otherOrgFilter});
        } else {
            dyOrg =
                QueryServiceHelper.queryOne(entityID_org_structure, "id", new QFilter[] {viewFilter, fullNameFilter});
        }
        // The sense is inverted: true means no row uses the name.
        if (dyOrg != null) {
            return false;
        }
        return true;
    }

    // 将选中的组织移动到指定的直接上级组织下
    @Deprecated
    public static boolean updateParentId(final String viewTypeNum, final List<Long> lstOrgId,
            final long lDirectParentId, final long oldParentId, final boolean IsAdd) {

        boolean result = false;

        // A null or empty list counts as success without calling the service.
        if (lstOrgId == null || lstOrgId.isEmpty()) {
            return true;
        }

        // One OrgParam per org, each placed under lDirectParentId with the view number as duty;
        // oldParentId and IsAdd are not read.
        final List<OrgParam> orgParamList = new ArrayList<>(lstOrgId.size());
        for (final Long orgId : lstOrgId) {
            final OrgParam orgParam = new OrgParam();
            orgParam.setId(orgId);
            orgParam.setParentId(lDirectParentId);
            orgParam.setDuty(viewTypeNum);
            orgParamList.add(orgParam);
        }
        // All moves are requested in one call; the loop below reads each OrgParam's success flag
        // afterwards.
        OrgUnitServiceHelper.update(orgParamList);

        // Any single failed OrgParam makes the result false, and moves that did succeed are not
        // undone here; all succeeding gives true.
        for (final OrgParam orgParam : orgParamList) {
            if (!orgParam.isSuccess()) {
                return result;
            }
        }
        return true;

    }

    /**
     * 始终返回空列表
     *
     * @param timestamp
     * @return 空列表
     */
    @Deprecated
    public static List<Map<String, Object>> getOrgChangeInfos(final String timestamp) {
        // The timestamp is not read; a new empty list is returned.
        return new ArrayList<Map<String, Object>>();
    }

    /**
     * 将组织形态变化的数据保存至中间表
     */
    public boolean updateOrgChange(final Map<String, Object> orgMap) {
        try {
            // One bos_orgtypestatusrec record is built from the map keys org, name, operatime,
            // treetype (stored as viewschema) and operatype, with status "C".
            final MainEntityType dt = EntityMetadataCache.getDataEntityType(ENTITYID_ORGTYPESTATUSREC);
            final DynamicObject doOV = new DynamicObject(dt);
            final MainEntityType metOV = EntityMetadataCache.getDataEntityType(ENTITYID_ORGTYPESTATUSREC);
            doOV.set("org", orgMap.get("org"));
            doOV.set("name", orgMap.get("name"));
            doOV.set("operatime", orgMap.get("operatime"));
            doOV.set("viewschema", orgMap.get("treetype"));
            doOV.set("operatype", orgMap.get("operatype"));
            doOV.set("status", "C");
            // The inner catch marks rollback and rethrows; the outer catch then logs and returns
            // false, so no exception reaches the caller.
            final TXHandle h = TX.beginRequired();
            try {
                BusinessDataWriter.save(metOV, new Object[] {doOV});
            } catch (final Exception e) {
                h.markRollback();
                throw e;
            } finally {
                if (h != null) {
                    h.close();
                }
            }
            return true;
        } catch (final Exception ex) {
            logger.error(ex.getMessage(), ex);
            return false;
        }
    }

    /**
     * 按组织视图编码获取组织的上级组织信息
     *
     * @return 上级组织信息Map
     */
    public Map<String, String> getOrgParentInfo(final long orgId, final String treeType) {
        // Filters by view number; only the first loaded row is used.
        final QFilter fOrg = new QFilter("org", "=", orgId);
        final QFilter fTreetype = new QFilter(VIEW_NUMBER, "=", treeType);
        final QFilter[] qFilters = new QFilter[] {fTreetype, fOrg};
        final DynamicObject[] dosAlls = BusinessDataServiceHelper.load(entityID_org_structure,
            "id,yzjorgid,org,org.id,org.name,yzjparentorgid,parent,parent.id,parent.name", qFilters);
        // Empty when the org has no row in that view; "id" "0" and "name" "" when the row has no
        // parent; otherwise the parent's id and name as strings.
        final Map<String, String> mParentInfo = new HashMap<>();
        if (dosAlls != null && dosAlls.length > 0) {
            final DynamicObject obj = dosAlls[0];
            final DynamicObject parentObj = obj.getDynamicObject(PARENT);
            if (parentObj == null) {
                mParentInfo.put("id", "0");
                mParentInfo.put("name", "");
            } else {
                mParentInfo.put("id", parentObj.getString("id"));
                mParentInfo.put("name", parentObj.getString("name"));
            }
        }
        return mParentInfo;
    }

    /**
     * <p>
     * Description: 获取所有的组织关联的组织形态配置
     *
     * @return 获取所有的组织关联的组织形态配置
     */
    public static List<Map<String, String>> getAllOrgRelationType() {
        // A null filter loads every relation-type record from the cache.
        final Map<Object, DynamicObject> relationTypeList = BusinessDataServiceHelper
            .loadFromCache(OrgServiceHelper.entityID_bos_org_typerelation, null);
        if (relationTypeList == null || relationTypeList.isEmpty()) {
            return new ArrayList<Map<String, String>>(0);
        }
        final List<Map<String, String>> allOrgRelationType =
            new ArrayList<Map<String, String>>(relationTypeList.size());
        Map<String, String> relationTypeMap = null;
        String totypename = null;
        String fromtypename = null;
        // Each relation type becomes a map with its number, name, target and source type numbers
        // and their resolved names.
        for (final DynamicObject relationType : relationTypeList.values()) {
            relationTypeMap = new HashMap<String, String>();
            relationTypeMap.put(NUMBER, relationType.getString(NUMBER));
            relationTypeMap.put("name", relationType.getString("name"));
            relationTypeMap.put(TOTYPE, relationType.getString(TOTYPE));
            // getOrgBizTypeName reads from getAllOrgBiz, which returns an empty list, so
            // totypename and fromtypename are always the empty string.
            totypename = getOrgBizTypeName(relationType.getString(TOTYPE));
            relationTypeMap.put("totypename", totypename);
            relationTypeMap.put(FROMTYPE, relationType.getString(FROMTYPE));
            fromtypename = getOrgBizTypeName(relationType.getString(FROMTYPE));
            relationTypeMap.put("fromtypename", fromtypename);
            allOrgRelationType.add(relationTypeMap);
        }
        return allOrgRelationType;
    }

    /**
     * Scans the function maps for a key equal to the number and stops at the first non-empty
     * value; "" when nothing matches.
     */
    private static String getOrgBizTypeName(final String orgBizTypeNumber) {
        String orgBizTypeName = "";
        final List<Map<String, String>> lstBizs = getAllOrgBiz();
        for (final Map<String, String> orgBizType : lstBizs) {
            orgBizTypeName = orgBizType.get(orgBizTypeNumber);
            if (!StringUtils.isEmpty(orgBizTypeName)) {
                break;
            }
        }
        return orgBizTypeName;
    }

    /**
     * <p>
     * Description: 根据目的组织和组织形态，得到源组织(配置的组织关联组织形态)
     *
     * @param toOrgType
     *            到组织组织形态
     * @param toOrgId
     *            到组织
     * @param fromOrgType
     *            源组织形态
     * @return 配置的源组织
     */
    @Deprecated
    public static List<Long> getFromOrgs(final String toOrgType, final Long toOrgId, final String fromOrgType,
            final Long billTypeId) {
        // billTypeId is not forwarded; the result depends only on the three type and org
        // arguments.
        return OrgUnitServiceHelper.getFromOrgs(toOrgType, toOrgId, fromOrgType);
    }

    /**
     * <p>
     * Description:根据源组织形态和组织，得到目的组织 (配置的组织关联组织形态)
     *
     * @param fromOrgType
     *            源组织形态
     * @param fromOrgId
     *            源组织
     * @param toOrgType
     *            目的组织形态
     * @return 目的组织
     */
    @Deprecated
    public static Long getToOrg(final String fromOrgType, final String toOrgType, final Long fromOrgId,
            final Long billTypeId) {

        // billTypeId is not forwarded to OrgUnitServiceHelper.getToOrg.
        return OrgUnitServiceHelper.getToOrg(fromOrgType, toOrgType, fromOrgId);
    }

    /**
     * <p>
     * Description:根据源组织形态和组织，得到所有的目的组织 (配置的组织关联组织形态)
     *
     * @param fromOrgType
     *            源组织形态
     * @param fromOrgId
     *            源组织
     * @param toOrgType
     *            目的组织形态
     * @return 目的组织
     */
    @Deprecated
    public static List<Long> getAllToOrg(final String fromOrgType, final String toOrgType, final Long fromOrgId,
            final Long billTypeId) {
        // billTypeId is not forwarded; all matching target orgs come from
        // OrgUnitServiceHelper.getAllToOrg.
        return OrgUnitServiceHelper.getAllToOrg(fromOrgType, toOrgType, fromOrgId);
    }

    /**
     * <p>
     * Description: 更新业务组织有效或是无效
     *
     * @param viewType
     *            更新的视图类型
     * @param lstOrgId
     *            更新的组织id列表
     * @param updateValue
     *            更新的值
     *            
     */
    public static boolean updateBizStatus(final String viewType, final List<Long> lstOrgId,
            final String updateValue) {

        // Becomes true once any org is saved, so false means no listed org was loaded.
        boolean updateState = false;
        // Loads every flag column of each org; only the one chosen by viewType is changed.
        final String selField =
            "id,fisadministrative,fispurchase,fissale,fisproduce,fisinventory,"
                + "fisqc,fissettlement,fisbankroll,fisasset,fisaccounting,fishr"
                + ",fisscc,fisbudget,fiscontrolunit";
        final QFilter filOrgId = new QFilter("id", "in", lstOrgId);
        final QFilter[] filterOrgs = {filOrgId};
        final DynamicObject[] dovOs =
            BusinessDataServiceHelper.load(entityID_bos_org, selField, filterOrgs);

        if (dovOs != null) {
            for (final DynamicObject org : dovOs) {
                // Maps view type codes to flag columns, "02" purchase through "13" budget, with
                // both "14" and "16" setting fiscontrolunit. Any other code, such as "01" or "15",
                // changes nothing, yet the org is still saved and counted; a null viewType throws
                // NullPointerException.
                switch (viewType) {
                    case "02":
                        org.set("fispurchase", updateValue);
                        break;
                    case "03":
                        org.set("fissale", updateValue);
                        break;
                    case "04":
                        org.set("fisproduce", updateValue);
                        break;
                    case "05":
                        org.set("fisinventory", updateValue);
                        break;
                    case "06":
                        org.set("fisqc", updateValue);
                        break;
                    case "07":
                        org.set("fissettlement", updateValue);
                        break;
                    case "08":
                        org.set("fisbankroll", updateValue);
                        break;
                    case "09":
                        org.set("fisasset", updateValue);
                        break;
                    case "10":
                        org.set("fisaccounting", updateValue);
                        break;
                    case "11":
                        org.set("fishr", updateValue);
                        break;
                    case "12":
                        org.set("fisscc", updateValue);
                        break;
                    case "13":
                        org.set("fisbudget", updateValue);
                        break;
                    case "14":
                        org.set(FISCONTROLUNIT, updateValue);
                        break;
                    case "16":
                        org.set(FISCONTROLUNIT, updateValue);
                        break;
                    default:
                        break;
                }
                // Each org is saved separately inside the loop, not as one batch.
                BusinessDataServiceHelper.save(org.getDataEntityType(), new Object[] {org});
                updateState = true;
            }
        }
        // false when no org of the list was found.
        return updateState;
    }

    /**
     * 根据上级组织获取所有下级组织(根据组织形态id)
     *
     * @param parentId
     *            上级组织id
     * @param viewType
     *            组织形态id
     * @param isIncludeItself
     *            是否包括上级组织
     * @return List<Long>
     *          
     */
    public static List<Long> getOrgAllSubIds(final Long parentId, final String viewType,
            final boolean isIncludeItself) {
        final ORM orm = ORM.create();
        final String selFields = "id,longnumber";
        // First finds the parent's row in the default view of this tree type to read its long
        // number.
        final QFilter filterOrgId = new QFilter(ORG_ID, "=", parentId);
        final QFilter filterTreeType = new QFilter(VIEW_TREETYPE, "=", viewType);
        final QFilter filterDefault = new QFilter(VIEW_ISDEFAULT, "=", "1");
        final QFilter[] filters = {filterOrgId, filterTreeType, filterDefault};
        final DynamicObject dyOrg = orm.queryOne(entityID_org_structure, selFields, filters);
        String longNumber = null;
        if (dyOrg != null) {
            // The value stays null when no structure row matches.
            longNumber = dyOrg.get(LONGNUMBER).toString();
        }
        // 只查询未冻结的组织
        final QFilter freezeFilter = new QFilter("isfreeze", "=", "0");
        // Rows with isfreeze "0" or with no value both count as not frozen.
        final QFilter nullFreezeFilter = new QFilter("isfreeze", "is null", null);
        freezeFilter.or(nullFreezeFilter);
        final QFilter filterSubTreeType = new QFilter(VIEW_TREETYPE, "=", viewType);
        final QFilter filterSubDefault = new QFilter(VIEW_ISDEFAULT, "=", "1");
        // Descendants are matched by long-number prefix with '!' written into the pattern: parent
        // "01!02" matches "01!02!03" at any depth but not "01!020", because the separator follows
        // the prefix.
        final QFilter filterLongNumber = new QFilter(LONGNUMBER, "like", longNumber + "!%");
        if (isIncludeItself) {
            // With isIncludeItself the parent's own row is also accepted through an or on org.id.
            filterLongNumber.or(ORG_ID, "=", parentId);
        }
        final List<Long> Orgs = new ArrayList<Long>();
        try (DataSet ds = orm.queryDataSet(OrgServiceHelper.class.getName(), entityID_org_structure,
            ORG_ID,
            new QFilter[] {freezeFilter, filterSubTreeType, filterSubDefault, filterLongNumber})) {
            final Iterator<Row> iter = ds.iterator();
            while (iter.hasNext()) {
                final Row row = iter.next();
                // Rows without an org id are skipped, so the list holds no nulls.
                if (row.getLong(ORG_ID) != null) {
                    Orgs.add(row.getLong(ORG_ID));
                }
            }
        }
        return Orgs;
    }

    /**
     * 根据业务组织查询组织形态.
     *
     * @param bizId
     *            业务组织id
     * @return 组织形态信息Map
     */
    public static Map<String, String> getViewSchemaInfoByBizId(final long bizId) {
        // Resolves function id to its fnumber, then finds the default view schema whose number
        // equals that fnumber.
        final ORM orm = ORM.create();
        final String selFields = "id,fnumber";
        final QFilter filterBizId = new QFilter("id", "=", bizId);
        final QFilter[] filters = {filterBizId};
        final DynamicObject dyBiz =
            BusinessDataServiceHelper.loadSingleFromCache(entityID_bos_org_biz, selFields, filters);
        // The result stays null, not an empty map, when the function or its default schema is
        // missing; otherwise it holds id and number.
        String number = null;
        Map<String, String> schemaInfo = null;
        if (dyBiz != null) {
            number = dyBiz.get(FNUMBER).toString();
            final String sel = "id,number";
            final QFilter filterNumber = new QFilter(NUMBER, "=", number);
            final QFilter filterDefault = new QFilter("isdefault", "=", "1");
            final QFilter[] filterSchemas = {filterNumber, filterDefault};
            final DynamicObject dySchema =
                orm.queryOne(entityID_org_viewschema, sel, filterSchemas);
            if (dySchema != null) {
                schemaInfo = new HashMap<String, String>();
                schemaInfo.put("id", dySchema.getString("id"));
                schemaInfo.put(NUMBER, dySchema.getString(NUMBER));
            }
        }
        return schemaInfo;
    }

    /**
     * 根据当前组织Id判断该组织是否末级组织
     *
     * @param orgId
     * @param viewId
     * @return boolean
     */

    public static boolean isLeaf(final long orgId, final long viewId) {
        // false is also the answer when the org has no row in the view.
        boolean isleaf = false;
        final ORM orm = ORM.create();
        final String sel = "id,isleaf";
        final QFilter filterOrg = new QFilter("org", "=", orgId);
        final QFilter filterView = new QFilter("view", "=", viewId);
        final QFilter[] filterOrgs = {filterOrg, filterView};
        final DynamicObject dyOrg = orm.queryOne(entityID_org_structure, sel, filterOrgs);
        if (dyOrg != null) {
            isleaf = dyOrg.getBoolean(IS_LEAF);
        }
        return isleaf;
    }

    /**
     * 查询组织的财务组织维度
     *
     * @param orgId
     * @return 职责编码，没有时返回"0"
     */
    public static String getOrgFiDuty(final long orgId) {
        // orgduty.number is aliased to number so the result is read with getString("number").
        final String selectFields = "id,orgduty.number number";
        // Only duty relations whose duty belongs to group 1 count.
        final QFilter groupFilter = new QFilter("orgduty.group", "=", 1);// 职责组
        final QFilter orgFilter = new QFilter("org", "=", orgId);

        final QFilter[] filters = new QFilter[] {groupFilter, orgFilter};

        final DynamicObject org =
            QueryServiceHelper.queryOne(ENTITYID_BOS_ORG_DUTYRELATION, selectFields, filters);

        // "0" is the sentinel for no matching duty; the two-argument overload replaces it with the
        // caller's default.
        if (org == null) {
            return "0";
        }

        return org.getString(NUMBER);
    }

    /**
     * 查询组织的财务组织维度,若没有则返回设置的默认值
     *
     * @param orgId
     * @param defaultDuty
     * @return
     */
    public static String getOrgFiDuty(final long orgId, final String defaultDuty) {
        // The sentinel is compared by value, so a duty whose number were "0" would also be
        // replaced by defaultDuty.
        final String orgDutyId = getOrgFiDuty(orgId);
        if ("0".equals(orgDutyId)) {
            return defaultDuty;
        }
        return orgDutyId;
    }
}
