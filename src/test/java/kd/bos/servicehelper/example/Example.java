/*
 * Runs the service helpers from main in a fixed order. It installs a request and registers the
 * demo_order entity from a text definition before any record is created. It then saves three
 * orders with their entries, rolls the entry amounts into each order's total, queries one
 * customer's orders, loads all orders with their entries, updates one order and prints each
 * result. Each step reads what the earlier ones saved, so the order of the steps matters.
 */
package kd.bos.servicehelper.example;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.EntrySummaryServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Uses the library as a plug-in would, on the stand-in platform: saves a few orders, queries and loads them back,
 * updates one, rolls its entry totals up, and prints what came back.
 */
public class Example {
    public static void main(String[] args) {
        // the platform's part: the request and the entity's metadata
        RequestContext rc = new RequestContext();
        rc.setCurrUserId(1001L);
        rc.setOrgId(100L);
        rc.setAccountId("demo");
        // Installed as the current request before any helper is called.
        RequestContext.set(rc);
        // Each line gives a field as name, column and type; the indented entry block puts items in
        // its own table, and amount carries sum=total, naming the header field that
        // updateSummaryToField fills.
        EntityMetadataCache.define("entity demo_order t_demo_order\n"
                + "  billno fbillno text\n"
                + "  customer fcustomer text\n"
                + "  total ftotal decimal\n"
                + "  entry items t_demo_order_item\n"
                + "    product fproduct text\n"
                + "    amount famount decimal sum=total\n");

        // the plug-in's part
        Set<Object> ids = new HashSet<>();
        // Each row is billno, customer, then one amount per entry, so the totals should come to
        // 4.75, 15 and 7.
        String[][] orders = {{"SO-001", "Acme", "3.50", "1.25"}, {"SO-002", "Birch", "10", "5"}, {"SO-003", "Acme", "7", "0"}};
        for (String[] o : orders) {
            DynamicObject order = BusinessDataServiceHelper.newDynamicObject("demo_order");
            order.set("billno", o[0]);
            order.set("customer", o[1]);
            // Entry amounts start at index 2, so the products are named P2 and P3.
            for (int i = 2; i < o.length; i++) {
                DynamicObject item = order.getDynamicObjectCollection("items").addNew();
                item.set("product", "P" + i);
                item.set("amount", new BigDecimal(o[i]));
            }
            SaveServiceHelper.save(new DynamicObject[] {order});
            // The key is read after the save has assigned it; the set of keys tells the summary
            // update which orders to roll up.
            ids.add(order.getPkValue());
        }
        // Runs after all saves, so each order's entries are already stored when their amounts are
        // summed into total.
        EntrySummaryServiceHelper.updateSummaryToField("demo_order", ids);

        // Only the two orders of the filtered customer, highest bill number first: SO-003 and then
        // SO-001.
        DynamicObjectCollection rows = QueryServiceHelper.query("demo_order", "billno,customer,total",
                new QFilter("customer", "=", "Acme").toArray(), "billno desc");
        for (DynamicObject row : rows) {
            // stripTrailingZeros plus toPlainString prints 4.75 and 15 instead of a padded scale
            // or 1.5E+1.
            System.out.println("query: " + row.getString("billno") + " " + row.getString("customer") + " total " + row.getBigDecimal("total").stripTrailingZeros().toPlainString());
        }

        // Loads only the listed properties, including the entries' amounts, for every order whose
        // number starts with SO-, sorted by number.
        DynamicObject[] loaded = BusinessDataServiceHelper.load("demo_order", "billno,total,items.amount",
                new QFilter("billno", "like", "SO-%").toArray(), "billno");
        // The update works on a separate copy loaded by key, so the loaded array is left
        // unchanged.
        DynamicObject first = BusinessDataServiceHelper.loadSingle(loaded[0].getPkValue(), "demo_order");
        first.set("customer", "Acme Ltd");
        SaveServiceHelper.update(first);
        for (DynamicObject order : loaded) {
            System.out.println("load: " + order.getString("billno") + " items " + order.getDynamicObjectCollection("items").size()
                    + " total " + order.getBigDecimal("total").stripTrailingZeros().toPlainString());
        }
        // Read back from storage to show that the changed customer was saved.
        System.out.println("updated: " + BusinessDataServiceHelper.loadSingle(first.getPkValue(), "demo_order").getString("customer"));
    }
}
