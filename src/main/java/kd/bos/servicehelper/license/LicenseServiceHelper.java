/*
 * Exposes the license service as static helpers. Most methods look up an ILicenseService
 * implementation through getService on every call, pass their arguments to the service method of
 * the same name and return its result unchanged. No licensing state is kept here: the only shared
 * field is the logger, and nothing requires calls in a particular order. A few methods do local
 * work first: addLog stamps a log entry with server time and the request's user,
 * getUploadRegUserProgress turns a JSON string into a progress object, and the single-id overloads
 * wrap their id into a collection before delegating. generateJSONObject assembles a payload from
 * getProductInfo and generatePeriod, and sendData posts such a payload over HTTP as one form
 * field.
 */
package kd.bos.servicehelper.license;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.license.api.ILicenseService;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.license.api.RegisterUserLog;
import kd.bos.license.api.bean.CloudUserInfo;
import kd.bos.license.api.bean.LicenseError;
import kd.bos.license.api.bean.LicenseGroupInfo;
import kd.bos.license.api.bean.SyncLicenseProgressInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkService;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * There is no declared constructor, so the implicit public one exists; it matters only for
 * checkMutiOrgQuery, the one instance method in the class.
 */
@KSObject
@SdkService(name = "许可单元服务::LicenseServiceHelper_1::bos-servicehelper")
public class LicenseServiceHelper {
    /**
     * Written to only by productValidate, generateJSONObject and sendData; the forwarding helpers
     * log nothing themselves.
     */
    private static Log logger = LogFactory.getLog(LicenseServiceHelper.class);
    @SdkInternal
    public static final String LIC_LICENSE = "lic_license";
    public static final String SYNCSTATUS = "2";

    /**
     * Sends the whole group-id-to-count map in one call and returns the service's flag as is; no
     * ids or counts are checked here.
     */
    public static boolean updateLicGroupAssignCount(Map<Long,Integer> groupIdAndCount){
        ILicenseService service = getService();
        return service.updateLicGroupAssignCount(groupIdAndCount);
    }
    /**
     * 判断用户是否已激活
     *
     * @param userID
     * @return
     */
    public static Boolean isUserActived(Long userID) {
        // The service is resolved again for this call rather than kept in a field, and the boxed
        // Boolean is returned without unboxing, so no default replaces it.
        ILicenseService licenseService = getService();
        Boolean isUserActived = licenseService.isUserActived(userID);
        return isUserActived;
    }

    /**
     * 判断用户是否有指定的功能权限
     *
     * @param userID
     * @param groupID
     * @return
     */
    public static LicenseCheckResult checkUserInGroup(Long userID, Long groupID) {
        // The null start value is always overwritten, so the result is exactly what the service
        // returns for this user and group.
        LicenseCheckResult checkResult = null;
        ILicenseService licenseService = getService();
        checkResult = licenseService.checkUserInGroup(userID, groupID);
        return checkResult;
    }

    /**
     * 根据页面卡片编号，获取页面卡片时EAS7.5的产品功能组ID
     *
     * @param cardID
     * @return
     */
    public static Long getGroupByHomeCard(String cardID) {
        // The 0L default never reaches the caller, because the next line always replaces it with
        // the service's value for the card.
        Long groupID = 0L;
        ILicenseService licenseService = getService();
        groupID = licenseService.getGroupByHomeCard(cardID);
        return groupID;
    }

    /**
     * 根据页面卡片编号，获取应用卡片时EAS7.5的产品功能组ID
     *
     * @param cardID
     * @return
     */
    public static Long getGroupByAppCard(String cardID) {
        Long groupID = 0L;
        ILicenseService licenseService = getService();
        groupID = licenseService.getGroupByAppCard(cardID);
        return groupID;
    }

    /**
     * 根据菜单ID，获取EAS7.5的产品功能组ID
     *
     * @param menuID
     * @return
     */
    public static Long getGroupByMenu(String menuID) {
        // Same pattern as the two card lookups, keyed by a menu id instead of a card id.
        Long groupID = 0L;
        ILicenseService licenseService = getService();
        groupID = licenseService.getGroupByMenu(menuID);
        return groupID;
    }

    /**
     * Shared by every helper that reaches the service; the factory's result is cast to
     * ILicenseService before any method is called on it.
     */
    private static ILicenseService getService() {
        return (ILicenseService) ServiceFactory.getService(ILicenseService.class);
    }

