/*
 * Tests BaseDataServiceHelper on an org tree built with BaseDataFixture, in which company is above
 * branch and branch is above unit. The tree is built once and shared through the static ids.
 * Lookups check accounting books against the nearest superior, accounting-system business and
 * accounting orgs, and assistant-data filters that depend on which org created a type and where it
 * sits in a view. Further checks cover full-text settings and moving and deleting tree groups.
 * Each row is made with a unique number, so tests do not collide on numbers.
 */
package kd.bos.servicehelper.basedata;

import static kd.bos.servicehelper.basedata.BaseDataFixture.currency;
import static kd.bos.servicehelper.basedata.BaseDataFixture.id;
import static kd.bos.servicehelper.basedata.BaseDataFixture.make;
import static kd.bos.servicehelper.basedata.BaseDataFixture.org;
import static kd.bos.servicehelper.basedata.BaseDataFixture.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.IOperationResult;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/** Accounting systems and base accounting info; assistant-data filters, full-text settings, tree groups. */
public class AccountingAndAssistDataTest {
    /**
     * Org ids shared by every test, set once in orgs.
     */
    private static long company;
    private static long branch;
    private static long unit;

    @BeforeClass
    public static void orgs() {
        BaseDataFixture.request(640L);
        company = org("company");
        branch = org("branch");
        long accounting = BaseDataFixture.view("10");
        // Placed with 0L as the parent, company is the root; branch and unit each go under the org
        // above them.
        BaseDataFixture.place(accounting, company, 0L);
        BaseDataFixture.place(accounting, branch, company);
        unit = org("unit");
        BaseDataFixture.place(accounting, unit, branch);
    }

    /**
     * Runs the filter on the entity and collects the ids it lets through.
     */
    private static Set<Long> ids(QFilter filter, String entity) {
        Set<Long> ids = new HashSet<>();
        QueryServiceHelper.query(entity, "id", filter.toArray()).forEach(r -> ids.add(r.getLong("id")));
        return ids;
    }

    @Test
    public void baseAccountingInfoOfAnOrgOrItsSuperior() {
        long cny = currency("CNY");
        long table = id(make("bd_exratetable", "number", unique("T"), "name", "book"));
        make("bd_accountingsys_base", "baseacctorg", company, "basecurrrency", cny, "exratetable", table);
        // branch has no book of its own, so it takes company's currency and rate table.
        Map<String, Long> info = BaseDataServiceHelper.getBaseAccountingInfo(branch);
        assertEquals(Long.valueOf(cny), info.get("baseCurrencyID"));
        assertEquals(Long.valueOf(table), info.get("exchangeRateTableID"));
        // Org 0, and an org placed in no view, both give an empty map.
        assertTrue(BaseDataServiceHelper.getBaseAccountingInfo(0L).isEmpty());
        assertTrue(BaseDataServiceHelper.getBaseAccountingInfo(org("alone")).isEmpty());
        // Of the two orgs, only company has a book so far.
        assertEquals(1, BaseDataServiceHelper.getAccountingSysBaseInfo(new Long[] {company, branch}).size());
        // books at the company and the branch: the unit takes the nearest superior's, the branch's
        long eur = currency("EUR");
        make("bd_accountingsys_base", "baseacctorg", branch, "basecurrrency", eur, "exratetable", table);
        // With books at company and branch, unit gets EUR from branch, not CNY from company.
        assertEquals(Long.valueOf(eur), BaseDataServiceHelper.getBaseAccountingInfo(unit).get("baseCurrencyID"));

        DynamicObject sys = BusinessDataServiceHelper.newDynamicObject("bd_accountingsys");
        sys.set("number", unique("AS"));
        DynamicObject biz = sys.getDynamicObjectCollection("bizorgentry").addNew();
        // branch is the business org and company is its accounting org.
        biz.set("bizorg", branch);
        biz.set("bizacctorg", company);
        sys.getDynamicObjectCollection("viewentry").addNew().set("viewname", "main");
        BaseDataFixture.save(sys);
        // The view schema is created with the entry row's pk as its id, which links the two.
        Object viewId = sys.getDynamicObjectCollection("viewentry").get(0).getPkValue();
        DynamicObject view = new DynamicObject(EntityMetadataCache.getDataEntityType("bd_accountingsysviewsch"), viewId);
        view.set("number", unique("VS"));
        view.set("ismainview", true);
        BaseDataFixture.save(view);
        long sysId = id(sys);
        // Searching by accounting org company returns the row whose business org is branch.
        assertEquals(branch, BaseDataServiceHelper.getAccountingSysBizOrg(sysId, new Long[] {company}).get(0).getLong("bizorg"));
        assertEquals(company, BaseDataServiceHelper.getAccountingSysAcctOrg(sysId, new Long[] {branch}).get(0).getLong("bizacctorg"));
        // company is no business org in the system, so the result is empty.
        assertTrue(BaseDataServiceHelper.getAccountingSysAcctOrg(sysId, new Long[] {company}).isEmpty());
        // The view map is keyed by the view id as a string, and the main view maps to the text
        // true.
        assertEquals("true", BaseDataServiceHelper.getAccountingSysView(sysId).get(String.valueOf(viewId)));
    }

