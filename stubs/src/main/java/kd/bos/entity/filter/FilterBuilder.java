/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.service.TimeService;

/** Turns a FilterCondition on an entity into QFilters; variable compares ask the time and user services. */
public class FilterBuilder {
    protected final MainEntityType entityType;
    protected final FilterCondition condition;
    protected TimeService timeService;
    protected IUserService userService;
    protected final List<QFilter> qFilters = new ArrayList<>();

    public FilterBuilder(MainEntityType entityType, FilterCondition condition) {
        this.entityType = entityType;
        this.condition = condition;
    }

    public void setTimeService(TimeService timeService) {
        this.timeService = timeService;
    }

    public void setUserService(IUserService userService) {
        this.userService = userService;
    }

    public void buildFilter() {
        qFilters.clear();
        containMainOrg = false;
        mainOrgNoLimit = false;
        for (FilterCondition.FilterRow row : condition.getFilterRow()) {
            if (row.getFieldName() != null && row.getFieldName().split("\\.")[0].equals(entityType.getMainOrg())) {
                containMainOrg = true;
                if (row.getValue() == null || row.getValue().isEmpty()) {
                    // a main-org row without values sets no limit
                    mainOrgNoLimit = true;
                    continue;
                }
            }
            qFilters.add(buildRow(row));
        }
    }

    /** All rows joined with "and" (built afresh, as QFilter.and changes its receiver); null when there is none. */
    public QFilter getQFilter() {
        QFilter result = null;
        for (FilterCondition.FilterRow row : condition.getFilterRow()) {
            result = result == null ? buildRow(row) : result.and(buildRow(row));
        }
        return result;
    }

    protected QFilter buildRow(FilterCondition.FilterRow row) {
        String field = row.getFieldName();
        if (field == null || field.trim().isEmpty()
            || entityType.getProperty(field.split("\\.")[0]) == null && !"id".equals(field)) {
            throw new KDBizException("Unknown filter field " + field + " on " + entityType.getName());
        }
        String cp = row.getCompareType();
        List<Object> values = row.getValue();
        switch (cp) {
            case "currentuser":
                return new QFilter(field, "=", userService.getCurrentUserId());
            case "mydept":
                return new QFilter(field, "in", userService.getUserDepartments(userService.getCurrentUserId()));
            case "today":
                Calendar c = Calendar.getInstance();
                c.setTime(timeService.now());
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                Date start = c.getTime();
                c.add(Calendar.DAY_OF_MONTH, 1);
                return new QFilter(field, ">=", start).and(new QFilter(field, "<", c.getTime()));
            case "in":
            case "not in":
                return new QFilter(field, cp, values);
            default:
                return new QFilter(field, cp, values.isEmpty() ? null : values.get(0));
        }
    }

    // Members the filter-scheme helper calls.
    protected boolean listFilter;
    protected boolean containMainOrg;
    protected boolean mainOrgNoLimit;

    /** listFilter: the conditions come from a list's filter scheme (kept; it changes nothing here). */
    public FilterBuilder(MainEntityType entityType, FilterCondition condition, boolean listFilter) {
        this(entityType, condition);
        this.listFilter = listFilter;
    }

    /**
     * Adds a condition row. The stand-in joins all rows with "and", so brackets and the row's logic are not kept.
     */
    public void addFilterField(String fieldName, String compareType, String leftBracket, String rightBracket,
            List<Object> value, String logic) {
        condition.getFilterRow().add(new FilterCondition.FilterRow(fieldName, compareType,
                value == null ? new ArrayList<>() : value));
    }

    /** The filters buildFilter made, one a row. */
    public List<QFilter> getQFilters() {
        return qFilters;
    }

    /** Whether a row (seen by buildFilter) is on the entity's main org. */
    public boolean isContainMainOrg() {
        return containMainOrg;
    }

    /** Whether a main-org row (seen by buildFilter) had no values, so sets no limit. */
    public boolean isMainOrgNoLimit() {
        return mainOrgNoLimit;
    }
}
