/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.param.service;

import java.util.Map;

import kd.bos.entity.param.AppParam;

/** Keeps apps' parameters per org and view type. */
public interface IParameterHelperService {
    long getParamRootOrgId();

    Map<String, Object> loadAppParameter(AppParam param);

    void saveAppParameter(AppParam param, Map<String, Object> values);
}
