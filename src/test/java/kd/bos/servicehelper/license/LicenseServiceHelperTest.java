/*
 * Drives LicenseServiceHelper against a licence service that grants nothing and checks what it
 * returns: refusals and their messages from the check methods, empty quotas and user lists for
 * licence groups, and the fields of the log entry and JSON record it builds. Each test calls the
 * helper's static methods directly, except checkMutiOrgQuery, which is an instance method. Results
 * are read back from the ILicenseService registered with ServiceFactory. The upload-progress test
 * reads the progress once before reporting it and once after, so its first assertion expects no
 * earlier report to the same service.
 */
package kd.bos.servicehelper.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.license.api.ILicenseService;
import kd.bos.license.api.ILicenseServiceImpl;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.license.api.RegisterUserLog;
import kd.bos.license.api.bean.LicenseError;
import kd.bos.license.api.bean.SyncLicenseProgressInfo;
import kd.bos.service.ServiceFactory;

import org.junit.Test;

/** The licence jobs on the stand-in, which holds no licence and refuses every check. */
public class LicenseServiceHelperTest {

    @Test
    public void licenceChecksRefuseForEveryUserAppAndEntity() {
        // Both users take the same path. The group message puts the user id in by string
        // concatenation, so for 8102 it expects "user 8102 is not in licence group 8201".
        for (Long user : Arrays.asList(8101L, 8102L)) {
            assertFalse(LicenseServiceHelper.isUserActived(user));
            LicenseCheckResult inGroup = LicenseServiceHelper.checkUserInGroup(user, 8201L);
            assertFalse(inGroup.getHasLicense());
            assertEquals("user " + user + " is not in licence group 8201", inGroup.getMsg());
        }
        LicenseCheckResult right = LicenseServiceHelper.checkLicenseRight(8101L, "lic8_app", "lic8_bill");
        assertFalse(right.getHasLicense());
        assertEquals("user 8101 has no licence for lic8_app/lic8_bill", right.getMsg());
        // checkMutiOrgQuery is called on a new instance rather than statically, and it takes the
        // user id as its last argument instead of its first.
        assertFalse(new LicenseServiceHelper().checkMutiOrgQuery("lic8_app", "lic8_bill", 8102L).getHasLicense());
        assertEquals("no licence module for app lic8_app", LicenseServiceHelper.checkLicenseModules("lic8_app").getMsg());
        assertFalse(LicenseServiceHelper.checkEntityMaxData("lic8_bill"));
        // a blank app and entity are refused the same way, not thrown on
        assertFalse(LicenseServiceHelper.checkLicenseRight(8101L, "", "").getHasLicense());

        // The form overload reports through the caller's map instead of a return value. It puts
        // false under success and a text naming the form id under message.
        FormShowParameter form = new FormShowParameter();
        form.setFormId("lic8_bill");
        Map<String, Object> ret = new HashMap<>();
        LicenseServiceHelper.checkLicenseRight(form, ret);
        assertEquals(false, ret.get("success"));
        assertEquals("no licence to open lic8_bill", ret.get("message"));
    }

