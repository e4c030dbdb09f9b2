/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.facade.coross;

/** What the platform calls to pass a field value across a transfer channel. */
public interface ICrossTransferFacade {
    Object execute(ControlStrategy inputStrategy, Object fieldValue) throws Exception;
}
