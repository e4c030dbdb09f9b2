/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.permission.model.perm.req.user;

import java.util.List;
import java.util.Map;

public class UserDirectAssignReq {
    private Long userId;
    private String dimType;
    private Long dimObjId;
    private Map<String, Map<String, List<String>>> appEntityPermItemMap = new java.util.LinkedHashMap<>();
    private boolean remove;
    private boolean includeSub;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getDimType() {
        return dimType;
    }

    public void setDimType(String dimType) {
        this.dimType = dimType;
    }

    public Long getDimObjId() {
        return dimObjId;
    }

    public void setDimObjId(Long dimObjId) {
        this.dimObjId = dimObjId;
    }

    public Map<String, Map<String, List<String>>> getAppEntityPermItemMap() {
        return appEntityPermItemMap;
    }

    public void setAppEntityPermItemMap(Map<String, Map<String, List<String>>> appEntityPermItemMap) {
        this.appEntityPermItemMap = appEntityPermItemMap;
    }

    public boolean isRemove() {
        return remove;
    }

    public void setRemove(boolean remove) {
        this.remove = remove;
    }

    public boolean isIncludeSub() {
        return includeSub;
    }

    public void setIncludeSub(boolean includeSub) {
        this.includeSub = includeSub;
    }
}
