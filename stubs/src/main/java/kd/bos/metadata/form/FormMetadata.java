/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.metadata.form;

import kd.bos.metadata.AbstractMetadata;

/** Design-time metadata of a form: its entity and its layout root. */
public class FormMetadata extends AbstractMetadata {
    private String entityId;
    private FormAp rootAp;

    public String getEntityId() { return entityId; }
    public void setEntityId(String entityId) { this.entityId = entityId; }
    public FormAp getRootAp() { return rootAp; }
    public void setRootAp(FormAp rootAp) { this.rootAp = rootAp; }
}
