/*
 * Tests QueryServiceHelper's flat queries and the quota limits read from limiter.* system
 * properties. setUp runs once and saves Q-001, with items 1 and 2, and Q-002, with item 3, both
 * for Q-CUST. The refused helper sets one limit, expects a KDBizException that quotes it, then
 * clears the limit again.
 */
package kd.bos.servicehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import org.junit.BeforeClass;
import org.junit.Test;

public class QueryServiceHelperTest {
    private static DynamicObject[] orders;

    @BeforeClass
    public static void setUp() {
        CoreTestData.setUp();
        DynamicObject c = CoreTestData.customer("Q-CUST");
        orders = new DynamicObject[] {CoreTestData.order("Q-001", c, "q1", "1", "2"), CoreTestData.order("Q-002", c, "q2", "3")};
        SaveServiceHelper.save(orders);
    }

    /**
     * Builds a new filter on each call, selecting the two orders of this class.
     */
    private static QFilter ours() {
        return new QFilter("customer.number", "=", "Q-CUST");
    }

    @Test
    public void queryFlatRows() {
        DynamicObjectCollection rows = QueryServiceHelper.query("t2_order", "billno, customer.name cname, items.amount",
                ours().toArray(), "billno desc, items.amount desc");
        // Selecting items.amount gives one row per item, 2 + 1 = 3. Sorted by billno descending,
        // then amount descending, the rows are Q-002/3, Q-001/2 and Q-001/1, so the second row's
        // amount is 2.
        assertEquals(3, rows.size());
        assertEquals("Q-002", rows.get(0).getString("billno"));
        assertEquals("Q-CUST Ltd", rows.get(0).getString("cname"));
        assertEquals(0, rows.get(1).getBigDecimal("items.amount").compareTo(new java.math.BigDecimal("2")));
        assertEquals("q1", QueryServiceHelper.queryOne("t2_order", "description", new QFilter("billno", "=", "Q-001").toArray()).getString("description"));
        assertNull(QueryServiceHelper.queryOne("t2_order", "description", new QFilter("billno", "=", "none").toArray()));
        // A top of 1 ordered by billno leaves only Q-001, and try-with-resources closes the
        // DataSet.
        try (DataSet ds = QueryServiceHelper.queryDataSet("test", "t2_order", "id,billno", ours().toArray(), "billno", 1)) {
            assertEquals("Q-001", ds.next().getString("billno"));
            assertFalse(ds.hasNext());
        }
        // Q-002's item of 3 is greater than 2, but no item is greater than 3.
        assertTrue(QueryServiceHelper.exists("t2_order", ours().and(new QFilter("items.amount", ">", 2)).toArray()));
        assertFalse(QueryServiceHelper.exists("t2_order", ours().and(new QFilter("items.amount", ">", 3)).toArray()));
    }

    /**
     * A call that succeeds reaches fail, whose AssertionError is not a KDBizException and so is
     * not caught.
     */
    private static void refused(String limit, String value, Runnable call) {
        System.setProperty(limit, value);
        // The context is set again after the property changes, both here and in the finally block,
        // so the call runs under a context set while the limit held and later tests under one set
        // after it was cleared.
        RequestContext.set(RequestContext.get());
        try {
            call.run();
            fail(limit + " should refuse");
        } catch (KDBizException expected) {
            // The refusal message must contain the limit value, so a failure from another cause is
            // told apart.
            assertTrue(expected.getMessage(), expected.getMessage().contains(value));
        } finally {
            System.clearProperty(limit);
            RequestContext.set(RequestContext.get());
        }
    }

    @Test
    public void quotasRefusePastTheirLimits() {
        // Three rows (one per item) exceed 2.
        refused("limiter.queryRows", "2", () -> QueryServiceHelper.query("t2_order", "billno,items.amount", ours().toArray()));
        // Three fields times three rows gives 9 cells, which exceeds 5.
        refused("limiter.queryCells", "5", () -> QueryServiceHelper.query("t2_order", "billno,description,items.amount", ours().toArray()));
        // Two fields exceed 1.
        refused("limiter.queryFields", "1", () -> QueryServiceHelper.query("t2_order", "billno,description", ours().toArray()));
        // Two order pks exceed 1.
        refused("limiter.queryPKs", "1", () -> QueryServiceHelper.query("t2_order", "id", ours().toArray()));
        // The third exists call passes a limit of 2.
        refused("limiter.queryCallTimes", "2", () -> {
            for (int i = 0; i < 3; i++) {
                QueryServiceHelper.exists("t2_order", ours().toArray());
            }
        });
        Object[] pks = {orders[0].getPkValue(), orders[1].getPkValue()};
        // Both the pk form and the filter form of load are checked with two bills against a limit
        // of 1.
        refused("limiter.loadBills", "1", () -> BusinessDataServiceHelper.load(pks, orders[0].getDynamicObjectType()));
        refused("limiter.loadBills", "1", () -> BusinessDataServiceHelper.load("t2_order", "billno", ours().toArray()));
        // Two new orders saved in one call exceed a save limit of 1.
        refused("limiter.saveBills", "1", () -> SaveServiceHelper.save(new DynamicObject[] {
            BusinessDataServiceHelper.newDynamicObject("t2_order"), BusinessDataServiceHelper.newDynamicObject("t2_order")}));
        // repeated rows of one object count once against the load quota
        System.setProperty("limiter.loadBills", "2");
        try {
            // Ordering by items.amount can return Q-001 for each of its two rows, yet only two
            // distinct orders count, so a limit of 2 passes.
            assertEquals(2, BusinessDataServiceHelper.load("t2_order", "billno", ours().and(new QFilter("items.amount", ">", 0)).toArray(), "items.amount").length);
        } finally {
            System.clearProperty("limiter.loadBills");
        }
    }
}
