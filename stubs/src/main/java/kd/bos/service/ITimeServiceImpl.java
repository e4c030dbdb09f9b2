/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.service;

import java.util.Date;

/** The clock of this machine. */
public class ITimeServiceImpl implements ITimeService {
    @Override
    public Date now() {
        return new Date();
    }
}
