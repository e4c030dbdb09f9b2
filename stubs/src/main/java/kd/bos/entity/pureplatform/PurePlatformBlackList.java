/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.entity.pureplatform;

import java.util.HashSet;
import java.util.Set;

/** Ids of function packets and menus hidden in a pure-platform environment; the environment fills them. */
public class PurePlatformBlackList {
    private static final Set<String> BASE_FUNC = new HashSet<>();
    private static final Set<String> BASE_MENU = new HashSet<>();
    private static final Set<String> SYS_MENU = new HashSet<>();

    public static Set<String> getBaseFuncBlackList() { return BASE_FUNC; }
    public static Set<String> getBaseMenuBlackList() { return BASE_MENU; }
    public static Set<String> getSysMenuBlackList() { return SYS_MENU; }
}
