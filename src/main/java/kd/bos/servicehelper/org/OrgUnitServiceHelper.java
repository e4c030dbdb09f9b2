package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.org.model.OrgParam;
import kd.bos.org.model.OrgSeparation;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;

/**
 * Org units in their views, read and written through the org entities: bos_org (the orgs),
 * bos_org_viewschema (the views, each of a view type such as "01" administrative), bos_org_structure
 * (one row an org in a view: its parent, long number, full name, level, leaf flag) and
 * bos_org_orgrelation (from-org/to-org pairs of an org type relation).
 */
public class OrgUnitServiceHelper {
    private static final String STRUCTURE = "bos_org_structure";
    private static final String VIEWSCHEMA = "bos_org_viewschema";
    private static final String ORG = "bos_org";
    private static final String ORGRELATION = "bos_org_orgrelation";
    private static final String ADMIN_VIEW_TYPE = "01";
    /**
     * Long numbers join org numbers with "!", and full names join names with "_". A child "101"
     * under "100" has long number "100!101".
     */
    private static final String LONGNUMBER_SEP = "!";
    private static final String FULLNAME_SEP = "_";

    /** The direct superior of the org in the default view of the view type (orgFunction); empty at the root. */
    public static List<Long> getSuperiorOrgs(String orgFunction, long orgId) {
        // Wrapped, so a single org goes through the list form.
        List<Long> orgIds = new ArrayList<>(1);
        orgIds.add(orgId);
        return getSuperiorOrgs(orgFunction, orgIds);
    }

    /** The direct superiors of the orgs in the default view of the view type, each once. */
    public static List<Long> getSuperiorOrgs(String orgFunction, List<Long> orgIds) {
        Set<Long> parents = new LinkedHashSet<>();
        // No orgs gives an empty list without a query.
        if (orgIds == null || orgIds.isEmpty()) {
            return new ArrayList<>(parents);
        }
        QFilter[] filters = {defaultViewOf(orgFunction), new QFilter("org", "in", orgIds)};
        for (DynamicObject row : QueryServiceHelper.query(STRUCTURE, "parent", filters)) {
            long parentId = row.getLong("parent");
            // A parent of 0 marks a top row and is dropped, so a top org gives an empty list. The
            // set keeps first-seen order and drops a parent shared by several orgs.
            if (parentId != 0) {
                parents.add(parentId);
            }
        }
        return new ArrayList<>(parents);
    }

    /** All superiors of the org in the default view of the view type, the top one first and the nearest last. */
    public static List<Long> getAllSuperiorOrgs(String orgFunction, long orgId) {
        Set<Long> superiors = new LinkedHashSet<>();
        List<Long> parents = getSuperiorOrgs(orgFunction, orgId);
        // Follows the first parent up and stops at the top or when an id repeats, so looping data
        // cannot loop here. Each step is one query: two superiors cost three.
        while (!parents.isEmpty() && superiors.add(parents.get(0))) {
            parents = getSuperiorOrgs(orgFunction, parents.get(0));
        }
        List<Long> topFirst = new ArrayList<>(superiors);
        // Collected nearest first. For example, [B, A] becomes [A, B].
        Collections.reverse(topFirst);
        return topFirst;
    }

    /** All orgs below the given orgs in the view, level by level; with the given orgs first when asked. */
    public static List<Long> getAllSubordinateOrgs(long viewId, List<Long> orgIds, boolean bIncludeCurOrg) {
        Set<Long> result = new LinkedHashSet<>();
        if (orgIds == null || orgIds.isEmpty()) {
            return new ArrayList<>(result);
        }
        if (bIncludeCurOrg) {
            result.addAll(orgIds);
        }
        // The given orgs start as seen, so they never come back as subordinates and a loop in the
        // data ends the walk.
        Set<Long> seen = new LinkedHashSet<>(orgIds);
        List<Long> level = new ArrayList<>(orgIds);
        // One query per level, in the given view, not the default view of a type.
        while (!level.isEmpty()) {
            QFilter[] filters = {new QFilter("view", "=", viewId), new QFilter("parent", "in", level)};
            level = new ArrayList<>();
            for (DynamicObject row : QueryServiceHelper.query(STRUCTURE, "org", filters)) {
                long orgId = row.getLong("org");
                if (seen.add(orgId)) {
                    level.add(orgId);
                    result.add(orgId);
                }
            }
        }
        return new ArrayList<>(result);
    }

