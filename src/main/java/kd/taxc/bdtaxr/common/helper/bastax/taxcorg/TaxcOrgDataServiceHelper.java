/*
 * Fetches bastax_taxcorg tax org records by id and wraps the list in a TaxResult.
 */
package kd.taxc.bdtaxr.common.helper.bastax.taxcorg;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

public class TaxcOrgDataServiceHelper {

    /** The bastax_taxcorg rows with those ids; fields {@code id,org.name} when none are given. */
    public static TaxResult<List<DynamicObject>> queryTaxcOrgByIds(List<Long> ids, String selectFields) {
        // Only null falls back to the default fields; an empty string is passed on as it is.
        String fields = selectFields == null ? "id,org.name" : selectFields;
        return new TaxResult<>(QueryServiceHelper.query("bastax_taxcorg", fields, new QFilter("id", "in", ids).toArray()));
    }
}
