/*
 * Checks AppMetaServiceHelper and the biz-cloud and biz-app lookups against records made by
 * DevportalFixture: building app metadata from records and back, saving, loading and caching apps,
 * menus and function packets, deploy files, extension apps and a lookup of the SVN address over
 * HTTP. Before every test the same developer is registered, so the current developer's ISV is
 * known. Record numbers are kept distinct between tests so that their data doesn't clash.
 */
package kd.bos.servicehelper.devportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.metadata.deploy.DeployFile;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class AppMetaServiceHelperTest {

    @Before
    public void setUp() {
        // Runs before each test, so every test sees developer 9001 as the current developer.
        DevportalFixture.developer(9001L, "i9dev");
    }

    /** Blank app objects, and an app record with its menu and packet converted to metadata and back. */
    @Test
    public void blankObjectsAndConversions() {
        // A blank app carries the current developer's ISV and a new id on each call.
        AppMetadata blank = AppMetaServiceHelper.CreateBlankAppMetadata();
        assertEquals(DevportalFixture.ISV, blank.getIsv());
        assertNotEquals(blank.getId(), AppMetaServiceHelper.CreateBlankAppMetadata().getId());

        String cloudId = DevportalFixture.cloud("i9c56", "i9c56");
        DynamicObject app = DevportalFixture.appObject("i9a56", cloudId);
        DynamicObject early = DevportalFixture.menu("x", "i9m56early", "early");
        DynamicObject menu = DevportalFixture.menu("x", "i9m56", "i9m56");
        DynamicObject unit = DevportalFixture.packet("x", "i9p56", "i9p56");
        // Only the menu placed after the app record is expected to be attached, which is why the
        // count below is one.
        AppMetadata meta = AppMetaServiceHelper.convertDynamicObjectsToAppMetadata(
                new DynamicObject[] { early, app, menu, unit });
        assertEquals("i9a56", meta.getNumber());
        assertEquals(cloudId, meta.getBizCloudID());
        assertEquals("1", meta.getAppElement().getVisible());
        assertEquals(1, meta.getAppMenus().size());
        assertEquals("i9m56", meta.getAppMenus().get(0).getId());
        assertEquals("i9p56 packet", meta.getAppFunctionPackets().get(0).getName().getLocaleValue());
        // Without an app record among the objects there is no metadata.
        assertNull(AppMetaServiceHelper.convertDynamicObjectsToAppMetadata(new DynamicObject[] { menu }));

        DynamicObject back = AppMetaServiceHelper.convertAppMetadataToDynamicAppObject(meta);
        assertEquals(app.getString("id"), back.getString("id"));
        DynamicObject menuBack = BusinessDataServiceHelper.newDynamicObject("bos_devportal_menu");
        // The conversion reports its outcome in a map under "success" and fills the object it is
        // given.
        assertEquals(Boolean.TRUE, AppMetaServiceHelper
                .convertAppMenuElementToDynamicObject(meta.getAppMenus().get(0), menuBack, meta).get("success"));
        assertEquals("i9m56", menuBack.getString("number"));

        // a menu object and an element that both lack an id
        DynamicObject noId = DevportalFixture.menu("x", null, "noid");
        // A menu with no id on either side is refused with success false.
        Map<String, Object> refused = AppMetaServiceHelper.convertDynamicObjectToAppMenuElement(noId, new AppMenuElement());
        assertEquals(Boolean.FALSE, refused.get("success"));
    }

    /** Save, load (runtime, design, cached, by number), menus and packets, deploy files, delete. */
    @Test
    public void saveLoadMenusDeployDelete() {
        String cloudId = DevportalFixture.cloud("i9c57", "i9c57");
        String appId = DevportalFixture.app("i9a57", cloudId);
        assertEquals("i9a57", AppMetaServiceHelper.loadAppMetadataById(appId).getNumber());
        // Here the app is found by its number; below, by its id.
        assertEquals(appId, AppMetaServiceHelper.loadAppMetadataFromCacheById("i9a57", true).getId());

        AppMetaServiceHelper.save(DevportalFixture.menu(appId, "i9m57a", "i9m57a"));
        AppMetaServiceHelper.save(DevportalFixture.menu(appId, "i9m57b", "i9m57b"));
        AppMetaServiceHelper.save(DevportalFixture.packet(appId, "i9p57", "i9p57"));
        // Menus and packets are found by id or by number, in the runtime (true) or the design
        // (false).
        assertEquals("i9m57b", AppMetaServiceHelper.getMenuById("i9m57b", appId, true).getNumber());
        assertEquals("i9p57", AppMetaServiceHelper.getFunctionPacketByNumber("i9p57", appId, false).getId());
        // the cached runtime was written before the menus; cleaning the cache shows them
        assertTrue(AppMetaServiceHelper.cleanAppMetaCache(appId));
        assertEquals(2, AppMetaServiceHelper.loadAppMetadataFromCacheById(appId, true).getAppMenus().size());
        // After these deletes the design keeps one menu and no packets, and the runtime no longer
        // finds the deleted menu.
        AppMetaServiceHelper.deleteMenuByNumber("i9m57a", appId);
        AppMetaServiceHelper.deleteFunctionPacketById("i9p57", appId);
        AppMetadata design = AppMetaServiceHelper.loadAppMetadataById(appId, false);
        assertEquals(1, design.getAppMenus().size());
        assertTrue(design.getAppFunctionPackets().isEmpty());
        assertNull(AppMetaServiceHelper.getMenuByNumber("i9m57a", appId, true));

        // The deploy file is named after the app number; its content, edited to rename the app, is
        // deployed back and returns the app's id first.
        List<DeployFile> files = AppMetaServiceHelper.getAppDeployFile(appId);
        assertEquals("i9a57.app", files.get(0).getFileName());
        String renamed = files.get(0).getFileContent().replace("i9a57 app", "i9a57 renamed");
        assertEquals(appId, AppMetaServiceHelper.deployAppMetadata(renamed, cloudId).get(0));
        assertEquals("i9a57 renamed", AppMetaServiceHelper.loadAppMetadataById(appId).getName().getLocaleValue());

        // metadata of another developer is not saved
        design.setIsv("someone-else");
        assertEquals(Boolean.FALSE, AppMetaServiceHelper.save(design).get("success"));

        // Deleting the app also removes its rows from the menu runtime table; -1 would mean the
        // count query gave no row.
        assertEquals("success", AppMetaServiceHelper.deleteApp(appId).get("result"));
        assertNull(AppMetaServiceHelper.loadAppMetadataById(appId));
        assertEquals(0L, (long) DB.query(DBRoute.meta, "select count(*) from t_meta_menuruntime where fappid = ?",
                new Object[] { "i9a57" }, rs -> rs.next() ? rs.getLong(1) : -1L));
    }

    /** An extension app starts with its parent's menus and is marked against it; its master's runtime has them. */
    @Test
    public void extensionAppAgainstItsParent() {
        String cloudId = DevportalFixture.cloud("i9c57x", "i9c57x");
        String baseId = DevportalFixture.app("i9b57x", cloudId);
        AppMetaServiceHelper.save(DevportalFixture.menu(baseId, "i9m57x", "i9m57x"));
        DynamicObject ext = DevportalFixture.appObject("i9e57x", cloudId);
        // Type "2", with parent and master set to the base app, makes the new app an extension of
        // it.
        ext.set("type", "2");
        ext.set("parentid", baseId);
        ext.set("masterid", baseId);
        assertEquals(Boolean.TRUE, AppMetaServiceHelper.saveDynamicAppObject(ext).get("success"));
        String extId = ext.getString("id");
        AppMetaServiceHelper.save(DevportalFixture.menu(extId, "i9m57y", "i9m57y"));

        AppMetadata extMeta = AppMetaServiceHelper.loadAppMetadataById(extId, false);
        // The extension's inherit path is its parent's id.
        assertEquals(baseId, extMeta.getInheritPath());
        // The parent's menu is marked "1" in the extension, and the extension's own menu "3".
        assertEquals("1", AppMetaServiceHelper.getMenuById("i9m57x", extId, false).getDevType());
        assertEquals("3", AppMetaServiceHelper.getMenuById("i9m57y", extId, false).getDevType());
        // The extension's menu is also found in its master's runtime.
        assertEquals("i9m57y", AppMetaServiceHelper.getMenuById("i9m57y", baseId, true).getNumber());
    }

    /** Clouds, the developer and ISVs, the app's number and SVN path, and the SVN address from the server. */
    @Test
    public void cloudsIsvsAndSvn() throws Exception {
        String cloudId = DevportalFixture.cloud("i9c58", "i9c58");
        DevportalFixture.cloud("i9c58b", "i9c58b");
        String appId = DevportalFixture.app("i9a58", cloudId);
        DevportalFixture.form("i9f58", "i9f58", appId, "");
        // The cloud is found by its id, by an app in it, and by a form in that app; an unknown app
        // gives null.
        assertEquals("i9c58", BizCloudServiceHelp.getBizCloudByID(cloudId).getString("number"));
        assertEquals(cloudId, BizCloudServiceHelp.getBizCloudByAppID(appId).getPkValue());
        assertEquals(cloudId, BizCloudServiceHelp.getBizCloudByFormID("i9f58").getPkValue());
        assertNull(BizCloudServiceHelp.getBizCloudByAppID("i9nosuchapp"));
        assertTrue(BizCloudServiceHelp.getAllBizClouds().stream().filter(c -> c.getString("number").startsWith("i9c58"))
                .count() == 2);
        assertEquals(DevportalFixture.ISV, AppMetaServiceHelper.getDeveloperInfo());
        assertEquals(DevportalFixture.ISV, AppMetaServiceHelper.getIsvByAppId(appId));
        assertEquals("i9a58", BizAppServiceHelp.getAppNumByAppId(appId));

        // A local HTTP server on a free port answers the SVN address query: error code 100 with
        // the address for account i9acct, 404 for any other.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/login/getsvnurl", ex -> {
            String account = JSON.<JSONObject>parseObject(ex.getRequestBody(), JSONObject.class).getString("accountId");
            JSONObject answer = new JSONObject();
            answer.put("errorcode", "i9acct".equals(account) ? 100 : 404);
            answer.put("data", new JSONObject().fluentPut("svnurl", "svn://repo.local/" + account));
            byte[] out = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(out);
            }
        });
        server.start();
        try {
            // Points the helper at the local server; the current account is expected to be i9acct
            // at first.
            System.setProperty("mc.server.url", "http://127.0.0.1:" + server.getAddress().getPort());
            assertEquals("svn://repo.local/i9acct", AppMetaServiceHelper.getSvnUrl());
            RequestContext.get().setAccountId("i9unknown");
            // An unknown account gets code 404, and the helper is expected to return null.
            assertNull(AppMetaServiceHelper.getSvnUrl());
        } finally {
            // Stopped in finally, so the port is released even when an assertion fails.
            server.stop(0);
        }
    }
}
