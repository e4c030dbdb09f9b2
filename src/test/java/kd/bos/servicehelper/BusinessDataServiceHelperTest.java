package kd.bos.servicehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Map;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import org.junit.BeforeClass;
import org.junit.Test;

public class BusinessDataServiceHelperTest {
    private static DynamicObject acme;
    private static DynamicObject[] orders;

    @BeforeClass
    public static void setUp() {
        CoreTestData.setUp();
        acme = CoreTestData.customer("B-ACME");
        DynamicObject birch = CoreTestData.customer("B-BIRCH");
        orders = new DynamicObject[] {
            CoreTestData.order("B-001", acme, "first", "1", "2"),
            CoreTestData.order("B-002", acme, "second", "5"),
            CoreTestData.order("B-003", birch, "third", "7")};
        SaveServiceHelper.save(orders);
    }

    @Test
    public void newObjectHasDefaultValuesOnlyWhenAsked() {
        assertNull(BusinessDataServiceHelper.newDynamicObject("t2_order").getString("status"));
        assertEquals("A", BusinessDataServiceHelper.newDynamicObject("t2_order", true, null).getString("status"));
    }

    @Test
    public void loadByPrimaryKeys() {
        DynamicObject one = BusinessDataServiceHelper.loadSingle(orders[0].getPkValue(), "t2_order");
        assertEquals("B-001", one.getString("billno"));
        assertEquals(2, one.getDynamicObjectCollection("items").size());
        assertEquals("B-ACME Ltd", one.getDynamicObject("customer").getLocaleString("name").getLocaleValue());

        MainEntityType type = EntityMetadataCache.getDataEntityType("t2_order");
        DynamicObject[] two = BusinessDataServiceHelper.load(new Object[] {orders[2].getPkValue(), orders[1].getPkValue()}, type);
        assertEquals("B-003", two[0].getString("billno"));
        assertEquals("B-002", two[1].getString("billno"));
        assertEquals(0, BusinessDataServiceHelper.loadHead(orders[0].getPkValue(), type).getDynamicObjectCollection("items").size());
        assertEquals(1, BusinessDataServiceHelper.loadSingle(orders[0].getPkValue(), type, 1, 5).getDynamicObjectCollection("items").size());
        try {
            BusinessDataServiceHelper.loadSingle(-1L, "t2_order");
            fail("an unknown pk loads nothing");
        } catch (KDBizException expected) {
        }
    }

    @Test
    public void loadByFiltersWithOrderPagingAndTop() {
        QFilter ofAcme = new QFilter("customer.number", "=", "B-ACME");
        DynamicObject[] sorted = BusinessDataServiceHelper.load("t2_order", "billno,description", ofAcme.toArray(), "description desc");
        assertEquals("B-002", sorted[0].getString("billno"));
        assertEquals(1, BusinessDataServiceHelper.load("t2_order", "billno", ofAcme.toArray(), "billno", 1).length);
        // an order naming a field that contains "desc" must not be cut into another name
        DynamicObject[] page2 = BusinessDataServiceHelper.load("t2_order", "billno", ofAcme.toArray(), "billno desc, description", 1, 1);
        assertEquals("B-001", page2[0].getString("billno"));
        assertEquals(0, BusinessDataServiceHelper.load("t2_order", "billno", ofAcme.toArray(), "billno", 5, 1).length);
        assertEquals("second", BusinessDataServiceHelper.loadSingle("t2_order", "billno,description",
                new QFilter("billno", "=", "B-002").toArray()).getString("description"));
        assertNull(BusinessDataServiceHelper.loadSingle("t2_order", new QFilter("billno", "=", "none").toArray()));
    }

    @Test
    public void cachedLoadKeepsItsCopyUntilRemoved() {
        Object pk = orders[2].getPkValue();
        MainEntityType type = EntityMetadataCache.getDataEntityType("t2_order");
        Map<Object, DynamicObject> cached = BusinessDataServiceHelper.loadFromCache(new Object[] {pk}, "t2_order");
        assertEquals("third", cached.get(pk).getString("description"));
        DB.execute(DBRoute.base, "update t_t2_order set fdescription = ? where fid = ?", new Object[] {"changed", pk});
        assertEquals("third", BusinessDataServiceHelper.loadSingleFromCache(pk, "t2_order").getString("description"));
        BusinessDataServiceHelper.removeCache(type);
        assertEquals("changed", BusinessDataServiceHelper.loadSingleFromCache("t2_order", new QFilter("billno", "=", "B-003").toArray())
                .getString("description"));
        assertEquals(2, BusinessDataServiceHelper.loadFromCache("t2_order", "billno", new QFilter("customer", "=", acme.getPkValue()).toArray(), "billno").size());
    }

    @Test
    public void saveAndDeleteThroughTheDeprecatedForms() {
        MainEntityType type = EntityMetadataCache.getDataEntityType("t2_order");
        DynamicObject o = CoreTestData.order("B-DEL", acme, "gone", "1");
        BusinessDataServiceHelper.save(type, new Object[] {o});
        assertTrue(QueryServiceHelper.exists("t2_order", new QFilter("billno", "=", "B-DEL").toArray()));
        BusinessDataServiceHelper.delete(type, new Object[] {o.getPkValue()});
        assertTrue(!QueryServiceHelper.exists("t2_order", new QFilter("billno", "=", "B-DEL").toArray()));
        assertEquals(0, (int) DB.query(DBRoute.base, "select count(*) from t_t2_order_item where fid = ?", new Object[] {o.getPkValue()},
                rs -> rs.next() ? rs.getInt(1) : -1));
    }
}
