/*
 * Checks BaseCorossTransfer, which masks a value passed between two country points according to a
 * control strategy. setUp saves three countries, two channels from A (to B open, to C closed), two
 * masking rules and two data tags that link data class codes to those rules. Each test builds a
 * strategy with input(), may register some first, then executes on a single value or a list.
 */
package kd.bos.servicehelper.coross;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.facade.coross.ControlStrategy;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class BaseCorossTransferTest {
    /**
     * Shared records saved once in setUp; strategies name countries by their number.
     */
    private static DynamicObject countryA;
    private static DynamicObject countryB;
    private static DynamicObject countryC;
    private static DynamicObject idRule;

    /**
     * Takes alternating field names and values; an odd count makes the last read fail with an
     * index error.
     */
    private static DynamicObject save(String entity, Object... nameValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < nameValues.length; i += 2) {
            obj.set((String) nameValues[i], nameValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    @BeforeClass
    public static void setUp() {
        countryA = save("bd_country", "number", "i10-A");
        countryB = save("bd_country", "number", "i10-B");
        countryC = save("bd_country", "number", "i10-C");
        // Only A to B is open; no channel at all is saved from B to A.
        save("privacy_transchannel", "sender", countryA, "recipient", countryB, "istransmission", true);
        save("privacy_transchannel", "sender", countryA, "recipient", countryC, "istransmission", false);
        // Keeps one leading character, none at the end, and masks the rest with "*".
        DynamicObject nameRule = save("privacy_desen_rules", "number", "i10-name", "ruletype", "1", "keepfront", 1, "keepend", 0, "maskchar", "*");
        // a rule of type "0" is named by its id
        idRule = save("privacy_desen_rules", "number", "i10-card", "ruletype", "0", "keepfront", 0, "keepend", 2, "maskchar", "x");
        save("privacy_transdatatag", "number", "i10-tag-name", "desenrule", nameRule);
        save("privacy_transdatatag", "number", "i10-tag-card", "desenrule", idRule);
    }

    /**
     * App id and data id are fixed, so strategies differ only in points, field and data class.
     */
    private static ControlStrategy input(DynamicObject from, DynamicObject to, String dataClass, String field) {
        ControlStrategy s = new ControlStrategy();
        s.setSourcePoint(from.getString("number"));
        s.setTargetPoint(to.getString("number"));
        s.setAppId("i10app");
        s.setDataId("i10-data-1");
        s.setFieldName(field);
        s.setDataClassCode(dataClass);
        return s;
    }

    /** The platform registers field strategies and passes values across channels; they arrive masked. */
    @Test
    public void transferMasksByStrategy() throws Exception {
        BaseCorossTransfer transfer = new BaseCorossTransfer();
        // A custom strategy with its own mask string replaces the whole value.
        ControlStrategy custom = input(countryA, countryB, "i10-tag-name", "nickname");
        custom.setCustom(true);
        custom.setMaskStr("[hidden]");
        transfer.register(Arrays.asList(custom, input(countryA, countryB, "i10-tag-name", "fullname")));

        assertEquals("[hidden]", transfer.execute(input(countryA, countryB, "i10-tag-name", "nickname"), "Bobby"));
        // "Zhang San" has nine characters; the name rule keeps the first one and masks eight:
        // "Z********".
        assertEquals("Z********", transfer.execute(input(countryA, countryB, "i10-tag-name", "fullname"), "Zhang San"));
        // not registered: the data class's own rule, here named by its id
        assertEquals("xxxxxx42", transfer.execute(input(countryA, countryB, "i10-tag-card", "card"), "12345642"));
        // the same point on both ends: nothing to mask
        assertEquals("Zhang San", transfer.execute(input(countryA, countryA, "i10-tag-name", "fullname"), "Zhang San"));

        List<Object> names = new ArrayList<>(Arrays.asList("Ann", "Ben"));
        // A list is masked in place, element by element.
        transfer.execute(input(countryA, countryB, "i10-tag-name", "nickname"), names);
        assertEquals(Arrays.asList("[hidden]", "[hidden]"), names);
        List<Object> ages = new ArrayList<>(Arrays.asList(31, 47));
        // The integer elements are expected to come back as 0.
        transfer.execute(input(countryA, countryB, "i10-tag-name", "age"), ages);
        assertEquals(Arrays.asList(0, 0), ages);
    }

    /** A closed or undefined channel refuses the transfer; a strategy missing its app id is refused at registration. */
    @Test
    public void closedOrUnknownChannelAndBadStrategy() {
        BaseCorossTransfer transfer = new BaseCorossTransfer();
        // A to C is closed and B to A has no channel; both must raise an error that mentions the
        // transfer channel.
        for (ControlStrategy s : Arrays.asList(input(countryA, countryC, "i10-tag-name", "fullname"),
                input(countryB, countryA, "i10-tag-name", "fullname"))) {
            try {
                transfer.execute(s, "Zhang San");
                fail();
            } catch (Exception e) {
                assertTrue(e.getMessage(), e.getMessage().contains("传输通道"));
            }
        }
        ControlStrategy noApp = input(countryA, countryB, "i10-tag-name", "fullname");
        // A strategy without an app id must be refused when registered, not at execution.
        noApp.setAppId(null);
        try {
            transfer.register(Collections.singletonList(noApp));
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("数据控制策略"));
        }
    }
}
