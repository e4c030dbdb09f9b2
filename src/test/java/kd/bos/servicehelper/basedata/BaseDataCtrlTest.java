/*
 * Exercises the base-data control service against the material entity from three orgs made once
 * per class. It covers which materials each org's filters return, assignment and its undoing,
 * individualisation, strategy and manage-right changes, the lifecycle hooks and the entity's
 * control plug-in. Class setup registers a default control strategy naming MaterialCtrlPlugin, but
 * only when the entity has none, and every test then starts as org A. Materials are made through
 * material, which saves and then calls the add-new hook, and results are compared as id sets built
 * by seen. Rows from earlier tests and runs stay in the shared database, so most checks use
 * containment rather than exact sets.
 */
package kd.bos.servicehelper.basedata;

import static kd.bos.servicehelper.basedata.BaseDataFixture.id;
import static kd.bos.servicehelper.basedata.BaseDataFixture.make;
import static kd.bos.servicehelper.basedata.BaseDataFixture.org;
import static kd.bos.servicehelper.basedata.BaseDataFixture.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.basedata.BaseDataResponse;
import kd.bos.entity.basedata.CancelAssignResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/** Which base data an org sees, assignment, lifecycle hooks and strategies, the control plug-in. */
public class BaseDataCtrlTest {
    /**
     * Entity key passed to every query and service call in this class.
     */
    private static final String MAT = "bd_material";
    /**
     * Org ids are created once in strategies and shared by all tests.
     */
    private static long orgA;
    private static long orgB;
    private static long orgC;

    /** The entity's control plug-in: it refuses to assign data named "secret" anywhere. */
    public static class MaterialCtrlPlugin implements IBaseDataCtrlPlugin {
        private static final long serialVersionUID = 1L;

        @Override
        public QFilter getExtendOrgQFilter() {
            return null;
        }

        @Override
        public Boolean chectDuplicate(String entityType, Long dataId, List<Long> orgIds) {
            return false;
        }

        /**
         * Looks up each data id's name one row at a time. For a material named "secret" it maps
         * every requested org to the code "secret_material". Ids with no row or another name get
         * no entry, so an empty map blocks nothing; theControlPluginIsLoadedAndConsulted expects
         * this code back from batchAssignWithDetail.
         */
        @Override
        public Map<Long, Map<Long, String>> assignCheckWithDetail(List<Long> dataIDs, List<Long> orgIDs) {
            Map<Long, Map<Long, String>> blocked = new HashMap<>();
            for (Long id : dataIDs) {
                DynamicObject data = QueryServiceHelper.queryOne(MAT, "name", new QFilter("id", "=", id).toArray());
                if (data != null && "secret".equals(data.getString("name"))) {
                    Map<Long, String> perOrg = new HashMap<>();
                    orgIDs.forEach(org -> perOrg.put(org, "secret_material"));
                    blocked.put(id, perOrg);
                }
            }
            return blocked;
        }
    }

    /**
     * The request is set with org 0 first because make needs a context before any org exists. The
     * strategy row is created only if none exists for the entity, so reruns against the shared
     * database do not add a second default. Its "1" and "01" are read back in the lifecycle test.
     */
    @BeforeClass
    public static void strategies() {
        BaseDataFixture.request(0L);
        orgA = org("A");
        orgB = org("B");
        orgC = org("C");
        if (QueryServiceHelper.queryOne("bd_bddefctrlstrtgy", "id", new QFilter("basedataid", "=", MAT).toArray()) == null) {
            make("bd_bddefctrlstrtgy", "basedataid", MAT, "ctrlstrategy", "1", "plugin", MaterialCtrlPlugin.class.getName(),
                    "useorgfunc", "01");
        }
    }

    /**
     * Resets the request to org A before every test, so tests that make data for org A start from
     * the same current org.
     */
    @Before
    public void asOrgA() {
        BaseDataFixture.request(orgA);
    }

    /** A material of an org, through the add-new hook as the platform calls it after saving. */
    private static DynamicObject material(long createOrg, String strategy, String status, String name) {
        // The number is made unique because materials from earlier runs share the table.
        DynamicObject m = make(MAT, "number", unique("M"), "name", name, "createorg", createOrg, "ctrlstrategy", strategy,
                "status", status, "enable", "1");
        // The hook runs after make has saved the row, so it gets an object that already has its
        // primary key.
        BaseDataServiceHelper.baseDataAddnewHandler(m, createOrg);
        return m;
    }

