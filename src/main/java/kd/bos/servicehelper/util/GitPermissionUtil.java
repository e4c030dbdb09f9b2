/*
 * Decides whether the current user may perform a developer-platform action on an app or form. It
 * returns a map whose "success" key holds the verdict and, on refusal, whose "message" key holds a
 * localized reason. verifyPermission and verifyLock are the entry points. Each first reads a
 * switch from the cached app parameters through getParameter and passes at once when that switch
 * is off. verifyPermission then routes by type to checkApp or checkForm, which resolve an app id
 * from the request JSON and test it against the user's set from GitLockAppUtil.getCqBizApps;
 * verifyLock resolves a form number and compares the lock holder's name with the current user's
 * name.
 */
package kd.bos.servicehelper.util;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.param.AppParam;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.query.QFilter;
import kd.bos.param.service.IParameterHelperService;
import kd.bos.service.ServiceSvcFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.BizCloudServiceHelp;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * <p>
 * git权限校验
 * </p>
 */
public class GitPermissionUtil {
    private static final String BOS_SERVICEHELPER = "bos-servicehelper";
    /**
     * Every result map built here sets SUCCESS; MESSAGE is set only when the verdict is false.
     */
    private static final String SUCCESS = "success";
    private static final String MESSAGE = "message";

    /**
     * 表单权限校验
     * @param arg 入参对象
     * @return result
     */
    private static Map<String, Object> checkForm(JSONObject arg, String itemId) {
        Map<String, Object> result = null;
        long userId = RequestContext.get().getCurrUserId();
        String app;
        // The JSON key that holds the app id depends on the item: "importpage" and "fastinherit"
        // read "appid", every other item reads "bizappid".
        if (StringUtils.equals("importpage", itemId) || StringUtils.equals("fastinherit", itemId)) {
            app = arg.getString("appid");
        } else {
            app = arg.getString("bizappid");
        }
        // For "gitoperate" the JSON value is replaced by the app of the form metadata whose id is
        // arg's "id". If no such form exists, app becomes null and the check passes below.
        if (StringUtils.equals("gitoperate", itemId)) {
            String bizId = arg.getString("id");
            app = getBizAppId(bizId);
        }
        result = new HashMap<String, Object>();
        // With no app id there is nothing to test, so the action is allowed.
        if (app == null) {
            result.put(SUCCESS, true);
            return result;
        }
        Set<String> bizApps = GitLockAppUtil.getCqBizApps(userId, "sys");
        // Set.add returns true only when app was not already present, so refusal happens exactly
        // when the app is absent from the returned set; e.g. set {A, B} with app C gives add true
        // and success false.
        if (bizApps.add(app)) {
            String message = ResManager.loadKDString("抱歉，您没有开发平台上该应用的权限，请联系管理员。",
                "GitPermissionUtil_0", BOS_SERVICEHELPER, new Object[0]);
            result.put(SUCCESS, false);
            result.put(MESSAGE, message);
            return result;
        }
        result.put(SUCCESS, true);
        return result;
    }

    /**
     * 应用权限校验
     * @param arg 入参对象
     * @return result
     */
    private static Map<String, Object> checkApp(JSONObject arg, String itemId) {
        Map<String, Object> result = null;
        long userId = RequestContext.get().getCurrUserId();
        // "ADDNEW" and "VIEW" pass without any app lookup; the comparison is case-sensitive.
        if (StringUtils.equals("ADDNEW", itemId) || StringUtils.equals("VIEW", itemId)) {
            result = new HashMap<String, Object>();
            result.put(SUCCESS, true);
            return result;
        }
        String bizAppId = arg.getString("bizappid");
        if (bizAppId == null) {
            result = new HashMap<String, Object>();
            result.put(SUCCESS, true);
            return result;
        }
        Set<String> bizApps = GitLockAppUtil.getCqBizApps(userId, "sys");
        // Same membership test as checkForm: add returning true means the app was not in the
        // user's set, so the user is refused.
        if (bizApps.add(bizAppId)) {
            result = new HashMap<String, Object>();
            String message = ResManager.loadKDString("抱歉，您没有开发平台上该应用的权限，请联系管理员。",
                "GitPermissionUtil_0", BOS_SERVICEHELPER, new Object[0]);
            result.put(SUCCESS, false);
            result.put(MESSAGE, message);
            return result;
        }
        result = new HashMap<String, Object>();
        result.put(SUCCESS, true);
        return result;
    }

    /**
     * 获取参数值
     * @param item 参数key
     * @return Object
     */
    public static Object getParameter(String item) {
        // Returns the stored value, or Boolean false when the map or the key is missing, so the
        // Boolean casts in the callers see false for an unset parameter.
        Map<String, Object> args = getSystem();
        if (args != null && args.get(item) != null) {
            return args.get(item);
        }
        return false;
    }

