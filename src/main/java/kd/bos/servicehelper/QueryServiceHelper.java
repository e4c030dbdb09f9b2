/*
 * Runs ORM queries for an entity and holds the in-memory results to the BusinessDataLimiter
 * quotas. The three query overloads end in the five-argument one. It counts the call and the
 * selected fields before querying, then checks the row, cell, total-row and time quotas on the
 * loaded rows, so a query over quota has already run when it is refused. queryOne and the pk form
 * of exists go through these same paths.
 */
package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * Reads business data as flat rows. The in-memory forms (query, queryOne) are held to the query quotas of
 * BusinessDataLimiter; queryDataSet streams and only counts the call.
 */
public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return query(entityName, selectFields, filters, orderBy, -1);
    }

    /**
     * Fields are counted by splitting selectFields on commas, so an aliased field such as
     * "org.number number" counts as one; the value checkQueryCallTimes returns is handed to
     * checkQueryTimeout at the end.
     */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy, int top) {
        long beginTime = BusinessDataLimiter.checkQueryCallTimes();
        String[] fields = selectFields.split(",");
        BusinessDataLimiter.checkQueryFields(fields.length);
        DynamicObjectCollection rows = ORM.create().query(entityName, selectFields, filters, orderBy, top);
        // a select of the primary key alone reads pks, which have their own quota
        if (fields.length == 1 && "id".equalsIgnoreCase(fields[0].trim())) {
            BusinessDataLimiter.checkQueryPKs(rows.size());
        }
        BusinessDataLimiter.checkQueryRows(rows.size());
        // Cells are rows times fields: 200 rows of "id,number,name" count as 600.
        BusinessDataLimiter.checkQueryCells(rows.size() * fields.length);
        BusinessDataLimiter.checkQueryTotalRows(rows.size());
        BusinessDataLimiter.checkQueryTimeout(beginTime);
        return rows;
    }

    /** The first matching row, or null. */
    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters, null, 1);
        // Queries with top 1 rather than -1 and takes the first row of what comes back, so the
        // quotas see only the rows of that limited query.
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return queryDataSet(algoKey, entityName, selectFields, filters, orderBy, -1);
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy, int top) {
        BusinessDataLimiter.checkQueryCallTimes();
        return ORM.create().queryDataSet(algoKey, entityName, selectFields, filters, orderBy, top);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        BusinessDataLimiter.checkQueryCallTimes();
        return ORM.create().exists(entityName, filters);
    }

    public static boolean exists(String entityName, Object pk) {
        // The filter uses the primary key's name from the entity's metadata rather than a fixed
        // "id", and the call is counted once, in the filtered exists.
        String pkName = EntityMetadataCache.getDataEntityType(entityName).getPrimaryKey().getName();
        return exists(entityName, new QFilter[] { new QFilter(pkName, "=", pk) });
    }
}
