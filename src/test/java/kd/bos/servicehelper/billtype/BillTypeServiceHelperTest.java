/*
 * Checks BillTypeServiceHelper on the shared bill-type data: listing bill types by app, exporting
 * bill types as SQL scripts that rebuild them, finding the layouts of a form, and setting a
 * default bill type and a bill type's form. The export test deletes rows and rebuilds them from
 * the script it got. The default test changes default flags and moves the customer bill type to
 * another form id and back.
 */
package kd.bos.servicehelper.billtype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.billtype.entity.BillTypeFile;
import org.junit.BeforeClass;
import org.junit.Test;

/** Bill types listed, exported as SQL files, layouts, default. */
public class BillTypeServiceHelperTest {

    @BeforeClass
    public static void data() {
        BillTypeTestData.make();
    }

    /**
     * Takes one column from each row and sorts it, so the assertions hold in whatever order the
     * rows arrive.
     */
    private static List<Object> numbers(List<Map<String, Object>> rows, String key) {
        return rows.stream().map(r -> r.get(key)).sorted().collect(Collectors.toList());
    }

    @Test
    public void billTypesOfAnAppsBillAndBaseForms() {
        // The order and customer forms both carry app t11app, so all three bill types are listed;
        // the report form has none.
        List<Map<String, Object>> types = BillTypeServiceHelper.getBillTypesByAppId("t11app");
        assertEquals(Arrays.asList("t11_bt_cus", "t11_bt_ret", "t11_bt_std"), numbers(types, "number"));
        assertTrue(BillTypeServiceHelper.getBillTypesByAppId("t11_no_app").isEmpty());
    }

    @Test
    public void exportedScriptBringsTheBillTypeBackWithItsTexts() {
        long id = BillTypeTestData.standard;
        // Adds a row to t_bas_billtypews for the standard type, so the exported script has that
        // table's rows to restore too.
        DB.execute(DBRoute.basedata, "insert into t_bas_billtypews (fentryid, fid, fseq, fisdefaultbf) values (?, ?, 1, '1')",
                new Object[] {id + 7, id});
        // an unknown id adds no file
        List<BillTypeFile> files = BillTypeServiceHelper.exportBillTypeByIds(Arrays.asList(String.valueOf(id), "-11"));
        assertEquals(1, files.size());
        BillTypeFile file = files.get(0);
        // The file name holds the id's characters as hex codes: an id of "12" gives '1' = 0x31 and
        // '2' = 0x32, so "3132".
        String hex = String.valueOf(id).chars().mapToObj(c -> Integer.toHexString(c)).collect(Collectors.joining());
        assertTrue(file.getFileName(), file.getFileName().startsWith("bos_billtype_" + hex + "_"));
        List<String> sql = file.getFileContent();
        assertTrue(sql.contains("DELETE from t_bas_billtype where fid = " + id + ";"));
        // The quote in "it's remark" must come out doubled in the SQL literal.
        assertTrue(sql.stream().anyMatch(s -> s.startsWith("INSERT INTO t_bas_billtypefldctl_l(FPKID,FENTRYID,FLOCALEID,FFIELDNAME)")
                && s.contains("'it''s remark'")));
        // The standard type has two field rows, billno and remark, so two deletes of localized
        // rows are expected.
        assertEquals(2, sql.stream().filter(s -> s.startsWith("DELETE from t_bas_billtypefldctl_l where fentryid = ")).count());

        // drop the bill type, run the script, and it is back with its rows and texts
        DB.execute(DBRoute.basedata, "delete from t_bas_billtypefldctl_l");
        DB.execute(DBRoute.basedata, "delete from t_bas_billtypews where fid = ?", new Object[] {id});
        // Each statement is run on its own with its trailing semicolon removed.
        for (String s : sql) {
            DB.execute(DBRoute.basedata, s.trim().replaceAll(";$", ""));
        }
        // Clears the cached bos_billtype data, so loadSingle reads what the script wrote.
        BusinessDataServiceHelper.removeCache(kd.bos.entity.EntityMetadataCache.getDataEntityType("bos_billtype"));
        DynamicObject back = BusinessDataServiceHelper.loadSingle(id, "bos_billtype");
        assertEquals("t11_bt_std", back.getString("number"));
        // 3 is the print count every test bill type is saved with.
        assertEquals(3, back.getInt("maxprintcount"));
        assertEquals("it's billno", back.getDynamicObjectCollection("fieldentry").get(0).getLocaleString("fieldname").getLocaleValue());
        assertTrue(back.getDynamicObjectCollection("fieldentry").get(0).getBoolean("mustinput"));
        // Exactly one row: the script deleted the inserted row and wrote it back once.
        assertEquals(1, (int) DB.query(DBRoute.basedata, "select count(*) from t_bas_billtypews where fid = ?", new Object[] {id},
                rs -> rs.next() ? rs.getInt(1) : 0));

        // by form and by app: one file a bill type
        assertEquals(2, BillTypeServiceHelper.exportBillTypeByEntityIds(Collections.singletonList(BillTypeTestData.ORDER)).size());
        assertEquals(3, BillTypeServiceHelper.exportBillTypeByAppIds(Collections.singletonList("t11app")).size());
        assertTrue(BillTypeServiceHelper.exportBillTypeByIds(new ArrayList<>()).isEmpty());
    }

