/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.entity;

/** What the platform knows of a main entity: its number, its number field and whether numbers are searchable. */
public class MainEntityInfo {
    private final String id;
    private final String numberFieldKey;
    private final boolean noSearchEnabled;

    public MainEntityInfo(String id, String numberFieldKey, boolean noSearchEnabled) {
        this.id = id;
        this.numberFieldKey = numberFieldKey;
        this.noSearchEnabled = noSearchEnabled;
    }

    public String getId() { return id; }
    public String getNumberFieldKey() { return numberFieldKey; }
    public boolean isNoSearchEnabled() { return noSearchEnabled; }
}
