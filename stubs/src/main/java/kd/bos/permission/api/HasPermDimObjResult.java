/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.permission.api;

import java.util.List;

public class HasPermDimObjResult {
    private String dimType;
    private boolean hasAllDimObjPerm;
    private List<Long> hasPermDimObjs = new java.util.ArrayList<>();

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

    public List<Long> getHasPermDimObjs() {
        return hasPermDimObjs;
    }

    public void setHasPermDimObjs(List<Long> hasPermDimObjs) {
        this.hasPermDimObjs = hasPermDimObjs;
    }
}
