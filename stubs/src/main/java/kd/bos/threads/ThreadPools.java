/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.threads;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kd.bos.context.RequestContext;

/** Named pools, one worker thread each, so tasks of one name run in the order given. */
public class ThreadPools {
    private static final Map<String, ExecutorService> POOLS = new ConcurrentHashMap<>();

    private ThreadPools() {
    }

    /** Runs the task once on the named pool, under the caller's request context. */
    public static Future<?> executeOnceIncludeRequestContext(String name, Runnable task) {
        RequestContext caller = RequestContext.get();
        ExecutorService pool = POOLS.computeIfAbsent(name, n -> Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "pool-" + n);
            t.setDaemon(true);
            return t;
        }));
        return pool.submit(() -> {
            RequestContext.set(caller);
            task.run();
        });
    }
}
