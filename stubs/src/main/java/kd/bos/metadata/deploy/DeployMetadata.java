/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.metadata.deploy;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.metadata.DesignMeta;

/** A form as it is deployed: its id, its master (for an extension) and its design records. */
public class DeployMetadata {
    private String id;
    private String masterId;
    private final List<DesignMeta> designMetas = new ArrayList<>();

    public static DcBinder getDCBinder() {
        return new DcBinder(DeployMetadata.class, DesignMeta.class);
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getMasterId() { return masterId; }
    public void setMasterId(String masterId) { this.masterId = masterId; }
    public List<DesignMeta> getDesignMetas() { return designMetas; }
}
