/*
 * Shared checks and helpers for Git/SVN features: a permission chain, a file-extension whitelist
 * and a gzip text encoding. checkPermission runs checkDevportal, checkParameter and
 * checkProParameter in order and stops at the first failure. That failure writes success false and
 * a localized description into the caller's map; passing checks write nothing. compress and
 * unCompress form a pair: compress prefixes its output with the COMPRESS marker, and unCompress
 * decodes only strings that start with it.
 */
package kd.bos.servicehelper.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * <p>
 * git/svn公共工具类
 * </p>
 */
public class VersionManageUtil {
	private static final String BIZAPPID = "83bfebc800003dac";
	private static final String ENTITY_NUMBER = "bos_devportal_bizapplist";
	private static final String PERITEM_ID = "47150e89000000ac";
	private static final String SUCCESS = "success";
	private static final String DESCRIPTION = "description";
	private static final String BOS_SERVICEHELPER = "bos-servicehelper";
	/**
	 * Prefix that marks compressed text; unCompress returns strings without it unchanged.
	 */
	private static final String COMPRESS = "&#compress#&";
	private static Log log = LogFactory.getLog(VersionManageUtil.class);
	/**
	 * Lowercase extensions accepted by checkFileType; List.contains compares case-sensitively, so
	 * "a.DYM" is rejected.
	 */
	private static List<String> allowedFileTypes = new ArrayList<>();

	static {
		allowedFileTypes.add("dym");
		allowedFileTypes.add("dymx");
		allowedFileTypes.add("app");
		allowedFileTypes.add("appx");
		allowedFileTypes.add("cld");
		allowedFileTypes.add("cldx");
		allowedFileTypes.add("ks");
		allowedFileTypes.add("cr");
		allowedFileTypes.add("crx");
		allowedFileTypes.add("wb");
		allowedFileTypes.add("wbx");
		allowedFileTypes.add("pdm");
		allowedFileTypes.add("xml");
		allowedFileTypes.add("kpdm");
		allowedFileTypes.add("sql");
	}

	/**
	 * 权限校验
	 * @param result 结果
	 * @param isGit 是否Git
	 */
	public static void checkPermission(Map<String, Object> result, boolean isGit) {
		// Later checks run only after earlier ones pass, so the description always names the first
		// failure.
		if (!checkDevportal(result)) {
			return ;
		}
		if (!checkParameter(result, isGit)) {
			return ;
		}
		checkProParameter(result);
	}

	/**
	 * 校验是否有开发平台权限
	 * @param result 校验结果
	 * @return 标识
	 */
	private static boolean checkDevportal(Map<String, Object> result) {
		long userId = RequestContext.get().getCurrUserId();
		// Tests the user against a fixed app, entity and permission item.
		boolean permission = PermissionServiceHelper.checkPermission(userId, BIZAPPID, ENTITY_NUMBER, PERITEM_ID);
		if (!permission) {
			result.put(SUCCESS, false);
			result.put(DESCRIPTION, ResManager.loadKDString("无开发平台查询权限，请联系管理员。",
					"VersionManageUtil_0", BOS_SERVICEHELPER, new Object[0]));
			return false;
		}
		return true;
	}

	/**
	 * 校验全局参数
	 * @param result 校验结果
	 * @param isGit 是否Git
	 * @return 标识
	 */
	private static boolean checkParameter(Map<String, Object> result, boolean isGit) {
		String codeManageType = DevportalCommonUtil.getCodeManageType();
		// "none" is matched ignoring case, but "git" and "svn" must match exactly; e.g. "GIT" with
		// isGit true passes this test, then fails with the Git message.
		if (StringUtils.equalsIgnoreCase("none", codeManageType)) {
			result.put(SUCCESS, false);
			result.put(DESCRIPTION, ResManager.loadKDString("当前不是开发环境，无法使用Git/SVN。",
					"VersionManageUtil_1", BOS_SERVICEHELPER, new Object[0]));
			return false;
		}
		if (isGit && !StringUtils.equals("git", codeManageType)) {
			result.put(SUCCESS, false);
			result.put(DESCRIPTION, ResManager.loadKDString("当前环境没有开启Git，无法使用Git功能。",
					"VersionManageUtil_4", BOS_SERVICEHELPER, new Object[0]));
			return false;
		}
		if (!isGit && !StringUtils.equals("svn", codeManageType)) {
			result.put(SUCCESS, false);
			result.put(DESCRIPTION, ResManager.loadKDString("当前环境没有开启SVN，无法使用SVN功能。",
					"VersionManageUtil_5", BOS_SERVICEHELPER, new Object[0]));
			return false;
		}
		return true;
	}

