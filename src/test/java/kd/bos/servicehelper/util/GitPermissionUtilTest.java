/*
 * Checks the two gates of git actions. verifyPermission refuses app or form actions outside the
 * apps the developer is isolated to, and verifyLock refuses a page locked by someone else; both
 * return a map with a success flag and a message. Developer 9061 is isolated to one app, and each
 * app has a form locked by a different developer. The gates refuse under both portal parameters on
 * and let every request through with both off.
 */
package kd.bos.servicehelper.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.servicehelper.devportal.DevportalFixture;

public class GitPermissionUtilTest {

    /**
     * Reads the success flag that both gates put into their result map.
     */
    private static Object success(java.util.Map<String, Object> result) {
        return result.get("success");
    }

    /** The app and form permission gate and the lock gate of git actions, under the portal's parameters. */
    @Test
    public void permissionAndLockGates() {
        DevportalFixture.developer(9061L, "i9dev61");
        DevportalFixture.user(9061L, "i9 developer 61");
        String cloudId = DevportalFixture.cloud("i9c61", "i9c61");
        String mine = DevportalFixture.app("i9a61", cloudId);
        String other = DevportalFixture.app("i9b61", cloudId);
        DevportalFixture.isolation(9061L, mine);
        DevportalFixture.form("i9f61mine", "i9f61mine", mine, "");
        DevportalFixture.form("i9f61other", "i9f61other", other, "");
        DevportalFixture.lock("i9f61other", "i9someone");
        DevportalFixture.lock("i9f61mine", "i9dev61");

        GitLockAppUtilTest.devParams(true, true);
        // The app mine is isolated to the developer, so EDIT passes, while the same action on
        // other is refused with a message.
        assertEquals(true, success(GitPermissionUtil.verifyPermission(new JSONObject().fluentPut("bizappid", mine), "EDIT", "app")));
        java.util.Map<String, Object> refused = GitPermissionUtil.verifyPermission(
                new JSONObject().fluentPut("bizappid", other), "EDIT", "app");
        assertEquals(false, success(refused));
        assertEquals("抱歉，您没有开发平台上该应用的权限，请联系管理员。", refused.get("message"));
        // ADDNEW without a bizappid passes.
        assertEquals(true, success(GitPermissionUtil.verifyPermission(new JSONObject(), "ADDNEW", "app")));
        // For form actions the app is found from the form id, and i9f61other belongs to other, so
        // the action is refused.
        assertEquals(false, success(GitPermissionUtil.verifyPermission(
                new JSONObject().fluentPut("id", "i9f61other"), "gitoperate", "form")));
        assertEquals(true, success(GitPermissionUtil.verifyPermission(
                new JSONObject().fluentPut("appid", mine), "importpage", "form")));
        // An unknown form id passes.
        assertEquals(true, success(GitPermissionUtil.verifyPermission(
                new JSONObject().fluentPut("id", "i9nosuchform"), "gitoperate", "form")));

        java.util.Map<String, Object> locked = GitPermissionUtil.verifyLock(
                new JSONObject().fluentPut("id", "i9f61other"), "gitoperate");
        assertEquals(false, success(locked));
        assertEquals("该页面已被“i9someone”锁定。", locked.get("message"));
        // A page locked by the current developer passes, and the addnewpage action passes even on
        // a page locked by someone else.
        assertEquals(true, success(GitPermissionUtil.verifyLock(new JSONObject().fluentPut("biznumber", "i9f61mine"), "save")));
        assertEquals(true, success(GitPermissionUtil.verifyLock(new JSONObject().fluentPut("biznumber", "i9f61other"), "addnewpage")));

        // With both parameters off, both gates let through requests they refused above.
        GitLockAppUtilTest.devParams(false, false);
        assertEquals(true, success(GitPermissionUtil.verifyPermission(new JSONObject().fluentPut("bizappid", other), "EDIT", "app")));
        assertEquals(true, success(GitPermissionUtil.verifyLock(new JSONObject().fluentPut("biznumber", "i9f61other"), "save")));
        // An unknown parameter reads as false.
        assertEquals(false, GitPermissionUtil.getParameter("i9nosuchparam"));

        assertEquals(other, GitPermissionUtil.getBizAppId("i9f61other"));
        assertEquals(cloudId, GitPermissionUtil.getCloudByApp(mine));
        // An unknown app gives null.
        assertNull(GitPermissionUtil.getCloudByApp("i9nosuchapp"));
    }
}
