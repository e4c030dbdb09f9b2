/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.permission.api;

import java.util.List;

public class AdminAppResult {
    private boolean allApp;
    private List<String> appIds = new java.util.ArrayList<>();

    public boolean isAllApp() {
        return allApp;
    }

    public void setAllApp(boolean allApp) {
        this.allApp = allApp;
    }

    public List<String> getAppIds() {
        return appIds;
    }

    public void setAppIds(List<String> appIds) {
        this.appIds = appIds;
    }
}
