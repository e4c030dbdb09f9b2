/*
 * Writes business data entities to the database inside a required transaction, with call-rate,
 * batch-size and timeout checks around each write. The two core save methods first call prepareXid
 * for the entity's route key. When the returned state is 1, they decode and return the recorded
 * result instead of writing again. Otherwise they save, and when distributed transactions are
 * enabled they record the serialized result through confirmXid; any throwable marks the
 * transaction for rollback. Boolean and single-entity overloads only build options or arrays and
 * delegate, while saveOperate routes through the operation service.
 */
package kd.bos.servicehelper.operation;

import com.alibaba.fastjson.JSON;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dtx.DTXServiceHelper;
import kd.bos.dtx.XidInfo;
import kd.bos.dtx.util.Configuration;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.Operations;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkService;

@KSObject
@SdkService(name="单据保存服务")
public class SaveServiceHelper {

    /**
     * Used only by update, to log the entity type at debug level.
     */
    private static Log log = LogFactory.getLog(SaveServiceHelper.class);

    @KSMethod
    public static Object[] save(IDataEntityType type,Object[] dataEntities) {
        // Defaults commitSnapData to true, so the primary-key snapshot is committed and the data
        // cache is removed.
        return save(type, dataEntities, true);
    }

    @KSMethod
    public static Object[] save(IDataEntityType type,Object[] dataEntities,OperateOption option){
        String dbkey = type.getDBRouteKey();
        XidInfo xidInfo = DTXServiceHelper.prepareXid(dbkey);
        // 分布式事务已确认时，直接返回已记录的保存结果
        if (xidInfo != null && xidInfo.getState() == 1) {
            String op = xidInfo.getOperationResult();
            Object[] result = null;
            if (op != null) {
                // The recorded text is decoded with the first entity's dynamic type when the array
                // holds DynamicObjects, and as plain JSON otherwise; this must match the format
                // chosen on confirm, or a replay cannot decode it. With no recorded result, null
                // is returned.
                if (dataEntities != null && dataEntities.length > 0 && dataEntities[0] instanceof DynamicObject) {
                    result = DynamicObjectSerializeUtil.deserialize(op,((DynamicObject)dataEntities[0]).getDynamicObjectType());
                } else {
                    result = JSON.parseObject(op, Object[].class);
                }
            }
            return result;
        }
        Object[] result;
        // The returned start time is later passed to checkDmlTimeout, so the timeout window covers
        // the write, the confirm and the cache record together.
        long beginTime = BusinessDMLLimiter.checkSaveCallTimes();
        if (dataEntities != null && dataEntities.length > 0) {
            // A null or empty array skips the size check but still reaches the writer.
            BusinessDMLLimiter.checkSaveSize(dataEntities.length);
        }
        // The inner catch marks rollback before rethrowing, so a failure at any step, including a
        // timeout detected after the write, undoes the saved rows.
        try(TXHandle h = TX.required()) {
            try {
                result = BusinessDataWriter.save(type, dataEntities, option);
                if (Configuration.isEnable()) {
                    if (dataEntities != null && dataEntities.length > 0 && dataEntities[0] instanceof DynamicObject) {
                        // The result is serialized in the same format the replay branch decodes,
                        // keyed by the same route key.
                        DTXServiceHelper.confirmXid(dbkey, result != null ? DynamicObjectSerializeUtil.serialize(result,((DynamicObject)dataEntities[0]).getDynamicObjectType()) : null);
                    } else {
                        DTXServiceHelper.confirmXid(dbkey, result != null ? JSON.toJSONString(result) : null);
                    }
                }
                RecordSaveFormServiceHelper.recordSaveFormToCache(type.getName());
                // Checked after the data is written, so an overrun throws and rolls the write back
                // rather than failing early.
                BusinessDMLLimiter.checkDmlTimeout(beginTime);
            } catch (Throwable e) {
                h.markRollback();
                throw e;
            }
        }
        return result;
    }

    @KSMethod
    public static Object[] save(IDataEntityType type,Object[] dataEntities,boolean commitSnapData){
        OperateOption option = OperateOption.create();
        // The flag is stored as the string "true" or "false"; the cache-removal flag is always set
        // to "true" here.
        option.setVariableValue("orm_commitPkSnapshot",String.valueOf(commitSnapData));
        option.setVariableValue("orm_removeDataCache","true");
        return save(type,dataEntities,option);
    }

    @KSMethod
    public static Object[] save(DynamicObject[] dataEntities) {
        return save(dataEntities, true);
    }

