/*
 * Static helper that decides whether entity fields must be masked, produces masked values and
 * masking strategies, and writes password-protected Office documents. Checks that take an entity
 * number and a dotted field path first resolve the path through create, which walks entry
 * collections, query joins and basedata references. Each resolved property is then handed to
 * PrivacyCenterUtils, and the first one that needs masking decides the answer. The two
 * buildEncryptDoc overloads use Apache POI agile encryption to wrap an OOXML package in an
 * encrypted container, either in place on a file or from one stream to another.
 */
package kd.bos.servicehelper.privacy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.db.privacy.PrivacyDataCenterManager;
import kd.bos.db.privacy.PrivacyDataConstant;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.list.JoinProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.privacy.DesensitizeField;
import kd.bos.util.StringUtils;
import kd.sdk.annotation.SdkPublic;

import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.poifs.crypt.EncryptionInfo;
import org.apache.poi.poifs.crypt.EncryptionMode;
import org.apache.poi.poifs.crypt.Encryptor;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

@SdkPublic
public class PrivacyCenterServiceHelper {

	private static Log log = LogFactory.getLog(PrivacyCenterServiceHelper.class);

	/**
	 * 操作类型（列表）
	 */
	public static final String OPERATETYPE_LIST = "LIST";
	/**
	 * 操作类型（表单）
	 */
	public static final String OPERATETYPE_FORM = "FORM";
	/**
	 * 操作类型（打印）
	 */
	public static final String OPERATETYPE_PRINT = "PRINT";
	/**
	 * 操作类型（导出）
	 */
	public static final String OPERATETYPE_EXPORT = "EXPORT";

	/**
	 * 操作类型（API操作）
	 */
	public static final String OPERATETYPE_API = "API";

	public static final ErrorCode ERRORCODE_PRIVACY = PrivacyDataConstant.ERRORCODE;

	/**
	 * 判断该字段内容是否需要脱敏
	 *
	 * @param entityNum 实体编码
	 * @param fieldIdent 字段的标识
	 * @param localeId 语言
	 * @param operateType 操作类型 {@link PrivacyDataConstant}
	 * @param dynamicObject 数据包
	 * @return if true，是脱敏字段，else，非脱敏字段
	 */
	public static boolean isDesensitizeField(String entityNum, String fieldIdent, String localeId, String operateType, DynamicObject dynamicObject) {
		IDataEntityType mainType = EntityMetadataCache.getDataEntityType(entityNum);
		// create returns null when the first path segment matches no property, which is reported
		// as not masked.
		IDataEntityProperty[] props = create((MainEntityType) mainType, fieldIdent);
		if (props == null)
			return false;
		boolean isDesen = false;
		// For a basedata field, props holds the reference field and the nested leaf field, and
		// masking on either one is enough, so the loop returns true at the first match and false
		// only if none match.
		for (IDataEntityProperty prop : props) {
			isDesen = PrivacyCenterUtils.isDesensitizeField(prop, localeId, operateType, dynamicObject);
			if (isDesen)
				return isDesen;
		}
		return isDesen;
	}

	/**
	 * 判断该字段内容是否需要脱敏
	 *
	 * @param prop        需要判断的字段
	 * @param localeId    语言
	 * @param operateType 操作类型 {@link PrivacyDataConstant}
	 * @param dynamicObject 数据包
	 * @return if true，是脱敏字段，else，非脱敏字段
	 */
	public static boolean isDesensitizeField(IDataEntityProperty prop, String localeId, String operateType, DynamicObject dynamicObject) {
		return PrivacyCenterUtils.isDesensitizeField(prop, localeId, operateType, dynamicObject);
	}

