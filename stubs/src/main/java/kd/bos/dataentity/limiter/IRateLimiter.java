/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.dataentity.limiter;

public interface IRateLimiter {
    void acquire();

    void acquire(int count);

    int getMax();
}
