/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.entity.datamodel;

/** Format settings: whether quantities take the material's own unit precision (system property bos.fmt.applymaterialprecision). */
public class FmtInfoUtils {
    public static boolean applyMaterialPrecision() {
        return Boolean.parseBoolean(System.getProperty("bos.fmt.applymaterialprecision", "false"));
    }
}
