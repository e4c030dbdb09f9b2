/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.metadata.dao;

/** The kinds of design-time metadata; each is kept in its own table. */
public enum MetaCategory {
    Form("t_meta_formdesign"),
    Entity("t_meta_entitydesign");

    private final String table;

    MetaCategory(String table) {
        this.table = table;
    }

    public String getTable() {
        return table;
    }
}
