/*
 * Tests configuration read from system properties, ISV info, operation rule sets stored per entity
 * and operation, and flex data, whose ids are reused for equal value combinations.
 */
package kd.bos.servicehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.flex.FlexEntireData;
import kd.bos.servicehelper.flex.FlexHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import org.junit.Test;

/** Configuration, ISV, operation rule sets and flex data. */
public class PlatformSettingsHelperTest {
    @Test
    public void globalConfigurationAndIsv() {
        // Both values are read from system properties, and the finally block clears them so that
        // later tests do not see them.
        System.setProperty("t2.config.key", "on");
        System.setProperty("isv.id", "acme");
        try {
            assertEquals("on", ConfigServiceHelper.getGlobalConfiguration("t2.config.key"));
            // A key never set reads as null.
            assertNull(ConfigServiceHelper.getGlobalConfiguration("t2.config.missing"));
            assertEquals("acme", ISVServiceHelper.getISVInfo().getId());
            // An ISV id of acme gives false.
            assertFalse(ISVServiceHelper.isKingdeeISV());
        } finally {
            System.clearProperty("t2.config.key");
            System.clearProperty("isv.id");
        }
    }

    @Test
    public void operationRuleSets() {
        // r1 covers save and submit, while r2 covers only save.
        OpBizRuleSetServiceHelper.saveOpBizRuleSet("t2_order", "r1", Arrays.asList("save", "submit"));
        OpBizRuleSetServiceHelper.saveOpBizRuleSet("t2_order", "r2", Collections.singletonList("save"));
        // Both rule sets come back for save, in the order they were saved.
        assertEquals(Arrays.asList("r1", "r2"), OpBizRuleSetServiceHelper.getOpBizRuleSet("t2_order", "save"));
        OpBizRuleSetServiceHelper.deleteOpBizRuleSet("t2_order", "r1");
        // The deletion is followed by a cache clear, and only then is the set read again.
        OpBizRuleSetServiceHelper.clearCache();
        assertEquals(Collections.singletonList("r2"), OpBizRuleSetServiceHelper.getOpBizRuleSet("t2_order", "save"));
        // Only r1 held submit, so once r1 is deleted nothing is left for it.
        assertTrue(OpBizRuleSetServiceHelper.getOpBizRuleSet("t2_order", "submit").isEmpty());
    }

    @Test
    public void flexDataIsKeptOncePerCombination() {
        // Three entities are defined: a flex property type, the aux type holding the flex values,
        // and a material whose entry refers to flex properties.
        EntityMetadataCache.define("entity t2_flexprop t_t2_flexprop\n  number fnumber text\n"
                + "entity t2_aux t_t2_aux\n  color fcolor text\n  size fsize text\n"
                + "entity t2_material t_t2_material\n  number fnumber text\n  entry auxptys t_t2_material_aux\n"
                + "    auxpty fauxptyid ref t2_flexprop\n");
        MainEntityType aux = EntityMetadataCache.getDataEntityType("t2_aux");
        FlexEntireData red = new FlexEntireData();
        red.setValue("color", "red");
        long id = FlexHelper.saveFlexData(aux, red);
        FlexEntireData redAgain = new FlexEntireData();
        redAgain.setValue("color", "red");
        // A second data object with the same color gets the id of the first.
        assertEquals(id, FlexHelper.saveFlexData(aux, redAgain));
        DynamicObject blue = new DynamicObject(aux);
        blue.set("color", "blue");
        // The DynamicObject form of saving gives a different value combination a different id.
        assertNotEquals(id, FlexHelper.save(aux, blue));
        List<Long> batch = FlexHelper.batchSaveFlexData(9, Arrays.asList(red, redAgain));
        // Both items of the batch hold the same combination, so they get the same id.
        assertEquals(batch.get(0), batch.get(1));

        DynamicObject p1 = BusinessDataServiceHelper.newDynamicObject("t2_flexprop");
        DynamicObject p2 = BusinessDataServiceHelper.newDynamicObject("t2_flexprop");
        SaveServiceHelper.save(new DynamicObject[] {p1, p2});
        DynamicObject material = BusinessDataServiceHelper.newDynamicObject("t2_material");
        material.getDynamicObjectCollection("auxptys").addNew().set("auxpty", p1);
        material.getDynamicObjectCollection("auxptys").addNew().set("auxpty", p2);
        SaveServiceHelper.save(new DynamicObject[] {material});
        // The referenced flex properties come back in entry-row order, p1 then p2.
        assertEquals(Arrays.asList(p1.getPkValue(), p2.getPkValue()),
                FlexHelper.getBaseUseFlexProperties("t2_material", material.getPkValue(), "auxptys"));
    }
}
