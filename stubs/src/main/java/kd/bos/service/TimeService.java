/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.service;

import java.util.Date;

/** The server's clock. */
public class TimeService {
    public Date now() {
        return new Date();
    }
}