	/**
	 * 生产环境校验
	 * @param result 校验结果
	 * @return 标识
	 */
	private static boolean checkProParameter(Map<String, Object> result) {
		if (isProduct()) {
			result.put(SUCCESS, false);
			result.put(DESCRIPTION, ResManager.loadKDString("生产环境，无法使用Git/SVN。",
					"VersionManageUtil_2", BOS_SERVICEHELPER, new Object[0]));
			return false;
		}
		return true;
	}

	/**
	 * 文件类型校验
	 * @param fileName 文件名称
	 * @param map 校验结果
	 * @return 标识
	 */
	public static boolean checkFileType(String fileName, Map<String, Object> map) {
		if (StringUtils.isBlank(fileName)) {
			return true;
		}
		if (!fileName.contains(".")) {
			map.put(SUCCESS, false);
			map.put(DESCRIPTION, ResManager.loadKDString("文件类型不在白名单范围，不允许上传。",
					"VersionManageUtil_3", BOS_SERVICEHELPER, new Object[0]));
			return false;
		}
		// Split with limit -1 keeps trailing empty parts: "name." yields "" and fails, while
		// "a.b.dym" yields "dym". trim removes surrounding spaces first.
		String[] split = fileName.trim().split("\\.", -1);
		String fileType = split[split.length - 1];
		if (!allowedFileTypes.contains(fileType)) {
			map.put(SUCCESS, false);
			map.put(DESCRIPTION, ResManager.loadKDString("文件类型不在白名单范围，不允许上传。",
					"VersionManageUtil_3", BOS_SERVICEHELPER, new Object[0]));
			return false;
		}
		return true;
	}

	/**
	 * 判断当前环境
	 * @return 是否生产环境
	 */
	private static boolean isProduct() {
		String tenantCode = RequestContext.get().getTenantCode();
		// The property key is the tenant code plus "_env.type"; only the exact value "prod"
		// counts, and an unset or blank property means not production.
		String tenantEnvType = System.getProperty(tenantCode + "_env.type");
		if (StringUtils.isNotBlank(tenantEnvType)) {
			return "prod".equals(tenantEnvType);
		}
		return false;
	}

	/**
	 * 压缩并返回工具
	 * @param str 要压缩的字符串
	 * @return 处理后的字符串
	 */
	public static String compress(String str) {
		// Blank input comes back without the marker, so unCompress also passes it through
		// unchanged.
		if (StringUtils.isBlank(str)) {
			return str;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(out);
			gzip.write(str.getBytes("UTF-8"));
			// close finishes the gzip stream and writes its trailer; reading out before it would
			// give incomplete data.
			gzip.close();
			// ISO-8859-1 maps each byte value 0 to 255 to one char, so unCompress recovers the
			// exact bytes with getBytes("ISO-8859-1").
			return COMPRESS + out.toString("ISO-8859-1");
		} catch (IOException e) {
			log.error(e);
			return str;
		}
	}

	/**
	 * 解压返回工具
	 * @param str 解压的字符串
	 * @return 处理后的字符串
	 */
	public static String unCompress(String str) {
		if (null == str || str.length() <= 0 || !str.startsWith(COMPRESS)) {
			return str;
		}
		try {
			// replaceFirst takes a regex; the marker holds no regex metacharacters, so it is
			// removed literally.
			str = str.replaceFirst(COMPRESS, "");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ByteArrayInputStream in = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
			GZIPInputStream gzip = new GZIPInputStream(in);
			byte[] buffer = new byte[256];
			int n = 0;
			// read returns -1 at end of stream; data is copied in chunks of up to 256 bytes.
			while ((n = gzip.read(buffer)) >= 0) {
				out.write(buffer, 0, n);
			}
			// Decodes as UTF-8, matching the encoding used by compress.
			return out.toString("UTF-8");
		} catch (IOException e) {
			log.error(e);
			// str was reassigned above, so on failure the text with the marker removed is returned
			// and the error logged.
			return str;
		}
	}
}
