/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.form;

/** A form's settings: its id and the entity its data belongs to. */
public class FormConfig {
    private String formId;
    private String entityTypeId;

    public FormConfig(String formId, String entityTypeId) {
        this.formId = formId;
        this.entityTypeId = entityTypeId;
    }

    public String getFormId() { return formId; }
    public String getEntityTypeId() { return entityTypeId; }
}
