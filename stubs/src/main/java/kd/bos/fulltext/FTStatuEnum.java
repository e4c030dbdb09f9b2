/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.fulltext;

/** The state of one full-text index of a property. */
public enum FTStatuEnum {
    ADDING, ADDED
}
