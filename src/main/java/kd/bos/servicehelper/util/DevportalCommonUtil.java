package kd.bos.servicehelper.util;

/**
 * Settings of the developer portal, read from the platform's system properties.
 */
public class DevportalCommonUtil {

    /** Property naming the region of this environment, stamped on metadata made here. */
    public static final String ENV_REGION = "devportal.envregion";

    /** Property naming the code management of this environment: git, svn or none. */
    public static final String CODE_MANAGE_TYPE = "devportal.codemanagetype";

    private DevportalCommonUtil() {
    }

    /**
     * The region of this environment, trimmed; blank when none is set.
     */
    public static String genEnvRegion() {
        // An unset property gives an empty string, never null. Surrounding spaces are removed.
        return System.getProperty(ENV_REGION, "").trim();
    }

    /**
     * The code management of this environment in lower case; "none" when none is set.
     */
    public static String getCodeManageType() {
        // "Git" and "GIT" both give "git". Any other set value is returned as given.
        String type = System.getProperty(CODE_MANAGE_TYPE, "").trim().toLowerCase();
        return type.isEmpty() ? "none" : type;
    }
}
