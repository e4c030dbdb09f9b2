/*
 * Exercises GitLockAppUtil against fixture data: a developer, a user, a cloud, an app with one
 * packet and two forms, and portal parameters with form locking on. The single test locks a form
 * through a plug-in, reads the lock by id, by number and across a packet's forms, and then deletes
 * it. The static helpers plugin and devParams are also used by the other git tests, so changing
 * them affects those tests too.
 */
package kd.bos.servicehelper.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.param.AppParam;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.param.service.IParameterHelperService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.servicehelper.devportal.DevportalFixture;

public class GitLockAppUtilTest {

    /** The form plug-in whose view collects the tips shown. */
    static AbstractFormPlugin plugin(List<String> tips) {
        // The view is given tips::add, so each tip the utility shows is appended to the caller's
        // list, where tests assert the exact messages.
        AbstractFormPlugin plugin = new AbstractFormPlugin() { };
        plugin.setView(tips::add);
        return plugin;
    }

    /** The developer-portal parameters dev_permission and dev_form_lock, kept for the root org. */
    static void devParams(boolean permission, boolean formLock) {
        // The values are saved for the root org, so they apply whatever org the current user is
        // in.
        IParameterHelperService service = ServiceFactory.getService(IParameterHelperService.class);
        AppParam param = new AppParam();
        // The app id and view type are the keys under which these portal parameters are stored and
        // read back.
        param.setAppId("83bfebc800003dac");
        param.setOrgId(service.getParamRootOrgId());
        param.setViewType("15");
        Map<String, Object> values = new HashMap<>();
        values.put("dev_permission", permission);
        values.put("dev_form_lock", formLock);
        service.saveAppParameter(param, values);
    }

    /** Lock a form from a plug-in, read the locks of a packet's forms, then unlock. */
    @Test
    public void lockReadAndUnlockForms() {
        DevportalFixture.developer(9060L, "i9dev60");
        DevportalFixture.user(9060L, "i9 developer");
        // Turns form locking on and leaves the permission flag off for this test.
        devParams(false, true);
        String cloudId = DevportalFixture.cloud("i9c60", "i9c60");
        String appId = DevportalFixture.app("i9a60", cloudId);
        AppMetaServiceHelper.save(DevportalFixture.packet(appId, "i9p60", "i9p60"));
        DevportalFixture.form("i9f60a", "i9f60a", appId, "");
        DevportalFixture.form("i9f60b", "i9f60b", appId, "");
        // Isolation links developer 9060 to the app, which is what getCqBizApps finds below.
        DevportalFixture.isolation(9060L, appId);

        List<String> tips = new ArrayList<>();
        // Locks the form as the current developer, which shows exactly one tip.
        GitLockAppUtil.lockForm(appId, "i9p60", "i9f60a", plugin(tips));
        assertEquals(Arrays.asList("已将i9f60a锁定"), tips);
        assertTrue(GitLockAppUtil.isLockFormById("i9f60a"));
        assertFalse(GitLockAppUtil.isLockFormById("i9f60b"));
        assertFalse(GitLockAppUtil.isLockFormById("i9nosuchform"));
        // getLockInfo returns the name of the developer holding the lock.
        assertEquals("i9dev60", GitLockAppUtil.getLockInfo("i9f60a"));
        assertEquals("i9p60 packet", GitLockAppUtil.getFunctionById(appId, "i9p60").getName().getLocaleValue());
        // An unknown packet number gives null, not an exception.
        assertNull(GitLockAppUtil.getFunctionById(appId, "i9nosuchpacket"));

        JSONArray forms = new JSONArray();
        forms.add(new JSONObject().fluentPut("number", "i9f60a"));
        forms.add(new JSONObject().fluentPut("number", "i9f60b"));
        // Writes a locking value into each JSON object in place: 2 for the form locked above and 1
        // for the unlocked one, which also gets accountType "sys".
        GitLockAppUtil.getLockForms(appId, "i9p60", forms);
        assertEquals(2, forms.getJSONObject(0).getIntValue("locking"));
        assertEquals(1, forms.getJSONObject(1).getIntValue("locking"));
        assertEquals("sys", forms.getJSONObject(1).getString("accountType"));

        assertEquals(1, GitLockAppUtil.getCqBizApps(9060L, "sys").size());
        // Developer 9061 has no isolation record, so no app comes back.
        assertTrue(GitLockAppUtil.getCqBizApps(9061L, "sys").isEmpty());
        assertEquals("i9 developer", GitLockAppUtil.getCqUser(9060L));
        assertEquals("i9a60", GitLockAppUtil.getAppInfo(appId).getString("number"));

        // After deletion, both lookups report no lock: isLockFormByNumber is false and getLockInfo
        // is null.
        GitLockAppUtil.deleteLockInfo("i9f60a");
        assertFalse(GitLockAppUtil.isLockFormByNumber("i9f60a"));
        assertNull(GitLockAppUtil.getLockInfo("i9f60a"));
    }
}
