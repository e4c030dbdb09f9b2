/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.inte.api;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBStore;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.inte.api.address.AddressCommitResult;
import kd.bos.inte.api.address.AddressConfigInfo;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * Time zones, formats and working calendars kept in memory; time zones and countries are the inte_timezone and
 * bd_country entities; enabled languages are rows of T_INT_EnabledLanguagenew joined to T_INT_LANGUAGE.
 */
public class IInteServiceImpl implements IInteService {
    /** Interval units of the working calendar. */
    public static final int UNIT_DAY = 1;
    public static final int UNIT_HOUR = 2;
    private static final int HOURS_PER_DAY = 8;

    private volatile DynamicObject sysTimezone;
    private final Map<Long, DynamicObject> userTimezones = new ConcurrentHashMap<>();
    private final Map<Long, DynamicObject> orgTimezones = new ConcurrentHashMap<>();
    private final Map<Long, Map<String, Object>> formats = new ConcurrentHashMap<>();
    private final Map<Long, Long> userFormats = new ConcurrentHashMap<>();
    private volatile Long defaultFormatId;
    private final Map<Long, String> userLangs = new ConcurrentHashMap<>();
    private final Map<Long, Map<String, Object>> addresses = new ConcurrentHashMap<>();
    private final Map<Long, AddressConfigInfo> addressConfigs = new ConcurrentHashMap<>();
    private final Map<Long, Set<Integer>> workingPlanRestDays = new ConcurrentHashMap<>();
    private final AtomicLong addressIds = new AtomicLong();

    // ---- set-up the platform does elsewhere (system settings, user settings, calendars) ----

    public void saveSysTimezone(DynamicObject timezone) { sysTimezone = timezone; }

    public void saveFormat(Long formatId, Map<String, Object> format) { formats.put(formatId, format); }

    public void setDefaultFormat(Long formatId) { defaultFormatId = formatId; }

    public void setUserFormat(Long userId, Long formatId) { userFormats.put(userId, formatId); }

    public void saveUserLang(Long userId, String langNumber) { userLangs.put(userId, langNumber); }

    /** A working calendar whose rest days are the given days of the week (Calendar.SUNDAY ...). */
    public void saveWorkingPlan(Long planId, Set<Integer> restDaysOfWeek) { workingPlanRestDays.put(planId, restDaysOfWeek); }

    // ---- time zones ----

    @Override
    public DynamicObject getSysTimezone() { return sysTimezone; }

    @Override
    public DynamicObject getUserTimezone(Long userID) { return userTimezones.get(userID); }

    @Override
    public DynamicObject getOrgTimezone(Long orgID) { return orgTimezones.get(orgID); }

    @Override
    public DynamicObject getBizOrgTimezone(Long orgID) {
        DynamicObject tz = orgTimezones.get(orgID);
        return tz != null ? tz : sysTimezone;
    }

    @Override
    public void saveUserTimezone(Long userID, DynamicObject timezone) { userTimezones.put(userID, timezone); }

    @Override
    public void saveOrgTimezone(Long orgID, DynamicObject timezone) { orgTimezones.put(orgID, timezone); }

    @Override
    public void saveOrgTimezone(Map<Long, DynamicObject> orgTimeZoneMap) { orgTimezones.putAll(orgTimeZoneMap); }

    @Override
    public Map<String, Object> updateUserTimeZone(Long userId, String timeZoneNum) {
        Map<String, Object> result = new HashMap<>();
        DynamicObject row = ORM.create().queryOne("inte_timezone", "id", new QFilter[]{new QFilter("number", "=", timeZoneNum)});
        if (row == null) {
            result.put("success", false);
            result.put("message", "time zone " + timeZoneNum + " does not exist");
            return result;
        }
        DynamicObject tz = BusinessDataReader.loadSingle(row.get("id"), EntityMetadataCache.getDataEntityType("inte_timezone"));
        userTimezones.put(userId, tz);
        result.put("success", true);
        result.put("timezone", tz.getString("number"));
        return result;
    }

    // ---- formats ----

