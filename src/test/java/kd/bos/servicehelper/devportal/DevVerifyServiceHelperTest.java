/*
 * Checks DevVerifyServiceHelper's checks for the current developer: which apps the developer may
 * edit, and which forms are locked and by whom. The setup gives the developer one app through an
 * isolation record and locks two forms, one by this developer and one by another. A save passes
 * the lock check only on the developer's own lock, and deleting a lock frees the form.
 */
package kd.bos.servicehelper.devportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DevVerifyServiceHelperTest {

    /** The IDE's lock and app checks for the current developer. */
    @Test
    public void locksAndAppPermissions() {
        DevportalFixture.developer(9059L, "i9dev59");
        DevportalFixture.user(9059L, "i9 developer 59");
        String cloudId = DevportalFixture.cloud("i9c59", "i9c59");
        String mine = DevportalFixture.app("i9a59", cloudId);
        String other = DevportalFixture.app("i9b59", cloudId);
        // Only the first app is given to developer 9059, so edit permission holds on it and not on
        // the other.
        DevportalFixture.isolation(9059L, mine);
        DevportalFixture.lock("i9f59own", "i9dev59");
        DevportalFixture.lock("i9f59other", "i9someone");

        assertEquals(1, DevVerifyServiceHelper.getPermissionAppByUser(9059L).size());
        // A null user is expected to get an empty result rather than an error.
        assertTrue(DevVerifyServiceHelper.getPermissionAppByUser(null).isEmpty());
        assertTrue(DevVerifyServiceHelper.verifyPermission("edit", mine));
        assertFalse(DevVerifyServiceHelper.verifyPermission("edit", other));

        assertTrue(DevVerifyServiceHelper.getAllLockForm().containsAll(java.util.Arrays.asList("i9f59own", "i9f59other")));
        assertEquals("i9someone", DevVerifyServiceHelper.getLockInfo("i9f59other"));
        assertNull(DevVerifyServiceHelper.getLockInfo("i9f59none"));
        assertEquals(Boolean.TRUE, DevVerifyServiceHelper.verifyLock("save", "i9f59own").get("success"));
        // A form locked by another developer refuses the save.
        assertEquals(Boolean.FALSE, DevVerifyServiceHelper.verifyLock("save", "i9f59other").get("success"));
        // After its lock is deleted, the form is no longer locked; the developer's own lock stays.
        DevVerifyServiceHelper.deleteLock("i9f59other");
        assertFalse(DevVerifyServiceHelper.isLockFormByNumber("i9f59other"));
        assertTrue(DevVerifyServiceHelper.isLockFormByNumber("i9f59own"));
        assertFalse(DevVerifyServiceHelper.isOEMEnv());
    }
}
