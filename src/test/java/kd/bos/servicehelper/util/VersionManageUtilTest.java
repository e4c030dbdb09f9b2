/*
 * Checks VersionManageUtil's gate for Git and SVN in its order: portal query permission, then the
 * code management type system property, then whether the tenant's environment type is production.
 * The test also covers the file type check and text compression. The check helper runs the gate
 * and returns "passed" when no description is written to the result. tearDown clears both system
 * properties after each test.
 */
package kd.bos.servicehelper.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.devportal.DevportalFixture;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class VersionManageUtilTest {

    @After
    public void tearDown() {
        System.clearProperty(DevportalCommonUtil.CODE_MANAGE_TYPE);
        System.clearProperty("i9tenant_env.type");
    }

    /**
     * An empty result map means the gate passed; otherwise the description it wrote is returned.
     */
    private static Object check(boolean isGit) {
        Map<String, Object> result = new HashMap<>();
        VersionManageUtil.checkPermission(result, isGit);
        return result.isEmpty() ? "passed" : result.get("description");
    }

    /** The gate in its order (portal permission, code management type, production), file types, compression. */
    @Test
    public void gateFileTypesAndCompression() {
        DevportalFixture.developer(9063L, "i9dev63");
        // The production check reads a property named after this tenant code, "i9tenant_env.type"
        // below.
        RequestContext.get().setTenantCode("i9tenant");
        // No permission is assigned yet, so the first step fails.
        assertEquals("无开发平台查询权限，请联系管理员。", check(true));

        // Grants bos_devportal_bizapplist permission in the portal app for org 100000, which
        // passes the permission step.
        PermissionServiceHelper.userDirectAssignPerm(9063L, "DIM_ORG", 100000L, Collections.singletonMap(
                "83bfebc800003dac", Collections.singletonMap("bos_devportal_bizapplist",
                        Collections.singletonList("47150e89000000ac"))), true, false);
        // No code management type is set yet, so both Git and SVN are refused.
        assertEquals("当前不是开发环境，无法使用Git/SVN。", check(true));
        System.setProperty(DevportalCommonUtil.CODE_MANAGE_TYPE, "svn");
        assertEquals("当前环境没有开启Git，无法使用Git功能。", check(true));
        // isGit false asks for SVN, which the "svn" type allows.
        assertEquals("passed", check(false));
        System.setProperty(DevportalCommonUtil.CODE_MANAGE_TYPE, "git");
        assertEquals("当前环境没有开启SVN，无法使用SVN功能。", check(false));
        assertEquals("passed", check(true));
        // A "prod" environment type refuses the request even with the code management type set.
        System.setProperty("i9tenant_env.type", "prod");
        assertEquals("生产环境，无法使用Git/SVN。", check(true));

        Map<String, Object> map = new HashMap<>();
        // A name ending in ".dym" passes whatever precedes it, a blank name passes too, and
        // neither writes to map.
        assertTrue(VersionManageUtil.checkFileType("form.tar.dym", map));
        assertTrue(VersionManageUtil.checkFileType(" ", map));
        assertTrue(map.isEmpty());
        // The suffix check is case-sensitive: ".DYM" fails and sets success to false.
        assertFalse(VersionManageUtil.checkFileType("form.DYM", map));
        assertEquals(false, map.get("success"));
        assertFalse(VersionManageUtil.checkFileType("Makefile", new HashMap<>()));

        String text = "<Form number=\"i9f63\">表单 i9f63 i9f63 i9f63 i9f63</Form>";
        String packed = VersionManageUtil.compress(text);
        assertNotEquals(text, packed);
        // Compressed text carries the "&#compress#&" marker, and unCompress returns text without
        // it unchanged.
        assertTrue(packed.startsWith("&#compress#&"));
        assertEquals(text, VersionManageUtil.unCompress(packed));
        assertEquals("plain", VersionManageUtil.unCompress("plain"));
        // Empty text stays empty instead of gaining the marker.
        assertEquals("", VersionManageUtil.compress(""));
    }
}
