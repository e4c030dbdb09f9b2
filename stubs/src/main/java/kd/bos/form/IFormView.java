/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.form;

/** The view of an open form, as a plug-in sees it. */
public interface IFormView {
    void showTipNotification(String msg);
}
