/*
 * Shared setup for the business-data tests: it sets a request context, declares a customer entity
 * and an order entity whose items entry rolls amount and qty up into header totals, and builds
 * customers and orders. customer saves at once so that orders can refer to it; order leaves saving
 * to the caller.
 */
package kd.bos.servicehelper;

import java.math.BigDecimal;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** The platform's part for the business-data tests: a request, and a customer and an order entity with an entry. */
final class CoreTestData {
    private CoreTestData() {
    }

    /**
     * Each call installs a fresh RequestContext for user 7001 in org 100 and redefines both
     * entities, so any test may call it first.
     */
    static void setUp() {
        RequestContext rc = new RequestContext();
        rc.setCurrUserId(7001L);
        rc.setOrgId(100L);
        rc.setAccountId("core");
        RequestContext.set(rc);
        // Indented lines declare fields of the entity above them, and the deeper lines declare
        // fields of the items entry. sum= names the header field an entry field rolls into, and
        // ctrl=currency links total to the currency reference.
        EntityMetadataCache.define("entity t2_customer t_t2_customer\n"
                + "  number fnumber text\n"
                + "  name fname locale\n"
                + "entity t2_order t_t2_order\n"
                + "  billno fbillno text\n"
                + "  status fstatus text default=A\n"
                + "  customer fcustomerid ref t2_customer\n"
                + "  description fdescription text\n"
                + "  currency fcurrencyid ref bd_currency\n"
                + "  total ftotal decimal ctrl=currency\n"
                + "  qtytotal fqtytotal decimal\n"
                + "  entry items t_t2_order_item\n"
                + "    product fproduct text\n"
                + "    amount famount decimal sum=total\n"
                + "    qty fqty decimal sum=qtytotal\n");
    }

    static DynamicObject customer(String number) {
        DynamicObject c = BusinessDataServiceHelper.newDynamicObject("t2_customer");
        c.set("number", number);
        c.set("name", number + " Ltd");
        // Saved right away so the customer has a pk before any order refers to it.
        SaveServiceHelper.save(new DynamicObject[] {c});
        return c;
    }

    /** An unsaved order with one item per amount. */
    static DynamicObject order(String billno, DynamicObject customer, String description, String... amounts) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject("t2_order");
        o.set("billno", billno);
        o.set("customer", customer);
        o.set("description", description);
        // No amounts gives an order with an empty items entry.
        for (String a : amounts) {
            DynamicObject item = o.getDynamicObjectCollection("items").addNew();
            item.set("product", billno + "-" + a);
            item.set("amount", new BigDecimal(a));
            // Each row has qty 1, so qtytotal rolls up to the number of rows.
            item.set("qty", BigDecimal.ONE);
        }
        return o;
    }
}
