/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.fulltext;

import kd.bos.lang.Lang;

/** The value of one property (in one language, or lang null) of an indexed row. */
public class PropertyValue {
    private final String name;
    private final Lang lang;
    private final String value;
    private final boolean defaultLang;

    public PropertyValue(String name, Lang lang, String value, boolean defaultLang) {
        this.name = name;
        this.lang = lang;
        this.value = value;
        this.defaultLang = defaultLang;
    }

    public String getName() { return name; }
    public Lang getLang() { return lang; }
    public String getValue() { return value; }
    public boolean isDefaultLang() { return defaultLang; }
}
