/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.devportal.api;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * The IDE's checks over the form locks (bos_app_locking: form number and the account holding it) and the apps
 * each user may develop (bos_app_isolation: the user and the apps listed on the row).
 */
public class IDevServiceImpl implements IDevService {
    private static final String LOCKING = "bos_app_locking";

    public Set<String> getPermissionAppByUser(Long userId) {
        Set<String> apps = new LinkedHashSet<>();
        if (userId == null) {
            return apps;
        }
        MainEntityType type = EntityMetadataCache.getDataEntityType("bos_app_isolation");
        for (DynamicObject row : ORM.create().query("bos_app_isolation", "id", new QFilter[] { new QFilter("account", "=", userId) })) {
            DynamicObject isolation = BusinessDataReader.loadSingleOrNull(row.getPkValue(), type);
            for (DynamicObject entry : isolation.getDynamicObjectCollection("isolationapp")) {
                DynamicObject app = entry.getDynamicObject("fbasedataid");
                if (app != null) {
                    apps.add((String) app.getPkValue());
                }
            }
        }
        return apps;
    }

    public boolean isLockFormByNumber(String formNumber) {
        return ORM.create().exists(LOCKING, byNumber(formNumber));
    }

    public Set<String> getAllLockForm() {
        Set<String> numbers = new LinkedHashSet<>();
        for (DynamicObject row : ORM.create().query(LOCKING, "formnumber", null)) {
            numbers.add(row.getString("formnumber"));
        }
        return numbers;
    }

    public String getLockInfo(String formNumber) {
        DynamicObject row = ORM.create().queryOne(LOCKING, "account", byNumber(formNumber));
        return row == null ? null : row.getString("account");
    }

    public void deleteLock(String formNumber) {
        DynamicObjectCollection rows = ORM.create().query(LOCKING, "id", byNumber(formNumber));
        Object[] ids = rows.stream().map(DynamicObject::getPkValue).toArray();
        BusinessDataWriter.delete(EntityMetadataCache.getDataEntityType(LOCKING), ids);
    }

    /** Refused when another user holds the lock of the form; the message names the holder. */
    public Map<String, Object> verifyLock(String item, String bizNumber) {
        Map<String, Object> result = new HashMap<>();
        String holder = StringUtils.isBlank(bizNumber) ? null : getLockInfo(bizNumber);
        boolean free = holder == null || holder.equals(RequestContext.get().getUserName());
        result.put("success", free);
        if (!free) {
            result.put("message", bizNumber + " is locked by " + holder);
        }
        return result;
    }

    /** The current user may work on the app when it is listed for them; a blank app needs no check. */
    public boolean verifyPermission(String item, String bizAppId) {
        return StringUtils.isBlank(bizAppId)
                || getPermissionAppByUser(RequestContext.get().getCurrUserId()).contains(bizAppId);
    }

    /** An OEM environment is one started with the system property oem.env = true. */
    public boolean isOEMEnv() {
        return Boolean.parseBoolean(System.getProperty("oem.env"));
    }

    private static QFilter[] byNumber(String formNumber) {
        return new QFilter[] { new QFilter("formnumber", "=", formNumber) };
    }
}