    /** Id of the default view of the view type, 0 when there is none. */
    public static long getViewIdByType(String viewType) {
        QFilter[] filters = {new QFilter("treetype", "=", viewType), new QFilter("isdefault", "=", "1")};
        DynamicObject view = QueryServiceHelper.queryOne(VIEWSCHEMA, "id", filters);
        return view == null ? 0L : view.getLong("id");
    }

    /** The org at the top of the default administrative view, 0 when that view has no rows. */
    public static long getRootOrgId() {
        // A parent of 0 marks the top. With several top rows, queryOne takes the first one read.
        QFilter[] filters = {defaultViewOf(ADMIN_VIEW_TYPE), new QFilter("parent", "=", 0L)};
        DynamicObject root = QueryServiceHelper.queryOne(STRUCTURE, "org", filters);
        return root == null ? 0L : root.getLong("org");
    }

    /** The separators of long numbers and full names. */
    public static OrgSeparation getOrgSeparation() {
        return new OrgSeparation(LONGNUMBER_SEP, FULLNAME_SEP);
    }

    /**
     * Moves each org under its new parent in the default view of its view type (duty): the org's row and the
     * rows below it get the new long number, full name and level, and the leaf flags of the old and new
     * parent follow. Each OrgParam tells whether its move was done, and why not.
     */
    public static void update(List<OrgParam> orgParams) {
        // Each move is done and saved on its own. A refused move leaves the earlier ones saved.
        for (OrgParam param : orgParams) {
            QFilter view = defaultViewOf(param.getDuty());
            String fields = "id,org,parent,longnumber,fullname,level,isleaf";
            // The rows are saved after the changes, so the field list must hold every field that
            // is set below.
            DynamicObject row = BusinessDataServiceHelper.loadSingle(STRUCTURE, fields,
                new QFilter[] {view, new QFilter("org", "=", param.getId())});
            if (row == null) {
                param.setSuccess(false);
                param.setMsg("org " + param.getId() + " is not in view type " + param.getDuty());
                continue;
            }
            String oldLongNumber = row.getString("longnumber");
            String oldFullName = row.getString("fullname");
            long oldParentId = row.getLong("parent.id");
            DynamicObject oldParent = oldParentId == 0 ? null : BusinessDataServiceHelper.loadSingle(STRUCTURE,
                fields, new QFilter[] {view, new QFilter("org", "=", oldParentId)});
            // Strips the old parent's part. For example, "100!101!105" under "100!101" gives
            // "105".
            String newLongNumber = ownPart(oldLongNumber, oldParent, "longnumber", LONGNUMBER_SEP);
            String newFullName = ownPart(oldFullName, oldParent, "fullname", FULLNAME_SEP);
            // A parent id of 0 moves the org to the top, at level 1.
            long newLevel = 1;
            DynamicObject newParent = null;
            if (param.getParentId() != 0) {
                newParent = BusinessDataServiceHelper.loadSingle(STRUCTURE, fields,
                    new QFilter[] {view, new QFilter("org", "=", param.getParentId())});
                String parentLongNumber = newParent == null ? null : newParent.getString("longnumber");
                // Refuses a parent outside the view, the org itself or any org below it. Moving
                // "100!101" under "100!101!105" is refused. The separator keeps "100!1011" from
                // counting as below "100!101".
                if (parentLongNumber == null || parentLongNumber.equals(oldLongNumber)
                    || parentLongNumber.startsWith(oldLongNumber + LONGNUMBER_SEP)) {
                    param.setSuccess(false);
                    param.setMsg("org " + param.getParentId() + " cannot be the parent of org " + param.getId());
                    continue;
                }
                newLongNumber = parentLongNumber + LONGNUMBER_SEP + newLongNumber;
                // newParent is not null here, because its long number was found.
                newFullName = newParent.getString("fullname") + FULLNAME_SEP + newFullName;
                newLevel = newParent.getLong("level") + 1;
                // The new parent now has a child.
                newParent.set("isleaf", Boolean.FALSE);
            }
            // For example, a move from level 3 to level 2 gives -1, which is added to every moved
            // row.
            long levelShift = newLevel - row.getLong("level");
            List<DynamicObject> changed = new ArrayList<>();
            row.set("parent", param.getParentId());
            changed.add(row);
            // Subordinates are found by the old long number and the separator, so the org's own
            // row is not loaded twice.
            changed.addAll(java.util.Arrays.asList(BusinessDataServiceHelper.load(STRUCTURE, fields,
                new QFilter[] {view, new QFilter("longnumber", "like", oldLongNumber + LONGNUMBER_SEP + "%")})));
            for (DynamicObject moved : changed) {
                // Swaps the old prefix for the new one. With old "100!101" and new "200!101",
                // "100!101!105" becomes "200!101!105" and the org's own row becomes "200!101".
                moved.set("longnumber", newLongNumber + moved.getString("longnumber").substring(oldLongNumber.length()));
                moved.set("fullname", newFullName + moved.getString("fullname").substring(oldFullName.length()));
                moved.set("level", moved.getLong("level") + levelShift);
            }
            if (newParent != null) {
                // Added after the loop, so the new parent's long number, full name and level are
                // left as they are.
                changed.add(newParent);
            }
            BusinessDataServiceHelper.save(row.getDataEntityType(), changed.toArray());
            // Checked after the save, so the moved row no longer counts as a child of the old
            // parent. Nothing is done when the parent did not change.
            if (oldParent != null && oldParentId != param.getParentId()) {
                boolean hasChild = QueryServiceHelper.exists(STRUCTURE,
                    new QFilter[] {view, new QFilter("parent", "=", oldParentId)});
                if (!hasChild) {
                    oldParent.set("isleaf", Boolean.TRUE);
                    BusinessDataServiceHelper.save(oldParent.getDataEntityType(), new Object[] {oldParent});
                }
            }
            param.setSuccess(true);
        }
    }

