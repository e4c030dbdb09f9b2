/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.permission.model;

import java.util.ArrayList;
import java.util.List;

/** Data rules given to a user per org (an item whose org is null holds in every org). */
public class AssignDataRulesInfo {
    private List<DataRulesInfo.Item> items = new ArrayList<>();

    public List<DataRulesInfo.Item> getItems() {
        return items;
    }

    public void setItems(List<DataRulesInfo.Item> items) {
        this.items = items;
    }
}
