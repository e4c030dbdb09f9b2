/*
 * Checks exchange-rate lookups and settings. It covers rows chosen by table, currency pair and
 * effective date, the fall-back to the indirect rate of the reverse pair, expiry dates, indirect
 * quoting from configuration entries plus a global rule row, precision settings and the modify
 * lock. Class setup builds one "daily" table with two USD→CNY rows half a year apart and one
 * EUR→CNY row; tests needing other table flags make their own tables. configuration returns the
 * single configuration object, creating it on first use, and two tests add entries to it and save.
 * Decimals are compared with compareTo, so 7.1 and 7.10 count as equal.
 */
package kd.bos.servicehelper.basedata;

import static kd.bos.servicehelper.basedata.BaseDataFixture.currency;
import static kd.bos.servicehelper.basedata.BaseDataFixture.day;
import static kd.bos.servicehelper.basedata.BaseDataFixture.id;
import static kd.bos.servicehelper.basedata.BaseDataFixture.make;
import static kd.bos.servicehelper.basedata.BaseDataFixture.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.servicehelper.QueryServiceHelper;

/** Exchange rates and their settings. */
public class ExchangeRateTest {
    /**
     * Currency and table ids made once and shared by all tests.
     */
    private static long usd;
    private static long cny;
    private static long eur;
    private static long table;

    @BeforeClass
    public static void rates() {
        // The request context must exist before make can save anything.
        BaseDataFixture.request(610L);
        usd = currency("USD");
        cny = currency("CNY");
        eur = currency("EUR");
        table = id(make("bd_exratetable", "number", unique("T"), "name", "daily"));
        // Neither USD→CNY row expires; the June row should take over from the January one for
        // later dates.
        rate(table, usd, cny, "7.1", "0.1408", "2024-01-01", null);
        rate(table, usd, cny, "7.2", "0.1389", "2024-06-01", null);
        rate(table, eur, cny, "7.8", "0.1282", "2024-01-01", null);
    }

    /**
     * direct goes to excval and indirect to indirectexrate; a null expiry is stored as null, not
     * parsed.
     */
    static DynamicObject rate(long tableId, long from, long to, String direct, String indirect, String effect, String expiry) {
        return make("bd_exrate_tree", "exctable", tableId, "orgcur", from, "cur", to, "enable", "1",
                "effectdate", day(effect), "expirydate", expiry == null ? null : day(expiry),
                "excval", new BigDecimal(direct), "indirectexrate", new BigDecimal(indirect));
    }

    /**
     * compareTo ignores scale, whereas BigDecimal.equals would fail 7.1 against 7.10.
     */
    private static void scale(BigDecimal expected, BigDecimal actual) {
        assertEquals(0, expected.compareTo(actual));
    }

    @Test
    public void ratesOfTheDayDirectOrThroughTheReversePair() {
        // March falls after the January row and before the June row, giving 7.1; July is after
        // both, giving 7.2.
        scale(new BigDecimal("7.1"), BaseDataServiceHelper.getExchangeRate(table, usd, cny, day("2024-03-01")));
        scale(new BigDecimal("7.2"), BaseDataServiceHelper.getExchangeRate(table, usd, cny, day("2024-07-01")));
        // no CNY->USD row: the indirect rate of USD->CNY answers
        scale(new BigDecimal("0.1389"), BaseDataServiceHelper.getExchangeRate(table, cny, usd, day("2024-07-01")));
        // before any rate took effect, and for a pair with no rate
        assertNull(BaseDataServiceHelper.getExchangeRate(table, usd, cny, day("2023-12-31")));
        // USD→EUR has no row in either direction in this table, so there is nothing to fall back
        // to.
        assertNull(BaseDataServiceHelper.getExchangeRate(table, usd, eur, day("2024-07-01")));

        // A direct quote is reported as quoteType FALSE together with the direct rate 7.8.
        Map<String, Object> map = BaseDataServiceHelper.getExchangeRateMap(eur, cny, table, day("2024-02-01"));
        assertEquals(Boolean.FALSE, map.get("quoteType"));
        scale(new BigDecimal("7.8"), (BigDecimal) map.get("exchangeRate"));
        // Converting a currency to itself gives exactly ONE, with no rate row needed.
        assertEquals(BigDecimal.ONE, BaseDataServiceHelper.getExchangeRateByQuoteType(eur, eur, table, new Date(), true));
    }

