/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.permission.api;

import kd.bos.orm.query.QFilter;

public interface PermissionService {
    QFilter getViewPermFilter(Long userId, String appId, String entityNum);
}
