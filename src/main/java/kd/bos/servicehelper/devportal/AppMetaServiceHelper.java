/*
 * Reads, converts, saves and deletes business-app metadata: an AppMetadata holding an app element,
 * menus and function packets, paired with DynamicObject form records of the bizapp, menu and unit
 * entity types. Form records come in through getAppMetadata and the convert and update helpers.
 * They are merged into metadata loaded by AppReader and then passed to save, which checks the
 * developer id before AppWriter persists the app and clears the user app cache. Reads go through
 * loadAppMetadataById, which for design-time loads of apps with a parent marks each element by
 * diffing against the parent, or through loadAppMetadataFromCacheById, which keeps runtime XML in
 * the MetadataDao app cache. Every method is static, and the class holds no mutable state.
 */
package kd.bos.servicehelper.devportal;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.config.EnvConfigurationUtil;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.devportal.api.BizAppService;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.devportal.AppFunctionPacketElement;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.entity.pureplatform.PurePlatformBlackList;
import kd.bos.isv.ISVService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.deploy.DeployFile;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.devportal.AppReader;
import kd.bos.metadata.devportal.AppRuntimeMeta;
import kd.bos.metadata.devportal.AppTemplate;
import kd.bos.metadata.devportal.AppWriter;
import kd.bos.metadata.devportal.DifferenceOperationParseUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.HttpClientUtils;
import kd.bos.util.JSONUtils;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
@KSObject
public class AppMetaServiceHelper {
	private static final Log log = LogFactory.getLog(AppMetaServiceHelper.class);

	/**
	 * Entity type names used to dispatch on DynamicObjectType.getName(); every comparison against
	 * them is case-insensitive.
	 */
	private static final String BOS_DEVPORTAL_BIZAPP = "bos_devportal_bizapp";
	private static final String BOS_DEVP_MENUMETADATA = "bos_devp_menumetadata";
	private static final String BOS_DEVPORTAL_MENU = "bos_devportal_menu";
	private static final String SIMPLE_NUMBER = "simpleNumber";
	private static final String NUMBER = "number";
	private static final String VISIBLE = "visible";
	/**
	 * Key of the human-readable text in every result map these helpers return, next to the
	 * "success" Boolean.
	 */
	private static final String MESSAGE = "message";
	private static final String BOS_DEVP_METADATAUNIT = "bos_devp_metadataunit";
	private static final String BOS_DEVPORTAL_BIZUNIT = "bos_devportal_bizunit";
	private static final String PARENTID = "parentid";
	private static final String SUCCESS = "success！";
	private static final String OPENTTYPE = "openttype";
	private static final String SUCCESS1 = "success";
	/**
	 * Biz cloud id that exempts an app from the developer-id check in save, compared
	 * case-insensitively by isNoCodeApp.
	 */
	private static final String NOCODE_CLOUD_ID = "2HGKCE94QELW";

	/**
	 * Looks the service up through ServiceFactory on every call; nothing is cached here.
	 */
	private static BizAppService getBizAppService() {
		return ServiceFactory.getService(BizAppService.class);
	}

	/**
	 * Returns the developer (isv) id as reported by BizAppService; CreateBlankAppMetadata stamps
	 * every new metadata with it.
	 */
	@KSMethod
	public static String getDeveloperInfo() {
		BizAppService bizAppService = getBizAppService();
		return bizAppService.getIsv();
	}
	
	/**
	 * Posts {"accountId": ...} as JSON to the management server given by the system property
	 * mc.server.url and returns data.svnurl from the reply. Null is returned when the reply is
	 * empty, its errorcode is not 100, it has no data, or the request throws IOException, which is
	 * logged.
	 */
	public static String getSvnUrl() {
		String host = System.getProperty("mc.server.url");
		String accountId = CacheKeyUtil.getAcctId();
		
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		
		Map<String, Object> map = new HashMap<>();
		map.put("accountId", accountId);
		
		String result = null;
		try {
			String param = JSONUtils.toString(map);
			result = HttpClientUtils.postjson(host + "/login/getsvnurl", headers, param);
			
			JSONObject response = (JSONObject) JSONObject.parse(result);
			if (response != null) {
				// All three checks must pass before the URL is read; any other reply shape falls
				// through to the final null.
				if (response.getIntValue("errorcode") == 100) {
					if (response.get("data") != null) {
						return response.getJSONObject("data").getString("svnurl");
					}
				}
			}
		} catch (IOException e) {
			log.error(e);
			return null;
		}

		return null;
	}
	
	public static String getIsvByApp(AppMetadata metadata) {
		return metadata.getIsv();
	}
	
	/**
	 * Loads only the isv field of the app record through the cache; the result is null when no
	 * record exists for the id.
	 */
	public static String getIsvByAppId(String bizAppId) {
		DynamicObject obj = BusinessDataServiceHelper.loadSingleFromCache(bizAppId, BOS_DEVPORTAL_BIZAPP, "isv");
		String isv = null;
		if (obj != null) {
			isv = obj.getString("isv");
		}
		
		return isv;
	}
	
	/**
	 * Starts from AppTemplate's blank metadata, then gives it a freshly generated id and the
	 * current developer id; getAppMetadata may replace that id with the record's own.
	 */
	public static AppMetadata CreateBlankAppMetadata() {
		AppTemplate template = new AppTemplate();
		AppMetadata metadata = template.CreateBlankAppMetadata();
		String id = DBServiceHelper.genStringId();
		metadata.setIsv(getDeveloperInfo());
		metadata.setId(id);
		
		return metadata;
	}
	
	/**
	 * Blank menu with a generated id; updateAppMetadata creates one when an incoming record
	 * matches no existing menu.
	 */
	public static AppMenuElement CreateBlankAppMenuElement() {
		AppMenuElement appMenuElement = new AppMenuElement();
		String id = DBServiceHelper.genStringId();
		appMenuElement.setId(id);
		return appMenuElement;
	}
	
	/**
	 * Blank function packet with a generated id, used the same way as CreateBlankAppMenuElement.
	 */
	public static AppFunctionPacketElement CreateBlankAppFunctionPacketElement() {
		AppFunctionPacketElement appFunctionPacketElement = new AppFunctionPacketElement();
		String id = DBServiceHelper.genStringId();
		appFunctionPacketElement.setId(id);
		return appFunctionPacketElement;
	}
	
	/**
	 * Order of the array matters: child records are merged only after a bizapp record has produced
	 * metadata, so children before the first bizapp are skipped, and each later bizapp record
	 * starts over. Example: [menu1, bizapp, menu2] gives metadata holding menu2 but not menu1.
	 * Records of other types are ignored, and a null array gives null.
	 */
	public static AppMetadata convertDynamicObjectsToAppMetadata(DynamicObject[] objects) {
		AppMetadata metadata = null;
		if (objects != null) {
			for (int i = 0; i < objects.length; i++) {
				DynamicObject obj = objects[i];
				String typeName = obj.getDynamicObjectType().getName();
				if (BOS_DEVPORTAL_BIZAPP.equalsIgnoreCase(typeName)) {
					// Each bizapp record replaces the metadata built so far, including any
					// children already merged into it.
					metadata = getAppMetadata(obj);
				} else if (metadata != null) {
					if (BOS_DEVP_MENUMETADATA.equalsIgnoreCase(typeName) || BOS_DEVPORTAL_MENU.equalsIgnoreCase(typeName)
							|| BOS_DEVP_METADATAUNIT.equalsIgnoreCase(typeName)
							|| BOS_DEVPORTAL_BIZUNIT.equalsIgnoreCase(typeName)) {
						updateAppMetadata(obj, metadata);
					}
				}
			}
		}
		return metadata;
	}
	
