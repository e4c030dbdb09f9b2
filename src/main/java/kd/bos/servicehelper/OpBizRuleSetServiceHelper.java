package kd.bos.servicehelper;

import java.util.List;

import kd.bos.entity.OpBizRuleSetReader;
import kd.bos.entity.OpBizRuleSetWriter;
import kd.sdk.annotation.SdkPublic;

/**
 * 操作校验集服务
 */
@SdkPublic
public class OpBizRuleSetServiceHelper {

    /**
     * 获取实体操作下的操作校验集
     * @param entityNumber 实体编码
     * @param opKey 操作标识
     */
    public static List<String> getOpBizRuleSet(final String entityNumber, final String opKey) {
        // Returns the rule set stored for one entity and operation key.
        return OpBizRuleSetReader.getOpBizRuleSet(entityNumber, opKey);
    }

    /**
     * 保存业务规则关联的操作到操作校验集
     * @param entityNumber 实体编码
     * @param opBizRuleId 业务规则ID
     * @param opKeys 操作标识列表
     */
    public static void saveOpBizRuleSet(final String entityNumber, final String opBizRuleId, final List<String> opKeys) {
        // Writes one rule's operation keys under the entity's rule set.
        OpBizRuleSetWriter.saveOpBizRuleSet(entityNumber, opBizRuleId, opKeys);
    }

    /**
     * 删除业务规则在操作校验集下的配置
     * @param entityNumber 实体编码
     * @param opBizRuleId 业务规则ID
     */
    public static void deleteOpBizRuleSet(final String entityNumber, final String opBizRuleId) {
        // Removes only this rule's entries for the entity.
        OpBizRuleSetWriter.deleteOpBizRuleSet(entityNumber, opBizRuleId);
    }

    /**
     * 清除缓存
     */
    public static void clearCache() {
        // Call after direct changes so later reads do not see stale sets.
        OpBizRuleSetWriter.clearCache();
    }

}