    public static void addLog(String optName, String opDescription) {
        // The operation time comes from TimeServiceHelper.now rather than from new Date() on this
        // machine.
        Date opTime = TimeServiceHelper.now();
        // Requires a current request context whose user id is a decimal string; a value such as
        // "abc" makes Long.parseLong throw NumberFormatException, and then no log entry is sent.
        long userID = Long.parseLong(RequestContext.get().getUserId());
        // Name, description, timestamp and user id travel to the service together as one
        // RegisterUserLog.
        RegisterUserLog regUserLog = new RegisterUserLog(optName, opDescription, opTime, userID);
        ILicenseService licenseService = getService();
        licenseService.addLog(regUserLog);
    }

    /**
     * 判断产品功能组key是否存在
     *
     * @return
     */
    public static LicenseCheckResult checkPerformGroup(String groupNumber) {
        LicenseCheckResult checkResult = null;

        ILicenseService licenseService = getService();
        checkResult = licenseService.checkPerformGroup(groupNumber);

        return checkResult;
    }

    /**
     * 判断产品功能组有效性
     *
     * @param groupNumber Description: 判断功能组是否有效
     */
    public static LicenseCheckResult checkGroup(String groupNumber) {
        LicenseCheckResult checkResult = null;

        ILicenseService licenseService = getService();
        checkResult = licenseService.checkGroup(groupNumber);

        return checkResult;
    }

    /**
     * 根据业务应用和业务对象标识判断用户是否有访问权限
     *
     * @param bizAppID
     * @param bizObjID
     * @return
     */
    public static LicenseCheckResult checkByAppAndBizObj(String bizAppID, String bizObjID, Long userID) {
        LicenseCheckResult checkResult = null;

        ILicenseService licenseService = getService();
        checkResult = licenseService.checkByAppAndBizObj(bizAppID, bizObjID, userID);

        return checkResult;
    }

    /**
     * 判断基础开发平台（BOS）运行时组有效性<br>
     * Description: 判断基础开发平台（BOS）运行时组
     *
     * @param userID
     * @return
     */
    @Deprecated
    public static LicenseCheckResult checkUserInBOSRunTimeGroup(Long userID) {
        LicenseCheckResult checkResult = null;

        ILicenseService licenseService = getService();
        checkResult = licenseService.checkUserInBOSRunTimeGroup(userID);

        return checkResult;
    }

    /**
     * Description: 获取产品信息
     *
     * @return
     */
    public static Map<String, String> getProductInfo() {
        // The null start value is replaced by the service's map; generateJSONObject reads its
        // entries by key, so that caller depends on this map being non-null.
        Map<String, String> productInfo = null;

        ILicenseService licenseService = getService();
        productInfo = licenseService.getProductInfo();

        return productInfo;
    }
    public static List<Map<String, String>> getProductInfos() {
        ILicenseService licenseService = getService();
        return licenseService.getProductInfos();
    }

    /**
     * Unlike every other helper this method is not static, so it can only be called on an instance
     * of LicenseServiceHelper.
     */
    public LicenseCheckResult checkMutiOrgQuery(String bizAppID, String bizObjID, Long userID) {
        ILicenseService licenseService = getService();
        return licenseService.checkMutiOrgQuery(bizAppID, bizObjID, userID);
    }

    /**
     * 判断实体 的最大行数
     *
     * @param entityId
     * @return
     */
    public static boolean checkEntityMaxData(String entityId) {
        ILicenseService licenseService = getService();
        return licenseService.checkEntityMaxData(entityId);
    }

    /**
     * 删除人员的相关数据 会同步删除人员功能目录
     *
     * @param userID
     */
    public static void deleteUserLic(Set<Long> userID) {
        // Passes the whole id set in one call; unlike deleteUserLicGroup it offers no choice about
        // the synchronised group data.
        ILicenseService licenseService = getService();
        licenseService.deleteUserLic(userID);
    }

    /**
     * 删除人员的相关数据，允许不删除人员功能目录
     *
     * @param userID
     */
    public static void deleteUserLicGroup(Set<Long> userID, Boolean deleteSyncGroup) {
        // The Boolean is forwarded as given, including null, and the service decides what that
        // means for the synchronised groups.
        ILicenseService licenseService = getService();
        licenseService.deleteUserLicGroup(userID, deleteSyncGroup);
    }

