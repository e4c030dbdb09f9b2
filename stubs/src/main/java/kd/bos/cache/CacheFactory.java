/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Hands out named caches, each a plain map. */
public class CacheFactory {
    private static final CacheFactory COMMON = new CacheFactory();
    private final Map<String, LocalMemoryCache> local = new ConcurrentHashMap<>();
    private final Map<String, DistributeSessionlessCache> distributed = new ConcurrentHashMap<>();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public LocalMemoryCache $getOrCreateLocalMemoryCache(String region, String type, CacheConfigInfo info) {
        return local.computeIfAbsent(region + "." + type, k -> new LocalMemoryCache());
    }

    public DistributeSessionlessCache getDistributeSessionlessCache(String region, DistributeCacheHAPolicy policy) {
        return distributed.computeIfAbsent(String.valueOf(region), k -> new DistributeSessionlessCache());
    }

    public DistributeSessionlessCache getDistributeSessionlessCache(String region) {
        return getDistributeSessionlessCache(region, null);
    }
}
