/*
 * Queries tctsa_taxmain rows for a set of orgs, optionally narrowed to certain tax types.
 */
package kd.taxc.tctsa.business.taxmain;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TctsaTaxMainBusiness {

    /** {@code orgid,codename,number,name} of the tax main rows of those orgs, and of those tax types when any. */
    public static DynamicObjectCollection getTaxMainCollection(List<Long> orgIds, List<Long> taxTypeIds) {
        QFilter filter = new QFilter("org", "in", orgIds);
        // An empty tax type list removes the tax type restriction; it does not mean that no rows
        // are wanted.
        if (!taxTypeIds.isEmpty()) {
            filter.and("taxtype", "in", taxTypeIds);
        }
        // The org column comes back under the alias orgid.
        return QueryServiceHelper.query("tctsa_taxmain", "org orgid,codename,number,name", filter.toArray());
    }
}
