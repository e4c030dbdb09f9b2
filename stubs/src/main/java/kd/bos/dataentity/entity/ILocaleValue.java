/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.dataentity.entity;

/** A value held per language id. */
public interface ILocaleValue<T> {
    T getItem(String localeId);
}
