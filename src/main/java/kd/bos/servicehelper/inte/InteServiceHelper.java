/*
 * Static gateway to the internationalization service, fetched from ServiceFactory on every call,
 * covering timezones, user formats, languages, addresses, working-calendar date calculations and
 * country rules. Most methods pass their arguments straight through; the ones with logic of their
 * own are the format builders and the login-language readers. getUserFormat and getFormat turn the
 * service's nested format maps into a FormatObject through packFormatObject, adding the user's or
 * the system timezone where one exists. Login languages come either from the enabled-language
 * service or from a direct query on the tenant database, and both paths fall back to a single
 * zh_CN entry when they find nothing or fail.
 */
package kd.bos.servicehelper.inte;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.dc.utils.MCDBUtil;
import kd.bos.dc.utils.SQLUtils;
import kd.bos.entity.format.CurrencyFormatObject;
import kd.bos.entity.format.DateFormatObject;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.format.NumberFormatObject;
import kd.bos.entity.format.TimeFormatObject;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.inte.api.address.AddressCommitResult;
import kd.bos.inte.api.address.AddressConfigInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.model.Language;
import kd.bos.service.ServiceFactory;
import kd.sdk.annotation.SdkPublic;

import org.apache.commons.collections4.MapUtils;

/**
 * 国际化相关服务类
 *
 */
@SdkPublic
public class InteServiceHelper {

    /**
     * Used only by the two login-language readers, to record an exception before they return the
     * zh_CN fallback.
     */
    private static Log logger = LogFactory.getLog(InteServiceHelper.class);

    /**
     * 系统时区
     */
    public static final String EntityID_SYS_TIMEZONE = "inte_systimezone";

    /**
     * 用户时区
     */
    public static final String EntityID_USER_TIMEZONE = "inte_usertimezone";

    /**
     * 组织时区
     */
    public static final String EntityID_ORG_TIMEZONE = "inte_orgtimezone";

    /**
     * 业务组织时区
     */
    public static final String EntityID_BIZ_ORG_TIMEZONE = "inte_bizorgtimezone";


    /*
     * 获取系统时区
     */
    public static DynamicObject getSysTimezone() {

        // The service is looked up again on each call, so nothing is cached in this class between
        // calls.
        IInteService inteService = getInteService();
        return inteService.getSysTimezone();

    }

    /*
     * 获取用户时区
     */
    public static DynamicObject getUserTimezone(Long userID) {

        IInteService inteService = getInteService();
        return inteService.getUserTimezone(userID);

    }

	/*
     * 获取组织时区
	 */

    public static DynamicObject getOrgTimezone(Long orgID) {

        IInteService inteService = getInteService();
        return inteService.getOrgTimezone(orgID);

    }

    /*
     * 获取业务组织时区
     */
    public static DynamicObject getBizOrgTimezone(Long orgID) {

        IInteService inteService = getInteService();
        return inteService.getBizOrgTimezone(orgID);

    }

    /**
     * Every service call goes through here; apart from the constants and the logger, the class
     * keeps no state.
     */
    private static IInteService getInteService() {

        return ServiceFactory.getService(IInteService.class);
    }

    /**
     * 获取用户格式定义
     *
     * @param userID 用户id
     * @return 用户格式定义
     */
    public static FormatObject getUserFormat(Long userID) {
        Map<String, Object> userFormat = new HashMap<>();
        IInteService inteService = getInteService();
        // The returned map must hold numberFormat, timeFormat and currencyFormat entries that are
        // maps, because packFormatObject calls isEmpty on each without a null check.
        userFormat = inteService.getUserFormat(userID);
        DynamicObject userTimeArea = inteService.getUserTimezone(userID);

        // A user with no timezone of their own inherits the system timezone.
        if (userTimeArea == null) {
            userTimeArea = inteService.getSysTimezone();
        }
        // The timezone's "number" becomes the time area of the time and date formats; it is null
        // only when neither the user nor the system timezone exists.
        String timeArea = userTimeArea == null ? null : userTimeArea.getString("number");
        return packFormatObject(userFormat, timeArea);
    }


    /**
     * 概要: 获取用户日期格式
     *
     * @param userID 用户id
     */
    public static String getDateFormat(Long userID) {
        IInteService inteService = getInteService();
        return inteService.getDateFormat(userID);
    }

    /**
     * 概要: 获取用户时间格式
     *
     * @param userID 用户id
     */
    public static Map<String, String> getTimeFormat(Long userID) {
        Map<String, String> timeFormats = new HashMap<String, String>();
        IInteService inteService = getInteService();
        // The service's map is returned as is, so changes a caller makes to it are not isolated
        // from the source.
        timeFormats = inteService.getTimeFormat(userID);

        return timeFormats;
    }