    /**
     * Runs the filter over the material entity and keeps only the ids; a set makes duplicate rows
     * and row order irrelevant.
     */
    private static Set<Long> seen(QFilter filter) {
        Set<Long> ids = new HashSet<>();
        QueryServiceHelper.query(MAT, "id", filter.toArray()).forEach(r -> ids.add(r.getLong("id")));
        return ids;
    }

    /**
     * Insertion order is kept so that cancelAssign, given set(orgB, orgA), can be checked result
     * by result with get(0) and get(1).
     */
    private static Set<Long> set(Long... ids) {
        return new LinkedHashSet<>(Arrays.asList(ids));
    }

    @Test
    public void anOrgSeesItsOwnSharedAndAssignedData() {
        // Strategy "5" data of org A and org B's own draft (status "A") should be visible to org
        // B. Strategy "1" data of org A should not be, until it is assigned.
        long own = id(material(orgA, "1", "C", "bolt"));
        long shared = id(material(orgA, "5", "C", "nut"));
        long draft = id(material(orgB, "1", "A", "washer"));
        Set<Long> seenByB = seen(BaseDataServiceHelper.getBaseDataFilter(MAT, orgB));
        assertTrue(seenByB.containsAll(set(shared, draft)));
        assertFalse(seenByB.contains(own));

        BaseDataServiceHelper.batchAssignWithDetail(MAT, Collections.singletonList(own), Collections.singletonList(orgB));
        assertTrue(seen(BaseDataServiceHelper.getBaseDataFilter(MAT, orgB)).contains(own));
        // The lookup filter is narrower than the plain one: own passes, the draft is dropped
        // because it is not audited, and the custom name filter drops the "nut" material.
        Set<Long> lookUp = seen(BaseDataServiceHelper.getLookUpListFilter(MAT, orgB, new QFilter("name", "!=", "nut")));
        assertTrue(lookUp.contains(own));
        assertFalse("not audited", lookUp.contains(draft));
        assertFalse("custom filter", lookUp.contains(shared));
        // The list form takes the union over orgs, tolerates a repeated org, and an empty list
        // must match no material at all.
        assertTrue(seen(BaseDataServiceHelper.getBaseDataFilter(MAT, Arrays.asList(orgC, orgB, orgB), true)).contains(own));
        assertTrue(seen(BaseDataServiceHelper.getBaseDataFilter(MAT, Collections.emptyList(), true)).isEmpty());
        assertTrue(seen(BaseDataServiceHelper.getBaseDataProFilter(MAT, orgB, "createorg")).containsAll(set(own, draft)));

        Set<Long> useOrgs = new HashSet<>();
        // The use-org rows are collected by id; after own was assigned, org B is expected in
        // getBdCtrlOrgs while the creator org A is not.
        BaseDataServiceHelper.getAllUseOrg(MAT).forEach(r -> useOrgs.add(r.getLong("id")));
        assertTrue(useOrgs.containsAll(set(orgA, orgB)));
        assertTrue(BaseDataServiceHelper.getCreateOrgList(MAT).containsAll(set(orgA, orgB)));
        assertTrue(BaseDataServiceHelper.getBdCtrlOrgs(MAT).contains(orgB));
        assertFalse(BaseDataServiceHelper.getBdCtrlOrgs(MAT).contains(orgA));
    }

