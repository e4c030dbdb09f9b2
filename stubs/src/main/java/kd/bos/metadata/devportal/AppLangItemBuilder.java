/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.metadata.devportal;

import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.lang.LangItemBuilder;

/** The texts of an app: its own, and those of its menus and function packets. */
public class AppLangItemBuilder extends LangItemBuilder {

    public AppLangItemBuilder(DomainModelBinder binder) {
        super(binder);
    }

    @Override
    protected boolean descends(Class<?> type) {
        return super.descends(type) || type.getName().startsWith("kd.bos.entity.devportal.");
    }
}
