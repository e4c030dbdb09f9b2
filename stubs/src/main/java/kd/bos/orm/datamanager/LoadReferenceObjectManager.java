/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.orm.datamanager;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.metadata.IDataEntityType;

/** Fills the references of objects already read. */
public class LoadReferenceObjectManager {
    private final IDataEntityType type;

    public LoadReferenceObjectManager(IDataEntityType type, boolean onlyDbProperty) {
        this.type = type;
    }

    public void Load(Object[] dataEntities) {
        BusinessDataReader.loadRefence(dataEntities, type);
    }
}
