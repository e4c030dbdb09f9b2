/*
 * Records and queries form locks kept in the bos_app_locking entity, where each row ties a form
 * number to its app, business unit and the account that locked it. lockForm builds such a row from
 * the form metadata, the app's function packet and the app record, storing the current user name
 * as the account. The lookup and delete methods match rows by form number, so they depend on that
 * number rather than the form id. getLockForms joins the lock rows of one app and unit onto a JSON
 * form list. The other helpers resolve app records, function packets, users and isolation apps by
 * id.
 */
package kd.bos.servicehelper.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.devportal.AppFunctionPacketElement;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class GitLockAppUtil {
    private GitLockAppUtil() { }
    private static final String BIZAPPNUMBER = "bizappnumber";
    private static final String BOS_APP_LOCKING = "bos_app_locking";
    private static final String BOS_DEVPORTAL_BIZAPP = "bos_devportal_bizapp";
    private static final String BOS_FORMMETA = "bos_formmeta";
    private static final String NUMBER = "number";
    private static final String FORMNUMBER = "formnumber";
    /**
     * Resolves the form id to its number through the cached form metadata, then checks for a lock
     * row with that number; an unknown id gives false rather than an error.
     */
    public static boolean isLockFormById(String formId){
        QFilter qFilter = new QFilter("id", QCP.equals, formId);
        QFilter[] qFilters = new QFilter[]{qFilter};
        DynamicObject formMeta = BusinessDataServiceHelper.loadSingleFromCache(BOS_FORMMETA, qFilters);
        if(formMeta == null ){
            return false;
        }
        String number = formMeta.getString(NUMBER);
        QFilter numberFilter = new QFilter(FORMNUMBER, QCP.equals, number);
        QFilter[] numberFilters = new QFilter[]{numberFilter};
        return QueryServiceHelper.exists(BOS_APP_LOCKING, numberFilters);

    }
    public static boolean isLockFormByNumber(String formNumber){
        QFilter qFilter = new QFilter(FORMNUMBER, QCP.equals, formNumber);
        QFilter[] qFilters = new QFilter[]{qFilter};
        return QueryServiceHelper.exists(BOS_APP_LOCKING, qFilters);
    }
    /**
     * Returns the account stored on the matching lock row, which lockForm fills with the locking
     * user's name, or null when the form has no lock row.
     */
    public static String getLockInfo(String formNumber){
        String field = "account, accounttype";
        QFilter qFilter = new QFilter(FORMNUMBER, QCP.equals, formNumber);
        QFilter[] qFilters = new QFilter[]{qFilter};
        DynamicObject appInfo = BusinessDataServiceHelper.loadSingleFromCache(BOS_APP_LOCKING, field, qFilters);
        if(appInfo == null ){
            return null;
        }
        return appInfo.getString("account");
    }
    /**
     * Removes every lock row carrying this form number, so duplicate rows for one form all go at
     * once.
     */
    public static void deleteLockInfo(String formNumber){
        QFilter qFilter = new QFilter(FORMNUMBER, QCP.equals, formNumber);
        QFilter[] qFilters = new QFilter[]{qFilter};
        DeleteServiceHelper.delete(BOS_APP_LOCKING,qFilters);
    }

    /**
     * The app is looked up by number, not id, after resolving the number from the id; the result
     * is null when no app record has that number.
     */
    public static DynamicObject getAppInfo(String bizAppId){
        String bizAppNumber = BizAppServiceHelp.getAppNumByAppId(bizAppId);
        QFilter qFilter = new QFilter(NUMBER, QCP.equals, bizAppNumber);
        QFilter[] qFilters = new QFilter[]{qFilter};
        return BusinessDataServiceHelper.loadSingleFromCache(BOS_DEVPORTAL_BIZAPP, qFilters);
    }
    /**
     * Only the first isolation record found for the user is read, and each of its isolationapp
     * entries adds the id of its referenced app when that app is not null; no record gives an
     * empty set.
     */
    public static Set<String> getCqBizApps(Long userId,String accountType){
        QFilter accountFilter = new QFilter("account", QCP.equals, userId);
        QFilter[] qFilters = new QFilter[]{accountFilter};
        Set<String> set = new HashSet<>(16);
        DynamicObject[] apps = BusinessDataServiceHelper.load("bos_app_isolation", "isolationapp", qFilters);
        if(apps.length > 0 ){
            DynamicObjectCollection isolations = (DynamicObjectCollection) apps[0].get("isolationapp");
            for (DynamicObject isolation : isolations) {
                DynamicObject app = (DynamicObject) isolation.get("fbasedataid");
                if(app != null ){
                    String bizAppId = (String) app.get("id");
                    set.add(bizAppId);
                }
            }
        }
        return set;
    }
    /**
     * Returns the user's name, or null when no user record has this id.
     */
    public static String getCqUser(Long userId){
        QFilter qFilter = new QFilter("id", QCP.equals, userId);
        QFilter[] qFilters = new QFilter[]{qFilter};
        DynamicObject user = BusinessDataServiceHelper.loadSingleFromCache("bos_user", qFilters);
        if(user == null ){
            return null;
        }
        return user.getString("name");
    }


    /**
     * 获取加锁表单
     */
    public static JSONArray getLockForms(String bizAppId,String unitId,JSONArray formList){
        String bizAppNumber = BizAppServiceHelp.getAppNumByAppId(bizAppId);
        // With the dev_form_lock parameter on, every form is tagged with account type "sys"; with
        // it off, the type stays null.
        boolean dev_form_lock = (boolean)GitPermissionUtil.getParameter("dev_form_lock");
        String type = null;
        if(dev_form_lock){
            type = "sys";
        }
        QFilter appFilter = new QFilter(BIZAPPNUMBER, QCP.equals, bizAppNumber);
        QFilter unitFilter = new QFilter("unitid", QCP.equals, unitId);
        QFilter[] qFilters = new QFilter[]{appFilter,unitFilter};
        // Lock rows are read for this app and business unit only, then reduced to a set of their
        // form numbers.
        Map<Object, DynamicObject> forms = BusinessDataServiceHelper.loadFromCache(BOS_APP_LOCKING,FORMNUMBER, qFilters);
        Iterator<Map.Entry<Object, DynamicObject>> iterator = forms.entrySet().iterator();
        Set<String> lockedForms = new HashSet<>(10);
        while (iterator.hasNext()){
            Map.Entry<Object, DynamicObject> next = iterator.next();
            DynamicObject value = next.getValue();
            String formnumber = value.getString(FORMNUMBER);
            lockedForms.add(formnumber);
        }
        for (Object item : formList) {
            JSONObject form = (JSONObject) item;
            // add returns true only when the number was absent, and the remove undoes that
            // insertion so later forms see the original set; such forms get locking 1, forms
            // already in the set get locking 2. With locked numbers {A}, form A gets 2 and form B
            // gets 1. The list is changed in place and returned.
            if(lockedForms.add(form.getString(NUMBER))){
                lockedForms.remove(form.getString(NUMBER));
                form.put("accountType",type);
                form.put("locking",1);
            }else{
                form.put("accountType",type);
                form.put("locking",2);
            }
        }
        return formList;
    }

    /**
     * Saves a lock row for the form whose metadata primary key is bizId, with account type "sys",
     * the current user name as account and the current time. The unit name comes from the matching
     * function packet and stays null when none matches. Nothing is saved or shown when the app
     * record is missing; after the save a tip naming the form number goes to the plugin's view.
     */
    public static void lockForm(String bizAppId, String bizUnitId, String bizId, AbstractFormPlugin plugin){
        String type = "sys";
        String userName = RequestContext.get().getUserName();
        DynamicObject formMeta = BusinessDataServiceHelper.loadSingleFromCache(bizId, BOS_FORMMETA);
        String formNumber = formMeta.getString(NUMBER);
        String formName = formMeta.getString("name");
        String bizUnitName = null;
        AppFunctionPacketElement packet = getFunctionById(bizAppId, bizUnitId);
        if(packet != null ){
            bizUnitName = packet.getName().getLocaleValue();
        }
        DynamicObject bizAppInfo = GitLockAppUtil.getAppInfo(bizAppId);
        if(bizAppInfo == null ){
            return;
        }
        DynamicObject appInfo = BusinessDataServiceHelper.newDynamicObject(BOS_APP_LOCKING);
        appInfo.set(FORMNUMBER,formNumber);
        appInfo.set("formname",formName);
        appInfo.set("unitid",bizUnitId);
        appInfo.set("unitname",bizUnitName);
        appInfo.set(BIZAPPNUMBER,bizAppInfo.getString(NUMBER));
        appInfo.set("bizappname",bizAppInfo.getString("name"));
        appInfo.set("accounttype",type);
        appInfo.set("account",userName);
        appInfo.set("createtime",new Date());
        DynamicObject[] lockAppInfo = new DynamicObject[]{appInfo};
        SaveServiceHelper.save(lockAppInfo);
        String info = String.format(ResManager.loadKDString("已将%s锁定", "GitLockAppUtil_2", "bos-servicehelper"), formNumber);
        plugin.getView().showTipNotification(ResManager.loadKDString(info, "GitLockAppUtil_0", "GitLockAppUtil_1"));
    }

    /**
     * Scans the app's cached function packets in order and returns the first whose id equals
     * unitId, or null when none matches.
     */
    public static AppFunctionPacketElement getFunctionById(String bizAppId,String unitId){
        AppMetadata metadata = AppMetaServiceHelper.loadAppMetadataFromCacheById(bizAppId, false);
        List<AppFunctionPacketElement> packets = metadata.getAppFunctionPackets();
        for (AppFunctionPacketElement element : packets) {
            String id = element.getId();
            if(StringUtils.equals(unitId,id)){
                return element;
            }
        }
        return null;
    }
}
