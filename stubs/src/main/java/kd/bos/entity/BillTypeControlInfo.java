/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.entity;

/** The control settings of one field of a form under a bill type: must input, enabled, visible. */
public class BillTypeControlInfo {
    private String fieldKey;
    private boolean mustInput;
    private boolean enabled = true;
    private boolean visible = true;

    public BillTypeControlInfo() {
    }

    public BillTypeControlInfo(String fieldKey, boolean mustInput, boolean enabled, boolean visible) {
        this.fieldKey = fieldKey;
        this.mustInput = mustInput;
        this.enabled = enabled;
        this.visible = visible;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
