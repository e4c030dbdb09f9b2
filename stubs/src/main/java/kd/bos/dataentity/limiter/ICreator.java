/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.dataentity.limiter;

public interface ICreator<T> {
    T create();
}
