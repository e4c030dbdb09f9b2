/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.lang;

import kd.bos.context.RequestContext;

/** The languages of the platform; the name is the locale id ("zh_CN"). */
public enum Lang {
    zh_CN, zh_TW, en_US;

    /** The language of a locale id, or null for an unknown one. */
    public static Lang from(String localeId) {
        for (Lang lang : values()) {
            if (lang.name().equalsIgnoreCase(localeId)) {
                return lang;
            }
        }
        return null;
    }

    /** The current request's language. */
    public static Lang get() {
        return RequestContext.get().getLang();
    }
}