	/**
	 * 批量判断字段是否需要脱敏
	 * @param desensitizeFields 待判断的字段列表
	 * @return 与列表顺序对应的判断结果，实体编码或属性名为空的项为null
	 */
	public static Boolean[] getBatchDesensitizeField(List<DesensitizeField> desensitizeFields) {
		// Entries start as null, so items skipped below stay null rather than false, and callers
		// must handle three states.
		Boolean[] desensitizationArr = new Boolean[desensitizeFields.size()];
		for (int i = 0; i < desensitizeFields.size(); i++) {
			DesensitizeField desensitizeField = desensitizeFields.get(i);
			String entityNumber = desensitizeField.getEntityNumber();
			String propName = desensitizeField.getPropName();
			DynamicObject dynamicObject = desensitizeField.getDynamicObject();
			if (entityNumber == null || propName == null) {
				continue;
			}
			// Missing language falls back to the current Lang and missing operation type falls
			// back to FORM, so a bare entity/property pair is judged as a form view in the current
			// language.
			String localeId = desensitizeField.getLocalId() != null ? desensitizeField.getLocalId() : Lang.get().toString();
			String operateType = desensitizeField.getOperateType() != null ? desensitizeField.getOperateType() : OPERATETYPE_FORM;
			MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
			// propName is looked up directly with findProperty, without the dotted-path resolution
			// that create performs.
			IDataEntityProperty prop = mainEntityType.findProperty(propName);
			desensitizationArr[i] = PrivacyCenterUtils.isDesensitizeField(prop, localeId, operateType, dynamicObject);
		}
		return desensitizationArr;
	}


	/**
	 * 获取当前字段脱敏策略
	 *
	 * @param prop         需要判断的字段
	 * @param operateType  功能点 {@link PrivacyDataConstant}
	 * @param dynamicObject 当前行数据
	 * @return 脱敏策略
	 */
	public static String getDesensitizeStrategy(IDataEntityProperty prop, String operateType, DynamicObject dynamicObject) {
		// When the privacy center is off, every field is plaintext, and this is returned before
		// any argument is checked.
		if (!PrivacyDataCenterManager.isEnable()) {
			return "PLAINTEXT";
		}
		// A missing property or operation type cannot be matched to a configuration, so the
		// service-wide default strategy is used.
		if (prop == null || StringUtils.isEmpty(operateType)) {
			return PrivacyDataCenterManager.getPermissionService().getDefaultStrategy();
		}
		IDataEntityType entityType = prop.getParent();
		// The strategy is configured on the outermost entity, so the number comes from the root of
		// the parent chain, not from the entry type that directly owns the field.
		String entityNum = getEntityNumber(entityType);
		String fieldIdent = prop.getName();
		if (StringUtils.isEmpty(entityNum) || StringUtils.isEmpty(fieldIdent)) {
			return PrivacyDataCenterManager.getPermissionService().getDefaultStrategy();
		}
		return PrivacyDataCenterManager.getPermissionService().getDesensitizeStrategy(entityNum, fieldIdent, operateType, dynamicObject);
	}

	/**
	 * Climbs the parent chain and keeps overwriting the result, so the last name seen, the root's,
	 * wins; e.g. field -> entry type -> main bill type gives the main bill's number. Query types
	 * contribute their underlying entity name instead of their own name, and a null start returns
	 * null.
	 */
	private static String getEntityNumber(IDataEntityType entityType) {
		String entityNum = null;
		while (entityType != null) {
			if (entityType instanceof QueryEntityType) {
				entityNum = ((QueryEntityType) entityType).getEntityName();
			} else {
				entityNum = entityType.getName();
			}
			entityType = entityType.getParent();
		}
		return entityNum;
	}

	/**
	 * 获取当前字段脱敏值
	 * @param prop 字段属性
	 * @param localeid 语言
	 * @param operateType 操作类型 {@link PrivacyDataConstant}
	 * @param dynmicObject 数据包
	 * @param value 当前字段值
	 * @return 当前字段脱敏值
	 */
	public static Object getDesensitizeValue(IDataEntityProperty prop, String localeid, String operateType, DynamicObject dynmicObject, Object value) {
		return PrivacyCenterUtils.getDesensitizeValue(prop, localeid, operateType, dynmicObject, value);
	}

	/**
	 * 根据指定脱敏规则，对字段进行脱敏处理
	 * @param desenRuleId 脱敏规则ID
	 * @param value 字段值
	 * @return 脱敏结果
	 */
	public static Object getDesenValueByRule(String desenRuleId, Object value) {
		return PrivacyCenterUtils.getDesenValueByRule(desenRuleId, value);
	}

