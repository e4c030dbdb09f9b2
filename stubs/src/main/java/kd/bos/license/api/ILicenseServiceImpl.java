/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.license.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.license.api.bean.CloudUserInfo;
import kd.bos.license.api.bean.LicenseError;
import kd.bos.license.api.bean.LicenseGroupInfo;
import kd.bos.license.api.bean.SyncLicenseProgressInfo;

/**
 * A licence server that holds no licence and always refuses: no user is active, no group is valid, no user is in a
 * group, no right, no module, no quota, no trial; counts are zero and lists empty. Nothing turns it on. It keeps only
 * the licence log and the upload progress that callers report.
 */
public class ILicenseServiceImpl implements ILicenseService {
    private final List<RegisterUserLog> logs = new CopyOnWriteArrayList<>();
    private volatile String uploadProgress;

    private static LicenseCheckResult no(String why) { return new LicenseCheckResult(false, why); }

    private static Map<String, Object> refused(String why) {
        Map<String, Object> ret = new HashMap<>();
        ret.put("success", false);
        ret.put("message", why);
        return ret;
    }

    private static List<LicenseError> errors(Set<Long> userIds, Set<Long> groupIds, String why) {
        List<LicenseError> errors = new ArrayList<>();
        for (Long u : userIds == null ? Collections.<Long>emptySet() : userIds)
            for (Long g : groupIds == null ? Collections.<Long>emptySet() : groupIds)
                errors.add(new LicenseError(u, g, "user " + u + " " + why + " group " + g));
        return errors;
    }

    /** The licence log, in the order it was written. */
    public List<RegisterUserLog> getLogs() { return Collections.unmodifiableList(logs); }

    public boolean updateLicGroupAssignCount(Map<Long, Integer> groupIdAndCount) { return false; }
    public Boolean isUserActived(Long userID) { return false; }
    public LicenseCheckResult checkUserInGroup(Long userID, Long groupID) { return no("user " + userID + " is not in licence group " + groupID); }
    public Long getGroupByHomeCard(String cardID) { return null; }
    public Long getGroupByAppCard(String cardID) { return null; }
    public Long getGroupByMenu(String menuID) { return null; }
    public void addLog(RegisterUserLog log) { logs.add(log); }
    public LicenseCheckResult checkPerformGroup(String groupNumber) { return no("no licence group " + groupNumber); }
    public LicenseCheckResult checkGroup(String groupNumber) { return no("licence group " + groupNumber + " is not valid"); }
    public LicenseCheckResult checkByAppAndBizObj(String bizAppID, String bizObjID, Long userID) { return no("user " + userID + " has no licence for " + bizAppID + "/" + bizObjID); }
    public LicenseCheckResult checkUserInBOSRunTimeGroup(Long userID) { return no("user " + userID + " is not in the runtime licence group"); }
    public Map<String, String> getProductInfo() { return new HashMap<>(); }
    public List<Map<String, String>> getProductInfos() { return new ArrayList<>(); }
    public LicenseCheckResult checkMutiOrgQuery(String bizAppID, String bizObjID, Long userID) { return no("user " + userID + " has no multi-org licence for " + bizAppID + "/" + bizObjID); }
    public boolean checkEntityMaxData(String entityId) { return false; }
    public void deleteUserLic(Set<Long> userIDs) { /* no user holds a licence: nothing to delete */ }
    public void deleteUserLicGroup(Set<Long> userIDs, Boolean deleteSyncGroup) { /* no user is in a group: nothing to delete */ }
    public void addUsers2LicGroupDif(Set<Long> userIDs) { /* no group has room: nobody is added */ }

    public List<Long> addUserListByGroupNum(String groupNumber, List<Long> userIds) { return overQuota(userIds); }
    public List<Long> addUserListByGroupId(Object groupId, List<Long> userIds) { return overQuota(userIds); }
    public List<Long> addUserListByGroupId(Object groupId, List<Long> userIds, Long legalPersonID) { return overQuota(userIds); }
    /** No quota: every user asked for is over it. */
    private static List<Long> overQuota(List<Long> userIds) { return userIds == null ? new ArrayList<>() : new ArrayList<>(userIds); }

