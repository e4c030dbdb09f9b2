/*
 * Checks how BillTypeDifferentialHelper reports the field controls in which each bill type of the
 * sales-order form differs from the form's own, and how it caches runtime differences. Both tests
 * read the shared static data that BillTypeTestData builds once. The second test edits the returns
 * bill type and restores it at its end, so that the first test's expectations still hold whichever
 * runs first.
 */
package kd.bos.servicehelper.billtype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillTypeControlInfo;
import kd.bos.entity.DifferentialControlInfo;
import kd.bos.servicehelper.BillTypeDifferentialHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import org.junit.BeforeClass;
import org.junit.Test;

/** How a bill type's field control differs from its form's. */
public class BillTypeDifferentialHelperTest {

    private static final String ORDER = BillTypeTestData.ORDER;

    /**
     * make() returns at once after its first call, so every test class can call it and the rows
     * are still created only once.
     */
    @BeforeClass
    public static void data() {
        BillTypeTestData.make();
    }

    /**
     * Sorting the toString forms, such as "qty.visible=false", keeps the assertions independent of
     * the order in which the helper returns the infos.
     */
    private static List<String> names(List<DifferentialControlInfo> infos) {
        return infos.stream().map(Object::toString).sorted().collect(Collectors.toList());
    }

    @Test
    public void differencesOfEachBillTypeFromTheFormsOwnControl() {
        Map<String, BillTypeControlInfo> full = BillTypeDifferentialHelper.getFullControlInfos(ORDER);
        // Comparing the key set as a list checks order as well: the header fields billno and
        // remark come before the entry field qty.
        assertEquals(Arrays.asList("billno", "remark", "qty"), Arrays.asList(full.keySet().toArray()));

        // The standard type's rows are billno (must input, visible) and remark (not must input,
        // hidden), so one property differs on each: billno's must-input flag and remark's
        // visibility.
        assertEquals(Arrays.asList("billno.mustinput=true", "remark.visible=false"),
                names(BillTypeDifferentialHelper.getDifferentialControlInfos(ORDER, BillTypeTestData.standard)));
        assertEquals(Collections.singletonList("qty.visible=false"),
                names(BillTypeDifferentialHelper.getDifferentialControlInfos(ORDER, BillTypeTestData.returns)));
        // Only the two bill types of ORDER are keys here; customerType belongs to the customer
        // form.
        Map<Object, List<BillTypeControlInfo>> byType = BillTypeDifferentialHelper.getDifferentialControlInfos(ORDER);
        assertEquals(2, byType.size());
        assertEquals(2, byType.get(BillTypeTestData.standard).size());
        assertEquals(2, BillTypeDifferentialHelper.getStoreControlInfos(ORDER).size());
        assertEquals(2, BillTypeDifferentialHelper.getStoreControlInfos(ORDER, BillTypeTestData.standard).size());
        // a bill type of another form has no rows for this one
        assertTrue(BillTypeDifferentialHelper.getStoreControlInfos(ORDER, BillTypeTestData.customerType).isEmpty());
    }

    @Test
    public void runtimeDifferencesStayCachedUntilTheRuntimeIsDeleted() {
        // The returns type starts with one row, qty, not must input and hidden, so its only
        // difference is visibility.
        long id = BillTypeTestData.returns;
        assertEquals(Collections.singletonList("qty.visible=false"),
                names(BillTypeDifferentialHelper.getRuntimeDiffControlInfos(ORDER, id)));
        DynamicObject bt = BusinessDataServiceHelper.loadSingle(id, "bos_billtype");
        bt.getDynamicObjectCollection("fieldentry").get(0).set("mustinput", true);
        SaveServiceHelper.save(new DynamicObject[] {bt});
        // The save made qty must input, yet one difference is still reported: the earlier runtime
        // result is served from cache.
        assertEquals(1, BillTypeDifferentialHelper.getRuntimeDiffControlInfos(ORDER, id).size());
        assertEquals(1, BillTypeDifferentialHelper.getRuntimeDiffControlInfosFromCache(ORDER).get(id).size());

        // Dropping this form's runtime for the bill type, then asking with the true flag,
        // recomputes the differences and shows both of qty's changes.
        BillTypeDifferentialHelper.deleteBillTypeRuntime(ORDER, id);
        assertEquals(Arrays.asList("qty.mustinput=true", "qty.visible=false"),
                names(BillTypeDifferentialHelper.getRuntimeDiffControlInfos(ORDER, id, true)));

        // stored differences replace the computed ones until the runtime is deleted by bill type
        BillTypeDifferentialHelper.storeDifferentialControlInfos(ORDER, id,
                Collections.singletonList(new DifferentialControlInfo("remark", "enabled", false)));
        // The stored list is returned as it was written, replacing qty's two computed differences.
        assertEquals(Collections.singletonList("remark.enabled=false"),
                names(BillTypeDifferentialHelper.getDifferentialControlInfosFromCache(ORDER, id)));
        assertEquals(Collections.singletonList("remark.enabled=false"),
                names(BillTypeDifferentialHelper.getRuntimeDiffControlInfos(ORDER, id)));
        assertEquals(1, BillTypeDifferentialHelper.getDifferentialControlInfosFromCache(ORDER).get(id).size());
        // After the runtime is dropped by bill type id alone, the two computed differences of qty
        // come back.
        BillTypeDifferentialHelper.deleteBillTypeRuntime(id);
        assertEquals(2, BillTypeDifferentialHelper.getDifferentialControlInfos2(ORDER, id).size());

        // Restores qty's must-input flag and drops the runtime again, so cached differences from
        // this test don't reach other tests.
        bt.getDynamicObjectCollection("fieldentry").get(0).set("mustinput", false);
        SaveServiceHelper.save(new DynamicObject[] {bt});
        BillTypeDifferentialHelper.deleteBillTypeRuntime(id);
    }
}
