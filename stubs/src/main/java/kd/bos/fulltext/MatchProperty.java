/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.fulltext;

import kd.bos.lang.Lang;

/** A property to index; a multi-language property has one per language, lang null otherwise. */
public class MatchProperty {
    private final String name;
    private final Lang lang;
    private final boolean defaultLang;

    public MatchProperty(String name, Lang lang, boolean defaultLang) {
        this.name = name;
        this.lang = lang;
        this.defaultLang = defaultLang;
    }

    public String getName() { return name; }
    public Lang getLang() { return lang; }
    public boolean isDefaultLang() { return defaultLang; }
}
