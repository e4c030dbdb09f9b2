/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.permission.api;

import java.util.List;

public class DimensionPermOrgResult {
    private String dimType;
    private boolean hasAllDimObjPerm;
    private List<Long> dimObjIds = new java.util.ArrayList<>();

    public String getDimType() {
        return dimType;
    }

    public void setDimType(String dimType) {
        this.dimType = dimType;
    }

    public boolean isHasAllDimObjPerm() {
        return hasAllDimObjPerm;
    }

    public void setHasAllDimObjPerm(boolean hasAllDimObjPerm) {
        this.hasAllDimObjPerm = hasAllDimObjPerm;
    }

    public List<Long> getDimObjIds() {
        return dimObjIds;
    }

    public void setDimObjIds(List<Long> dimObjIds) {
        this.dimObjIds = dimObjIds;
    }
}
