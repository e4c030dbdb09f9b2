/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.dataentity.limiter;

import java.util.HashMap;
import java.util.Map;

/** One object per thread and service, made on first use; a new request (RequestContext.set) starts afresh. */
public class ThreadObjectStateService<T> {
    private static final ThreadLocal<Map<Object, Object>> STATE = ThreadLocal.withInitial(HashMap::new);
    private final ICreator<T> creator;

    public ThreadObjectStateService(ICreator<T> creator) {
        this.creator = creator;
    }

    public T getOrCreate() {
        return (T) STATE.get().computeIfAbsent(this, k -> creator.create());
    }

    public static void clearThread() {
        STATE.get().clear();
    }
}