    /**
     * 概要: 获取用户数字格式
     *
     * @param userID    用户id
     * @param precision 精度
     */
    public static Map<String, String> getNumberFormat(Long userID, int precision) {
        Map<String, String> numberFormat = new HashMap<>();
        IInteService inteService = getInteService();
        numberFormat = inteService.getNumberFormat(userID, precision);
        return numberFormat;
    }

    /**
     * 概要: 获取用户货币格式
     *
     * @param userID 用户id
     */
    public static Map<String, String> getCurrencyFormat(Long userID) {
        Map<String, String> currencyFormat = new HashMap<String, String>();
        IInteService inteService = getInteService();
        currencyFormat = inteService.getCurrencyFormat(userID);
        return currencyFormat;
    }

    /**
     * 概要: 保存用户时区
     *
     * @param userID   用户id
     * @param timezone 时区
     */

    public static void saveUserTimezone(Long userID, DynamicObject timezone) {

        IInteService inteService = getInteService();
        inteService.saveUserTimezone(userID, timezone);

    }

    /**
     * 概要: 保存组织时区
     *
     * @param orgID    组织id
     * @param timezone 时区
     */
    public static void saveOrgTimezone(Long orgID, DynamicObject timezone) {

        IInteService inteService = getInteService();
        inteService.saveOrgTimezone(orgID, timezone);

    }

    /**
     * 概要: 批量保存组织时区
     *
     * @param orgTimeZoneMap 组织时区集合
     */
    public static void saveOrgTimezone(Map<Long, DynamicObject> orgTimeZoneMap) {

        IInteService inteService = getInteService();
        inteService.saveOrgTimezone(orgTimeZoneMap);

    }

    /**
     * 获取格式定义
     *
     * @param formatID 格式定义id
     * @return 格式定义
     */
    public static FormatObject getFormat(Long formatID) {


        IInteService service = getInteService();
        Map<String, Object> format = service.getFormat(formatID);
        // Callers must handle null here, which covers both a missing format id and an empty
        // result.
        if (MapUtils.isEmpty(format))
            return null;

        // No user is involved, so the time and date formats carry no time area.
        return packFormatObject(format, null);
    }

    /**
     * 封装用户格式
     *
     * @param format   inte查询出来的map
     * @param timeArea 时区
     * @return kd格式
     */
    private static FormatObject packFormatObject(Map<String, Object> format, String timeArea) {
        // Each part of the result is filled only when its source is non-empty; any other part
        // keeps whatever value a fresh FormatObject holds.
        FormatObject result = new FormatObject();
        // These are unchecked casts, so a non-map value fails with ClassCastException, and a
        // missing key makes the isEmpty check below throw NullPointerException.
        Map<String, Object> numberFormat = (Map) format.get("numberFormat");
        Map<String, Object> timeFormat = (Map) format.get("timeFormat");
        Map<String, Object> currencyFormat = (Map) format.get("currencyFormat");
        if (!numberFormat.isEmpty()) {
            // A JSON round trip turns the untyped map into the typed format object, matching map
            // keys to its properties.
            String fmt = SerializationUtils.toJsonString(numberFormat);
            result.setNumberFormat(SerializationUtils.fromJsonString(fmt, NumberFormatObject.class));
        }
        if (!timeFormat.isEmpty()) {
            String fmt = SerializationUtils.toJsonString(timeFormat);
            result.setTimeFormat(SerializationUtils.fromJsonString(fmt, TimeFormatObject.class));
            // Time area and locale are set after deserializing, so these values win over anything
            // the map carried under the same names.
            result.getTimeFormat().setTimeArea(timeArea);
            result.getTimeFormat().setLocaleStr((String) format.get("locale"));
        }
        if (!currencyFormat.isEmpty()) {
            String fmt = SerializationUtils.toJsonString(currencyFormat);
            result.setCurrencyFormat(SerializationUtils.fromJsonString(fmt, CurrencyFormatObject.class));
        }
        // Unlike the other three parts, the date format is a plain pattern string; when it is null
        // or empty no DateFormatObject is created.
        String dateFormat = (String) format.get("dateFormat");
        if (StringUtils.isNotEmpty(dateFormat)) {
            DateFormatObject dateFormatObject = new DateFormatObject(dateFormat);
            dateFormatObject.setTimeArea(timeArea);
            dateFormatObject.setLocaleStr((String) format.get("locale"));
            result.setDateFormat(dateFormatObject);
        }
        return result;
    }

    /**
     * 获取启用的语种
     *
     * @return 启用的语种集合
     */
    public static List<EnabledLang> getEnabledLang() {
        IInteService service = getInteService();
        return service.getEnabledLang();
    }

