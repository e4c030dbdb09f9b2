package kd.bos.servicehelper;

import java.util.Date;

import kd.bos.service.ITimeService;
import kd.bos.service.ServiceFactory;

/** The current time, as the platform's time service gives it. */
public class TimeServiceHelper {
    public static Date now() {
        // Each call asks the time service; nothing is kept here.
        return ServiceFactory.getService(ITimeService.class).now();
    }
}
