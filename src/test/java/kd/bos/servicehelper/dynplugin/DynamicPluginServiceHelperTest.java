/*
 * Tests the dynamic plug-in helper end to end: plug-ins are saved and bound to forms, then looked
 * up by bind, by plug-in or by both, disabled, deleted, and bad input refused. The two private
 * builders save through the helper and return the id taken from the result's data, so each test
 * works only on records it creates. The first test runs as one sequence: the counts after
 * disabling and deleting depend on the three binds made at its top.
 */
package kd.bos.servicehelper.dynplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mservice.result.ApiResult;
import kd.bos.service.dynplugin.DynPlugin;
import kd.bos.service.dynplugin.DynPluginBind;
import org.junit.Test;

/** Dynamic plug-ins and their bindings. */
public class DynamicPluginServiceHelperTest {

    /**
     * Fails the test with the result's message unless the save succeeded; the result's data is the
     * new plug-in id as a Long.
     */
    private static long plugin(String number, String className) {
        DynPlugin p = new DynPlugin();
        p.setNumber(number);
        p.setClassName(className);
        ApiResult r = DynamicPluginServiceHelper.saveDynPlugin(p);
        assertTrue(r.getMessage(), r.getSuccess());
        return (Long) r.getData();
    }

    /**
     * Unlike plugin, this does not check success; if the result's data is null, the unboxing to
     * long throws.
     */
    private static long bind(long pluginId, String formId) {
        DynPluginBind b = new DynPluginBind();
        b.setPluginId(pluginId);
        b.setFormId(formId);
        return (Long) DynamicPluginServiceHelper.saveDynPluginBind(b).getData();
    }

    @Test
    public void pluginsBoundToFormsAreFoundEnabledAndRemoved() {
        long audit = plugin("t11_audit", "t11.AuditPlugin");
        long price = plugin("t11_price", "t11.PricePlugin");
        // The audit plug-in is bound to two forms and the price plug-in to the sales order, so the
        // sales order ends up with two binds.
        long b1 = bind(audit, "t11_sal_order");
        bind(audit, "t11_pur_order");
        long b3 = bind(price, "t11_sal_order");

        DynPluginBind onSalOrder = new DynPluginBind();
        onSalOrder.setFormId("t11_sal_order");
        // A bind with only a form id works as a filter on that form, so both plug-ins bound to the
        // sales order come back.
        List<DynamicObject> rows = DynamicPluginServiceHelper.loadDynPluginBind(onSalOrder);
        assertEquals(2, rows.size());

        DynPlugin auditOnly = new DynPlugin();
        auditOnly.setNumber("t11_audit");
        // Plug-in number and bind form together narrow the result to one row, which carries the
        // plug-in's classname and has the bind b1 as its key.
        rows = DynamicPluginServiceHelper.loadDynPluginBind(auditOnly, onSalOrder);
        assertEquals(1, rows.size());
        assertEquals("t11.AuditPlugin", rows.get(0).getString("classname"));
        assertEquals(b1, rows.get(0).getPkValue());
        assertEquals(1, DynamicPluginServiceHelper.loadDynPluginID(auditOnly).size());

        // Once b3 is disabled, asking for enabled binds on the sales order leaves only b1.
        assertTrue(DynamicPluginServiceHelper.enableDynPluginBind(b3, false).getSuccess());
        onSalOrder.setEnable(Boolean.TRUE);
        assertEquals(1, DynamicPluginServiceHelper.loadDynPluginBindID(onSalOrder).size());

        // Deleting the audit plug-in also removes its binds, so the lookup by its plug-in id comes
        // back empty.
        assertTrue(DynamicPluginServiceHelper.deleteDynPlugin(audit).getSuccess());
        DynPluginBind ofAudit = new DynPluginBind();
        ofAudit.setPluginId(audit);
        assertTrue(DynamicPluginServiceHelper.loadDynPluginBindID(ofAudit).isEmpty());
        // b3 was only disabled, not removed, so it can still be deleted.
        assertTrue(DynamicPluginServiceHelper.deleteDynPluginBind(b3).getSuccess());
    }

    @Test
    public void blankNumberUnknownIdsAndMissingPluginAreRefused() {
        DynPlugin noNumber = new DynPlugin();
        noNumber.setClassName("t11.X");
        // A plug-in without a number is refused on save.
        assertFalse(DynamicPluginServiceHelper.saveDynPlugin(noNumber).getSuccess());
        // The test expects delete and enable on id -11 to report failure in the result rather than
        // throw.
        assertFalse(DynamicPluginServiceHelper.deleteDynPlugin(-11L).getSuccess());
        assertFalse(DynamicPluginServiceHelper.enableDynPluginBind(-11L, true).getSuccess());
        DynPluginBind toNothing = new DynPluginBind();
        toNothing.setPluginId(-11L);
        toNothing.setFormId("t11_sal_order");
        // A bind that points at a plug-in id with no record is refused.
        assertFalse(DynamicPluginServiceHelper.saveDynPluginBind(toNothing).getSuccess());
        long dup = plugin("t11_dup", "t11.Dup");
        DynPlugin again = new DynPlugin();
        again.setNumber("t11_dup");
        again.setClassName("t11.Other");
        // A second plug-in with a number already in use is refused on save; once it carries the
        // first plug-in's id, the same object goes through updateDynPlugin.
        assertFalse(DynamicPluginServiceHelper.saveDynPlugin(again).getSuccess());
        again.setId(dup);
        assertTrue(DynamicPluginServiceHelper.updateDynPlugin(again).getSuccess());
    }
}
