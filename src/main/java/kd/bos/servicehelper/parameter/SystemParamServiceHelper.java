package kd.bos.servicehelper.parameter;

import java.util.Map;

import kd.bos.entity.param.AppParam;
import kd.bos.param.service.IParameterHelperService;
import kd.bos.service.ServiceFactory;

/**
 * Reads the parameters of an app, kept per org and view type by the parameter service.
 */
public class SystemParamServiceHelper {

    private SystemParamServiceHelper() {
    }

    /**
     * The parameters saved for the app, org and view type named by param; null when none were saved.
     */
    public static Map<String, Object> loadAppParameterFromCache(AppParam param) {
        // This class keeps no cache; each call asks the parameter service.
        IParameterHelperService service = ServiceFactory.getService(IParameterHelperService.class);
        return service.loadAppParameter(param);
    }
}
