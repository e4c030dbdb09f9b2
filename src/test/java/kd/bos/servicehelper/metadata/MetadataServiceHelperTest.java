/*
 * Tests MetadataServiceHelper's entity-type lookup and its copy of a mobile form into another app.
 * saveSource writes a form and its entity under one id through MetadataWriter.
 * copyMobleFormMetadata then copies that form under a new number, app and unit, and the test reads
 * the new form and entity back with MetadataDao and the unit's link rows through
 * QueryServiceHelper. The second test copies twice under one number and once under a blank number,
 * and checks that only the first copy adds a link row.
 */
package kd.bos.servicehelper.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/** Entity metadata by id; a mobile form copied into an app. */
public class MetadataServiceHelperTest {

    /** The designer's part: a mobile form and its entity saved under one id. */
    private static void saveSource(String id, String key) {
        // The form's entity id is its own id, so form and entity share one id, and the copy is
        // expected to carry a single new id over to both.
        FormMetadata form = new FormMetadata();
        form.setId(id);
        form.setKey(key);
        form.setName(new LocaleString("zh_CN", "移动源表单"));
        form.setBizappId("j33_srcapp");
        form.setEntityId(id);
        FormAp root = new FormAp();
        root.setKey(key);
        // The root gets one Java class name and one script path as plugins. The copy keeps only
        // the script, as getJsPlugins shows when it is read back.
        root.setPlugins(Arrays.asList("kd.j33.MobPlugin", "j33/mob.js"));
        form.setRootAp(root);
        EntityMetadata entity = new EntityMetadata();
        entity.setId(id);
        entity.setKey(key);
        // The source entity is a template, so the copy's isTemplate of false shows the flag is
        // cleared on the copy while the source keeps it.
        entity.getRootEntity().setTemplate(true);
        Map<String, Object> saved = new MetadataWriter("MobileFormModel").save(false, new AbstractMetadata[] {form, entity});
        assertEquals(Boolean.TRUE, saved.get("success"));
    }

    /**
     * Reads the app, unit and form columns of the link rows for one unit, so each test counts only
     * the rows of its own unit.
     */
    private static DynamicObjectCollection links(String unit) {
        return QueryServiceHelper.query("bos_devportal_unitrelform", "bizapp,bizunit,form",
                new QFilter[] {new QFilter("bizunit", "=", unit)});
    }

    @Test
    public void copiesMobileFormIntoApp() {
        MainEntityType type = MetadataServiceHelper.getDataEntityType("bos_devportal_unitrelform");
        // The link entity maps to the table alias t_meta_bizunitrelform.
        assertEquals("t_meta_bizunitrelform", type.getAlias());

        saveSource("j33src1", "j33_mob_src");
        // The env region reaches the copy only through this system property, so it is cleared in
        // finally to keep it out of the other test.
        System.setProperty("devportal.envregion", "j33region");
        Map<String, Object> ret;
        try {
            ret = MetadataServiceHelper.copyMobleFormMetadata("j33src1", "j33_app", "j33_unit", "j33_mob_copy",
                    new LocaleString("zh_CN", "移动副本"));
        } finally {
            System.clearProperty("devportal.envregion");
        }
        assertEquals(Boolean.TRUE, ret.get("success"));
        String newId = (String) ret.get("formid");
        // The copy gets a fresh id, which is checked below as the id of both the new form and the
        // new entity.
        assertNotEquals("j33src1", newId);
        assertEquals("移动副本", ((LocaleString) ret.get("formname")).get("zh_CN"));

        FormMetadata form = (FormMetadata) MetadataDao.readMeta(newId, MetaCategory.Form);
        assertEquals("j33_mob_copy", form.getKey());
        assertEquals("j33_app", form.getBizappId());
        assertEquals(newId, form.getEntityId());
        assertEquals("j33region", form.getEnvRegion());
        assertEquals(Arrays.asList("j33/mob.js"), form.getRootAp().getJsPlugins());
        EntityMetadata entity = (EntityMetadata) MetadataDao.readMeta(newId, MetaCategory.Entity);
        assertEquals("j33_mob_copy", entity.getKey());
        assertFalse(entity.getRootEntity().isTemplate());
        // the source stays as it was
        assertEquals("j33_mob_src", MetadataDao.readMeta("j33src1", MetaCategory.Form).getKey());
        assertTrue(((EntityMetadata) MetadataDao.readMeta("j33src1", MetaCategory.Entity)).getRootEntity().isTemplate());

        // Exactly one link row ties the unit to the new form under the target app.
        DynamicObjectCollection rows = links("j33_unit");
        assertEquals(1, rows.size());
        assertEquals("j33_app", rows.get(0).getString("bizapp"));
        assertEquals(newId, rows.get(0).getString("form"));
    }

    @Test
    public void copyUnderATakenNumberFailsAndLinksNothing() {
        saveSource("j33src2", "j33_mob_src2");
        Map<String, Object> first = MetadataServiceHelper.copyMobleFormMetadata("j33src2", "j33_app2", "j33_unit2",
                "j33_mob_twice", new LocaleString("zh_CN", "一"));
        assertEquals(Boolean.TRUE, first.get("success"));

        Map<String, Object> second = MetadataServiceHelper.copyMobleFormMetadata("j33src2", "j33_app2", "j33_unit2",
                "j33_mob_twice", new LocaleString("zh_CN", "二"));
        // The second copy reuses the number j33_mob_twice and fails. Its message names the id of
        // the first copy, which already holds that number.
        assertEquals(Boolean.FALSE, second.get("success"));
        assertTrue(String.valueOf(second.get("message")).contains(String.valueOf(first.get("formid"))));
        // The failed copy adds no link, so the unit still has one row.
        assertEquals(1, links("j33_unit2").size());

        // A number made of a single space is refused in the same way and likewise links nothing.
        Map<String, Object> blank = MetadataServiceHelper.copyMobleFormMetadata("j33src2", "j33_app2", "j33_unit2",
                " ", new LocaleString("zh_CN", "三"));
        assertEquals(Boolean.FALSE, blank.get("success"));
        assertEquals(1, links("j33_unit2").size());
    }
}
