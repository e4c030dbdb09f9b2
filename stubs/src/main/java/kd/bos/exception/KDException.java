/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.exception;

public class KDException extends RuntimeException {
    private final ErrorCode errorCode;

    public KDException(ErrorCode code, Object... args) {
        this(null, code, args);
    }

    public KDException(Throwable cause, ErrorCode code, Object... args) {
        super(format(code, args), cause);
        this.errorCode = code;
    }

    private static String format(ErrorCode code, Object[] args) {
        String msg = code == null ? "" : code.getMessage();
        if (args != null && args.length > 0) {
            try {
                return String.format(msg, args);
            } catch (RuntimeException e) {
                return msg + " " + java.util.Arrays.toString(args);
            }
        }
        return msg;
    }

    public ErrorCode getErrorCode() { return errorCode; }
}
