/*
 * Tests InteServiceHelper for user and org formats and time zones, login languages, working
 * calendars, country settings and addresses. Setup goes partly through INTE, the inte service cast
 * to its implementation class, for calls such as saveFormat, setUserFormat and saveWorkingPlan,
 * and partly through the helper's own save methods. The checks then read back through the helper,
 * so writes on one path are verified on the other. The language test writes rows straight into the
 * tenant tables with SQL and sets the request's account id only for the cached lookup, clearing it
 * right after.
 */
package kd.bos.servicehelper.inte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.dc.api.model.Account;
import kd.bos.entity.format.FormatObject;
import kd.bos.inte.api.IInteService;
import kd.bos.inte.api.IInteServiceImpl;
import kd.bos.inte.api.address.AddressCommitResult;
import kd.bos.login.model.Language;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class InteServiceHelperTest {
    /**
     * Cast because setup methods such as saveFormat are called on the implementation class; if the
     * service is another implementation, the cast fails when this class initializes.
     */
    private static final IInteServiceImpl INTE = (IInteServiceImpl) ServiceFactory.getService(IInteService.class);

    /**
     * nameValues alternate name and value; an odd count throws ArrayIndexOutOfBoundsException when
     * the last name has no value.
     */
    private static DynamicObject save(String entity, String... nameValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < nameValues.length; i += 2) {
            obj.set(nameValues[i], nameValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    /**
     * The map a format is saved from: number settings with decimal point and grouping size, a time
     * pattern, an empty currency map, a date pattern and the locale.
     */
    private static Map<String, Object> format(String dateFormat, String decimalPoint) {
        Map<String, Object> number = new HashMap<>();
        number.put("decimalPoint", decimalPoint);
        number.put("groupingSize", 3);
        Map<String, Object> time = new HashMap<>();
        time.put("timeFormat", "HH:mm:ss");
        Map<String, Object> f = new HashMap<>();
        f.put("numberFormat", number);
        f.put("timeFormat", time);
        f.put("currencyFormat", new HashMap<>());
        f.put("dateFormat", dateFormat);
        f.put("locale", "en_US");
        return f;
    }

    /** Time zones and formats of users and orgs. */
    @Test
    public void timeZonesAndFormats() {
        DynamicObject east8 = save("inte_timezone", "number", "i10-UTC+08");
        DynamicObject utc = save("inte_timezone", "number", "i10-UTC");
        // UTC becomes the system time zone, which users without a zone of their own fall back to.
        INTE.saveSysTimezone(utc);
        // Two formats, one per user: 910101 gets dashes and a dot, 910102 slashes and a comma.
        INTE.saveFormat(910001L, format("yyyy-MM-dd", "."));
        INTE.saveFormat(910002L, format("dd/MM/yyyy", ","));
        INTE.setUserFormat(910101L, 910001L);
        INTE.setUserFormat(910102L, 910002L);
        // Only user 910101 gets a time zone of its own.
        InteServiceHelper.saveUserTimezone(910101L, east8);
        Map<Long, DynamicObject> orgs = new HashMap<>();
        orgs.put(910201L, east8);
        orgs.put(910202L, utc);
        // Both orgs are mapped to their zones in one call.
        InteServiceHelper.saveOrgTimezone(orgs);

        FormatObject own = InteServiceHelper.getUserFormat(910101L);
        // The user's zone shows in both the date and the time part, the locale is en_US, and the
        // empty currency map yields no currency format.
        assertEquals("yyyy-MM-dd", own.getDateFormat().getDateFormat());
        assertEquals("i10-UTC+08", own.getDateFormat().getTimeArea());
        assertEquals("i10-UTC+08", own.getTimeFormat().getTimeArea());
        assertEquals("en_US", own.getTimeFormat().getLocaleStr());
        assertEquals(".", own.getNumberFormat().getDecimalPoint());
        assertNull(own.getCurrencyFormat());
        // a user without a time zone of their own gets the system's
        FormatObject other = InteServiceHelper.getUserFormat(910102L);
        assertEquals("dd/MM/yyyy", other.getDateFormat().getDateFormat());
        assertEquals("i10-UTC", other.getDateFormat().getTimeArea());
        // The comma comes from format 910002, which user 910102 was given.
        assertEquals(",", InteServiceHelper.getNumberFormat(910102L, 2).get("decimalPoint"));
        assertEquals("dd/MM/yyyy", InteServiceHelper.getDateFormat(910102L));
        assertEquals("i10-UTC", InteServiceHelper.getOrgTimezone(910202L).getString("number"));
        assertEquals("i10-UTC+08", InteServiceHelper.getBizOrgTimezone(910201L).getString("number"));

        assertEquals(",", InteServiceHelper.getFormat(910002L).getNumberFormat().getDecimalPoint());
        // A format id that was never saved gives null.
        assertNull(InteServiceHelper.getFormat(919999L));

        // An unknown zone number is refused and leaves the user without a zone; a known one is
        // accepted and then shows up in the user's format.
        assertEquals(false, InteServiceHelper.updateUserTimeZone(910102L, "i10-no-such-zone").get("success"));
        assertNull(InteServiceHelper.getUserTimezone(910102L));
        assertEquals(true, InteServiceHelper.updateUserTimeZone(910102L, "i10-UTC+08").get("success"));
        assertEquals("i10-UTC+08", InteServiceHelper.getUserFormat(910102L).getDateFormat().getTimeArea());
    }

    /** Login languages from the tenant database: enabled rows only, the default flag read from '1'; fallbacks. */
    @Test
    public void loginLanguages() {
        // Columns: id, number, name, isdefault, enabledlang, multilang; fr_FR has 0 as its enabled
        // flag and is expected to be left out, and en_US alone has isdefault 1.
        Object[][] rows = {{910301L, "zh_CN", "简体中文", "0", "1", "1"}, {910302L, "en_US", "English", "1", "1", "1"},
                {910303L, "fr_FR", "Français", "0", "0", "0"}};
        for (Object[] r : rows) {
            // Each row goes into both tables under the same id; the second insert takes the whole
            // row array as its six parameters.
            DB.execute(DBRoute.basedata, "insert into T_INT_LANGUAGE (fid, fnumber, fname) values (?, ?, ?)", new Object[]{r[0], r[1], r[2]});
            DB.execute(DBRoute.basedata, "insert into T_INT_EnabledLanguagenew (fid, fnumber, fname, fisdefault, fenabledlang, fmultilang)"
                    + " values (?, ?, ?, ?, ?, ?)", r);
        }
        Account account = new Account();
        // Only the account id is set, and it matches the one the rows were written for.
        account.setAccountId("i10-dc");
        List<Language> langs = InteServiceHelper.getAllLanguageForLoginByDb(account);
        Map<String, Boolean> byNumber = new HashMap<>();
        langs.forEach(l -> byNumber.put(l.getNumber(), l.isDefault()));
        assertEquals(Boolean.TRUE, byNumber.get("en_US"));
        assertEquals(Boolean.FALSE, byNumber.get("zh_CN"));
        assertFalse(byNumber.containsKey("fr_FR"));
        // The default language number matches the row with isdefault 1.
        assertEquals("en_US", InteServiceHelper.getDefaultLangNumber());

        // with an account id in the request, the same languages come through the inte service
        RequestContext.get().setAccountId("i10-dc");
        List<Language> cached = InteServiceHelper.getAllLanguageForLogin(null);
        assertTrue(cached.stream().anyMatch(l -> "en_US".equals(l.getNumber()) && l.isDefault()));
        // Cleared right after, so the account id does not stay on the request.
        RequestContext.get().setAccountId("");

        // an account without tenant database information falls back to simplified Chinese alone
        List<Language> fallback = InteServiceHelper.getAllLanguageForLoginByDb(new Account());
        assertEquals(1, fallback.size());
        assertEquals("zh_CN", fallback.get(0).getNumber());
        assertTrue(fallback.get(0).isDefault());
    }

    /** Working-calendar dates, country configuration, identity cards and addresses. */
    @Test
    public void calendarsCountriesAndAddresses() throws Exception {
        // Saturday and Sunday are this calendar's non-working days.
        INTE.saveWorkingPlan(910401L, new HashSet<>(Arrays.asList(Calendar.SATURDAY, Calendar.SUNDAY)));
        SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd");
        // The start is a Friday, and the expected date is the Tuesday after, past the two weekend
        // days.
        Map<String, Object> next = InteServiceHelper.calculateDateByInterval(910401L, d.parse("2026-03-06"), 2, 1, 2);
        assertEquals("2026-03-10", d.format(next.get("date")));
        assertEquals(16, next.get("interval"));
        // A Monday to the following Sunday with weekends off counts five workdays.
        assertEquals(5, InteServiceHelper.calculateDateByStartAndEndDate(910401L, d.parse("2026-03-02"), d.parse("2026-03-08")).get("workdays"));
        // An unknown calendar id reports failure in the returned map rather than throwing.
        assertEquals(false, InteServiceHelper.calculateDateByInterval(919999L, d.parse("2026-03-06"), 2, 1, 1).get("success"));

        DynamicObject tz = save("inte_timezone", "number", "i10-CN-tz");
        // The country links the time zone record itself, and the configuration looked up by
        // country id returns that record under timezone.
        DynamicObject cn = BusinessDataServiceHelper.newDynamicObject("bd_country");
        cn.set("number", "CN");
        cn.set("timezone", tz);
        SaveServiceHelper.save(new DynamicObject[]{cn});
        // The cast expects the country's key to be a Long.
        Long cnId = (Long) cn.getPkValue();
        Map<String, DynamicObject> config = InteServiceHelper.getCountryConfiguration(cnId);
        assertEquals("i10-CN-tz", config.get("timezone").getString("number"));
        // The two card numbers differ only in their last character: the first is accepted for this
        // country, the second refused.
        assertEquals(true, InteServiceHelper.validIdentityCardNo(cnId, "11010519491231002X").get("success"));
        assertEquals(false, InteServiceHelper.validIdentityCardNo(cnId, "110105194912310021").get("success"));

        Map<String, Object> address = new HashMap<>();
        address.put("country", cnId);
        // A detail address of a single space is refused.
        address.put("detailaddress", " ");
        assertFalse(InteServiceHelper.commitAddressInfo(address).isSuccess());
        address.put("detailaddress", "1 Main Street");
        // With a real detail address the commit succeeds, and the address can be read back through
        // the service by the returned id.
        AddressCommitResult ok = InteServiceHelper.commitAddressInfo(address);
        assertTrue(ok.isSuccess());
        assertEquals("1 Main Street", INTE.getAddress(ok.getId()).get("detailaddress"));
    }
}
