/*
 * Tests how LocaleMetadataServiceHelper reads, searches and writes the translatable texts of saved
 * designer metadata. A class-level setup saves three forms with Chinese and English names; the
 * third is an extension whose parent is the second. The tests query texts per language as maps
 * from a property path to its text, search those texts for words, and write translations with
 * applyTermRes. Texts of nested elements are keyed by their path, such as appMenus.t11m2.name for
 * a menu of an app.
 */
package kd.bos.servicehelper.mulilang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.lang.Lang;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.devportal.AppWriter;
import kd.bos.metadata.devportal.DesignAppMeta;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.FormMetadata;
import org.junit.BeforeClass;
import org.junit.Test;

/** Translatable texts of designer metadata, read, searched and translated. */
public class LocaleMetadataServiceHelperTest {

    /**
     * The design-form entity type that every form query and write below passes as its first
     * argument.
     */
    private static final IDataEntityType FORMS = OrmUtils.getDataEntityType(DesignFormMeta.class);

    /**
     * Builds a text with a Chinese and an English item; any other language, such as zh_TW, has no
     * item.
     */
    private static LocaleString text(String zh, String en) {
        LocaleString s = new LocaleString("zh_CN", zh);
        s.setItem("en_US", en);
        return s;
    }

    /**
     * Saves one form through the bill form model writer. The result map is the assertion message,
     * so a failed save shows what came back. A null parentId makes a form with no parent.
     */
    private static void form(String id, String key, String parentId, LocaleString name) {
        FormMetadata form = new FormMetadata();
        form.setId(id);
        form.setKey(key);
        form.setParentId(parentId);
        form.setName(name);
        Map<String, Object> r = new MetadataWriter("BillFormModel").save(Boolean.FALSE, new FormMetadata[] {form});
        assertEquals(r.toString(), Boolean.TRUE, r.get("success"));
    }

    @BeforeClass
    public static void forms() {
        // T11LF has its own name. T11LP and T11LE share the same texts, and T11LE names T11LP as
        // its parent, which the extension test relies on.
        form("T11LF", "t11_locform", null, text("销售订单", "Sales order"));
        form("T11LP", "t11_locbase", null, text("订单", "Order"));
        form("T11LE", "t11_locext", "T11LP", text("订单", "Order"));
    }

    @Test
    public void textsOfAFormAreReadSearchedAndTranslated() {
        // Only the name key comes back, mapped to its English text.
        assertEquals(Collections.singletonMap("name", "Sales order"),
                LocaleMetadataServiceHelper.queryLocaleMetaRes(FORMS, "T11LF", Lang.en_US));
        // no text in that language: the key stays, with ""
        assertEquals(Collections.singletonMap("name", ""),
                LocaleMetadataServiceHelper.queryLocaleMetaRes(FORMS, "T11LF", Lang.zh_TW));
        // A search word found in the text returns the matching entries, and a word found nowhere
        // returns an empty map.
        assertEquals(Collections.singletonMap("name", "Sales order"),
                LocaleMetadataServiceHelper.queryMatchLocaleMetaRes(FORMS, "T11LF", "Sales", Lang.en_US));
        assertTrue(LocaleMetadataServiceHelper.queryMatchLocaleMetaRes(FORMS, "T11LF", "Purchase", Lang.en_US).isEmpty());

        // A batch search over two forms and two words keeps only forms that have a match. Sales
        // matches T11LF, while T11LP's Order contains neither word, so T11LP is left out.
        Map<String, Map<String, String>> found = LocaleMetadataServiceHelper.batchQueryMatchLocaleMetaRes(FORMS,
                Arrays.asList("T11LF", "T11LP"), Arrays.asList("Sales", "Purchase"), Lang.en_US);
        assertEquals(Collections.singleton("T11LF"), found.keySet());

        Map<String, String> terms = new HashMap<>();
        terms.put("name", "Sales orders");
        // The translation is written for en_US only, and the Chinese text read after it stays
        // unchanged.
        LocaleMetadataServiceHelper.applyTermRes(FORMS, "T11LF", "en_US", terms);
        assertEquals("Sales orders", LocaleMetadataServiceHelper.queryLocaleMetaRes(FORMS, "T11LF", Lang.en_US).get("name"));
        assertEquals("销售订单", LocaleMetadataServiceHelper.queryLocaleMetaRes(FORMS, "T11LF", Lang.zh_CN).get("name"));

        // a blank translation drops the stored one: the form's own text shows again
        terms.put("name", " ");
        LocaleMetadataServiceHelper.applyTermRes(FORMS, "T11LF", "en_US", terms);
        assertEquals("Sales order", LocaleMetadataServiceHelper.queryLocaleMetaRes(FORMS, "T11LF", Lang.en_US).get("name"));
    }

