/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.form;

/** How a form is opened: its show type and the container it opens in. */
public class OpenStyle implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private String showType;
    private String targetKey;

    public String getShowType() { return showType; }
    public void setShowType(String showType) { this.showType = showType; }
    public String getTargetKey() { return targetKey; }
    public void setTargetKey(String targetKey) { this.targetKey = targetKey; }
}
