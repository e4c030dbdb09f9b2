/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.license.api;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.form.FormShowParameter;
import kd.bos.license.api.bean.CloudUserInfo;
import kd.bos.license.api.bean.LicenseError;
import kd.bos.license.api.bean.LicenseGroupInfo;

/** The licence service: users, licence groups, quotas, products and the licence log. */
public interface ILicenseService {
    boolean updateLicGroupAssignCount(Map<Long, Integer> groupIdAndCount);
    Boolean isUserActived(Long userID);
    LicenseCheckResult checkUserInGroup(Long userID, Long groupID);
    Long getGroupByHomeCard(String cardID);
    Long getGroupByAppCard(String cardID);
    Long getGroupByMenu(String menuID);
    void addLog(RegisterUserLog log);
    LicenseCheckResult checkPerformGroup(String groupNumber);
    LicenseCheckResult checkGroup(String groupNumber);
    LicenseCheckResult checkByAppAndBizObj(String bizAppID, String bizObjID, Long userID);
    LicenseCheckResult checkUserInBOSRunTimeGroup(Long userID);
    Map<String, String> getProductInfo();
    List<Map<String, String>> getProductInfos();
    LicenseCheckResult checkMutiOrgQuery(String bizAppID, String bizObjID, Long userID);
    boolean checkEntityMaxData(String entityId);
    void deleteUserLic(Set<Long> userIDs);
    void deleteUserLicGroup(Set<Long> userIDs, Boolean deleteSyncGroup);
    void addUsers2LicGroupDif(Set<Long> userIDs);
    List<Long> addUserListByGroupNum(String groupNumber, List<Long> userIds);
    List<Long> addUserListByGroupId(Object groupId, List<Long> userIds);
    List<Long> addUserListByGroupId(Object groupId, List<Long> userIds, Long legalPersonID);
    Map<String, Object> syncUserGroup();
    Map<String, Object> syncUserGroup(Set<Long> userIds);
    List<CloudUserInfo> getCloudUserInfo();
    List<CloudUserInfo> getCloudUserInfo(String productInstCode);
    Map<String, Object> getActiveCode(String phone);
    boolean verifyCloudCode(String phone, String vcode);
    Map<String, Object> validateLicDate();
    String getUploadRegUserProgress();
    void updateUploadRegUserProgress(boolean inSync, int hasSyncNum, int syncTotal, boolean isUpdateSuccess,
            boolean isDownloadSuccess, boolean inUpdate, boolean inDownload);
    void reLoadLicenseCache();
    Map<String, Object> addUserLicGroupByBizAppAndBizObj(Long userId, Map<String, List<String>> bizAppAndObjInfo);
    Map<String, Object> addUsersLicGroupByBizAppAndBizObj(List<Long> userIds, Map<String, List<String>> bizAppAndObjInfo);
    boolean removeUserLicGroupById(Long userId, Set<Long> groupId);
    boolean removeUserLicGroupByNum(Long userId, Set<String> groupNum);
    boolean clearUserLicGroup(Long userId);
    int getTotalNumber(Object groupId);
    int getTotalNumberNoUpdateCache(Object groupId);
    int getRemainNumber(Object groupId);
    String checkAppInLicenseCtrl(String appId);
    boolean isTemporaryLicense();
    boolean isCosmic();
    String getProductVersion();
    LicenseCheckResult checkLicenseRight(Long userId, String bizAppId, String entityTypeId);
    void checkLicenseRight(FormShowParameter formShowParameter, Map<String, Object> ret);
    int getModeType();
    String getPubTenantType();
    Set<String> getAvailableApps();
    String getLicenseType();
    Set<String> getLicenseModules();
    LicenseCheckResult checkLicenseModules(String bizAppId);
    Date getExpireDateByGroup(Long groupId);
    Map<String, Date> getGroupTimeRange(Long groupId);
    boolean isSingleOrgManageMode();
    List<LicenseError> addUserGroupById(Set<Long> userIds, Set<Long> groupIds, Long legalPersonID);
    List<LicenseError> deleteUserGroupById(Set<Long> userIds, Set<Long> groupIds, Long legalPersonID);
    Map<Long, Integer> getUsedQuantityByGroups(List<Long> groupIds);
    List<Map<String, String>> getProdInfosByGroup(String groupNumber);
    boolean isIsv(String entityTypeId);
    Map<Long, LicenseGroupInfo> getSubscribedGroupInfo(List<Long> groupIds);
    FormShowParameter buildNoticeFormShowParameter(String title, List<String> details);
}
