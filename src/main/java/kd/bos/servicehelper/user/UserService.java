package kd.bos.servicehelper.user;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.filter.IUserService;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The user service a filter builder asks while it builds "current user" and "my department" conditions: answers
 * from the request context and the platform's user data (bos_user).
 */
public class UserService implements IUserService {

    @Override
    public long getCurrentUserId() {
        // Read from the request context, with no query.
        return RequestContext.get().getCurrUserId();
    }

    @Override
    public List<Long> getUserDepartments(long userId) {
        List<Long> depts = new ArrayList<>();
        // One row per entry of the user, so a user in several departments gives several rows.
        for (DynamicObject row : QueryServiceHelper.query("bos_user", "entryentity.dpt.id",
            new QFilter[] {new QFilter("id", "=", userId)})) {
            Object dept = row.get("entryentity.dpt.id");
            // Entries without a department are skipped. Repeats are dropped, keeping the
            // first-seen order.
            if (dept != null && !depts.contains(dept)) {
                depts.add((Long)dept);
            }
        }
        return depts;
    }
}
