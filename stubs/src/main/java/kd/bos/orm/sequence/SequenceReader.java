/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.orm.sequence;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/** Fills an Integer[] or Long[] with the next ids of a table. */
public class SequenceReader {
    public SequenceReader(DBRoute route) {
    }

    public Object[] getSequences(Object[] holder, String tableName, int count) {
        if (holder instanceof Integer[]) {
            int[] ids = DB.genIntIds(tableName, count);
            for (int i = 0; i < count; i++) {
                holder[i] = ids[i];
            }
        } else {
            long[] ids = DB.genLongIds(tableName, count);
            for (int i = 0; i < count; i++) {
                holder[i] = ids[i];
            }
        }
        return holder;
    }
}
