/*
 * Exposes business-cloud lookups as static, script-callable helpers. The four lookups by cloud ID,
 * app ID or form ID, or of all clouds, each resolve a BizCloudService and return its DynamicObject
 * or collection unchanged. getIsvByCloudId instead reads the isv field of a cached
 * bos_devportal_bizcloud record. No state is shared between calls.
 */
package kd.bos.servicehelper.devportal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.devportal.api.BizCloudService;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
@KSObject
public class BizCloudServiceHelp {

    @KSMethod
    public static DynamicObject getBizCloudByID(String cloudID) {
        BizCloudService bizCloudService = getBizCloudService();
        return bizCloudService.getBizCloudByID(cloudID);
    }

    @KSMethod
    public static DynamicObject getBizCloudByAppID(String appID) {
        BizCloudService bizCloudService = getBizCloudService();
        return bizCloudService.getBizCloudByAppID(appID);
    }

    @KSMethod
    public static DynamicObject getBizCloudByFormID(String formID) {
        BizCloudService bizCloudService = getBizCloudService();
        return bizCloudService.getBizCloudByFormID(formID);
    }

    @KSMethod
    public static DynamicObjectCollection getAllBizClouds() {
        BizCloudService bizCloudService = getBizCloudService();
        return bizCloudService.getAllBizClouds();
    }

    /**
     * The service is resolved again on each call and never kept in a field, so each lookup sees
     * whatever ServiceFactory currently provides.
     */
    private static BizCloudService getBizCloudService() {
        return ServiceFactory.getService(BizCloudService.class);
    }
    @KSMethod
    public static String getIsvByCloudId(String bizCloudId) {

        // Loads only the isv property of the record whose key is bizCloudId, going through the
        // cache rather than the service.
        DynamicObject obj = BusinessDataServiceHelper.loadSingleFromCache(bizCloudId, "bos_devportal_bizcloud", "isv");
        // Stays null when no record matches, so callers must handle a null ISV.
        String isv = null;
        if (obj != null) {
            isv = obj.getString("isv");
        }
        return isv;
    }

}
