/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.metadata.entity;

/** The root entity element of an entity's design-time metadata. */
public class Entity {
    private String key;
    private boolean template;

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public boolean isTemplate() { return template; }
    public void setTemplate(boolean template) { this.template = template; }
}
