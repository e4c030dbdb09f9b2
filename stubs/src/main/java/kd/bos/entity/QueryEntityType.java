/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.entity;

/** The type a list query reads: named after its query, it serves the rows of one source entity. */
public class QueryEntityType extends MainEntityType {
    private String entityName;

    public QueryEntityType(String name, String entityName) {
        super(name);
        this.entityName = entityName;
    }

    public String getEntityName() { return entityName; }
}
