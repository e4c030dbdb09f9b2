/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.db.privacy;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;

/** Which users may see a desensitised field in plain text, or decrypt an encrypted one. */
public class PrivacyPermissionService {
    private final Set<String> plaintextGrants = ConcurrentHashMap.newKeySet();
    private final Set<String> decryptGrants = ConcurrentHashMap.newKeySet();

    public String getDefaultStrategy() {
        return PrivacyDataConstant.STRATEGY_DESENSITIZE;
    }

    /** Plain text where the field is not desensitised in this operation type or the current user was granted it. */
    public String getDesensitizeStrategy(String entityNum, String fieldIdent, String operateType, DynamicObject dataEntity) {
        if (PrivacyDataCenterManager.getDesensitizeRule(entityNum, fieldIdent, operateType) == null
                || plaintextGrants.contains(grant(entityNum, fieldIdent))) {
            return PrivacyDataConstant.STRATEGY_PLAINTEXT;
        }
        return PrivacyDataConstant.STRATEGY_DESENSITIZE;
    }

    public void grantPlaintext(long userId, String entityNum, String fieldName) {
        plaintextGrants.add(userId + "|" + PrivacyDataCenterManager.key(entityNum, fieldName));
    }

    public void grantDecrypt(long userId, String entityNum, String fieldName) {
        decryptGrants.add(userId + "|" + PrivacyDataCenterManager.key(entityNum, fieldName));
    }

    public boolean hasDecryptPermission(String entityNum, String fieldName) {
        return decryptGrants.contains(grant(entityNum, fieldName));
    }

    private static String grant(String entityNum, String fieldName) {
        return RequestContext.get().getCurrUserId() + "|" + PrivacyDataCenterManager.key(entityNum, fieldName);
    }
}