    /**
     * 批量保存单据数据包
     * @param dataEntities 需要保存的单据数据包
     * @param option operateOption
     * @return 保存结果
     */
    @KSMethod
    public static Object[] save(DynamicObject[] dataEntities,OperateOption option) {
        // An empty array is returned as is, without limiter checks or a transaction; a null array
        // throws NullPointerException here.
        if(dataEntities.length>0) {
            // Route key, entity type and dynamic type are all taken from the first element, so
            // every element is saved as that type.
            String dbkey = dataEntities[0].getDataEntityType().getDBRouteKey();
            XidInfo xidInfo = DTXServiceHelper.prepareXid(dbkey);
            if (xidInfo != null && xidInfo.getState() == 1) {
                String op = xidInfo.getOperationResult();
                Object[] result = null;
                if (op != null) {
                    result = DynamicObjectSerializeUtil.deserialize(op, dataEntities[0].getDynamicObjectType());
                }
                return result;
            }

            Object[] result;
            long beginTime = BusinessDMLLimiter.checkSaveCallTimes();
            BusinessDMLLimiter.checkSaveSize(dataEntities.length);
            try(TXHandle h = TX.required()) {
                try {
                    // Unlike the general overload, the serialized result is always handled with
                    // the dynamic type, since every element is a DynamicObject.
                    result = BusinessDataWriter.save(dataEntities[0].getDataEntityType(), dataEntities, option);
                    if(Configuration.isEnable()) {
                        DTXServiceHelper.confirmXid(dbkey, result != null ? DynamicObjectSerializeUtil.serialize(result, dataEntities[0].getDynamicObjectType()) : null);
                    }
                    RecordSaveFormServiceHelper.recordSaveFormToCache(dataEntities[0].getDataEntityType().getName());
                    BusinessDMLLimiter.checkDmlTimeout(beginTime);
                } catch (Throwable e) {
                    h.markRollback();
                    throw e;
                }
            }
            return result;
        }
        return dataEntities;
    }

    @KSMethod
    public static Object[] save(DynamicObject[] dataEntities, boolean commitSnapData) {
        OperateOption option = OperateOption.create();
        option.setVariableValue("orm_commitPkSnapshot",String.valueOf(commitSnapData));
        option.setVariableValue("orm_removeDataCache","true");
        return save(dataEntities,option);
    }

    /**
     * 批量更新DynamicObject数组
     * @param dataEntities 需要更新的单据数据包
     */
    @KSMethod
    public static void update(DynamicObject[] dataEntities) {
        OperateOption option = OperateOption.create();
        // Passes a fresh option without the snapshot or cache variables that the save overloads
        // set.
        update(dataEntities,option);
    }

    /**
     * 批量更新单据数据包，按第一个数据包的实体类型更新。
     * @param dataEntities 需要更新的单据数据包
     * @param option operateOption
     */
    @KSMethod
    public static void update(DynamicObject[] dataEntities,OperateOption option) {
        // An empty array does nothing; updates have no distributed-transaction replay or confirm
        // step, only limiter checks and rollback on failure.
        if(dataEntities.length>0){
            log.debug(String.format("update %s",dataEntities[0].getDataEntityType()));
            long beginTime = BusinessDMLLimiter.checkUpdateCallTimes();
            BusinessDMLLimiter.checkUpdateSize(dataEntities.length);
            try(TXHandle h = TX.required()) {
                try {
                    BusinessDataWriter.update(dataEntities[0].getDataEntityType(), dataEntities,option);
                    BusinessDMLLimiter.checkDmlTimeout(beginTime);
                } catch (Throwable e) {
                    h.markRollback();
                    throw e;
                }
            }
        }
    }

    /**
     * 更新单个DynamicObject
     * @param dataEntity 需要更新的单据数据包
     */
    @KSMethod
    public static void update(DynamicObject dataEntity) {
        OperateOption option = OperateOption.create();
        // Wraps the single entity in a one-element array so it goes through the same limiter and
        // transaction path.
        update(new DynamicObject[]{dataEntity},option);
    }

    /**
     * 更新单个DynamicObject
     * @param dataEntity 需要更新的单据数据包
     * @param option operateOption
     */
    @KSMethod
    public static void update(DynamicObject dataEntity,OperateOption option) {
        update(new DynamicObject[]{dataEntity},option);
    }

    @SdkInternal
    public static OperationResult saveOperate(String entityNumber,DynamicObject[] dataEntities){
        return saveOperate(entityNumber, dataEntities, OperateOption.create());
    }

    /**
     * 获取数据实体下的save操作，并执行该操作
     */
    public static OperationResult saveOperate(String entityNumber,DynamicObject[] dataEntities,OperateOption option){
        if(dataEntities != null) {
            Operations operations = EntityMetadataCache.getDataEntityOperations(entityNumber);
            // Falls back to the operation key "save" when the entity's metadata defines no save
            // operation; a null array returns an empty result without calling the service.
            return OperationServiceHelper.executeOperate(operations.getSave() == null ? "save" : operations.getSave(), entityNumber, dataEntities, option);
        }
        else{
            return new OperationResult();
        }
    }

    @SdkInternal
    public static OperationResult saveOperate(String operationKey,String entityNumber,DynamicObject[] dataEntities){
        return saveOperate(operationKey, entityNumber, dataEntities, OperateOption.create());
    }

    /**
     * 不使用实体的save，替换成指定的operationKey，并执行该操作
     */
    public static OperationResult saveOperate(String operationKey,String entityNumber,DynamicObject[] dataEntities,OperateOption option){
        if(dataEntities != null) {
            // The given operationKey replaces the entity's own save operation; a null array again
            // yields an empty result.
            return OperationServiceHelper.executeOperate(operationKey, entityNumber, dataEntities, option);
        }
        else{
            return new OperationResult();
        }
    }

    /**
     * 清除指定实体的数据缓存
     */
    public static void clearDataEntityCache(String entityNumber){
        // A blank number or an entity type not found in the metadata cache returns silently
        // instead of failing.
        if(StringUtils.isBlank(entityNumber)){
            return;
        }

        IDataEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        if(type == null){
            return;
        }

        BusinessDataWriter.clearDataEntityCache(type);
    }



}
