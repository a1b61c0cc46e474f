/*
 * Converts report filter items into QFilter conditions on a given property: base data selections
 * become an id list, and dates become month bounds. The enum has no constants, so it only holds
 * these static methods.
 */
package kd.taxc.tctsa.common.enums;

import java.util.Date;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

/** Turns report filter items into QFilters. */
public enum FilterItemEnum {
    ;

    /** {@code property in} the item's ids: those of a DynamicObjectCollection, or the list as it is. */
    public static QFilter collectionValueToQFilter(FilterItemInfo item, String property) {
        Object value = item.getValue();
        if (value instanceof DynamicObjectCollection) {
            // Selected base data arrives as a DynamicObjectCollection. Mapping it to ids lets the
            // in condition compare ids, so two selected orgs become [id1, id2]. Any other value,
            // such as a plain id list, passes through unchanged.
            value = ((DynamicObjectCollection) value).stream().map(o -> o.getLong("id")).collect(Collectors.toList());
        }
        return new QFilter(property, "in", value);
    }

    /** Compares with the first day of the item's month. */
    public static QFilter startDateValueToQFilter(FilterItemInfo item, String cp, String property) {
        // The value must be a Date. 2025-03-15 becomes 2025-03-01 00:00:00, so the whole starting
        // month is included.
        return new QFilter(property, cp, DateUtils.getFirstDateOfMonth((Date) item.getValue()));
    }

    /** Compares with the last day of the item's month. */
    public static QFilter endDateValueToQFilter(FilterItemInfo item, String cp, String property) {
        // 2025-03-15 becomes 2025-03-31 23:59:59, so the whole ending month is included.
        return new QFilter(property, cp, DateUtils.getLastDateOfMonth((Date) item.getValue()));
    }
}