    @Test
    public void layoutsOfAFormAreItselfThenItsDerivedFormsOfTheModelType() {
        // The form's layouts are itself plus the derived layout of the same model type;
        // t11_saleorder_old, of type "2", is left out.
        assertEquals(Arrays.asList("t11_saleorder", "t11_saleorder_lay"),
                numbers(BillTypeServiceHelper.getBillLayoutByFormId(BillTypeTestData.ORDER), "number"));
        assertEquals(Arrays.asList("t11_saleorder", "t11_saleorder_mob"),
                numbers(BillTypeServiceHelper.getMobileBillLayoutByFormId(BillTypeTestData.ORDER), "number"));
        // no bill layout derives from the customer form: its base-data layouts are taken
        assertEquals(Arrays.asList("t11_customer", "t11_customer_lay"),
                numbers(BillTypeServiceHelper.getBillLayoutByFormId(BillTypeTestData.CUSTOMER, true), "number"));
        assertEquals(Collections.singletonList("t11_customer"),
                numbers(BillTypeServiceHelper.getBillLayoutByFormId(BillTypeTestData.CUSTOMER), "number"));
    }

    @Test
    public void defaultBillTypeIsOnePerFormAndFormIdMoves() {
        // Making returns the default clears standard's flag; customerType keeps its flag because
        // it belongs to another form.
        BillTypeServiceHelper.setDefaultBillType(BillTypeTestData.returns);
        // an unknown id changes nothing
        BillTypeServiceHelper.setDefaultBillType(-11L);
        Map<Object, DynamicObject> types = BillTypeServiceHelper.getBillTypeObject(BillTypeTestData.ORDER);
        assertEquals(2, types.size());
        assertTrue(BusinessDataServiceHelper.loadSingle(BillTypeTestData.returns, "bos_billtype").getBoolean("isdefault"));
        assertFalse(BusinessDataServiceHelper.loadSingle(BillTypeTestData.standard, "bos_billtype").getBoolean("isdefault"));
        assertTrue(BusinessDataServiceHelper.loadSingle(BillTypeTestData.customerType, "bos_billtype").getBoolean("isdefault"));

        // The first argument is the new form id and the second the old one; the call below moves
        // the bill type back.
        BillTypeServiceHelper.updateBillTypeFormId("t11_customer2", BillTypeTestData.CUSTOMER);
        assertEquals("t11_customer2",
                BusinessDataServiceHelper.loadSingle(BillTypeTestData.customerType, "bos_billtype").getString("billformid"));
        BillTypeServiceHelper.updateBillTypeFormId(BillTypeTestData.CUSTOMER, "t11_customer2");
    }
}
