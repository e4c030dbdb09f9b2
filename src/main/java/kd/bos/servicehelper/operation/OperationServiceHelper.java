/*
 * Dispatches on the operation key. The key the entity's metadata names for save, or "save" when it
 * names none, goes to SaveServiceHelper; "delete" collects the objects' pks and deletes them
 * through DeleteServiceHelper; any other key yields an error result. Only after the chosen call
 * returns are all passed objects' pks added as successes; an exception from it, or a null key,
 * becomes one error entry instead.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;

/**
 * Runs an operation of an entity on objects: the entity's save operation saves them, "delete" deletes them. A
 * failure is reported in the result, not thrown.
 */
public class OperationServiceHelper {

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
            OperateOption option) {
        OperationResult result = new OperationResult();
        String saveKey = EntityMetadataCache.getDataEntityOperations(entityNumber).getSave();
        try {
            // The save check comes first, so an entity whose save key is "delete" saves on
            // "delete".
            if (operationKey.equals(saveKey == null ? "save" : saveKey)) {
                SaveServiceHelper.save(dataEntities, option);
            } else if ("delete".equals(operationKey)) {
                Object[] pks = new Object[dataEntities.length];
                for (int i = 0; i < pks.length; i++) {
                    pks[i] = dataEntities[i].getPkValue();
                }
                DeleteServiceHelper.delete(entityNumber, new QFilter("id", "in", pks).toArray());
            } else {
                result.addErrorInfo(new OperateErrorInfo(null, "operation " + operationKey + " of " + entityNumber + " does not exist"));
                // Returning here skips the success loop, so no pks are reported.
                return result;
            }
            for (DynamicObject obj : dataEntities) {
                result.getSuccessPkIds().add(obj.getPkValue());
            }
        } catch (RuntimeException e) {
            result.addErrorInfo(new OperateErrorInfo(null, e.getMessage()));
        }
        return result;
    }
}
