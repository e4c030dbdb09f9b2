/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.org.api;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;

/** Answers from the org tables (the default view of each function) and the permission stand-in. */
public class IOrgServiceImpl implements IOrgService {
    private static final String STRUCTURE = "bos_org_structure";

    /** Org ids of the default view of the function, ordered by long number. */
    private List<Long> functionOrgs(String orgFunction) {
        QFilter[] filters = {new QFilter("view.treetype", "=", orgFunction).and(new QFilter("view.isdefault", "=", "1"))};
        Set<Long> ids = new LinkedHashSet<>();
        for (DynamicObject row : ORM.create().query(STRUCTURE, "org", filters, "longnumber")) {
            ids.add(row.getLong("org"));
        }
        return new ArrayList<>(ids);
    }

    private static DynamicObject[] orgs(List<Long> ids) {
        return BusinessDataReader.load(ids.toArray(), EntityMetadataCache.getDataEntityType("bos_org"), Boolean.TRUE);
    }

    @Override
    public List<DynamicObject> getAuthorizedBizOrgUnits(Long userID, String orgFunction, String entityID, String permissionItem) {
        List<Long> ids = functionOrgs(orgFunction);
        HasPermOrgResult perm = ServiceFactory.getService(PermissionService.class)
                .getAllPermOrgs(userID, null, entityID, permissionItem);
        if (!perm.hasAllOrgPerm()) {
            ids.retainAll(perm.getHasPermOrgs());
        }
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject org : orgs(ids)) {
            result.add(org);
        }
        return result;
    }

    @Override
    public DynamicObject getBizOrg(Long orgID, String orgFunction) {
        List<Long> inFunction = functionOrgs(orgFunction);
        if (inFunction.contains(orgID)) {
            return orgs(java.util.Collections.singletonList(orgID))[0];
        }
        QFilter admin = new QFilter("view.treetype", "=", "01").and(new QFilter("view.isdefault", "=", "1"));
        DynamicObject self = ORM.create().queryOne(STRUCTURE, "longnumber", new QFilter[] {admin, new QFilter("org", "=", orgID)});
        if (self == null) {
            return null;
        }
        QFilter below = new QFilter("longnumber", "like", self.getString("longnumber") + "!%");
        for (DynamicObject row : ORM.create().query(STRUCTURE, "org", new QFilter[] {admin, below}, "longnumber")) {
            if (inFunction.contains(row.getLong("org"))) {
                return orgs(java.util.Collections.singletonList(row.getLong("org")))[0];
            }
        }
        return null;
    }

    @Override
    public QFilter getBizOrgFilter(String orgFunction) {
        return new QFilter("id", "in", functionOrgs(orgFunction));
    }
}