	/**
	 * 获取当前字段脱敏值
	 *
	 * @param entityNum    实体编码
	 * @param fieldIdent   字段的标识
	 * @param localeid     语言
	 * @param operateType  操作类型 {@link PrivacyDataConstant}
	 * @param dynamicObject 数据包
	 * @param value        当前字段值
	 * @return
	 * if 该字段不需要脱敏，则返回原值；
	 * else 返回脱敏后的字段值
	 */
	public static Object getDesensitizeValue(String entityNum, String fieldIdent, String localeid, String operateType, DynamicObject dynamicObject, Object value) {
		// Without an entity or field there is nothing to resolve, so the input value passes
		// through unchanged.
		if (StringUtils.isEmpty(fieldIdent) || StringUtils.isEmpty(entityNum)) {
			return value;
		}
		// The key is only the entity number, so the loader runs once per key for ThreadCache, and
		// the fieldIdent in its log message is the one from the call that filled the cache.
		String cacheKey =entityNum;
		MainEntityType mainType = (MainEntityType) ThreadCache.get(cacheKey, () -> {
			try {
				MainEntityType entityType;
				try {
					entityType = EntityMetadataCache.getDataEntityType(entityNum);
				} catch (KDException e) {
					// Only a missing entity is retried: the number is then treated as a form
					// identifier and its form config supplies the entity type id. Any other
					// KDException is rethrown untouched.
					if (BosErrorCode.entityMetaDataNotExist.equals(e.getErrorCode())) {
						//实体为表单标识并取不到实体ID
						FormConfig config = FormMetadataCache.getFormConfig(entityNum);
						entityType = EntityMetadataCache.getDataEntityType(config.getEntityTypeId());
					} else {
						throw e;
					}
				}
				return entityType;
			} catch (Exception e) {
				// Failures are logged with the entity and field for context, then rethrown so the
				// caller still sees them.
				log.error(String.format("getDesensitizeValue error. entityNum %s fieldIdent %s", entityNum, fieldIdent), e);
				throw e;
			}
		});
		IDataEntityProperty[] props = create(mainType, fieldIdent);
		// An unresolvable path means no masking rule can apply, so the original value is returned.
		if (props == null||props.length==0) {
			return value;
		}
		// The reference field of a basedata path is checked before the leaf, so when both are
		// masked the reference field's rule produces the value.
		for (IDataEntityProperty prop : props) {
			boolean isDesen = PrivacyCenterUtils.isDesensitizeField(prop, localeid, operateType, dynamicObject);
			if (isDesen) {
				return getDesensitizeValue(prop, localeid, operateType, dynamicObject, value);			}
		}
		return value;
	}

	/**
	 * 判断该字段内容是否需要脱敏（脱敏配置，无权限）
	 *
	 * @param prop        需要判断的字段
	 * @param operateType 操作类型 {@link PrivacyDataConstant}
	 * @return if true，是脱敏字段，else，非脱敏字段
	 */
	public static boolean isDesensitizeFieldWithoutPerm(IDataEntityProperty prop, String localeId, String operateType, DynamicObject dynamicObject) {
		return PrivacyCenterUtils.isDesensitizeFieldWithoutPerm(prop, localeId, operateType, dynamicObject);
	}

	/**
	 * 获取当前字段脱敏值（脱敏配置，无权限）
	 * @param prop         字段属性
	 * @param localeid     语言
	 * @param operateType 操作类型 {@link PrivacyDataConstant}
	 * @param dynamicObject 数据包
	 * @param value        当前字段值
	 * @return 当前字段脱敏值
	 */
	public static Object getDesensitizeValueWithoutPerm(IDataEntityProperty prop, String localeid, String operateType, DynamicObject dynamicObject, Object value) {
		return PrivacyCenterUtils.getDesensitizeValueWithoutPerm(prop, localeid, operateType, dynamicObject, value);
	}

