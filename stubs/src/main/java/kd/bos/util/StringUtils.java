/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.util;

/** The same text helpers as kd.bos.dataentity.utils.StringUtils, under this package's name. */
public class StringUtils extends kd.bos.dataentity.utils.StringUtils {
}
