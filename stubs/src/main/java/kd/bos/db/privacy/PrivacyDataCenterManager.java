/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.db.privacy;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The privacy center's settings: whether it is on, which entity fields are desensitised (by which rule, for which
 * operation types) and which are stored encrypted.
 */
public class PrivacyDataCenterManager {
    private static volatile boolean enable;
    /** entity|field -> (operation type -> rule id or number) */
    private static final Map<String, Map<String, String>> DESEN_FIELDS = new ConcurrentHashMap<>();
    private static final Set<String> ENCRYPT_FIELDS = ConcurrentHashMap.newKeySet();
    private static final PrivacyPermissionService PERMISSION_SERVICE = new PrivacyPermissionService();

    public static boolean isEnable() {
        return enable;
    }

    public static void setEnable(boolean on) {
        enable = on;
    }

    public static PrivacyPermissionService getPermissionService() {
        return PERMISSION_SERVICE;
    }

    /** Desensitises a field by a rule (its id or number) in the given operation types. */
    public static void addDesensitizeField(String entityNum, String fieldName, String ruleId, String... operateTypes) {
        Map<String, String> byType = DESEN_FIELDS.computeIfAbsent(key(entityNum, fieldName), k -> new HashMap<>());
        for (String type : operateTypes) {
            byType.put(type, ruleId);
        }
    }

    /** The rule that masks the field in this operation type, or null when the field is not desensitised there. */
    public static String getDesensitizeRule(String entityNum, String fieldName, String operateType) {
        Map<String, String> byType = DESEN_FIELDS.get(key(entityNum, fieldName));
        return byType == null ? null : byType.get(operateType);
    }

    public static void addEncryptField(String entityNum, String fieldName) {
        ENCRYPT_FIELDS.add(key(entityNum, fieldName));
    }

    public static boolean isEncryptField(String entityNum, String fieldName) {
        return ENCRYPT_FIELDS.contains(key(entityNum, fieldName));
    }

    static String key(String entityNum, String fieldName) {
        return entityNum + "|" + fieldName;
    }
}
