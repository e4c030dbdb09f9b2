package kd.bos.servicehelper.operation;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;

/**
 * Records, per account, the forms whose data was saved and when, in the shared cache.
 */
public class RecordSaveFormServiceHelper {
    private static final String CACHE_KEY = "bos.saveform";

    public static void recordSaveFormToCache(String entityNumber) {
        // One cache entry per account. The field is the entity number and the value the save time
        // in milliseconds.
        CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("servicehelper")
                .put(RequestContext.get().getAccountId() + "." + CACHE_KEY, entityNumber, String.valueOf(System.currentTimeMillis()));
    }
}
