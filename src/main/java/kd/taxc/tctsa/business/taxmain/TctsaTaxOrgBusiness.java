/*
 * Builds a lookup from org and taxation system to taxpayer type, taken from the orgs' tax org
 * records under the CHN system.
 */
package kd.taxc.tctsa.business.taxmain;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;

public class TctsaTaxOrgBusiness {

    /** {@code "<org>_<taxationsys>"} to taxpayer type, of the CHN tax orgs among those orgs. */
    public static Map<String, String> getTaxOrgTaxpayerChina(List<Long> orgIds) {
        QFilter filter = new QFilter("org", "in", orgIds).and("taxationsys", "=", TaxationsysMappingEnum.CHN.getId());
        Map<String, String> result = new HashMap<>();
        for (DynamicObject taxOrg : QueryServiceHelper.query("bastax_taxcorg", "org,taxationsys,taxpayertype", filter.toArray())) {
            // For example, org 100 with taxationsys 1 gives "100_1". The filter fixes the system
            // to CHN, so every key ends in that id. A later row with the same key overwrites an
            // earlier one.
            result.put(taxOrg.getLong("org") + "_" + taxOrg.getLong("taxationsys"), taxOrg.getString("taxpayertype"));
        }
        return result;
    }
}
