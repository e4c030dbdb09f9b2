/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.fulltext.common.util;

import kd.bos.lang.Lang;

/** Names of full-text indexes. */
public class CommonUtil {
    private CommonUtil() {
    }

    /** The index name of a property in one language: name_lang. */
    public static String getLangPN(String propertyName, Lang lang) {
        return lang == null ? propertyName : propertyName + "_" + lang.name();
    }
}
