/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.algo;

import java.util.Iterator;

/** Rows read once, in order; join and union build new data sets in memory. */
public interface DataSet extends Iterator<Row>, Iterable<Row>, AutoCloseable {
    String[] getFieldNames();

    boolean isEmpty();

    DataSet copy();

    JoinDataSet join(DataSet right);

    JoinDataSet join(DataSet right, JoinType type);

    DataSet union(DataSet other);

    @Override
    void close();
}
