/*
 * Copies a mobile form template's form and entity metadata under a newly generated id, with the
 * target key, name, app, ISV and environment region. It saves both in one transaction and, if the
 * save succeeds, records which app and group the new form belongs to. The method returns the
 * writer's result map, extended with the new form id and name, or a failure message when that map
 * is empty. A lookup of a cached main entity type is also exposed.
 */
package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.exception.OrmException;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.isv.ISVService;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.util.DevportalCommonUtil;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class MetadataServiceHelper {

	/**
	 * Delegates straight to EntityMetadataCache with no extra handling.
	 */
	public static MainEntityType getDataEntityType(String entityTypeId) {
		return EntityMetadataCache.getDataEntityType(entityTypeId);
	}
	
	public static Map<String, Object> copyMobleFormMetadata(String fromId, String tarAppId, String tarGroupId, String tarEntityId, LocaleString tarName) {

		Map<String, Object> ret = new java.util.HashMap<>(4);

		// One generated id is used as the new form's id, its entity id and the entity metadata's
		// id, which ties the two saved records together.
		String tarFormId = DBServiceHelper.genStringId();
		String isv = (ISVService.getISVInfo().getId());
		String envRegion = DevportalCommonUtil.genEnvRegion();

		FormMetadata frmFrom = ((FormMetadata) MetadataDao.readMeta(fromId, MetaCategory.Form));
		// frmTar names the same object that was read, so the setters below change the loaded form
		// metadata rather than a separate copy.
		FormMetadata frmTar=frmFrom;
		frmTar.setKey(tarEntityId);
		frmTar.setId(tarFormId);
		frmTar.setName(tarName);
		frmTar.setBizappId(tarAppId);
		frmTar.setEntityId(tarFormId);
		frmTar.setIsv(isv);
		frmTar.setEnvRegion(envRegion);
		FormAp rootAp = frmTar.getRootAp();
		// rootAp may be null, and in that case the JS plug-in setup is skipped.
		if(rootAp != null)
			rootAp.initializeJsPlugin();

		EntityMetadata eftFrom = ((EntityMetadata) MetadataDao.readMeta(fromId, MetaCategory.Entity));
		EntityMetadata eftTar= eftFrom;
		eftTar.setKey(tarEntityId);
		eftTar.setId(tarFormId);
		eftTar.setName(tarName);
		eftTar.setBizappId(tarAppId);
		eftTar.setIsv(isv);
		// Clears the template flag on the root entity so the copy is no longer marked as a
		// template.
		eftTar.getRootEntity().setTemplate(false);
		eftTar.setEnvRegion(envRegion);

		// Both metadata records and the group link row are saved inside TX.required(), so they
		// share one transaction.
		try  (TXHandle t = TX.required()) {
			MetadataWriter mdWriter = new MetadataWriter("MobileFormModel");
			// The writer's result map replaces ret, and its "success" entry decides whether the
			// link row is written.
			ret = mdWriter.save(Boolean.FALSE, new AbstractMetadata[] {frmTar, eftTar});
			Boolean isSuccess = (Boolean) ret.get("success");
			if (isSuccess) {
				ret.put("formid", frmTar.getId());
				ret.put("formname", frmTar.getName());
				// 更新业务应用分组信息
				DynamicObject unitRelForm = BusinessDataServiceHelper.newDynamicObject("bos_devportal_unitrelform");
				if(StringUtils.isNotBlank(tarAppId)) {
					unitRelForm.set("bizapp",tarAppId);
				} else {
					unitRelForm.set("bizapp",frmTar.getBizappId());
				}
				unitRelForm.set("bizunit",tarGroupId);
				unitRelForm.set("form",frmTar.getId());
				SaveServiceHelper.save(new DynamicObject[] {unitRelForm});
			}
		}catch (Throwable e) {
			if (e instanceof KDException) {
				throw (KDException) e;
			}
			if (e instanceof OrmException) {
				throw (OrmException) e;
			}
			throw new KDException(e, BosErrorCode.bOS, new Object[]{String.format("Error:%s.", e.getMessage())});
		}

		// If the writer returns an empty result, it is turned into a failure with a localized
		// message.
		if (ret.size() == 0) {
			ret.put("success", Boolean.valueOf(false));
			ret.put("message", ResManager.loadKDString("复制移动表单模板元数据错误，请查看日志！", "MetadataServiceHelper_0", "bos-servicehelper", new Object[0]));
		}
		return ret;

	}
}
