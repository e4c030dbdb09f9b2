/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.orm.datamanager;

public interface IDataManager {
    Object[] read(Object[] pks);
}
