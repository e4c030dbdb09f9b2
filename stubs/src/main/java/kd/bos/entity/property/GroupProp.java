/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.entity.property;

/** The group field of a base-data entity: a reference to its tree-shaped group entity. */
public class GroupProp extends BasedataProp {
    public GroupProp(String name, String alias, String groupEntity) {
        super(name, alias, groupEntity);
    }
}
