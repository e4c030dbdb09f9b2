/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.entity;

/**
 * The type of base data (kind=basedata in entities.txt). Options number= and name= name its number and name
 * fields; without them, the fields called number and name when the type has them.
 */
public class BasedataEntityType extends MainEntityType {
    public BasedataEntityType(String name) {
        super(name);
    }

    public String getNumberProperty() {
        return fieldOption("number");
    }

    public String getNameProperty() {
        return fieldOption("name");
    }

    private String fieldOption(String key) {
        String field = getOptions().get(key);
        return field != null ? field : getProperty(key) != null ? key : null;
    }
}
