/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.entity.filter;

import java.io.Serializable;

/**
 * A saved filter scheme of a list: its conditions are a Base64-serialized list of maps
 * (FieldName, Compare, Value lists), kept per form and user.
 */
public class FilterScheme implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String formId;
    private String userId;
    private String scheme;
    private boolean isDefault;
    private boolean preset;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getFormId() { return formId; }
    public void setFormId(String formId) { this.formId = formId; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getScheme() { return scheme; }
    public void setScheme(String scheme) { this.scheme = scheme; }
    public boolean isDefault() { return isDefault; }
    public void setDefault(boolean isDefault) { this.isDefault = isDefault; }
    public boolean isPreset() { return preset; }
    public void setPreset(boolean preset) { this.preset = preset; }
}