    /**
     * 获取多语制启用的语种
     *
     * @return 启用的语种集合
     */
    public static List<EnabledLang> getMultiLangEnabledLang() {
        IInteService service = getInteService();
        return service.getMultiLangEnabledLang();
    }

    /**
     * 获取用户的语种
     *
     * @param userID 用户id
     * @return 语种
     */
    public static EnabledLang getUserLang(Long userID) {
        return getInteService().getUserLang(userID);
    }


    /**
     * 提交地址数据
     *
     * @param addressInfo 详细地址对象
     * @return AddressCommitResult 提交地址结果
     */
    public static AddressCommitResult commitAddressInfo(Map<String, Object> addressInfo) {
        return getInteService().commitAddressInfo(addressInfo);
    }

    /**
     * 提交地址api配置信息
     *
     * @param addressConfigInfo 地址api配置信息
     * @return AddressCommitResult 提交结果
     */
    public static AddressCommitResult commitAddressConfig(AddressConfigInfo addressConfigInfo) {
        return getInteService().commitAddressConfig(addressConfigInfo);
    }

    /**
     * 获取登录可选的语言，有账套上下文时从缓存读取，否则从租户库读取
     *
     * @param currentAccount
     */
    public static List<Language> getAllLanguageForLogin(Account currentAccount) {
        RequestContext context = RequestContext.get();
        // For example, during a request bound to an account, the language list comes from the
        // enabled-language service; before an account is in context, such as at login, the tenant
        // database of the given account is read instead.
        if (context != null && StringUtils.isNotEmpty(context.getAccountId())) {
            return getAllLanguageForLoginByCache();
        }
        return getAllLanguageForLoginByDb(currentAccount);
    }

    /**
     * 获取登录可选的语言，从启用语种中读取
     */
    public static List<Language> getAllLanguageForLoginByCache() {
        // The initial capacity only sizes the list and does not cap how many languages it can
        // hold.
        List<Language> returnList = new ArrayList<>(8);

        try {
            List<EnabledLang> langList = getEnabledLang();
            // Name, number and default flag are copied one-to-one from each enabled language, in
            // the order the service returns them.
            for (EnabledLang enabledLang : langList) {
                Language language = new Language();
                language.setName(enabledLang.getName());
                language.setNumber(enabledLang.getNumber());
                language.setDefault(enabledLang.getIsDefault());
                returnList.add(language);
            }
            // 默认返回简体中文
            if (returnList.size() <= 0) {
                // An empty enabled-language list still yields one selectable language, zh_CN,
                // marked as the default.
                Language language = new Language();
                language.setName("简体中文");
                language.setNumber("zh_CN");
                language.setDefault(true);
                returnList.add(language);
            }
        } catch (Exception e) {
            logger.error(e);
            // Clearing drops any entries added before the failure, so the result is exactly the
            // single zh_CN default.
            returnList.clear();
            // 异常默认返回简体中文
            Language language = new Language();
            language.setName("简体中文");
            language.setNumber("zh_CN");
            language.setDefault(true);
            returnList.add(language);

        }
        return returnList;
    }

