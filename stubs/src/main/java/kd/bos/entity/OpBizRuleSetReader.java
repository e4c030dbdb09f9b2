/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/** The business rules bound to an operation of an entity (table t_meta_opbizruleset), cached per entity and operation. */
public class OpBizRuleSetReader {
    static final Map<String, List<String>> CACHE = new ConcurrentHashMap<>();

    public static List<String> getOpBizRuleSet(String entityNumber, String opKey) {
        return CACHE.computeIfAbsent(entityNumber + "/" + opKey, k -> DB.query(DBRoute.meta,
                "select fopbizruleid from t_meta_opbizruleset where fentitynumber = ? and fopkey = ? order by fopbizruleid",
                new Object[] {entityNumber, opKey}, rs -> {
                    List<String> ids = new ArrayList<>();
                    while (rs.next()) {
                        ids.add(rs.getString(1));
                    }
                    return ids;
                }));
    }
}
