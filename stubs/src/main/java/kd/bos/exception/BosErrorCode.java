/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.exception;

public class BosErrorCode {
    public static final ErrorCode bOS = new ErrorCode("bos", "%s");
    public static final ErrorCode sQL = new ErrorCode("sql", "%s");
    public static final ErrorCode configNotFound = new ErrorCode("configNotFound", "%s");
    public static final ErrorCode entityMetaDataNotExist = new ErrorCode("entityMetaDataNotExist", "%s");
}
