/*
 * Static facade for development-IDE checks: app permissions per user, form locks, lock and
 * permission verification, and OEM detection. Each public method resolves IDevService through
 * getDevVerifyService and forwards its arguments and result unchanged. Nothing is cached and no
 * state is shared, so the methods can be called in any order.
 */
package kd.bos.servicehelper.devportal;

import java.util.Map;
import java.util.Set;

import kd.bos.devportal.api.IDevService;
import kd.bos.service.ServiceFactory;

/**
 * 开发IDE辅助类
 */
public class DevVerifyServiceHelper {

	/**
	 * 获取用户有权限的应用ID</br>
	 * @param userId  用户ID
	 * @return appIdSet
	 */
	public static Set<String> getPermissionAppByUser(Long userId) {
		IDevService devService = getDevVerifyService();
		// The set comes straight from the service and is not copied here.
		return devService.getPermissionAppByUser(userId);
	}

	/**
	 * 标识表单是否锁定
	 * @param formNumber
	 * @return
	 */
	public static boolean isLockFormByNumber(String formNumber) {

		IDevService devService = getDevVerifyService();
		return devService.isLockFormByNumber(formNumber);
	}

	/**
	 * 标识所有锁定的表单
	 * @return
	 */
	public static Set<String> getAllLockForm() {
		
		IDevService devService = getDevVerifyService();
		return devService.getAllLockForm();
	}

	/**
	 * 获取锁定信息
	 * @param formNumber
	 * @return
	 */
	public static String getLockInfo(String formNumber) {
		IDevService devService = getDevVerifyService();
		return devService.getLockInfo(formNumber);
	}

	/**
	 * 删除锁定
	 * @param formNumber
	 */
	public static void deleteLock(String formNumber) {
		
		IDevService devService = getDevVerifyService();
		// Nothing is returned, so callers cannot tell from this call whether a lock existed.
		devService.deleteLock(formNumber);
	}

	/**
	 * 验证锁定
	 * @param item
	 * @param bizNumber
	 * @return
	 */
	public static Map<String, Object> verifyLock(String item, String bizNumber) {
		
		IDevService devService = getDevVerifyService();
		// The map's keys and values are defined by the service and passed through as is.
		return devService.verifyLock(item, bizNumber);
	}
	/**
	 * 验证权限
	 * @param item
	 * @param bizAppId
	 * @return
	 */
	public static boolean verifyPermission(String item, String bizAppId) {
		IDevService devService = getDevVerifyService();
		return devService.verifyPermission(item, bizAppId);
		
	}
	
	/**
	 * OEM环境
	 * 
	 * @return true标识OEM环境；false标识非OEM环境
	 */
	public static boolean isOEMEnv() {
		IDevService devService = getDevVerifyService();
		return devService.isOEMEnv();
	}

	/**
	 * Every public method gets its service here, so changing how it is resolved changes them all.
	 */
	private static IDevService getDevVerifyService() {
		return ServiceFactory.getService(IDevService.class);
	}


}
