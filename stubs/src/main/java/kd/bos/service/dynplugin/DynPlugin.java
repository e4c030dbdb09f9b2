/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.service.dynplugin;

/** A dynamic plug-in: a class registered under a number. As a query condition, set fields must match. */
public class DynPlugin {
    private Long id;
    private String number;
    private String name;
    private String className;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
