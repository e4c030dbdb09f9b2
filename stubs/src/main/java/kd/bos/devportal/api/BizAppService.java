/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.devportal.api;

/** Facts of the developer portal's apps. */
public interface BizAppService {
    /** The developer (ISV) id of this installation. */
    String getIsv();
}
