/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.entity;

import java.util.Map;

public class AppInfo {
    private String id;
    private String number;
    private String name;
    private boolean allUserApp;
    private String masterId;
    private Map<String, String> menus = new java.util.LinkedHashMap<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isAllUserApp() {
        return allUserApp;
    }

    public void setAllUserApp(boolean allUserApp) {
        this.allUserApp = allUserApp;
    }

    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    public Map<String, String> getMenus() {
        return menus;
    }

    public void setMenus(Map<String, String> menus) {
        this.menus = menus;
    }
}
