/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.form.plugin;

import kd.bos.form.IFormView;

/** Base of a form's plug-in: it works on the form's view. */
public abstract class AbstractFormPlugin {
    private IFormView view;

    public IFormView getView() { return view; }
    public void setView(IFormView view) { this.view = view; }
}
