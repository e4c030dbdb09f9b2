/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.devportal.api;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/** The clouds (bos_devportal_bizcloud) and which app or form belongs to which. */
public interface BizCloudService {
    DynamicObject getBizCloudByID(String cloudID);

    DynamicObject getBizCloudByAppID(String appID);

    DynamicObject getBizCloudByFormID(String formID);

    DynamicObjectCollection getAllBizClouds();
}
