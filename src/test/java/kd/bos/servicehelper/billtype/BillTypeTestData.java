/*
 * Builds the shared data of the bill-type tests: one entity structure for the sales order, seven
 * form records (two base forms with their layouts and a report form), and three bill types.
 * Callers read the form numbers from the constants and the bill type ids from the static fields,
 * which hold values only after make() has run.
 */
package kd.bos.servicehelper.billtype;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Forms, layouts and bill types of the bill-type tests (names start with t11_). */
public class BillTypeTestData {

    public static final String ORDER = "t11_saleorder";
    public static final String CUSTOMER = "t11_customer";
    /**
     * Primary keys of the three bill types; they stay 0 until make() has run.
     */
    public static long standard;
    public static long returns;
    public static long customerType;
    private static boolean made;

    /**
     * Synchronized, with the flag set before anything is built, so concurrent or repeated calls
     * create the data at most once.
     */
    public static synchronized void make() {
        if (made) {
            return;
        }
        made = true;
        // The sales order has two header text fields and an entry, items, with the integer field
        // qty.
        EntityMetadataCache.define("entity t11_saleorder t11_saleorder\n  billno fbillno text\n  remark fremark text\n"
                + "  entry items t11_saleorderentry\n    qty fqty int\n");
        // Arguments: record id, number, model type, id of the form the layout is based on, type
        // ("0" for the three base forms, "1" for derived layouts), and app, given only to the base
        // forms.
        form("T11SO", ORDER, "BillFormModel", "T11SO", "0", "t11app");
        form("T11SOL", "t11_saleorder_lay", "BillFormModel", "T11SO", "1", null);
        form("T11SOM", "t11_saleorder_mob", "MobileBillFormModel", "T11SO", "1", null);
        form("T11SOX", "t11_saleorder_old", "BillFormModel", "T11SO", "2", null);
        form("T11CU", CUSTOMER, "BaseFormModel", "T11CU", "0", "t11app");
        form("T11CUL", "t11_customer_lay", "BaseFormModel", "T11CU", "1", null);
        form("T11RP", "t11_report", "ReportFormModel", "T11RP", "0", "t11app");
        // Rows come in triples: billno must input and visible; remark neither.
        standard = billType("t11_bt_std", "Standard order", ORDER, true, "billno", true, true, "remark", false, false);
        returns = billType("t11_bt_ret", "Return order", ORDER, false, "qty", false, false);
        // No rows: the customer bill type has no field controls.
        customerType = billType("t11_bt_cus", "Customer", CUSTOMER, true);
    }

    private static void form(String id, String number, String modelType, String base, String type, String app) {
        DynamicObject f = BusinessDataServiceHelper.newDynamicObject("bos_formmeta");
        f.set("id", id);
        f.set("number", number);
        f.set("name", number + " form");
        f.set("modeltype", modelType);
        f.set("basedatafield", base);
        f.set("type", type);
        f.set("bizappid", app);
        SaveServiceHelper.save(new DynamicObject[] {f});
    }

    /** rows: field key, must input, visible (enabled stays on), repeated. */
    private static long billType(String number, String name, String formId, boolean isDefault, Object... rows) {
        DynamicObject bt = BusinessDataServiceHelper.newDynamicObject("bos_billtype");
        bt.set("number", number);
        bt.set("name", name);
        bt.set("billformid", formId);
        bt.set("isdefault", isDefault);
        bt.set("maxprintcount", 3);
        // Reads the rows three at a time; a count that is not a multiple of three makes the last
        // read fail with an index error.
        for (int i = 0; i < rows.length; i += 3) {
            DynamicObject row = bt.getDynamicObjectCollection("fieldentry").addNew();
            row.set("fieldkey", rows[i]);
            // The "it's" prefix puts a quote into each localized name, which the export test needs
            // escaped.
            row.set("fieldname", "it's " + rows[i]);
            row.set("mustinput", rows[i + 1]);
            row.set("enabled", true);
            row.set("vview", rows[i + 2]);
        }
        SaveServiceHelper.save(new DynamicObject[] {bt});
        // The primary key is assigned by the save.
        return (Long) bt.getPkValue();
    }
}
