/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.param.service;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.param.AppParam;

/** In-memory parameters, keyed by app, org and view type. */
public class IParameterHelperServiceImpl implements IParameterHelperService {
    private final Map<String, Map<String, Object>> params = new ConcurrentHashMap<>();
    private long rootOrgId = 100000L;

    public long getParamRootOrgId() {
        return rootOrgId;
    }

    public void setParamRootOrgId(long rootOrgId) {
        this.rootOrgId = rootOrgId;
    }

    /** A copy of what was saved for the key; null when nothing was. */
    public Map<String, Object> loadAppParameter(AppParam param) {
        Map<String, Object> values = params.get(key(param));
        return values == null ? null : new HashMap<>(values);
    }

    public void saveAppParameter(AppParam param, Map<String, Object> values) {
        params.put(key(param), new HashMap<>(values));
    }

    private static String key(AppParam p) {
        return p.getAppId() + "|" + p.getOrgId() + "|" + p.getViewType();
    }
}
