/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.org.api;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface IOrgService {
    /** The orgs of a function (view type) on which the user holds the permission item of the entity. */
    List<DynamicObject> getAuthorizedBizOrgUnits(Long userID, String orgFunction, String entityID, String permissionItem);

    /** The org itself, or else the first org below it, that works in the function (is in its default view). */
    DynamicObject getBizOrg(Long orgID, String orgFunction);

    /** A filter on org ids that keeps the orgs of the function. */
    QFilter getBizOrgFilter(String orgFunction);
}
