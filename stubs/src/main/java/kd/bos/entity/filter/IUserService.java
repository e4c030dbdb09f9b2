/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.entity.filter;

import java.util.List;

/** What a filter builder asks about users: the current user and the departments a user belongs to. */
public interface IUserService {
    long getCurrentUserId();

    List<Long> getUserDepartments(long userId);
}
