/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.metadata.lang;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.domainmodel.DomainModelBinder;

/**
 * Collects the translatable texts of designer metadata: every multi-language property of the metadata and of the
 * elements it holds, one row per element. A text's key is its property path from the metadata ("name",
 * "rootAp.caption"); an element of a list is named by its id, key or number ("appMenus.m1.name").
 */
public class LangItemBuilder {
    private final DomainModelBinder binder;
    private final List<Map<String, ILocaleValue<?>>> localeItemValues = new ArrayList<>();
    private final Map<String, LocaleString> texts = new LinkedHashMap<>();

    public LangItemBuilder(DomainModelBinder binder) {
        this.binder = binder;
    }

    public DomainModelBinder getBinder() {
        return binder;
    }

    /** localeId null: every text; else only texts that have that language. */
    public void builderResouces(AbstractMetadata meta, String localeId) {
        localeItemValues.clear();
        texts.clear();
        walk(meta, "", localeId, new IdentityHashMap<>());
    }

    public List<Map<String, ILocaleValue<?>>> getLocaleItemValues() {
        return localeItemValues;
    }

    /** The texts found by the last build, by key: the metadata's own objects, so a change shows in the metadata. */
    public Map<String, LocaleString> getTexts() {
        return texts;
    }

    /** Whether elements of this class are walked for texts. */
    protected boolean descends(Class<?> type) {
        return type.getName().startsWith("kd.bos.metadata.");
    }

    private void walk(Object element, String prefix, String localeId, Map<Object, Object> seen) {
        if (seen.put(element, element) != null) {
            return;
        }
        Map<String, ILocaleValue<?>> row = new LinkedHashMap<>();
        Method[] getters = element.getClass().getMethods();
        Arrays.sort(getters, Comparator.comparing(Method::getName));
        for (Method m : getters) {
            if (!m.getName().startsWith("get") || m.getParameterCount() > 0 || m.getName().equals("getClass")) {
                continue;
            }
            String prop = Character.toLowerCase(m.getName().charAt(3)) + m.getName().substring(4);
            Object v = invoke(m, element);
            if (v instanceof LocaleString) {
                LocaleString text = (LocaleString) v;
                if (localeId == null || text.getItem(localeId) != null) {
                    texts.put(prefix + prop, text);
                    row.put(prefix + prop, (ILocaleValue<String>) text::getItem);
                }
            } else if (v instanceof Collection) {
                int i = 0;
                for (Object item : (Collection<?>) v) {
                    if (item != null && descends(item.getClass())) {
                        walk(item, prefix + prop + "." + name(item, i) + ".", localeId, seen);
                    }
                    i++;
                }
            } else if (v != null && descends(v.getClass())) {
                walk(v, prefix + prop + ".", localeId, seen);
            }
        }
        if (!row.isEmpty()) {
            localeItemValues.add(row);
        }
    }

    private static String name(Object item, int index) {
        for (String getter : new String[] {"getId", "getKey", "getNumber"}) {
            try {
                Object v = item.getClass().getMethod(getter).invoke(item);
                if (v != null && !v.toString().isEmpty()) {
                    return v.toString();
                }
            } catch (ReflectiveOperationException e) {
                // no such getter: try the next
            }
        }
        return String.valueOf(index);
    }

    private static Object invoke(Method m, Object target) {
        try {
            return m.invoke(target);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
