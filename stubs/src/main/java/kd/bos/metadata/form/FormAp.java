/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

/** The root element of a form's layout, with the plug-ins the form runs. */
public class FormAp {
    private String key;
    private List<String> plugins = new ArrayList<>();
    private List<String> jsPlugins = new ArrayList<>();

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public List<String> getPlugins() { return plugins; }
    public void setPlugins(List<String> plugins) { this.plugins = plugins; }
    public List<String> getJsPlugins() { return jsPlugins; }
    public void setJsPlugins(List<String> jsPlugins) { this.jsPlugins = jsPlugins; }

    /** Rebuilds the script plug-in list from the plug-ins that are scripts (*.js). */
    public void initializeJsPlugin() {
        List<String> scripts = new ArrayList<>();
        for (String plugin : plugins) {
            if (plugin != null && plugin.endsWith(".js") && !scripts.contains(plugin)) {
                scripts.add(plugin);
            }
        }
        jsPlugins = scripts;
    }
}
