/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import kd.bos.context.RequestContext;

/** A text in several languages, keyed by locale id (zh_CN, en_US ...); the current language is the request's. */
public class LocaleString extends LinkedHashMap<String, String> implements ILocaleString {
    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    public LocaleString(String localeId, String value) {
        put(localeId, value);
    }

    public static LocaleString fromMap(java.util.Map<String, String> map) {
        LocaleString s = new LocaleString();
        s.putAll(map);
        return s;
    }

    private static String current() {
        return RequestContext.get().getLang().toString();
    }

    /** The text in the current language, else zh_CN, else the first one. */
    public String getLocaleValue() {
        String v = get(current());
        if (v == null) {
            v = get("zh_CN");
        }
        if (v == null && !isEmpty()) {
            v = values().iterator().next();
        }
        return v;
    }

    public void setLocaleValue(String value) {
        put(current(), value);
    }

    public String getLocaleValue_zh_CN() { return get("zh_CN"); }
    public void setLocaleValue_zh_CN(String value) { put("zh_CN", value); }
    public String getLocaleValue_en() { return get("en_US"); }
    public void setLocaleValue_en(String value) { put("en_US", value); }

    public String getItem(String localeId) { return get(localeId); }
    public void setItem(String localeId, String value) { put(localeId, value); }

    @Override
    public String toString() {
        String v = getLocaleValue();
        return v == null ? "" : v;
    }
}
