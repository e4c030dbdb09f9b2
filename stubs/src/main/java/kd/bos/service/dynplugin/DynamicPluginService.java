/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.service.dynplugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mservice.result.ApiResult;

public interface DynamicPluginService {
    List<DynamicObject> loadDynPluginBind(DynPlugin dynPlugin, DynPluginBind dynPluginBind);

    ApiResult saveDynPlugin(DynPlugin dynPlugin);

    ApiResult updateDynPlugin(DynPlugin dynPlugin);

    ApiResult deleteDynPlugin(long dynPluginId);

    List<Object> loadDynPluginID(DynPlugin dynPlugin);

    ApiResult saveDynPluginBind(DynPluginBind dynPluginBind);

    ApiResult updateDynPluginBind(DynPluginBind dynPluginBind);

    ApiResult deleteDynPluginBind(long dynPluginBindId);

    List<Object> loadDynPluginBindID(DynPluginBind dynPluginBind);

    ApiResult enableDynPluginBind(long dynPluginBindId, boolean enable);
}