    /** The from-orgs that an org relation of the two org types links to the to-org. */
    public static List<Long> getFromOrgs(String toOrgType, Long toOrgId, String fromOrgType) {
        QFilter[] filters = {new QFilter("typerelation.totype", "=", toOrgType),
            new QFilter("typerelation.fromtype", "=", fromOrgType), new QFilter("toorg", "=", toOrgId)};
        // Repeated from-orgs appear once.
        return orgIds(QueryServiceHelper.query(ORGRELATION, "fromorg", filters), "fromorg");
    }

    /** The first to-org that an org relation of the two org types links to the from-org, 0 when none. */
    public static Long getToOrg(String fromOrgType, String toOrgType, Long fromOrgId) {
        List<Long> toOrgs = getAllToOrg(fromOrgType, toOrgType, fromOrgId);
        // The first to-org is the one of the lowest relation id, because getAllToOrg orders by id.
        return toOrgs.isEmpty() ? 0L : toOrgs.get(0);
    }

    /** All to-orgs that an org relation of the two org types links to the from-org. */
    public static List<Long> getAllToOrg(String fromOrgType, String toOrgType, Long fromOrgId) {
        QFilter[] filters = {new QFilter("typerelation.fromtype", "=", fromOrgType),
            new QFilter("typerelation.totype", "=", toOrgType), new QFilter("fromorg", "=", fromOrgId)};
        return orgIds(QueryServiceHelper.query(ORGRELATION, "toorg", filters, "id"), "toorg");
    }

