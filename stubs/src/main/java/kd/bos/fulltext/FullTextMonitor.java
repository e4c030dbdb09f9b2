/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.fulltext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Reports the state of the indexes the updater created. */
public class FullTextMonitor {
    private final FullTextUpdater updater;

    FullTextMonitor(FullTextUpdater updater) {
        this.updater = updater;
    }

    /** For each entity that has indexes, the state of each; entities without any are left out. */
    public Map<String, List<MonitorValue>> entityNamesMonitor(String[] entityNames) {
        Map<String, List<MonitorValue>> result = new HashMap<>();
        for (String name : entityNames) {
            Map<String, FTStatuEnum> entityIndexes = updater.indexesOf(name);
            if (entityIndexes == null) {
                continue;
            }
            List<MonitorValue> values = new ArrayList<>();
            for (Map.Entry<String, FTStatuEnum> e : entityIndexes.entrySet()) {
                values.add(new MonitorValue(e.getKey(), e.getValue()));
            }
            result.put(name, values);
        }
        return result;
    }
}
