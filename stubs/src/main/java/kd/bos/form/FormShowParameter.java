/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

/** What a form is opened with: its id, caption and custom parameters. */
public class FormShowParameter {
    private String formId;
    private String caption;
    private final Map<String, Object> customParams = new HashMap<>();

    public String getFormId() { return formId; }
    public void setFormId(String formId) { this.formId = formId; }
    public String getCaption() { return caption; }
    public void setCaption(String caption) { this.caption = caption; }
    public Object getCustomParam(String key) { return customParams.get(key); }
    public void setCustomParam(String key, Object value) { customParams.put(key, value); }
}
