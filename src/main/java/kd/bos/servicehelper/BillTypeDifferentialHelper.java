/*
 * Exposes bill-type control information as static methods, each of which forwards unchanged to
 * FieldApInfoUtils or BillTypeDao. Reads cover the full control infos, the stored field rows and
 * bill type objects, and the differential and runtime differential infos, either per bill type or
 * keyed by bill type for a whole form. Writes store differential infos or delete runtime data. No
 * method adds its own logic, caching or argument checks.
 */
package kd.bos.servicehelper;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.BillTypeControlInfo;
import kd.bos.entity.DifferentialControlInfo;
import kd.bos.metadata.FieldApInfoUtils;
import kd.bos.metadata.billtype.BillTypeDao;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class BillTypeDifferentialHelper {

    /**
     * Delegates to FieldApInfoUtils for the form's full control infos, keyed by String.
     */
    public static Map<String, BillTypeControlInfo> getFullControlInfos(String formId) {
        return FieldApInfoUtils.getFullControlInfos(formId);
    }
    
    /**
     * Same lookup as the one-argument overload, but also passes originalFormId through to
     * FieldApInfoUtils.
     */
    public static Map<String, BillTypeControlInfo> getFullControlInfos(String formId, String originalFormId) {
        return FieldApInfoUtils.getFullControlInfos(formId, originalFormId);
    }


    /**
     * Returns the stored field entry rows of one bill type as a DynamicObjectCollection.
     */
    public static DynamicObjectCollection getStoreControlInfos(String formId, long billTypeId) {
        return BillTypeDao.loadFieldEntryRows(formId, billTypeId);
    }


    /**
     * Despite sharing a name with the overload above, this returns a map of bill type objects for
     * every bill type of the form.
     */
    public static Map<Object, DynamicObject> getStoreControlInfos(String formId) {
        return BillTypeDao.loadBillTypeObjects(formId);
    }

    
    /**
     * Uses BillTypeDao.loadDifferentialControlInfos, not the FromCache DAO call that the next two
     * methods use.
     */
    public static List<DifferentialControlInfo> getDifferentialControlInfos(String formId, long billTypeId) {
        return BillTypeDao.loadDifferentialControlInfos(formId, billTypeId);
    }

    /**
     * Calls the same DAO method as getDifferentialControlInfosFromCache, so both give the same
     * result for the same arguments.
     */
    public static List<DifferentialControlInfo> getDifferentialControlInfos2(String entityId, Long billtypeId) {
        return BillTypeDao.loadDifferentialControlInfosFromCache(entityId, billtypeId);
    }

    public static List<DifferentialControlInfo> getDifferentialControlInfosFromCache(String entityId, Long billtypeId) {
        return BillTypeDao.loadDifferentialControlInfosFromCache(entityId, billtypeId);
    }

    /**
     * Same name as the per-bill-type overload, but returns BillTypeControlInfo lists for all bill
     * types, keyed by bill type.
     */
    public static Map<Object, List<BillTypeControlInfo>> getDifferentialControlInfos(String formId) {
        return BillTypeDao.loadFullControlInfos(formId);
    }

    public static Map<Object, List<DifferentialControlInfo>> getDifferentialControlInfosFromCache(String formId) {
        return BillTypeDao.loadAllDifferentialControlInfosFromCache(formId);
    }

    public static void storeDifferentialControlInfos(String entityId, Long billtypeId,
            List<DifferentialControlInfo> difInfos) {
        BillTypeDao.storeDifferentialControlInfos(entityId, billtypeId, difInfos);
    }

    public static void deleteBillTypeRuntime(String entityId, Long billtypeId) {
        BillTypeDao.deleteBillTypeRuntime(entityId, billtypeId);
    }
    
    /**
     * 删除单据类型的运行时缓存。
     * 
     * @param billtypeId 单据类型内码
     */
    public static void deleteBillTypeRuntime(Long billtypeId) {
        BillTypeDao.deleteBillTypeRuntime(billtypeId);
    }

    /**
     * 获取运行态的控制属性差异数据
     */
    public static List<DifferentialControlInfo> getRuntimeDiffControlInfos(String entityId, Long billtypeId) {
        // Passes isMob as false.
        return getRuntimeDiffControlInfos(entityId, billtypeId, false);
    }

    /**
     * 获取运行时控制属性差异值
     */
    public static List<DifferentialControlInfo> getRuntimeDiffControlInfos(String entityId, Long billtypeId, boolean isMob) {
        // longValue() unboxes billtypeId, so a null id throws NullPointerException before
        // BillTypeDao is reached.
        return BillTypeDao.loadRuntimeDiffControlInfosFromCache(entityId, billtypeId.longValue(), isMob);
    }

    
    /**
     * 批量获取实体对应所有单据类型运行时缓存
     * 
     * @param entityId 实体标识
     * @return key:单据类型，value:对应单据类型缓存信息
     */
    public static Map<Object, List<DifferentialControlInfo>> getRuntimeDiffControlInfosFromCache(String entityId) {
        // Passes isMob as false, matching the single-bill-type overload.
        return getRuntimeDiffControlInfosFromCache(entityId, false);
    }


    public static Map<Object, List<DifferentialControlInfo>> getRuntimeDiffControlInfosFromCache(String entityId, boolean isMob) {
        return BillTypeDao.loadRuntimeDiffControlInfosFromCache(entityId, isMob);
    }
    
}
