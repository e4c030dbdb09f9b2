/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.orm.query;

/** Asks a query to return each row once. */
public interface Distinctable {
}
