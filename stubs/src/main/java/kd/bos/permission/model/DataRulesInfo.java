/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.permission.model;

import java.util.ArrayList;
import java.util.List;

/** Data rules given to a user or role: each item names app, entity, permission item and data rule. */
public class DataRulesInfo {
    private List<Item> items = new ArrayList<>();

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public static class Item {
        private String appId;
        private String entityNum;
        private String permItemId;
        private Long dataRuleId;
        /** null: the rule holds in every org */
        private Long orgId;

        public Item() {
        }

        public Item(String appId, String entityNum, String permItemId, Long dataRuleId, Long orgId) {
            this.appId = appId;
            this.entityNum = entityNum;
            this.permItemId = permItemId;
            this.dataRuleId = dataRuleId;
            this.orgId = orgId;
        }

        public String getAppId() {
            return appId;
        }

        public String getEntityNum() {
            return entityNum;
        }

        public String getPermItemId() {
            return permItemId;
        }

        public Long getDataRuleId() {
            return dataRuleId;
        }

        public Long getOrgId() {
            return orgId;
        }
    }
}
