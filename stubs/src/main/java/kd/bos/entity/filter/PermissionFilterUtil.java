/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.entity.filter;

import kd.bos.context.RequestContext;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.PermissionService;
import kd.bos.permission.api.PermissionServiceImpl;
import kd.bos.service.ServiceFactory;

/** Filters that keep a list to the orgs the current user may view. */
public class PermissionFilterUtil {
    private PermissionFilterUtil() {
    }

    /**
     * The main org in the orgs on which the current user holds the view permission of the entity; null when the
     * entity has no main org, when the conditions already limit the main org, or when the user may view every org.
     */
    public static QFilter buildPermOrgFilter(MainEntityType type, boolean containMainOrg, boolean mainOrgNoLimit,
            String entityTypeId, String appId) {
        String mainOrg = type.getMainOrg();
        if (mainOrg == null || containMainOrg && !mainOrgNoLimit) {
            return null;
        }
        HasPermOrgResult orgs = ServiceFactory.getService(PermissionService.class).getAllPermOrgs(
                RequestContext.get().getCurrUserId(), appId, entityTypeId, PermissionServiceImpl.ITEM_VIEW);
        return orgs.hasAllOrgPerm() ? null : new QFilter(mainOrg, "in", orgs.getHasPermOrgs());
    }
}
