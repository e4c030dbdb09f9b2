/*
 * Builds one fixed org tree when the class loads, then asserts what the org and org-view service
 * helpers return for it. platform() saves nine orgs, six view schemas, the tree rows of four
 * views, org functions, an org relation, a duty and a permission binding. org() must run before
 * node(), because node() builds each row's long number and full name from the ORGS map that org()
 * fills. The tests read these shared rows through the helpers. writeOrgStructureRows adds rows to
 * views 12 and 13, and the permission tests grant rights to users of their own.
 */
package kd.bos.servicehelper.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionServiceImpl;
import kd.bos.permission.model.AdminParam;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.model.OrgSaveModel;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.model.OrgViewTypeEnum;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The organisation jobs, called as a plug-in calls OrgServiceHelper and OrgViewServiceHelper, on an org
 * tree of four levels kept in several views: administrative "01" (view 1), org unit "15" (view 15, control units R
 * and A), accounting "10" (view 10, where A1 hangs under B) and main-data control "16" (view 16, R and A).
 * Views 12 and 13 are written by the org-structure test only.
 */
public class OrgServiceHelperTest {
    /**
     * In views 1 and 15, R is the root with children A and B, A has A1 and A2, and A1 has A11.
     * View 10 moves A1, with A11, under B and has no row for A2. View 16 holds only R and A. N, N1
     * and N2 have no tree rows until writeOrgStructureRows places them in view 13.
     */
    private static final long R = 4100001L, A = 4100002L, B = 4100003L, A1 = 4100004L, A2 = 4100005L, A11 = 4100006L;
    private static final long N = 4100011L, N1 = 4100012L, N2 = 4100013L;
    private static final String FORM = "o4_bill";
    /**
     * The view permission item of FORM; platform() binds it to FORM, and the permission tests
     * grant it.
     */
    private static final String VIEW_ITEM = PermissionServiceImpl.ITEM_VIEW;
    /**
     * Maps each org id to {number, name}; org() fills it, and node() and model() read it. node()
     * throws a NullPointerException for a path id that org() has not put here, so orgs are saved
     * before tree rows.
     */
    private static final Map<Long, String[]> ORGS = new HashMap<>();

    @BeforeClass
    public static void platform() {
        // The current user is set on the context before any save; treeAndFilterWithinThePermission
        // later replaces it on the same context.
        RequestContext rc = new RequestContext();
        rc.setCurrUserId(4100900L);
        RequestContext.set(rc);
        // Trailing flags become fields of the org: R and A are companies and control units, R is
        // administrative, and A and A1 are accounting orgs. A2 is saved with enable "0".
        org(R, "O4-R", "Group4", "fiscompany", "fiscontrolunit", "fisadministrative");
        org(A, "O4-A", "North", "fiscompany", "fiscontrolunit", "fisaccounting");
        org(B, "O4-B", "South");
        org(A1, "O4-A1", "North Sales", "fisaccounting");
        org(A2, "O4-A2", "North Works", "enable=0");
        org(A11, "O4-A11", "Shop");
        org(N, "O4-N", "NewCo");
        org(N1, "O4-N1", "NewCo One");
        org(N2, "O4-N2", "NewCo Two");
        // Each schema id is its number parsed as a long, so "01" gets id 1 and "10" gets id 10;
        // the tests therefore pass a view either as 1L or as "01".
        for (String[] v : new String[][] {{"01", "1"}, {"10", "1"}, {"12", "1"}, {"13", "1"}, {"15", "1"}, {"16", "1"}}) {
            save("bos_org_viewschema", "id", Long.parseLong(v[0]), "number", v[0], "name", "view " + v[0],
                "treetype", v[0], "isdefault", v[1]);
        }
        // Views 1 and 15 get the same shape and differ only in flags. View 15 marks R and A as
        // control units; view 1 gives A1 a yzjorgid with the business-unit flag and marks A2 as
        // frozen.
        for (long view : new long[] {1, 15}) {
            String ctrl = view == 15 ? "isctrlunit" : "-";
            node(view, ctrl, R);
            node(view, ctrl, R, A);
            node(view, "-", R, B);
            node(view, view == 1 ? "yzjorgid" : "isbizunit", R, A, A1);
            node(view, view == 1 ? "isfreeze" : "-", R, A, A2);
            node(view, "-", R, A, A1, A11);
        }
        // View 10 re-parents A1, and so A11, under B and gives A2 no row.
        node(10, "-", R);
        node(10, "-", R, A);
        node(10, "-", R, B);
        node(10, "-", R, B, A1);
        node(10, "-", R, B, A1, A11);
        // View 16 holds only the two control units, and node() stores A as a leaf here.
        node(16, "isctrlunit", R);
        node(16, "isctrlunit", R, A);
        // Org functions: id 2 with number "02" and field fispurchase, id 13 with number "13" and
        // field fisbudget, and a user-defined one, id 4100299, with an empty field name.
        for (String[] b : new String[][] {{"2", "02", "fispurchase", "0"}, {"13", "13", "fisbudget", "0"},
            {"4100299", "O4X", "", "1"}}) {
            save("bos_org_biz", "id", Long.parseLong(b[0]), "fnumber", b[1], "fname", "function " + b[1],
                "ffieldname", b[2], "fuserdefine", b[3]);
        }
        // One relation type, from "03" to "05", links A1 to both A2 and B; save() returns its key,
        // which both relation rows reference.
        Object rel = save("bos_org_typerelation", "number", "O4TR", "name", "sale to stock", "fromtype", "03", "totype", "05");
        save("bos_org_orgrelation", "typerelation", rel, "fromorg", A1, "toorg", A2);
        save("bos_org_orgrelation", "typerelation", rel, "fromorg", A1, "toorg", B);
        // Only A gets the duty, so B has none when functionsAndRelations asks for its finance
        // duty.
        Object duty = save("bos_org_duty", "number", "O4D-FI", "name", "finance", "group", 1);
        save("bos_org_dutyrelation", "org", A, "orgduty", duty);
        // Binds FORM's view item to FORM itself, so the permission lookups in
        // functionsAndRelations and treeAndFilterWithinThePermission find a bound item.
        DB.execute(DBRoute.permission, "insert into t_perm_functionperm (fentitytypeid, fdentitytypeid, fpermitemid) "
            + "values (?, ?, ?)", new Object[] {FORM, FORM, VIEW_ITEM});
    }

