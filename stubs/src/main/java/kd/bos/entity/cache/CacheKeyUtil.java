/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.entity.cache;

import kd.bos.context.RequestContext;

/** Parts of cache keys taken from the request. */
public class CacheKeyUtil {
    public static String getAcctId() {
        return RequestContext.get().getAccountId();
    }
}
