/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.dataentity.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class OrmException extends KDException {
    public OrmException(String code, String message) {
        super(new ErrorCode(code, message));
    }
}
