/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.inte.api;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.inte.api.address.AddressCommitResult;
import kd.bos.inte.api.address.AddressConfigInfo;

public interface IInteService {
    DynamicObject getSysTimezone();

    DynamicObject getUserTimezone(Long userID);

    DynamicObject getOrgTimezone(Long orgID);

    DynamicObject getBizOrgTimezone(Long orgID);

    Map<String, Object> getUserFormat(Long userID);

    String getDateFormat(Long userID);

    Map<String, String> getTimeFormat(Long userID);

    Map<String, String> getNumberFormat(Long userID, int precision);

    Map<String, String> getCurrencyFormat(Long userID);

    void saveUserTimezone(Long userID, DynamicObject timezone);

    void saveOrgTimezone(Long orgID, DynamicObject timezone);

    void saveOrgTimezone(Map<Long, DynamicObject> orgTimeZoneMap);

    Map<String, Object> getFormat(Long formatID);

    List<EnabledLang> getEnabledLang();

    List<EnabledLang> getMultiLangEnabledLang();

    EnabledLang getUserLang(Long userID);

    AddressCommitResult commitAddressInfo(Map<String, Object> addressInfo);

    AddressCommitResult commitAddressConfig(AddressConfigInfo addressConfigInfo);

    Map<String, Object> calculateDateByInterval(Long workingPlanId, Date date, Integer interval, Integer intervalType,
            Integer outputIntervalType);

    Map<String, Object> calculateDateByStartAndEndDate(Long workingPlanId, Date startDate, Date endDate);

    Map<String, DynamicObject> getCountryConfiguration(Long countryId);

    Map<String, Object> validIdentityCardNo(Long countryId, String identityNo);

    Map<String, Object> updateUserTimeZone(Long userId, String timeZoneNum);

    List<EnabledLang> getRebuildMetaLang();
}