    public Map<String, Object> syncUserGroup() { return refused("no licence group to sync"); }
    public Map<String, Object> syncUserGroup(Set<Long> userIds) { return refused("no licence group to sync users " + userIds); }
    public List<CloudUserInfo> getCloudUserInfo() { return new ArrayList<>(); }
    public List<CloudUserInfo> getCloudUserInfo(String productInstCode) { return new ArrayList<>(); }
    public Map<String, Object> getActiveCode(String phone) { return refused("no code sent to " + phone); }
    public boolean verifyCloudCode(String phone, String vcode) { return false; }
    public Map<String, Object> validateLicDate() { return refused("no licence file"); }
    public String getUploadRegUserProgress() { return uploadProgress; }

    public void updateUploadRegUserProgress(boolean inSync, int hasSyncNum, int syncTotal, boolean isUpdateSuccess,
            boolean isDownloadSuccess, boolean inUpdate, boolean inDownload) {
        SyncLicenseProgressInfo p = new SyncLicenseProgressInfo();
        p.setInSync(inSync); p.setHasSyncNum(hasSyncNum); p.setSyncTotal(syncTotal); p.setUpdateSuccess(isUpdateSuccess);
        p.setDownloadSuccess(isDownloadSuccess); p.setInUpdate(inUpdate); p.setInDownload(inDownload);
        uploadProgress = SerializationUtils.toJsonString(p);
    }

    public void reLoadLicenseCache() { /* nothing cached */ }
    public Map<String, Object> addUserLicGroupByBizAppAndBizObj(Long userId, Map<String, List<String>> bizAppAndObjInfo) { return refused("no licence group for user " + userId + " in " + bizAppAndObjInfo); }
    public Map<String, Object> addUsersLicGroupByBizAppAndBizObj(List<Long> userIds, Map<String, List<String>> bizAppAndObjInfo) { return refused("no licence group for users " + userIds + " in " + bizAppAndObjInfo); }
    public boolean removeUserLicGroupById(Long userId, Set<Long> groupId) { return false; }
    public boolean removeUserLicGroupByNum(Long userId, Set<String> groupNum) { return false; }
    public boolean clearUserLicGroup(Long userId) { return false; }
    public int getTotalNumber(Object groupId) { return 0; }
    public int getTotalNumberNoUpdateCache(Object groupId) { return 0; }
    public int getRemainNumber(Object groupId) { return 0; }
    public String checkAppInLicenseCtrl(String appId) { return null; }
    public boolean isTemporaryLicense() { return false; }
    public boolean isCosmic() { return false; }
    public String getProductVersion() { return null; }
    public LicenseCheckResult checkLicenseRight(Long userId, String bizAppId, String entityTypeId) { return no("user " + userId + " has no licence for " + bizAppId + "/" + entityTypeId); }

    public void checkLicenseRight(FormShowParameter formShowParameter, Map<String, Object> ret) {
        ret.putAll(refused("no licence to open " + formShowParameter.getFormId()));
    }

    public int getModeType() { return 0; }
    public String getPubTenantType() { return null; }
    public Set<String> getAvailableApps() { return new HashSet<>(); }
    public String getLicenseType() { return null; }
    public Set<String> getLicenseModules() { return new HashSet<>(); }
    public LicenseCheckResult checkLicenseModules(String bizAppId) { return no("no licence module for app " + bizAppId); }
    public Date getExpireDateByGroup(Long groupId) { return null; }
    public Map<String, Date> getGroupTimeRange(Long groupId) { return new HashMap<>(); }
    public boolean isSingleOrgManageMode() { return false; }
    public List<LicenseError> addUserGroupById(Set<Long> userIds, Set<Long> groupIds, Long legalPersonID) { return errors(userIds, groupIds, "finds no quota in"); }
    public List<LicenseError> deleteUserGroupById(Set<Long> userIds, Set<Long> groupIds, Long legalPersonID) { return errors(userIds, groupIds, "is not in"); }

    /** Nobody is in a group: each group asked for is used zero times. */
    public Map<Long, Integer> getUsedQuantityByGroups(List<Long> groupIds) {
        Map<Long, Integer> used = new HashMap<>();
        if (groupIds != null) groupIds.forEach(g -> used.put(g, 0));
        return used;
    }

    public List<Map<String, String>> getProdInfosByGroup(String groupNumber) { return new ArrayList<>(); }
    public boolean isIsv(String entityTypeId) { return false; }
    public Map<Long, LicenseGroupInfo> getSubscribedGroupInfo(List<Long> groupIds) { return new HashMap<>(); }

    public FormShowParameter buildNoticeFormShowParameter(String title, List<String> details) {
        FormShowParameter p = new FormShowParameter();
        p.setCaption(title);
        p.setCustomParam("details", details);
        return p;
    }
}
