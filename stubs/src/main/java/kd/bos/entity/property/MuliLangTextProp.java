/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

/** A multi-language text field (type "locale" in entities.txt). */
public class MuliLangTextProp extends DynamicSimpleProperty {
    public MuliLangTextProp(String name, String alias) {
        super(name, alias, LocaleString.class);
    }
}
