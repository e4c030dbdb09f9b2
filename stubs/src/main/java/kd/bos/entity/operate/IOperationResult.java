/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.entity.operate;

import java.util.List;

/** What an operation did: whether it succeeded, the pks it handled and why the others failed. */
public interface IOperationResult {
    boolean isSuccess();

    List<Object> getSuccessPkIds();

    String getMessage();
}
