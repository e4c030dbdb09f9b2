/*
 * Loads, creates and writes business entity objects (DynamicObject) by primary key, by QFilter
 * conditions, or through the entity cache, and exposes most of these calls to scripts. Most public
 * methods open an EntityTracer span, add tags only when the span is realtime, and close it in a
 * finally block. If the body threw, any close failure is attached to the original exception as
 * suppressed. Filter loads run in two steps: an ORM query reads only the id column, plus any order
 * columns, into a deduplicating IDSet, and BusinessDataReader then loads full objects for those
 * ids, which are put back into query order when an order is given. Load paths call
 * BusinessDataLimiter.checkLoadCallTimes first and later hand its returned start time, with the
 * result, to checkTimeout. Save and delete run inside a transaction and consult a
 * distributed-transaction xid record so that a repeated call returns early.
 */
package kd.bos.servicehelper;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.limiter.IRateLimiter;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dtx.DTXServiceHelper;
import kd.bos.dtx.XidInfo;
import kd.bos.dtx.util.Configuration;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.datamanager.DataManagerUtils;
import kd.bos.orm.datamanager.IDataManager;
import kd.bos.orm.datamanager.LoadReferenceObjectManager;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.QFilterUtil;
import kd.bos.orm.query.WithEntityEntryDistinctable;
import kd.bos.permission.api.PermissionService;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.bos.session.SystemPropertyUtils;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds no mutable static state of its own; every call builds its own sets, lists and data sets,
 * and the static fields are constants.
 */
@KSObject
@SdkService(name = "业务数据服务")
public class BusinessDataServiceHelper {
   /**
    * Type name used when creating every trace span in this class; the METHOD_ constants below name
    * the span operation and the PARAM_ constants are the tag keys.
    */
   private static final String TYPE_NAME = "BusinessDataServiceHelper";
   private static final String METHOD_LOAD_SINGLE = "loadSingle";
   private static final String METHOD_LOAD = "load";
   private static final String METHOD_LOAD_SINGLE_FROM_CACHE = "loadSingleFromCache";
   private static final String METHOD_LOAD_FROM_CACHE = "loadFromCache";
   private static final String PARAM_ENTITYNAME = "entityname";
   private static final String PARAM_PKID = "pkid";
   private static final String PARAM_SELECTFIELDS = "selectFields";
   private static final String PARAM_FILTERS = "filters";
   private static final String PARAM_ORDERBY = "orderBy";
   private static final String PARAM_IDS = "ids";
   private static final String PARAM_IDS_SIZE = "ids.size";
   private static final String PARAM_RESULT = "result";
   /**
    * Query name passed to ORM.queryDataSet for the id queries of the filter-based loads; the
    * cache-oriented queries use a separate literal name.
    */
   private static final String BUSINESS_DATA_SERVICE_HELPER_LOAD = "BusinessDataServiceHelper.load";
   /**
    * Created for SaveServiceHelper.class, so messages from this class are logged under that
    * logger's name.
    */
   private static final Log log = LogFactory.getLog(SaveServiceHelper.class);
   /**
    * Returned wherever nothing needs loading: a top of zero, invalid paging arguments, or a page
    * past the end. A zero-length array has no elements to change, so one instance serves every
    * call.
    */
   private static final DynamicObject[] emptyObjects = new DynamicObject[0];
   /**
    * Finds a standalone "id" column in an order-by string: the whole string, a leading "id"
    * followed by a space or comma, one between spaces or commas, or a trailing one. For example
    * "id desc" and "number,id" match, while "billid desc" does not because the letters before "id"
    * are not a space or comma. The match is case-sensitive.
    */
   private static final Pattern PATTERN_PK = Pattern.compile("(^id$)|(^id[ ,]+)|([ ,]+id[ ,]+)|([ ,]+id$)");

   /**
    * Collects ids in first-seen order without duplicates, because the same id can come back in
    * several rows of one query result. sameSet gives quick membership tests, while idList keeps
    * the order later used for loading and sorting.
    */
   private static class IDSet {
      /**
       * Mirror of idList used only for lookups; add keeps both holding the same ids.
       */
      private final Set<Object> sameSet = new HashSet<>();
      private final List<Object> idList = new ArrayList();
      /**
       * Optional throttle charged once for each distinct id; null disables throttling, as for the
       * skip set of the paged load.
       */
      @Nullable
      private final IRateLimiter limiter;

      private IDSet(@Nullable IRateLimiter limiter) {
         this.limiter = limiter;
      }

      /**
       * A repeated id returns before the limiter is touched, so only new ids are charged. The
       * limiter is acquired before the id is stored, so if acquire throws, the id is not recorded.
       */
      void add(Object obj) {
         if (!this.sameSet.contains(obj)) {
            if (this.limiter != null) {
               this.limiter.acquire();
            }

            this.sameSet.add(obj);
            this.idList.add(obj);
         }
      }

      /**
       * Used by the paged load to tell whether an id already belongs to an earlier page.
       */
      boolean has(Object obj) {
         return this.sameSet.contains(obj);
      }
   }

