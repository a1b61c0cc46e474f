/*
 * Looks up tcvat_nsrxx declarations by org list, declaration type, tax limit and period, returning
 * the id and org of each match.
 */
package kd.taxc.bdtaxr.common.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

public class YbnsrServiceHelper {

    /** {@code id, org} of the tcvat_nsrxx declarations of those orgs, type, tax limit and exact period ({@code yyyy-MM-dd}). */
    public static List<DynamicObject> querySbbs(List<String> orgIds, String type, String taxlimit, String skssqq, String skssqz) {
        // Both period bounds are compared with =, so a declaration matches only when its period
        // starts and ends on exactly those dates; text that DateUtils.stringToDate cannot parse
        // throws IllegalArgumentException.
        QFilter filter = new QFilter("org", "in", orgIds).and("type", "=", type).and("taxlimit", "=", taxlimit)
                .and("skssqq", "=", DateUtils.stringToDate(skssqq)).and("skssqz", "=", DateUtils.stringToDate(skssqz));
        return QueryServiceHelper.query("tcvat_nsrxx", "id,org", filter.toArray());
    }
}
