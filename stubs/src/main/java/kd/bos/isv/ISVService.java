/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.isv;

import kd.bos.entity.ISVInfo;

/** The ISV of this installation, from the system properties isv.id and isv.name. */
public class ISVService {
    public static ISVInfo getISVInfo() {
        return new ISVInfo(System.getProperty("isv.id", ""), System.getProperty("isv.name", ""));
    }
}