	/**
	 * 解析出字段对应的属性
	 * @param mainType 实体类型
	 * @param fieldName 字段标识
	 * @return 基础资料字段返回[源字段, 末级字段]，其他字段返回[末级字段]；找不到源字段时返回null
	 * */
	private static IDataEntityProperty[] create(MainEntityType mainType, String fieldName) {
		// The path is split on dots, e.g. "entry.material.name" becomes ["entry", "material",
		// "name"].
		String[] keys = kd.bos.dataentity.utils.StringUtils.split(fieldName, ".");
		List<String> propNames = new ArrayList<>(10);
		for (int i = 0; i < keys.length; i++) {
			propNames.add(keys[i]);
		}
		IDataEntityProperty srcFieldProp = null;
		StringBuilder preFieldPropName = new StringBuilder();
		// For query entities the source property may sit behind a join or a prefix, so leading
		// segments are dropped until the first remaining segment equals the source property's
		// name.
		if (mainType instanceof QueryEntityType) {
			srcFieldProp = getQueryEntitySrcFieldProp(mainType,fieldName,propNames);
			while (srcFieldProp != null && !propNames.get(0).equals(srcFieldProp.getName())) {
				preFieldPropName.append(propNames.get(0));
				preFieldPropName.append('.');
				propNames.remove(0);
			}
		} else {
			srcFieldProp = mainType.findProperty(propNames.get(0));
		}
		// Falls back to a direct lookup in the entity's own property map when the earlier lookup
		// found nothing.
		if (srcFieldProp == null && mainType.getProperties().containsKey(propNames.get(0))) {
			srcFieldProp = mainType.getProperties().get(propNames.get(0));
		}
		// Descends through entry collections while segments remain, e.g. "entry.qty" moves from
		// the entry property to qty inside the entry's item type.
		while (srcFieldProp instanceof EntryProp && propNames.size() > 1) {
			propNames.remove(0);
			srcFieldProp = ((EntryProp) srcFieldProp).getItemType().getProperties().get(propNames.get(0));
		}
		// A path that ends on an entry collection is treated as that entry's primary key, so the
		// check runs on a concrete field.
		if (srcFieldProp instanceof EntryProp) {
			propNames.clear();
			srcFieldProp = ((EntryProp) srcFieldProp).getItemType().getPrimaryKey();
			propNames.add(srcFieldProp.getName());
		}
		if (srcFieldProp == null)
			return null;
		int index = 0;
		// Iterates over a copy because propNames is modified inside the loop.
		Iterator<String> iterator = new ArrayList<>(propNames).iterator();


		// parentType switches to the referenced type at each basedata field, so "material.name"
		// finds name inside the material type; parentProp ends as the property of the last
		// segment.
		MainEntityType parentType = mainType;
		DynamicProperty parentProp = null;
		while (iterator.hasNext()) {
			String name = iterator.next();
			if (parentProp instanceof MulBasedataProp && !"fbasedataid".equals(name)) {
				propNames.add(index++, "fbasedataid");
			}
			DynamicProperty property = (DynamicProperty) parentType.findProperty(name);
			if (property instanceof IBasedataField) {
				parentType = (MainEntityType) ((IBasedataField) property).getComplexType();
			}
			index++;
			parentProp = property;
		}

		IDataEntityProperty[] ret;
		// A basedata source yields both the reference field and the leaf, e.g. "material.name"
		// gives [material, name]; any other source yields only the leaf.
		if (srcFieldProp instanceof BasedataProp) {
			ret = new IDataEntityProperty[]{srcFieldProp, parentProp};
		} else {
			ret = new IDataEntityProperty[]{parentProp};
		}
		return ret;
	}