    @Test
    public void assignCancelIndividualiseAndMoveData() {
        long m1 = id(material(orgA, "1", "C", "screw"));
        long m2 = id(material(orgA, "7", "C", "gasket"));
        // An id no material is expected to carry, used to get the missing-data code.
        long unknown = 6_999_999L;
        // The result is keyed by data id, then by org. A null code means that pair was assigned.
        // The strategy "7" material is refused with bd_strategy_not_assign for each org, and the
        // unknown id gets bd_data_not_exist.
        Map<Long, Map<Long, String>> detail = BaseDataServiceHelper.batchAssignWithDetail(MAT, orgA,
                Arrays.asList(m1, m2, unknown), Arrays.asList(orgB, orgC));
        assertNull(detail.get(m1).get(orgB));
        assertNull(detail.get(m1).get(orgC));
        assertEquals("bd_strategy_not_assign", detail.get(m2).get(orgB));
        assertEquals("bd_data_not_exist", detail.get(unknown).get(orgC));
        assertTrue(BaseDataServiceHelper.isAssignData(MAT, m1, orgB));
        assertTrue(BaseDataServiceHelper.isHasAssignData(MAT, m1));
        assertFalse(BaseDataServiceHelper.isHasAssignData(MAT, m2));
        assertTrue(BaseDataServiceHelper.assignQueryByData(Arrays.asList(m1, m2), MAT, orgC, "bd").getAssigned().get(m1));
        // An empty data list is expected to give a failed response rather than an empty success.
        assertFalse(BaseDataServiceHelper.assignQueryByData(Collections.emptyList(), MAT, orgC, "bd").isSuccess());
        // only the creating org may assign, and an org cannot get the same data twice
        BaseDataResponse again = BaseDataServiceHelper.assign(MAT, orgB, "bd", set(m1), set(orgC));
        // The response fails as a whole; its failInfo is keyed by data id and carries
        // bd_not_create_org because org B did not create m1.
        assertFalse(again.isSuccess());
        assertTrue(again.getFailInfo().get(m1).contains("bd_not_create_org"));
        assertEquals("bd_already_assigned", BaseDataServiceHelper.batchAssignWithDetail(MAT, Collections.singletonList(m1),
                Collections.singletonList(orgB)).get(m1).get(orgB));

        // One result comes back per org, in the set's order: org B's assignment is removed, while
        // org A fails because it created m1 and never held an assignment.
        List<CancelAssignResult> cancelled = BaseDataServiceHelper.cancelAssign(MAT, set(m1), set(orgB, orgA));
        assertTrue(cancelled.get(0).isSuccess());
        assertFalse("never assigned to its creator", cancelled.get(1).isSuccess());
        assertFalse(seen(BaseDataServiceHelper.getBaseDataFilter(MAT, orgB)).contains(m1));

        // m1 was assigned to org C and is copied. m2 never was, so the whole response fails while
        // still returning m1's copy id in getData under m1's key. Org C then sees the copy instead
        // of the original, and exactly one history row names m1.
        BaseDataResponse individual = BaseDataServiceHelper.individualize(MAT, orgC, "bd", set(m1, m2));
        assertFalse(individual.isSuccess());
        assertEquals("bd_not_assigned", individual.getFailInfo().get(m2));
        long copy = (Long) individual.getData().get(m1);
        Set<Long> seenByC = seen(BaseDataServiceHelper.getBaseDataFilter(MAT, orgC));
        assertTrue(seenByC.contains(copy));
        assertFalse(seenByC.contains(m1));
        assertEquals(1, BaseDataServiceHelper.getUnInsertExcHistory(MAT).stream().filter(r -> r[0].equals(m1)).count());

        // Strategy "9" is refused, "7" is accepted. After the switch, m1's assignment to org C is
        // gone.
        assertFalse(BaseDataServiceHelper.changeCtrlStrategy(MAT, set(m1), "9", "bd", orgA).isSuccess());
        assertTrue(BaseDataServiceHelper.changeCtrlStrategy(MAT, set(m1), "7", "bd", orgA).isSuccess());
        assertFalse("private data keeps no assignment", BaseDataServiceHelper.isAssignData(MAT, m1, orgC));
        // Both materials move to org B and become visible to it; a second move of m1 from org A
        // then fails.
        BaseDataResponse moved = BaseDataServiceHelper.changeManageRight(MAT, orgA, "bd", set(m1, m2), orgB);
        assertTrue(moved.isSuccess());
        assertTrue(seen(BaseDataServiceHelper.getBaseDataFilter(MAT, orgB)).containsAll(set(m1, m2)));
        assertFalse(BaseDataServiceHelper.changeManageRight(MAT, orgA, "bd", set(m1), orgC).isSuccess());
    }

