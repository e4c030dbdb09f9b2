/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.config;

import java.util.function.Function;
import kd.bos.dataentity.limiter.ICreator;
import kd.bos.dataentity.limiter.LimiterConfig;

/** The limits of one quota: one for scripts and one for JVM code. */
public class RateLimiterConfig {
    private final LimiterConfig scriptConfig;
    private final LimiterConfig jvmConfig;

    public RateLimiterConfig(String key, int scriptMax, int jvmMax) {
        this.scriptConfig = new LimiterConfig("limiter.script." + key, scriptMax);
        this.jvmConfig = new LimiterConfig("limiter." + key, jvmMax);
    }

    public LimiterConfig getScriptConfig() { return scriptConfig; }
    public LimiterConfig getJvmConfig() { return jvmConfig; }

    public <T> ICreator<T> buildLimiterPolicy(Function<LimiterConfig, ICreator<T>> builder) {
        return builder.apply(jvmConfig);
    }
}