	/**
	 * Builds AppMetadata from a bizapp form record. If the record's id already exists with a
	 * non-blank stored metadata column, that stored design-time metadata is the base, and
	 * initGenerateMetadata turns false so parent menus are not copied over it. Otherwise the blank
	 * metadata is filled field by field. A record without an id gets the blank's generated id
	 * written back, so record and metadata share one id. A null record returns the blank metadata
	 * untouched.
	 */
	public static AppMetadata getAppMetadata(DynamicObject appObject) {
		AppMetadata metadata = CreateBlankAppMetadata();
		if (appObject != null) {
			String id = appObject.getString("id");
			boolean initGenerateMetadata = true;
			if (StringUtils.isNotBlank(id)) {
				metadata.setId(id);
				if (QueryServiceHelper.exists(BOS_DEVPORTAL_BIZAPP, id)) {
					DynamicObject obj = BusinessDataServiceHelper.loadSingle(id, BOS_DEVPORTAL_BIZAPP);
					if (StringUtils.isNotBlank(obj.getString("metadata"))) {
						metadata = loadAppMetadataById(id, false);
						initGenerateMetadata = false;
					}
				}
			} else {
				// Writing the id back lets the caller save this same record later without creating
				// a second id.
				appObject.set("id", metadata.getId());
			}
			// Reached only when loadAppMetadataById failed or found nothing for an existing id;
			// the whole conversion then yields null.
			if (null == metadata) {
				return null;
			}
			String parentId = appObject.getString("parentId");
			// The same rule holds for every text field below: a whitespace-only value becomes "",
			// a null stays null, and other values pass through unchanged.
			if (parentId != null && parentId.trim().length() == 0) {
				parentId = "";
			}
			metadata.setParentId(parentId);

			String masterId = appObject.getString("masterId");
			if (masterId != null && masterId.trim().length() == 0) {
				masterId = "";
			}
			metadata.setMasterId(masterId);
			// A blank type falls back to dev type "0".
			String type = appObject.getString("type");
			if (StringUtils.isNotBlank(type)) {
				metadata.setDevType(type);
			} else {
				metadata.setDevType("0");
			}
			// For a new type "2" app with a parent, the parent's menus and function packets are
			// set on this metadata. This happens only when no stored metadata was loaded above, so
			// existing edits are not overwritten.
			if ("2".equalsIgnoreCase(type) && StringUtils.isNotBlank(parentId) && initGenerateMetadata) {
				AppMetadata baseMetadata = loadAppMetadataById(parentId, false);
				if (baseMetadata != null) {
					metadata.setAppMenus(baseMetadata.getAppMenus());
					metadata.setAppFunctionPackets(baseMetadata.getAppFunctionPackets());
				}
			}
			// An explicit inheritPath on the record wins. Otherwise it is the parent's path plus
			// the parent id, comma-joined. Example: the parent path "A" with parent "B" gives
			// "A,B", and a parent with no path gives "B". Any exception here, such as a failed
			// parent load, falls back to the parent id alone.
			try {
				String inheritPath = appObject.getString("inheritPath");
				if (StringUtils.isBlank(inheritPath)) {
					DynamicObject parentObj = BusinessDataServiceHelper.loadSingle(parentId, BOS_DEVPORTAL_BIZAPP);
					String parentInheritPath = parentObj.getString("inheritPath");
					if (StringUtils.isNotBlank(parentInheritPath)) {
						inheritPath = parentInheritPath + "," + parentId;
					} else {
						inheritPath = parentId;
					}
				}
				if (inheritPath != null && inheritPath.trim().length() == 0) {
					inheritPath = "";
				}
				metadata.setInheritPath(inheritPath);
			} catch (Exception e) {
				String inheritPath = parentId;
				metadata.setInheritPath(inheritPath);
			}
			LocaleString name = LocaleString.fromMap(appObject.getLocaleString("name"));
			metadata.setName(name);
			// The integer sequence is narrowed to short, so values outside the short range wrap.
			short seq = (short) appObject.getInt("sequence");
			metadata.getAppElement().setSeq(seq);
			// The cloud id comes from the referenced bizcloud record, not from a plain id field.
			String bizCloudID = appObject.getDynamicObject("bizcloud").getString("id");
			metadata.setBizCloudID(bizCloudID);
			String number = appObject.getString(NUMBER);
			metadata.setNumber(number);
			metadata.getAppElement().setNumber(number);
			String simpleNumber = appObject.getString(SIMPLE_NUMBER);
			if (simpleNumber != null && simpleNumber.trim().length() == 0) {
				simpleNumber = "";
			}
			metadata.getAppElement().setSimpleNumber(simpleNumber);
			// Boolean flags are kept on the app element as the strings "1" and "0";
			// convertAppMetadataToDynamicAppObject parses them back with Integer.parseInt.
			Boolean visible = appObject.getBoolean(VISIBLE);
			metadata.getAppElement().setVisible(visible ? "1" : "0");
			String version = appObject.getString("version");
			metadata.getAppElement().setVersion(version);
			String deployStatus = appObject.getString("deployStatus");
			metadata.getAppElement().setDeployStatus(deployStatus);
			LocaleString description = LocaleString.fromMap(appObject.getLocaleString("description"));
			metadata.getAppElement().setDescription(description);
			String backImage = appObject.getString("backImage");
			if (backImage != null && backImage.trim().length() == 0) {
				backImage = "";
			}
			metadata.getAppElement().setBackImage(backImage);
			String image = appObject.getString("image");
			if (image != null && image.trim().length() == 0) {
				image = "";
			}
			metadata.getAppElement().setImage(image);
			String helpURL = appObject.getString("helpURL");
			if (helpURL != null && helpURL.trim().length() == 0) {
				helpURL = "";
			}
			metadata.getAppElement().setHelpURL(helpURL);
			String mainFormType = appObject.getString("mainFormType");
			if (mainFormType != null && mainFormType.trim().length() == 0) {
				mainFormType = "";
			}
			metadata.getAppElement().setMainFormType(mainFormType);
			String mainFormID = appObject.getString("mainFormID");
			if (mainFormID != null && mainFormID.trim().length() == 0) {
				mainFormID = "";
			}
			metadata.getAppElement().setMainFormID(mainFormID);
			// The main form number is not read from the record but resolved from mainFormID
			// through MetadataDao.
			metadata.getAppElement().setMainFormNumber(MetadataDao.getNumberById(mainFormID));
			String mainFormName = appObject.getString("mainFormName");
			if (mainFormName != null && mainFormName.trim().length() == 0) {
				mainFormName = "";
			}
			metadata.getAppElement().setMainFormName(mainFormName);
			String homeURL = appObject.getString("homeURL");
			if (homeURL != null && homeURL.trim().length() == 0) {
				homeURL = "";
			}
			metadata.getAppElement().setHomeURL(homeURL);
			String dependency = appObject.getString("dependency");
			if (dependency != null && dependency.trim().length() == 0) {
				dependency = "";
			}
			metadata.getAppElement().setDependency(dependency);

			String dependencyID = appObject.getString("dependencyID");
			if (dependencyID != null && dependencyID.trim().length() == 0) {
				dependencyID = "";
			}
			metadata.getAppElement().setDependencyID(dependencyID);

			String dbRoute = appObject.getString("dbRoute");
			if (dbRoute != null && dbRoute.trim().length() == 0) {
				dbRoute = "";
			}
			metadata.getAppElement().setDbRoute(dbRoute);

			// The record key spelled "openTType" holds the open type.
			String openType = appObject.getString("openTType");
			if (openType != null && openType.trim().length() == 0) {
				openType = "";
			}
			metadata.getAppElement().setOpenType(openType);

			Boolean allUserApp = appObject.getBoolean("allUserApp");
			metadata.getAppElement().setAllUserApp(allUserApp ? "1" : "0");

			String label = appObject.getString("label");
			if (label != null && label.trim().length() == 0) {
				label = "";
			}
			metadata.getAppElement().setLabel(label);
			String userType = appObject.getString("userType");
			metadata.getAppElement().setUserType(userType);

			// The industry id is set only when an industry is referenced. The ref app id is
			// considered only inside that case and only when its key is non-blank. The industry
			// key is cast to Long and the ref app key to String.
			DynamicObject industryObj = appObject.getDynamicObject("industry");
			DynamicObject refappObj = appObject.getDynamicObject("refapp");
			if (industryObj != null) {
				metadata.setIndustryId((Long) industryObj.getPkValue());
				if (refappObj != null) {
					String refAppId = (String) refappObj.getPkValue();
					if (StringUtils.isNotBlank(refAppId)) {
						metadata.getAppElement().setRefAppId(refAppId);
					}
				}
			}
			// orgFunc is read in its own try block, so a failure there is logged and the rest of
			// the metadata is still returned.
			try {
				String orgFunc = appObject.getString("orgFunc");
				if (orgFunc != null && orgFunc.trim().length() == 0) {
					orgFunc = "";
				}
				metadata.getAppElement().setOrgFunc(orgFunc);
			} catch (Exception e) {
				log.error(e);
			}
		}
		return metadata;
	}