    @Override
    public Map<String, Object> getFormat(Long formatID) { return formatID == null ? null : formats.get(formatID); }

    @Override
    public Map<String, Object> getUserFormat(Long userID) {
        Long id = userFormats.getOrDefault(userID, defaultFormatId);
        Map<String, Object> format = id == null ? null : formats.get(id);
        if (format == null) {
            format = new HashMap<>();
            format.put("numberFormat", new HashMap<>());
            format.put("timeFormat", new HashMap<>());
            format.put("currencyFormat", new HashMap<>());
        }
        return format;
    }

    @Override
    public String getDateFormat(Long userID) { return (String) getUserFormat(userID).get("dateFormat"); }

    @Override
    public Map<String, String> getTimeFormat(Long userID) { return part(userID, "timeFormat"); }

    @Override
    public Map<String, String> getNumberFormat(Long userID, int precision) {
        Map<String, String> number = part(userID, "numberFormat");
        number.put("precision", String.valueOf(precision));
        return number;
    }

    @Override
    public Map<String, String> getCurrencyFormat(Long userID) { return part(userID, "currencyFormat"); }

    private Map<String, String> part(Long userID, String key) {
        Map<String, String> out = new HashMap<>();
        Map<?, ?> in = (Map<?, ?>) getUserFormat(userID).get(key);
        if (in != null) {
            in.forEach((k, v) -> out.put(String.valueOf(k), String.valueOf(v)));
        }
        return out;
    }

    // ---- languages ----

    @Override
    public List<EnabledLang> getEnabledLang() { return readLangs(false); }

    @Override
    public List<EnabledLang> getMultiLangEnabledLang() { return readLangs(true); }

    @Override
    public List<EnabledLang> getRebuildMetaLang() {
        List<EnabledLang> langs = readLangs(true);
        langs.removeIf(l -> "zh_CN".equals(l.getNumber()));
        return langs;
    }

    @Override
    public EnabledLang getUserLang(Long userID) {
        String number = userLangs.get(userID);
        EnabledLang fallback = null;
        for (EnabledLang lang : getEnabledLang()) {
            if (lang.getNumber().equals(number)) {
                return lang;
            }
            if (lang.getIsDefault() && fallback == null) {
                fallback = lang;
            }
        }
        return fallback;
    }