    @Test
    public void anExtensionKeepsOnlyTheTranslationsThatDifferFromItsParent() {
        // Writing the parent's own English text to the extension stores nothing:
        // loadMetaTermByLang for the extension returns an empty map.
        LocaleMetadataServiceHelper.applyTermRes(FORMS, "T11LE", "en_US", Collections.singletonMap("name", "Order"));
        assertTrue(MetadataDao.loadMetaTermByLang(FORMS, "T11LE", Lang.en_US, false).isEmpty());

        // A text that differs, Return order, is stored for the extension, while the parent's text
        // stays Order.
        LocaleMetadataServiceHelper.applyTermRes(FORMS, "T11LE", "en_US", Collections.singletonMap("name", "Return order"));
        assertEquals(Collections.singletonMap("name", "Return order"), MetadataDao.loadMetaTermByLang(FORMS, "T11LE", Lang.en_US, false));
        assertEquals("Order", LocaleMetadataServiceHelper.queryLocaleMetaRes(FORMS, "T11LP", Lang.en_US).get("name"));
    }

    @Test
    public void anAppsTextsIncludeItsMenus() {
        AppMetadata app = new AppMetadata();
        app.setId("T11APP");
        app.setNumber("t11_locapp");
        app.setName(text("销售", "Sales"));
        // Two menus, each with an id and a Chinese and English name. The ids become the middle
        // part of their text keys.
        for (String[] m : new String[][] {{"t11m1", "订单", "Orders"}, {"t11m2", "客户", "Customers"}}) {
            AppMenuElement menu = new AppMenuElement();
            menu.setId(m[0]);
            menu.setName(text(m[1], m[2]));
            app.getAppMenus().add(menu);
        }
        assertEquals(Boolean.TRUE, new AppWriter().save(app).get("success"));
        IDataEntityType apps = OrmUtils.getDataEntityType(DesignAppMeta.class);

        Map<String, String> en = LocaleMetadataServiceHelper.queryLocaleMetaRes(apps, "T11APP", Lang.en_US);
        assertEquals("Sales", en.get("name"));
        assertEquals("Customers", en.get("appMenus.t11m2.name"));
        // Searching for Order in English matches Orders in menu t11m1 only. Sales in the app name
        // and Customers in t11m2 do not contain that word.
        assertEquals(Collections.singleton("appMenus.t11m1.name"),
                LocaleMetadataServiceHelper.queryMatchLocaleMetaRes(apps, "T11APP", "Order", Lang.en_US).keySet());

        // Translating a menu by its path key replaces Orders, so no value among the English texts
        // is Orders any more.
        LocaleMetadataServiceHelper.applyTermRes(apps, "T11APP", "en_US", Collections.singletonMap("appMenus.t11m1.name", "Sales orders"));
        assertEquals("Sales orders",
                LocaleMetadataServiceHelper.queryLocaleMetaRes(apps, "T11APP", Lang.en_US).get("appMenus.t11m1.name"));
        assertFalse(LocaleMetadataServiceHelper.queryLocaleMetaRes(apps, "T11APP", Lang.en_US).containsValue("Orders"));
    }
}
