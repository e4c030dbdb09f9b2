/*
 * Tests FilterServiceHelper on one order entity that has three saved orders and four saved filter
 * schemes. The class setup defines the entity with org as its main org, saves the orders and
 * schemes, and records each scheme's id by name in IDS for the tests to look up. Before each test
 * the current user is set back to USER. Conditions are stored as base64-serialized rows built by
 * conditions. Every expected count follows from the three orders: amounts 10, 50 and 70, the first
 * two in ORG1, and USER as creator of the first and third.
 */
package kd.bos.servicehelper.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionServiceImpl;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/** Filter schemes listed, chosen by default or id, turned into filters, and counted. */
public class FilterServiceHelperTest {
    private static final String ORDER = "j34_order";
    private static final long USER = 3401L;
    private static final long ORG1 = 34001L;
    private static final long ORG2 = 34002L;
    /**
     * Scheme ids by scheme name, filled once in class setup and read by every test.
     */
    private static final Map<String, String> IDS = new HashMap<>();

    /** A scheme's conditions as the list saves them: rows of FieldName, Compare and Value lists. */
    private static String conditions(Object[]... rows) {
        // Each row array holds the field name, the compare operator, then any number of values.
        ArrayList<Serializable> list = new ArrayList<>();
        for (Object[] r : rows) {
            HashMap<String, List<Object>> row = new HashMap<>();
            row.put("FieldName", new ArrayList<>(Collections.singletonList(r[0])));
            row.put("Compare", new ArrayList<>(Collections.singletonList(r[1])));
            // subList from 2 keeps every value after the operator, so a two-element row such as
            // j34_anyorg's org row gets an empty Value list.
            row.put("Value", new ArrayList<>(Arrays.asList(r).subList(2, r.length)));
            list.add(row);
        }
        // The list of rows is stored in the scheme field as a base64 string.
        return SerializationUtils.serializeToBase64(list);
    }

    private static void saveScheme(String name, String userId, boolean isDefault, boolean preset, String scheme) {
        DynamicObject fs = BusinessDataServiceHelper.newDynamicObject("bos_filterscheme");
        fs.set("name", name);
        fs.set("formid", ORDER);
        fs.set("userid", userId);
        fs.set("isdefault", isDefault);
        fs.set("preset", preset);
        fs.set("scheme", scheme);
        SaveServiceHelper.save(new DynamicObject[] {fs});
        // Relies on the save having filled the key on fs.
        IDS.put(name, String.valueOf(fs.getPkValue()));
    }

    @BeforeClass
    public static void saveOrdersAndSchemes() {
        EntityMetadataCache.define("entity " + ORDER + " t_j34_order mainorg=org\n"
                + "  billno fbillno text\n"
                + "  amount famount int\n"
                + "  org forg long\n"
                + "  creator fcreator long\n");
        // A1: 10 in ORG1 by USER; A2: 50 in ORG1 by user 3402; A3: 70 in ORG2 by USER.
        Object[][] orders = {{"A1", 10, ORG1, USER}, {"A2", 50, ORG1, 3402L}, {"A3", 70, ORG2, USER}};
        for (Object[] o : orders) {
            DynamicObject order = BusinessDataServiceHelper.newDynamicObject(ORDER);
            order.set("billno", o[0]);
            order.set("amount", o[1]);
            order.set("org", o[2]);
            order.set("creator", o[3]);
            SaveServiceHelper.save(new DynamicObject[] {order});
        }
        // Default for USER: amount >= 50, which matches A2 and A3.
        saveScheme("j34_big", String.valueOf(USER), true, false, conditions(new Object[] {"amount", ">=", 50}));
        // Compares the creator with the current user and needs no value; for USER it matches A1
        // and A3.
        saveScheme("j34_mine", String.valueOf(USER), false, false, conditions(new Object[] {"creator", "currentuser"}));
        // Preset default with no user, limited to ORG1, which matches A1 and A2.
        saveScheme("j34_org1", "", true, true, conditions(new Object[] {"org", "in", ORG1}));
        // An org row with no values, plus amount < 60, which matches A1 and A2.
        saveScheme("j34_anyorg", String.valueOf(USER), false, false,
                conditions(new Object[] {"org", "in"}, new Object[] {"amount", "<", 60}));
    }

    @Before
    public void asUser() {
        // Reset before each test because some tests switch the current user.
        RequestContext.get().setCurrUserId(USER);
    }

    private static List<String> names(List<FilterScheme> schemes) {
        List<String> names = new ArrayList<>();
        for (FilterScheme fs : schemes) {
            names.add(fs.getName());
        }
        return names;
    }

