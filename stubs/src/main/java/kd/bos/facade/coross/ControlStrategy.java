/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.facade.coross;

/** A transfer channel (source and target point) and the control applied to one field's data. */
public class ControlStrategy {
    private String sourcePoint;
    private String targetPoint;
    private boolean isOpen;
    private String appId;
    private String dataId;
    private String fieldName;
    private String dataClassCode;
    private String ctrlType;
    private String maskRule;
    private String maskStr;
    private boolean custom;

    /** The channel a value travels: source point to target point. */
    public String getPipelineKey() {
        return sourcePoint + "->" + targetPoint;
    }

    /** One field of one piece of data of one app, in one data class. */
    public String getKey() {
        return appId + "|" + dataId + "|" + fieldName + "|" + dataClassCode;
    }

    public String getSourcePoint() { return sourcePoint; }
    public void setSourcePoint(String sourcePoint) { this.sourcePoint = sourcePoint; }
    public String getTargetPoint() { return targetPoint; }
    public void setTargetPoint(String targetPoint) { this.targetPoint = targetPoint; }
    public boolean getIsOpen() { return isOpen; }
    public void setIsOpen(boolean isOpen) { this.isOpen = isOpen; }
    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getDataId() { return dataId; }
    public void setDataId(String dataId) { this.dataId = dataId; }
    public String getFieldName() { return fieldName; }
    public void setFieldName(String fieldName) { this.fieldName = fieldName; }
    public String getDataClassCode() { return dataClassCode; }
    public void setDataClassCode(String dataClassCode) { this.dataClassCode = dataClassCode; }
    public String getCtrlType() { return ctrlType; }
    public void setCtrlType(String ctrlType) { this.ctrlType = ctrlType; }
    public String getMaskRule() { return maskRule; }
    public void setMaskRule(String maskRule) { this.maskRule = maskRule; }
    public String getMaskStr() { return maskStr; }
    public void setMaskStr(String maskStr) { this.maskStr = maskStr; }
    public boolean getCustom() { return custom; }
    public void setCustom(boolean custom) { this.custom = custom; }
}
