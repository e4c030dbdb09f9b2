/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.privacy;

import kd.bos.dataentity.entity.DynamicObject;

/** One field to check for desensitisation: entity, property, language, operation and the data. */
public class DesensitizeField {
    private String entityNumber;
    private String propName;
    private String localId;
    private String operateType;
    private DynamicObject dynamicObject;

    public DesensitizeField() {
    }

    public DesensitizeField(String entityNumber, String propName) {
        this.entityNumber = entityNumber;
        this.propName = propName;
    }

    public String getEntityNumber() { return entityNumber; }
    public void setEntityNumber(String entityNumber) { this.entityNumber = entityNumber; }
    public String getPropName() { return propName; }
    public void setPropName(String propName) { this.propName = propName; }
    public String getLocalId() { return localId; }
    public void setLocalId(String localId) { this.localId = localId; }
    public String getOperateType() { return operateType; }
    public void setOperateType(String operateType) { this.operateType = operateType; }
    public DynamicObject getDynamicObject() { return dynamicObject; }
    public void setDynamicObject(DynamicObject dynamicObject) { this.dynamicObject = dynamicObject; }
}
