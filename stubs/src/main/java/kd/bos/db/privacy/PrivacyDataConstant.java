/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.db.privacy;

import kd.bos.exception.ErrorCode;

public class PrivacyDataConstant {
    /** Raised when a user may not see a protected field's plain value. */
    public static final ErrorCode ERRORCODE = new ErrorCode("bos.privacy", "no permission to decrypt field %s");

    /** The field is shown as it is. */
    public static final String STRATEGY_PLAINTEXT = "PLAINTEXT";
    /** The field is shown masked by its desensitisation rule. */
    public static final String STRATEGY_DESENSITIZE = "DESENSITIZE";
}
