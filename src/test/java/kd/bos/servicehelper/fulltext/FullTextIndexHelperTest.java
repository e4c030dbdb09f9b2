/*
 * Tests FullTextIndexHelper on three entities defined in class setup: a bill with a number and a
 * remark, a base-data material with a number and a two-language name, and a plain entity of
 * neither kind. Setup saves two bills and two materials and keeps what each save returned, so
 * tests can search by key. Each test builds index settings, calls syncData with a clock fixed at
 * SYNC_TIME, then calls awaitSync before searching the full-text store or reading stored settings.
 * Without that wait, the searches could run before the synced rows are written.
 */
package kd.bos.servicehelper.fulltext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.fulltext.FullTextFactory;
import kd.bos.fulltext.FullTextUpdater;
import kd.bos.orm.query.fulltext.FullTextIndex;
import kd.bos.orm.query.fulltext.FullTextIndexWriter;
import kd.bos.service.ITimeService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.FullTextIndexHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.threads.ThreadPools;

/** Full-text indexes created for bills and base data, then their rows synced and found. */
public class FullTextIndexHelperTest {
    /**
     * A fixed time, so the sync time written to the indexes can be compared with an exact value.
     */
    private static final Date SYNC_TIME = new Date(1_700_000_000_000L);
    private static final ITimeService CLOCK = () -> SYNC_TIME;
    /**
     * What save returned for each bill and each material, in save order; pk turns each entry into
     * a key.
     */
    private static final List<Object> BILL_PKS = new ArrayList<>();
    private static final List<Object> MATERIAL_PKS = new ArrayList<>();

    @BeforeClass
    public static void defineAndSave() {
        // The plain entity has no kind, and the test expects it to get no index and to be reported
        // as an error.
        EntityMetadataCache.define("entity j35_bill t_j35_bill kind=bill billno=billno nosearch=true caption=J35单据\n"
                + "  remark fremark text\n"
                + "  billno fbillno text\n"
                + "entity j35_material t_j35_material kind=basedata\n"
                + "  number fnumber text\n"
                + "  name fname locale\n"
                + "entity j35_plain t_j35_plain\n"
                + "  number fnumber text\n");
        String[][] bills = {{"J35-001", "red apple"}, {"J35-002", "green pear"}};
        for (String[] b : bills) {
            DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("j35_bill");
            bill.set("billno", b[0]);
            bill.set("remark", b[1]);
            BILL_PKS.add(SaveServiceHelper.save(new DynamicObject[] {bill})[0]);
        }
        // Each material's name has a Chinese and an English value, so a search in either language
        // can find it.
        String[][] materials = {{"M35-1", "苹果", "apple"}, {"M35-2", "梨", "pear"}};
        for (String[] m : materials) {
            DynamicObject material = BusinessDataServiceHelper.newDynamicObject("j35_material");
            material.set("number", m[0]);
            LocaleString name = new LocaleString("zh_CN", m[1]);
            name.put("en_US", m[2]);
            material.set("name", name);
            MATERIAL_PKS.add(SaveServiceHelper.save(new DynamicObject[] {material})[0]);
        }
    }

    private static Map<String, MainEntityType> types(String... names) {
        // Insertion order keeps the entities in the order they were listed when handed to the
        // helper.
        Map<String, MainEntityType> map = new LinkedHashMap<>();
        for (String name : names) {
            map.put(name, EntityMetadataCache.getDataEntityType(name));
        }
        return map;
    }

    /** syncData runs on the "FullTextIndexHelper" pool; a task queued after it runs once it is done. */
    private static void awaitSync() throws InterruptedException {
        // The test fails unless the queued task releases the latch within 30 seconds.
        CountDownLatch done = new CountDownLatch(1);
        ThreadPools.executeOnceIncludeRequestContext(FullTextIndexHelper.class.getSimpleName(), done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
    }

    private static Object pk(Object saved) {
        // Save may return either the saved object or its key; both cases give the key.
        return saved instanceof DynamicObject ? ((DynamicObject) saved).getPkValue() : saved;
    }

    @Test
    public void createsIndexesThenSyncedRowsAreFound() throws InterruptedException {
        // the bill already had a full-text setting on its remark, which has no index yet
        FullTextIndex billSetting = new FullTextIndex();
        billSetting.setEntityNumber("j35_bill");
        billSetting.setFieldName("remark");
        // An old sync time of 0, which the helper is expected to clear, as the null check below
        // shows.
        billSetting.setSyncTime(new Date(0));
        List<String> success = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        Map<String, String> errorMap = new HashMap<>();
        // success and errors collect entity numbers; errorMap is passed for failure details but
        // not checked here.
        List<FullTextIndex> indexes = FullTextIndexHelper.initOrCreateIndexes(
                new ArrayList<>(Collections.singletonList(billSetting)), success, errors, errorMap,
                types("j35_bill", "j35_material", "j35_plain"));

        // The bill and the material get indexes; the plain entity lands in errors and gets no
        // setting back.
        assertEquals(Arrays.asList("j35_bill", "j35_material"), success);
        assertEquals(Collections.singletonList("j35_plain"), errors);
        assertEquals(2, indexes.size());
        // The existing bill setting keeps remark first, has billno appended and loses its sync
        // time.
        assertEquals("remark,billno", indexes.get(0).getFieldName());
        assertNull(indexes.get(0).getSyncTime());
        // The material had no setting, so a new one is made over number and name.
        assertEquals("number,name", indexes.get(1).getFieldName());

        // Only the two indexed entities are passed as types for the sync.
        FullTextIndexHelper.syncData(indexes, CLOCK, types("j35_bill", "j35_material"));
        awaitSync();

        FullTextUpdater store = FullTextFactory.getFullTextUpdater();
        // The bill's own index finds the second bill by its number.
        assertEquals(Collections.singletonList(pk(BILL_PKS.get(1))), store.search("j35_bill", "J35-002"));
        // the remark has no index, so it is not written
        assertTrue(store.search("j35_bill", "apple").isEmpty());
        // bill numbers go to the shared index from the number field, not from the first listed field
        assertEquals(Collections.singletonList(pk(BILL_PKS.get(0))), store.search("all_billno", "J35-001"));
        // The shared index holds bill numbers only, so remark text is not found there.
        assertTrue(store.search("all_billno", "red apple").isEmpty());
        // Name text in either language finds the matching material.
        assertEquals(Collections.singletonList(pk(MATERIAL_PKS.get(1))), store.search("j35_material", "pear"));
        assertEquals(Collections.singletonList(pk(MATERIAL_PKS.get(0))), store.search("j35_material", "苹果"));
        // After the sync, both the stored bill setting and the in-memory material index carry the
        // clock's time.
        assertEquals(SYNC_TIME, FullTextIndexWriter.load("j35_bill").getSyncTime());
        assertEquals(SYNC_TIME, indexes.get(1).getSyncTime());
    }

    @Test
    public void entityWithoutIndexIsSavedUnsynced() throws InterruptedException {
        FullTextIndex plain = new FullTextIndex();
        plain.setEntityNumber("j35_plain");
        plain.setFieldName("number");
        plain.setSyncTime(new Date(0));
        // An old sync time is passed, yet the saved setting ends with none and an empty search
        // finds nothing for the entity.
        FullTextIndexHelper.syncData(Collections.singletonList(plain), CLOCK, types("j35_plain"));
        awaitSync();
        assertNull(FullTextIndexWriter.load("j35_plain").getSyncTime());
        assertTrue(FullTextFactory.getFullTextUpdater().search("j35_plain", "").isEmpty());
    }
}
