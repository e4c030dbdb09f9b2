/*
 * Sets up one tenant context, two entities defined from text, three orgs with org3 under org1, two
 * customers and three bills. Each test then creates roles, grants, admins, rules and schemes
 * through PermissionServiceHelper and asserts what it returns. Every test makes its own users
 * through user(), whose counter gives each user a new number, and uses its own role and rule
 * numbers, so grants made in one test do not reach the users another test checks. The bills'
 * status, org and customer are chosen so that each data-rule filter selects a known subset of bill
 * numbers.
 */
package kd.bos.servicehelper.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.privacy.model.PrivacyDataModel;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.BizRoleInfo;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.PermissionService;
import kd.bos.permission.api.PermissionServiceImpl;
import kd.bos.permission.api.RoleInfo;
import kd.bos.permission.model.AdminParam;
import kd.bos.permission.model.AdminType;
import kd.bos.permission.model.Bizpartner;
import kd.bos.permission.model.BizpartnerUser;
import kd.bos.permission.model.DataRuleInfo;
import kd.bos.permission.model.DataRulesInfo;
import kd.bos.permission.model.PermRes;
import kd.bos.permission.model.User;
import kd.bos.permission.model.perm.req.CheckPermissionReq;
import kd.bos.permission.model.perm.req.UserAssignUserGroupReq;
import kd.bos.permission.model.perm.req.UserGroupAssignUserReq;
import kd.bos.permission.model.perm.req.field.FieldControlRules2RuleReq;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** The permission jobs, called as a plug-in calls PermissionServiceHelper. */
public class PermissionServiceHelperTest {
    private static final String APP = "p3app";
    private static final String BILL = "p3_bill";
    private static final String VIEW = PermissionServiceImpl.ITEM_VIEW;
    private static final String NEW = PermissionServiceImpl.ITEM_NEW;
    /**
     * The counter behind user(): each call takes the next value, giving P3U3300001, P3U3300002 and
     * so on for the life of the class.
     */
    private static final AtomicLong USER = new AtomicLong(3_300_000L);
    /**
     * Ids of the rows saved in platform(), which the tests read.
     */
    private static long org1;
    private static long org2;
    private static long org3;
    private static Object billA;
    private static Object billC;
    private static Object cust1;

    @BeforeClass
    public static void platform() {
        // Tenant t3 and account a3 are the context that the signing test compares against, and
        // zh_CN is the language whose item name the scheme test reads back.
        RequestContext rc = new RequestContext();
        rc.setCurrUserId(3_299_999L);
        rc.setTenantId("t3");
        rc.setAccountId("a3");
        rc.setLang(Lang.zh_CN);
        RequestContext.set(rc);
        // Each entity line gives the entity number and its table, and each indented line gives a
        // field, its column and its type. The bill's org refers to bos_org and its customer to
        // p3_cust.
        EntityMetadataCache.define("entity p3_cust t_p3_cust\n  number fnumber text\n"
            + "entity p3_bill t_p3_bill\n  billno fbillno text\n  billstatus fbillstatus text\n  org forgid ref bos_org\n"
            + "  customer fcustomerid ref p3_cust\n");
        org1 = save("bos_org", "number", "P3-ORG1");
        org2 = save("bos_org", "number", "P3-ORG2");
        org3 = save("bos_org", "number", "P3-ORG3");
        // org3 hangs under org1, and the grants made at org1 in the tests reach org3.
        save("bos_org_structure", "org", org3, "parent", org1);
        cust1 = save("p3_cust", "number", "P3-C1");
        Object cust2 = save("p3_cust", "number", "P3-C2");
        // Bills: P3-A with status A at org1 for customer P3-C1, P3-C with status C at org1 for
        // P3-C2, and P3-C2 with status C at org2 for P3-C1.
        billA = save(BILL, "billno", "P3-A", "billstatus", "A", "org", org1, "customer", cust1);
        billC = save(BILL, "billno", "P3-C", "billstatus", "C", "org", org1, "customer", cust2);
        save(BILL, "billno", "P3-C2", "billstatus", "C", "org", org2, "customer", cust1);
        // Binds BILL's view and new items to design d3bill, and item x3 to design d3tpl, which
        // permObjectsEntityIdsViewSchemes marks as a template.
        for (String[] r : new String[][] {{BILL, "d3bill", VIEW}, {BILL, "d3bill", NEW}, {BILL, "d3tpl", "x3"}}) {
            DB.execute(DBRoute.permission, "insert into t_perm_functionperm (fentitytypeid, fdentitytypeid, fpermitemid) "
                + "values (?, ?, ?)", r);
        }
    }

