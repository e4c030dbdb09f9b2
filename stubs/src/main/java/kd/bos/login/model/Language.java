/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.login.model;

/** A language offered on the login page. */
public class Language {
    private String name;
    private String number;
    private boolean isDefault;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public boolean isDefault() { return isDefault; }
    public void setDefault(boolean isDefault) { this.isDefault = isDefault; }
}
