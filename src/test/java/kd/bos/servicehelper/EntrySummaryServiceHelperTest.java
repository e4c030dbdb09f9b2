/*
 * Saves orders and calls EntrySummaryServiceHelper to roll entry amounts and quantities into the
 * header totals declared with sum= in CoreTestData. The checks cover naming a single field,
 * currency precision, an order with no rows, precision beyond a double, and an entry field with no
 * column.
 */
package kd.bos.servicehelper;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.list.SummaryType;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.SummaryToField;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import org.junit.Test;

public class EntrySummaryServiceHelperTest {
    /**
     * Reloads the order and strips trailing zeros, so that a stored 15.0000 compares equal to 15.
     */
    private static BigDecimal total(Object pk, String field) {
        return BusinessDataServiceHelper.loadSingle(pk, "t2_order").getBigDecimal(field).stripTrailingZeros();
    }

    @Test
    public void entryTotalsRollUpIntoHeaderFields() {
        CoreTestData.setUp();
        DynamicObject cny = BusinessDataServiceHelper.newDynamicObject("bd_currency");
        cny.set("number", "E-CNY");
        // An amount precision of 2 is what rounds order a's total.
        cny.set("amtprecision", 2);
        SaveServiceHelper.save(new DynamicObject[] {cny});
        DynamicObject customer = CoreTestData.customer("E-CUST");
        // Items 1.005 and 1.
        DynamicObject a = CoreTestData.order("E-001", customer, "a", "1.005", "1");
        a.set("currency", cny);
        DynamicObject b = CoreTestData.order("E-002", customer, "b", "4", "5", "6");
        DynamicObject empty = CoreTestData.order("E-003", customer, "c");
        // A preset total of 9 on an order without rows checks that rolling up replaces it.
        empty.set("total", new BigDecimal("9"));
        SaveServiceHelper.save(new DynamicObject[] {a, b, empty});

        // only the named field is rolled up
        EntrySummaryServiceHelper.updateSummaryToField("t2_order", new HashSet<>(Arrays.asList(b.getPkValue())), Arrays.asList("qty"));
        // Three rows of qty 1 give 3, while total stays zero because only qty was named.
        assertEquals(new BigDecimal("3"), total(b.getPkValue(), "qtytotal"));
        assertEquals(BigDecimal.ZERO, total(b.getPkValue(), "total"));

        EntrySummaryServiceHelper.updateSummaryToField("t2_order", new HashSet<>(Arrays.asList(a.getPkValue(), b.getPkValue(), empty.getPkValue())));
        // 4 + 5 + 6 = 15. For order a, 1.005 + 1 = 2.005 rounds to 2.01 at the currency's two
        // places. The order with no rows drops from 9 to zero.
        assertEquals(new BigDecimal("15"), total(b.getPkValue(), "total"));
        // the currency's amount precision rounds the total
        assertEquals(new BigDecimal("2.01"), total(a.getPkValue(), "total"));
        // a bill without entry rows gets a zero total
        assertEquals(BigDecimal.ZERO, total(empty.getPkValue(), "total"));

        // a total of more digits than a double holds keeps them all
        DynamicObject big = CoreTestData.order("E-004", customer, "d", "1234567890123.45678", "0.00001");
        SaveServiceHelper.save(new DynamicObject[] {big});
        // an entry field with no column, alone in its table group, is left out of the sums
        DecimalProp noColumn = new DecimalProp("memo", "");
        noColumn.setTableGroup("x");
        noColumn.setSummaryToField(new SummaryToField(SummaryType.SUM.getValue(), "qtytotal"));
        // The property is registered on the cached items entity type, so it is part of the
        // metadata for every later call.
        EntityMetadataCache.getDataEntityType("t2_order").getAllEntities().get("items").registerProperty(noColumn);
        EntrySummaryServiceHelper.updateSummaryToField("t2_order", new HashSet<>(Arrays.asList(big.getPkValue())));
        // 1234567890123.45678 + 0.00001 = 1234567890123.45679 exactly; with no currency set, no
        // rounding applies.
        assertEquals(new BigDecimal("1234567890123.45679"), total(big.getPkValue(), "total"));
        // Two rows of qty 1 give 2, so the memo field adds nothing.
        assertEquals(new BigDecimal("2"), total(big.getPkValue(), "qtytotal"));
    }
}