	/**
	 * Picks the source property of a query path in three cases: a path equal to "<entity>.<primary
	 * key>" returns the key property from the second segment; a first segment that is a join is
	 * resolved inside the joined type using the first segment after the join prefix, e.g.
	 * "customer.name" gives name in the customer type; otherwise the first segment is read from
	 * the query type.
	 */
	private static IDataEntityProperty getQueryEntitySrcFieldProp(MainEntityType mainType, String fieldName, List<String> propNames) {

		if (propNames.size() > 1) {
			String propName = propNames.get(0);
			if (fieldName.equals(mainType.getName() + "." + mainType.getPrimaryKey().getName())) {
				propName = propNames.get(1);
				return mainType.getProperty(propName);
			} else {
				if (((QueryEntityType) mainType).getProperty(propName) instanceof JoinProperty) {
					JoinProperty joinProp = (JoinProperty) ((QueryEntityType) mainType).getProperty(propName);
					MainEntityType complexType = (MainEntityType) joinProp.getComplexType();
					String subPropName = fieldName.substring(propName.length());
					if (subPropName.startsWith(".")) {
						subPropName = subPropName.substring(1);
					}
					String[] subPropNames = kd.bos.dataentity.utils.StringUtils.split(subPropName, ".");
					return complexType.findProperty(subPropNames[0]);
				} else {
					return ((QueryEntityType) mainType).getProperty(propNames.get(0));
				}
			}
		} else {
			return ((QueryEntityType) mainType).getProperty(propNames.get(0));
		}
	}

	/**
	 * Package-private pass-through whose denial surfaces as a KDException from PrivacyCenterUtils.
	 */
	static void checkDecryptPermission(IDataEntityProperty prop,String operateType, String operateTerminal) throws KDException {
		PrivacyCenterUtils.checkDecryptPermission(prop,operateType,operateTerminal);
	}

	public static boolean isEncryptField(IDataEntityProperty prop) {
		return PrivacyCenterUtils.isEncryptField(prop);
	}

	/**
	 * Encrypts an OOXML file in place: the package is serialized through the encryptor into an
	 * in-memory POIFS container, and that container then overwrites the original file.
	 */
	public static void buildEncryptDoc(String filename, String password) throws IOException{
		try (POIFSFileSystem fileSystem = new POIFSFileSystem()) {
			EncryptionInfo encryptionInfo = new EncryptionInfo(EncryptionMode.agile);
			// 指定密匙
			Encryptor encryptor = encryptionInfo.getEncryptor();
			// The encryption key is derived from this password, so the same password is needed to
			// open the result.
			encryptor.confirmPassword(password);
			// 将文档内容加密写入
			try (OPCPackage opcPackage = OPCPackage.open(new File(filename), PackageAccess.READ_WRITE);
				 OutputStream os = encryptor.getDataStream(fileSystem)
			) {
				opcPackage.save(os);
			}

			// This runs only after the inner try has closed the package, so the file is rewritten
			// once the package no longer holds it.
			try (FileOutputStream fos = new FileOutputStream(filename)) {
				fileSystem.writeFilesystem(fos);
			}
		} catch (Exception ex) {
			log.error("setPwd office file ex", ex);
			// Non-IO failures are wrapped so the method's only checked exception stays
			// IOException.
			throw ex instanceof IOException ? (IOException) ex : new IOException(ex);
		}
	}


	/**
	 * Stream variant of the same encryption; failures are logged and rethrown as an unchecked
	 * KDException with the bOS code instead of IOException.
	 */
	public static void buildEncryptDoc(InputStream inputStream, OutputStream outputStream, String password) {
		try (POIFSFileSystem fileSystem = new POIFSFileSystem()) {
			EncryptionInfo encryptionInfo = new EncryptionInfo(EncryptionMode.agile);
			// 指定密匙
			Encryptor encryptor = encryptionInfo.getEncryptor();
			encryptor.confirmPassword(password);
			// 将文档内容加密写入
			try (OPCPackage opcPackage = OPCPackage.open(inputStream);
				 OutputStream os = encryptor.getDataStream(fileSystem)
			) {
				opcPackage.save(os);
			}
			// The container is written only after the inner try has closed the encrypted stream,
			// so all encrypted data is in the container before it is serialized.
			fileSystem.writeFilesystem(outputStream);
		} catch (Exception e) {
			log.error("setPwd4OOXML ex", e);
			throw new KDException(e, BosErrorCode.bOS, e.getMessage());
		}
	}
}
