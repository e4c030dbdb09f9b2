/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.lang;

import kd.bos.context.RequestContext;

/** The languages the platform runs in. */
public enum Lang {
    zh_CN, en_US, zh_TW;

    /** The language of a locale id such as "en_US"; null for an unknown one. */
    public static Lang from(String localeId) {
        for (Lang lang : values()) {
            if (lang.name().equalsIgnoreCase(localeId)) {
                return lang;
            }
        }
        return null;
    }

    /** The language of the current request. */
    public static Lang get() {
        return RequestContext.get().getLang();
    }
}