    /**
     * 运营中心根据增量人员同步本地注册信息
     *
     * @param userIDs
     */
    public static void addUsers2LicGroupDif(Set<Long> userIDs) {
        ILicenseService licenseService = getService();
        // Hands the caller's set straight to the service; addUser2LicGroupDif reuses this same
        // service call for a single id.
        licenseService.addUsers2LicGroupDif(userIDs);
    }

    /**
     * 运营中心定制根据增量人员同步本地注册信息
     *
     * @param userID
     */
    public static void addUser2LicGroupDif(Long userID) {
        ILicenseService licenseService = getService();
        // The single id is wrapped in a one-element HashSet so it goes through the batch call; a
        // null id still becomes a set element, since HashSet accepts null.
        Set<Long> userIDs = new HashSet<>();
        userIDs.add(userID);
        licenseService.addUsers2LicGroupDif(userIDs);
    }

    /**
     * 检查当前组内的人员数量是否超开，返回超开人员List
     *
     * @param groupNumber
     * @return
     */
    public static java.util.List<Long> addUserListByGroupNum(String groupNumber, List<Long> userIds) {
        ILicenseService licenseService = getService();
        return licenseService.addUserListByGroupNum(groupNumber, userIds);
    }

    /**
     * 检查当前组内的人员数量是否超开【新增情况】，返回超开人员List, 注意：调用该接口前需要单独判断授权是否有效或过期
     *
     * @param groupId 组Id
     * @param userIds 新增用户id
     * @return 超开用户id
     */
    public static java.util.List<Long> addUserListByGroupId(Object groupId, List<Long> userIds) {
        ILicenseService licenseService = getService();
        return licenseService.addUserListByGroupId(groupId, userIds);
    }

    /**
     * 检查当前组内的人员数量是否超开【新增情况】，返回超开人员List
     * 注意：调用该接口前需要单独判断授权是否有效或过期
     *
     * @param groupId       组Id
     * @param userIds       新增用户id
     * @param legalPersonID 法人Id
     * @return 超开用户id
     */
    public static java.util.List<Long> addUserListByGroupId(Object groupId, List<Long> userIds, Long legalPersonID) {
        // Same check as the two-argument overload, but the legal person id is passed on as a third
        // argument.
        ILicenseService licenseService = getService();
        return licenseService.addUserListByGroupId(groupId, userIds, legalPersonID);
    }

    /**
     * 同步人员组信息
     *
     * @return
     */
    public static Map<String, Object> syncUserGroup() {
        ILicenseService licenseService = getService();
        return licenseService.syncUserGroup();
    }

    /**
     * 同步有功能权限的用户到cac
     *
     * @return 调用结果
     * @see Map
     */
    public static Map<String, Object> syncUserGroup(Long userId) {
        // Delegates to the set overload, so one user is synchronised exactly like a batch of one.
        Set<Long> userIds = new HashSet<>();
        userIds.add(userId);
        return syncUserGroup(userIds);
    }

    /**
     * 同步多个人信息，要求的有功能权限的用户标识
     *
     * @return
     * @see Map
     */
    public static Map<String, Object> syncUserGroup(Set<Long> userIds) {
        ILicenseService licenseService = getService();
        return licenseService.syncUserGroup(userIds);
    }

    /**
     * 获取产品绑定的所有同步组的同步的人的信息，不包括cac不生效的人，status 1:CAC中的禁用人员
     * 2.CAC中的正常人员（正常使用的）
     *
     * @return
     */
    @Deprecated
    public static java.util.List<CloudUserInfo> getCloudUserInfo() {
        ILicenseService licenseService = getService();
        return licenseService.getCloudUserInfo();
    }

    /**
     * pim 产品信息 获取产品绑定的所有同步组的同步的人的信息，不包括cac不生效的人，status 1:CAC中的禁用人员
     * 2.CAC中的正常人员（正常使用的）
     *
     * @param productInstCode pim 产品代号
     * @return
     */
    public static java.util.List<CloudUserInfo> getCloudUserInfo(String productInstCode) {
        // The product code is passed as the only argument, which is what separates this overload
        // from the no-argument one.
        ILicenseService licenseService = getService();
        return licenseService.getCloudUserInfo(productInstCode);
    }

    /**
     * 发送手机验证码
     *
     * @param phone
     * @return
     */
    public static Map<String, Object> getActiveCode(String phone) {
        ILicenseService licenseService = getService();
        return licenseService.getActiveCode(phone);
    }