    @Test
    public void assistantDataAnOrgMaySee() {
        // the preset view of a type has the type's number as its id
        long view = id(make("bos_org_viewschema", "id", 15L, "number", unique("V"), "treetype", "15", "isdefault", true));
        // outsider is not placed in the view.
        long outsider = org("outsider");
        BaseDataFixture.place(view, company, 0L);
        BaseDataFixture.place(view, branch, company);
        BaseDataFixture.place(view, unit, branch);
        // root and its child sub are created by branch, while foreign is created by outsider.
        long root = id(make("bd_ctrlassistdatatype", "number", unique("AT"), "longnumber", "AT6", "createorg", branch, "ctrlview", view));
        long sub = id(make("bd_ctrlassistdatatype", "number", unique("AT"), "longnumber", "AT6.01", "createorg", branch, "ctrlview", view));
        long foreign = id(make("bd_ctrlassistdatatype", "number", unique("AT"), "longnumber", "AT6.02", "createorg", outsider, "ctrlview", view));
        long d1 = id(make("bd_ctrlassistdata", "number", unique("AD"), "datatype", root));
        long d2 = id(make("bd_ctrlassistdata", "number", unique("AD"), "datatype", sub));
        long d3 = id(make("bd_ctrlassistdata", "number", unique("AD"), "datatype", foreign));

        // branch sees both types it created, but not the one outsider created.
        Set<Long> types = ids(BaseDataServiceHelper.getBdCtrlAssistantDataFilter(branch), "bd_ctrlassistdatatype");
        assertTrue(types.contains(root) && types.contains(sub));
        assertFalse(types.contains(foreign));
        // an org three levels down sees what its intermediate superior created
        assertTrue(ids(BaseDataServiceHelper.getBdCtrlAssistantDataFilter(unit), "bd_ctrlassistdatatype").contains(root));
        // outsider is in no level of the view and sees nothing, not even the type it created.
        assertTrue(ids(BaseDataServiceHelper.getBdCtrlAssistantDataFilter(outsider), "bd_ctrlassistdatatype").isEmpty());
        // A null org yields no filter at all.
        assertNull(BaseDataServiceHelper.getBdCtrlAssistantDataFilter(null));

        // The filter for root admits the data of its subtype sub, but not the data of foreign.
        Set<Long> data = ids(BaseDataServiceHelper.getBdCtrlAssistDataFilter(root), "bd_ctrlassistdata");
        assertTrue(data.contains(d1) && data.contains(d2));
        assertFalse(data.contains(d3));
        // A type id that does not exist yields null.
        assertNull("unknown type", BaseDataServiceHelper.getBdCtrlAssistDataFilter(6_999_999L));
    }

    @Test
    public void fullTextIndexSettings() {
        long meta = id(make("bos_entitymeta", "number", unique("ent")));
        // The saved number is read back, so the full-text lookups use the name actually stored.
        String entity = QueryServiceHelper.queryOne("bos_entitymeta", "number", new QFilter("id", "=", meta).toArray())
                .getString("number");
        // The index row refers to the entity metadata by its id and lists two field names.
        make("bas_fulltextindex", "fentitynumber", meta, "ffieldname", "number,description");
        assertEquals("number,description", BaseDataServiceHelper.getFullTextIndex(entity));
        // A field name in a different case still matches a listed field.
        assertTrue(BaseDataServiceHelper.isDBFulltext(entity, "DESCRIPTION"));
        assertFalse(BaseDataServiceHelper.isDBFulltext(entity, "status"));
        assertNull(BaseDataServiceHelper.getFullTextIndex("no_such_entity"));
    }

    @Test
    public void treeGroupsAreMovedAndDeleted() {
        // A group entity with parent, longnumber and isleaf, stored on the basedata route.
        EntityMetadataCache.define("entity b6_group t_b6_group route=basedata\n  number fnumber text\n"
                + "  parent fparentid ref b6_group\n  longnumber flongnumber text\n  isleaf fisleaf bool\n");
        // The group property names column fgroupid and points at b6_group.
        GroupProp prop = new GroupProp("group", "fgroupid", "b6_group");
        long food = id(make("b6_group", "number", "food", "longnumber", "food", "isleaf", false));
        long fruit = id(make("b6_group", "number", "fruit", "parent", food, "longnumber", "food.fruit", "isleaf", false));
        long apple = id(make("b6_group", "number", "apple", "parent", fruit, "longnumber", "food.fruit.apple", "isleaf", true));
        BaseDataServiceHelper helper = new BaseDataServiceHelper();
        // food cannot move under apple, which lies in its own subtree.
        assertFalse("not under its own subtree", helper.treeNodeUpdate(food, apple, prop));
        // Parent 0L moves fruit to the root, so apple's longnumber drops the food prefix.
        assertTrue(helper.treeNodeUpdate(fruit, 0L, prop));
        assertEquals("fruit.apple", BusinessDataServiceHelper.loadSingle(apple, "b6_group").getString("longnumber"));

        // fruit and apple are deleted together, and one of the two succeeds.
        IOperationResult result = helper.deleteFormGroup(new Object[] {fruit, apple}, prop);
        assertFalse(result.isSuccess());
        assertEquals(1, result.getSuccessPkIds().size());
        // The failure message names fruit.
        assertTrue(result.getMessage().contains("fruit"));
        // Once apple is gone, fruit is marked as a leaf.
        assertTrue(BusinessDataServiceHelper.loadSingle(fruit, "b6_group").getBoolean("isleaf"));
        // A second delete of fruit alone now succeeds.
        assertTrue(helper.deleteFormGroup(new Object[] {fruit}, prop).isSuccess());
    }
}