	/**
	 * Copies a menu form record into an AppMenuElement and reports the outcome in a map with
	 * "success" and MESSAGE. For the id, the record's id wins. Failing that, the element's id is
	 * written back into the record. If neither is set, a failure map is returned and nothing is
	 * copied.
	 */
	public static Map<String, Object> convertDynamicObjectToAppMenuElement(DynamicObject obj,
			AppMenuElement appMenuElement) {
		Map<String, Object> map = new HashMap<String, Object>();

		if (appMenuElement == null || obj == null) {
			map.put("success", Boolean.FALSE);
			map.put(MESSAGE, ResManager.loadKDString("AppMenuElement和DynamicObject对象都不可为null!",
					"AppMetaServiceHelper_0", "bos-servicehelper", new Object[0]));
			return map;
		}

		String id = obj.getString("id");
		if (StringUtils.isNotBlank(id)) {
			appMenuElement.setId(id);
		} else if (StringUtils.isNotBlank(appMenuElement.getId())) {
			obj.set("id", appMenuElement.getId());
		} else {
			map.put("success", Boolean.FALSE);
			map.put(MESSAGE, ResManager.loadKDString("未给AppMenuElement对象指定Id!", "AppMetaServiceHelper_1",
					"bos-servicehelper", new Object[0]));
			return map;
		}

		// Sequence is narrowed to short, as for the app element.
		int seq = obj.getInt("seq");
		appMenuElement.setSeq((short) seq);

		LocaleString name = LocaleString.fromMap(obj.getLocaleString("name"));
		appMenuElement.setName(name);

		String number = obj.getString(NUMBER);
		appMenuElement.setNumber(number);
		LocaleString description = LocaleString.fromMap(obj.getLocaleString("description"));
		appMenuElement.setDescription(description);

		Boolean visible = obj.getBoolean(VISIBLE);
		appMenuElement.setVisible(visible ? "1" : "0");

		String simpleNumber = obj.getString(SIMPLE_NUMBER);
		if (simpleNumber != null && simpleNumber.trim().length() == 0) {
			simpleNumber = "";
		}
		appMenuElement.setSimpleNumber(simpleNumber);

		String icon = obj.getString("icon");
		if (icon != null && icon.trim().length() == 0) {
			icon = "";
		}
		appMenuElement.setIcon(icon);

		String iconAct = obj.getString("iconAct");
		if (iconAct != null && iconAct.trim().length() == 0) {
			iconAct = "";
		}
		appMenuElement.setIconAct(iconAct);

		String iconShortcut = obj.getString("shortcutentrance");
		if (iconShortcut != null && iconShortcut.trim().length() == 0) {
			iconShortcut = "";
		}
		appMenuElement.setIconShortcut(iconShortcut);
		String formId = obj.getString("formId");
		if (formId != null && formId.trim().length() == 0) {
			formId = "";
		}
		appMenuElement.setFormId(formId);
		String formName = obj.getString("formName");
		if (formName != null && formName.trim().length() == 0) {
			formName = "";
		}
		appMenuElement.setFormName(formName);
		String parameter = obj.getString("parameter");
		if (parameter != null && parameter.trim().length() == 0) {
			parameter = "";
		}
		appMenuElement.setParameter(parameter);
		String parameterType = obj.getString("parameterType");
		if (parameterType != null && parameterType.trim().length() == 0) {
			parameterType = "";
		}
		appMenuElement.setParameterType(parameterType);
		String openType = obj.getString(OPENTTYPE);
		if (openType != null && openType.trim().length() == 0) {
			openType = "";
		}
		appMenuElement.setOpenType(openType);
		String permission = obj.getString("permission");
		if (permission != null && permission.trim().length() == 0) {
			permission = "";
		}
		appMenuElement.setPermission(permission);
		// The parentid property may hold a referenced menu record or a raw value, and the id is
		// taken from whichever it is. The default " " is turned into "" by the blank rule below.
		// Example: a null parent fails isNotBlank, stays " " and is stored as "".
		Object parent = obj.get(PARENTID);
		String parentId = " ";
		if (StringUtils.isNotBlank(parent)) {
			if (parent instanceof DynamicObject) {
				parentId = ((DynamicObject) parent).getString("id");
			} else {
				parentId = parent.toString();
			}
		}
		if (parentId != null && parentId.trim().length() == 0) {
			parentId = "";
		}
		appMenuElement.setParentId(parentId);

		String vectorImage = obj.getString("vectorvalue");
		if (vectorImage != null && vectorImage.trim().length() == 0) {
			vectorImage = "";
		}
		appMenuElement.setVectorImage(vectorImage);
		// The success message is the fixed SUCCESS text rather than a localized string.
		map.put("success", Boolean.TRUE);
		map.put(MESSAGE, SUCCESS);
		return map;
	}

