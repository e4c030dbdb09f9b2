/*
 * Tests SaveServiceHelper's save, update and save-operation calls on a note entity. The entity is
 * defined once before all tests, from a text description with a title and a decimal amount. setUp
 * installs a request context with a user and an account for the whole class; note builds an
 * unsaved note and exists queries by title. The tests check that save assigns ids, that update
 * changes only existing rows, and that a failing save leaves no row whether it runs alone or
 * inside an outer transaction. They also check that a repeated save in the same distributed
 * transaction returns what was stored.
 */
package kd.bos.servicehelper.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dtx.DTXServiceHelper;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import org.junit.BeforeClass;
import org.junit.Test;

public class SaveServiceHelperTest {
    @BeforeClass
    public static void setUp() {
        RequestContext rc = new RequestContext();
        rc.setCurrUserId(7002L);
        rc.setAccountId("save");
        RequestContext.set(rc);
        // Defines one entity, t2_note on table t_t2_note, with fields title and amount on the
        // columns ftitle and famount.
        EntityMetadataCache.define("entity t2_note t_t2_note\n  title ftitle text\n  amount famount decimal\n");
    }

    private static DynamicObject note(String title, String amount) {
        DynamicObject n = BusinessDataServiceHelper.newDynamicObject("t2_note");
        n.set("title", title);
        // Amounts are passed as text so that 1e30 can be built; the tests use that value as one
        // too large for its column.
        n.set("amount", new BigDecimal(amount));
        return n;
    }

    private static boolean exists(String title) {
        return QueryServiceHelper.exists("t2_note", new QFilter("title", "=", title).toArray());
    }

    @Test
    public void saveUpdateAndClearCache() {
        DynamicObject a = note("S-1", "1");
        DynamicObject b = note("S-2", "2");
        SaveServiceHelper.save(new DynamicObject[] {a, b});
        // Saving fills in a positive Long primary key on the object.
        assertTrue((Long) a.getPkValue() > 0 && exists("S-2"));
        // a is cached before the update, and the cache for t2_note is cleared before a is read
        // again.
        BusinessDataServiceHelper.loadSingleFromCache(a.getPkValue(), "t2_note");
        a.set("title", "S-1b");
        SaveServiceHelper.update(a);
        SaveServiceHelper.clearDataEntityCache("t2_note");
        assertEquals("S-1b", BusinessDataServiceHelper.loadSingleFromCache(a.getPkValue(), "t2_note").getString("title"));
        // update writes rows that exist and inserts nothing
        SaveServiceHelper.update(new DynamicObject[] {note("S-NEW", "1")});
        assertFalse(exists("S-NEW"));
    }

    @Test
    public void failedSaveRollsBackTheWholeCall() {
        try {
            // S-BAD's amount does not fit its column, so the call throws, and S-OK, saved in the
            // same call, is not kept either.
            SaveServiceHelper.save(new DynamicObject[] {note("S-OK", "1"), note("S-BAD", "1e30")});
            fail("the second note does not fit its column");
        } catch (RuntimeException expected) {
        }
        assertFalse(exists("S-OK"));
        // Inside an outer transaction marked for rollback, the save's row is rolled back along
        // with it.
        try (TXHandle h = TX.required()) {
            SaveServiceHelper.save(new DynamicObject[] {note("S-OUTER", "1")});
            h.markRollback();
        }
        assertFalse(exists("S-OUTER"));
    }

    @Test
    public void retriedSaveOfAConfirmedBranchReturnsTheStoredResult() {
        // The distributed transaction is switched on by a system property for this test only, and
        // it is ended and the property cleared in finally.
        System.setProperty("dtx.enable", "true");
        DTXServiceHelper.begin("xid-save-1");
        try {
            DynamicObject n = note("S-DTX", "3");
            SaveServiceHelper.save(new DynamicObject[] {n});
            n.set("title", "S-DTX-AGAIN");
            // The second save under the same xid returns the result stored by the first, with
            // title S-DTX, and writes nothing new.
            Object[] again = SaveServiceHelper.save(new DynamicObject[] {n});
            assertEquals("S-DTX", ((DynamicObject) again[0]).getString("title"));
            assertFalse(exists("S-DTX-AGAIN"));
        } finally {
            DTXServiceHelper.end();
            System.clearProperty("dtx.enable");
        }
    }

    @Test
    public void saveOperateRunsTheEntitySaveOperation() {
        DynamicObject n = note("S-OP", "4");
        OperationResult ok = SaveServiceHelper.saveOperate("t2_note", new DynamicObject[] {n});
        assertTrue(ok.isSuccess() && exists("S-OP"));
        // The success result lists the saved note's primary key.
        assertEquals(n.getPkValue(), ok.getSuccessPkIds().get(0));
        // An operation key that does not exist fails without saving, and so does a save of an
        // amount too large for its column.
        OperationResult unknown = SaveServiceHelper.saveOperate("nosuchop", "t2_note", new DynamicObject[] {note("S-OP2", "1")});
        assertFalse(unknown.isSuccess() || exists("S-OP2"));
        assertFalse(SaveServiceHelper.saveOperate("t2_note", new DynamicObject[] {note("S-OP3", "1e30")}).isSuccess());
    }
}
