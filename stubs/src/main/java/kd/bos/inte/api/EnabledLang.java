/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.inte.api;

/** A language enabled in the tenant's data center. */
public class EnabledLang {
    private String number;
    private String name;
    private Boolean isDefault = Boolean.FALSE;

    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Boolean getIsDefault() { return isDefault; }
    public void setIsDefault(Boolean isDefault) { this.isDefault = isDefault; }
}
