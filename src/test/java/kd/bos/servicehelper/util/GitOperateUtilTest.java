/*
 * Round-trips an app's metadata through a git export folder: a form, a plug-in script and the app
 * are written as files, changed in the store, then imported back from the files, which restores
 * the exported values. The folder comes from a properties file named by the git.export system
 * property, which maps the app number to a repository whose metadata subfolder holds the files.
 * Importing a page also locks it for the current developer. The import fails when its file is
 * missing or another developer holds the lock.
 */
package kd.bos.servicehelper.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.exception.KDBizException;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.servicehelper.devportal.DevportalFixture;

public class GitOperateUtilTest {

    /**
     * Saves an ide_pluginscript record whose id and number are both the given id, overwriting any
     * earlier record with that id.
     */
    private static void script(String id, String text) {
        DynamicObject script = BusinessDataServiceHelper.newDynamicObject("ide_pluginscript");
        script.set("id", id);
        script.set("number", id);
        script.set("script", text);
        DevportalFixture.save(script);
    }

    /** An app's form, script and app files exported to its git folder, changed, then imported back. */
    @Test
    public void exportThenImportBringsTheMetadataBack() throws Exception {
        DevportalFixture.developer(9062L, "i9dev62");
        // Turns form locking on, so importing a page below takes a lock.
        GitLockAppUtilTest.devParams(false, true);
        String cloudId = DevportalFixture.cloud("i9c62", "i9c62");
        String appId = DevportalFixture.app("i9a62", cloudId);
        AppMetaServiceHelper.save(DevportalFixture.packet(appId, "i9p62", "i9p62"));
        DevportalFixture.form("i9f62", "i9f62", appId, "<ClassName>i9.Plugin</ClassName>");
        script("i9s62", "print('i9')");

        File root = Files.createTempDirectory("i9git").toFile();
        File props = new File(root, "git.properties");
        // Writes one line, the app number i9a62 as key and the repo folder as value.
        Files.write(props.toPath(), ("i9a62=" + new File(root, "repo").getPath()).getBytes(StandardCharsets.UTF_8));
        System.setProperty("git.export", props.getPath());
        String path = GitOperateUtil.getPath(appId);
        // getPath appends the metadata folder to the mapped repository path.
        assertEquals(new File(root, "repo" + File.separator + "metadata").getPath(), path);
        // Nothing has been exported yet, so no file is found.
        assertFalse(GitOperateUtil.isHaveFile(appId));

        GitOperateUtil.exportFormMetadata("i9f62", path);
        GitOperateUtil.exportScriptMetadata("i9s62", path);
        GitOperateUtil.exportAppFile(appId, path);
        // All three exports write into the same folder: the form gives .dym plus a zh_CN .dymx,
        // the app gives .app plus .appx, and the script gives .ks.
        String[] names = new File(path).list();
        Arrays.sort(names);
        assertEquals(Arrays.asList("i9a62.app", "i9a62.zh_CN.appx", "i9f62.dym", "i9f62.zh_CN.dymx", "i9s62.ks"),
                Arrays.asList(names));

        // The store is changed after the export, so the imports below must bring back the exported
        // values.
        DevportalFixture.form("i9f62", "i9f62", appId, "changed");
        script("i9s62", "changed");
        AppMetadata app = AppMetaServiceHelper.loadAppMetadataById(appId, false);
        app.setName(new LocaleString("zh_CN", "changed"));
        AppMetaServiceHelper.save(app);

        List<String> tips = new ArrayList<>();
        // Each map entry pairs a form or script number with the packet it is imported into.
        GitOperateUtil.importPageMetadata(Collections.singletonMap("i9f62", "i9p62"), appId, GitLockAppUtilTest.plugin(tips));
        GitOperateUtil.importScriptMetadata(Collections.singletonMap("i9s62", "i9p62"), appId);
        GitOperateUtil.importAppMetadata(appId);
        assertEquals("<ClassName>i9.Plugin</ClassName>",
                BusinessDataServiceHelper.loadSingle("i9f62", "bos_formmeta").getString("data"));
        DynamicObject script = BusinessDataServiceHelper.loadSingle("i9s62", "ide_pluginscript");
        assertEquals("print('i9')", script.getString("script"));
        // The script's bizunitid is set from the packet number given in the map.
        assertEquals("i9p62", script.getString("bizunitid"));
        assertEquals("i9a62 app", AppMetaServiceHelper.loadAppMetadataById(appId).getName().getLocaleValue());
        // The page import locked the form and showed exactly one tip.
        assertEquals(Arrays.asList("已将i9f62锁定"), tips);
        assertEquals("i9dev62", GitLockAppUtil.getLockInfo("i9f62"));
        assertTrue(GitOperateUtil.isHaveFile(appId));

        try {
            // A number with no exported file fails with the message "no file".
            GitOperateUtil.importPageMetadata(Collections.singletonMap("i9f62none", "i9p62"), appId, GitLockAppUtilTest.plugin(tips));
            fail("a page with no file was imported");
        } catch (KDBizException e) {
            assertEquals("no file", e.getMessage());
        }
        GitLockAppUtil.deleteLockInfo("i9f62");
        // The lock is moved to another developer before reimporting, so the import must refuse
        // with that developer's name in the message.
        DevportalFixture.lock("i9f62", "i9someone");
        try {
            GitOperateUtil.importPageMetadata(Collections.singletonMap("i9f62", "i9p62"), appId, GitLockAppUtilTest.plugin(tips));
            fail("a page locked by another developer was imported");
        } catch (KDBizException e) {
            assertEquals("i9f62已经被i9someone加锁，不能导入。", e.getMessage());
        }
    }
}
