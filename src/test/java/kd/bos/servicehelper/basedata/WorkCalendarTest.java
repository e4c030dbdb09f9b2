/*
 * Checks how the kind of a day is read from work calendars. A group org has a shared calendar, a
 * plant sits under it in a default administrative view with its own entries for two days, and a
 * third org has no calendar. The assertions pair date type "1" with work days, "2" with half work
 * days, "3" with weekends and "4" with rest days. The plant is expected to take the group's day
 * unless its own calendar has an entry for that date. Period queries are expected to filter by
 * date range, both ends included, and by a set of day types.
 */
package kd.bos.servicehelper.basedata;

import static kd.bos.servicehelper.basedata.BaseDataFixture.day;
import static kd.bos.servicehelper.basedata.BaseDataFixture.org;
import static kd.bos.servicehelper.basedata.BaseDataFixture.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** The work calendar of an org and the kind of a day. */
public class WorkCalendarTest {
    private static long group;
    private static long plant;
    private static long lonely;

    @BeforeClass
    public static void calendars() {
        // The request context must exist before orgs and calendars can be saved.
        BaseDataFixture.request(630L);
        group = org("group");
        plant = org("plant");
        lonely = org("lonely");
        long admin = BaseDataFixture.view("01");
        // Parent 0 makes the group a root; the plant is placed under it in the same default view
        // so it can inherit.
        BaseDataFixture.place(admin, group, 0L);
        BaseDataFixture.place(admin, plant, group);
        // the group's shared calendar; the plant has its own days for two dates
        calendar(group, false, "2024-05-01", "3", "2024-05-04", "4", "2024-05-06", "1", "2024-05-07", "1");
        // May 7 is "1" for the group but "2" for the plant; May 8 exists only in the plant's
        // calendar.
        calendar(plant, true, "2024-05-07", "2", "2024-05-08", "1");
    }

    /**
     * days holds date/type pairs; own sets isindividuation, which is true only for the plant.
     */
    private static void calendar(long org, boolean own, String... days) {
        DynamicObject cal = BusinessDataServiceHelper.newDynamicObject("bd_workcalendar");
        cal.set("number", unique("CAL"));
        cal.set("createorg", org);
        cal.set("isindividuation", own);
        for (int i = 0; i < days.length; i += 2) {
            DynamicObject d = cal.getDynamicObjectCollection("dateentry").addNew();
            d.set("workdate", day(days[i]));
            d.set("datetype", days[i + 1]);
        }
        BaseDataFixture.save(cal);
    }

    @Test
    public void theKindOfADayComesFromTheOrgOrItsSuperiors() {
        // The plant has no entries for May 1, 4 and 6, so each is answered from the group's
        // calendar.
        assertTrue(BaseDataServiceHelper.isWeekendDay(plant, day("2024-05-01")));
        assertTrue(BaseDataServiceHelper.isRestDay(plant, day("2024-05-04")));
        // Ten hours into May 6 still matches that day's entry, so the time of day is ignored.
        assertTrue(BaseDataServiceHelper.isWorkDay(plant, new java.util.Date(day("2024-05-06").getTime() + 36_000_000L)));
        // the plant's own entry wins over the group's
        assertTrue(BaseDataServiceHelper.isHalfWorkDay(plant, day("2024-05-07")));
        assertTrue(BaseDataServiceHelper.isWorkDay(group, day("2024-05-07")));
        // No calendar has June 1, and the lonely org has no calendar at all; both give false
        // rather than an error.
        assertFalse(BaseDataServiceHelper.isWorkDay(plant, day("2024-06-01")));
        assertFalse(BaseDataServiceHelper.isWorkDay(lonely, day("2024-05-06")));
        assertFalse(BaseDataServiceHelper.checkWorkCalendarDateType(plant, day("2024-05-06"), ""));
    }

    @Test
    public void calendarsOfAPeriodAndOfSeveralOrgs() {
        // Of May 2 to 8, May 4 is dropped by the type filter, leaving May 6 from the group and May
        // 7 and 8 from the plant, ordered by date with the plant's "2" on May 7.
        DynamicObject may = BaseDataServiceHelper.getWorkCalendar(plant, day("2024-05-02"), day("2024-05-08"),
                new HashSet<>(Arrays.asList("1", "2")));
        DynamicObjectCollection days = may.getDynamicObjectCollection("dateentry");
        assertEquals(Arrays.asList(day("2024-05-06"), day("2024-05-07"), day("2024-05-08")),
                Arrays.asList(days.get(0).getDate("workdate"), days.get(1).getDate("workdate"), days.get(2).getDate("workdate")));
        assertEquals("2", days.get(1).getString("datetype"));
        assertTrue(BaseDataServiceHelper.getWorkCalendar(plant, day("2024-05-02"), day("2024-05-08"),
                Collections.emptySet()).getDynamicObjectCollection("dateentry").isEmpty());

        // The batch holds all four group entries and no key for an org without a calendar.
        Map<Long, DynamicObject> batch = new BaseDataServiceHelper().getWorkCalendarBatch(Arrays.asList(group, lonely));
        assertEquals(4, batch.get(group).getDynamicObjectCollection("dateentry").size());
        assertNull(batch.get(lonely));
        // May 1 to May 4 returns the entries on both end days, so the range includes both ends.
        List<DynamicObject> first = new BaseDataServiceHelper().getWorkCalendar(group, day("2024-05-01"), day("2024-05-04"))
                .getDynamicObjectCollection("dateentry");
        assertEquals(2, first.size());
    }
}