    /**
     * 发送手机验证码后的验证操作
     *
     * @param phone
     * @param vcode 验证码
     * @return
     */
    public static boolean verifyCloudCode(String phone, String vcode) {
        // Returns the service's verdict for the phone and code pair; no local comparison or retry
        // happens here.
        ILicenseService licenseService = getService();
        return licenseService.verifyCloudCode(phone, vcode);
    }

    /**
     * 验证注册文件日期是否适合
     *
     * @return
     */
    public static Map<String, Object> validateLicDate() {
        ILicenseService licenseService = getService();
        return licenseService.validateLicDate();
    }

    /**
     * 获取上传注册文件的进度
     *
     * @return
     */
    public static SyncLicenseProgressInfo getUploadRegUserProgress() {
        ILicenseService licenseService = getService();
        String uploadRegUserProgress = licenseService.getUploadRegUserProgress();
        // A missing progress string becomes a fresh SyncLicenseProgressInfo, so callers get an
        // object rather than null when no progress has been stored.
        if (uploadRegUserProgress == null) {
            return new SyncLicenseProgressInfo();
        }
        // Otherwise the JSON text held by the service is parsed into the progress bean with
        // SerializationUtils.
        SyncLicenseProgressInfo info = (SyncLicenseProgressInfo) SerializationUtils.fromJsonString(uploadRegUserProgress,
                SyncLicenseProgressInfo.class);
        return info;
    }

    /**
     * 更新进度信息，将多个任务的进度信息合并显示在界面上
     *
     * @param inSync            是否处于同步用户信息阶段
     * @param hasSyncNum        已同步的用户个数
     * @param syncTotal         需要同步的用户总个数
     * @param isUpdateSuccess   是否更新成功
     * @param isDownloadSuccess 是否下载注册文件成功
     */
    public static void updateUploadRegUserProgress(boolean inSync, int hasSyncNum, int syncTotal,
            boolean isUpdateSuccess, boolean isDownloadSuccess, boolean inUpdate, boolean inDownload) {
        ILicenseService licenseService = getService();
        // All seven values are forwarded in declared order; inUpdate and inDownload, which the
        // parameter notes leave out, go last, after the two success flags.
        licenseService.updateUploadRegUserProgress(inSync, hasSyncNum, syncTotal, isUpdateSuccess, isDownloadSuccess,
                inUpdate, inDownload);
    }

    /**
     * 刷新许可缓存,及时刷新
     */
    public static void reLoadLicenseCache() {
        ILicenseService licenseService = getService();
        licenseService.reLoadLicenseCache();
    }

    /**
     * 已废弃，始终返回true
     *
     * @return
     */
    @Deprecated
    public static boolean productValidate() {
        // Only records the call in the log; the service is never consulted.
        logger.info("LicenseServiceHelper.productValidate ");
        return true;
    }

    /**
     * 生成USCC向导调用参数对象.<br>
     *
     * @return
     */
    @Deprecated
    @SdkInternal
    public static JSONObject generateJSONObject() {
        JSONObject json = new JSONObject();
        // getProductInfo must return a non-null map, otherwise the first get below throws
        // NullPointerException; a key missing from the map simply puts a null value into the JSON.
        Map<String, String> productInfo = LicenseServiceHelper.getProductInfo();
        json.put("FProductRegNO", productInfo.get("productNo"));
        json.put("FProductID", productInfo.get("productID"));
        json.put("FLicExpireDate", productInfo.get("expdate"));
        json.put("FAdditionalInfo", productInfo.get("softwareCode"));
        json.put("FMode", "1"); // 验证方式，默认为1。1是验证逻辑方式，2是签名字符串方式
        json.put("FType", productInfo.get("type"));
        // The period is computed from the local calendar at the moment of the call; see
        // generatePeriod.
        json.put("FPeriod", generatePeriod());
        // String concatenation turns a missing productversion into the literal text null at the
        // end of the name.
        json.put("FLicName", "acme eas nextcloud V" + productInfo.get("productversion"));
        // These three fields are always sent as empty strings.
        json.put("FAccounts", "");
        json.put("FLicMD5", "");
        json.put("FCellsMD5", "");

        // The logged text is the complete payload, including the registration number and software
        // code read above.
        logger.info("LicenseServiceHelper.generateJSONObject : json = " + json);
        return json;
    }

