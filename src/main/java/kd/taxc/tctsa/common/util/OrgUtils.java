/*
 * Keeps the orgs that have a tax org record, returned as orgid rows, optionally restricted by an
 * extra filter. One row comes back per matching record, so an org with records in several taxation
 * systems appears more than once.
 */
package kd.taxc.tctsa.common.util;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrgUtils {

    /** {@code orgid} of the tax orgs among those orgs, also holding the extra filter when given. */
    public static DynamicObjectCollection filterNonTaxPayerOrg(List<Long> orgIds, QFilter extra) {
        QFilter filter = new QFilter("org", "in", orgIds);
        return QueryServiceHelper.query("bastax_taxcorg", "org orgid", extra == null ? filter.toArray() : new QFilter[]{filter, extra});
    }
}
