/*
 * Looks up which forms, entities and bills use a plug-in class name, by kind of plug-in. The
 * designs method fills the metadata tables once before the tests, with rows for each kind that
 * name i9.p.Plugin either inside XML data or in a plain class column, plus near misses that must
 * not match. The find method runs the lookup for i9.p.Plugin with a kind code, and each assertion
 * ties one code to the rows it reads.
 */
package kd.bos.servicehelper.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.servicehelper.devportal.DevportalFixture;

public class QueryPluginUtilTest {
    /**
     * Forms of this app are left out of the kind 1 result, as i9f64b shows.
     */
    private static final String NO_CODE_APP = "2HGKTA7HH43C";
    private static final String PLUGIN = "<ClassName>i9.p.Plugin</ClassName>";

    /**
     * Runs raw SQL on the meta database route.
     */
    private static void insert(String sql, Object... params) {
        DB.execute(DBRoute.meta, sql, params);
    }

    /** Designs, rules and templates of several apps naming the plug-in class i9.p.Plugin (or a longer one). */
    @BeforeClass
    public static void designs() {
        // The only kind 1 match: its data names the class inside a ClassName tag.
        DevportalFixture.form("i9f64a", "i9f64a", "i9a64", "<Plugins>" + PLUGIN + "</Plugins>");
        DevportalFixture.form("i9f64b", "i9f64b", NO_CODE_APP, PLUGIN);
        // Names i9.p.PluginX, which is not returned, so a longer class name that begins with the
        // searched one does not match.
        DevportalFixture.form("i9f64c", "i9f64c", "i9a64", "<ClassName>i9.p.PluginX</ClassName>");
        insert("insert into t_meta_entitydesign (fid, fnumber, fdata, fbizappid) values (?, ?, ?, ?)", "i9e64", "i9e64", PLUGIN, "i9a64");
        // An extension plug-in row and its case, which share the id i9case64; kind 6 returns the
        // case's object type.
        insert("insert into T_META_BIZEXTPLUGIN (FPKID, FID, FPLUGINCLASS) values (?, ?, ?)", "i9x64", "i9case64", "i9.p.Plugin");
        insert("insert into T_META_BIZEXTCASE (FID, FOBJECTTYPE, FBIZAPPID) values (?, ?, ?)", "i9case64", "i9_bill64", "i9a64");
        insert("insert into T_WARN_EARLYWARN (FID, FDATA, FDATASOURCEID, FBIZAPPID) values (?, ?, ?, ?)", "i9w64a", PLUGIN, "i9_src64", "i9a64");
        // A warning with a blank data source; kind 14 returns only i9_src64, so blank sources are
        // left out.
        insert("insert into T_WARN_EARLYWARN (FID, FDATA, FDATASOURCEID, FBIZAPPID) values (?, ?, ?, ?)", "i9w64b", PLUGIN, " ", "i9a64");
        insert("insert into T_BOTP_ConvertRule (fid, fdata, fsourceentitynumber, fbizappid) values (?, ?, ?, ?)", "i9r64", PLUGIN, "i9_srcbill64", "i9a64");
        insert("insert into t_svc_printmeta (fid, fdata, fbillformid, fbizappid) values (?, ?, ?, ?)", "i9pr64", "i9.p.Plugin", "i9_print64", "i9a64");
        // Two import templates, and kind 13 returns both of their business objects.
        insert("insert into T_BAS_IMPORTTEMPLATE (fid, fplugin, fbizobject) values (?, ?, ?)", "i9t64a", "i9.p.Plugin", "i9_imp64a");
        insert("insert into T_BAS_IMPORTTEMPLATE (fid, fplugin, fbizobject) values (?, ?, ?)", "i9t64b", "i9.p.Plugin", "i9_imp64b");
    }

    private static java.util.Set<String> find(String type) {
        // Each call uses a fresh QueryPluginUtil.
        return new QueryPluginUtil().queryScriptPluginLinkForms("i9.p.Plugin", type);
    }

    /** The forms, entities and bills that use a plug-in class, by kind of plug-in. */
    @Test
    public void formsUsingAPluginClass() {
        assertEquals(Collections.singleton("i9f64a"), find("1"));
        // Kind 4 returns entity designs by their number.
        assertEquals(Collections.singleton("i9e64"), find("4"));
        assertEquals(Collections.singleton("i9_bill64"), find("6"));
        assertEquals(Collections.singleton("i9_srcbill64"), find("10"));
        assertEquals(Collections.singleton("i9_print64"), find("12"));
        assertEquals(new HashSet<>(Arrays.asList("i9_imp64a", "i9_imp64b")), find("13"));
        assertEquals(Collections.singleton("i9_src64"), find("14"));
    }

    /** A blank or unknown kind, or a class name with a wildcard, finds nothing. */
    @Test
    public void nothingForBlankKindUnknownKindOrWildcard() {
        assertTrue(find(" ").isEmpty());
        assertTrue(find("99").isEmpty());
        // A "%" in the class name finds nothing, although it would act as a wildcard in SQL LIKE.
        assertTrue(new QueryPluginUtil().queryScriptPluginLinkForms("i9.p.%", "1").isEmpty());
    }
}