	/**
	 * Writes an AppMenuElement back onto a menu record. It fails unless both objects are non-null
	 * and the element has a non-blank id. The visible string must parse as an integer ("1" or
	 * "0"), or Integer.parseInt throws.
	 */
	public static Map<String, Object> convertAppMenuElementToDynamicObject(AppMenuElement appMenuElement,
			DynamicObject obj, AppMetadata metadata) {
		Map<String, Object> map = new HashMap<String, Object>();

		if (appMenuElement == null || obj == null || StringUtils.isBlank(appMenuElement.getId())) {
			map.put("success", Boolean.FALSE);
			map.put(MESSAGE, ResManager.loadKDString("AppMenuElement和DynamicObject对象不可为null!",
					"AppMetaServiceHelper_2", "bos-servicehelper", new Object[0]));
			return map;
		}

		obj.set("id", appMenuElement.getId());

		obj.set("seq", appMenuElement.getSeq());

		obj.set("name", appMenuElement.getName());

		obj.set(NUMBER, appMenuElement.getNumber());
		obj.set("description", appMenuElement.getDescription());

		obj.set(VISIBLE, Integer.parseInt(appMenuElement.getVisible()));

		obj.set(SIMPLE_NUMBER, appMenuElement.getSimpleNumber());

		obj.set("icon", appMenuElement.getIcon());

		obj.set("iconAct", appMenuElement.getIconAct());

		obj.set("shortcutentrance", appMenuElement.getIconShortcut());
		obj.set("formId", appMenuElement.getFormId());
		obj.set("formName", appMenuElement.getFormName());
		obj.set("parameter", appMenuElement.getParameter());
		obj.set("parameterType", appMenuElement.getParameterType());
		obj.set(OPENTTYPE, appMenuElement.getOpenType());
		obj.set("permission", appMenuElement.getPermission());
		// When metadata is given, the parent menu is looked up by id in getMapMenus and converted
		// recursively into a fresh bos_devportal_menu record, so the whole ancestor chain is
		// rebuilt. Example: C under B under A gives C.parentid = record B, whose parentid = record
		// A. Without metadata only the raw parent id string is stored. A blank parent id leaves
		// parentid untouched.
		String parentId = appMenuElement.getParentId();
		if (StringUtils.isNotBlank(parentId)) {
			if (metadata != null) {
				AppMenuElement menu = metadata.getMapMenus().get(parentId);
				DynamicObject menuObject = BusinessDataServiceHelper.newDynamicObject(BOS_DEVPORTAL_MENU);
				convertAppMenuElementToDynamicObject(menu, menuObject, metadata);
				obj.set(PARENTID, menuObject);
			} else {
				obj.set(PARENTID, parentId);
			}
		}

		obj.set("vectorvalue", appMenuElement.getVectorImage());
		map.put("success", Boolean.TRUE);
		map.put(MESSAGE, SUCCESS);
		return map;
	}

	/**
	 * Copies a unit form record into an AppFunctionPacketElement, resolving the id the same way as
	 * the menu conversion: record id first, then the element id written back, else failure. isleaf
	 * becomes "1" or "0", and the parent unit id and name come from parentunitid and parentunit.
	 */
	public static Map<String, Object> convertDynamicObjectToAppFunctionPacketElement(DynamicObject obj,
			AppFunctionPacketElement appFunctionPacketElement) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (appFunctionPacketElement == null) {
			map.put("success", Boolean.FALSE);
			map.put(MESSAGE, ResManager.loadKDString("AppFunctionPacketElement对象不可为null!",
					"AppMetaServiceHelper_3", "bos-servicehelper", new Object[0]));
			return map;
		}
		String id = obj.getString("id");
		if (StringUtils.isNotBlank(id)) {
			appFunctionPacketElement.setId(id);
		} else if (StringUtils.isNotBlank(appFunctionPacketElement.getId())) {
			obj.set("id", appFunctionPacketElement.getId());
		} else {
			map.put("success", Boolean.FALSE);
			map.put(MESSAGE, ResManager.loadKDString("未给AppFunctionPacketElement对象指定Id!",
					"AppMetaServiceHelper_4", "bos-servicehelper", new Object[0]));
			return map;
		}

		int seq = obj.getInt("seq");
		appFunctionPacketElement.setSeq((short) seq);

		LocaleString name = LocaleString.fromMap(obj.getLocaleString("name"));
		appFunctionPacketElement.setName(name);

		String number = obj.getString(NUMBER);
		appFunctionPacketElement.setNumber(number);
		LocaleString description = LocaleString.fromMap(obj.getLocaleString("description"));
		appFunctionPacketElement.setDescription(description);

		String type = obj.getString("type");
		if (type != null && type.trim().length() == 0) {
			type = "";
		}
		appFunctionPacketElement.setType(type);
		Boolean leaf = obj.getBoolean("isleaf");
		appFunctionPacketElement.setLeaf(leaf ? "1" : "0");
		String parentId = obj.getString("parentunitid");
		if (parentId != null && parentId.trim().length() == 0) {
			parentId = "";
		}
		appFunctionPacketElement.setParentId(parentId);
		String parentName = obj.getString("parentunit");
		if (parentName != null && parentName.trim().length() == 0) {
			parentName = "";
		}
		appFunctionPacketElement.setParentName(parentName);