    /**
     * Takes alternating field names and values and returns the primary key cast to Long, so it
     * suits only entities with numeric keys.
     */
    private static long save(String entity, Object... kv) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < kv.length; i += 2) {
            o.set((String)kv[i], kv[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {o});
        return (Long)o.getPkValue();
    }

    /**
     * The grant shape the helpers take: APP, then BILL, then the listed items.
     */
    private static Map<String, Map<String, List<String>>> perms(String... items) {
        return Collections.singletonMap(APP, Collections.singletonMap(BILL, Arrays.asList(items)));
    }

    /**
     * Creates a role and grants it the items on BILL. Both steps are asserted here, so a failure
     * surfaces at the caller. The id returned is read from the RoleInfo after newRole.
     */
    private static String role(String number, String... items) {
        RoleInfo r = new RoleInfo();
        r.setNumber(number);
        r.setName(number);
        assertTrue(PermissionServiceHelper.newRole(r, new StringBuilder()));
        assertTrue(PermissionServiceHelper.roleAssignFuncPerm(r.getId(), perms(items), true, new StringBuilder()));
        return r.getId();
    }

    /**
     * Creates a user in the given departments with a fresh number from USER and returns the id
     * that createUser gave it.
     */
    private static long user(long... depts) {
        User u = new User();
        u.setNumber("P3U" + USER.incrementAndGet());
        u.setName(u.getNumber());
        for (long d : depts) {
            u.getDeptIds().add(d);
        }
        assertTrue(PermissionServiceHelper.createUser(u, new StringBuilder()));
        return u.getId();
    }

    private static Set<Long> set(Long... ids) {
        return new TreeSet<>(Arrays.asList(ids));
    }

    @Test
    public void checkFunctionPermission() {
        long u1 = user();
        long u2 = user();
        long u3 = user();
        String r = role("P3-R15", VIEW, NEW);
        Map<Long, List<Long>> orgUsers = Collections.singletonMap(org1, Arrays.asList(u1, u2));
        // Assigns the role at org1 to u1 and u2. With org1's flag true, u1 also passes at org3,
        // org1's child, but not at org2.
        assertTrue(PermissionServiceHelper.roleAssignOrgUser(r, orgUsers, Collections.singletonMap(org1, true), true));

        // checkPermission answers 1 or 0.
        assertEquals(1, PermissionServiceHelper.checkPermission(u1, org1, APP, BILL, VIEW));
        assertEquals(1, PermissionServiceHelper.checkPermission(u1, org3, APP, BILL, VIEW));
        assertEquals(0, PermissionServiceHelper.checkPermission(u1, org2, APP, BILL, VIEW));
        // hasSpecificPerm asks without an org; u3 holds no role.
        assertTrue(PermissionServiceHelper.hasSpecificPerm(u2, APP, BILL, NEW));
        assertFalse(PermissionServiceHelper.hasSpecificPerm(u3, APP, BILL, NEW));
        assertTrue(PermissionServiceHelper.hasPermission(u2, BILL, VIEW));
        // Gives one answer per asked item; "delete" was never granted and maps to FALSE.
        Map<String, Boolean> items = PermissionServiceHelper.checkMultiPermItemInfos(u1, APP, BILL,
            new HashSet<>(Arrays.asList(VIEW, NEW, "delete")));
        assertEquals(Boolean.TRUE, items.get(NEW));
        assertEquals(Boolean.FALSE, items.get("delete"));
        // BILL has a view item bound in platform(), while an entity with no binding has no bound
        // function permission.
        assertTrue(PermissionServiceHelper.isBindingViewPermission(BILL));
        assertFalse(PermissionServiceHelper.hasBindingFunctionPerm("p3_nothing"));
        // checkUserBizApp is true for u1, who holds a grant in APP, and false for u3, who holds
        // none.
        assertTrue(PermissionServiceHelper.checkUserBizApp(u1, APP));
        assertFalse(PermissionServiceHelper.checkUserBizApp(u3, APP));
        // A permission item of a single space is rejected in the result, not by an exception.
        CheckPermissionReq blank = new CheckPermissionReq();
        blank.setUserId(u1);
        blank.setEntityNum(BILL);
        blank.setPermItemId(" ");
        assertFalse(PermissionServiceHelper.checkPermission(blank).isSuccess());
    }

    @Test
    public void allUserAppPassesWithoutGrant() {
        // The user has no grant at all. An app flagged for all users lets the user pass, an app
        // without the flag does not, and an empty app id fails too.
        long u = user();
        AppInfo open = new AppInfo();
        open.setId("p3open");
        open.setNumber("p3open_no");
        open.setAllUserApp(true);
        // These apps are registered in the metadata cache only.
        AppMetadataCache.put(open);
        AppInfo closed = new AppInfo();
        closed.setId("p3closed");
        closed.setNumber("p3closed_no");
        AppMetadataCache.put(closed);
        assertEquals(1, PermissionServiceHelper.checkFunctionPermission("p3open", u, org2, BILL, VIEW));
        assertEquals(0, PermissionServiceHelper.checkFunctionPermission("p3closed", u, org2, BILL, VIEW));
        assertEquals(0, PermissionServiceHelper.checkFunctionPermission("", u, org2, BILL, VIEW));
    }

    @Test
    public void permOrgsAndDisabledGrants() {
        long u = user();
        // Grants at org1 with the extra true flag and at org2 through the shorter overload. The
        // result covers org1, org2 and org1's child org3, without an all-org grant.
        assertTrue(PermissionServiceHelper.userDirectAssignPerm(u, "bos_org", org1, perms(VIEW), true, true));
        assertTrue(PermissionServiceHelper.userDirectAssignPerm(u, "bos_org", org2, perms(VIEW), true));
        HasPermOrgResult r = PermissionServiceHelper.getAllPermOrgs(u, APP, BILL, VIEW);
        assertFalse(r.hasAllOrgPerm());
        assertEquals(set(org1, org2, org3), new TreeSet<>(r.getHasPermOrgs()));

        // Disabling the grant at org3 removes that org, while org1 and org2 stay, in both the org
        // list and the dimension-object list.
        assertTrue(new PermissionServiceHelper().userDisFuncPerm(u, "bos_org", Collections.singletonList(org3),
            perms(VIEW), true));
        assertEquals(set(org1, org2), new TreeSet<>(PermissionServiceHelper.getAllPermissionOrgs(u, APP, BILL, VIEW)));
        assertEquals(set(org1, org2),
            new TreeSet<>(PermissionServiceHelper.getHasPermDimObjs(u, APP, BILL, VIEW).getHasPermDimObjs()));
        // A fresh user has no permitted orgs, and an empty permission map is refused.
        assertTrue(PermissionServiceHelper.getAllPermOrgs(user(), APP, BILL, VIEW).getHasPermOrgs().isEmpty());
        assertFalse(PermissionServiceHelper.userDirectAssignPerm(u, "bos_org", org1, new HashMap<>(), true));
    }

    @Test
    public void administrators() {
        // inOrg3 sits in org3, below org1; inOrg2 and outside both sit in org2, outside org1's
        // subtree.
        long inOrg3 = user(org3);
        long inOrg2 = user(org2);
        long outside = user(org2);
        long admin = user();
        // Makes the user org admin of org1 with its subordinates, for APP, with inOrg2 added as an
        // extra user.
        AdminParam p = new AdminParam();
        p.setUserId(admin);
        p.setAdminType(PermissionServiceHelper.ADMINTYPE_ORGADMIN);
        p.setOrgIds(Collections.singletonList(org1));
        p.setIncludeSub(true);
        p.setAppIds(new ArrayList<>(Collections.singletonList(APP)));
        p.setExtraUserIds(Collections.singletonList(inOrg2));
        long superUser = user();
        AdminParam s = new AdminParam();
        s.setUserId(superUser);
        s.setAdminType(PermissionServiceHelper.ADMINTYPE_SUPERADMIN);
        // Both admins are saved in one call.
        PermissionServiceHelper.modifyUserAsOrgAdmin(Arrays.asList(p, s));

        assertTrue(PermissionServiceHelper.isAdminUser(admin, PermissionServiceHelper.ADMINTYPE_ORGADMIN));
        assertFalse(PermissionServiceHelper.isAdminUser(admin, PermissionServiceHelper.ADMINTYPE_SUPERADMIN));
        assertEquals(AdminType.ORG_ADMIN, PermissionServiceHelper.getAdminType(admin));
        // The charged orgs are org1 and its child org3.
        assertEquals(set(org1, org3), new TreeSet<>(PermissionServiceHelper.getAdminChargeOrg(admin, "01", true)
            .getHasPermOrgs()));
        // inOrg3 is charged through org3. Of the two org2 users, only inOrg2, the extra user, is
        // charged, and it is also the one reported beyond the charged orgs.
        List<Long> charged = PermissionServiceHelper.getAdminChargeUser(admin, true).getUserIds();
        assertTrue(charged.contains(inOrg3) && charged.contains(inOrg2) && !charged.contains(outside));
        assertEquals(Collections.singletonList(inOrg2), PermissionServiceHelper.getAdminExtraUser(admin));
        assertEquals(Collections.singletonList(inOrg2), PermissionServiceHelper.getUserBeyondChargeOrg(admin));
        assertEquals(Collections.singletonList(APP), PermissionServiceHelper.getAdminApps(admin).getAppIds());

        // A super admin has all-org permission and passes NEW at org2 with no role granted.
        assertTrue(PermissionServiceHelper.isSuperUser(superUser));
        assertTrue(PermissionServiceHelper.getAllPermOrgs(superUser, APP, BILL, VIEW).hasAllOrgPerm());
        assertEquals(1, PermissionServiceHelper.checkPermission(superUser, org2, APP, BILL, NEW));
        // A user who is no admin has a null admin type.
        assertNull(PermissionServiceHelper.getAdminType(outside));
        assertFalse(PermissionServiceHelper.isAdminUser(outside));
    }

    @Test
    public void rolesAssignCopyDelete() {
        long u = user();
        long t1 = user();
        long t2 = user();
        String r = role("P3-R18", VIEW);
        // A second role with a number already taken is refused, and the info text says it exists.
        RoleInfo dup = new RoleInfo();
        dup.setNumber("P3-R18");
        StringBuilder info = new StringBuilder();
        assertFalse(PermissionServiceHelper.newRole(dup, info));
        assertTrue(info.toString().contains("exists"));

        // Assigns role r at org2 to u, with the org flag false.
        assertTrue(PermissionServiceHelper.userAssignRole(u, "bos_org",
            Collections.singletonMap(org2, Collections.singletonList(r)), Collections.singletonMap(org2, false), true));
        assertEquals(Collections.singleton(r), PermissionServiceHelper.getRolesByUser(u));
        assertEquals(Collections.singletonList(u), PermissionServiceHelper.getUsersByRoleNum("P3-R18"));
        // The role's rights row holds VIEW in its roleperm entry.
        DynamicObject[] rights = PermissionServiceHelper.getRightPermDataByRoleId(r);
        assertEquals(1, rights.length);
        assertEquals(VIEW, rights[0].getDynamicObjectCollection("roleperm").get(0).getString("permitem"));

        StringBuilder msg = new StringBuilder();
        // Copies u's permissions to t1 and t2. The message reports each target, for t1 as its id
        // followed by ": 1 copied", and t2 then passes VIEW at org2.
        PermissionServiceHelper.copyUserPermission(u, Arrays.asList(t1, t2), true, true, false, false, msg);
        assertEquals(1, PermissionServiceHelper.checkPermission(t2, org2, APP, BILL, VIEW));
        assertTrue(msg.toString().contains(t1 + ": 1 copied"));

        // Deleting role r also takes VIEW at org2 away from t1 and leaves no rights rows for r;
        // assigning the deleted role afterwards is refused.
        assertTrue(PermissionServiceHelper.deleteRole(PermissionServiceHelper.getRoleInfos(r), new StringBuilder()));
        assertEquals(0, PermissionServiceHelper.checkPermission(t1, org2, APP, BILL, VIEW));
        assertEquals(0, PermissionServiceHelper.getRightPermDataByRoleId(r).length);
        assertFalse(PermissionServiceHelper.roleAssignUserOrg(r, "bos_org",
            Collections.singletonMap(u, Collections.singletonList(org2)), null, true));
    }

    @Test
    public void bizRolesAndUserGroups() {
        long u = user();
        long u2 = user();
        // A business role that grants NEW on BILL at org2; newBizRole gives it the id used below.
        BizRoleInfo b = new BizRoleInfo();
        b.setNumber("P3-B19");
        b.getOrgs().add(new BizRoleInfo.BizRoleOrg(org2, false));
        b.getPerms().add(new BizRoleInfo.BizRolePerm(APP, BILL, NEW));
        assertTrue(PermissionServiceHelper.newBizRole(b, new StringBuilder()));
        Map<Long, Object[]> bundle = new HashMap<>();
        // The user maps to an empty array of extra values.
        bundle.put(u, new Object[0]);
        assertTrue(PermissionServiceHelper.bizRoleBundleUser(b.getId(), bundle, new StringBuilder()));
        assertTrue(PermissionServiceHelper.hasSpecificPerm(u, APP, BILL, NEW));
        assertEquals(Collections.singletonList(u), PermissionServiceHelper.getUsersByBizRoleNum("P3-B19"));
        // Disabling NEW on the business role withdraws it from u, and binding users to an unknown
        // role id fails.
        assertTrue(PermissionServiceHelper.bizRoleDisFuncPerm(b.getId(),
            Collections.singletonList(new BizRoleInfo.BizRoleDisPerm(APP, BILL, NEW)), true, new StringBuilder()));
        assertFalse(PermissionServiceHelper.hasSpecificPerm(u, APP, BILL, NEW));
        assertFalse(PermissionServiceHelper.bizRoleBundleUser(-3L, bundle, new StringBuilder()));

        // u joins groups 3901 and 3902 and u2 joins 3901, so group 3901 maps to u and u2, and u
        // maps to both groups.
        UserAssignUserGroupReq req = new UserAssignUserGroupReq();
        req.setUserId(u);
        req.setUserGroupIds(Arrays.asList(3901L, 3902L));
        assertTrue(PermissionServiceHelper.userAssignUserGroup(req).isSuccess());
        UserGroupAssignUserReq g = new UserGroupAssignUserReq();
        g.setUserGroupId(3901L);
        g.setUserIds(Collections.singletonList(u2));
        assertTrue(PermissionServiceHelper.userGroupsAssignUser(g).isSuccess());
        assertEquals(set(u, u2), PermissionServiceHelper.getGrpIdUIdSetMap(Collections.singleton(3901L)).get(3901L));
        assertEquals(set(3901L, 3902L), PermissionServiceHelper.getUIdGrpIdSetMap(Collections.singleton(u)).get(u));
        // The same request with no groups is refused.
        req.setUserGroupIds(new ArrayList<>());
        assertFalse(PermissionServiceHelper.userAssignUserGroup(req).isSuccess());
    }

    @Test
    public void usersAndBizpartners() {
        long u1 = user(org1);
        long u2 = user(org2);
        // queryUser returns the stored user, and the changed phone is read back after modifyUser.
        User u = PermissionServiceHelper.queryUser(u1, new StringBuilder());
        u.setPhone("139-3");
        assertTrue(PermissionServiceHelper.modifyUser(u, new StringBuilder()));
        assertEquals("139-3", PermissionServiceHelper.queryUser(u1, new StringBuilder()).getPhone());
        // A new user with u's number is refused, with "exists" in the error text.
        User same = new User();
        same.setNumber(u.getNumber());
        same.setName("again");
        StringBuilder err = new StringBuilder();
        assertFalse(PermissionServiceHelper.createUser(same, err));
        assertTrue(err.toString().contains("exists"));

        Bizpartner bp = new Bizpartner();
        bp.setNumber("P3-BP");
        bp.setName("partner");
        assertTrue(PermissionServiceHelper.createBizpartner(bp, new StringBuilder()));
        BizpartnerUser bu = new BizpartnerUser();
        bu.setBizpartnerId(bp.getId());
        bu.setUserId(u2);
        assertTrue(PermissionServiceHelper.createBizpartnerUser(bu, new StringBuilder()));
        // A business partner with a linked user cannot be deleted; once the link is deleted, it
        // can.
        assertFalse(PermissionServiceHelper.deleteBizpartner(Collections.singletonList(bp.getId()), new StringBuilder()));
        assertTrue(PermissionServiceHelper.deleteBizpartnerUser(Collections.singletonList(bu.getId()), new StringBuilder()));
        assertTrue(PermissionServiceHelper.deleteBizpartner(Collections.singletonList(bp.getId()), new StringBuilder()));

        // Deleting an empty user list fails and writes a reason, and deleted users query as null.
        err.setLength(0);
        assertFalse(PermissionServiceHelper.deleteUser(new ArrayList<>(), err));
        assertTrue(err.length() > 0);
        assertTrue(PermissionServiceHelper.deleteUser(Arrays.asList(u1, u2), new StringBuilder()));
        assertNull(PermissionServiceHelper.queryUser(u2, new StringBuilder()));
    }

    /**
     * Builds a one-row filter rule in the JSON form the rule helpers read. rule("billstatus", "=",
     * "C") gives {"filterRow":[{"fieldName":"billstatus","compareType":"=","value":["C"]}]};
     * values are quoted but not escaped.
     */
    private static String rule(String field, String cp, Object value) {
        return "{\"filterRow\":[{\"fieldName\":\"" + field + "\",\"compareType\":\"" + cp + "\",\"value\":[\"" + value
            + "\"]}]}";
    }

    /**
     * Returns the bill numbers of the rows matching all filters, sorted.
     */
    private static Set<String> billnos(QFilter... filters) {
        Set<String> result = new TreeSet<>();
        for (DynamicObject row : QueryServiceHelper.query(BILL, "billno", filters)) {
            result.add(row.getString("billno"));
        }
        return result;
    }

    @Test
    public void dataRules() {
        long u = user();
        // A rule on a field BILL lacks is refused, and the info text names the field.
        DataRuleInfo bad = new DataRuleInfo();
        bad.setNumber("P3-DR-BAD");
        bad.setEntityNum(BILL);
        bad.setRule(rule("nosuchfield", "=", "C"));
        StringBuilder info = new StringBuilder();
        assertFalse(PermissionServiceHelper.newDataRule(bad, info));
        assertTrue(info.toString().contains("nosuchfield"));
        DataRuleInfo dr = new DataRuleInfo();
        dr.setNumber("P3-DR");
        dr.setEntityNum(BILL);
        dr.setRule(rule("billstatus", "=", "C"));
        assertTrue(PermissionServiceHelper.newDataRule(dr, new StringBuilder()));
        DataRulesInfo rules = new DataRulesInfo();
        rules.getItems().add(new DataRulesInfo.Item(APP, BILL, VIEW, dr.getId(), null));
        // Assigning with mode "merge" fails for this user, while "add" succeeds.
        assertFalse(PermissionServiceHelper.userAssignDataRules(u, rules, "merge", new StringBuilder()));
        assertTrue(PermissionServiceHelper.userAssignDataRules(u, rules, "add", new StringBuilder()));

        // The rule filter keeps status C, so of the three P3 bills it leaves P3-C and P3-C2;
        // matchDataRule checks a single bill against it.
        QFilter f = PermissionServiceHelper.getDataRule(u, APP, BILL, VIEW);
        assertEquals(set2("P3-C", "P3-C2"), billnos(new QFilter("billno", "like", "P3-%"), f));
        assertTrue(PermissionServiceHelper.matchDataRule(u, APP, BILL, VIEW, new QFilter("billno", "=", "P3-C").toArray()));
        assertFalse(PermissionServiceHelper.matchDataRule(u, APP, BILL, VIEW, new QFilter("billno", "=", "P3-A").toArray()));
        // A user without rules gets null, not an empty filter.
        assertNull(PermissionServiceHelper.getDataRule(user(), APP, BILL, VIEW));
        // Once u may view at org1, the org-aware filters keep only the status C bill at org1,
        // P3-C. P3-C2, at org2, stays out even when org2 is in the passed list.
        assertTrue(PermissionServiceHelper.userDirectAssignPerm(u, "bos_org", org1, perms(VIEW), true));
        assertEquals(set2("P3-C"), billnos(PermissionServiceHelper.getDataPermWithOrg(u, APP, BILL)));
        assertEquals(set2("P3-C"), billnos(PermissionServiceHelper.getDataPermission(u, APP, BILL, Arrays.asList(org1, org2))));

        // ruleCache ends up holding the returned filter under the rule text, the same object that
        // convertRule returned.
        Map<String, QFilter> ruleCache = new HashMap<>();
        Map<String, QFilter> rowCache = new HashMap<>();
        String byCustomer = rule("customer.number", "=", "P3-C1");
        // The rule on customer.number becomes a filter on the customer reference with the id of
        // the matching customer, cust1, and it selects P3-A and P3-C2.
        QFilter converted = PermissionServiceHelper.convertRule(EntityMetadataCache.getDataEntityType(BILL), byCustomer,
            ruleCache, rowCache);
        assertEquals("customer", converted.getProperty());
        assertEquals(Collections.singletonList(cust1), converted.getValue());
        assertEquals(set2("P3-A", "P3-C2"), billnos(converted));
        assertTrue(converted == ruleCache.get(byCustomer));

        // A bos_user row for the current user with department org2; the mydept comparison on
        // org.id then selects the bill at org2, P3-C2.
        DynamicObject me = BusinessDataServiceHelper.newDynamicObject("bos_user");
        me.set("id", RequestContext.get().getCurrUserId());
        me.set("number", "P3-ME");
        me.getDynamicObjectCollection("entryentity").addNew().set("dpt", org2);
        SaveServiceHelper.save(new DynamicObject[] {me});
        QFilter myDept = PermissionServiceHelper.convertRule(EntityMetadataCache.getDataEntityType(BILL),
            "{\"filterRow\":[{\"fieldName\":\"org.id\",\"compareType\":\"mydept\"}]}", ruleCache, rowCache);
        assertEquals(set2("P3-C2"), billnos(new QFilter("billno", "like", "P3-%"), myDept));
    }

    @Test
    public void operationRulesAndDirectors() {
        // APP is saved with deploy status "2" and BILL as a permission entity, then an enabled
        // operation rule object for the audit operation whose rule keeps status C. u is made
        // director at org1 and org2.
        long u = save("bos_user", "number", "P3-DIRECTOR");
        DynamicObject app = BusinessDataServiceHelper.newDynamicObject("bos_devportal_bizapp");
        app.set("id", APP);
        app.set("number", APP);
        app.set("deploystatus", "2");
        DynamicObject ent = BusinessDataServiceHelper.newDynamicObject("perm_entityobj");
        ent.set("id", BILL);
        ent.set("name", "bill");
        SaveServiceHelper.save(new DynamicObject[] {app});
        SaveServiceHelper.save(new DynamicObject[] {ent});
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject("perm_opruleobj");
        obj.set("bizapp", APP);
        obj.set("entitytype", BILL);
        obj.set("objenabled", "1");
        obj.set("operationrule", save("perm_oprule", "operation_key", "audit", "rule", rule("billstatus", "=", "C")));
        SaveServiceHelper.save(new DynamicObject[] {obj});
        save("perm_director", "operationruleobj", obj.getPkValue(), "director", u, "org", org1);
        save("perm_director", "operationruleobj", obj.getPkValue(), "director", u, "org", org2);

        assertTrue(PermissionServiceHelper.isDirector(APP, BILL, "audit", u, org1));
        // org3, though under org1, is not a director org. The charge list is exactly org1 and
        // org2, and a fresh user has none.
        assertFalse(PermissionServiceHelper.isDirector(APP, BILL, "audit", u, org3));
        assertEquals(set(org1, org2), new TreeSet<>(PermissionServiceHelper.getDirectorChargeOrgs(APP, BILL, "audit", u)));
        assertTrue(PermissionServiceHelper.getDirectorChargeOrgs(APP, BILL, "audit", user()).isEmpty());

        // getOperationRule returns the rule text as saved, and an operation without a rule gives
        // null.
        assertEquals(rule("billstatus", "=", "C"), PermissionServiceHelper.getOperationRule(APP, BILL, "audit").getRule());
        assertNull(PermissionServiceHelper.getOperationRule(APP, BILL, "nosuchop"));
        StringBuilder tips = new StringBuilder();
        // billC has status C and passes, billA has status A and fails, and the tips text names
        // billA's id.
        Map<Object, Boolean> checked = PermissionServiceHelper.checkOperationRule(u, BILL, "audit",
            Arrays.asList(billC, billA), tips);
        assertEquals(Boolean.TRUE, checked.get(billC));
        assertEquals(Boolean.FALSE, checked.get(billA));
        assertTrue(tips.toString().contains(String.valueOf(billA)));
    }

    /**
     * Builds a rule from the given unreadable fields, with the unwritable ones passed as varargs.
     */
    private static FieldControlRule fields(Set<String> noRead, String... noWrite) {
        FieldControlRule r = new FieldControlRule();
        r.getNoReadFields().addAll(noRead);
        r.getNoWriteFields().addAll(Arrays.asList(noWrite));
        return r;
    }

    @Test
    public void fieldControlRules() {
        long u = user();
        // Field rules are put straight into the platform service implementation, per user, org,
        // app and entity.
        PermissionServiceImpl platform = (PermissionServiceImpl)ServiceFactory.getService(PermissionService.class);
        platform.putFieldControlRule(u, org1, APP, BILL, fields(new HashSet<>(Arrays.asList("price", "cost")), "qty"));
        platform.putFieldControlRule(u, org2, APP, BILL, fields(Collections.singleton("price")));

        // At org1 the unreadable fields are cost and price. Summed over orgs, only price remains,
        // the one field unreadable both at org1 {price, cost} and at org2 {price}.
        assertEquals(set2("cost", "price"), PermissionServiceHelper.getFieldControlRule(u, org1, APP, BILL).getNoReadFields());
        assertEquals(set2("price"), PermissionServiceHelper.getFieldRulesSum(u, APP, BILL).getNoReadFields());
        // All the rules come back keyed by org.
        assertEquals(set(org1, org2), new TreeSet<>(PermissionServiceHelper.getAllFieldControlRule(u, APP, BILL).keySet()));
        // The converted map is keyed by org id as text, and org1's entry keeps qty unwritable. A
        // request without rules is refused.
        FieldControlRules2RuleReq req = new FieldControlRules2RuleReq();
        req.setFieldControlRules(PermissionServiceHelper.getFieldControlRules(u, APP, BILL));
        PermRes<Map<String, FieldControlRule>> map = PermissionServiceHelper.fieldControlRules2RuleMap(req);
        assertEquals(set2("qty"), map.getData().get(String.valueOf(org1)).getNoWriteFields());
        assertFalse(PermissionServiceHelper.fieldControlRules2RuleMap(new FieldControlRules2RuleReq()).isSuccess());
    }

    /**
     * The String counterpart of set().
     */
    private static Set<String> set2(String... s) {
        return new TreeSet<>(Arrays.asList(s));
    }

    @Test
    public void permObjectsEntityIdsViewSchemes() {
        // Meta rows: design d3bill and template design d3tpl, both for BILL and both in APP; BILL
        // also in app p3app2 with deploy status 1; the localized names of the items; and d3bill as
        // BILL's main entity.
        Object[][] rows = {
            {"insert into t_meta_entitydesign (fid, fnumber, fistemplate) values (?, ?, ?)", "d3bill", BILL, "0"},
            {"insert into t_meta_entitydesign (fid, fnumber, fistemplate) values (?, ?, ?)", "d3tpl", BILL, "1"},
            {"insert into t_meta_bizunitrelform (fid, fbizappid, fformid) values (?, ?, ?)", 3_300_901L, APP, "d3bill"},
            {"insert into t_meta_bizunitrelform (fid, fbizappid, fformid) values (?, ?, ?)", 3_300_902L, APP, "d3tpl"},
            {"insert into t_perm_bizobjapp (fbizappid, fbizobjid) values (?, ?)", "p3app2", BILL},
            {"insert into t_meta_bizapp (fid, fdeploystatus) values (?, ?)", "p3app2", "1"},
            {"insert into t_perm_permitem_l (fid, flocaleid, fname) values (?, ?, ?)", VIEW, "zh_CN", "查看"},
            {"insert into t_perm_permitem_l (fid, flocaleid, fname) values (?, ?, ?)", NEW, "zh_CN", "新增"},
            {"insert into t_perm_permitem_l (fid, flocaleid, fname) values (?, ?, ?)", NEW, "en_US", "New"},
            {"insert into t_meta_mainentityinfo (fid, fdentityid) values (?, ?)", BILL, "d3bill"}};
        // APP may already have a row from operationRulesAndDirectors, so the row is inserted only
        // if it is absent.
        if (QueryServiceHelper.queryOne("bos_devportal_bizapp", "id", new QFilter("id", "=", APP).toArray()) == null) {
            DB.execute(DBRoute.meta, "insert into t_meta_bizapp (fid, fdeploystatus) values (?, ?)", new Object[] {APP, "2"});
        }
        for (Object[] r : rows) {
            // Each row holds the SQL first and its parameters after it.
            DB.execute(DBRoute.meta, (String)r[0], Arrays.copyOfRange(r, 1, r.length));
        }
        // Two items come back, VIEW and NEW, and x3, bound to the template design, is not among
        // them. An unknown entity gives an empty list.
        List<Map<String, String>> items = PermissionServiceHelper.getPermObjectsByNumber(BILL);
        assertEquals(2, items.size());
        assertEquals(set2(VIEW, NEW), set2(items.get(0).get("permItemId"), items.get(1).get("permItemId")));
        // The name returned is the zh_CN one, matching the context language.
        assertEquals("查看", PermissionServiceHelper.getPermItemNameById(VIEW));
        assertTrue(PermissionServiceHelper.getPermObjectsByNumber("p3_unknown").isEmpty());
        // The entity id comes from the main entity row, and an unknown entity gives null.
        assertEquals("d3bill", PermissionServiceHelper.getEntityIdByEntityNum(BILL));
        assertNull(PermissionServiceHelper.getEntityIdByEntityNum("p3_unknown"));

        PermissionServiceHelper helper = new PermissionServiceHelper();
        // A view scheme set for APP and BILL (7) and one set for APP alone (9) are read back
        // separately. After the BILL one is deleted, its query gives null rather than the app's 9.
        // An empty app id is refused.
        assertTrue(helper.setOrgFuncAndViewScheme(APP, BILL, 5L, 7L));
        assertTrue(helper.setOrgFuncAndViewScheme(APP, 9L));
        assertEquals(Long.valueOf(7L), helper.queryViewSchemeCfg(APP, BILL));
        assertEquals(Long.valueOf(9L), helper.queryViewSchemeCfg(APP));
        assertTrue(helper.deleteViewSchemeCfg(APP, BILL));
        assertNull(helper.queryViewSchemeCfg(APP, BILL));
        assertFalse(helper.setOrgFuncAndViewScheme("", 9L));
    }

    @Test
    public void encryptSignCachesAndSql() throws Exception {
        // Adds an AES scheme with a 128-bit key. Its id serves encryption below, and its number
        // P3-S1 serves signing and batch encryption.
        long scheme = PermissionServiceHelper.addNewScheme("P3-S1", "scheme", "AES", "128");
        JSONObject enc = PermissionServiceHelper.encryptData(scheme, "secret-3");
        assertTrue(enc.getBooleanValue("success"));
        assertEquals("secret-3", PermissionServiceHelper.decryptData(scheme, enc.getString("data")).getString("data"));
        // Decrypting a value this scheme did not produce reports failure rather than throwing.
        assertFalse(PermissionServiceHelper.decryptData(scheme, "bm90IGEgY2lwaGVy").getBooleanValue("success"));
        // The map gets b first and a second, yet its signature equals that of "a=1&b=2". The map
        // is therefore signed as its keys in ascending order, joined as key=value with &, and the
        // scheme is found by number as well as by id.
        Map<String, String> data = new LinkedHashMap<>();
        data.put("b", "2");
        data.put("a", "1");
        assertEquals(PermissionServiceHelper.generateSignature("a=1&b=2", scheme).getString("signature"),
            PermissionServiceHelper.generateSignature(data, "P3-S1").getString("signature"));
        // Signing for a tenant other than t3 fails.
        assertFalse(PermissionServiceHelper.generateSignature("x", "other-tenant", "a3").getBooleanValue("success"));
        PrivacyDataModel phone = new PrivacyDataModel();
        phone.setField("phone");
        phone.setValue("139");
        // The batch form is keyed by scheme number, and the encrypted batch decrypts back to 139.
        Map<String, List<PrivacyDataModel>> batch = Collections.singletonMap("P3-S1", Collections.singletonList(phone));
        assertEquals("139", PermissionServiceHelper.decryptData(PermissionServiceHelper.encryptData(batch).getData())
            .getData().get("P3-S1").get(0).getValue());
        // A key length of 100 is refused with a KDBizException whose message says "not supported".
        try {
            PermissionServiceHelper.addNewScheme("P3-S2", "bad", "AES", "100");
            fail("a key length the algorithm lacks is refused");
        } catch (KDBizException expected) {
            assertTrue(expected.getMessage().contains("not supported"));
        }
        // With the scheme's enable set to "0", it is reported disabled and encryption fails.
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(scheme, "perm_encryptscheme");
        stored.set("enable", "0");
        SaveServiceHelper.update(stored);
        assertFalse(PermissionServiceHelper.checkSchemeEnable(scheme));
        assertFalse(PermissionServiceHelper.encryptData(scheme, "secret-3").getBooleanValue("success"));

        // Role r's SQL is exported into a temp directory as two files, given the last argument 2.
        // After the role is deleted, importing the files restores it with its number and its
        // APP-to-BILL mapping. An empty file list imports nothing and returns false.
        String r = role("P3-R25", VIEW, NEW);
        File dir = Files.createTempDirectory("p3sql").toFile();
        List<String> files = PermissionServiceHelper.exportDataBySqlFile(
            PermissionServiceHelper.generateComRolesSql(Collections.singleton(r)), dir.getPath(), 2);
        assertEquals(2, files.size());
        assertTrue(PermissionServiceHelper.deleteRole(PermissionServiceHelper.getRoleInfos(r), new StringBuilder()));
        assertTrue(PermissionServiceHelper.importDataBySqlFile(files));
        assertEquals("P3-R25", PermissionServiceHelper.getRoleInfos(r).getNumber());
        assertEquals(Collections.singletonList(BILL),
            PermissionServiceHelper.getAppEntityByRoleSet(Collections.singleton(r)).get(APP));
        assertFalse(PermissionServiceHelper.importDataBySqlFile(new ArrayList<>()));
    }

    @Test
    public void bindingCacheHoldsUntilCleared() {
        // The first answer for p3_late is cached. A binding row inserted afterwards is not seen
        // until clearAllCache empties the cache.
        assertFalse(PermissionServiceHelper.isBindingAddNewPermission("p3_late"));
        DB.execute(DBRoute.permission, "insert into t_perm_functionperm (fentitytypeid, fdentitytypeid, fpermitemid) "
            + "values (?, ?, ?)", new Object[] {"p3_late", "d3late", NEW});
        assertFalse(PermissionServiceHelper.isBindingAddNewPermission("p3_late"));
        assertTrue(PermissionServiceHelper.clearAllCache());
        assertTrue(PermissionServiceHelper.isBindingAddNewPermission("p3_late"));
    }
}
