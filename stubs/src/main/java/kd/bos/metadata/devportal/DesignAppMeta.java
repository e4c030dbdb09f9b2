/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.metadata.devportal;

import kd.bos.metadata.DesignMeta;

/** The design-time record of one app; its data type (OrmUtils) names the table the designs are kept in. */
public class DesignAppMeta extends DesignMeta {
}