		map.put("success", Boolean.TRUE);
		map.put(MESSAGE, SUCCESS);
		return map;
	}

	/**
	 * Reverse of the packet conversion. It needs non-null objects and a non-blank element id, and
	 * the leaf string must parse as an integer.
	 */
	public static Map<String, Object> convertAppFunctionPacketElementToDynamicObject(
			AppFunctionPacketElement appFunctionPacketElement, DynamicObject obj) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (appFunctionPacketElement == null || obj == null || StringUtils.isBlank(appFunctionPacketElement.getId())) {
			map.put("success", Boolean.FALSE);
			map.put(MESSAGE, ResManager.loadKDString("AppFunctionPacketElement和DynamicObject对象不可为null!",
					"AppMetaServiceHelper_5", "bos-servicehelper", new Object[0]));
			return map;
		}

		obj.set("id", appFunctionPacketElement.getId());

		obj.set("seq", appFunctionPacketElement.getSeq());

		obj.set("name", appFunctionPacketElement.getName());

		obj.set(NUMBER, appFunctionPacketElement.getNumber());
		obj.set("description", appFunctionPacketElement.getDescription());

		obj.set("type", appFunctionPacketElement.getType());
		obj.set("isleaf", Integer.parseInt(appFunctionPacketElement.getLeaf()));
		obj.set("parentunitid", appFunctionPacketElement.getParentId());
		obj.set("parentunit", appFunctionPacketElement.getParentName());
		map.put("success", Boolean.TRUE);
		map.put(MESSAGE, SUCCESS);
		return map;
	}

	/**
	 * Accepts either an app id or an app number. Non-blank input of at most 10 characters is first
	 * resolved as a number through AppReader.getAppIdByNumber and used as-is when no id is found.
	 * Longer input is tried as an id first and resolved as a number only when that load returns
	 * null.
	 */
	@KSMethod
	public static AppMetadata loadAppMetadataFromCacheById(String bizAppId, boolean runtime) {
		if(StringUtils.isNotBlank(bizAppId) && bizAppId.length() <= 10) {
			String realId = AppReader.getAppIdByNumber(bizAppId);
			if(StringUtils.isNotBlank(realId)) {
				bizAppId = realId;
			}
			return loadAppMetadataFromCacheByBizAppId(bizAppId, runtime);
		}
		AppMetadata appMetadata = loadAppMetadataFromCacheByBizAppId(bizAppId, runtime);
		if(appMetadata == null) {
			String realId = AppReader.getAppIdByNumber(bizAppId);
			if(StringUtils.isNotBlank(realId)) {
				bizAppId = realId;
				appMetadata = loadAppMetadataFromCacheByBizAppId(bizAppId, runtime);
			}
		}
		return appMetadata;
	}

	/**
	 * At runtime the app XML is taken from the MetadataDao cache. On a miss the app is loaded,
	 * serialized as full XML against a null base and cached; on a hit it is rebuilt from the XML.
	 * Design-time loads always go to AppReader and never touch the cache.
	 */
	private static AppMetadata loadAppMetadataFromCacheByBizAppId(String bizAppId, boolean runtime) {
		AppMetadata metadata = null;
		if (runtime) {
			String appXml = MetadataDao.getAppCacheById(bizAppId, runtime);
			if (StringUtils.isBlank(appXml)) {
				metadata = loadAppMetadataById(bizAppId, runtime);
				if (metadata != null) {
					appXml = buildAppMetadataDiffXml(metadata, null, false);
					MetadataDao.putAppCache(bizAppId, appXml, runtime);
				}

			} else {
				metadata = getAppMetadata(appXml, null);
			}
		} else {
			metadata = loadAppMetadataById(bizAppId, runtime);
		}



		// The blacklist filter runs after caching, so the cached XML stays unfiltered and every
		// cache hit is filtered again.
		if(EnvConfigurationUtil.isPurePlatform()) {
			removePurePlatformBlackList(metadata);
		}

		return metadata;
	}
	/**
	 * Returns null for a blank id, and also when AppReader throws, in which case the error is
	 * logged with the app id. For design-time loads of an app with a parent, the app is diffed
	 * against the parent's design-time metadata, and compareAppElement marks each menu and packet
	 * with how it differs. Runtime loads skip the diff.
	 */
	@KSMethod
	public static AppMetadata loadAppMetadataById(String bizAppId, boolean runtime) {
		if (StringUtils.isBlank(bizAppId)) {
			return null;
		}
		AppMetadata metadata = null;
		try {
			metadata = AppReader.loadMeta(bizAppId, runtime);
		} catch (Exception e) {
			String msg = ResManager.loadKDString("应用ID为：%s 的应用元数据异常。",
					"AppMetaServiceHelper_7", "bos-servicehelper", bizAppId);
			log.error(msg, e);
		}
		if (metadata == null) {
			return null;
		}
		String parentAppId = metadata.getParentId();
		if (!runtime && StringUtils.isNotBlank(parentAppId)) {
			// This parent load is outside the try above, so its exceptions reach the caller.
			AppMetadata baseMetadata = AppReader.loadMeta(parentAppId, false);
			String diffXml = buildAppMetadataDiffXml(metadata, baseMetadata, false);
			compareAppElement(metadata, diffXml);
		}
		return metadata;
	}

	/**
	 * Marks elements using the diff's operation map, which is keyed by element id. Menus get
	 * devType "3" for addNew, "2" for edit or remove, and "1" when the diff has no entry. Packets
	 * take the same codes in their type. The exception is a packet with no diff entry: it becomes
	 * "2" if it owns a form of this app or a plugin script, and its direct parent is raised to "2"
	 * as well; otherwise it becomes "1".
	 */
	private static void compareAppElement(AppMetadata metadata, String diffXml) {
		Map<String, Object> operationMap = parseDiffOperations(diffXml);
		List<AppMenuElement> menulist = metadata.getAppMenus();
		for (AppMenuElement menu : menulist) {
			String operation = (String) operationMap.get(menu.getId());
			if (operation == null) {
				menu.setDevType("1");
				continue;
			}
			if ("addNew".equalsIgnoreCase(operation)) {
				menu.setDevType("3");
			} else if ("edit".equalsIgnoreCase(operation)) {
				menu.setDevType("2");
			} else if ("remove".equalsIgnoreCase(operation)) {
				menu.setDevType("2");
			}
		}
		List<AppFunctionPacketElement> funclist = metadata.getAppFunctionPackets();
		QFilter bizappFilter = new QFilter("bizapp", "=", metadata.getId());
		QFilter[] bizappFilters = new QFilter[] { bizappFilter };
		QFilter bizappIdFilter = new QFilter("bizappid", "=", metadata.getId());
		QFilter[] bizappIdFilters = new QFilter[] { bizappIdFilter };
		// The inner join on form = id keeps only unit-to-form links whose form meta carries this
		// app's id, and only bizunit is selected. Try-with-resources closes all three data sets.
		try (DataSet unitRelFormDataSet = QueryServiceHelper.queryDataSet("compareAppElement.bos_devportal_unitrelform",
				"bos_devportal_unitrelform", "bizunit,form", bizappFilters, "id asc");
				DataSet formDataSet = QueryServiceHelper.queryDataSet("compareAppElement.bos_formmeta", "bos_formmeta",
						"id,number,name", bizappIdFilters, "number asc");
				DataSet result = unitRelFormDataSet.join(formDataSet, JoinType.INNER).on("form", "id")
						.select(new String[] { "bizunit" }).finish();) {
			// Used as a set of packet ids that own content; the check before put only skips ids
			// already recorded.
			Map<String, Boolean> funcContainRes = new HashMap<String, Boolean>();
			Iterator<Row> iter = result.iterator();
			while (iter.hasNext()) {
				Row row = iter.next();
				String funcId = row.getString("bizunit");
				if (funcContainRes.get(funcId) != null && funcContainRes.get(funcId)) {
					continue;
				}
				funcContainRes.put(funcId, Boolean.TRUE);
			}
			// Plugin scripts tagged with this app id also count as content for their bizunitid.
			DynamicObject[] objs = BusinessDataServiceHelper.load("ide_pluginscript", "bizunitid", bizappIdFilters);
			if (objs != null) {
				for (DynamicObject obj : objs) {
					String funcId = obj.getString("bizunitid");
					if (funcContainRes.get(funcId) != null && funcContainRes.get(funcId)) {
						continue;
					}
					funcContainRes.put(funcId, Boolean.TRUE);
				}
			}
			for (AppFunctionPacketElement func : funclist) {
				String operation = (String) operationMap.get(func.getId());
				if (operation == null) {
					boolean isExist = false;
					if (funcContainRes.get(func.getId()) != null && funcContainRes.get(func.getId())) {
						isExist = true;
					}
					// Only the first packet whose id equals the parent id is raised, and only one
					// level up.
					if (isExist) {
						func.setType("2");
						if (StringUtils.isNotBlank(func.getParentId())) {
							List<AppFunctionPacketElement> funclists = metadata.getAppFunctionPackets();
							AppFunctionPacketElement parentFunc;
							for (int i = 0; i < funclists.size(); i++) {
								parentFunc = funclists.get(i);
								if (func.getParentId().equals(parentFunc.getId())) {
									parentFunc.setType("2");
									break;
								}
							}
						}
					} else {
						func.setType("1");
					}
				} else {
					if ("addNew".equalsIgnoreCase(operation)) {
						func.setType("3");
					} else if ("edit".equalsIgnoreCase(operation)) {
						func.setType("2");
					} else if ("remove".equalsIgnoreCase(operation)) {
						func.setType("2");
					}
				}
			}
		}
	}

	/**
	 * Defaults to a runtime load, so no parent diff is done.
	 */
	@KSMethod
	public static AppMetadata loadAppMetadataById(String bizAppId) {
		return loadAppMetadataById(bizAppId, true);
	}

	/**
	 * Builds a new bizapp form record from metadata; null input gives null. The bizcloud reference
	 * is loaded by the metadata's cloud id, and the svn path is looked up by app id. Industry and
	 * ref app id are set only when an industry id exists. The visible and alluserapp strings must
	 * parse as integers.
	 */
	public static DynamicObject convertAppMetadataToDynamicAppObject(AppMetadata metadata) {
		if (metadata == null) {
			return null;
		}
		DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(BOS_DEVPORTAL_BIZAPP);

		dynamicObject.set("id", metadata.getId());
		dynamicObject.set("sequence", metadata.getAppElement().getSeq());
		dynamicObject.set(NUMBER, metadata.getNumber());
		dynamicObject.set("name", metadata.getName());
		dynamicObject.set("deploystatus", metadata.getAppElement().getDeployStatus());
		dynamicObject.set("usertype", metadata.getAppElement().getUserType());
		dynamicObject.set("orgfunc", metadata.getAppElement().getOrgFunc());
		dynamicObject.set(VISIBLE, Integer.parseInt(metadata.getAppElement().getVisible()));
		dynamicObject.set("simplenumber", metadata.getAppElement().getSimpleNumber());
		DynamicObject cloudObject = BusinessDataServiceHelper.loadSingle(metadata.getBizCloudID(),
				"bos_devportal_bizcloud");
		dynamicObject.set("bizcloud", cloudObject);
		dynamicObject.set("version", metadata.getAppElement().getVersion());
		dynamicObject.set("alluserapp", Integer.parseInt(metadata.getAppElement().getAllUserApp()));
		dynamicObject.set("label", metadata.getAppElement().getLabel());
		dynamicObject.set("mainformname", metadata.getAppElement().getMainFormName());
		dynamicObject.set("type", metadata.getDevType());
		dynamicObject.set(OPENTTYPE, metadata.getAppElement().getOpenType());
		dynamicObject.set("dependency", metadata.getAppElement().getDependency());
		dynamicObject.set("helpurl", metadata.getAppElement().getHelpURL());
		dynamicObject.set("svnpath", BizAppServiceHelp.getSVNPathByAppId(metadata.getId()));
		dynamicObject.set("description", metadata.getAppElement().getDescription());
		dynamicObject.set("mainformid", metadata.getAppElement().getMainFormID());
		dynamicObject.set("dependencyid", metadata.getAppElement().getDependencyID());
		dynamicObject.set("masterid", metadata.getMasterId());
		dynamicObject.set(PARENTID, metadata.getParentId());
		dynamicObject.set("dbroute", metadata.getAppElement().getDbRoute());
		dynamicObject.set("inheritpath", metadata.getInheritPath());
		dynamicObject.set("image", metadata.getAppElement().getImage());
		dynamicObject.set("backimage", metadata.getAppElement().getBackImage());
		if (metadata.getIndustryId() != null) {
			DynamicObject industryObj = BusinessDataServiceHelper.loadSingle(metadata.getIndustryId(),
					"bos_devp_industry");
			dynamicObject.set("industry", industryObj);
			dynamicObject.set("refappid", metadata.getAppElement().getRefAppId());
		}
		return dynamicObject;
	}

	/**
	 * Loads the metadata and converts it; a failed or missing load yields null.
	 */
	@KSMethod
	public static DynamicObject loadDynamicAppObjectById(String bizAppId, boolean runtime) {
		AppMetadata metadata = loadAppMetadataById(bizAppId, runtime);
		return convertAppMetadataToDynamicAppObject(metadata);
	}

	@KSMethod
	public static DynamicObject loadDynamicAppObjectById(String bizAppId) {
		return loadDynamicAppObjectById(bizAppId, true);
	}

	/**
	 * Delegates to AppTemplate; the runtime cache calls it with a null base and onlyLocaleValue
	 * false to store the app's full XML.
	 */
	public static String buildAppMetadataDiffXml(AppMetadata metadata, AppMetadata baseMetadata,
			boolean onlyLocaleValue) {
		AppTemplate template = new AppTemplate();
		return template.buildDiffXml(metadata, baseMetadata, onlyLocaleValue);
	}

	/**
	 * Inverse of buildAppMetadataDiffXml, rebuilding metadata from XML relative to the given base.
	 */
	private static AppMetadata getAppMetadata(String diffXml, AppMetadata baseMetadata) {
		AppTemplate template = new AppTemplate();
		return (AppMetadata) template.getMetadata(diffXml, baseMetadata);
	}

	/**
	 * Returns the map produced by DifferenceOperationParseUtil; compareAppElement reads it by
	 * element id and expects operation names such as addNew, edit and remove.
	 */
	public static Map<String, Object> parseDiffOperations(String diffXml) {
		Map<String, Object> map = new HashMap<String, Object>();
		DifferenceOperationParseUtil util = new DifferenceOperationParseUtil();
		map = util.getDiffOperationsFromString(diffXml);
		return map;
	}

	private static String getParentIdIfExtendApp(String diffXml) {
		String parentId;
		DifferenceOperationParseUtil util = new DifferenceOperationParseUtil();
		parentId = util.getParentIdIfExtendApp(diffXml);
		return parentId;
	}

	/**
	 * Deletes an app and its runtime data. The number and masterid are read first because the app
	 * record is gone after the delete. The bizapp record and the AppRuntimeMeta rows with the same
	 * id go first, then runtime language and menu rows keyed by app number. Finally the master
	 * app's runtime metadata is rebuilt when a different, existing master is set; otherwise the
	 * app's caches are cleaned. The returned map always says success, and errors surface as
	 * exceptions.
	 */
	public static Map<String, Object> deleteApp(String appId) {
		MainEntityType met = EntityMetadataCache.getDataEntityType(BOS_DEVPORTAL_BIZAPP);
		DynamicObject appObj = BusinessDataServiceHelper.loadSingleFromCache(appId, BOS_DEVPORTAL_BIZAPP,
				"number,masterid");
		String number = appObj.getString(NUMBER);
		Object[] ids = new Object[] { appId };
		BusinessDataServiceHelper.delete(met, ids);
		BusinessDataWriter.delete(OrmUtils.getDataEntityType(AppRuntimeMeta.class), ids);

		String delAppRuntimeLangSql = "delete from t_meta_appruntime_l where fappid = ?;";
		// fappid in these runtime tables holds the app number, not its id.
		DB.execute(DBRoute.meta, delAppRuntimeLangSql, new Object[] { number });
		String delMenuRuntimeSql = "delete from t_meta_menuruntime where fappid = ?;";
		DB.execute(DBRoute.meta, delMenuRuntimeSql, new Object[] { number });

		String masterId = appObj.getString("masterid");
		boolean masterAppExist = QueryServiceHelper.exists(BOS_DEVPORTAL_BIZAPP, masterId);
		// Rebuilding applies only when the master record exists, is non-blank and is not the app
		// itself; every other case cleans caches by id, master id and number.
		if (masterAppExist && StringUtils.isNotBlank(masterId) && !appId.equals(masterId)) {
			MetadataDao.rebuildRuntimeAppMetaById(masterId);
		} else {
			MetadataDao.cleanAppCache(appId, masterId, number);
		}
		Map<String, Object> ret = new HashMap<String, Object>();
		ret.put("result", "success");
		return ret;
	}

	/**
	 * Returns null for null metadata. Saving is refused with a failure map unless the metadata's
	 * isv equals the current ISV id or the app belongs to the exempt cloud. After AppWriter saves,
	 * all user app caches are cleared only when its "success" value prints as "true". The writer's
	 * result must contain "success", since toString is called on it.
	 */
	public static Map<String, Object> save(AppMetadata metadata) {
		Map<String, Object> result = null;
		if (metadata != null) {
			if ((StringUtils.isBlank(metadata.getIsv()) || !metadata.getIsv().equals(ISVService.getISVInfo().getId())) && !isNoCodeApp(metadata)) {
				Map<String, Object> error = new HashMap<String, Object>();
				error.put("success", Boolean.FALSE);
				error.put(MESSAGE, ResManager.loadKDString("没有开发商权限，请使用超级管理员在系统管理中设置开发商标识!",
						"AppMetaServiceHelper_6", "bos-servicehelper", new Object[0]));
				return error;
			}
			AppWriter appWrite = new AppWriter();
			result = appWrite.save(metadata);
			if ("true".equalsIgnoreCase(result.get("success").toString())) {
				PermissionServiceHelper.clearAllUserAppCache();
			}
		}
		return result;
	}

	private static boolean isNoCodeApp(AppMetadata metadata) {
		return NOCODE_CLOUD_ID.equalsIgnoreCase(metadata.getBizCloudID());
	}
	/**
	 * Dispatches on record type. A bizapp record is converted and saved whole. Menu records name
	 * their app in the string field bizappid, while unit records reference a bizapp record. Any
	 * other type leaves the app id "", which makes the two-argument save return an empty map.
	 */
	public static Map<String, Object> save(DynamicObject obj) {
		Map<String, Object> map = new HashMap<String, Object>();
		String typeName = obj.getDynamicObjectType().getName();
		if (BOS_DEVPORTAL_BIZAPP.equalsIgnoreCase(typeName)) {
			map = saveDynamicAppObject(obj);
		} else {
			String bizAppid = "";
			if (BOS_DEVPORTAL_MENU.equalsIgnoreCase(typeName) || BOS_DEVP_MENUMETADATA.equalsIgnoreCase(typeName)) {
				bizAppid = obj.getString("bizappid");
			} else if (BOS_DEVPORTAL_BIZUNIT.equalsIgnoreCase(typeName)
					|| BOS_DEVP_METADATAUNIT.equalsIgnoreCase(typeName)) {
				bizAppid = obj.getDynamicObject("bizapp").getString("id");
			}
			map = save(obj, bizAppid);
		}
		return map;
	}

	/**
	 * Loads the app's design-time metadata, merges the record into it and saves the whole app; a
	 * blank app id returns an empty map without loading anything.
	 */
	public static Map<String, Object> save(DynamicObject obj, String bizAppid) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (StringUtils.isNotBlank(bizAppid)) {
			AppMetadata metadata = loadAppMetadataById(bizAppid, Boolean.FALSE);
			updateAppMetadata(obj, metadata);
			map = save(metadata);
		}
		return map;
	}

	/**
	 * Converts the record with getAppMetadata, which may reuse stored metadata, then applies
	 * save's developer check.
	 */
	public static Map<String, Object> saveDynamicAppObject(DynamicObject appObject) {
		AppMetadata metadata = getAppMetadata(appObject);
		return save(metadata);
	}

	/**
	 * Finds the menu or packet whose id matches the record case-insensitively. A record with a
	 * blank or unmatched id gets a new blank element with a generated id appended to the
	 * metadata's list, and the converter writes that id back into the record. Records of other
	 * types change nothing. The returned map always reports success.
	 */
	private static Map<String, Object> updateAppMetadata(DynamicObject obj, AppMetadata metadata) {
		Map<String, Object> map = new HashMap<String, Object>();

		String typeName = obj.getDynamicObjectType().getName();
		if (BOS_DEVPORTAL_MENU.equalsIgnoreCase(typeName) || BOS_DEVP_MENUMETADATA.equalsIgnoreCase(typeName)) {
			String id = obj.getString("id");
			AppMenuElement appMenuElement = null;
			if (StringUtils.isNotBlank(id)) {
				for (int j = 0; j < metadata.getAppMenus().size(); j++) {
					AppMenuElement menu = metadata.getAppMenus().get(j);
					if (id.equalsIgnoreCase(menu.getId())) {
						appMenuElement = menu;
						break;
					}
				}
			}
			if (appMenuElement == null) {
				appMenuElement = CreateBlankAppMenuElement();
				metadata.getAppMenus().add(appMenuElement);
			}
			convertDynamicObjectToAppMenuElement(obj, appMenuElement);
		} else if (BOS_DEVPORTAL_BIZUNIT.equalsIgnoreCase(typeName)
				|| BOS_DEVP_METADATAUNIT.equalsIgnoreCase(typeName)) {
			String id = obj.getString("id");
			AppFunctionPacketElement appFunctionPacketElement = null;

			if (StringUtils.isNotBlank(id)) {
				for (int j = 0; j < metadata.getAppFunctionPackets().size(); j++) {
					AppFunctionPacketElement func = metadata.getAppFunctionPackets()
							.get(j);
					if (id.equalsIgnoreCase(func.getId())) {
						appFunctionPacketElement = func;
						break;
					}
				}
			}
			if (appFunctionPacketElement == null) {
				appFunctionPacketElement = CreateBlankAppFunctionPacketElement();
				metadata.getAppFunctionPackets().add(appFunctionPacketElement);
			}
			convertDynamicObjectToAppFunctionPacketElement(obj, appFunctionPacketElement);
		}
		map.put("success", Boolean.TRUE);
		map.put(MESSAGE, SUCCESS);
		return map;
	}

	/**
	 * Linear, case-insensitive search by id; null when the app cannot be loaded or no menu
	 * matches.
	 */
	@KSMethod
	public static AppMenuElement getMenuById(String menuId, String bizAppId, boolean runtime) {
		AppMetadata metadata = loadAppMetadataById(bizAppId, runtime);
		AppMenuElement appMenuElement = null;
		if (metadata != null) {
			for (int j = 0; j < metadata.getAppMenus().size(); j++) {
				AppMenuElement menu = metadata.getAppMenus().get(j);
				if (menuId.equalsIgnoreCase(menu.getId())) {
					appMenuElement = menu;
					break;
				}
			}
		} else {
			return appMenuElement;
		}
		return appMenuElement;
	}

	/**
	 * Same search as getMenuById, applied to function packets.
	 */
	@KSMethod
	public static AppFunctionPacketElement getFunctionPacketById(String funcId, String bizAppId, boolean runtime) {
		AppMetadata metadata = loadAppMetadataById(bizAppId, runtime);
		AppFunctionPacketElement appFunctionPacketElement = null;
		if (metadata != null) {
			for (int j = 0; j < metadata.getAppFunctionPackets().size(); j++) {
				AppFunctionPacketElement func = metadata.getAppFunctionPackets().get(j);
				if (funcId.equalsIgnoreCase(func.getId())) {
					appFunctionPacketElement = func;
					break;
				}
			}
		} else {
			return appFunctionPacketElement;
		}
		return appFunctionPacketElement;
	}

	/**
	 * Search by menu number instead of id, case-insensitive; the first match wins when numbers
	 * repeat.
	 */
	@KSMethod
	public static AppMenuElement getMenuByNumber(String menuNumber, String bizAppId, boolean runtime) {
		AppMetadata metadata = loadAppMetadataById(bizAppId, runtime);
		AppMenuElement appMenuElement = null;
		if (metadata != null) {
			for (int j = 0; j < metadata.getAppMenus().size(); j++) {
				AppMenuElement menu = metadata.getAppMenus().get(j);
				if (menuNumber.equalsIgnoreCase(menu.getNumber())) {
					appMenuElement = menu;
					break;
				}
			}
		} else {
			return appMenuElement;
		}
		return appMenuElement;
	}

	/**
	 * Looks the app up through the cache path in design mode, so an app number is accepted too, to
	 * learn its master id. The cache is cleaned only when the app is found, and the method always
	 * returns true.
	 */
	@KSMethod
	public static boolean cleanAppMetaCache(String appId) {
		AppMetadata appMetadata = AppMetaServiceHelper.loadAppMetadataFromCacheById(appId, false);
		if (null != appMetadata) {
			MetadataDao.cleanAppCache(appId, appMetadata.getMasterId());
		}
		return true;
	}

	/**
	 * Search by packet number, case-insensitive; the first match wins.
	 */
	@KSMethod
	public static AppFunctionPacketElement getFunctionPacketByNumber(String funcNumber, String bizAppId,
			boolean runtime) {
		AppMetadata metadata = loadAppMetadataById(bizAppId, runtime);
		AppFunctionPacketElement appFunctionPacketElement = null;
		if (metadata != null) {
			for (int j = 0; j < metadata.getAppFunctionPackets().size(); j++) {
				AppFunctionPacketElement func = metadata.getAppFunctionPackets().get(j);
				if (funcNumber.equalsIgnoreCase(func.getNumber())) {
					appFunctionPacketElement = func;
					break;
				}
			}
		} else {
			return appFunctionPacketElement;
		}
		return appFunctionPacketElement;
	}

	/**
	 * Removes the first menu whose id matches and saves the whole app once. The break stops the
	 * loop right after removal, and nothing is saved when no menu matches. The save result is not
	 * returned, so a rejected save goes unreported.
	 */
	@KSMethod
	public static void deleteMenuById(String menuId, String bizAppId) {
		AppMetadata metadata = loadAppMetadataById(bizAppId, Boolean.FALSE);
		if (metadata != null) {
			for (int j = 0; j < metadata.getAppMenus().size(); j++) {
				AppMenuElement menu = metadata.getAppMenus().get(j);
				if (menuId.equalsIgnoreCase(menu.getId())) {
					metadata.getAppMenus().remove(menu);
					save(metadata);
					break;
				}
			}
		} else {
			return;
		}
	}

	/**
	 * Same as deleteMenuById, matching on the menu number instead of id.
	 */
	@KSMethod
	public static void deleteMenuByNumber(String menuNumber, String bizAppId) {
		AppMetadata metadata = loadAppMetadataById(bizAppId, Boolean.FALSE);
		if (metadata != null) {
			for (int j = 0; j < metadata.getAppMenus().size(); j++) {
				AppMenuElement menu = metadata.getAppMenus().get(j);
				if (menuNumber.equalsIgnoreCase(menu.getNumber())) {
					metadata.getAppMenus().remove(menu);
					save(metadata);
					break;
				}
			}
		} else {
			return;
		}
	}

	/**
	 * Same pattern for function packets, matching on id.
	 */
	@KSMethod
	public static void deleteFunctionPacketById(String funcId, String bizAppId) {
		AppMetadata metadata = loadAppMetadataById(bizAppId, Boolean.FALSE);
		if (metadata != null) {
			for (int j = 0; j < metadata.getAppFunctionPackets().size(); j++) {
				AppFunctionPacketElement func = metadata.getAppFunctionPackets().get(j);
				if (funcId.equalsIgnoreCase(func.getId())) {
					metadata.getAppFunctionPackets().remove(func);
					save(metadata);
					break;
				}
			}
		} else {
			return;
		}
	}

	/**
	 * Same pattern for function packets, matching on number.
	 */
	@KSMethod
	public static void deleteFunctionPacketByNumber(String funcNumber, String bizAppId) {
		AppMetadata metadata = loadAppMetadataById(bizAppId, Boolean.FALSE);
		if (metadata != null) {
			for (int j = 0; j < metadata.getAppFunctionPackets().size(); j++) {
				AppFunctionPacketElement func = metadata.getAppFunctionPackets().get(j);
				if (funcNumber.equalsIgnoreCase(func.getNumber())) {
					metadata.getAppFunctionPackets().remove(func);
					save(metadata);
					break;
				}
			}
		} else {
			return;
		}
	}

	/**
	 * Serializes metadata to JSON relative to the base metadata through AppTemplate.
	 */
	public static String serializeToJSONString(AppMetadata metadata, AppMetadata baseMetadata) {
		AppTemplate template = new AppTemplate();
		return template.serializeToJSONString(metadata, baseMetadata);
	}

	/**
	 * Inverse of serializeToJSONString, using the same base.
	 */
	public static AppMetadata deserializeFromJSONString(String json, AppMetadata baseMetadata) {
		AppTemplate template = new AppTemplate();
		return (AppMetadata) template.deserializeFromJSONString(json, baseMetadata);
	}

	public static List<DeployFile> getCloudDeployFile(String cloudId) {
		return MetadataDao.getCloudDeployFile(cloudId);
	}

	public static List<DeployFile> getAppDeployFile(String id) {
		return MetadataDao.getAppDeployFile(id);
	}

	/**
	 * Deploys without a target cloud id.
	 */
	public static List<String> deployAppMetadata(String content) {
		return deployAppMetadata(content, null);
	}

	public static List<String> deployAppMetadata(String content, String bizCloudId) {
		return MetadataDao.deployAppMetadata(content, bizCloudId);
	}

	/**
	 * Filters metadata in place for a pure-platform environment. Function packets whose id is in
	 * the base function blacklist are dropped, and so are menus whose id is in either the base or
	 * the system menu blacklist. Removal goes through removeIf and Iterator.remove, so the lists
	 * change safely during iteration. Any exception is logged, and the metadata may then be only
	 * partly filtered.
	 */
	private static void removePurePlatformBlackList(AppMetadata meta) {
		try {
			if (meta == null) {
				return;
			}
			log.info("纯平台环境启用菜单黑名单。");
			meta.getAppFunctionPackets()
					.removeIf(packet -> PurePlatformBlackList.getBaseFuncBlackList().contains(packet.getId()));
			Iterator<AppMenuElement> itMenu = meta.getAppMenus().iterator();
			while (itMenu.hasNext()) {
				AppMenuElement element = itMenu.next();
				if (PurePlatformBlackList.getBaseMenuBlackList().contains(element.getId())) {
					itMenu.remove();
				} else if (PurePlatformBlackList.getSysMenuBlackList().contains(element.getId())) {
					itMenu.remove();
				}
			}
		} catch (Exception e) {
			log.error("根据纯平台环境菜单黑名单remove菜单出错", e);
		}
	}

}
