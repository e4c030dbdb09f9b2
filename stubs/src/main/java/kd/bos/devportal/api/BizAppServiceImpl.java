/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.devportal.api;

import kd.bos.isv.ISVService;

/** The developer id is the installation's ISV. */
public class BizAppServiceImpl implements BizAppService {
    public String getIsv() {
        return ISVService.getISVInfo().getId();
    }
}
