/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.metadata.domainmodel;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.metadata.devportal.DesignAppMeta;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.form.DesignFormMeta;

/** The data type of a designer metadata class: its design table as alias; an instance is one of the class. */
public class DesignMetaType extends DynamicObjectType {
    private static final Map<Class<?>, DesignMetaType> TYPES = new HashMap<>();

    static {
        TYPES.put(DesignFormMeta.class, new DesignMetaType(DesignFormMeta.class, "t_meta_formdesign"));
        TYPES.put(DesignEntityMeta.class, new DesignMetaType(DesignEntityMeta.class, "t_meta_entitydesign"));
        TYPES.put(DesignAppMeta.class, new DesignMetaType(DesignAppMeta.class, "t_meta_bizapp"));
    }

    private final Class<?> designClass;

    private DesignMetaType(Class<?> designClass, String table) {
        super(designClass.getSimpleName());
        this.designClass = designClass;
        setAlias(table);
        setDBRouteKey("meta");
    }

    /** The type of a designer class, or null for any other class. */
    public static DesignMetaType of(Class<?> type) {
        return TYPES.get(type);
    }

    @Override
    public Object createInstance() {
        try {
            return designClass.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
