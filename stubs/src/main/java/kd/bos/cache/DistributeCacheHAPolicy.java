/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.cache;

public class DistributeCacheHAPolicy {
}
