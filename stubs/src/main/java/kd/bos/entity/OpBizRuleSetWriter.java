/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/** Binds a business rule to operations of an entity, replacing its earlier binding. */
public class OpBizRuleSetWriter {
    public static void saveOpBizRuleSet(String entityNumber, String opBizRuleId, List<String> opKeys) {
        deleteOpBizRuleSet(entityNumber, opBizRuleId);
        List<Object[]> rows = new ArrayList<>();
        for (String opKey : opKeys) {
            rows.add(new Object[] {entityNumber, opBizRuleId, opKey});
        }
        if (!rows.isEmpty()) {
            DB.executeBatch(DBRoute.meta, "insert into t_meta_opbizruleset (fentitynumber, fopbizruleid, fopkey) values (?, ?, ?)", rows);
        }
        clearCache();
    }

    public static void deleteOpBizRuleSet(String entityNumber, String opBizRuleId) {
        DB.execute(DBRoute.meta, "delete from t_meta_opbizruleset where fentitynumber = ? and fopbizruleid = ?",
                new Object[] {entityNumber, opBizRuleId});
        clearCache();
    }

    public static void clearCache() {
        OpBizRuleSetReader.CACHE.clear();
    }
}