    @Test
    public void expiryDatesCountOnlyWhenTheTableSaysSo() {
        // This table turns expiry dates on, so the row valid until 2024-03-31 stops answering from
        // April.
        long limited = id(make("bd_exratetable", "number", unique("T"), "name", "limited", "expirydate", true));
        rate(limited, usd, eur, "0.92", "1.087", "2024-01-01", "2024-03-31");
        scale(new BigDecimal("0.92"), BaseDataServiceHelper.getExchangeRate(limited, usd, eur, day("2024-02-15")));
        assertNull(BaseDataServiceHelper.getExchangeRate(limited, usd, eur, day("2024-04-01")));
        // with no date the latest rate is taken, expired or not
        scale(new BigDecimal("0.92"), BaseDataServiceHelper.getExchangeRate(limited, usd, eur, "1", null));
        // With "9" instead of "1" and no date, no rate is expected.
        assertNull(BaseDataServiceHelper.getExchangeRate(limited, usd, eur, "9", null));
    }

    @Test
    public void indirectQuotingFollowsTheConfigurationEntries() {
        // The entry marks EUR→CNY as indirect from 2024-01-01, yet with no global rule row the
        // check still answers false.
        DynamicObject config = configuration();
        DynamicObject entry = config.getDynamicObjectCollection("entryentity").addNew();
        entry.set("sourcecur", eur);
        entry.set("targetcur", cny);
        entry.set("effectivedate", day("2024-01-01"));
        entry.set("isindirect", true);
        BaseDataFixture.save(config);
        assertFalse("the global rule is off", BaseDataServiceHelper.getRateConversionConfig(eur, cny, day("2024-02-01")));
        // The global rule row is written with plain SQL and removed in finally, so later tests and
        // reruns again see the rule off even when an assertion fails.
        DB.execute(DBRoute.basedata, "insert into T_INT_CURRENCYEXRULE (fid, FINDIRECTEXRATE) values (?, ?)", new Object[] {6001L, "1"});
        try {
            assertTrue(BaseDataServiceHelper.isEnableIndirectRateConversion());
            // With the rule on, EUR→CNY is quoted indirectly: quoteType TRUE and the indirect
            // value 0.1282 from the same row.
            Map<String, Object> map = BaseDataServiceHelper.getExchangeRateMap(eur, cny, table, day("2024-02-01"));
            assertEquals(Boolean.TRUE, map.get("quoteType"));
            scale(new BigDecimal("0.1282"), (BigDecimal) map.get("exchangeRate"));
            // the entry is not in effect yet on an earlier day
            assertFalse(BaseDataServiceHelper.getRateConversionConfig(eur, cny, day("2023-06-01")));
        } finally {
            DB.execute(DBRoute.basedata, "delete from T_INT_CURRENCYEXRULE where fid = ?", new Object[] {6001L});
        }
    }

    @Test
    public void precisionAndManualMaintenanceSettings() {
        DynamicObject config = configuration();
        DynamicObject pair = config.getDynamicObjectCollection("int_precision_entry").addNew();
        pair.set("currency1", usd);
        pair.set("currency2", cny);
        pair.set("precision", new BigDecimal("6"));
        BaseDataFixture.save(config);
        // The precision entry is found with the pair reversed; a pair without an entry falls back
        // to the default 4.
        assertEquals(6, ExchangeRateService.getExchangeRatePrecision(cny, usd));
        assertEquals(4, ExchangeRateService.getExchangeRatePrecision(usd, eur));
        assertEquals(4, ExchangeRateService.getExchangeRateDefaultPrecision());
        scale(new BigDecimal("6"), ExchangeRateService.getExRatePrecision(usd, cny));
        assertTrue(ExchangeRateService.isEnableExRatePrecisionControl());
        @SuppressWarnings("unchecked")
        Map<String, Integer> scales = (Map<String, Integer>) ExchangeRateService.getExRateConfig().get("exrateScale");
        assertEquals(Integer.valueOf(4), scales.get("default"));

        // A table with forbidmodifyrate set blocks edits; the shared table and an id with no table
        // both allow them.
        long locked = id(make("bd_exratetable", "number", unique("T"), "name", "locked", "forbidmodifyrate", true));
        assertFalse(BaseDataServiceHelper.canModifyExchangeRate(locked));
        assertTrue(BaseDataServiceHelper.canModifyExchangeRate(table));
        assertTrue(BaseDataServiceHelper.canModifyExchangeRate(-1L));
    }

    /** The one exchange-rate configuration: rate control and precision control on, default precision 4. */
    private static synchronized DynamicObject configuration() {
        DynamicObject row = QueryServiceHelper.queryOne("bd_exrate_config", "id", null);
        if (row == null) {
            make("bd_exrate_config", "ratecontrol", true, "precisioncontrol", true, "defaultprecision", "4");
            row = QueryServiceHelper.queryOne("bd_exrate_config", "id", null);
        }
        return kd.bos.servicehelper.BusinessDataServiceHelper.loadSingle(row.getPkValue(), "bd_exrate_config");
    }
}