    private List<EnabledLang> readLangs(boolean multiLangOnly) {
        String sql = "select t.fnumber, t.fname, t.fisdefault, l.fnumber as langnumber, l.fname as langname "
                + "from T_INT_EnabledLanguagenew t left join T_INT_LANGUAGE l on l.fid = t.fid "
                + "where t.fenabledlang = ?" + (multiLangOnly ? " and t.fmultilang = ?" : "") + " order by t.fid";
        return DBStore.run(c -> {
            List<EnabledLang> langs = new ArrayList<>();
            try (PreparedStatement ps = c.prepareStatement(sql)) {
                ps.setString(1, "1");
                if (multiLangOnly) {
                    ps.setString(2, "1");
                }
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        EnabledLang lang = new EnabledLang();
                        lang.setNumber(rs.getString("langnumber") != null ? rs.getString("langnumber") : rs.getString("fnumber"));
                        lang.setName(rs.getString("langname") != null ? rs.getString("langname") : rs.getString("fname"));
                        lang.setIsDefault("1".equals(rs.getString("fisdefault")));
                        langs.add(lang);
                    }
                }
            }
            return langs;
        });
    }

    // ---- addresses ----

    @Override
    public AddressCommitResult commitAddressInfo(Map<String, Object> addressInfo) {
        Object country = addressInfo == null ? null : addressInfo.get("country");
        Object detail = addressInfo == null ? null : addressInfo.get("detailaddress");
        if (country == null || detail == null || detail.toString().trim().isEmpty()) {
            return new AddressCommitResult(false, null, "country and detailaddress are required");
        }
        long id = addressIds.incrementAndGet();
        addresses.put(id, new HashMap<>(addressInfo));
        return new AddressCommitResult(true, id, null);
    }

    @Override
    public AddressCommitResult commitAddressConfig(AddressConfigInfo addressConfigInfo) {
        if (addressConfigInfo == null || addressConfigInfo.getCountryId() == null) {
            return new AddressCommitResult(false, null, "countryId is required");
        }
        addressConfigs.put(addressConfigInfo.getCountryId(), addressConfigInfo);
        return new AddressCommitResult(true, addressConfigInfo.getCountryId(), null);
    }

    /** An address committed earlier, by the id its result gave. */
    public Map<String, Object> getAddress(Long id) { return addresses.get(id); }

    // ---- working calendars ----

    @Override
    public Map<String, Object> calculateDateByInterval(Long workingPlanId, Date date, Integer interval, Integer intervalType,
            Integer outputIntervalType) {
        Set<Integer> rest = workingPlanRestDays.get(workingPlanId);
        if (rest == null || date == null || interval == null || interval < 0) {
            return failure("unknown working plan " + workingPlanId + " or bad interval");
        }
        int hours = intervalType != null && intervalType == UNIT_HOUR ? interval : interval * HOURS_PER_DAY;
        int days = (hours + HOURS_PER_DAY - 1) / HOURS_PER_DAY;
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        for (int n = 0; n < days; ) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
            if (!rest.contains(cal.get(Calendar.DAY_OF_WEEK))) {
                n++;
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("success", true);
        result.put("date", cal.getTime());
        result.put("interval", outputIntervalType != null && outputIntervalType == UNIT_HOUR ? hours : days);
        return result;
    }

    @Override
    public Map<String, Object> calculateDateByStartAndEndDate(Long workingPlanId, Date startDate, Date endDate) {
        Set<Integer> rest = workingPlanRestDays.get(workingPlanId);
        if (rest == null || startDate == null || endDate == null || endDate.before(startDate)) {
            return failure("unknown working plan " + workingPlanId + " or bad dates");
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        int days = 0;
        while (!cal.getTime().after(endDate)) {
            days += rest.contains(cal.get(Calendar.DAY_OF_WEEK)) ? 0 : 1;
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        Map<String, Object> result = new HashMap<>();
        result.put("success", true);
        result.put("workdays", days);
        result.put("workhours", days * HOURS_PER_DAY);
        return result;
    }

    private static Map<String, Object> failure(String message) {
        Map<String, Object> result = new HashMap<>();
        result.put("success", false);
        result.put("message", message);
        return result;
    }

    // ---- countries ----

    private static DynamicObject country(Long countryId) {
        return countryId == null ? null
                : BusinessDataReader.loadSingleOrNull(countryId, EntityMetadataCache.getDataEntityType("bd_country"));
    }

    @Override
    public Map<String, DynamicObject> getCountryConfiguration(Long countryId) {
        Map<String, DynamicObject> config = new HashMap<>();
        DynamicObject country = country(countryId);
        if (country != null) {
            config.put("country", country);
            config.put("timezone", country.getDynamicObject("timezone"));
        }
        return config;
    }

    /** A mainland identity card number: 17 digits and a check character by the ISO 7064 MOD 11-2 weights. */
    @Override
    public Map<String, Object> validIdentityCardNo(Long countryId, String identityNo) {
        DynamicObject country = country(countryId);
        if (country == null) {
            return failure("country " + countryId + " does not exist");
        }
        if (!"CN".equals(country.getString("number"))) {
            return identityNo == null || identityNo.trim().isEmpty() ? failure("identity number is empty") : success();
        }
        if (identityNo == null || !identityNo.matches("\\d{17}[\\dXx]")) {
            return failure("an identity number has 17 digits and a check character");
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (identityNo.charAt(i) - '0') * weights[i];
        }
        char check = "10X98765432".charAt(sum % 11);
        return Character.toUpperCase(identityNo.charAt(17)) == check ? success() : failure("check character does not match");
    }

    private static Map<String, Object> success() {
        Map<String, Object> result = new HashMap<>();
        result.put("success", true);
        return result;
    }
}
