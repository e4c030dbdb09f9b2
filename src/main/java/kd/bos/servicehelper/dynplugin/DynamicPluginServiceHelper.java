package kd.bos.servicehelper.dynplugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mservice.result.ApiResult;
import kd.bos.service.ServiceFactory;
import kd.bos.service.dynplugin.DynPlugin;
import kd.bos.service.dynplugin.DynPluginBind;
import kd.bos.service.dynplugin.DynamicPluginService;

/**
 * A helper class for the dynamic plugin service
 *
 */
public class DynamicPluginServiceHelper {

	/**
	 * Filled lazily by getDynamicPluginService and kept for the rest of the class's life. Read it
	 * only through that method, because it stays null until the first lookup.
	 */
	private static DynamicPluginService dynamicPluginService;
	
	
	private static DynamicPluginService getDynamicPluginService() {

		// A null lookup result is not remembered, so the next call tries ServiceFactory again.
		if (dynamicPluginService == null) {

			dynamicPluginService = ServiceFactory.getService(DynamicPluginService.class);
		}

		return dynamicPluginService;
	}
	
	/**
	 * Read out dynamic plugin binding information
	 * 
	 * @param dynPluginBind
	 *      dynamic plug-in binding
	 * @return dynamic plugin bind list
	 */
	public static List<DynamicObject> loadDynPluginBind(DynPluginBind dynPluginBind) {

		// Passes null as the plugin condition, so only the binding supplies query conditions.
		return loadDynPluginBind(null, dynPluginBind);
	}
	
	/**
	 * Get the dynamic plugin binding information according to the conditions
	 * 
	 * @param dynPlugin
	 *      dynamic plugin
	 * @param dynPluginBind
	 *      dynamic plugin binding
	 * @return dynamic plugin bind list
	 */
	public static List<DynamicObject> loadDynPluginBind(DynPlugin dynPlugin, DynPluginBind dynPluginBind) {
		
		return getDynamicPluginService().loadDynPluginBind(dynPlugin, dynPluginBind);
	}
	
	/**
	 * Save dynamic plugin
	 * 
	 * @param dynPlugin
	 * @return result of the save
	 */
	public static ApiResult saveDynPlugin(DynPlugin dynPlugin) {
		return getDynamicPluginService().saveDynPlugin(dynPlugin);
		
	}
	
	/**
	 * Update dynamic plugin
	 * 
	 * @param dynPlugin
	 * @return result of the update
	 */
	public static ApiResult updateDynPlugin(DynPlugin dynPlugin) {
		return getDynamicPluginService().updateDynPlugin(dynPlugin);
	}
	
	/**
	 * Delete dynamic plugin
	 * 
	 * @param dynPluginId
	 *      dynamic plugin primary key
	 * @return result of the deletion
	 */
	public static ApiResult deleteDynPlugin(long dynPluginId) {
		// The id is a primitive long, so a null key can never reach the service.
		return getDynamicPluginService().deleteDynPlugin(dynPluginId);
	}
	
	/**
	 * Get the dynamic plugin according to the conditions
	 *
	 * @param dynPlugin
	 *      dynamic plugin
	 * @return dynamic plugin list
	 */
	public static List<Object> loadDynPluginID(DynPlugin dynPlugin) {
		return getDynamicPluginService().loadDynPluginID(dynPlugin);
	}

	/**
	 * Save dynamic plugin binding
	 * 
	 * @param dynPluginBind
	 *      dynamic plugin binding
	 * @return result of the save
	 */
	public static ApiResult saveDynPluginBind(DynPluginBind dynPluginBind) {
		return getDynamicPluginService().saveDynPluginBind(dynPluginBind);
	}
	
	/**
	 * Update dynamic plugin binding
	 * 
	 * @param dynPluginbind
	 *      dynamic plugin binding
	 * @return result of the update
	 */
	public static ApiResult updateDynPluginBind(DynPluginBind dynPluginbind) {
		return getDynamicPluginService().updateDynPluginBind(dynPluginbind);
	}
	
	/**
	 * Delete dynamic plugin binding
	 * 
	 * @param dynPluginBindId
	 *      dynamic plugin binding primary key
	 * @return result of the deletion
	 */
	public static ApiResult deleteDynPluginBind(long dynPluginBindId) {
		return getDynamicPluginService().deleteDynPluginBind(dynPluginBindId);
	}
	
	/**
	 * Get the dynamic plugin binding  according to the conditions
	 * 
	 * @param dynPluginbind
	 *      dynamic plugin binding
	 * @return dynamic plugin binding list
	 */
	public static List<Object> loadDynPluginBindID(DynPluginBind dynPluginbind) {
		
		return getDynamicPluginService().loadDynPluginBindID(dynPluginbind);
	}
	
	/**
	 * Enable or disable dynamic plugin binding
	 * 
	 * @param dynPluginbindId
	 *      dynamic plugin binding primary key
	 * @param enable
	 *      dynamic plugin binding enable
	 * @return result of the change
	 */
	public static ApiResult enableDynPluginBind(long dynPluginbindId, boolean enable) {
		
		// The flag is forwarded as given: true enables the binding and false disables it.
		return getDynamicPluginService().enableDynPluginBind(dynPluginbindId, enable);
	}

}
