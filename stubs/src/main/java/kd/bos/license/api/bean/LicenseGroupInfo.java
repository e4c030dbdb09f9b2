/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.license.api.bean;

/** Subscription of a licence group. The refusing stand-in has none to hand out. */
public class LicenseGroupInfo {
}
