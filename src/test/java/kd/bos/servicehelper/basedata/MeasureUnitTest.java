/*
 * Checks unit-of-measure conversion for one material and for units in general. It covers
 * quantities in double and BigDecimal form, rounding by unit or material precision, looking up and
 * reversing conversion rows, keeping a found general conversion on the material, and listing a
 * material's assist units. Setup makes six units and three general conversions, one of them with a
 * zero denominator. It also makes a material with base unit kg and its own box conversion of 25/2
 * kg per box. The thread cache is cleared before each test so a value cached by an earlier test
 * cannot answer a later one.
 */
package kd.bos.servicehelper.basedata;

import static kd.bos.servicehelper.basedata.BaseDataFixture.id;
import static kd.bos.servicehelper.basedata.BaseDataFixture.make;
import static kd.bos.servicehelper.basedata.BaseDataFixture.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;

/** Units of measure of a material, conversions and quantities. */
public class MeasureUnitTest {
    private static long kg;
    private static long g;
    private static long t;
    private static long box;
    private static long lb;
    private static long pc;
    private static long material;

    @BeforeClass
    public static void units() {
        BaseDataFixture.request(620L);
        // The arguments are name, precision and precision mode; box alone gets mode "3", which the
        // quantity test expects to round up to whole boxes.
        kg = unit("kg", 2, "1");
        g = unit("g", 0, "1");
        t = unit("t", 3, "1");
        box = unit("box", 0, "3");
        lb = unit("lb", 4, "1");
        pc = unit("pc", 0, "1");
        // 1 g is 1/1000 kg and 1 t is 1000 kg. Going t→g chains through kg: 2 t → 2000 kg →
        // 2,000,000 g.
        conv(g, kg, 1, 1000);
        conv(t, kg, 1000, 1);
        // Zero denominator on purpose, for aZeroDenominatorGivesNoQuantity.
        conv(lb, g, 5, 0);
        material = id(make("bd_material", "number", unique("M"), "name", "flour", "baseunit", kg));
        // 1 box = 25/2 = 12.5 kg; the material's precision 1 is used only when material precision
        // is switched on.
        make("bd_multimeasureunit", "materialid", material, "measureunitid", box, "numerator", 25, "denominator", 2,
                "converttype", "1", "precision", 1);
    }

    private static long unit(String name, int precision, String mode) {
        return id(make("bd_measureunits", "number", unique(name), "name", name, "precision", precision,
                "precisionaccount", mode));
    }

    private static void conv(long src, long des, int numerator, int denominator) {
        make("bd_measureunitconv", "srcmuid", src, "desmuid", des, "numerator", numerator, "denominator", denominator,
                "converttype", "1");
    }

    /**
     * ThreadCache holds conversions between calls on the same thread, so each test starts without
     * them.
     */
    @Before
    public void newRequest() {
        ThreadCache.clear();
    }

    @Test
    public void quantitiesConvertThroughMaterialAndGeneralConversions() {
        // 2 boxes × 25/2 = 25 kg via the material's own row; -1 as material id leaves only the
        // general conversions, e.g. 250 g × 1/1000 = 0.25 kg.
        assertEquals(25.0, BaseDataServiceHelper.getDesmuCount(material, box, 2.0, kg), 1e-9);
        assertEquals(0.25, BaseDataServiceHelper.getDesmuCount(-1L, g, 250.0, kg), 1e-9);
        assertEquals(2000000.0, BaseDataServiceHelper.getDesmuCount(-1L, t, 2.0, g), 1e-9);
        // kg has precision 2, rounded half up; box rounds up to whole boxes
        assertEquals(new BigDecimal("0.33"), BaseDataServiceHelper.getDesmuCount(-1L, g, new BigDecimal("333"), kg));
        assertEquals(new BigDecimal("2"), BaseDataServiceHelper.getDesmuCount(material, kg, new BigDecimal("13"), box));
        // with material precision on, the material's precision of the target unit rounds the result
        System.setProperty("bos.fmt.applymaterialprecision", "true");
        try {
            assertEquals(new BigDecimal("1.1"), BaseDataServiceHelper.getDesmuCount(material, kg, new BigDecimal("13"), box));
        } finally {
            System.clearProperty("bos.fmt.applymaterialprecision");
        }
        // No conversion links box and pc, signalled by -1.0; 20 divides 100, so their greatest
        // common divisor is 20.
        assertEquals(-1.0, BaseDataServiceHelper.getDesmuCount(material, box, 1.0, pc), 0);
        assertEquals(20L, BaseDataServiceHelper.getMaxComDiv(20L, 100L));
    }

