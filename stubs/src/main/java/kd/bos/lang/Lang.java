/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.lang;

import kd.bos.context.RequestContext;

/** The languages a request can be in. */
public enum Lang {
    zh_CN, zh_TW, en_US;

    /** The current request's language; one the stand-in does not know counts as zh_CN. */
    public static Lang get() {
        String current = RequestContext.get().getLang().toString();
        for (Lang lang : values()) {
            if (lang.name().equals(current)) {
                return lang;
            }
        }
        return zh_CN;
    }
}
