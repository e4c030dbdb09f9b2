/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.metadata.entity;

import kd.bos.metadata.AbstractMetadata;

/** Design-time metadata of an entity. */
public class EntityMetadata extends AbstractMetadata {
    private Entity rootEntity = new Entity();

    public Entity getRootEntity() { return rootEntity; }
    public void setRootEntity(Entity rootEntity) { this.rootEntity = rootEntity; }
}