    @Test
    public void aReversedMaterialConversionNamesTheOtherUnit() {
        // Only box→kg is stored. Asking kg→box returns it swapped to 2/25, still naming box, while
        // a unit to itself gives numerator 1.
        DynamicObject back = BaseDataServiceHelper.getMUConv(material, kg, box);
        assertEquals(2, back.getInt("numerator"));
        assertEquals(25, back.getInt("denominator"));
        assertEquals(box, back.getLong("measureunitid"));
        DynamicObject same = BaseDataServiceHelper.getMUConv(material, box, box);
        assertEquals(1, same.getInt("numerator"));
        Map<String, Long> p1 = new HashMap<>();
        p1.put("materialId", material);
        p1.put("srcmuid", box);
        p1.put("desmuid", kg);
        Map<String, Long> p2 = new HashMap<>(p1);
        p2.put("desmuid", pc);
        // Results come back in request order; a pair with no conversion gives null in its slot,
        // and an empty request list gives null instead of an empty array.
        DynamicObject[] batch = BaseDataServiceHelper.getMUConv(Arrays.asList(p1, p2));
        assertEquals(25, batch[0].getInt("numerator"));
        assertNull(batch[1]);
        assertNull(BaseDataServiceHelper.getMUConv(java.util.Collections.emptyList()));
    }

    @Test
    public void aGeneralConversionFoundForAMaterialIsKeptOnIt() {
        // The material has no row for t until getMUConv falls back to the general t→kg conversion
        // and stores it on the material, with the general row's convert type "1".
        assertNull(BaseDataServiceHelper.getMaterialMU(material, t));
        DynamicObject conv = BaseDataServiceHelper.getMUConv(material, t, kg);
        assertEquals(1000, conv.getInt("numerator"));
        assertEquals(t, conv.getLong("measureunitid"));
        assertNotNull(BaseDataServiceHelper.getMaterialMU(material, t));
        assertEquals("1", BaseDataServiceHelper.getMaterialMUConvertType(material, t));
    }

    @Test
    public void aZeroDenominatorGivesNoQuantity() {
        // The double form returns -1.0 for the zero denominator and the BigDecimal form returns
        // ZERO, so callers must check each form differently.
        assertEquals(-1.0, BaseDataServiceHelper.getDesmuCount(-1L, lb, 3.0, g), 0);
        assertEquals(BigDecimal.ZERO, BaseDataServiceHelper.getDesmuCount(-1L, lb, BigDecimal.TEN, g));
    }

    @Test
    public void assistUnitsOfAMaterial() {
        // With "1" the list also reaches units through general conversions such as g and t.
        // Passing false keeps only the material's own box and base kg. With "7" nothing is
        // returned.
        List<Long> all = BaseDataServiceHelper.getAssistMUListResult(material, kg, "1");
        assertTrue(all.containsAll(Arrays.asList(kg, g, t, box)));
        List<Long> own = BaseDataServiceHelper.getAssistMUListResult(material, kg, "1", false);
        assertTrue(own.contains(box));
        assertTrue(own.contains(kg));
        assertTrue(!own.contains(g));
        assertTrue(BaseDataServiceHelper.getAssistMUListResult(material, kg, "7").isEmpty());
    }
}