    /**
     * 获取登录可选的语言，从租户库的启用语种表中读取
     */
    public static List<Language> getAllLanguageForLoginByDb(Account currentAccount) {
        List<Language> returnList = new ArrayList<>(8);
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // 查询租户库中启用的语言，并关联语种表取语种的名称与编码
            Properties dataBaseProperties = AccountUtils.getTenantDBInfo(currentAccount);
            // A missing tenant database configuration raises an exception that the catch below
            // turns into the zh_CN fallback, so this method never reports it to the caller.
            if (dataBaseProperties == null) {
                throw new KDException(BosErrorCode.configNotFound, ResManager.loadKDString("getAllLanguageForLogin报错", "InteServiceHelper_0", "bos-servicehelper"));
            }
            // The connection, statement and result set opened from here on are released in the
            // finally block, whether or not the query succeeds.
            conn = MCDBUtil.getConnection(currentAccount, dataBaseProperties);
            // The left join keeps enabled rows that have no matching language row; for those,
            // langNumber and langName come back null. The query keeps only rows whose enabled flag
            // is the string '1'.
            String sql = "select t.fnumber,t.fisdefault,t.fname, l.fnumber AS langNumber,l.fname AS langName " +
                    "from T_INT_EnabledLanguagenew t " +
                    "left join T_INT_LANGUAGE l on l.fid = t.fid " +
                    "where t.fenabledlang = '1' ";
            stmt = conn.prepareStatement(sql);
            rs = stmt.executeQuery();
            while (rs.next()) {
                String number = rs.getString("fnumber");
                String name = rs.getString("fname");
                String langNumber = rs.getString("langNumber");
                String langName = rs.getString("langName");

                // 名称和编码优先取语种表中的值
                if (StringUtils.isNotEmpty(name) || StringUtils.isNotEmpty(langName)) {
                    Language language = new Language();
                    // Example: name "English" with a null langName gives "English", and a langName
                    // present overrides name. A row where both names are empty is skipped
                    // entirely.
                    language.setName(StringUtils.isNotEmpty(langName) ? langName : name);
                    language.setNumber(StringUtils.isNotEmpty(langNumber) ? langNumber : number);
                    // The default flag is true only when the column holds exactly "1"; any other
                    // value, including null, counts as not default.
                    language.setDefault("1".equals(rs.getString("fisdefault")));
                    returnList.add(language);
                }
            }
            // 默认返回简体中文
            if (returnList.size() <= 0) {
                Language language = new Language();
                language.setName("简体中文");
                language.setNumber("zh_CN");
                language.setDefault(true);
                returnList.add(language);
            }
        } catch (Exception e) {
            logger.error(e);
            // Any rows collected before the failure are discarded, so a partial database read is
            // never returned.
            returnList.clear();
            // 异常默认返回简体中文
            Language language = new Language();
            language.setName("简体中文");
            language.setNumber("zh_CN");
            language.setDefault(true);
            returnList.add(language);

        } finally {
            // Runs after both the normal path and the catch, closing whichever of the three
            // resources were opened.
            SQLUtils.cleanup(rs, stmt, conn);
        }
        return returnList;
    }


    /**
     * 基于工作日历，通过某个日期、时间间隔数、时间间隔类型、输出间隔类型，来计算下一个日期
     *
     * @param workingPlanId      工作日历id
     * @param date               起始时间
     * @param interval           时间间隔
     * @param intervalType       输入的时间间隔类型
     * @param outputIntervalType 输出的时间间隔类型
     * @return 计算结果
     */
    public static Map<String, Object> calculateDateByInterval(Long workingPlanId, Date date, Integer interval, Integer intervalType, Integer outputIntervalType) {
        // The result map and its keys are defined by the service; nothing is computed here.
        return getInteService().calculateDateByInterval(workingPlanId, date, interval, intervalType, outputIntervalType);
    }

    /**
     * 基于工作日历，通过起始日期和结束日期进行计算
     *
     * @param workingPlanId 工作日历id
     * @param startDate     起始时间
     * @param endDate       结束时间
     * @return 计算结果
     */
    public static Map<String, Object> calculateDateByStartAndEndDate(Long workingPlanId, Date startDate, Date endDate) {
        return getInteService().calculateDateByStartAndEndDate(workingPlanId, startDate, endDate);
    }

    /**
     * 根据国家id，获取国家的具体配置
     *
     * @param countryId 国家Id
     * @return 国家信息集合
     */
    public static Map<String, DynamicObject> getCountryConfiguration(Long countryId) {
        return getInteService().getCountryConfiguration(countryId);
    }

    /**
     * 根据国家id校验身份证号是否正确
     *
     * @param countryId  国家Id
     * @param identityNo 身份证号
     * @return 校验结果
     */

    public static Map<String, Object> validIdentityCardNo(Long countryId, String identityNo) {
        return getInteService().validIdentityCardNo(countryId, identityNo);
    }

    /**
     * 获取默认语言Number
     */
    public static String getDefaultLangNumber() {
        // zh_CN is returned when no enabled language is flagged as default, including when the
        // list is empty.
        String defaultLangNumber = "zh_CN";
        List<EnabledLang> enabledLangList = getInteService().getEnabledLang();
        for (EnabledLang enabledLang : enabledLangList) {
            // The cast unboxes the flag, so a language with a null default flag throws
            // NullPointerException; the first default in list order wins.
            if ((boolean) enabledLang.getIsDefault()) {
                defaultLangNumber = enabledLang.getNumber();
                break;
            }
        }
        return defaultLangNumber;
    }

    /**
     * 修改用户时区
     *
     * @param userId      用户id
     * @param timeZoneNum 时区编号
     * @return 修改结果
     */
    public static Map<String, Object> updateUserTimeZone(Long userId, String timeZoneNum) {
        return getInteService().updateUserTimeZone(userId, timeZoneNum);
    }




    /**
     * 获取需要重建元数据的语种列表
     * @return 语种列表
     */
    public static List<EnabledLang>  getRebuildMetaLang(){
        IInteService service = getInteService();
        // The list is returned exactly as the service provides it.
        return service.getRebuildMetaLang();
    }
}
