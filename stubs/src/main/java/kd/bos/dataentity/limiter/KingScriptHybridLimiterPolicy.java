/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.dataentity.limiter;

/** Picks the script policy inside a script run and the JVM policy elsewhere; the stand-in runs no scripts. */
public class KingScriptHybridLimiterPolicy<T> implements ICreator<T> {
    private final ICreator<T> scriptPolicy;
    private final ICreator<T> jvmPolicy;

    public KingScriptHybridLimiterPolicy(ICreator<T> scriptPolicy, ICreator<T> jvmPolicy) {
        this.scriptPolicy = scriptPolicy;
        this.jvmPolicy = jvmPolicy;
    }

    public T create() {
        return jvmPolicy.create();
    }
}