    /**
     * 获取当前周描述 <br>
     * Example：Y2015M06W3<br>
     *
     * @return
     */
    private static String generatePeriod() {
        // Uses the JVM's default time zone and locale, not TimeServiceHelper, so the period
        // follows the local clock of the machine running the code.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);// 年
        // Calendar.MONTH counts from zero, so adding one gives 1 to 12. Only values up to 9 get a
        // leading zero: a raw 8 becomes 9 and prints as M09, while a raw 10 becomes 11 and prints
        // as M11.
        int month = calendar.get(Calendar.MONTH) + 1;// 月
        // WEEK_OF_MONTH depends on the locale's first day of the week and its minimal days in the
        // first week, so the same day can yield different week numbers under different locales.
        int weekday = calendar.get(Calendar.WEEK_OF_MONTH);// 第几个周
        // month小于10，前缀补“0”
        return "Y" + year + "M" + (month > 9 ? "" : "0") + month + "W" + weekday;
    }

    /**
     * 发送http请求到USCC.<br>
     *
     * @return
     */
    @Deprecated
    @SdkInternal
    public static String sendData(JSONObject json) {
        // try-with-resources closes the client whether the request succeeds or throws; only
        // IOException is caught, so runtime exceptions still reach the caller.
        try (CloseableHttpClient http = HttpClients.createDefault()) {
            String url = "https://api.license-vendor.example/api/genuineCheck.do";
            // 创建Post请求
            HttpPost post = new HttpPost(url);
            // 设置ContentType
            post.setHeader("Content-type", "application/x-www-form-urlencoded");
            // Both headers are fixed for every request, and the content type matches the
            // form-encoded entity attached below.
            post.setHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
            JSONObject jObject = new JSONObject();
            jObject.put("req", json);
            // 设置参数
            List<NameValuePair> params = new ArrayList<>();
            // The payload goes out as a single form field named req that holds the JSON text,
            // URL-encoded as UTF-8.
            params.add(new BasicNameValuePair("req", json.toJSONString()));
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params, "UTF-8");
            post.setEntity(formEntity);
            // 执行post请求
            HttpResponse response = http.execute(post);
            // A response without an entity leaves the result as the empty string, which is also
            // the value returned after an IOException, so both cases look the same to the caller.
            HttpEntity resEntity = response.getEntity();
            String responseStr = "";
            if (resEntity != null) {
                // EntityUtils uses UTF-8 only when the response declares no charset of its own.
                responseStr = EntityUtils.toString(resEntity, "UTF-8");
            }
            // 释放连接
            post.releaseConnection();
            return responseStr;
        } catch (IOException e) {
            // Logs the stack trace, then control falls through to the final return of the empty
            // string.
            logger.error("LicenseServiceHelper.sendData error.", e);
        }
        return "";
    }

    /**
     * 获取http请求的头
     *
     * @return
     */
    public static Map<String, String> getHttpRequestJsonHeader() {
        // A new HashMap is built on each call, so callers can add entries without affecting one
        // another; it holds just the single Content-type entry, with text/html and utf-8.
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-type", "text/html;charset=utf-8");
        return header;
    }


    /**
     * 提交分配信息
     *
     * @param userId           用户Id
     * @param bizAppAndObjInfo Map<string,List<string>>
     *                         key:应用编码
     *                         value:实体编码列表
     *                         Map内容:返回分配信息,成功与否
     */
    public static Map<String, Object> addUserLicGroupByBizAppAndBizObj(Long userId,
            Map<String, List<String>> bizAppAndObjInfo) {
        // The app-code-to-entity-list map is passed through untouched, and the map the service
        // returns comes back unchanged.
        ILicenseService licenseService = getService();
        return licenseService.addUserLicGroupByBizAppAndBizObj(userId, bizAppAndObjInfo);
    }

    /**
     * 提交多个用户的分配信息
     *
     * @param userIds          用户Id列表
     * @param bizAppAndObjInfo Map<string,List<string>>
     *                         key:应用编码
     *                         value:实体编码列表
     *                         Map内容:返回分配信息,成功与否
     */
    public static Map<String, Object> addUsersLicGroupByBizAppAndBizObj(List<Long> userIds,
        Map<String, List<String>> bizAppAndObjInfo) {
        // The whole id list and the single app-to-entity map are sent together in one service
        // call.
        ILicenseService licenseService = getService();
        return licenseService.addUsersLicGroupByBizAppAndBizObj(userIds, bizAppAndObjInfo);
    }

    /**
     * 移除用户许可组
     *
     * @param userId  用户Id
     * @param groupId 组Id
     * @return
     */
    public static boolean removeUserLicGroupById(Long userId, Set<Long> groupId) {
        ILicenseService licenseService = getService();
        return licenseService.removeUserLicGroupById(userId, groupId);
    }

    /**
     * 移除用户许可组
     *
     * @param userId   用户Id
     * @param groupNum 组编码
     * @return
     */
    public static boolean removeUserLicGroupByNum(Long userId, Set<String> groupNum) {
        // Id-based and number-based removal are separate service calls; either way the boolean is
        // the service's result unchanged.
        ILicenseService licenseService = getService();
        return licenseService.removeUserLicGroupByNum(userId, groupNum);
    }

    /**
     * 清理和用户相关的所有功能权限
     *
     * @param userId
     */
    public static boolean clearUserLicGroup(Long userId) {
        ILicenseService licenseService = getService();
        return licenseService.clearUserLicGroup(userId);
    }

    /**
     * 通过组获取totalcount
     *
     * @param groupId
     * @return
     */
    public static int getTotalNumber(Object groupId) {
        // This and getTotalNumberNoUpdateCache differ only in which service method answers; any
        // cache refresh is decided on the service side.
        ILicenseService licenseService = getService();
        return licenseService.getTotalNumber(groupId);
    }

    /**
     * 通过组获取总数量，不刷新缓存
     *
     * @param groupId
     * @return
     */
    public static int getTotalNumberNoUpdateCache(Object groupId) {
        ILicenseService licenseService = getService();
        return licenseService.getTotalNumberNoUpdateCache(groupId);
    }

    /**
     * 通过组获取剩余的数量
     *
     * @param groupId
     * @return
     */
    public static int getRemainNumber(Object groupId) {
        ILicenseService licenseService = getService();
        return licenseService.getRemainNumber(groupId);
    }

    /**
     * 根据业务应用判断是否在lic中设置,返回功能编码<br>
     * Description: 根据业务应用是否在lic中设置,或者说lic中是否有同名许可单元
     *
     * @param appId
     * @return
     */
    public static String checkAppInLicenseCtrl(String appId) {
        ILicenseService licenseService = getService();
        return licenseService.checkAppInLicenseCtrl(appId);
    }

    /**
     * 是否临时许可
     *
     * @return
     */
    public static boolean isTemporaryLicense() {
        ILicenseService licenseService = getService();
        return licenseService.isTemporaryLicense();
    }

    /**
     * 是否太空版
     *
     * @return
     */
    public static boolean isCosmic() {
        ILicenseService licenseService = getService();
        return licenseService.isCosmic();
    }

    /**
     * 获取产品版本.否则返回系统版本
     *
     * @return
     */
    public static String getProductVersion() {
        ILicenseService licenseService = getService();
        return licenseService.getProductVersion();
    }

    /**
     * 判断用户是否有指定的功能权限<br>
     * 1确定应用属于哪个功能组<br>
     * 2确定人员是否在功能组里面<br>
     *
     * @param userId
     * @return
     */
    public static LicenseCheckResult checkLicenseRight(Long userId, String bizAppId, String entityTypeId) {
        // Arguments go to the service in the order user, app, entity type; both lookup steps
        // described above run inside the service.
        ILicenseService licenseService = getService();
        return licenseService.checkLicenseRight(userId, bizAppId, entityTypeId);
    }

    /**
     * 其他实体权限
     *
     * @param formShowParameter
     * @param ret
     */
    public static void checkLicenseRight(FormShowParameter formShowParameter, Map<String, Object> ret) {
        // Returns nothing, so any outcome reaches the caller only through the ret map it supplies.
        ILicenseService licenseService = getService();
        licenseService.checkLicenseRight(formShowParameter, ret);
    }


    /**
     * 获取授权模式类型
     *
     * @return
     */
    public static int getModeType() {
        ILicenseService licenseService = getService();
        return licenseService.getModeType();
    }

    /**
     * 获取公有云类型
     * @return
     */
    public static String getPubTenantType() {
        ILicenseService service = getService();
        return service.getPubTenantType();
    }

    /**
     * 获取可用的应用信息
     * @return
     */
    public static Set<String> getAvailableApps() {
        ILicenseService service = getService();
        return service.getAvailableApps();
    }

    /**
     * 获取许可类型
     * @return
     */
    public static String getLicenseType() {
        ILicenseService service = getService();
        return service.getLicenseType();
    }

    /**
     * 获取模块功能组
     * @return
     */
    public static Set<String> getLicenseModules() {
        ILicenseService service = getService();
        return service.getLicenseModules();
    }

    /**
     * 检验模块
     * @param bizAppId
     * @return
     */
    public static LicenseCheckResult checkLicenseModules(String bizAppId) {
        ILicenseService service = getService();
        return service.checkLicenseModules(bizAppId);
    }

    /**
     * 获取pim组到期日期
     * @param groupId  组ID
     * @return
     */
    public static Date getExpireDateByGroup(Long groupId){
        ILicenseService service = getService();
        return service.getExpireDateByGroup(groupId);
    }
    /**
     * 获取pim组正式版时间以及临时版到期日期
     * @param groupId  组ID
     * @return  key:start 正式版时间  expire:到期时间 (发布版时，表示临时版到期时间)
     */
    public static Map<String,Date> getGroupTimeRange(Long groupId){
        ILicenseService service = getService();
        // The map comes straight from the service; no default is added here for a missing start or
        // expire key.
        return service.getGroupTimeRange(groupId);
    }
    /**
     * 是否采用单组织管理结构
     * @return
     */
    public static boolean isSingleOrgManageMode(){
        ILicenseService service = getService();
        return service.isSingleOrgManageMode();
    }

    /**
     *  新增功能权限
     * @param userIds
     * @param groupIds
     * @param legalPersonID
     * @return
     */
    public static List<LicenseError> addUserGroupById(Set<Long> userIds, Set<Long> groupIds, Long legalPersonID) {
        ILicenseService service = getService();
        // The service's LicenseError list is returned as is; nothing is filtered or merged here.
        return service.addUserGroupById(userIds, groupIds, legalPersonID);
    }

    /**
     *  删除功能权限
     * @param userIds
     * @param groupIds
     * @param legalPersonID
     * @return
     */
    public static List<LicenseError> deleteUserGroupById(Set<Long> userIds, Set<Long> groupIds, Long legalPersonID) {
        ILicenseService service = getService();
        return service.deleteUserGroupById(userIds, groupIds, legalPersonID);
    }

    /**
     * 获取License组被使用数量
     * @param groupId
     * @return
     */
    public static Integer getUsedQuantityByGroup(Long groupId){
        ILicenseService service = getService();
        // The single id is wrapped in an immutable one-element list and sent through the batch
        // lookup.
        final Map<Long, Integer> result = service.getUsedQuantityByGroups(Collections.singletonList(groupId));
        // A null or empty map yields 0. A non-empty map is read by the id, so a result of {7=3}
        // for id 7 returns 3, while a result of {8=1} for id 7 returns null rather than 0.
        if (result != null && !result.isEmpty()) {
            return result.get(groupId);
        }
        return 0;
    }
    /**
     * 获取License组被使用数量
     * @param groupIds
     * @return
     */
    public static Map<Long, Integer> getUsedQuantityByGroups(List<Long> groupIds){
        ILicenseService service = getService();
        return service.getUsedQuantityByGroups(groupIds);
    }
    /**
     *  获取功能组对应prodinst
     * @param groupNumber
     * @return
     */
    public static List<Map<String, String>> getProdInfosByGroup(String groupNumber) {
        ILicenseService service = getService();
        return service.getProdInfosByGroup(groupNumber);
    }

    /**
     * 是否ISV实体
     * ISV实体：某个正式版实体所在工程属于ISV工程；且当前实体是临时版实体，且平台带有外接key
     * @param entityTypeId
     * @return
     */
    public static boolean isIsv(String entityTypeId){
        ILicenseService service = getService();
        return service.isIsv(entityTypeId);
    }
    /**
     *  获取功能组prodinst订阅信息
     * @param groupIds
     * @return
     */
    public static Map<Long, LicenseGroupInfo> getSubscribedGroupInfo(List<Long> groupIds){
        ILicenseService service = getService();
        return service.getSubscribedGroupInfo(groupIds);
    }

    /**
     * 创建提示表单
     * @param title 表单标题
     * @param details 提示内容
     * @return FormShowParameter
     */
    public static FormShowParameter buildNoticeFormShowParameter(String title, List<String> details) {
        ILicenseService service = getService();
        // Returns the FormShowParameter built by the service from the title and detail lines; no
        // form is opened here.
        return service.buildNoticeFormShowParameter(title, details);
    }
}
