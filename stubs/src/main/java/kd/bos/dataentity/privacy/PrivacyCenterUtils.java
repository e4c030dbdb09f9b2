/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.dataentity.privacy;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.privacy.PrivacyDataCenterManager;
import kd.bos.db.privacy.PrivacyDataConstant;
import kd.bos.exception.KDException;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * Applies the privacy center's settings (PrivacyDataCenterManager) to a field: whether it is desensitised for the
 * current user, and its value masked by a rule of the privacy_desen_rules entity (keep the first and last characters,
 * mask the rest).
 */
public class PrivacyCenterUtils {

    public static boolean isDesensitizeField(IDataEntityProperty prop, String localeId, String operateType, DynamicObject dataEntity) {
        return isDesensitizeFieldWithoutPerm(prop, localeId, operateType, dataEntity)
                && !PrivacyDataConstant.STRATEGY_PLAINTEXT.equals(PrivacyDataCenterManager.getPermissionService()
                        .getDesensitizeStrategy(entityNumber(prop), prop.getName(), operateType, dataEntity));
    }

    public static boolean isDesensitizeFieldWithoutPerm(IDataEntityProperty prop, String localeId, String operateType, DynamicObject dataEntity) {
        return PrivacyDataCenterManager.isEnable() && prop != null
                && PrivacyDataCenterManager.getDesensitizeRule(entityNumber(prop), prop.getName(), operateType) != null;
    }

    public static Object getDesensitizeValue(IDataEntityProperty prop, String localeId, String operateType, DynamicObject dataEntity, Object value) {
        if (!isDesensitizeField(prop, localeId, operateType, dataEntity)) {
            return value;
        }
        return getDesenValueByRule(PrivacyDataCenterManager.getDesensitizeRule(entityNumber(prop), prop.getName(), operateType), value);
    }

    public static Object getDesensitizeValueWithoutPerm(IDataEntityProperty prop, String localeId, String operateType, DynamicObject dataEntity, Object value) {
        if (!isDesensitizeFieldWithoutPerm(prop, localeId, operateType, dataEntity)) {
            return value;
        }
        return getDesenValueByRule(PrivacyDataCenterManager.getDesensitizeRule(entityNumber(prop), prop.getName(), operateType), value);
    }

    /** The value masked by the rule with this id or number; unchanged when there is no such rule or no value. */
    public static Object getDesenValueByRule(String desenRuleId, Object value) {
        if (value == null || desenRuleId == null) {
            return value;
        }
        String fields = "id,number,keepfront,keepend,maskchar";
        DynamicObject rule = null;
        if (desenRuleId.matches("\\d+")) {
            rule = ORM.create().queryOne("privacy_desen_rules", fields, new QFilter[]{new QFilter("id", "=", Long.valueOf(desenRuleId))});
        }
        if (rule == null) {
            rule = ORM.create().queryOne("privacy_desen_rules", fields, new QFilter[]{new QFilter("number", "=", desenRuleId)});
        }
        if (rule == null) {
            return value;
        }
        String text = value.toString();
        int front = Math.min(rule.getInt("keepfront"), text.length());
        int end = Math.min(rule.getInt("keepend"), text.length() - front);
        String mask = rule.getString("maskchar") == null || rule.getString("maskchar").isEmpty() ? "*" : rule.getString("maskchar");
        StringBuilder sb = new StringBuilder(text.substring(0, front));
        for (int i = front; i < text.length() - end; i++) {
            sb.append(mask);
        }
        return sb.append(text.substring(text.length() - end)).toString();
    }

    public static boolean isEncryptField(IDataEntityProperty prop) {
        return prop != null && PrivacyDataCenterManager.isEncryptField(entityNumber(prop), prop.getName());
    }

    /** Refuses a user who was not granted to decrypt this encrypted field. */
    public static void checkDecryptPermission(IDataEntityProperty prop, String operateType, String operateTerminal) {
        if (isEncryptField(prop) && !PrivacyDataCenterManager.getPermissionService().hasDecryptPermission(entityNumber(prop), prop.getName())) {
            throw new KDException(PrivacyDataConstant.ERRORCODE, prop.getName());
        }
    }

    /** The entity a property belongs to: the outermost type above it (entries climb to their header). */
    private static String entityNumber(IDataEntityProperty prop) {
        Object type = prop.getParent();
        String name = null;
        while (type instanceof DynamicObjectType) {
            name = ((DynamicObjectType) type).getName();
            type = ((DynamicObjectType) type).getParent();
        }
        return name;
    }
}
