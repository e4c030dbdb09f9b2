/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.orm.datamanager;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DataManagerUtils {
    /** Reads the objects of a type by pk, without filling references. */
    public static IDataManager getDataManager(IDataEntityType type) {
        return pks -> BusinessDataReader.load(pks, type);
    }
}
