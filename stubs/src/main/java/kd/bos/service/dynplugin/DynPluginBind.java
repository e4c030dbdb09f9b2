/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.service.dynplugin;

/** Binds a dynamic plug-in to a form. As a query condition, set fields must match. */
public class DynPluginBind {
    private Long id;
    private Long pluginId;
    private String formId;
    private Boolean enable;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPluginId() {
        return pluginId;
    }

    public void setPluginId(Long pluginId) {
        this.pluginId = pluginId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }
}
