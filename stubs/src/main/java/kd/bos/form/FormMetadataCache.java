/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.form;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

/** The forms published to the stand-in, by form id. */
public class FormMetadataCache {
    private static final Map<String, FormConfig> FORMS = new ConcurrentHashMap<>();

    public static void putFormConfig(FormConfig config) {
        FORMS.put(config.getFormId(), config);
    }

    public static FormConfig getFormConfig(String formId) {
        FormConfig config = FORMS.get(formId);
        if (config == null) {
            throw new KDException(BosErrorCode.bOS, "form " + formId + " does not exist");
        }
        return config;
    }
}
