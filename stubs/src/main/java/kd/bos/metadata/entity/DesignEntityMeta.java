/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.metadata.entity;

import kd.bos.metadata.DesignMeta;

/** The design-time record of one entity; its data type (OrmUtils) names the table the designs are kept in. */
public class DesignEntityMeta extends DesignMeta {
}
