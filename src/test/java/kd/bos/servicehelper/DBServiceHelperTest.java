/*
 * Checks DBServiceHelper's id generators for uniqueness and order, and reads the highest entry
 * sequence stored for a saved order.
 */
package kd.bos.servicehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import org.junit.Test;

public class DBServiceHelperTest {
    @Test
    public void idsAndEntrySequence() {
        long a = DBServiceHelper.genGlobalLongId();
        // The next global long id is larger than the one before it.
        assertTrue(DBServiceHelper.genGlobalLongId() > a);
        long[] longs = DBServiceHelper.genLongIds("t_any", 3);
        assertEquals(3, Arrays.stream(longs).distinct().count());
        Integer[] ints = DBServiceHelper.genIntIds("sys", "t_seq_test", 2);
        // The two int ids are consecutive.
        assertEquals(ints[0] + 1, (int) ints[1]);
        assertEquals(2, new HashSet<>(Arrays.asList(DBServiceHelper.genStringIds(2))).size());
        assertNotEquals(DBServiceHelper.genStringId(), DBServiceHelper.genStringId());
        assertEquals(4, DBServiceHelper.genLongIds("sys", "t_any", 4).length);

        // The entities must be defined before an order can be built, and the ids above need none
        // of this.
        CoreTestData.setUp();
        DynamicObject order = CoreTestData.order("D-001", CoreTestData.customer("D-CUST"), "d", "1", "2", "3");
        SaveServiceHelper.save(new DynamicObject[] {order});
        // The order was saved with three item rows, so its highest sequence is 3.
        assertEquals(3, DBServiceHelper.getDBCurrentMaxSeq("sys", "t_t2_order_item", order.getPkValue().toString()));
        // An fid with no rows gives 0.
        assertEquals(0, DBServiceHelper.getDBCurrentMaxSeq("sys", "t_t2_order_item", "-1"));
    }
}
