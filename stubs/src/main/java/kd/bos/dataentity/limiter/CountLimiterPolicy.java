/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.dataentity.limiter;

import java.util.function.BiFunction;
import kd.bos.exception.KDBizException;

/** Makes counting limiters: each acquire adds to the count, and a count past the max is refused with the message. */
public class CountLimiterPolicy implements ICreator<IRateLimiter> {
    private final LimiterConfig config;
    private final BiFunction<IRateLimiter, Integer, String> message;

    public CountLimiterPolicy(LimiterConfig config, BiFunction<IRateLimiter, Integer, String> message) {
        this.config = config;
        this.message = message;
    }

    public IRateLimiter create() {
        int max = config.getMax();
        return new IRateLimiter() {
            private int count;

            public void acquire() {
                acquire(1);
            }

            public void acquire(int n) {
                count += n;
                if (max > 0 && count > max) {
                    throw new KDBizException(message.apply(this, count));
                }
            }

            public int getMax() {
                return max;
            }
        };
    }
}
