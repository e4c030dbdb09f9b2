/*
 * Static helpers that read the organization structure entity, where each row places one org under
 * a parent inside one view, and turn those rows into child id lists, tree-node maps, existence
 * checks, query filters and permission-limited trees. Callers choose a view in one of two ways: by
 * its view id, or by its tree type together with the default-view flag. Many of the queries keep
 * only rows whose isfreeze is '0' or empty. The permission methods build filters from the orgs the
 * current user may use or administers, then pass them to rebuildPermissionOrgTree, which links
 * rows by longnumber prefix. Apart from constants, the class holds no state.
 */
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.org.utils.Utils;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.StringUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class OrgViewServiceHelper {
	/**
	 * Entity id of business org types, read by getBizDataByID; it has the same value as
	 * orgBiz_entityID.
	 */
	public final static String EntityID_Bos_Org_Biz = "bos_org_biz";//业务组织的entityid
	/**
	 * 组织视图
	 */
	public final static String entityID_org_viewschema = "bos_org_viewschema";
	/**
	 * Structure-row entity queried by most methods here; each row links an org to its parent
	 * within one view and carries longnumber, level, isleaf and isfreeze.
	 */
	public final static String EntityID_Org_structure = "bos_org_structure";//组织关系结构子表的entityid
	public final static String EntityID_Bos_User = "bos_user";//用户的entityid
	public final static String EntityID_Bos_Org = "bos_org";//组织的entityid
	public final static String orgView_entityID = "bos_orgviewdata";//组织关系结构的entityid
	public final static String orgView_comID = "cmborgtypelst";//组织关系结构combox控件的key
	public final static String orgBiz_entityID = "bos_org_biz";//业务组织的entityid



	/**
	 * Id given to the synthetic '全部' node that rebuildPermissionOrgTree adds when the selected
	 * rows form more than one tree; the former roots then get it as their parentId.
	 */
	private static final String VIRTIUAL_ROOT_ID = "9999999999999";

	public final static long ROOT_ORG_ID = 100000;

	//获取某类视图下的子组织
	public static List<Long> getOVSubordinateOrgs(long ovType, Long orgId){
		// Returns only the direct children of orgId in the view whose id is ovType, not deeper
		// descendants; rows with no org id are skipped, and the list is empty when orgId has no
		// children.
		List<Long> orgLsts = new ArrayList();
		//查看是否存在下级组织
		ORM ormOV = ORM.create();
		// Unfrozen means isfreeze is '0' or has no value at all, which is why the equality
		// condition is joined by or() with an is-null condition.
		QFilter freezeFilter = new QFilter("isfreeze", "=", "0");
	    QFilter nullFreezeFilter = new QFilter("isfreeze", "is null",null);
	    freezeFilter.or(nullFreezeFilter);
		QFilter viewFilter= new QFilter("view","=",ovType);
		QFilter parentFilter= new QFilter("parent.id","=",orgId);
		// The DataSet is closed by try-with-resources when the loop ends or throws, so every id
		// must be copied into the list inside the block.
		try(kd.bos.algo.DataSet ds = ormOV.queryDataSet(OrgServiceHelper.class.getName(), OrgViewServiceHelper.EntityID_Org_structure, "org.id", new QFilter[]{freezeFilter,viewFilter,parentFilter})) {
			for(Iterator<Row> iter = ds.iterator();iter.hasNext();){
                Row row = iter.next();
                if(row.getLong("org.id")!=null)
                	orgLsts.add(row.getLong("org.id"));
            }
		}
		return orgLsts;
	}

	//查询一级视图的子组织
	public static List<Long> getOVSubordinateOrgs(String ovType, Long orgId){
		// Same direct-children lookup as the view-id overload, but the view is found by tree type
		// and must be the default view of that type, so other views of the same type are ignored.
		List<Long> orgLsts = new ArrayList();
		ORM ormOV = ORM.create();
		QFilter isDefaultViewFilter = new QFilter("view.isdefault", "=", Boolean.TRUE);
		QFilter viewFilter = new QFilter("view.treetype", "=", ovType);
		QFilter parentFilter= new QFilter("parent.id","=",orgId);
		QFilter freezeFilter = new QFilter("isfreeze", "=", "0");
	    QFilter nullFreezeFilter = new QFilter("isfreeze", "is null",null);
	    freezeFilter.or(nullFreezeFilter);
		try(kd.bos.algo.DataSet ds = ormOV.queryDataSet(OrgServiceHelper.class.getName(), OrgViewServiceHelper.EntityID_Org_structure, "org.id", new QFilter[]{isDefaultViewFilter,viewFilter,parentFilter,freezeFilter})) {
			for (Iterator<Row> iter = ds.iterator(); iter.hasNext(); ) {
				Row row = iter.next();
				if (row.getLong("org.id") != null)
					orgLsts.add(row.getLong("org.id"));
			}
		}
		return orgLsts;
	}

	@Deprecated
	public static boolean existsChildOrg(long iorgViewID, long iOrgID){
		boolean bExistsChildOrg = false;
		return bExistsChildOrg;
	}
	/**
	 * 判断下级组织
	 * @param  orgViewEntry
	 * @param iOrgID
	 * @return
	 */
	@Deprecated
	public static boolean existsChildOrg(DynamicObjectCollection orgViewEntry,long iOrgID){
		boolean bExistsChildOrg = false;
		return bExistsChildOrg;
	}
	/**
	 * 判断下级组织
	 * @param  orgLstView
	 * @param iOrgID
	 * @return
	 */
	public static boolean existsChildOrg(List<DynamicObject> orgLstView,long iOrgID){
		// Scans the given rows in memory instead of querying, returning true at the first row
		// whose parent id equals iOrgID. Rows with no parent object are skipped, a parent whose id
		// is null counts as 0, and a null list gives false.
		boolean bExistsChildOrg = false;
		if(orgLstView== null){
			return bExistsChildOrg;
		}
		Iterator<DynamicObject> docOVEntryIterator=orgLstView.iterator();
		while(docOVEntryIterator.hasNext()){
			DynamicObject doEntry = docOVEntryIterator.next();
			DynamicObject doParentOrg =doEntry.getDynamicObject("parent");
			if(doParentOrg==null)
			{
				continue;
			}

			long iParentOrgID = 0;
			if(doParentOrg.get("id")!=null){
				// The id is parsed from its text form, so any numeric type held by the parent id
				// is accepted; a non-numeric value would throw NumberFormatException.
				iParentOrgID = Long.parseLong(doParentOrg.get("id").toString());
			}
			if(iOrgID == iParentOrgID ){
				bExistsChildOrg=true;
				break;
			}
		}

		return bExistsChildOrg;
	}

	//得到某级视图下组织的子组织信息
	public static List<Map<String, String>> getOrgChildrenTreeData(long ovType, long parentid){
		// Builds one string map per direct child of parentid in view ovType, ordered by org
		// number, with the keys id, name, number, comment, parentid and isleaf. Null values become
		// "0" for ids, "" for text fields and "1" for isleaf.
		List<Map<String, String>> orgTreeData = new ArrayList();
		//查看是否存在下级组织
		ORM ormOV = ORM.create();
		QFilter freezeFilter = new QFilter("isfreeze", "=", "0");
	    QFilter nullFreezeFilter = new QFilter("isfreeze", "is null",null);
	    freezeFilter.or(nullFreezeFilter);
		QFilter viewFilter= new QFilter("view","=",ovType);
		QFilter parentFilter= new QFilter("parent","=",parentid);
		try (kd.bos.algo.DataSet ds = ormOV.queryDataSet(OrgViewServiceHelper.class.getName(), OrgViewServiceHelper.EntityID_Org_structure, "org.id,org.name," +
				"org.number,org.fcomment,parent.id,isleaf", new QFilter[]{viewFilter, parentFilter, freezeFilter}, "org.number asc")) {
			for (Iterator<Row> iter = ds.iterator(); iter.hasNext(); ) {
				Row row = iter.next();
				if (row.get("org.id") != null && (row.get("org.id") == null || !StringUtils.isEmpty(row.getString("org.id")))) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", row.get("org.id") == null ? "0" : row.getString("org.id"));
					map.put("name", row.get("org.name") == null ? "" : row.getString("org.name"));
					map.put("number", row.get("org.number") == null ? "" : row.getString("org.number"));
					//description fcomment
					map.put("comment", row.get("org.fcomment") == null ? "" : row.getString("org.fcomment"));
					map.put("parentid", row.get("parent.id") == null ? "0" : row.getString("parent.id"));
					if (row.get("isleaf") == null) {
						map.put("isleaf", "1");
					} else {
						map.put("isleaf", row.getBoolean("isleaf") ? "1" : "0");
					}
					orgTreeData.add(map);
				}
			}
		}
		return orgTreeData;
	}

	//得到一级视图下组织的子组织信息
	public static List<Map<String, String>> getOrgChildrenTreeData(String ovType, long parentid){
		// Same map shape as the view-id overload, limited to the default view of tree type ovType.
		List<Map<String, String>> orgTreeData = new ArrayList();
		//查看是否存在下级组织
		ORM ormOV = ORM.create();
		QFilter isDefaultViewFilter= new QFilter("view.isdefault","=","1");
		QFilter viewFilter= new QFilter("view.treetype","=",ovType);
		QFilter parentFilter= new QFilter("parent","=",parentid);
		QFilter freezeFilter = new QFilter("isfreeze", "=", "0");
	    QFilter nullFreezeFilter = new QFilter("isfreeze", "is null",null);
	    freezeFilter.or(nullFreezeFilter);
		try (kd.bos.algo.DataSet ds = ormOV.queryDataSet(OrgViewServiceHelper.class.getName(), OrgViewServiceHelper.EntityID_Org_structure, "org.id,org.name," +
				"org.number,org.fcomment,parent.id,isleaf", new QFilter[]{isDefaultViewFilter, viewFilter, parentFilter, freezeFilter}, "org.number asc")) {
			for (Iterator<Row> iter = ds.iterator(); iter.hasNext(); ) {
				Row row = iter.next();
				if (row.get("org.id") != null && (row.get("org.id") == null || !StringUtils.isEmpty(row.getString("org.id")))) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", row.get("org.id") == null ? "0" : row.getString("org.id"));
					map.put("name", row.get("org.name") == null ? "" : row.getString("org.name"));
					map.put("number", row.get("org.number") == null ? "" : row.getString("org.number"));
					//description fcomment
					map.put("comment", row.get("org.fcomment") == null ? "" : row.getString("org.fcomment"));
					map.put("parentid", row.get("parent.id") == null ? "0" : row.getString("parent.id"));
					if (row.get("isleaf") == null) {
						map.put("isleaf", "1");
					} else {
						map.put("isleaf", row.getBoolean("isleaf") ? "1" : "0");
					}
					orgTreeData.add(map);
				}
			}
		}
		return orgTreeData;
	}

	//得到某级视图varid,某个组织下组织的子组织信息
	public static List<Map<String, String>> getOrgChildrenTreeData(long ovType, long iOrgViewId, long parentid){
		// Adds a condition on the structure row id, so only the row whose id is iOrgViewId can
		// match, and only when it also lies in view ovType under parentid.
		List<Map<String, String>> orgTreeData = new ArrayList();
		//查看是否存在下级组织
		ORM ormOV = ORM.create();
		QFilter idFilter= new QFilter("id","=",iOrgViewId);
		QFilter viewFilter = new QFilter("view","=",ovType);
		QFilter parentFilter = new QFilter("parent","=",parentid);
		QFilter freezeFilter = new QFilter("isfreeze", "=", "0");
	    QFilter nullFreezeFilter = new QFilter("isfreeze", "is null",null);
	    freezeFilter.or(nullFreezeFilter);
		try (kd.bos.algo.DataSet ds = ormOV.queryDataSet(OrgViewServiceHelper.class.getName(), OrgViewServiceHelper.EntityID_Org_structure, "org.id,org.name," +
				"org.number,org.fcomment,parent.id,isleaf", new QFilter[]{idFilter, viewFilter, parentFilter, freezeFilter}, "org.number asc")) {
			for (Iterator<Row> iter = ds.iterator(); iter.hasNext(); ) {
				Row row = iter.next();
				if (row.get("org.id") != null && (row.get("org.id") == null || !StringUtils.isEmpty(row.getString("org.id")))) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", row.get("org.id") == null ? "0" : row.getString("org.id"));
					map.put("name", row.get("org.name") == null ? "" : row.getString("org.name"));
					map.put("number", row.get("org.number") == null ? "" : row.getString("org.number"));
					//description fcomment
					map.put("comment", row.get("org.fcomment") == null ? "" : row.getString("org.fcomment"));
					map.put("parentid", row.get("parent.id") == null ? "0" : row.getString("parent.id"));
					if (row.get("isleaf") == null) {
						map.put("isleaf", "1");
					} else {
						map.put("isleaf", row.getBoolean("isleaf") ? "1" : "0");
					}
					orgTreeData.add(map);
				}
			}
		}
		return orgTreeData;
	}

	//得到默认视图treeType下组织parentId的子组织信息
	public static List<Map<String, String>> getOrgChildrenTreeData(String ovType, long iOrgViewId, long parentid){
		// Reads the children of parentid in the default view of tree type ovType into the same map
		// shape as the other overloads; no isfreeze condition is set here, so frozen rows are
		// included.
		List<Map<String, String>> orgTreeData = new ArrayList();
		//查看是否存在下级组织
		ORM ormOV = ORM.create();
		QFilter isDefaultViewFilter= new QFilter("view.isdefault","=",Boolean.TRUE);
		QFilter viewFilter = new QFilter("view.treetype","=",ovType);
		QFilter parentFilter = new QFilter("parent","=",parentid);
		try (kd.bos.algo.DataSet ds = ormOV.queryDataSet(OrgViewServiceHelper.class.getName(), OrgViewServiceHelper.EntityID_Org_structure, "org.id,org.name," +
				"org.number,org.fcomment,parent.id,isleaf", new QFilter[]{isDefaultViewFilter, viewFilter, parentFilter}, "org.number asc")) {
			for (Iterator<Row> iter = ds.iterator(); iter.hasNext(); ) {
				Row row = iter.next();
				if (row.get("org.id") != null && (row.get("org.id") == null || !StringUtils.isEmpty(row.getString("org.id")))) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", row.get("org.id") == null ? "0" : row.getString("org.id"));
					map.put("name", row.get("org.name") == null ? "" : row.getString("org.name"));
					map.put("number", row.get("org.number") == null ? "" : row.getString("org.number"));
					//description fcomment
					map.put("comment", row.get("org.fcomment") == null ? "" : row.getString("org.fcomment"));
					map.put("parentid", row.get("parent.id") == null ? "0" : row.getString("parent.id"));
					if (row.get("isleaf") == null) {
						map.put("isleaf", "1");
					} else {
						map.put("isleaf", row.getBoolean("isleaf") ? "1" : "0");
					}
					orgTreeData.add(map);
				}
			}
		}
		return orgTreeData;
	}

	//得到一级视图下子组织的内码
	public static List<Long> getChildOrgId(long ovType, long parentid, boolean includeParentSelf){
		// Collects the org ids of parentid's direct children in view ovType. With
		// includeParentSelf, an or() on the org column also matches the parent's own row, so
		// parentid itself appears in the list.
		List<Long> childOrgs = new ArrayList();
		ORM ormOV = ORM.create();
		QFilter isDefaultViewFilter= new QFilter("view.isdefault","=","1");
		QFilter fovType= new QFilter("view","=",ovType);
		QFilter fparentId= new QFilter("parent","=",parentid);
		QFilter freezeFilter = new QFilter("isfreeze", "=", "0");
	    QFilter nullFreezeFilter = new QFilter("isfreeze", "is null",null);
	    freezeFilter.or(nullFreezeFilter);
	    if (includeParentSelf){
	    	fparentId.or(new QFilter("org","=",parentid));
		}

		try (kd.bos.algo.DataSet ds = ormOV.queryDataSet("kd.bos.org", OrgViewServiceHelper.EntityID_Org_structure, "org.id", new QFilter[]{fovType, fparentId, freezeFilter})) {
			for (Iterator<Row> iter = ds.iterator(); iter.hasNext(); ) {
				Row row = iter.next();
				childOrgs.add(row.getLong("org.id"));
			}
		}
		return childOrgs;
	}

	//得到默认视图treeType下子组织的内码
	public static List<Long> getChildOrgId(String ovType, long parentid, boolean includeParentSelf){
		// Same as the view-id overload, except that the view is the default one of tree type
		// ovType.
		List<Long> childOrgs = new ArrayList();
		ORM ormOV = ORM.create();
		QFilter freezeFilter = new QFilter("isfreeze", "=", "0");
	    QFilter nullFreezeFilter = new QFilter("isfreeze", "is null",null);
	    freezeFilter.or(nullFreezeFilter);
		QFilter fovType= new QFilter("view.treetype","=",ovType);
		QFilter fisdefault= new QFilter("view.isdefault","=","1");
		QFilter fparentId= new QFilter("parent","=",parentid);
		if(includeParentSelf)
			fparentId.or(new QFilter("org","=",parentid));

		try (kd.bos.algo.DataSet ds = ormOV.queryDataSet("kd.bos.org", OrgViewServiceHelper.EntityID_Org_structure, "org.id", new QFilter[]{fovType, fparentId, freezeFilter, fisdefault})) {
			for (Iterator<Row> iter = ds.iterator(); iter.hasNext(); ) {
				Row row = iter.next();
				childOrgs.add(row.getLong("org.id"));
			}
		}
		return childOrgs;
	}

	//得到一级或某级视图下子组织的内码
	public static List<Long> getChildOrgId(String ovType, long iOrgViewId, long parentid, boolean includeParentSelf){
		// The result is ordered by org number; rows with a null org id are dropped before the id
		// is parsed from its text form.
		List<Long> childOrgs = new ArrayList();
		ORM ormOV = ORM.create();
		QFilter idFilter= new QFilter("id","=",iOrgViewId);
		QFilter viewFilter = new QFilter("view.treetype","=",ovType);
		QFilter parentFilter = new QFilter("parent","=",parentid);
		// parentFilter is reassigned with the OR result, so the parent's own row is matched together with
		// its children. Rows are further limited to the structure row id iOrgViewId.
		if(includeParentSelf)
			parentFilter = parentFilter.or(new QFilter("org","=",parentid));
		try (kd.bos.algo.DataSet ds = ormOV.queryDataSet(OrgViewServiceHelper.class.getName(), OrgViewServiceHelper.EntityID_Org_structure, "org.id", new QFilter[]{idFilter, viewFilter, parentFilter}, "org.number")) {
			for (Iterator<Row> iter = ds.iterator(); iter.hasNext(); ) {
				Row row = iter.next();
				if (row.get("org.id") != null)
					childOrgs.add(Long.parseLong(row.get("org.id").toString()));
			}
		}
		return childOrgs;
	}

	public static List<Map<String, String>> getOrgViewByFilter(QFilter[] filters){
		//查询视图所有子组织
		ORM orm = ORM.create();
		// The caller supplies every filter, so no view or freeze condition is added here. Rows
		// come sorted by sortcode, then longnumber, and both 'id' and 'org' in each map hold the
		// org id, not the structure row id.
		List<DynamicObject> dcs = orm.query(EntityID_Org_structure,"id,org.id,org.name,org.number,parent.id,isleaf,longnumber,level,isctrlunit", filters,"sortcode,longnumber");
		List<Map<String, String>> rootNodeList =new ArrayList<>();
		for(DynamicObject row: dcs){
			Map<String,String> mtree = new HashMap<>();
			mtree.put("id", String.valueOf(row.getLong("org.id")));
			mtree.put("org",String.valueOf(row.getLong("org.id")));
			mtree.put("name", row.getString("org.name"));
			mtree.put("number", row.getString("org.number"));
			mtree.put("parentid", String.valueOf(row.getLong("parent.id")));
			mtree.put("isleaf", row.getBoolean("isleaf")?"1":"0");
			mtree.put("longnumber", row.getString("longnumber"));
			mtree.put("level", row.getString("level"));
			mtree.put("isctrlunit", row.getBoolean("isctrlunit")?"1":"0");
			rootNodeList.add(mtree);
		}
		return rootNodeList;
	}

	public static List<Map<String, String>> getOrgStructureByFilter(QFilter[] filters){
		List<Map<String, String>> rootNodeList =new ArrayList<>();
		// The aliases rename org.number and org.name to number and name, so each row exposes them
		// under those short keys.
		String selectFields = "id,org.number number,org.name name,org,parent,isleaf,longnumber";
		DynamicObjectCollection orgCol = QueryServiceHelper.query(OrgViewServiceHelper.EntityID_Org_structure,
				selectFields, filters, "sortcode");
		// A null or empty query result gives an empty list, never null.
		if (orgCol == null || orgCol.size() == 0) {
			return rootNodeList;
		}
		for (DynamicObject org : orgCol) {
			Map<String,String> mtree = new HashMap<>();
			// In these maps 'id' is the structure row id and the org id sits under 'orgId', with
			// camelCase keys (parentId, longNumber), unlike getOrgViewByFilter; callers must read
			// the key set that matches the method they called.
			mtree.put("id", org.getString("id"));
			mtree.put("orgId", org.getString("org"));
			mtree.put("name", org.getString("name"));
			mtree.put("number", org.getString("number"));
			mtree.put("parentId", org.getString("parent"));
			mtree.put("isleaf", org.getBoolean("isleaf")?"1":"0");
			mtree.put("longNumber", org.getString("longnumber"));
			rootNodeList.add(mtree);
		}
		return rootNodeList;

	}

	/**
	 * 组织视图下是否存在子组织
	 *
	 * @param viewId 视图ID
	 * @param orgId 组织ID
	 * @return 是否存在下级
	 */
	public static boolean existsSubOrg(long viewId, long orgId){
		// True when at least one unfrozen structure row in view viewId has orgId as its parent; it
		// is checked with an exists query rather than by loading rows.
		QFilter viewFilter = new QFilter("view", "=", viewId);
		QFilter parentFilter = new QFilter("parent", "=", orgId);
		QFilter freezeFilter = new QFilter("isfreeze", "=", "0");
	    QFilter nullFreezeFilter = new QFilter("isfreeze", "is null",null);
	    freezeFilter.or(nullFreezeFilter);
		QFilter[] filters =  new QFilter[] { viewFilter, parentFilter,freezeFilter };
		return QueryServiceHelper.exists(OrgViewServiceHelper.EntityID_Org_structure, filters);
	}
	/**
	 * 默认组织视图实形态（viewType）下是否存在子组织
	 *
	 * @param viewType 组织类型
	 * @param orgId 组织ID
	 * @return 是否存在下级
	 */
	public static boolean existsSubOrg(String viewType, long orgId){
		// Same existence check, made against the default view of tree type viewType.
		QFilter viewFilter = new QFilter("view.treetype", "=", viewType);
		QFilter parentFilter = new QFilter("parent", "=", orgId);
		QFilter freezeFilter = new QFilter("isfreeze", "=", "0");
	    QFilter nullFreezeFilter = new QFilter("isfreeze", "is null",null);
		QFilter filterIsDefault = new QFilter("view.isdefault", "=", "1");
		freezeFilter.or(nullFreezeFilter);
		QFilter[] filters =  new QFilter[] {viewFilter, parentFilter,freezeFilter,filterIsDefault};
		return QueryServiceHelper.exists(OrgViewServiceHelper.EntityID_Org_structure, filters);
	}

	/**
	 *
	 * @param viewId 组织结构ID
	 * @param orgIds 组织ID
	 * @return
	 */
	public static boolean existsSubOrg(long viewId, List<Long> orgIds){
		// True if any org in orgIds has an unfrozen child in view viewId, checked with a single
		// 'in' condition rather than one query per org.
		QFilter viewFilter = new QFilter("view", "=", viewId);
		QFilter parentFilter = new QFilter("parent", "in", orgIds);
		QFilter freezeFilter = new QFilter("isfreeze", "=", "0");
	    QFilter nullFreezeFilter = new QFilter("isfreeze", "is null",null);
	    freezeFilter.or(nullFreezeFilter);
		QFilter[] filters =  new QFilter[] { viewFilter, parentFilter,freezeFilter };
		return QueryServiceHelper.exists(OrgViewServiceHelper.EntityID_Org_structure, filters);
	}

    //根据业务组织类型查询业务组织
	public static List<Map<String, Object>> getBizDataByID(long bizID){
		// A negative bizID loads every business org type whose fuserdefine is '0'. Otherwise the
		// filter also requires id = bizID, so an id that doesn't match gives an empty list. Rows
		// come through loadFromCache, and each map holds id, number and name.
		ORM orm = ORM.create();
		QFilter[] filters = null;
		QFilter filter = new QFilter("fuserdefine","=","0");
		if(bizID < 0) {
			filters = new QFilter[] { filter };
		} else {
			QFilter filterID = new QFilter("id","=",bizID) ;
			filters = new QFilter[] { filter, filterID };
		}
		Map<Object,DynamicObject> orgBizMap =  BusinessDataServiceHelper.loadFromCache(EntityID_Bos_Org_Biz, "id,fnumber,fname",filters);
		List<Map<String, Object>> listOrgBiz = new ArrayList<>(orgBizMap.size());
		for(DynamicObject orgBiz : orgBizMap.values()){
			Map<String,Object> map = new HashMap<>();
			map.put("id", orgBiz.get("id"));
			map.put("number", orgBiz.get("fnumber").toString());
			map.put("name", orgBiz.get("fname").toString());
			listOrgBiz.add(map);
		}
		return listOrgBiz;
	}

	public static long getViewIDByNumber(String number){
		// The id of the default view of the tree type, read from the view schema, or 0 when none exists.
		return OrgUnitServiceHelper.getViewIdByType(number);
	}


	@Deprecated
	//得到一级视图下的子组织id,输入参数ovType放弃
    public static List<Integer> getChildOrgId(OrgViewType ovType,int iOrgViewId,int parentid, boolean includeParentSelf){
		// Int ids are widened to long through their decimal text, so parentid 42 becomes 42L. The
		// view is fixed to tree type '01', and the results are read back with getInteger.
		List<Integer> childOrgs = new ArrayList();
		ORM ormOV = ORM.create();
		QFilter idFilter= new QFilter("id","=",Long.parseLong(Integer.toString(iOrgViewId)));
		QFilter viewFilter = new QFilter("view.treetype","=","01");
		QFilter freezeFilter = new QFilter("isfreeze", "=", "0");
	    QFilter nullFreezeFilter = new QFilter("isfreeze", "is null",null);
	    freezeFilter.or(nullFreezeFilter);
		QFilter parentFilter= new QFilter("parent","=",Long.parseLong(Integer.toString(parentid)));
		if(includeParentSelf)
			parentFilter.or(new QFilter("org","=",Long.parseLong(Integer.toString(parentid))));
		try(kd.bos.algo.DataSet ds = ormOV.queryDataSet("kd.bos.org", OrgViewServiceHelper.EntityID_Org_structure, "org.id", new QFilter[]{idFilter,viewFilter,parentFilter,freezeFilter})) {
			for(Iterator<Row> iter = ds.iterator();iter.hasNext();){
                Row row = iter.next();
                childOrgs.add(row.getInteger("org.id"));
			}
		}
		return childOrgs;
	}

    public static QFilter getBillListFilter(long ovType,long iOrgViewId,long parentid, boolean includeParentSelf, boolean includeChild){
    	// Builds an 'id in (...)' filter over org ids. With includeChild it uses every descendant
    	// of parentid from OrgServiceHelper.getAllSubordinateOrgs; otherwise only the direct
    	// children from getChildOrgId. includeParentSelf is passed to both branches. The method
    	// returns null when no ids are found, so callers must handle a null filter.
    	QFilter filter=null;
    	List<Long> lstChildOrgs = null;
    	if(includeChild){
    		List<Long> orgIds = new ArrayList();
    		orgIds.add(parentid);
    		lstChildOrgs = OrgServiceHelper.getAllSubordinateOrgs(ovType, orgIds, includeParentSelf);
    	}else{
    		lstChildOrgs = getChildOrgId(ovType, parentid, includeParentSelf);
    	}
    	if(lstChildOrgs != null && lstChildOrgs.size()>0)
    	{
	    	QFilter filterTree = new QFilter("id","in",lstChildOrgs);
	    	filter=QFilter.and(filter, filterTree);
    	}
    	return filter;
    }

	public static QFilter getBillListFilter(String ovType,long iOrgViewId,long parentid, boolean includeParentSelf, boolean includeChild){
		// Tree-type twin of the method above. Its direct-children branch also limits rows to
		// structure row iOrgViewId through the four-argument getChildOrgId.
		QFilter filter=null;
		List<Long> lstChildOrgs = null;
		if(includeChild){
			List<Long> orgIds = new ArrayList();
			orgIds.add(parentid);
			lstChildOrgs = OrgServiceHelper.getAllSubordinateOrgs(ovType, orgIds, includeParentSelf);
		}else{
			lstChildOrgs = getChildOrgId(ovType, iOrgViewId, parentid, includeParentSelf);
		}
		if(lstChildOrgs != null && lstChildOrgs.size()>0)
		{
			QFilter filterTree = new QFilter("id","in",lstChildOrgs);
			filter=QFilter.and(filter, filterTree);
		}
		return filter;
	}

	/**
	 * 通过组织结构和dataEntityType 获取用户具有权限的组织结构
	 * @return
	 */
	public static List<Map<String,String>> getAllPermissionOrgs(MainEntityType dataEntityType,long orgViewTypeID, boolean isOrgBaseAdmin) {
    	// Delegates with isOnlyDisplayLeaves false, using the entity's name as the form id.
    	List<Map<String,String>> treeList = new ArrayList<>();
        treeList = getAllPermissionOrgs(dataEntityType.getName(), orgViewTypeID, isOrgBaseAdmin, false);
        return treeList;
	}

	/**
	 * 通过组织结构和业务 ID 获取用户具有权限的组织结构
	 *
	 * 只查询具备结构权限的组织
	 * 不关注其下子节点是否具备权限
	 * @return
	 */
	public static List<Map<String,String>> getAllPermissionOrgs(String formId,long orgViewTypeID, boolean isOrgBaseAdmin) {
		List<Map<String,String>> treeList = new ArrayList<>();
		treeList = getAllPermissionOrgs(formId, orgViewTypeID, isOrgBaseAdmin, false);
		return treeList;
	}

	/**
	 * 通过默认组织结构和dataEntityType 获取用户具有权限的组织结构
	 * @return
	 */
	public static List<Map<String,String>> getAllPermissionOrgs(MainEntityType dataEntityType,String orgViewType) {
    	return getAllPermissionOrgs(dataEntityType.getName(), orgViewType);
	}
	/**
	 * 只查询具备结构权限的组织
	 * 不关注其下子节点是否具备权限
	 * @param orgViewType
	 * @param formId
	 * @return
	 */
	public static List<Map<String,String>> getAllPermissionOrgs(String formId,String orgViewType) {
		// Reads the current user from RequestContext and asks the permission service which orgs
		// that user may use for formId. Without all-org rights, the tree-type filter is narrowed
		// to those org ids. Rows come from the default view of the tree type, unfrozen only, and
		// rebuildPermissionOrgTree shapes them into a tree.
		RequestContext requestContext = RequestContext.get();
		// The user id arrives as a string and is parsed to long; a non-numeric value throws
		// NumberFormatException.
		long userID = Long.parseLong(requestContext.getUserId());
		HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(userID, null, formId,"47150e89000000ac");
		QFilter filterTreetype = new QFilter("view.treetype", "=", orgViewType);
		if(!hasPermOrgResult.hasAllOrgPerm()){
			QFilter filterOrg = new QFilter("org.id", "in", hasPermOrgResult.getHasPermOrgs());
			filterTreetype =filterTreetype.and(filterOrg);
		}
		QFilter filterIsdefault = new QFilter("view.isdefault", "=", "1");
		QFilter freezeFilter = new QFilter("isfreeze", "=", "0");
	    QFilter nullFreezeFilter = new QFilter("isfreeze", "is null",null);
	    freezeFilter = freezeFilter.or(nullFreezeFilter);
		QFilter [] filterOrgs = {filterTreetype,filterIsdefault,freezeFilter};
    	return rebuildPermissionOrgTree(filterOrgs);
	}
	public static List<Map<String,String>> getAllPermissionOrgs(String orgViewID,MainEntityType mainEntityType)
	{
		RequestContext requestContext = RequestContext.get();
		long userID = Long.parseLong(requestContext.getUserId());
		// Here the entity's toString() is used as the form id. Unlike the formId variant, no
		// isfreeze condition is added, so frozen rows stay in the tree.
		HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(userID, null, mainEntityType.toString(), "47150e89000000ac");
		QFilter filterTreetype = new QFilter("view.treetype", "=", orgViewID);
		if(!hasPermOrgResult.hasAllOrgPerm())
		{
			QFilter filterOrg = new QFilter("org.id", "in", hasPermOrgResult.getHasPermOrgs());
			filterTreetype =filterTreetype.and(filterOrg);
		}
		QFilter filterIsdefault = new QFilter("view.isdefault", "=", "1");
		QFilter [] filterOrgs = {filterTreetype,filterIsdefault};
		return rebuildPermissionOrgTree(filterOrgs);
	}

	/**
	 * 通过组织结构和dataEntityType 获取用户具有权限的组织结构
	 * @param dataEntityType
	 * @param orgViewTypeID
	 * @param isOrgBaseAdmin
	 * @param isOnlyDisplayLeaves
	 * @return
	 */
	public static List<Map<String,String>> getAllPermissionOrgs(MainEntityType dataEntityType,long orgViewTypeID, boolean isOrgBaseAdmin,
																boolean isOnlyDisplayLeaves)
	{
		return getAllPermissionOrgs( dataEntityType.getName(), orgViewTypeID, isOrgBaseAdmin, isOnlyDisplayLeaves) ;
	}
	/**
	 * 通过组织结构和 formId 获取用户具有权限的组织结构
	 * @param formId
	 * @param orgViewTypeID
	 * @param isOrgBaseAdmin
	 * @param isOnlyDisplayLeaves
	 * @return
	 */
	public static List<Map<String,String>> getAllPermissionOrgs(String formId,long orgViewTypeID, boolean isOrgBaseAdmin,
																boolean isOnlyDisplayLeaves)
	{
		// genAllPermissionOrgFilter returns null when the user has no permitted orgs, and
		// rebuildPermissionOrgTree turns that null into an empty list.
		QFilter[] filters = genAllPermissionOrgFilter(formId,orgViewTypeID,isOrgBaseAdmin,isOnlyDisplayLeaves);
		return rebuildPermissionOrgTree(filters);
	}

	/**
	 * 重新构建组织树
	 *  @param filters
	 * @return 组织树
	 */
	private static List<Map<String,String>> rebuildPermissionOrgTree(QFilter[] filters)
	{
		// Null filters mean the user has no permitted orgs; an empty list is returned without
		// running a query.
		if(filters == null)
		{
			return new ArrayList<>(0);
		}
		// The sort by level is needed because parents sit at lower levels. Each parent's map is
		// therefore already in orgLongToOrg when its children are read; without the sort, a child
		// read before its parent would be taken as a root.
		DynamicObjectCollection  orgCol = QueryServiceHelper.query(OrgViewServiceHelper.EntityID_Org_structure,
				"id, org.id org, org.number number,org.name name,longnumber,parent", filters,"level");
		if(Utils.isListEmpty(orgCol))
		{
			return new ArrayList<>(0);
		}
		List<Map<String,String>> treeList = new ArrayList<>();
		Map<String,Map<String,String>> orgLongToOrg = new HashMap<>();
		List<String> rootList = new ArrayList<>();
		Set<String> hasChildList = new HashSet<>();
		// Separator between longnumber segments; cutting off the last segment gives the parent's
		// longnumber.
		String longNumberSep = OrgUnitServiceHelper.getOrgSeparation().getLongNumberSep();
		long rootOrgId = OrgUnitServiceHelper.getRootOrgId();
		for(DynamicObject orgView:orgCol){
			String longnumber = orgView.getString("longnumber");
			Map<String,String> org = new HashMap<>();
			org.put("id", orgView.getString("org"));
			org.put("number", orgView.getString("number"));
			org.put("name", orgView.getString("name"));
			org.put("longnumber", longnumber);
			org.put("parentId", orgView.getString("parent"));
			// Every node starts as a leaf and is switched to '0' once a later row names it as its
			// parent.
			org.put("isleaf", "1");
			// The root org is always a root. Any other row whose parent longnumber is not among
			// the results also becomes a root. Example: if A is filtered out, then A!B and A!C
			// each become roots.
			if(rootOrgId == (orgView.getLong("org")))
			{
				rootList.add(longnumber);
			}
			else
			{
				// Example with separator '!': longnumber 'A!B!C' gives the parent key 'A!B'.
				String parentLongnumber = kd.bos.dataentity.utils.StringUtils.substringBeforeLast(longnumber, longNumberSep);
				Map<String,String> parent = orgLongToOrg.get(parentLongnumber);
				if(parent == null)
				{
					rootList.add(longnumber);
				}
				else
				{
					parent.put("isleaf", "0");
					// hasChildList records every parent that received a child, so its isleaf value
					// can be restored when the roots are rewritten below.
					hasChildList.add(parentLongnumber);
				}
			}
			treeList.add(org);
			orgLongToOrg.put(longnumber,org);
		}
		// With two or more roots, a synthetic node (id VIRTIUAL_ROOT_ID, number '0', localized
		// label '全部') is appended and every root is re-parented to it. With a single root, the
		// list is returned unchanged.
		if(rootList.size() > 1)
		{
			Map<String,String> orgRoot = new HashMap<>();
			orgRoot.put("id", VIRTIUAL_ROOT_ID);
			orgRoot.put("number", "0");
			orgRoot.put("name", ResManager.loadKDString("全部", "OrgViewServiceHelper_0", "bos-servicehelper", new Object[0]));
			orgRoot.put("longnumber", "0");
			orgRoot.put("parentId", "0");
			orgRoot.put("isleaf", "0");
			treeList.add(orgRoot);
			for(String longnumber: rootList)
			{
				Map<String,String> org = orgLongToOrg.get(longnumber);
				if(org == null)
				{
					continue;
				}
				org.put("parentId", VIRTIUAL_ROOT_ID);
				// A root keeps isleaf '0' only if some row was linked under it; otherwise it gets
				// '1'.
				if(hasChildList.contains(longnumber))
				{
					org.put("isleaf", "0");
				}
				else
				{
					org.put("isleaf", "1");
				}
			}
		}
		return treeList;
	}
	/**
	 * 生成具有相应权限的组织机构过滤器
	 * @param formId
	 * @param orgViewTypeID
	 * @param isOrgBaseAdmin
	 * @param isOnlyDisplayLeaves
	 * @return
	 */
	private static QFilter[] genAllPermissionOrgFilter(String formId,long orgViewTypeID, boolean isOrgBaseAdmin,
																boolean isOnlyDisplayLeaves)
	{
		// Every filter set starts from the view id. With isOrgBaseAdmin, rows are limited to the
		// orgs the user administers; otherwise to the orgs the permission service grants for
		// formId. A null return signals that the user has no org at all, and callers turn it into
		// an empty tree.
		QFilter filterTreetype = new QFilter("view", "=", orgViewTypeID);
		RequestContext requestContext = RequestContext.get();
		long userID = Long.parseLong(requestContext.getUserId());
		boolean hasBindingFunctionPerm = true;
		if(isOrgBaseAdmin)
		{
			List<Long> list = PermissionServiceHelper.getAdminChargeOrgs(userID);
			if(Utils.isListEmpty(list))
			{
				return null;
			}
			filterTreetype =filterTreetype.and(new QFilter("org", "in", list));
		}
		else
		{
			// When formId has no bound function permission, no org limit is added and the whole
			// view is returned.
			hasBindingFunctionPerm = PermissionServiceHelper.hasBindingFunctionPerm(formId);
			if(hasBindingFunctionPerm) {
				HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(userID, null, formId,"47150e89000000ac");
				// All-org permission also leaves the filter unrestricted; an empty permitted list
				// makes the method return null.
				if(!hasPermOrgResult.hasAllOrgPerm())
				{
					List<Long> list = hasPermOrgResult.getHasPermOrgs();
					if(Utils.isListEmpty(list))
					{
						return null;
					}
					filterTreetype =filterTreetype.and(new QFilter("org", "in", list));
				}
			}
		}
		QFilter freezeFilter = new QFilter("isfreeze", "=", "0");
		QFilter nullFreezeFilter = new QFilter("isfreeze", "is null",null);
		QFilter filterIsOnlyLeaves = new QFilter("isleaf", "=", true);
		freezeFilter = freezeFilter.or(nullFreezeFilter);
		QFilter [] filterOrgs = null;
		// isOnlyDisplayLeaves adds isleaf = true, so only leaf rows are kept.
		if(isOnlyDisplayLeaves)
		{
			filterOrgs = new QFilter[] {filterTreetype,freezeFilter,filterIsOnlyLeaves};
		}
		else
		{
			filterOrgs = new QFilter[] {filterTreetype,freezeFilter};
		}
		return filterOrgs;
	}
	public static List<String> getOpenIdByUserId(List<Long> lstUserId)
	{
		// Loads the users in lstUserId and collects each non-null useropenid. Users that don't
		// load or have no open id are left out, so the result can be shorter than the input, and
		// it is empty when no user loads.
		List<String> lstOpenId = new ArrayList<>();
		ORM orm = ORM.create();
		QFilter idFilter = new QFilter("id", "in", lstUserId);
		DynamicObject[] users = BusinessDataServiceHelper.load(EntityID_Bos_User, "useropenid", new QFilter[]{idFilter},null);
		if(users==null||users.length==0) return lstOpenId;
		for(int i=0;i<users.length;i++)
		{
			if(users[i].get("useropenid")!=null)
				lstOpenId.add(users[i].getString("useropenid"));
		}
		return lstOpenId;
	}



	/**
	 *
	 * @param orgFunction 组织职能
	 * @param orgId 组织ID
	 * @return 对应职能下当前组织下是否为业务组织
	 */
	public static Boolean isBizUnit(String orgFunction, Long orgId) {
		// True only when exactly one row exists for orgId in the default view of tree type
		// orgFunction and its isbizunit flag is set; no row, or several rows, give false.
		boolean isBizUnit = false;
		String selectFields = "id, isstatsum,isbizunit";
		QFilter viewFilter = new QFilter("view.treetype", "=", orgFunction);
		QFilter isDefaultViewFilter = new QFilter("view.isdefault", "=", "1");
		QFilter orgFilter = new QFilter("org", "=", orgId);
		QFilter[] filters = { viewFilter, isDefaultViewFilter, orgFilter };
		DynamicObjectCollection orgCollection = QueryServiceHelper.query(
				EntityID_Org_structure, selectFields, filters);
		if (orgCollection != null && orgCollection.size() == 1) {
			isBizUnit = orgCollection.get(0).getBoolean("isbizunit");
		}
		return isBizUnit;
	}

	/**
	 *
	 * @param orgFunction 组织职能
	 * @param subOrgID 待验证的组织
	 * @param superiorOrgID 上级组织
	 * @return 是否下级组织
	 */
	public static boolean isSubOrg(String orgFunction, Long subOrgID, Long superiorOrgID) {
		// Loads the rows of both orgs from the default view of tree type orgFunction and compares
		// their longnumbers. The sub org is below the superior when its longnumber starts with the
		// superior's plus '!': superior 'A!B' with sub 'A!B!C' gives true, while 'A!BC' gives
		// false. Any row count other than two gives false; this covers an org missing from the
		// view and both ids being equal.
		boolean isSubOrg = false;
		String subOrgLongNumber = null;
		String superiorOrgLongNumber = null;
		String selectFields = "id, org.id orgId, longnumber";
		QFilter viewFilter = new QFilter("view.treetype", "=", orgFunction);
		QFilter isDefaultViewFilter = new QFilter("view.isdefault", "=", "1");
		List<Long> orgIdList = new ArrayList<Long>();
		orgIdList.add(subOrgID);
		orgIdList.add(superiorOrgID);
		QFilter orgFilter = new QFilter("org", "in", orgIdList);
		QFilter[] filters = { viewFilter, isDefaultViewFilter, orgFilter };
		DynamicObjectCollection orgCollection = QueryServiceHelper.query(
				EntityID_Org_structure, selectFields, filters);
		if (orgCollection != null && orgCollection.size() == 2) {
			// No order is requested from the query, so the row that belongs to subOrgID is
			// identified by comparing org ids.
			if (subOrgID.equals(orgCollection.get(0).getLong("orgId"))) {
				subOrgLongNumber = orgCollection.get(0).getString("longnumber");
				superiorOrgLongNumber = orgCollection.get(1).getString(
						"longnumber");
			} else {
				subOrgLongNumber = orgCollection.get(1).getString("longnumber");
				superiorOrgLongNumber = orgCollection.get(0).getString(
						"longnumber");
			}
			if (!StringUtils.isEmpty(subOrgLongNumber) && !StringUtils.isEmpty(superiorOrgLongNumber)) {
				if (subOrgLongNumber.startsWith(superiorOrgLongNumber + '!')) {
					isSubOrg = true;
				}
			}
		}
		return isSubOrg;
	}

	/**
	 * 是否从属于在指定的组织职能下
	 * @param orgFunction 组织职能
	 * @param subOrgId 待验证的组织ID
	 * @param superOrgId 上级组织ID
	 * @return 组织是否从属于在指定的组织职能下
	 */
	public static boolean isOrgBelongTo(String orgFunction, Long subOrgId, Long superOrgId) {
		boolean isOrgBelongTo = false;
		// Same test as isSubOrg, with the arguments in the same order.
		isOrgBelongTo = isSubOrg(orgFunction, subOrgId, superOrgId);
		return isOrgBelongTo;
	}

	/**
	 * 是否包含在组织职能下
	 * @param orgFunction 组织职能
	 * @param superOrgId 上级组织ID
	 * @param subOrgId 待验证的组织ID
	 * @return 组织是否包含在组织职能下
	 */
	public static boolean isOrgInclude(String orgFunction, Long superOrgId, Long subOrgId) {
		boolean isOrgBelongTo = false;
		// The parameters arrive as (superOrgId, subOrgId), but isSubOrg takes the sub org first,
		// so they are swapped in the call.
		isOrgBelongTo = isSubOrg(orgFunction, subOrgId, superOrgId);
		return isOrgBelongTo;
	}

	/**
	 *
	 * @param curOrgId  当前组织职能组织
	 * @param projectId  项目
	 * @param IsIncludeAllSub  是否包括所有下级组织
	 * @return 返回组织主数据列表
	 */
	public static List<Long> getOrgSubMainDataList(Long curOrgId,Long projectId,boolean IsIncludeAllSub ) {
		return new ArrayList<Long>();
	}

	/**
	 *
	 * @param parentid  父Id
	 * @param treetype
	 * @return 得到视图下的所有的组织信息
	 */
	@Deprecated
	public static List<Map<String, Object>> getAllChildrenData(String parentid, String treetype) {
		// Runs two queries: first the parent's longnumber in the default view of treetype, then
		// every row whose longnumber starts with that value plus '!'. The result is therefore all
		// descendants at any depth, not only direct children.
		ORM orm = ORM.create();
		String parentFields = "id,org.id,longnumber";
		QFilter parentViewFilter= new QFilter("view.treetype","=",treetype);
		parentViewFilter = parentViewFilter.and(new QFilter("view.isdefault","=",Boolean.TRUE));
		QFilter parentOrgFilter= new QFilter("org.id","=",Long.valueOf(parentid));
		QFilter[] parentFilters =  new QFilter[] { parentViewFilter, parentOrgFilter };
		List<DynamicObject> dcs = orm.query(OrgViewServiceHelper.EntityID_Org_structure, parentFields, parentFilters);
		String longNumber = null;
		// If several rows match, the longnumber of the last one is kept.
		for(DynamicObject row: dcs){
			longNumber = row.getString("longnumber");
		}

		String selFields = "id,org,org.id,parent,parent.id,isleaf,org.number,org.name,longnumber";
		QFilter fftreetype = new QFilter("view.treetype", "=", treetype);
		fftreetype = fftreetype.and(new QFilter("view.isdefault","=",Boolean.TRUE));
		// For example, parent longnumber 'A!B' matches 'A!B!C' and 'A!B!C!D' but not 'A!BC'.
		QFilter flongnumber = new QFilter("longnumber", "like", longNumber + '!' + '%');
		QFilter fOrgId = new QFilter("org.id","!=",Long.valueOf(parentid));
		QFilter[] filters =  new QFilter[] { fftreetype, flongnumber,fOrgId};

		List<DynamicObject> dcOrgChildrens = orm.query(OrgViewServiceHelper.EntityID_Org_structure, selFields, filters);
		List<Map<String, Object>> rootNodeList =new ArrayList<>();
		for(DynamicObject row: dcOrgChildrens){
			Map<String,Object> mtree = new HashMap<>();
			mtree.put("id", row.getLong("org.id"));
			mtree.put("name", row.getString("org.name"));
			mtree.put("number", row.getString("org.number"));
			mtree.put("parentid", row.getLong("parent.id"));
			// isleaf is stored here as a Character '1' or '0', not as a String like in the other
			// map builders.
			mtree.put("isleaf", row.getBoolean("isleaf")?'1':'0');
			mtree.put("longnumber", row.getString("longnumber"));
			rootNodeList.add(mtree);
		}
		return rootNodeList;
	}

	/**
	 *
	 * @param orgId 组织
	 * @param treeType  组织职能
	 * @return 获取直属组织数据
	 */
	public static boolean isBelongDirectOrgView(long orgId, String treeType) {
		// Maps the tree-type code to a flag column on the org entity, then checks whether the org
		// row has that flag set to '1'; an unknown code returns false without querying.
		QFilter filterBiz = null;
		switch(treeType)
		{
			case "02":
				filterBiz = new QFilter("fispurchase", "=", "1");
				break;//采购组织视图
			case "03":
				filterBiz = new QFilter("fissale", "=", "1");
				break;//销售组织视图
			case "04":
				filterBiz = new QFilter("fisproduce", "=", "1");
	
				break;//生产组织视图
			case "05":
				filterBiz = new QFilter("fisinventory", "=", "1");
	
				break;//仓储组织视图
			case "06":
				filterBiz = new QFilter("fisqc", "=", "1");
	
				break;//质检组织视图
			case "07":
				filterBiz = new QFilter("fissettlement", "=", "1");
	
				break;//财务结算组织视图
			case "08":
				filterBiz = new QFilter("fisbankroll", "=", "1");
	
				break;//资金组织视图
			case "09":
				filterBiz = new QFilter("fisasset", "=", "1");
	
				break;//资产组织视图
			case "10":
				filterBiz = new QFilter("fisaccounting", "=", "1");
	
				break;//会计核算组织视图
			case "11":
				filterBiz = new QFilter("fishr", "=", "1");
	
				break;//人力资源组织视图
			case "12":
				filterBiz = new QFilter("fisscc", "=", "1");
	
				break;//供应链组织视图
			case "13":
				filterBiz = new QFilter("fisbudget", "=", "1");
	
				break;//预算组织视图
			case "01":
				filterBiz = new QFilter("fisadministrative", "=", "1");
				break;//行政管理组织视图
			case "14":
				filterBiz = new QFilter("fiscontrolunit", "=", "1");
				break;//核准机构组织视图
			default:
				break;
		}
		if(filterBiz == null)
		{
			return false;
		}
		QFilter filterOrg = new QFilter("id","=",orgId);
		ORM ormOV = ORM.create();
		// queryOne yields null both when the org id doesn't exist and when its flag isn't set, so
		// either case returns false.
		DynamicObject org = ormOV.queryOne(EntityID_Bos_Org,"id", new QFilter[]{filterOrg,filterBiz});
		if(org != null) {
			return true;
		}
		return false;
	}


	/**
	 * 获取组织单元在结构视图的数据信息
	 * @param orgId
	 * @param viewType
	 * @return 获取组织单元信息
	 */
	public static List<DynamicObject> getOrgUnitInfo(long orgId, String viewType)
	{
		// Returns the org's structure rows in the default view of tree type viewType as
		// DynamicObjects carrying the selected fields.
		ORM orm = ORM.create();
		String selFields = "id,org,org.id,parent,parent.id,isleaf,org.number,org.name,longnumber";
		QFilter fftreetypefilter= new QFilter("view.treetype","=",viewType);
		QFilter fIsDefault= new QFilter("view.isdefault","=",Boolean.TRUE);
		QFilter orgFilter= new QFilter("org","=",orgId);
		QFilter[] filters =  new QFilter[] {fftreetypefilter,orgFilter,fIsDefault};
		return orm.query(EntityID_Org_structure, selFields, filters);
	}

	/**
	 *
	 * @param orgId
	 * @param viewType
	 * @return 判断组织单元是否被禁用
	 */
	public static boolean isOrgDisabled(long orgId, Long viewType) {
		// Starts as disabled and clears that only if the org has a row in view viewType with
		// org.enable '1', so an org absent from the view also reports as disabled.
		boolean Disabled =true;
		ORM orm = ORM.create();
		QFilter viewFilter= new QFilter("view","=",viewType);
		QFilter fIsEnable= new QFilter("org.enable","=","1");
		QFilter orgFilter= new QFilter("org","=",orgId);
		QFilter[] filters =  new QFilter[] {viewFilter,orgFilter,fIsEnable};
		DynamicObject dyOrg = orm.queryOne(EntityID_Org_structure , "id", filters);
		if (dyOrg != null) {
			Disabled = false;
		}
		return Disabled;
	}

}
