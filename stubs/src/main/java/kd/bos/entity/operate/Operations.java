/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.entity.operate;

/** The operations of an entity; only the key of its save operation is kept. */
public class Operations {
    private final String save;

    public Operations(String save) {
        this.save = save;
    }

    public String getSave() {
        return save;
    }
}