    /**
     * Takes alternating field names and values and returns the saved row's primary key, which
     * links later rows such as the relation type and the duty. An odd number of arguments ends in
     * an ArrayIndexOutOfBoundsException.
     */
    private static Object save(String entity, Object... kv) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < kv.length; i += 2) {
            o.set((String) kv[i], kv[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {o});
        return o.getPkValue();
    }

    /**
     * Saves one enabled bos_org row and records its number and name in ORGS for node() and
     * model().
     */
    private static void org(long id, String number, String name, String... flags) {
        ORGS.put(id, new String[] {number, name});
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject("bos_org");
        o.set("id", id);
        o.set("number", number);
        o.set("name", name);
        o.set("enable", "1");
        // A flag ending in "=0" names a field to set to "0"; any other flag names a boolean field
        // to set true. For example, "enable=0" becomes set("enable", "0") and overrides the "1"
        // set above.
        for (String f : flags) {
            o.set(f.replace("=0", ""), f.endsWith("=0") ? "0" : Boolean.TRUE);
        }
        SaveServiceHelper.save(new DynamicObject[] {o});
    }

    /** The row of the last org of the path in the view; long number, full name, level and leaf come from the path. */
    private static DynamicObject node(long view, String flag, long... path) {
        // For the path R, A, A1, A11 this yields the long number "O4-R!O4-A!O4-A1!O4-A11", the
        // full name "Group4_North_North Sales_Shop", level 4 and parent A1. A separator is added
        // only once the builder already holds text.
        StringBuilder number = new StringBuilder();
        StringBuilder name = new StringBuilder();
        for (long org : path) {
            number.append(number.length() == 0 ? "" : "!").append(ORGS.get(org)[0]);
            name.append(name.length() == 0 ? "" : "_").append(ORGS.get(org)[1]);
        }
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject("bos_org_structure");
        long org = path[path.length - 1];
        o.set("view", view);
        o.set("org", org);
        // A one-element path is a root and is stored with parent 0; getOrgParentInfo reports that
        // 0 for R.
        o.set("parent", path.length == 1 ? 0L : path[path.length - 2]);
        o.set("longnumber", number.toString());
        o.set("fullname", name.toString());
        o.set("level", (long) path.length);
        // Leaves are named by org rather than worked out from the path: B, A2 and A11 in every
        // view, and A in view 16, where it has no children.
        o.set("isleaf", org == B || org == A2 || org == A11 || view == 16 && org == A);
        // The sort code equals the long number, so siblings come back in number order, such as
        // O4-A before O4-B under R in view 10.
        o.set("sortcode", number.toString());
        // The marker "yzjorgid" stores the fixed value yzj-4-a1, which functionsAndRelations looks
        // up, and also makes the org a business unit.
        if ("yzjorgid".equals(flag)) {
            o.set("yzjorgid", "yzj-4-a1");
            o.set("isbizunit", Boolean.TRUE);
        } else if (!"-".equals(flag)) {
            o.set(flag, Boolean.TRUE);
        }
        SaveServiceHelper.save(new DynamicObject[] {o});
        return o;
    }

    /**
     * Sorted sets make the comparisons ignore order and collapse duplicates.
     */
    private static Set<Long> set(Long... ids) {
        return new TreeSet<>(Arrays.asList(ids));
    }

    private static Set<Long> set(List<Long> ids) {
        return new TreeSet<>(ids);
    }

    /**
     * Runs a helper's filter against bos_org and collects the matching ids in sorted order, so the
     * filter can be compared as a set of orgs.
     */
    private static Set<Long> orgsOf(QFilter filter) {
        Set<Long> ids = new TreeSet<>();
        for (DynamicObject row : QueryServiceHelper.query("bos_org", "id", new QFilter[] {filter})) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }

    @Test
    public void walkTheTreeUpAndDown() {
        // A11 has the parent A1 in every view that holds it, so the call without a view yields A1
        // alone.
        assertEquals(Collections.singletonList(A1), OrgServiceHelper.getSuperiorOrgs(A11));
        // With several ids the parents are merged: A11 gives A1 and B gives R.
        assertEquals(set(A1, R), set(OrgServiceHelper.getSuperiorOrgs(Arrays.asList(A11, B))));
        // In view 10 the parent of A1 is B, not A as in views 1 and 15.
        assertEquals(Collections.singletonList(B), OrgServiceHelper.getSuperiorOrgs("10", A1));
        // Direct children only; the grandchild A11 is not included.
        assertEquals(set(A1, A2), set(OrgServiceHelper.getSubordinateOrgs(A)));
        // With false, A itself is left out while all levels below it are returned.
        assertEquals(set(A1, A2, A11), set(OrgServiceHelper.getAllSubordinateOrgs(A, false)));
        // With true, B itself is in the result along with A1 and A11, which view 10 puts under it.
        assertEquals(set(B, A1, A11), set(OrgServiceHelper.getAllSubordinateOrgs("10", Arrays.asList(B), true)));
        // Each key is an org, and its value says whether that org's subordinates are added: A1
        // with true brings in A11, while B with false stays alone.
        Map<Long, Boolean> withSubs = new LinkedHashMap<>();
        withSubs.put(A1, true);
        withSubs.put(B, false);
        assertEquals(set(A1, A11, B), set(OrgServiceHelper.getSubordinateOrgs(withSubs)));
        // frozen A2 is left out where the freeze flag is read
        assertEquals(set(A, A1, A11), set(OrgServiceHelper.getOrgAllSubIds(A, "01", true)));
        // A's direct children in view 1 are A1 and A2. A2, saved with enable "0" and frozen there,
        // is not returned.
        assertEquals(Collections.singletonList(A1), OrgViewServiceHelper.getOVSubordinateOrgs(1L, A));
        // View 10 is chosen by its number here; B's only child there is A1.
        assertEquals(Collections.singletonList(A1), OrgViewServiceHelper.getOVSubordinateOrgs("10", B));
        // A2 is dropped here as well; the flag decides only whether A itself is included.
        assertEquals(set(A, A1), set(OrgViewServiceHelper.getChildOrgId(1L, A, true)));
        assertEquals(set(A1), set(OrgViewServiceHelper.getChildOrgId("01", A, false)));
        // A1 has the child A11, while A2 is stored as a leaf. The single row returned is A2's,
        // although A2 is the org that the calls above skip.
        List<DynamicObject> leaves = new OrgServiceHelper().getDirectSubordinateOrgList(1L, A);
        assertEquals(1, leaves.size());
        assertEquals("O4-A2", leaves.get(0).getString("number"));
        // mistakes the code checks for: an empty id list, org id 0, an unknown view type
        assertTrue(OrgServiceHelper.getSubordinateOrgs(new ArrayList<Long>()).isEmpty());
        assertTrue(OrgServiceHelper.getAllSubordinateOrgs(0L, true).isEmpty());
        assertTrue(OrgServiceHelper.getAllSubordinateOrgs("99", Arrays.asList(R), true).isEmpty());
    }

    @Test
    public void superiorsClimbToTheRootInTheirOwnView() {
        // The chain runs from the root down to the direct parent and excludes A11 itself.
        assertEquals(Arrays.asList(R, A, A1), OrgUnitServiceHelper.getAllSuperiorOrgs("01", A11));
        // The same org climbs through B in view 10.
        assertEquals(Arrays.asList(R, B, A1), OrgUnitServiceHelper.getAllSuperiorOrgs("10", A11));
        // A root has no superiors, and the result is an empty list, not null.
        assertTrue(OrgServiceHelper.getSuperiorOrgs(R).isEmpty());
    }

    @Test
    public void placeInAView() {
        // The map holds the long number under "number" and the full name under "name", both as
        // node() built them from the path.
        Map<String, Object> p = OrgServiceHelper.getOrgLongProperty(1L, A11);
        assertEquals("O4-R!O4-A!O4-A1!O4-A11", p.get("number"));
        assertEquals("Group4_North_North Sales_Shop", p.get("name"));
        // The view can also be given by number; in view 10 the path runs through B.
        assertEquals("O4-R!O4-B!O4-A1!O4-A11", OrgServiceHelper.getOrgLongProperty("10", A11).get("number"));
        // Org id 0 gives an empty map.
        assertTrue(OrgServiceHelper.getOrgLongProperty(1L, 0L).isEmpty());
        assertEquals("Group4_South", OrgServiceHelper.getOrgFullName("01", B));
        // N2 has no row in view 01 at this point, so it has no full name.
        assertNull(OrgServiceHelper.getOrgFullName("01", N2));
        // isLeaf takes the org first and the view second, and it follows the leaf flag that node()
        // stored.
        assertTrue(OrgServiceHelper.isLeaf(A11, 1L));
        assertFalse(OrgServiceHelper.isLeaf(A, 1L));
        // Parent info comes back as strings: the parent's id in decimal and its short name, not
        // its full name.
        Map<String, String> parent = new OrgServiceHelper().getOrgParentInfo(A11, "01");
        assertEquals(String.valueOf(A1), parent.get("id"));
        assertEquals("North Sales", parent.get("name"));
        // R's stored parent is 0, which is reported as "0".
        assertEquals("0", new OrgServiceHelper().getOrgParentInfo(R, "01").get("id"));
        // The full name belongs to A1. With id 0 it counts as taken, with A1 itself it passes, and
        // a full name that no row holds passes with 0.
        assertFalse(OrgServiceHelper.verityByOrgFullName("01", "Group4_North_North Sales", 0L));
        assertTrue(OrgServiceHelper.verityByOrgFullName("01", "Group4_North_North Sales", A1));
        assertTrue(OrgServiceHelper.verityByOrgFullName("01", "Group4_Nowhere", 0L));
    }

    @Test
    public void controlUnitAndSameFunctionParent() {
        // The result is the nearest control unit at or above the org: A11 climbs through A1 to A,
        // and B climbs to R. A and R are the orgs marked as control units in view 15.
        assertEquals(A, OrgServiceHelper.getCuByOrgId(A11));
        assertEquals(R, OrgServiceHelper.getCuByOrgId(B));
        // Id 0 yields 0 rather than an error.
        assertEquals(0L, OrgServiceHelper.getCuByOrgId(0L));
        // Looked up in view 15 by id, an org that is itself a control unit returns itself, as A
        // does, and an id with no row gives 0.
        assertEquals(Long.valueOf(A), OrgServiceHelper.getCtrlUnitByOrgId(15L, A11));
        assertEquals(Long.valueOf(A), OrgServiceHelper.getCtrlUnitByOrgId(15L, A));
        assertEquals(Long.valueOf(R), OrgServiceHelper.getCtrlUnitByOrgId(15L, B));
        assertEquals(Long.valueOf(0L), OrgServiceHelper.getCtrlUnitByOrgId(15L, 4199999L));
        // A1 is not in view 16: its nearest superior there, by its org-unit long number, is A
        assertEquals(A, OrgServiceHelper.getSamePropertyParentID(A1, 16L));
        // B has a row in view 10, so B is its own answer.
        assertEquals(B, OrgServiceHelper.getSamePropertyParentID(B, 10L));
        // B's long number O4-R!O4-B is matched against view 16, where only O4-R exists, which
        // gives R.
        assertEquals(R, OrgServiceHelper.getSamePropertyParentIDByLongNumber(B, 16L));
    }

    @Test
    public void writeOrgStructureRows() {
        // Parent 0 makes N the root of view 13; N1 and N2 are then added under it.
        OrgServiceHelper.addOrgViewEntry(13L, 0L, model(N));
        OrgServiceHelper.addOrgViewEntry(13L, N, model(N1));
        OrgServiceHelper.addOrgViewEntry(13L, N, model(N2));
        // Adding N2 a second time is accepted; the set comparison below would collapse a duplicate
        // row.
        OrgServiceHelper.addOrgViewEntry(13L, N, model(N2));
        // An org whose number is blanked; 4100014 does not appear among N's subordinates below.
        OrgSaveModel<String> blank = model(4100014L);
        blank.setOrgNumber("");
        OrgServiceHelper.addOrgViewEntry(13L, N, blank);
        assertEquals(set(N1, N2), set(OrgServiceHelper.getAllSubordinateOrgs(13L, Arrays.asList(N), false)));
        // The new row's long number is the parent's long number plus "!" and the org number: O4-N,
        // then O4-N2.
        assertEquals("O4-N!O4-N2", OrgServiceHelper.getOrgLongProperty(13L, N2).get("number"));
        assertEquals("NewCo_NewCo Two", OrgServiceHelper.getOrgLongProperty(13L, N2).get("name"));
        assertFalse(OrgServiceHelper.isLeaf(N, 13L));

        // After the move, N2's long number gains the O4-N1 segment, its superiors become N and N1,
        // and N1 is no longer a leaf.
        assertTrue(OrgServiceHelper.updateParentId("13", Arrays.asList(N2), N1, N, false));
        assertEquals("O4-N!O4-N1!O4-N2", OrgServiceHelper.getOrgLongProperty(13L, N2).get("number"));
        assertEquals(Arrays.asList(N, N1), OrgUnitServiceHelper.getAllSuperiorOrgs("13", N2));
        assertFalse(OrgServiceHelper.isLeaf(N1, 13L));
        // Placing N under its own descendant N2 is refused, and so is moving an id that has no
        // row; an empty list succeeds with nothing to move.
        assertFalse(OrgServiceHelper.updateParentId("13", Arrays.asList(N), N2, 0L, false));
        assertFalse(OrgServiceHelper.updateParentId("13", Arrays.asList(4199999L), N, 0L, false));
        assertTrue(OrgServiceHelper.updateParentId("13", new ArrayList<Long>(), N, 0L, false));

        // Function 13 maps to view 13, so deleting through it removes N2's row from that view.
        DynamicObject budget = BusinessDataServiceHelper.loadSingle(13L, "bos_org_biz");
        OrgServiceHelper.delOrgViewEntry(budget, N2);
        assertTrue(OrgServiceHelper.getOrgLongProperty(13L, N2).isEmpty());
        // With its only child gone, N1 is a leaf again.
        assertTrue(OrgServiceHelper.isLeaf(N1, 13L));

        // view 12 has no rows yet: the root of the org-unit view is copied into it once
        assertTrue(OrgServiceHelper.AddRoot("12"));
        // The second call finds view 12 already rooted and returns false.
        assertFalse(OrgServiceHelper.AddRoot("12"));
        assertEquals(R, QueryServiceHelper.queryOne("bos_org_structure", "org",
            new QFilter[] {new QFilter("view", "=", 12L), new QFilter("parent", "=", 0L)}).getLong("org"));
        assertEquals("O4-R", OrgServiceHelper.getOrgLongProperty(12L, R).get("number"));

        // Marks A2 and B for function "02". After that, B belongs directly to view "02", and A1,
        // which is not in the list, does not.
        assertTrue(OrgServiceHelper.updateBizStatus("02", Arrays.asList(A2, B), "1"));
        assertTrue(OrgViewServiceHelper.isBelongDirectOrgView(B, "02"));
        assertFalse(OrgViewServiceHelper.isBelongDirectOrgView(A1, "02"));

        // The change record holds the org, its name, the time, the view id as treetype and the
        // operation type.
        Map<String, Object> change = new HashMap<>();
        change.put("org", N1);
        change.put("name", "NewCo One");
        change.put("operatime", new Date());
        change.put("treetype", 13L);
        change.put("operatype", "add");
        // The saved status record has status "C" and takes its view schema from treetype.
        assertTrue(new OrgServiceHelper().updateOrgChange(change));
        DynamicObject rec = QueryServiceHelper.queryOne("bos_orgtypestatusrec", "status,operatype,viewschema",
            new QFilter[] {new QFilter("org", "=", N1)});
        assertEquals("C", rec.getString("status"));
        assertEquals(13L, rec.getLong("viewschema"));
        // a record that cannot be saved is reported
        change.put("operatime", "yesterday");
        assertFalse(new OrgServiceHelper().updateOrgChange(change));
    }

    /**
     * Wraps an org for addOrgViewEntry, with its id as text. Ids not in ORGS get the number O4-X
     * and the name X, and the yzjorgid is "yzj-" plus the id.
     */
    private static OrgSaveModel<String> model(long org) {
        OrgSaveModel<String> m = new OrgSaveModel<>();
        m.setOrgId(String.valueOf(org));
        m.setOrgNumber(ORGS.containsKey(org) ? ORGS.get(org)[0] : "O4-X");
        m.setOrgName(ORGS.containsKey(org) ? ORGS.get(org)[1] : "X");
        m.setYzjorgId("yzj-" + org);
        return m;
    }

    @Test
    public void functionsAndRelations() {
        // Function id 2 carries the field name fispurchase.
        assertEquals("fispurchase", OrgServiceHelper.getOrgBizDataById(2L).get(0).getString("ffieldname"));
        // The user-defined function gives an empty list.
        assertTrue(OrgServiceHelper.getOrgBizDataById(4100299L).isEmpty());
        // Function number "13" maps to id 13, and function 13 maps to view schema "13"; an unknown
        // function id gives null.
        assertEquals(13L, OrgServiceHelper.getBizID("13"));
        assertEquals("13", OrgServiceHelper.getViewSchemaInfoByBizId(13L).get("id"));
        assertNull(OrgServiceHelper.getViewSchemaInfoByBizId(4199999L));
        // Keeps the relation type numbered O4TR. If the list lacks it, relation stays null and the
        // asserts below fail.
        Map<String, String> relation = null;
        for (Map<String, String> r : OrgServiceHelper.getAllOrgRelationType()) {
            relation = "O4TR".equals(r.get("number")) ? r : relation;
        }
        assertEquals("03", relation.get("fromtype"));
        assertEquals("05", relation.get("totype"));
        assertEquals("O4D-FI", OrgServiceHelper.getOrgFiDuty(A));
        // B has no duty, so the supplied default is returned.
        assertEquals("none", OrgServiceHelper.getOrgFiDuty(B, "none"));
        // A1 is the only source org pointing at A2 under the "03" to "05" relation.
        assertEquals(set(A1), set(OrgServiceHelper.getFromOrgs("05", A2, "03", 0L)));
        // A1 has two targets under this relation, A2 and B: getToOrg yields A2 and getAllToOrg
        // yields both. B, which has no outgoing relation, gives 0.
        assertEquals(Long.valueOf(A2), OrgServiceHelper.getToOrg("03", "05", A1, 0L));
        assertEquals(set(A2, B), set(OrgServiceHelper.getAllToOrg("03", "05", A1, 0L)));
        assertEquals(Long.valueOf(0L), OrgServiceHelper.getToOrg("03", "05", B, 0L));
        // The company is found by climbing to an org flagged fiscompany: A11 reaches A through A1,
        // while B reaches R.
        assertEquals(A, OrgServiceHelper.getCompanyfromOrg(A11).get("id"));
        assertEquals("O4-R", OrgServiceHelper.getCompanyfromOrg(B).get("number"));
        // The overload that takes a loaded org row gives the same answer as the one that takes the
        // id.
        assertEquals(A, OrgServiceHelper.getCompanyfromOrg(BusinessDataServiceHelper.loadSingle(A1, "bos_org")).get("id"));
        // yzj-4-a1 is the value node() wrote on A1's view-1 row, and the map gives A1's id and its
        // parent A there. An empty value gives an empty map.
        Map<String, Object> byYzj = OrgServiceHelper.getOrgbyYzjorgId("yzj-4-a1");
        assertEquals(A1, byYzj.get("id"));
        assertEquals(A, byYzj.get("parent"));
        assertTrue(OrgServiceHelper.getOrgbyYzjorgId("").isEmpty());

        OrgServiceHelper helper = new OrgServiceHelper();
        long user = 4100901L;
        // Grants FORM's view item to user 4100901 at A only.
        assertTrue(PermissionServiceHelper.userDirectAssignPerm(user, "bos_org", A, perms(), true, true));
        List<Long> authorized = new ArrayList<>();
        for (DynamicObject org : helper.getAuthorizedBizOrgUnits(user, "10", FORM, VIEW_ITEM)) {
            authorized.add((Long) org.getPkValue());
        }
        // Although the grant is at A only, A1 and A11 also come back in view 10; A2 has no view-10
        // row and is absent.
        assertEquals(set(A, A1, A11), set(authorized));
        assertEquals("O4-A", helper.getBizOrg(A, "10").getString("number"));
        assertNull(helper.getBizOrg(A2, "10"));
        // The filter matches every org with a row in view 10, which is every org except A2 and the
        // N orgs.
        assertEquals(set(R, A, B, A1, A11), orgsOf(helper.getBizOrgFilter("10")));
    }

    /**
     * The grant shape that userDirectAssignPerm takes: app o4app, then FORM, then the view item.
     */
    private static Map<String, Map<String, List<String>>> perms() {
        return Collections.singletonMap("o4app", Collections.singletonMap(FORM, Arrays.asList(VIEW_ITEM)));
    }

    @Test
    public void treeNodesAndChecks() {
        // Tree nodes are string maps. A2 is left out again, and A1 has isleaf "0" because A11 sits
        // below it.
        List<Map<String, String>> children = OrgViewServiceHelper.getOrgChildrenTreeData(1L, A);
        assertEquals(1, children.size());
        assertEquals("O4-A1", children.get(0).get("number"));
        assertEquals("0", children.get(0).get("isleaf"));
        // Children come back in sort code order, O4-A before O4-B.
        List<Map<String, String>> top = OrgViewServiceHelper.getOrgChildrenTreeData("10", R);
        assertEquals(Arrays.asList("O4-A", "O4-B"), Arrays.asList(top.get(0).get("number"), top.get(1).get("number")));
        Set<Object> below = new HashSet<>();
        // Returns all descendants of A in view 01, A2 included, with the org id given as text.
        for (Map<String, Object> m : OrgViewServiceHelper.getAllChildrenData(String.valueOf(A), "01")) {
            below.add(m.get("id"));
        }
        assertEquals(new HashSet<Object>(Arrays.asList(A1, A2, A11)), below);
        // Selects the view-10 rows whose long number begins with O4-R!O4-B, namely B, A1 and A11,
        // which come back in long number order.
        QFilter[] inView10 = {new QFilter("view", "=", 10L), new QFilter("longnumber", "like", "O4-R!O4-B%")};
        List<Map<String, String>> nodes = OrgViewServiceHelper.getOrgViewByFilter(inView10);
        assertEquals(Arrays.asList("O4-R!O4-B", "O4-R!O4-B!O4-A1", "O4-R!O4-B!O4-A1!O4-A11"),
            Arrays.asList(nodes.get(0).get("longnumber"), nodes.get(1).get("longnumber"), nodes.get(2).get("longnumber")));
        // getOrgViewByFilter names the parent key "parentid", while getOrgStructureByFilter names
        // it "parentId".
        assertEquals(String.valueOf(B), nodes.get(1).get("parentid"));
        assertEquals(String.valueOf(A1), OrgViewServiceHelper.getOrgStructureByFilter(inView10).get(2).get("parentId"));
        assertEquals("O4-R!O4-A!O4-A1", OrgViewServiceHelper.getOrgUnitInfo(A1, "01").get(0).getString("longnumber"));
        assertTrue(OrgViewServiceHelper.existsSubOrg(1L, A));
        assertFalse(OrgViewServiceHelper.existsSubOrg(1L, A11));
        // B has a child only in view 10.
        assertTrue(OrgViewServiceHelper.existsSubOrg("10", B));
        // A list answers false when none of its orgs has a child, and A11 and A2 are both leaves.
        assertFalse(OrgViewServiceHelper.existsSubOrg(1L, Arrays.asList(A11, A2)));
        // isSubOrg takes the child first. A11 counts as under A two levels down, but an org is not
        // its own sub-org.
        assertTrue(OrgViewServiceHelper.isSubOrg("01", A11, A));
        assertFalse(OrgViewServiceHelper.isSubOrg("01", A, A11));
        assertFalse(OrgViewServiceHelper.isSubOrg("01", A, A));
        // A1 belongs to B only in view 10.
        assertTrue(OrgViewServiceHelper.isOrgBelongTo("10", A1, B));
        assertFalse(OrgViewServiceHelper.isOrgBelongTo("01", A1, B));
        // A1's view-1 row carries the business-unit flag that node() sets along with its yzjorgid;
        // A's row does not.
        assertTrue(OrgViewServiceHelper.isBizUnit("01", A1));
        assertFalse(OrgViewServiceHelper.isBizUnit("01", A));
        // A2, saved with enable "0", is reported disabled.
        assertFalse(OrgViewServiceHelper.isOrgDisabled(A1, 1L));
        assertTrue(OrgViewServiceHelper.isOrgDisabled(A2, 1L));
        // An unknown view number gives id 0.
        assertEquals(10L, OrgViewServiceHelper.getViewIDByNumber("10"));
        assertEquals(0L, OrgViewServiceHelper.getViewIDByNumber("98"));
        // A1 was saved with the fisaccounting field that this enum value names.
        assertTrue(OrgViewServiceHelper.isBelongDirectOrgView(A1, OrgViewTypeEnum.IS_ACCOUNTING.getViewType()));
        assertEquals("fisaccounting", OrgViewTypeEnum.IS_ACCOUNTING.getFieldKey());
        assertEquals("核算主体", OrgViewTypeEnum.IS_ACCOUNTING.getName());

        // u2 has no open id, so three users give two open ids; an unknown user id gives an empty
        // list.
        Object u1 = save("bos_user", "number", "O4U1", "useropenid", "open-4-1");
        Object u2 = save("bos_user", "number", "O4U2");
        Object u3 = save("bos_user", "number", "O4U3", "useropenid", "open-4-3");
        assertEquals(new HashSet<>(Arrays.asList("open-4-1", "open-4-3")),
            new HashSet<>(OrgViewServiceHelper.getOpenIdByUserId(Arrays.asList((Long) u1, (Long) u2, (Long) u3))));
        assertTrue(OrgViewServiceHelper.getOpenIdByUserId(Arrays.asList(4199999L)).isEmpty());
    }

    @Test
    public void treeAndFilterWithinThePermission() {
        long user = 4100902L;
        // getAllPermissionOrgs takes no user argument, so the grants of the request context's
        // current user are the ones that count.
        RequestContext.get().setCurrUserId(user);
        // Grants at A with the last flag true and at B with it false.
        assertTrue(PermissionServiceHelper.userDirectAssignPerm(user, "bos_org", A, perms(), true, true));
        assertTrue(PermissionServiceHelper.userDirectAssignPerm(user, "bos_org", B, perms(), true, false));
        List<Map<String, String>> tree = OrgViewServiceHelper.getAllPermissionOrgs(FORM, 1L, false);
        Map<String, Map<String, String>> byId = new HashMap<>();
        for (Map<String, String> node : tree) {
            byId.put(node.get("id"), node);
        }
        // R is outside the permission, so A and B are roots under the added node "全部"; frozen A2 is left out
        assertEquals(new HashSet<>(Arrays.asList("" + A, "" + B, "" + A1, "" + A11, "9999999999999")), byId.keySet());
        // The added root becomes the parent of the top granted orgs. isleaf is "0" for A, which
        // has children in the result, and "1" for B.
        assertEquals("全部", byId.get("9999999999999").get("name"));
        assertEquals("9999999999999", byId.get("" + A).get("parentId"));
        assertEquals("0", byId.get("" + A).get("isleaf"));
        assertEquals("1", byId.get("" + B).get("isleaf"));
        assertEquals(String.valueOf(A), byId.get("" + A1).get("parentId"));
        // Giving the view by number returns the same count of five nodes, and the four-argument
        // form with a final true returns three.
        assertEquals(5, OrgViewServiceHelper.getAllPermissionOrgs(FORM, "01").size());
        assertEquals(3, OrgViewServiceHelper.getAllPermissionOrgs(FORM, 1L, false, true).size());

        // Makes the user org admin of A1 together with its subordinates; with the third argument
        // true, the tree then has two nodes, A1 first.
        AdminParam admin = new AdminParam();
        admin.setUserId(user);
        admin.setAdminType(PermissionServiceHelper.ADMINTYPE_ORGADMIN);
        admin.setOrgIds(Collections.singletonList(A1));
        admin.setIncludeSub(true);
        PermissionServiceHelper.modifyUserAsOrgAdmin(Collections.singletonList(admin));
        List<Map<String, String>> charged = OrgViewServiceHelper.getAllPermissionOrgs(FORM, 1L, true);
        assertEquals(2, charged.size());
        assertEquals("O4-A1", charged.get(0).get("number"));

        // A user with no grants gets an empty list, without the added root.
        RequestContext.get().setCurrUserId(4100903L);
        assertTrue(OrgViewServiceHelper.getAllPermissionOrgs(FORM, 1L, false).isEmpty());

        // In view 1 the two flags choose rows around A: true, false gives A and A1, while false,
        // true gives A1, A2 and A11 without A.
        assertEquals(set(A, A1), orgsOf(OrgViewServiceHelper.getBillListFilter(1L, 0L, A, true, false)));
        assertEquals(set(A1, A2, A11), orgsOf(OrgViewServiceHelper.getBillListFilter(1L, 0L, A, false, true)));
        // In view 10, true, true on A1 gives A1 and A11.
        assertEquals(set(A1, A11), orgsOf(OrgViewServiceHelper.getBillListFilter("10", 0L, A1, true, true)));
        // For leaf A11 with both flags false there is nothing to match, and the filter is null.
        assertNull(OrgViewServiceHelper.getBillListFilter(1L, 0L, A11, false, false));
    }
}