    /**
     * The company (legal entity, flag fiscompany) of the org: the org itself or its nearest superior in the
     * administrative view. The org is given as its id or as the org object; the map holds id, number and name,
     * and is empty when there is no company above the org.
     */
    public static <T> Map<String, Object> getCompanyfromOrg(T org) {
        Map<String, Object> company = new HashMap<>();
        if (org == null) {
            return company;
        }
        // A DynamicObject gives its pk; anything else is taken as the id. Its string form must
        // parse as a long, or NumberFormatException is thrown.
        Object pk = org instanceof DynamicObject ? ((DynamicObject) org).getPkValue() : org;
        long orgId = Long.parseLong(pk.toString());
        List<Long> path = getAllSuperiorOrgs(ADMIN_VIEW_TYPE, orgId);
        path.add(orgId);
        // Nearest first. Superiors [A, B] and org C give [C, B, A].
        Collections.reverse(path);
        // One query for the whole path. Rows come back in no set order, so the loop below walks
        // the path to find the nearest company.
        QFilter[] filters = {new QFilter("id", "in", path), new QFilter("fiscompany", "=", Boolean.TRUE)};
        Map<Long, DynamicObject> companies = new HashMap<>();
        for (DynamicObject row : QueryServiceHelper.query(ORG, "id,number,name", filters)) {
            companies.put(row.getLong("id"), row);
        }
        for (Long id : path) {
            DynamicObject found = companies.get(id);
            if (found != null) {
                company.put("id", id);
                company.put("number", found.getString("number"));
                company.put("name", found.getString("name"));
                break;
            }
        }
        return company;
    }

    /**
     * The org whose structure row carries the address-book org id: id, number, name, parent and the
     * address-book parent id; empty when the id is blank or unknown.
     */
    public static Map<String, Object> getOrgbyYzjorgId(String yzjorgId) {
        Map<String, Object> org = new HashMap<>();
        // An empty id returns an empty map before any query.
        if (StringUtils.isEmpty(yzjorgId)) {
            return org;
        }
        // The aliases let the row be read as "number" and "name". The filter names no view, so the
        // first matching row of any view is taken.
        DynamicObject row = QueryServiceHelper.queryOne(STRUCTURE,
            "org,org.number number,org.name name,parent,yzjparentorgid", new QFilter[] {new QFilter("yzjorgid", "=", yzjorgId)});
        if (row != null) {
            org.put("id", row.getLong("org"));
            org.put("number", row.getString("number"));
            org.put("name", row.getString("name"));
            org.put("parent", row.getLong("parent"));
            org.put("yzjparentorgid", row.getString("yzjparentorgid"));
        }
        return org;
    }

    private static QFilter defaultViewOf(String viewType) {
        // Both conditions are joined into one filter, so callers pass it as a single array
        // element.
        return new QFilter("view.treetype", "=", viewType).and(new QFilter("view.isdefault", "=", "1"));
    }

    private static List<Long> orgIds(DynamicObjectCollection rows, String field) {
        Set<Long> ids = new LinkedHashSet<>();
        for (DynamicObject row : rows) {
            // Keeps first-seen order and drops repeated ids.
            ids.add(row.getLong(field));
        }
        return new ArrayList<>(ids);
    }

    /** The org's own part of its long number or full name: what follows its parent's value and the separator. */
    private static String ownPart(String value, DynamicObject parent, String field, String sep) {
        String parentValue = parent == null ? null : parent.getString(field);
        // The value must start with the parent's value and the separator. A value that does not is
        // kept whole.
        if (parentValue != null && value.startsWith(parentValue + sep)) {
            return value.substring(parentValue.length() + sep.length());
        }
        return value;
    }
}
