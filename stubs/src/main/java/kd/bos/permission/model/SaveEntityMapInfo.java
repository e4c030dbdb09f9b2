/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.permission.model;

public class SaveEntityMapInfo {
    private String srcEntNum;
    private String srcAppId;
    private String destEntNum;
    private String destAppId;

    public String getSrcEntNum() {
        return srcEntNum;
    }

    public void setSrcEntNum(String srcEntNum) {
        this.srcEntNum = srcEntNum;
    }

    public String getSrcAppId() {
        return srcAppId;
    }

    public void setSrcAppId(String srcAppId) {
        this.srcAppId = srcAppId;
    }

    public String getDestEntNum() {
        return destEntNum;
    }

    public void setDestEntNum(String destEntNum) {
        this.destEntNum = destEntNum;
    }

    public String getDestAppId() {
        return destAppId;
    }

    public void setDestAppId(String destAppId) {
        this.destAppId = destAppId;
    }
}
