/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.permission.model;

/** Kinds of administrator, with the codes callers pass as text ("10", "20"). */
public enum AdminType {
    SUPER_ADMIN("10"), ORG_ADMIN("20");

    private final String code;

    AdminType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static AdminType fromCode(String code) {
        for (AdminType t : values()) {
            if (t.code.equals(code)) {
                return t;
            }
        }
        return null;
    }
}
