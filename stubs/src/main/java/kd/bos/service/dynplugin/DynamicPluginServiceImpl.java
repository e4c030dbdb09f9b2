/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.service.dynplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.mservice.result.ApiResult;

/** Plug-ins and their bindings kept in memory; a query returns those whose set fields all match. */
public class DynamicPluginServiceImpl implements DynamicPluginService {
    private static final AtomicLong IDS = new AtomicLong(900000L);
    private static final DynamicObjectType BIND_TYPE = new DynamicObjectType("bos_dynpluginbind");

    static {
        String[][] props = {{"id", "Long"}, {"pluginid", "Long"}, {"pluginnumber", "String"},
            {"classname", "String"}, {"formid", "String"}, {"enable", "Boolean"}};
        for (String[] p : props) {
            DynamicSimpleProperty sp = new DynamicSimpleProperty(p[0], p[0],
                "Long".equals(p[1]) ? Long.class : "Boolean".equals(p[1]) ? Boolean.class : String.class);
            sp.setPrimaryKey("id".equals(p[0]));
            BIND_TYPE.registerProperty(sp);
        }
    }

    private final Map<Long, DynPlugin> plugins = new ConcurrentSkipListMap<>();
    private final Map<Long, DynPluginBind> binds = new ConcurrentSkipListMap<>();

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static boolean matches(DynPlugin cond, DynPlugin p) {
        return cond == null || ((cond.getId() == null || cond.getId().equals(p.getId()))
            && (cond.getNumber() == null || cond.getNumber().equals(p.getNumber()))
            && (cond.getName() == null || cond.getName().equals(p.getName()))
            && (cond.getClassName() == null || cond.getClassName().equals(p.getClassName())));
    }

    private static boolean matches(DynPluginBind cond, DynPluginBind b) {
        return cond == null || ((cond.getId() == null || cond.getId().equals(b.getId()))
            && (cond.getPluginId() == null || cond.getPluginId().equals(b.getPluginId()))
            && (cond.getFormId() == null || cond.getFormId().equals(b.getFormId()))
            && (cond.getEnable() == null || cond.getEnable().equals(b.getEnable())));
    }

    @Override
    public List<DynamicObject> loadDynPluginBind(DynPlugin dynPlugin, DynPluginBind dynPluginBind) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynPluginBind b : binds.values()) {
            DynPlugin p = plugins.get(b.getPluginId());
            if (p != null && matches(dynPlugin, p) && matches(dynPluginBind, b)) {
                DynamicObject row = new DynamicObject(BIND_TYPE, b.getId());
                row.set("pluginid", p.getId());
                row.set("pluginnumber", p.getNumber());
                row.set("classname", p.getClassName());
                row.set("formid", b.getFormId());
                row.set("enable", b.getEnable());
                result.add(row);
            }
        }
        return result;
    }

    @Override
    public synchronized ApiResult saveDynPlugin(DynPlugin dynPlugin) {
        if (blank(dynPlugin.getNumber()) || blank(dynPlugin.getClassName())) {
            return ApiResult.fail("number and class name are required");
        }
        for (DynPlugin p : plugins.values()) {
            if (p.getNumber().equals(dynPlugin.getNumber())) {
                return ApiResult.fail("plug-in number " + dynPlugin.getNumber() + " exists");
            }
        }
        dynPlugin.setId(IDS.incrementAndGet());
        plugins.put(dynPlugin.getId(), dynPlugin);
        return ApiResult.success(dynPlugin.getId());
    }

    @Override
    public ApiResult updateDynPlugin(DynPlugin dynPlugin) {
        if (dynPlugin.getId() == null || !plugins.containsKey(dynPlugin.getId())) {
            return ApiResult.fail("no plug-in " + dynPlugin.getId());
        }
        plugins.put(dynPlugin.getId(), dynPlugin);
        return ApiResult.success(dynPlugin.getId());
    }

    @Override
    public synchronized ApiResult deleteDynPlugin(long dynPluginId) {
        if (plugins.remove(dynPluginId) == null) {
            return ApiResult.fail("no plug-in " + dynPluginId);
        }
        binds.values().removeIf(b -> Objects.equals(b.getPluginId(), dynPluginId));
        return ApiResult.success(dynPluginId);
    }

    @Override
    public List<Object> loadDynPluginID(DynPlugin dynPlugin) {
        List<Object> ids = new ArrayList<>();
        for (DynPlugin p : plugins.values()) {
            if (matches(dynPlugin, p)) {
                ids.add(p.getId());
            }
        }
        return ids;
    }

    @Override
    public ApiResult saveDynPluginBind(DynPluginBind dynPluginBind) {
        if (dynPluginBind.getPluginId() == null || !plugins.containsKey(dynPluginBind.getPluginId())) {
            return ApiResult.fail("no plug-in " + dynPluginBind.getPluginId());
        }
        if (blank(dynPluginBind.getFormId())) {
            return ApiResult.fail("form id is required");
        }
        if (dynPluginBind.getEnable() == null) {
            dynPluginBind.setEnable(Boolean.TRUE);
        }
        dynPluginBind.setId(IDS.incrementAndGet());
        binds.put(dynPluginBind.getId(), dynPluginBind);
        return ApiResult.success(dynPluginBind.getId());
    }

    @Override
    public ApiResult updateDynPluginBind(DynPluginBind dynPluginBind) {
        if (dynPluginBind.getId() == null || !binds.containsKey(dynPluginBind.getId())) {
            return ApiResult.fail("no binding " + dynPluginBind.getId());
        }
        binds.put(dynPluginBind.getId(), dynPluginBind);
        return ApiResult.success(dynPluginBind.getId());
    }

    @Override
    public ApiResult deleteDynPluginBind(long dynPluginBindId) {
        return binds.remove(dynPluginBindId) == null ? ApiResult.fail("no binding " + dynPluginBindId)
            : ApiResult.success(dynPluginBindId);
    }

    @Override
    public List<Object> loadDynPluginBindID(DynPluginBind dynPluginBind) {
        List<Object> ids = new ArrayList<>();
        for (DynPluginBind b : binds.values()) {
            if (matches(dynPluginBind, b)) {
                ids.add(b.getId());
            }
        }
        return ids;
    }

    @Override
    public ApiResult enableDynPluginBind(long dynPluginBindId, boolean enable) {
        DynPluginBind b = binds.get(dynPluginBindId);
        if (b == null) {
            return ApiResult.fail("no binding " + dynPluginBindId);
        }
        b.setEnable(enable);
        return ApiResult.success(dynPluginBindId);
    }
}
