/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.dataentity.entity;

/** Whether an object was read from (or saved to) the database. */
public class DataEntityState {
    private boolean fromDatabase;

    public boolean getFromDatabase() { return fromDatabase; }
    public void setFromDatabase(boolean fromDatabase) { this.fromDatabase = fromDatabase; }
}
