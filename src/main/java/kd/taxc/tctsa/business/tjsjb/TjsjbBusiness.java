/*
 * Reads tctsa_tjsjb statistics rows under filters built by the caller, with org and tax office
 * names and the entry amount sjsj aliased to flat column names.
 */
package kd.taxc.tctsa.business.tjsjb;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TjsjbBusiness {

    /** The tax and fee statistics rows under the filters. */
    public static List<DynamicObject> getTaxesAndFeesStatistics(List<QFilter> filters) {
        return QueryServiceHelper.query("tctsa_tjsjb", "id,org,org.name orgname,taxoffice.name taxofficename,taxtype,bqybtse,entryentity.sjsj sjsj",
                filters.toArray(new QFilter[0]));
    }
}
