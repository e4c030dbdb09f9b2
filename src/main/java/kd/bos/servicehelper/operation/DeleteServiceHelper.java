/*
 * Deletes matching objects by first reading their ids through QueryServiceHelper, then passing
 * those ids to BusinessDataWriter inside a required transaction.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Deletes the objects of an entity that match filters, in one transaction.
 */
public class DeleteServiceHelper {

    /** Returns the number of objects deleted. */
    public static int delete(String entityName, QFilter[] filters) {
        List<Object> pks = new ArrayList<>();
        // Selecting "id" alone also applies the query pk quota to the matched rows.
        for (DynamicObject row : QueryServiceHelper.query(entityName, "id", filters)) {
            pks.add(row.get("id"));
        }
        if (pks.isEmpty()) {
            // No match returns 0 without opening a transaction.
            return 0;
        }
        try (TXHandle h = TX.required()) {
            try {
                return BusinessDataWriter.delete(EntityMetadataCache.getDataEntityType(entityName), pks.toArray());
            } catch (RuntimeException e) {
                // Marks rollback before rethrowing so the transaction does not keep a partial
                // delete.
                h.markRollback();
                throw e;
            }
        }
    }
}