    @Test
    public void groupsHaveNoQuotaAndNoUsers() {
        List<Long> users = Arrays.asList(8101L, 8102L, 8103L);
        // no quota left: every user asked for is over it
        assertEquals(users, LicenseServiceHelper.addUserListByGroupId(8201L, users));
        // The overload with a third id, 8301, returns the same full list, so the extra argument
        // does not change the result here.
        assertEquals(users, LicenseServiceHelper.addUserListByGroupId(8201L, users, 8301L));
        // An empty user list, asked for by group number, gives an empty result rather than an
        // error.
        assertTrue(LicenseServiceHelper.addUserListByGroupNum("lic8_grp", Collections.<Long>emptyList()).isEmpty());
        assertEquals(0, LicenseServiceHelper.getTotalNumber(8201L));
        assertEquals(0, LicenseServiceHelper.getRemainNumber(8201L));

        assertEquals(Integer.valueOf(0), LicenseServiceHelper.getUsedQuantityByGroup(8201L));
        Map<Long, Integer> used = LicenseServiceHelper.getUsedQuantityByGroups(Arrays.asList(8201L, 8202L));
        // The batch form returns one key for each group asked for even when nothing is used. Only
        // the key set is checked here, not the counts.
        assertEquals(new HashSet<>(Arrays.asList(8201L, 8202L)), used.keySet());
        // An empty group list gives an empty map.
        assertTrue(LicenseServiceHelper.getUsedQuantityByGroups(Collections.<Long>emptyList()).isEmpty());

        // Two users, the first two of the list, against one group give one LicenseError each. The
        // message check reads the first error's user id back instead of assuming which user comes
        // first, because the users go in as a HashSet.
        List<LicenseError> errors = LicenseServiceHelper.addUserGroupById(new HashSet<>(users.subList(0, 2)),
                Collections.singleton(8201L), 8301L);
        assertEquals(2, errors.size());
        assertEquals("user " + errors.get(0).getUserId() + " finds no quota in group 8201", errors.get(0).getMsg());

        // the one-user form goes through the set form
        Map<String, Object> sync = LicenseServiceHelper.syncUserGroup(8103L);
        // The failure message shows the single id in list form, [8103], which is how a one-element
        // collection prints.
        assertEquals(false, sync.get("success"));
        assertEquals("no licence group to sync users [8103]", sync.get("message"));
        // Date validation fails, the licence is not temporary and no product information comes
        // back.
        assertEquals(false, LicenseServiceHelper.validateLicDate().get("success"));
        assertFalse(LicenseServiceHelper.isTemporaryLicense());
        assertTrue(LicenseServiceHelper.getProductInfo().isEmpty());
    }

    @Test
    public void addLogWritesTheCurrentUserAndTheTimeServicesTime() {
        // The current user id is saved here and restored in finally, because the RequestContext is
        // shared with later tests on the same thread.
        long userBefore = RequestContext.get().getCurrUserId();
        RequestContext.get().setCurrUserId(8104L);
        try {
            // before is taken just ahead of the call and a second Date just after the read. The
            // log time must fall inside that window, and both ends count as inside.
            Date before = new Date();
            LicenseServiceHelper.addLog("lic8_assign", "group 8201");
            // The service is cast to its implementation class to read the stored logs, and the
            // newest entry is the last one in the list.
            List<RegisterUserLog> logs = ((ILicenseServiceImpl) ServiceFactory.getService(ILicenseService.class)).getLogs();
            RegisterUserLog log = logs.get(logs.size() - 1);
            assertEquals("lic8_assign", log.getOptName());
            assertEquals("group 8201", log.getOpDescription());
            assertEquals(8104L, log.getUserID());
            assertFalse(log.getOpTime().before(before) || log.getOpTime().after(new Date()));
        } finally {
            RequestContext.get().setCurrUserId(userBefore);
        }
    }

    @Test
    public void generateJSONObjectWithoutAProduct() {
        // No product is registered, so FProductRegNO is absent and the name ends in Vnull, which
        // is a null concatenated after V.
        JSONObject json = LicenseServiceHelper.generateJSONObject();
        assertNull(json.get("FProductRegNO"));
        assertEquals("1", json.get("FMode"));
        assertEquals("acme eas nextcloud Vnull", json.get("FLicName"));
        // FPeriod must match Y with four digits, M with a month from 01 to 12, and W with a number
        // from 1 to 6, for example Y0000M01W1. The period itself is the assertion message, so a
        // mismatch shows the value.
        assertTrue(json.getString("FPeriod"), json.getString("FPeriod").matches("Y\\d{4}M(0[1-9]|1[0-2])W[1-6]"));
    }

    @Test
    public void uploadProgressIsADefaultUntilReportedThenTheReport() {
        // Before any report, the progress is a default object whose total is 0.
        SyncLicenseProgressInfo none = LicenseServiceHelper.getUploadRegUserProgress();
        assertEquals(0, none.getSyncTotal());
        // Going by the assertions below, the seven arguments are: in sync true, 3 done, 5 in
        // total, update success false, download success true, in update false and in download
        // true.
        LicenseServiceHelper.updateUploadRegUserProgress(true, 3, 5, false, true, false, true);
        SyncLicenseProgressInfo info = LicenseServiceHelper.getUploadRegUserProgress();
        assertTrue(info.isInSync() && info.isDownloadSuccess() && info.isInDownload());
        assertFalse(info.isUpdateSuccess() || info.isInUpdate());
        assertEquals(3, info.getHasSyncNum());
        assertEquals(5, info.getSyncTotal());
    }
}
