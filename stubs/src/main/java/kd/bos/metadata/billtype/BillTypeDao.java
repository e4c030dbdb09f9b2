/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.metadata.billtype;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.BillTypeControlInfo;
import kd.bos.entity.DifferentialControlInfo;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.metadata.FieldApInfoUtils;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * Bill types of a form (entity bos_billtype) and their field-control rows (entry fieldentry). The differences from
 * the form's own settings are cached per form and bill type (design) and per form, bill type and mobile flag
 * (runtime) until the bill type's runtime is deleted.
 */
public class BillTypeDao {
    private static final String BILLTYPE = "bos_billtype";
    private static final Map<String, List<DifferentialControlInfo>> DESIGN = new ConcurrentHashMap<>();
    private static final Map<String, List<DifferentialControlInfo>> RUNTIME = new ConcurrentHashMap<>();

    private static MainEntityType type() {
        return EntityMetadataCache.getDataEntityType(BILLTYPE);
    }

    public static Map<Object, DynamicObject> loadBillTypeObjects(String formId) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject row : ORM.create().query(BILLTYPE, "id", new QFilter[]{new QFilter("billformid", "=", formId)})) {
            DynamicObject billType = BusinessDataReader.loadSingleOrNull(row.get("id"), type());
            if (billType != null) {
                result.put(billType.getPkValue(), billType);
            }
        }
        return result;
    }

    /** The field-control rows of the bill type, none when it is not a bill type of the form. */
    public static DynamicObjectCollection loadFieldEntryRows(String formId, long billTypeId) {
        DynamicObject billType = BusinessDataReader.loadSingleOrNull(billTypeId, type());
        if (billType == null || !formId.equals(billType.getString("billformid"))) {
            return new DynamicObjectCollection();
        }
        return billType.getDynamicObjectCollection("fieldentry");
    }

    private static BillTypeControlInfo info(DynamicObject row) {
        return new BillTypeControlInfo(row.getString("fieldkey"), row.getBoolean("mustinput"),
            row.getBoolean("enabled"), row.getBoolean("vview"));
    }

    public static Map<Object, List<BillTypeControlInfo>> loadFullControlInfos(String formId) {
        Map<Object, List<BillTypeControlInfo>> result = new LinkedHashMap<>();
        for (DynamicObject billType : loadBillTypeObjects(formId).values()) {
            List<BillTypeControlInfo> infos = new ArrayList<>();
            for (DynamicObject row : billType.getDynamicObjectCollection("fieldentry")) {
                infos.add(info(row));
            }
            result.put(billType.getPkValue(), infos);
        }
        return result;
    }

    /** Each control property of a row whose value differs from the form's own setting of that field. */
    public static List<DifferentialControlInfo> loadDifferentialControlInfos(String formId, long billTypeId) {
        Map<String, BillTypeControlInfo> full = FieldApInfoUtils.getFullControlInfos(formId);
        List<DifferentialControlInfo> diffs = new ArrayList<>();
        for (DynamicObject row : loadFieldEntryRows(formId, billTypeId)) {
            BillTypeControlInfo own = full.get(row.getString("fieldkey"));
            if (own == null) {
                continue;
            }
            BillTypeControlInfo set = info(row);
            if (set.isMustInput() != own.isMustInput()) {
                diffs.add(new DifferentialControlInfo(set.getFieldKey(), "mustinput", set.isMustInput()));
            }
            if (set.isEnabled() != own.isEnabled()) {
                diffs.add(new DifferentialControlInfo(set.getFieldKey(), "enabled", set.isEnabled()));
            }
            if (set.isVisible() != own.isVisible()) {
                diffs.add(new DifferentialControlInfo(set.getFieldKey(), "visible", set.isVisible()));
            }
        }
        return diffs;
    }

    public static List<DifferentialControlInfo> loadDifferentialControlInfosFromCache(String entityId, Long billtypeId) {
        return DESIGN.computeIfAbsent(entityId + "|" + billtypeId,
            k -> loadDifferentialControlInfos(entityId, billtypeId));
    }

    public static Map<Object, List<DifferentialControlInfo>> loadAllDifferentialControlInfosFromCache(String formId) {
        Map<Object, List<DifferentialControlInfo>> result = new LinkedHashMap<>();
        for (Object billTypeId : loadBillTypeObjects(formId).keySet()) {
            result.put(billTypeId, loadDifferentialControlInfosFromCache(formId, ((Number) billTypeId).longValue()));
        }
        return result;
    }

    public static void storeDifferentialControlInfos(String entityId, Long billtypeId, List<DifferentialControlInfo> difInfos) {
        DESIGN.put(entityId + "|" + billtypeId, new ArrayList<>(difInfos));
        deleteRuntime(entityId + "|" + billtypeId + "|");
    }

    public static List<DifferentialControlInfo> loadRuntimeDiffControlInfosFromCache(String entityId, long billtypeId, boolean isMob) {
        return RUNTIME.computeIfAbsent(entityId + "|" + billtypeId + "|" + isMob,
            k -> new ArrayList<>(loadDifferentialControlInfosFromCache(entityId, billtypeId)));
    }

    public static Map<Object, List<DifferentialControlInfo>> loadRuntimeDiffControlInfosFromCache(String entityId, boolean isMob) {
        Map<Object, List<DifferentialControlInfo>> result = new LinkedHashMap<>();
        for (Object billTypeId : loadBillTypeObjects(entityId).keySet()) {
            result.put(billTypeId, loadRuntimeDiffControlInfosFromCache(entityId, ((Number) billTypeId).longValue(), isMob));
        }
        return result;
    }

    public static void deleteBillTypeRuntime(String entityId, Long billtypeId) {
        DESIGN.remove(entityId + "|" + billtypeId);
        deleteRuntime(entityId + "|" + billtypeId + "|");
    }

    public static void deleteBillTypeRuntime(Long billtypeId) {
        DESIGN.keySet().removeIf(k -> k.endsWith("|" + billtypeId));
        RUNTIME.keySet().removeIf(k -> k.contains("|" + billtypeId + "|"));
    }

    private static void deleteRuntime(String prefix) {
        RUNTIME.keySet().removeIf(k -> k.startsWith(prefix));
    }
}
