package kd.bos.servicehelper.model;

/**
 * The data of one org to put into an org view: its id, number and name, its ids in the connected address
 * book, and whether it is a control unit. T is the type of the ids.
 */
public class OrgSaveModel<T> {
    private T orgId;
    private String orgNumber;
    private String orgName;
    /**
     * The address-book ids share the type T of orgId.
     */
    private T yzjorgId;
    private T yzjParentorgId;
    /**
     * Defaults to false. The accessors isIsCtrlUnit and setIsCtrlUnit fix the bean property name
     * that reflective readers see, so renaming them changes that name.
     */
    private boolean isCtrlUnit;

    public T getOrgId() {
        return orgId;
    }

    public void setOrgId(T orgId) {
        this.orgId = orgId;
    }

    public String getOrgNumber() {
        return orgNumber;
    }

    public void setOrgNumber(String orgNumber) {
        this.orgNumber = orgNumber;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public T getYzjorgId() {
        return yzjorgId;
    }

    public void setYzjorgId(T yzjorgId) {
        this.yzjorgId = yzjorgId;
    }

    public T getYzjParentorgId() {
        return yzjParentorgId;
    }

    public void setYzjParentorgId(T yzjParentorgId) {
        this.yzjParentorgId = yzjParentorgId;
    }

    public boolean isIsCtrlUnit() {
        return isCtrlUnit;
    }

    public void setIsCtrlUnit(boolean isCtrlUnit) {
        this.isCtrlUnit = isCtrlUnit;
    }
}