   /**
    * Returns a bare instance of the entity's full type without running any default-value logic.
    */
   @KSMethod
   public static DynamicObject newDynamicObject(String entityName) {
      DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);
      return (DynamicObject)type.createInstance();
   }

   /**
    * With fillDefVal false this matches the one-argument overload. With true, a temporary form
    * data model is driven through its init cycle so that new data is created with default values,
    * and the resulting entity is returned.
    */
   public static DynamicObject newDynamicObject(String entityName, boolean fillDefVal, OperateOption option) {
      MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
      if (!fillDefVal) {
         return (DynamicObject)type.createInstance();
      } else {
         BusinessDataServiceHelper.InnerDataModel model = createDataModel(entityName);
         // createNewData and clearNoDataRow run between beginInit and endInit, and getDataEntity
         // is read only after endInit has finished.
         model.beginInit();
         model.createNewData();
         model.clearNoDataRow();
         model.endInit();
         return model.getDataEntity();
      }
   }

   /**
    * Each model gets a fresh random page id and an empty service map, so models built by separate
    * calls share no page state.
    */
   private static BusinessDataServiceHelper.InnerDataModel createDataModel(String entityNumber) {
      Map<Class<?>, Object> services = new HashMap();
      String pageId = UUID.randomUUID().toString();
      return new BusinessDataServiceHelper.InnerDataModel(entityNumber, pageId, services);
   }

   /**
    * Minimal form data model used only to fill default values for newDynamicObject; the reference
    * data it needs is read through BusinessDataReader and its cache.
    */
   static class InnerDataModel extends AbstractFormDataModel {
      public InnerDataModel(String entityNumber, String pageId, Map<Class<?>, Object> services) {
         super(entityNumber, pageId, services);
      }

      public void fillReferenceData(Object[] dataEntities, IDataEntityType dataEntityType) {
         BusinessDataReader.loadRefence(dataEntities, dataEntityType);
      }

      protected DynamicObject loadFromCache() {
         throw new RuntimeException("not implements!!!");
      }

      public void create() {
         throw new RuntimeException("not implements!!!");
      }

      /**
       * Wraps the pk in a one-element array for the batch call and looks it up in the returned
       * map, so a pk the cache cannot resolve yields null.
       */
      public DynamicObject loadReferenceData(DynamicObjectType dt, Object pkValue) {
         return this.loadReferenceDataBatch(dt, new Object[]{pkValue}).get(pkValue);
      }

      public Map<Object, DynamicObject> loadReferenceDataBatch(DynamicObjectType dt, Object[] pkValues) {
         return BusinessDataReader.loadFromCache(pkValues, dt);
      }

      /**
       * Turns the filters into ids with an id-only query, then loads those ids from the cache. An
       * empty filter list converts to an empty QFilter array.
       */
      public Map<Object, DynamicObject> loadReferenceDataBatch(DynamicObjectType dt, List<QFilter> qFilters) {
         ArrayList<Object> listIds = new ArrayList();
         DataSet ds = ORM.create().queryDataSet("BusinessDataServiceHelper.LoadFromCache", dt.getName(), "id", qFilters.toArray(new QFilter[0]));
         Throwable dsError = null;

         try {
            // forEach reads every row; column 0 is the id because only "id" was selected.
            ds.forEach((row) -> {
               listIds.add(row.get(0));
            });
         } catch (Throwable t) {
            dsError = t;
            throw t;
         } finally {
            // The DataSet is closed on every path. When the loop threw, a failure from close is
            // attached as suppressed, so the original exception is the one that propagates.
            if (ds != null) {
               if (dsError != null) {
                  try {
                     ds.close();
                  } catch (Throwable closeError) {
                     dsError.addSuppressed(closeError);
                  }
               } else {
                  ds.close();
               }
            }

         }

         return BusinessDataReader.loadFromCache(listIds.toArray(new Object[listIds.size()]), dt);
      }
   }

   /**
    * Loads the object for pk through BusinessDataReader.loadHead with the given type. The
    * call-count check comes first, and the result goes through checkTimeout with that start time.
    */
   @KSMethod
   public static DynamicObject loadHead(Object pk, DynamicObjectType type) {
      EntityTraceSpan span = EntityTracer.create(TYPE_NAME, "loadHead");
      Throwable error = null;

      DynamicObject result;
      try {
         // Tags are built only for realtime spans, so String.valueOf(pk) and type.getName() are
         // skipped otherwise.
         if (span.isRealtime()) {
            span.addTag(PARAM_ENTITYNAME, type.getName());
            span.addTag(PARAM_PKID, String.valueOf(pk));
         }

         // checkLoadCallTimes runs before any read and returns the start time. checkTimeout
         // receives that time with the read result after the read, and its return value becomes
         // the result.
         long beginTime = BusinessDataLimiter.checkLoadCallTimes();
         result = BusinessDataLimiter.checkTimeout(BusinessDataReader.loadHead(pk, type), beginTime);
      } catch (Throwable t) {
         error = t;
         throw t;
      } finally {
         // Same close pattern as for DataSets: after a failure, a close error is added as
         // suppressed to the thrown one; after success, close runs directly.
         if (span != null) {
            if (error != null) {
               try {
                  span.close();
               } catch (Throwable closeError) {
                  error.addSuppressed(closeError);
               }
            } else {
               span.close();
            }
         }

      }

      return result;
   }

   /**
    * Loads one full object by pk for an already resolved type, with the same call-count and
    * timeout checks as loadHead.
    */
   @KSMethod
   public static DynamicObject loadSingle(Object pk, DynamicObjectType type) {
      EntityTraceSpan span = EntityTracer.create(TYPE_NAME, METHOD_LOAD_SINGLE);
      Throwable error = null;

      DynamicObject result;
      try {
         if (span.isRealtime()) {
            span.addTag(PARAM_ENTITYNAME, type.getName());
            span.addTag(PARAM_PKID, String.valueOf(pk));
         }

         long beginTime = BusinessDataLimiter.checkLoadCallTimes();
         result = BusinessDataLimiter.checkTimeout(BusinessDataReader.loadSingle(pk, type), beginTime);
      } catch (Throwable t) {
         error = t;
         throw t;
      } finally {
         if (span != null) {
            if (error != null) {
               try {
                  span.close();
               } catch (Throwable closeError) {
                  error.addSuppressed(closeError);
               }
            } else {
               span.close();
            }
         }

      }

      return result;
   }

   /**
    * Same as the two-argument form, but passes start and limit through to
    * BusinessDataReader.loadSingle, which decides how they restrict the load.
    */
   @KSMethod
   public static DynamicObject loadSingle(Object pk, DynamicObjectType type, int start, int limit) {
      EntityTraceSpan span = EntityTracer.create(TYPE_NAME, METHOD_LOAD_SINGLE);
      Throwable error = null;

      DynamicObject result;
      try {
         if (span.isRealtime()) {
            span.addTag(PARAM_ENTITYNAME, type.getName());
            span.addTag(PARAM_PKID, String.valueOf(pk));
         }

         long beginTime = BusinessDataLimiter.checkLoadCallTimes();
         result = BusinessDataLimiter.checkTimeout(BusinessDataReader.loadSingle(pk, type, start, limit), beginTime);
      } catch (Throwable t) {
         error = t;
         throw t;
      } finally {
         if (span != null) {
            if (error != null) {
               try {
                  span.close();
               } catch (Throwable closeError) {
                  error.addSuppressed(closeError);
               }
            } else {
               span.close();
            }
         }

      }

      return result;
   }

   /**
    * Resolves the entity's full type from EntityMetadataCache after the call-count check, so the
    * lookup time counts toward the timeout.
    */
   @KSMethod
   public static DynamicObject loadSingle(Object pk, String entityName) {
      EntityTraceSpan span = EntityTracer.create(TYPE_NAME, METHOD_LOAD_SINGLE);
      Throwable error = null;

      DynamicObject result;
      try {
         if (span.isRealtime()) {
            span.addTag(PARAM_ENTITYNAME, entityName);
            span.addTag(PARAM_PKID, String.valueOf(pk));
         }

         long beginTime = BusinessDataLimiter.checkLoadCallTimes();
         DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);
         result = BusinessDataLimiter.checkTimeout(BusinessDataReader.loadSingle(pk, type), beginTime);
      } catch (Throwable t) {
         error = t;
         throw t;
      } finally {
         if (span != null) {
            if (error != null) {
               try {
                  span.close();
               } catch (Throwable closeError) {
                  error.addSuppressed(closeError);
               }
            } else {
               span.close();
            }
         }

      }

      return result;
   }

   /**
    * Loads with the sub type built from selectProperties instead of the full type; for example
    * "name, number" becomes the property set {name, number}.
    */
   @KSMethod
   public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
      EntityTraceSpan span = EntityTracer.create(TYPE_NAME, METHOD_LOAD_SINGLE);
      Throwable error = null;

      DynamicObject result;
      try {
         if (span.isRealtime()) {
            span.addTag(PARAM_ENTITYNAME, entityName);
            span.addTag(PARAM_PKID, String.valueOf(pk));
            span.addTag(PARAM_SELECTFIELDS, selectProperties);
         }

         long beginTime = BusinessDataLimiter.checkLoadCallTimes();
         DynamicObjectType type = getSubEntityType(entityName, selectProperties);
         result = BusinessDataLimiter.checkTimeout(BusinessDataReader.loadSingle(pk, type), beginTime);
      } catch (Throwable t) {
         error = t;
         throw t;
      } finally {
         if (span != null) {
            if (error != null) {
               try {
                  span.close();
               } catch (Throwable closeError) {
                  error.addSuppressed(closeError);
               }
            } else {
               span.close();
            }
         }

      }

      return result;
   }

   /**
    * Finds the first id matching the filters with a one-row id query, then loads that id through
    * loadSingle(pk, entityName). Returns null when nothing matches. With no order given, the
    * database decides which row comes first when several match.
    */
   public static DynamicObject loadSingle(String entityName, QFilter[] filters) {
      EntityTraceSpan span = EntityTracer.create(TYPE_NAME, METHOD_LOAD_SINGLE);
      Throwable error = null;

      DynamicObject result;
      try {
         if (span.isRealtime()) {
            span.addTag(PARAM_ENTITYNAME, entityName);
            span.addLocaleTag(PARAM_FILTERS, filters);
         }

         List<Object> idList = new ArrayList(1);
         // Row limit 1 and no order text: only the first matching id is read here.
         DataSet ds = ORM.create().queryDataSet(BUSINESS_DATA_SERVICE_HELPER_LOAD, entityName, "id", filters, (String)null, 1, WithEntityEntryDistinctable.get());
         Throwable dsError = null;

         try {
            if (ds.hasNext()) {
               Row row = ds.next();
               idList.add(row.get(0));
            }
         } catch (Throwable t) {
            dsError = t;
            throw t;
         } finally {
            if (ds != null) {
               if (dsError != null) {
                  try {
                     ds.close();
                  } catch (Throwable closeError) {
                     dsError.addSuppressed(closeError);
                  }
               } else {
                  ds.close();
               }
            }

         }

         // The found ids are tagged after the query, so the trace shows whether a match existed.
         if (span.isRealtime()) {
            span.addLocaleTag(PARAM_IDS_SIZE, idList.size());
            span.addLocaleTag(PARAM_IDS, idList);
         }

         // This return inside the try still closes the span through the finally block.
         if (idList.isEmpty()) {
            return null;
         }

         // The nested loadSingle opens its own span and does the call-count and timeout checks;
         // this method does neither itself.
         result = loadSingle(idList.get(0), entityName);
      } catch (Throwable t) {
         error = t;
         throw t;
      } finally {
         if (span != null) {
            if (error != null) {
               try {
                  span.close();
               } catch (Throwable closeError) {
                  error.addSuppressed(closeError);
               }
            } else {
               span.close();
            }
         }

      }

      return result;
   }

   /**
    * Same two-step lookup as loadSingle(String, QFilter[]), but the final load uses the sub type
    * built from selectProperties.
    */
   public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
      EntityTraceSpan span = EntityTracer.create(TYPE_NAME, METHOD_LOAD_SINGLE);
      Throwable error = null;

      DynamicObject result;
      try {
         if (span.isRealtime()) {
            span.addTag(PARAM_ENTITYNAME, entityName);
            span.addTag(PARAM_SELECTFIELDS, selectProperties);
            span.addLocaleTag(PARAM_FILTERS, filters);
         }

         List<Object> idList = new ArrayList(1);
         DataSet ds = ORM.create().queryDataSet(BUSINESS_DATA_SERVICE_HELPER_LOAD, entityName, "id", filters, (String)null, 1, WithEntityEntryDistinctable.get());
         Throwable dsError = null;

         try {
            if (ds.hasNext()) {
               Row row = ds.next();
               idList.add(row.get(0));
            }
         } catch (Throwable t) {
            dsError = t;
            throw t;
         } finally {
            if (ds != null) {
               if (dsError != null) {
                  try {
                     ds.close();
                  } catch (Throwable closeError) {
                     dsError.addSuppressed(closeError);
                  }
               } else {
                  ds.close();
               }
            }

         }

         if (span.isRealtime()) {
            span.addLocaleTag(PARAM_IDS_SIZE, idList.size());
            span.addLocaleTag(PARAM_IDS, idList);
         }

         if (idList.isEmpty()) {
            return null;
         }

         result = loadSingle(idList.get(0), entityName, selectProperties);
      } catch (Throwable t) {
         error = t;
         throw t;
      } finally {
         if (span != null) {
            if (error != null) {
               try {
                  span.close();
               } catch (Throwable closeError) {
                  error.addSuppressed(closeError);
               }
            } else {
               span.close();
            }
         }

      }

      return result;
   }

   /**
    * Resolves the full type and defers to loadSingleFromCache(Object, DynamicObjectType), which
    * performs the call-count and timeout checks; this wrapper performs none itself.
    */
   @ScriptDeprecated
   public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
      EntityTraceSpan span = EntityTracer.create(TYPE_NAME, METHOD_LOAD_SINGLE_FROM_CACHE);
      Throwable error = null;

      DynamicObject result;
      try {
         if (span.isRealtime()) {
            span.addTag(PARAM_ENTITYNAME, entityName);
            span.addTag(PARAM_PKID, String.valueOf(pk));
         }

         DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);
         result = loadSingleFromCache(pk, type);
      } catch (Throwable t) {
         error = t;
         throw t;
      } finally {
         if (span != null) {
            if (error != null) {
               try {
                  span.close();
               } catch (Throwable closeError) {
                  error.addSuppressed(closeError);
               }
            } else {
               span.close();
            }
         }

      }

      return result;
   }

   /**
    * Cache-backed single load limited to the listed properties; the sub type is built before
    * delegating.
    */
   @KSMethod
   public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
      EntityTraceSpan span = EntityTracer.create(TYPE_NAME, METHOD_LOAD_SINGLE_FROM_CACHE);
      Throwable error = null;

      DynamicObject result;
      try {
         if (span.isRealtime()) {
            span.addTag(PARAM_ENTITYNAME, entityName);
            span.addTag(PARAM_PKID, String.valueOf(pk));
            span.addTag(PARAM_SELECTFIELDS, selectProperties);
         }

         DynamicObjectType type = getSubEntityType(entityName, selectProperties);
         result = loadSingleFromCache(pk, type);
      } catch (Throwable t) {
         error = t;
         throw t;
      } finally {
         if (span != null) {
            if (error != null) {
               try {
                  span.close();
               } catch (Throwable closeError) {
                  error.addSuppressed(closeError);
               }
            } else {
               span.close();
            }
         }

      }

      return result;
   }

   /**
    * Filter-based cache lookup on the full type; the private helper decides between the cached pk
    * list and a query.
    */
   @ScriptDeprecated
   public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
      EntityTraceSpan span = EntityTracer.create(TYPE_NAME, METHOD_LOAD_SINGLE_FROM_CACHE);
      Throwable error = null;

      DynamicObject result;
      try {
         if (span.isRealtime()) {
            span.addTag(PARAM_ENTITYNAME, entityName);
            span.addLocaleTag(PARAM_FILTERS, filters);
         }

         DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);
         result = loadSingleFromCache(filters, type);
      } catch (Throwable t) {
         error = t;
         throw t;
      } finally {
         if (span != null) {
            if (error != null) {
               try {
                  span.close();
               } catch (Throwable closeError) {
                  error.addSuppressed(closeError);
               }
            } else {
               span.close();
            }
         }

      }

      return result;
   }

   /**
    * Same as the two-argument filter form, with a sub type built from selectProperties.
    */
   @KSMethod
   public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
      EntityTraceSpan span = EntityTracer.create(TYPE_NAME, METHOD_LOAD_SINGLE_FROM_CACHE);
      Throwable error = null;

      DynamicObject result;
      try {
         if (span.isRealtime()) {
            span.addTag(PARAM_ENTITYNAME, entityName);
            span.addTag(PARAM_SELECTFIELDS, selectProperties);
            span.addLocaleTag(PARAM_FILTERS, filters);
         }

         DynamicObjectType type = getSubEntityType(entityName, selectProperties);
         result = loadSingleFromCache(filters, type);
      } catch (Throwable t) {
         error = t;
         throw t;
      } finally {
         if (span != null) {
            if (error != null) {
               try {
                  span.close();
               } catch (Throwable closeError) {
                  error.addSuppressed(closeError);
               }
            } else {
               span.close();
            }
         }

      }

      return result;
   }

   /**
    * First asks DataEntityCacheManager for a pk list stored under these filters; null means there
    * is no entry. On a miss, the ids are queried and only the first is kept. With no match, an
    * empty array is cached, so later calls with the same filters return null without querying
    * until that entry is dropped. Example: filters matching ids 5 and 9 give pks {5}, and the next
    * call queries again.
    */
   private static DynamicObject loadSingleFromCache(QFilter[] filters, DynamicObjectType type) {
      DataEntityCacheManager cacheManager = new DataEntityCacheManager(type);
      Object[] pks = cacheManager.getCachePks(filters);
      boolean cacheData = true;
      if (pks == null) {
         // No row limit (-1), so a second matching row can be detected after the first.
         DataSet ds = ORM.create().queryDataSet("BusinessDataServiceHelper.LoadFromCache", type.getName(), "id", filters, (String)null, -1, WithEntityEntryDistinctable.get());
         Throwable dsError = null;

         try {
            if (ds.hasNext()) {
               pks = new Object[]{ds.next().get(0)};
            } else {
               pks = new Object[0];
            }

            // more than one match: the single pk is not cached for these filters
            if (ds.hasNext()) {
               cacheData = false;
            }
         } catch (Throwable t) {
            dsError = t;
            throw t;
         } finally {
            if (ds != null) {
               if (dsError != null) {
                  try {
                     ds.close();
                  } catch (Throwable closeError) {
                     dsError.addSuppressed(closeError);
                  }
               } else {
                  ds.close();
               }
            }

         }

         if (cacheData) {
            cacheManager.putCachePks(filters, pks);
         }
      }

      // A fresh empty result and a cached empty list both end here with null.
      if (pks.length == 0) {
         return null;
      } else {
         Map<Object, DynamicObject> mapObject = BusinessDataReader.loadFromCache(pks, type);
         // Takes the first value of the returned map, or null when the cache load found nothing
         // for the pk.
         return mapObject.size() > 0 ? (DynamicObject)mapObject.values().toArray()[0] : null;
      }
   }

   /**
    * Looks the single pk up through BusinessDataReader.loadFromCache and returns the map entry for
    * that same pk object, or null if there is none.
    */
   @KSMethod
   public static DynamicObject loadSingleFromCache(Object pk, DynamicObjectType type) {
      EntityTraceSpan span = EntityTracer.create(TYPE_NAME, METHOD_LOAD_SINGLE_FROM_CACHE);
      Throwable error = null;

      DynamicObject result;
      try {
         if (span.isRealtime()) {
            span.addTag(PARAM_ENTITYNAME, type.getName());
            span.addTag(PARAM_PKID, String.valueOf(pk));
         }

         long beginTime = BusinessDataLimiter.checkLoadCallTimes();
         Map<Object, DynamicObject> rets = BusinessDataReader.loadFromCache(new Object[]{pk}, type);
         result = BusinessDataLimiter.checkTimeout(rets.get(pk), beginTime);
      } catch (Throwable t) {
         error = t;
         throw t;
      } finally {
         if (span != null) {
            if (error != null) {
               try {
                  span.close();
               } catch (Throwable closeError) {
                  error.addSuppressed(closeError);
               }
            } else {
               span.close();
            }
         }

      }

      return result;
   }

   /**
    * Reads raw entities for the pks with the type's data manager, then fills their references with
    * LoadReferenceObjectManager, and returns the array from dataManager.read. The pk count is
    * checked against the load-size limit before reading.
    */
   @KSMethod
   @ScriptDeprecated
   public static Object[] load(Object[] pkArray, IDataEntityType type) {
      EntityTraceSpan span = EntityTracer.create(TYPE_NAME, METHOD_LOAD);
      Throwable error = null;

      Object[] result;
      try {
         if (span.isRealtime()) {
            span.addTag(PARAM_ENTITYNAME, type.getName());
            span.addLocaleTag(PARAM_PKID, pkArray);
         }

         long beginTime = BusinessDataLimiter.checkLoadCallTimes();
         // The size check is skipped for null or empty arrays; see checkLoadSizeByPKArrays.
         checkLoadSizeByPKArrays(pkArray);
         IDataManager dataManager = DataManagerUtils.getDataManager(type);
         Object[] array = dataManager.read(pkArray);
         // The second constructor argument is false here; its meaning is defined by
         // LoadReferenceObjectManager.
         LoadReferenceObjectManager manager = new LoadReferenceObjectManager(type, false);
         manager.Load(array);
         // Result tags are added after references are loaded, so the traced objects are the ones
         // returned.
         if (span.isRealtime()) {
            span.addLocaleTag("result.size", array.length);
            span.addLocaleTag(PARAM_RESULT, array);
         }

         result = BusinessDataLimiter.checkTimeout(array, beginTime);
      } catch (Throwable t) {
         error = t;
         throw t;
      } finally {
         if (span != null) {
            if (error != null) {
               try {
                  span.close();
               } catch (Throwable closeError) {
                  error.addSuppressed(closeError);
               }
            } else {
               span.close();
            }
         }

      }

      return result;
   }

   /**
    * Loads full objects by pk through BusinessDataReader.load with Boolean.TRUE, after the
    * call-count and pk-count checks.
    */
   @KSMethod
   @ScriptDeprecated
   public static DynamicObject[] load(Object[] pkArray, DynamicObjectType type) {
      EntityTraceSpan span = EntityTracer.create(TYPE_NAME, METHOD_LOAD);
      Throwable error = null;

      DynamicObject[] result;
      try {
         if (span.isRealtime()) {
            span.addTag(PARAM_ENTITYNAME, type.getName());
            span.addLocaleTag(PARAM_PKID, pkArray);
         }

         long beginTime = BusinessDataLimiter.checkLoadCallTimes();
         checkLoadSizeByPKArrays(pkArray);
         result = BusinessDataLimiter.checkTimeout(BusinessDataReader.load(pkArray, type, Boolean.TRUE), beginTime);
      } catch (Throwable t) {
         error = t;
         throw t;
      } finally {
         if (span != null) {
            if (error != null) {
               try {
                  span.close();
               } catch (Throwable closeError) {
                  error.addSuppressed(closeError);
               }
            } else {
               span.close();
            }
         }

      }

      return result;
   }

   /**
    * Loads every match in database order: no order text, and top -1 means no row limit.
    */
   @KSMethod
   public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
      return load(entityName, selectProperties, filters, (String)null, -1);
   }

   /**
    * Ordered load with no limit; top -1 takes the branch that reads all rows.
    */
   @KSMethod
   public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
      return load(entityName, selectProperties, filters, orderBy, -1);
   }

   /**
    * Central filter load. A top of 0 returns the empty array before any limiter check. Without
    * order text, the query itself is limited to top id rows. With order text, the id and order
    * columns are read with no SQL limit, and top is applied to distinct ids instead, because one
    * id can fill several rows. The matching objects are then loaded by id and, in the ordered
    * case, rearranged to the query order.
    */
   @KSMethod
   public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy, int top) {
      EntityTraceSpan span = EntityTracer.create(TYPE_NAME, METHOD_LOAD);
      Throwable error = null;

      DynamicObject[] result;
      try {
         if (span.isRealtime()) {
            span.addTag(PARAM_ENTITYNAME, entityName);
            span.addTag(PARAM_SELECTFIELDS, selectProperties);
            span.addTag(PARAM_ORDERBY, orderBy);
            span.addTag("top", String.valueOf(top));
            span.addLocaleTag(PARAM_FILTERS, filters);
         }

         // Returns before checkLoadCallTimes, so a zero top is not counted as a load call.
         if (top == 0) {
            return emptyObjects;
         }

         long beginTime = BusinessDataLimiter.checkLoadCallTimes();
         // IDSet charges this limiter once per distinct id collected below.
         IRateLimiter limiter = BusinessDataLimiter.getLoadBillSizeByFilterLimiter();
         DynamicObjectType type = getSubEntityType(entityName, selectProperties);
         if (StringUtils.isBlank(orderBy)) {
            BusinessDataServiceHelper.IDSet idSet = new BusinessDataServiceHelper.IDSet(limiter);
            // top is passed as the row limit of the id query; -1 reads all rows.
            DataSet ds = ORM.create().queryDataSet(BUSINESS_DATA_SERVICE_HELPER_LOAD, entityName, "id", filters, (String)null, top, WithEntityEntryDistinctable.get());
            Throwable dsError = null;

            try {
               ds.forEach((row) -> {
                  idSet.add(row.get(0));
               });
            } catch (Throwable t) {
               dsError = t;
               throw t;
            } finally {
               if (ds != null) {
                  if (dsError != null) {
                     try {
                        ds.close();
                     } catch (Throwable closeError) {
                        dsError.addSuppressed(closeError);
                     }
                  } else {
                     ds.close();
                  }
               }

            }

            // Unordered ids go straight to the load and are not reordered.
            return BusinessDataLimiter.checkTimeout(BusinessDataReader.load(idSet.idList.toArray(), type, Boolean.TRUE), beginTime);
         }

         BusinessDataServiceHelper.IDSet idSet = new BusinessDataServiceHelper.IDSet(limiter);
         // Selects id plus the order columns so the database can sort on them; see
         // getSelectFields.
         String selectFields = getSelectFields(orderBy);
         // -1 removes the row limit: top must count distinct ids, which a row limit cannot do.
         DataSet ds = ORM.create().queryDataSet(BUSINESS_DATA_SERVICE_HELPER_LOAD, entityName, selectFields, filters, orderBy, -1);
         Throwable dsError = null;

         try {
            // With a positive top, reading stops as soon as top distinct ids are collected or the
            // rows run out. Example: top 2 and rows with ids 7, 7, 3, 8 give [7, 3] after three
            // rows.
            if (top >= 0) {
               do {
                  if (!ds.hasNext()) {
                     break;
                  }

                  Row row = ds.next();
                  idSet.add(row.get("id"));
               } while(idSet.idList.size() != top);
            } else {
               // A negative top collects the distinct ids of every row.
               ds.forEach((row) -> {
                  idSet.add(row.get("id"));
               });
            }
         } catch (Throwable t) {
            dsError = t;
            throw t;
         } finally {
            if (ds != null) {
               if (dsError != null) {
                  try {
                     ds.close();
                  } catch (Throwable closeError) {
                     dsError.addSuppressed(closeError);
                  }
               } else {
                  ds.close();
               }
            }

         }

         DynamicObject[] objs = BusinessDataReader.load(idSet.idList.toArray(), type, Boolean.TRUE);
         // orderBy rearranges the loaded objects into idList order, since only that list carries
         // the database sort.
         result = BusinessDataLimiter.checkTimeout(orderBy(objs, idSet.idList, orderBy), beginTime);
      } catch (Throwable t) {
         error = t;
         throw t;
      } finally {
         if (span != null) {
            if (error != null) {
               try {
                  span.close();
               } catch (Throwable closeError) {
                  error.addSuppressed(closeError);
               }
            } else {
               span.close();
            }
         }

      }

      return result;
   }

   /**
    * Adds the current user's view-permission filter for appId and entityName to the caller's
    * filters, then runs the five-argument load, so the permission filter narrows the rows like any
    * other condition. filters must not be null, because Collections.addAll iterates over it. A top
    * of 0 returns before the permission service is called.
    */
   @KSMethod
   public static DynamicObject[] loadWithPermission(String entityName, String selectProperties, QFilter[] filters, String orderBy, int top, String appId) {
      EntityTraceSpan span = EntityTracer.create(TYPE_NAME, "loadWithPermission");
      Throwable error = null;

      DynamicObject[] result;
      try {
         if (span.isRealtime()) {
            span.addTag(PARAM_ENTITYNAME, entityName);
            span.addTag(PARAM_SELECTFIELDS, selectProperties);
            span.addTag(PARAM_ORDERBY, orderBy);
            span.addTag("top", String.valueOf(top));
            span.addTag("appId", appId);
            span.addLocaleTag(PARAM_FILTERS, filters);
         }

         if (top == 0) {
            return emptyObjects;
         }

         PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
         // The filter is built for the user of the current request context.
         Long userId = RequestContext.get().getCurrUserId();
         QFilter filter = permissionService.getViewPermFilter(userId, appId, entityName);
         List<QFilter> list = new ArrayList();
         // Copying into a new list leaves the caller's array unchanged when the permission filter
         // is appended.
         Collections.addAll(list, filters);
         list.add(filter);
         result = load(entityName, selectProperties, list.toArray(new QFilter[list.size()]), orderBy, top);
      } catch (Throwable t) {
         error = t;
         throw t;
      } finally {
         if (span != null) {
            if (error != null) {
               try {
                  span.close();
               } catch (Throwable closeError) {
                  error.addSuppressed(closeError);
               }
            } else {
               span.close();
            }
         }

      }

      return result;
   }

   /**
    * Loads one page of matches. pageIndex is zero-based and each page holds pagesize distinct ids,
    * so pageIndex * pagesize ids are passed over first. A negative pageIndex, or a pagesize of
    * zero or less, returns the empty array with no limiter checks. Without order text the query
    * does the paging; with order text, rows are read in order and paging counts distinct ids.
    */
   @KSMethod
   public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy, int pageIndex, int pagesize) {
      EntityTraceSpan span = EntityTracer.create(TYPE_NAME, METHOD_LOAD);
      Throwable error = null;

      try {
         if (span.isRealtime()) {
            span.addTag(PARAM_ENTITYNAME, entityName);
            span.addTag(PARAM_SELECTFIELDS, selectProperties);
            span.addTag(PARAM_ORDERBY, orderBy);
            span.addTag("pageIndex", String.valueOf(pageIndex));
            span.addTag("pagesize", String.valueOf(pagesize));
            span.addLocaleTag(PARAM_FILTERS, filters);
         }

         if (pageIndex >= 0 && pagesize > 0) {
            long beginTime = BusinessDataLimiter.checkLoadCallTimes();
            IRateLimiter limiter = BusinessDataLimiter.getLoadBillSizeByFilterLimiter();
            DynamicObjectType type = getSubEntityType(entityName, selectProperties);
            DynamicObject[] objs;
            if (StringUtils.isBlank(orderBy)) {
               BusinessDataServiceHelper.IDSet idSet = new BusinessDataServiceHelper.IDSet(limiter);
               // The offset pageIndex * pagesize and the row count pagesize go to the query; for
               // example, page 2 of size 10 reads rows 20 through 29.
               DataSet ds = ORM.create().queryDataSet(BUSINESS_DATA_SERVICE_HELPER_LOAD, entityName, "id", filters, (String)null, pageIndex * pagesize, pagesize, WithEntityEntryDistinctable.get());
               Throwable dsError = null;

               try {
                  ds.forEach((row) -> {
                     idSet.add(row.get(0));
                  });
               } catch (Throwable t) {
                  dsError = t;
                  throw t;
               } finally {
                  if (ds != null) {
                     if (dsError != null) {
                        try {
                           ds.close();
                        } catch (Throwable closeError) {
                           dsError.addSuppressed(closeError);
                        }
                     } else {
                        ds.close();
                     }
                  }

               }

               objs = BusinessDataReader.load(idSet.idList.toArray(), type, Boolean.TRUE);
               return BusinessDataLimiter.checkTimeout(objs, beginTime);
            } else {
               BusinessDataServiceHelper.IDSet idSet = new BusinessDataServiceHelper.IDSet(limiter);
               String selectFields = getSelectFields(orderBy);
               DataSet ds = ORM.create().queryDataSet(BUSINESS_DATA_SERVICE_HELPER_LOAD, entityName, selectFields, filters, orderBy, -1);
               Throwable dsError = null;
               // Set only when the page starts past the data; it is returned after the DataSet has
               // been closed.
               DynamicObject[] shortPage = null;

               try {
                  // Example: pageIndex 2 and pagesize 10 give skipN 20, so the first 20 distinct
                  // ids are passed over.
                  int skipN = pageIndex * pagesize;
                  if (skipN > 0) {
                     // collect the distinct ids of the earlier pages first, then take the next page
                     BusinessDataServiceHelper.IDSet skipIdSet = new BusinessDataServiceHelper.IDSet(null);
                     int read = 0;

                     while(ds.hasNext()) {
                        Row row = ds.next();
                        skipIdSet.add(row.get("id"));
                        ++read;
                        // read counts rows and is never below the distinct count, so in effect the
                        // loop stops once skipN distinct ids have been seen. With rows 1, 1, 2 and
                        // skipN 2, it stops after the third row.
                        if (read >= skipN && skipIdSet.idList.size() == skipN) {
                           break;
                        }
                     }

                     // Fewer than skipN distinct ids in all rows means the page lies beyond the
                     // data, so the result is empty; checkTimeout still runs, so the call's
                     // duration is still checked.
                     if (skipIdSet.idList.size() < skipN) {
                        shortPage = BusinessDataLimiter.checkTimeout(emptyObjects, beginTime);
                     } else {
                        while(ds.hasNext()) {
                           Object id = ds.next().get("id");
                           // An id from an earlier page can come back in later rows; it is skipped
                           // so it neither repeats nor takes a slot on this page.
                           if (!skipIdSet.has(id)) {
                              idSet.add(id);
                              if (idSet.idList.size() == pagesize) {
                                 break;
                              }
                           }
                        }
                     }
                  } else {
                     // First page: there are no ids to skip, so collection starts with the first
                     // row.
                     int read = 0;

                     // The loop ends when pagesize distinct ids are collected or the rows run out;
                     // for example, pagesize 3 and rows 4, 4, 5, 6 yield [4, 5, 6] after four
                     // rows.
                     do {
                        if (!ds.hasNext()) {
                           break;
                        }

                        Row row = ds.next();
                        idSet.add(row.get("id"));
                        ++read;
                     } while(read < pagesize || idSet.idList.size() != pagesize);
                  }
               } catch (Throwable t) {
                  dsError = t;
                  throw t;
               } finally {
                  if (ds != null) {
                     if (dsError != null) {
                        try {
                           ds.close();
                        } catch (Throwable closeError) {
                           dsError.addSuppressed(closeError);
                        }
                     } else {
                        ds.close();
                     }
                  }

               }

               // The empty page is returned without loading any objects.
               if (shortPage != null) {
                  return shortPage;
               }

               objs = BusinessDataReader.load(idSet.idList.toArray(), type, Boolean.TRUE);
               // Ordered pages are rearranged to the query order, as in the unpaged ordered load.
               return BusinessDataLimiter.checkTimeout(orderBy(objs, idSet.idList, orderBy), beginTime);
            }
         } else {
            // Invalid paging arguments: no query is run and no limiter is called.
            return emptyObjects;
         }
      } catch (Throwable t) {
         error = t;
         throw t;
      } finally {
         if (span != null) {
            if (error != null) {
               try {
                  span.close();
               } catch (Throwable closeError) {
                  error.addSuppressed(closeError);
               }
            } else {
               span.close();
            }
         }

      }
   }

   /**
    * With order text and more than one id, rebuilds the array in idList order by indexing the
    * loaded objects by pk value; ids with no loaded object are dropped. Otherwise the array comes
    * back unchanged. Example: idList [7, 3, 8] with loaded objects for 3 and 7 gives [7, 3].
    */
   private static DynamicObject[] orderBy(DynamicObject[] objs, List<Object> idList, String orderBy) {
      if (!StringUtils.isBlank(orderBy) && idList.size() > 1) {
         Map<Object, DynamicObject> maps = new HashMap(objs.length);

         for(DynamicObject o : objs) {
            // Lookups use equals, so an id value from the query and getPkValue must compare equal
            // for an object to be kept.
            maps.put(o.getPkValue(), o);
         }

         List<DynamicObject> listDyn = new ArrayList(objs.length);

         for(Object id : idList) {
            DynamicObject o = maps.get(id);
            if (o != null) {
               listDyn.add(o);
            }
         }

         return listDyn.toArray(new DynamicObject[listDyn.size()]);
      } else {
         return objs;
      }
   }

   /**
    * Splits selectProperties on commas and trims each name, so "name, number" becomes {name,
    * number}, and the set drops repeats. selectProperties must not be null. The set is handed to
    * EntityMetadataCache.getSubDataEntityType, whose returned type is used for loading.
    */
   private static DynamicObjectType getSubEntityType(String entityName, String selectProperties) {
      String[] properties = selectProperties.split(",");
      Set<String> select = new HashSet(properties.length);

      for(String prop : properties) {
         select.add(prop.trim());
      }

      return EntityMetadataCache.getSubDataEntityType(entityName, select);
   }

   /**
    * Loads by pk through the cache after the call-count and pk-count checks, and returns the
    * reader's map.
    */
   @KSMethod
   public static Map<Object, DynamicObject> loadFromCache(Object[] pkArray, DynamicObjectType type) {
      EntityTraceSpan span = EntityTracer.create(TYPE_NAME, METHOD_LOAD_FROM_CACHE);
      Throwable error = null;

      Map<Object, DynamicObject> result;
      try {
         if (span.isRealtime()) {
            span.addTag(PARAM_ENTITYNAME, type.getName());
            span.addLocaleTag(PARAM_PKID, pkArray);
         }

         long beginTime = BusinessDataLimiter.checkLoadCallTimes();
         checkLoadSizeByPKArrays(pkArray);
         result = BusinessDataLimiter.checkTimeout(BusinessDataReader.loadFromCache(pkArray, type), beginTime);
      } catch (Throwable t) {
         error = t;
         throw t;
      } finally {
         if (span != null) {
            if (error != null) {
               try {
                  span.close();
               } catch (Throwable closeError) {
                  error.addSuppressed(closeError);
               }
            } else {
               span.close();
            }
         }

      }

      return result;
   }

   /**
    * No span is opened here; the delegated overload opens one.
    */
   @ScriptDeprecated
   public static Map<Object, DynamicObject> loadFromCache(Object[] pkArray, String entityName) {
      DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);
      return loadFromCache(pkArray, type);
   }

   /**
    * Filter-based cache load limited to selectProperties; loadFromCache(DynamicObjectType,
    * QFilter[]) resolves the pks, including any cached pk list.
    */
   @KSMethod
   public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
      EntityTraceSpan span = EntityTracer.create(TYPE_NAME, METHOD_LOAD_FROM_CACHE);
      Throwable error = null;

      Map<Object, DynamicObject> result;
      try {
         if (span.isRealtime()) {
            span.addTag(PARAM_ENTITYNAME, entityName);
            span.addTag(PARAM_SELECTFIELDS, selectProperties);
            span.addLocaleTag(PARAM_FILTERS, filters);
         }

         DynamicObjectType type = getSubEntityType(entityName, selectProperties);
         result = loadFromCache(type, filters);
      } catch (Throwable t) {
         error = t;
         throw t;
      } finally {
         if (span != null) {
            if (error != null) {
               try {
                  span.close();
               } catch (Throwable closeError) {
                  error.addSuppressed(closeError);
               }
            } else {
               span.close();
            }
         }

      }

      return result;
   }

   /**
    * Unlike the three-argument form, this one never uses the cached pk lists. It always queries
    * ids, ordered when orderBy is given, and returns a LinkedHashMap in query order. Ids that the
    * cache load cannot resolve are left out.
    */
   @KSMethod
   public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
      EntityTraceSpan span = EntityTracer.create(TYPE_NAME, METHOD_LOAD_FROM_CACHE);
      Throwable error = null;

      Map<Object, DynamicObject> result;
      try {
         if (span.isRealtime()) {
            span.addTag(PARAM_ENTITYNAME, entityName);
            span.addTag(PARAM_SELECTFIELDS, selectProperties);
            span.addTag(PARAM_ORDERBY, orderBy);
            span.addLocaleTag(PARAM_FILTERS, filters);
         }

         long beginTime = BusinessDataLimiter.checkLoadCallTimes();
         IRateLimiter limiter = BusinessDataLimiter.getLoadBillSizeByFilterLimiter();
         DynamicObjectType type = getSubEntityType(entityName, selectProperties);
         // The IDSet charges the limiter once per distinct id in both branches.
         BusinessDataServiceHelper.IDSet idSet = new BusinessDataServiceHelper.IDSet(limiter);
         if (StringUtils.isBlank(orderBy)) {
            DataSet ds = ORM.create().queryDataSet(BUSINESS_DATA_SERVICE_HELPER_LOAD, entityName, "id", filters, (String)null, -1, WithEntityEntryDistinctable.get());
            Throwable dsError = null;

            try {
               ds.forEach((row) -> {
                  idSet.add(row.get(0));
               });
            } catch (Throwable t) {
               dsError = t;
               throw t;
            } finally {
               if (ds != null) {
                  if (dsError != null) {
                     try {
                        ds.close();
                     } catch (Throwable closeError) {
                        dsError.addSuppressed(closeError);
                     }
                  } else {
                     ds.close();
                  }
               }

            }
         } else {
            String selectFields = getSelectFields(orderBy);
            DataSet ds = ORM.create().queryDataSet(BUSINESS_DATA_SERVICE_HELPER_LOAD, entityName, selectFields, filters, orderBy, -1);
            Throwable dsError = null;

            try {
               ds.forEach((row) -> {
                  idSet.add(row.get("id"));
               });
            } catch (Throwable t) {
               dsError = t;
               throw t;
            } finally {
               if (ds != null) {
                  if (dsError != null) {
                     try {
                        ds.close();
                     } catch (Throwable closeError) {
                        dsError.addSuppressed(closeError);
                     }
                  } else {
                     ds.close();
                  }
               }

            }
         }

         Object[] idList = idSet.idList.toArray();
         Map<Object, DynamicObject> fromCache = BusinessDataReader.loadFromCache(idList, type);
         // LinkedHashMap keeps insertion order, which is the query order of idList, so callers
         // iterate in that order.
         Map<Object, DynamicObject> listObjs = new LinkedHashMap(idList.length);

         for(Object id : idList) {
            DynamicObject tObj = fromCache.get(id);
            if (null != tObj) {
               listObjs.put(id, tObj);
            }
         }

         result = BusinessDataLimiter.checkTimeout(listObjs, beginTime);
      } catch (Throwable t) {
         error = t;
         throw t;
      } finally {
         if (span != null) {
            if (error != null) {
               try {
                  span.close();
               } catch (Throwable closeError) {
                  error.addSuppressed(closeError);
               }
            } else {
               span.close();
            }
         }

      }

      return result;
   }

   /**
    * Builds the select list for an ordered id query. If the order text already names id as its own
    * token, the cleaned order text is enough; otherwise "id," is put in front. Example: "number
    * desc, createtime" gives "id,number, createtime", and "id asc" gives "id".
    */
   @NotNull
   private static String getSelectFields(@NotNull String orderBy) {
      String selectFields = "id";
      return PATTERN_PK.matcher(orderBy).find() ? clearOrderBy(orderBy) : selectFields + "," + clearOrderBy(orderBy);
   }

   @NotNull
   private static String clearOrderBy(@NotNull String orderBy) {
      // The order text is lowercased and each " asc"/" desc" keyword removed so it can serve as a select list;
      // names that merely contain them, such as "description", are kept.
      return orderBy.toLowerCase().replaceAll("\\s+(asc|desc)\\b", "");
   }

   /**
    * Full-type variant; it delegates to loadFromCache(DynamicObjectType, QFilter[]) for tracing
    * and limits.
    */
   @ScriptDeprecated
   public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
      DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);
      return loadFromCache(type, filters);
   }

   /**
    * Resolves pks in one of three ways: directly from a single id filter, from the pk list cached
    * under these filters, or from an id query whose result is then cached. In every path the
    * limiter is charged for the pks before BusinessDataReader.loadFromCache loads them. Example: a
    * single filter id in (1, 2, 2) yields pks {1, 2}.
    */
   @KSMethod
   public static Map<Object, DynamicObject> loadFromCache(DynamicObjectType type, QFilter[] filters) {
      EntityTraceSpan span = EntityTracer.create(TYPE_NAME, METHOD_LOAD_FROM_CACHE);
      Throwable error = null;

      Map<Object, DynamicObject> result;
      try {
         if (span.isRealtime()) {
            span.addTag(PARAM_ENTITYNAME, type.getName());
            span.addLocaleTag(PARAM_FILTERS, filters);
         }

         long beginTime = BusinessDataLimiter.checkLoadCallTimes();
         IRateLimiter limiter = BusinessDataLimiter.getLoadBillSizeByFilterLimiter();
         Object[] pks = null;
         // a single plain filter on id yields the pks without a query
         boolean singleIdFilter = filters != null && filters.length == 1 && filters[0] != null && filters[0].getProperty().equals("id") && filters[0].getNests(false).isEmpty();
         // Only "in" and "=" with plain values take the shortcut; other operators, or expression
         // values, leave pks null and fall through to the cache and query path.
         if (singleIdFilter) {
            if ("in".equals(filters[0].getCP()) && !filters[0].isExpressValue()) {
               pks = QFilterUtil.getWithoutDuplicateInValues(filters[0].getValue());
            } else if ("=".equals(filters[0].getCP()) && !filters[0].isExpressValue()) {
               pks = new Object[]{filters[0].getValue()};
            }
         }

         if (pks == null) {
            DataEntityCacheManager cacheManager = new DataEntityCacheManager(type);
            // null means no list is cached for these filters, while an empty array is a cached
            // empty result.
            pks = cacheManager.getCachePks(filters);
            List<Object> idList = new ArrayList();
            if (pks == null) {
               DataSet ds = ORM.create().queryDataSet("BusinessDataServiceHelper.LoadFromCache", type.getName(), "id", filters, (String)null, -1, WithEntityEntryDistinctable.get());
               Throwable dsError = null;

               try {
                  ds.forEach((row) -> {
                     // Charged once per row here, before the id is stored.
                     limiter.acquire();
                     idList.add(row.get(0));
                  });
               } catch (Throwable t) {
                  dsError = t;
                  throw t;
               } finally {
                  if (ds != null) {
                     if (dsError != null) {
                        try {
                           ds.close();
                        } catch (Throwable closeError) {
                           dsError.addSuppressed(closeError);
                        }
                     } else {
                        ds.close();
                     }
                  }

               }

               pks = idList.toArray();
               // The list is cached even when it is empty, so later calls with the same filters
               // skip the query while the entry lasts.
               cacheManager.putCachePks(filters, pks);
            } else {
               // A cache hit charges the limiter for the whole count in one call.
               limiter.acquire(pks.length);
            }

            // Diagnostics run only on the cache and query path, never for the direct id shortcut.
            outDebugLog(type, filters, pks);
         } else {
            // The shortcut path is charged the same way as a cache hit.
            limiter.acquire(pks.length);
         }

         result = BusinessDataLimiter.checkTimeout(BusinessDataReader.loadFromCache(pks, type), beginTime);
      } catch (Throwable t) {
         error = t;
         throw t;
      } finally {
         if (span != null) {
            if (error != null) {
               try {
                  span.close();
               } catch (Throwable closeError) {
                  error.addSuppressed(closeError);
               }
            } else {
               span.close();
            }
         }

      }

      return result;
   }

   /**
    * Writes one diagnostic line for a cache-backed filter load when the tenant property
    * businessdatareader.loadfromcache.log is "true", compared without regard to case. The line
    * lists the type's extend name and property count, the filters, the leading pks, the subtype
    * keys in the distributed cache under the account and the type alias, and the pk entries found
    * in the local "bd" cache under the alias and extend-name filter keys. It is logged at error
    * level.
    */
   private static void outDebugLog(DynamicObjectType type, QFilter[] filters, Object[] pks) {
      String loadCacheEnable = SystemPropertyUtils.getProptyByTenant("businessdatareader.loadfromcache.log", RequestContext.get().getTenantId());
      if ("true".equalsIgnoreCase(loadCacheEnable)) {
         StringBuilder sb = new StringBuilder(32);
         sb.append("loadfromcache.log:");
         sb.append(" type.getExtendName():").append(type.getExtendName()).append(" | type.getProperties().size():").append(type.getProperties().size());
         StringBuilder filterKey = new StringBuilder(16);
         // Non-null filters are joined by commas; a null or empty array prints "null".
         if (filters != null && filters.length != 0) {
            for(int i = 0; i < filters.length; ++i) {
               if (filters[i] != null) {
                  filterKey.append(filters[i]).append(',');
               }
            }

            // Drops the trailing comma left by the join.
            if (filterKey.length() > 1) {
               filterKey.deleteCharAt(filterKey.length() - 1);
            }
         } else {
            filterKey.append("null");
         }

         sb.append(" | filterlocalcachekey: ").append(filterKey);
         sb.append(" | pks[10]:");
         // Counts from 1 and stops after the tenth pk, so at most ten pks are listed in this part.
         int i = 1;

         for(Object pk : pks) {
            if (i > 10) {
               break;
            }

            sb.append(pk.toString()).append(",");
            ++i;
         }

         String rootType = type.getAlias().toLowerCase();
         DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache((String)null, new DistributeCacheHAPolicy());
         RequestContext context = RequestContext.get();
         // The distributed-cache key is the account id, a dot, and the lowercased alias.
         String rootCacheKey = context.getAccountId() + "." + rootType.toLowerCase();
         Map<String, String> subTypes = cache.getAll(rootCacheKey);
         sb.append(" | subtype keys: ");

         for(String key : subTypes.keySet()) {
            sb.append(key).append(",");
         }

         // These settings go with the get-or-create call for the account's "bd" local cache; the
         // cache is only read below.
         CacheConfigInfo info = new CacheConfigInfo();
         info.setTimeout(3600);
         info.setMaxMemSize(300);
         LocalMemoryCache rootCache = CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(RequestContext.get().getAccountId(), "bd", info);
         String rootFilterType = rootType + ".filter";
         // A missing map skips this section, and a pk with no entry prints null.
         Map<String, Object[]> filterCache = (Map)rootCache.get(rootFilterType);
         sb.append(" | localcacheKey(rootTYpe) - ").append(rootFilterType).append(":");
         if (filterCache != null) {
            i = 0;

            for(Object pk : pks) {
               if (i > 10) {
                  break;
               }

               sb.append(pk.toString()).append("-").append(filterCache.get(pk));
               ++i;
            }
         }

         // Repeats the lookup under the extend name, so root and sub type entries appear side by
         // side in the line.
         rootFilterType = type.getExtendName() + ".filter";
         filterCache = (Map)rootCache.get(rootFilterType);
         sb.append(" | localcacheKey(subType) - ").append(rootFilterType).append(":");
         if (filterCache != null) {
            i = 0;

            for(Object pk : pks) {
               if (i > 10) {
                  break;
               }

               sb.append(pk.toString()).append("-").append(filterCache.get(pk));
               ++i;
            }
         }

         sb.append("check rootType and subType are the same");
         log.error(sb.toString());
      }

   }

   /**
    * Asks DataEntityCacheManager to drop what it holds for this type through removeByDt.
    */
   public static void removeCache(DynamicObjectType type) {
      DataEntityCacheManager cacheManager = new DataEntityCacheManager(type);
      cacheManager.removeByDt();
   }

   /**
    * Delegates to BusinessDataReader.loadRefence for the given entities and type.
    */
   @KSMethod
   public static void loadRefence(Object[] dataEntitys, IDataEntityType type) {
      BusinessDataReader.loadRefence(dataEntitys, type);
   }

   /**
    * A null or empty array skips the check; any other length goes to
    * BusinessDataLimiter.checkLoadBillSizeByIds.
    */
   protected static void checkLoadSizeByPKArrays(Object[] pkArrays) {
      if (pkArrays != null) {
         if (pkArrays.length != 0) {
            BusinessDataLimiter.checkLoadBillSizeByIds(pkArrays.length);
         }
      }
   }

   /**
    * Deletes the rows for pks inside a required transaction. Before starting, it prepares an xid
    * for the type's DB route key. When the xid record has state 1, which the log message treats as
    * already processed, the method returns without deleting, so a repeated call has no second
    * effect.
    */
   @Deprecated
   @SdkInternal
   public static void delete(IDataEntityType type, Object[] pks) {
      EntityTraceSpan span = EntityTracer.create(TYPE_NAME, "delete");
      Throwable error = null;

      try {
         if (span.isRealtime()) {
            span.addTag(PARAM_ENTITYNAME, type.getName());
            span.addLocaleTag(PARAM_PKID, pks);
         }

         String dbkey = type.getDBRouteKey();
         XidInfo xidInfo = DTXServiceHelper.prepareXid(dbkey);
         if (xidInfo != null && xidInfo.getState() == 1) {
            log.info("the delete operation has been process before,return");
            return;
         }

         // Any failure of the delete or of confirmXid marks the transaction for rollback and is
         // rethrown, and the handle is closed on every path.
         TXHandle h = TX.beginRequired();
         Throwable txError = null;

         try {
            try {
               BusinessDataWriter.delete(type, pks);
               // The xid is confirmed only after the delete has returned, and only when the
               // distributed-transaction configuration is enabled. Delete yields no result, so
               // null is confirmed.
               if (Configuration.isEnable()) {
                  DTXServiceHelper.confirmXid(dbkey, null);
               }
            } catch (Throwable t) {
               h.markRollback();
               throw t;
            }
         } catch (Throwable t) {
            txError = t;
            throw t;
         } finally {
            if (h != null) {
               if (txError != null) {
                  try {
                     h.close();
                  } catch (Throwable closeError) {
                     txError.addSuppressed(closeError);
                  }
               } else {
                  h.close();
               }
            }

         }
      } catch (Throwable t) {
         error = t;
         throw t;
      } finally {
         if (span != null) {
            if (error != null) {
               try {
                  span.close();
               } catch (Throwable closeError) {
                  error.addSuppressed(closeError);
               }
            } else {
               span.close();
            }
         }

      }

   }

   /**
    * Saves inside a required transaction and records the result with the xid so that a repeated
    * call can return it. When the xid record has state 1, nothing is saved and the stored result
    * is rebuilt instead. With DynamicObject entities it is deserialized against the first entity's
    * type; otherwise it is parsed from JSON into Object[]. A missing stored result gives null.
    */
   @Deprecated
   @SdkInternal
   public static Object[] save(IDataEntityType type, Object[] dataEntities) {
      String dbkey = type.getDBRouteKey();
      XidInfo xidInfo = DTXServiceHelper.prepareXid(dbkey);
      if (xidInfo != null && xidInfo.getState() == 1) {
         log.info("the save operation has been process before,return");
         String op = xidInfo.getOperationResult();
         Object[] result = null;
         if (op != null) {
            // Only the first element decides the format, and it must match how the confirming call
            // below serialized the result: DynamicObjectSerializeUtil for DynamicObject arrays,
            // JSON otherwise.
            if (dataEntities != null && dataEntities.length != 0 && dataEntities[0] instanceof DynamicObject) {
               result = DynamicObjectSerializeUtil.deserialize(op, ((DynamicObject)dataEntities[0]).getDynamicObjectType());
            } else {
               result = JSON.parseObject(op, Object[].class);
            }
         }

         return result;
      } else {
         TXHandle h = TX.required();
         Throwable txError = null;

         Object[] os;
         try {
            Object[] result;
            try {
               // The save runs first. Its result is serialized for confirmXid only when the
               // distributed-transaction configuration is enabled, and a null result is confirmed
               // as null.
               result = BusinessDataWriter.save(type, dataEntities);
               if (Configuration.isEnable()) {
                  if (dataEntities != null && dataEntities.length != 0 && dataEntities[0] instanceof DynamicObject) {
                     DTXServiceHelper.confirmXid(dbkey, result != null ? DynamicObjectSerializeUtil.serialize(result, ((DynamicObject)dataEntities[0]).getDynamicObjectType()) : null);
                  } else {
                     DTXServiceHelper.confirmXid(dbkey, result != null ? JSON.toJSONString(result) : null);
                  }
               }

               os = result;
            } catch (Throwable t) {
               // A failure in the save or the confirm marks the transaction for rollback before
               // being rethrown, so the save is rolled back.
               h.markRollback();
               throw t;
            }
         } catch (Throwable t) {
            txError = t;
            throw t;
         } finally {
            if (h != null) {
               if (txError != null) {
                  try {
                     h.close();
                  } catch (Throwable closeError) {
                     txError.addSuppressed(closeError);
                  }
               } else {
                  h.close();
               }
            }

         }

         return os;
      }
   }
}