    @Test
    public void schemesListedChosenAndCounted() {
        // USER's own schemes come back in the order they were saved, and the preset scheme is
        // listed apart.
        assertEquals(Arrays.asList("j34_big", "j34_mine", "j34_anyorg"), names(FilterServiceHelper.getSchemeList(ORDER)));
        assertEquals(Collections.singletonList("j34_org1"), names(FilterServiceHelper.getPreSchemeList(ORDER)));
        // Both j34_big and j34_org1 are marked default; for USER the user's own scheme is chosen.
        assertEquals("j34_big", FilterServiceHelper.getDefaultScheme(ORDER).getName());

        FilterScheme big = FilterServiceHelper.getFilterSchemeById(IDS.get("j34_big"));
        // With false as the last argument, as in the isolation test, the count is not limited by
        // view permission: A2 and A3, then only A2 once org = ORG1 is added.
        assertEquals(2, FilterServiceHelper.getQFilterCount(big, ORDER, null, false));
        assertEquals(1, FilterServiceHelper.getQFilterCount(IDS.get("j34_big"), ORDER, new QFilter("org", "=", ORG1), false));

        // The currentuser comparison is resolved to USER, so the built filter selects A1 and A3.
        QFilter mine = FilterServiceHelper.getQFilterByFilterScheme(
                FilterServiceHelper.getFilterSchemeById(IDS.get("j34_mine")), ORDER, null, false);
        List<String> billnos = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query(ORDER, "billno", mine.toArray(), "billno")) {
            billnos.add(row.getString("billno"));
        }
        assertEquals(Arrays.asList("A1", "A3"), billnos);
    }

    @Test
    public void userWithoutOwnSchemeGetsPresetDefault() {
        // User 3499 owns no schemes, so the list is empty and the default falls back to the
        // preset, which counts A1 and A2.
        RequestContext.get().setCurrUserId(3499L);
        assertEquals(Collections.emptyList(), FilterServiceHelper.getSchemeList(ORDER));
        FilterScheme preset = FilterServiceHelper.getDefaultScheme(ORDER);
        assertEquals("j34_org1", preset.getName());
        assertEquals(2, FilterServiceHelper.getQFilterCount(preset, ORDER, null, false));
    }

    @Test
    public void unknownSchemeIdGivesNoScheme() {
        // Neither a non-numeric id nor an unused numeric one yields a scheme, and a null scheme
        // gives a null filter even when an extra filter is passed.
        assertNull(FilterServiceHelper.getFilterSchemeById("j34-no-such-id"));
        assertNull(FilterServiceHelper.getFilterSchemeById("99999999034"));
        assertNull(FilterServiceHelper.getQFilterByFilterScheme(null, ORDER, new QFilter("org", "=", ORG1)));
    }

    @Test
    public void isolationKeepsToOrgsTheUserMayView() {
        FilterScheme big = FilterServiceHelper.getFilterSchemeById(IDS.get("j34_big"));
        FilterScheme anyOrg = FilterServiceHelper.getFilterSchemeById(IDS.get("j34_anyorg"));
        // The three-argument count keeps to orgs USER may view; USER has no view right yet, so
        // nothing counts.
        assertEquals(0, FilterServiceHelper.getQFilterCount(big, ORDER, null));

        Map<String, Map<String, List<String>>> view = new HashMap<>();
        view.put("j34_app", Collections.singletonMap(ORDER, Collections.singletonList(PermissionServiceImpl.ITEM_VIEW)));
        // Grants USER view on the order in ORG2 only, after which A3 (amount 70, ORG2) is the one
        // order j34_big lets through.
        PermissionServiceHelper.userDirectAssignPerm(USER, "bos_org", ORG2, view, true, false);
        assertEquals(1, FilterServiceHelper.getQFilterCount(big, ORDER, null));
        // a main-org row without values sets no limit: the view permission limits the orgs
        assertEquals(0, FilterServiceHelper.getQFilterCount(anyOrg, ORDER, null, true));
        // Without isolation the empty org row sets no limit, so amount < 60 alone leaves A1 and
        // A2.
        assertEquals(2, FilterServiceHelper.getQFilterCount(anyOrg, ORDER, null, false));
        // a scheme that limits the main org itself is not limited again
        FilterScheme org1 = FilterServiceHelper.getFilterSchemeById(IDS.get("j34_org1"));
        // j34_org1 already limits to ORG1, so A1 and A2 both count even though USER was granted
        // only ORG2.
        assertEquals(2, FilterServiceHelper.getQFilterCount(org1, ORDER, null));
    }
}
