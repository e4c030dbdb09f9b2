/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.basedata.query;

import java.util.ArrayList;
import java.util.List;

import kd.bos.data.BusinessDataReader;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.IOperationResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.GroupProp;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/** Tree groups of a base-data entity (fields parent, number and, when present, longnumber and isleaf). */
public class BasedataGroupManager {

    static class GroupResult extends OperationResult implements IOperationResult {
    }

    private static boolean hasChildren(String entity, Object id) {
        return ORM.create().exists(entity, new QFilter[] {new QFilter("parent", "=", id)});
    }

    /** Deletes the groups that have no child groups; the others are reported. */
    public IOperationResult deleteFormGroup(Object[] ids, GroupProp prop) {
        String entity = prop.getBaseEntityId();
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        GroupResult result = new GroupResult();
        List<String> errors = new ArrayList<>();
        List<Object> parents = new ArrayList<>();
        for (DynamicObject group : BusinessDataReader.load(ids, type, Boolean.FALSE)) {
            if (hasChildren(entity, group.getPkValue())) {
                errors.add(group.getString("number") + " has child groups");
                continue;
            }
            result.getSuccessPkIds().add(group.getPkValue());
            parents.add(group.get("parent_id"));
        }
        BusinessDataWriter.delete(type, result.getSuccessPkIds().toArray());
        if (type.getProperty("isleaf") != null) {
            for (DynamicObject parent : BusinessDataReader.load(parents.toArray(), type, Boolean.FALSE)) {
                parent.set("isleaf", !hasChildren(entity, parent.getPkValue()));
                BusinessDataWriter.save(type, new Object[] {parent});
            }
        }
        result.setSuccess(errors.isEmpty());
        result.setMessage(String.join("; ", errors));
        return result;
    }

    /** Moves a group under a new parent (0 or null: to the root); refuses a move under itself or its own subtree. */
    public boolean treeNodeUpdate(Object currentId, Object newParentId, GroupProp prop) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(prop.getBaseEntityId());
        DynamicObject node = BusinessDataReader.loadSingleOrNull(currentId, type);
        boolean toRoot = newParentId == null || "0".equals(newParentId.toString());
        DynamicObject parent = toRoot ? null : BusinessDataReader.loadSingleOrNull(newParentId, type);
        if (node == null || (!toRoot && parent == null)) {
            return false;
        }
        for (DynamicObject p = parent; p != null; p = p.getDynamicObject("parent")) {
            if (p.getPkValue().equals(node.getPkValue())) {
                return false;
            }
        }
        node.set("parent", parent);
        renumber(type, node, parent);
        return true;
    }

    private static void renumber(MainEntityType type, DynamicObject node, DynamicObject parent) {
        if (type.getProperty("longnumber") != null) {
            String number = node.getString("number");
            node.set("longnumber", parent == null ? number : parent.getString("longnumber") + "." + number);
        }
        BusinessDataWriter.save(type, new Object[] {node});
        for (DynamicObject child : ORM.create().query(type.getName(), "id", new QFilter[] {new QFilter("parent", "=", node.getPkValue())})) {
            renumber(type, BusinessDataReader.loadSingleOrNull(child.getPkValue(), type), node);
        }
    }
}