    @Test
    public void lifecycleHooksFollowTheStrategyOfTheCreatingOrg() {
        // Org C gets its own strategy "4", overriding the default "1". The material is saved
        // without a strategy so that the array form of the add-new hook must write it; loadSingle
        // reads it back from the database.
        make("bd_bdctrlstrtgy", "basedataid", MAT, "createorg", orgC, "ctrlstrategy", "4");
        DynamicObject m = make(MAT, "number", unique("M"), "name", "rivet", "createorg", orgC, "status", "C", "enable", "1");
        BaseDataServiceHelper.baseDataAddnewHandler(new DynamicObject[] {m});
        assertEquals("4", BusinessDataServiceHelper.loadSingle(m.getPkValue(), MAT).getString("ctrlstrategy"));
        assertEquals("4", BaseDataServiceHelper.getCtrlStrtgy(m).getString("ctrlstrategy"));
        assertEquals("1", BaseDataServiceHelper.getDefaultCtrlStrtgy(MAT).getString("ctrlstrategy"));
        // The batch map is keyed by the org id as a String; org B has no row of its own and gets
        // the default "1".
        Map<String, String> batch = BaseDataServiceHelper.getBdCtrlStrgyBatch(MAT, Arrays.asList(orgC, orgB));
        assertEquals("4", batch.get(String.valueOf(orgC)));
        assertEquals("1", batch.get(String.valueOf(orgB)));
        assertTrue(BaseDataServiceHelper.checkBaseDataCtrl(MAT));
        assertEquals("01", BaseDataServiceHelper.getUseOrgFunc(MAT));
        // Right after creation only the creating org C is listed as a use org; after the delete
        // hook the list is empty.
        assertEquals(Collections.singletonList(orgC), BaseDataServiceHelper.getAssignUseOrgSet(m, orgC, 0L));

        // Disabling is checked by reloading from the database. Enabling a batch that holds an
        // object with no createorg returns false; m alone returns true and sets enable back.
        BaseDataServiceHelper.handleDisable(MAT, new DynamicObject[] {m});
        assertFalse(BusinessDataServiceHelper.loadSingle(m.getPkValue(), MAT).getBoolean("enable"));
        DynamicObject orphan = make(MAT, "number", unique("M"), "name", "orphan", "status", "C");
        assertFalse(BaseDataServiceHelper.handleEnable(MAT, new DynamicObject[] {m, orphan}));
        assertTrue(BaseDataServiceHelper.handleEnable(MAT, new DynamicObject[] {m}));
        assertTrue(BusinessDataServiceHelper.loadSingle(m.getPkValue(), MAT).getBoolean("enable"));
        // The current org is A while m was created by org C.
        assertFalse("only the creating org modifies", BaseDataServiceHelper.handleModify(m));

        String number = m.getString("number");
        // Lookup by number succeeds for org C and gives null for org B.
        assertEquals("rivet", BaseDataServiceHelper.getBaseData(MAT, orgC, number, "id,name").getString("name"));
        assertNull(BaseDataServiceHelper.getBaseData(MAT, orgB, number, "id,name"));
        assertEquals(1, BaseDataServiceHelper.queryBaseData(MAT, orgC, new QFilter("name", "=", "rivet"), "id").size());
        Map<String, String> dup = new HashMap<>();
        dup.put("number", number);
        // The map form finds m's number as a duplicate unless m's own id is passed to be excluded;
        // the list form is true when any of the numbers exists.
        assertTrue(BaseDataServiceHelper.chectDuplicate(MAT, dup, orgC, null));
        assertFalse(BaseDataServiceHelper.chectDuplicate(MAT, dup, orgC, id(m)));
        assertTrue(BaseDataServiceHelper.chectDuplicate(MAT, orgC, Arrays.asList("none", number)));

        BaseDataServiceHelper.baseDataDeleteHandler(new DynamicObject[] {m});
        assertTrue(BaseDataServiceHelper.getAssignUseOrgSet(m, orgC, 0L).isEmpty());
    }

    @Test
    public void theControlPluginIsLoadedAndConsulted() {
        // The plug-in is created from the class name stored on the default strategy row. The
        // currency entity has none, so it gets null.
        IBaseDataCtrlPlugin plugin = BaseDataServiceHelper.getBaseDataCtrlPlugin(MAT);
        assertNotNull(plugin);
        assertEquals(MaterialCtrlPlugin.class, plugin.getClass());
        assertNull(BaseDataServiceHelper.getBaseDataCtrlPlugin("bd_currency"));
        long secret = id(material(orgA, "2", "C", "secret"));
        long plain = id(material(orgA, "2", "C", "pin"));
        // With strategy "2" both materials could be assigned; only the plug-in's check blocks the
        // one named "secret", with the plug-in's own code.
        Map<Long, Map<Long, String>> detail = BaseDataServiceHelper.batchAssignWithDetail(MAT, Arrays.asList(secret, plain),
                Collections.singletonList(orgB));
        assertEquals("secret_material", detail.get(secret).get(orgB));
        assertNull(detail.get(plain).get(orgB));
    }
}
