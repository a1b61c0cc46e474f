/*
 * Small report helpers: building a RowMeta from column descriptions, reading a filter value from a
 * report query parameter, and creating an empty data set with given columns.
 */
package kd.taxc.tctsa.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowMetaFactory;
import kd.bos.algo.input.CollectionInput;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.taxc.tctsa.common.entity.RowMetaMsgInfo;

public class BizCommonUtil {

    /** A row meta of the columns in the given order. */
    public static RowMeta createRowMeta(List<RowMetaMsgInfo> infos) {
        // Columns follow the list order, not their sort values, so sort the list first when sort
        // should decide the position.
        return RowMetaFactory.createRowMeta(infos.stream().map(RowMetaMsgInfo::getFieldKey).toArray(String[]::new),
                infos.stream().map(RowMetaMsgInfo::getDataType).toArray(DataType[]::new));
    }

    /** The value of the first filter item of that name, else null. */
    public static Object getCommonFilterValue(ReportQueryParam param, String key) {
        // An item that exists but holds null also gives null, because Optional.map drops a null
        // result.
        return param.getFilter().getFilterItems().stream().filter(item -> key.equals(item.getPropName()))
                .findFirst().map(FilterItemInfo::getValue).orElse(null);
    }

    /** A data set of those columns with no rows. */
    public static DataSet createEmptyRows(String[] fields, DataType[] types) {
        // The field and type arrays are paired by index.
        return Algo.create(BizCommonUtil.class.getName()).createDataSet(new CollectionInput(RowMetaFactory.createRowMeta(fields, types), new ArrayList<>()));
    }
}