    /**
     * 获取参数，缓存中获取
     * @return 缓存参数
     */
    private static Map<String, Object> getSystem() {
        // Reads the parameters of a fixed app at the parameter root org, with a fixed view type,
        // from the parameter cache.
        AppParam param = new AppParam();
        param.setAppId("83bfebc800003dac");
        long rootOrgId = ((IParameterHelperService) ServiceSvcFactory.getService(IParameterHelperService.class)).getParamRootOrgId();
        param.setOrgId(rootOrgId);
        param.setViewType("15");
        return SystemParamServiceHelper.loadAppParameterFromCache(param);
    }

    /**
     * 权限校验
     * @param arg 入参
     * @param item 来源
     * @param type 类型
     * @return 校验结果
     */
    public static Map<String, Object> verifyPermission(JSONObject arg, String item, String type) {
        Map<String, Object> result = null;
        long userId = RequestContext.get().getCurrUserId();
        // An unset parameter reads as false, in which case the test below lets every request pass.
        boolean dev_permission = (Boolean) getParameter("dev_permission");
        boolean adminUser = PermissionServiceHelper.isAdminUser(userId);
        boolean superUser = PermissionServiceHelper.isSuperUser(userId);
        // Checks apply only when dev_permission is true and the user is neither admin nor super
        // user; e.g. dev_permission true and admin true gives success true without reading arg.
        if (!(dev_permission && !adminUser && !superUser)) {
            result = new HashMap<>();
            result.put(SUCCESS, true);
            return result;
        }
        // Any type other than "app", null included, goes to the form check.
        if (StringUtils.equals("app", type)) {
            return checkApp(arg, item);
        } else {
            return checkForm(arg, item);
        }
    }

    /**
     * 锁定校验
     * @param arg 入参
     * @param itemId 来源
     * @return 校验结果
     */
    public static Map<String, Object> verifyLock(JSONObject arg, String itemId) {
        Map<String, Object> result = null;
        boolean dev_form_lock = (Boolean) getParameter("dev_form_lock");
        if (!dev_form_lock) {
            result = new HashMap<>();
            result.put(SUCCESS, true);
            return result;
        }
        // These four items pass without consulting any lock.
        if (StringUtils.equals("addnewunit", itemId) || StringUtils.equals("addnewpage", itemId) ||
            StringUtils.equals("importpage", itemId) || StringUtils.equals("fastinherit", itemId)) {
            result = new HashMap<>();
            result.put(SUCCESS, true);
            return result;
        } else {
            String bizNumber = arg.getString("biznumber");
            // For "gitoperate" the form number is looked up from metadata by arg's "id",
            // overriding "biznumber".
            if (StringUtils.equals("gitoperate", itemId)) {
                String bizId = arg.getString("id");
                bizNumber = MetadataDao.getNumberById(bizId);
            }
            String userName = RequestContext.get().getUserName();
            // No form number means no lock to test, so the action is allowed.
            if (bizNumber == null) {
                result = new HashMap<>();
                result.put(SUCCESS, true);
                return result;
            }
            if (GitLockAppUtil.isLockFormByNumber(bizNumber)) {
                result = new HashMap<>();
                String lockUserName = GitLockAppUtil.getLockInfo(bizNumber);
                // The lock holder may still proceed; e.g. a page locked by userA passes for userA
                // and fails for userB.
                if (StringUtils.equals(userName, lockUserName)) {
                    result.put(SUCCESS, true);
                    return result;
                } else {
                    // The lock holder's name fills the %s placeholder of the localized text.
                    String message = String.format(ResManager.loadKDString(
                        "该页面已被“%s”锁定。", "GitPermissionUtil_3",
                        BOS_SERVICEHELPER, new Object[0]), lockUserName);
                    result.put(SUCCESS, false);
                    result.put(MESSAGE, message);
                    return result;
                }
            }
            result = new HashMap<>();
            result.put(SUCCESS, true);
            return result;
        }
    }

    /**
     * 根据表单id获取所属应用id
     * @param bizId 表单id
     * @return 应用id
     */
    public static String getBizAppId(String bizId) {
        // Loads the form metadata by id through the cache; returns null when no form has that id.
        QFilter qFilter = new QFilter("id", "=", bizId);
        QFilter[] qFilters = {qFilter};
        DynamicObject formMeta = BusinessDataServiceHelper.loadSingleFromCache("bos_formmeta", qFilters);
        if (formMeta == null) {
            return null;
        }
        return formMeta.getString("bizappid");
    }

    /**
     * 根据应用标识id获取领域云标识
     * @param appId 应用标识
     * @return 领域云标识
     */
    public static String getCloudByApp(String appId) {
        // Returns the "id" field of the cloud object found for the app, or null when none is
        // found.
        DynamicObject cloud = BizCloudServiceHelp.getBizCloudByAppID(appId);
        if (cloud == null) {
            return null;
        }
        return (String) cloud.get("id");
    }
}
