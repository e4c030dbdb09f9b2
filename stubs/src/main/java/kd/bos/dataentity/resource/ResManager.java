/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.dataentity.resource;

/** Returns the given text; there are no translated resources in the stand-in. */
public class ResManager {
    /**
     * This stub ignores resourceID and systemType; the platform uses them to look up translated
     * text.
     */
    public static String loadKDString(String description, String resourceID, String systemType, Object... args) {
        return args == null || args.length == 0 ? description : String.format(description, args);
    }

    /** The text by language: only the given (zh_CN) text, as the stand-in has no translations. */
    public static kd.bos.dataentity.entity.LocaleString getLocaleString(String description, String resourceID, String systemType) {
        return new kd.bos.dataentity.entity.LocaleString("zh_CN", description);
    }
}
