/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.permission.model.perm.req.app;

import java.util.List;

public class GetExtAppAndOrgnlAppRelReq {
    private List<String> appIds = new java.util.ArrayList<>();

    public List<String> getAppIds() {
        return appIds;
    }

    public void setAppIds(List<String> appIds) {
        this.appIds = appIds;
    }
}
