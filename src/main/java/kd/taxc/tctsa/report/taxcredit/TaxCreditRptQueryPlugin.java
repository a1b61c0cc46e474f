/*
 * Builds an organization-level tax-credit report from one of two declaration sources, chosen by
 * the "sourcetype" filter value. query reads the report filters and calls queryDYSDSDataset or
 * queryQYSDSDataset. Each loader returns Object[] rows that addRow lays out in FIELDS order. query
 * then appends a total row, wraps everything in an Algo DataSet built from FIELDS and TYPES, and
 * hands it to OrgTreeReportDataHelper. Amounts are rounded to scale 2 with HALF_UP by
 * getBigDecimal or queryValue, and a missing cell counts as zero.
 */
package kd.taxc.tctsa.report.taxcredit;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Input;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowMetaFactory;
import kd.bos.algo.input.CollectionInput;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;
import kd.taxc.tctsa.common.helper.OrgTreeReportDataHelper;
import kd.taxc.tctsa.common.util.BizCommonUtil;
import kd.taxc.tctsa.common.util.StringUtil;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class TaxCreditRptQueryPlugin extends AbstractReportListDataPlugin {
    /**
     * Written to only by getBigDecimal, when a cell value cannot be parsed.
     */
    private static final Log logger = LogFactory.getLog(TaxCreditRptQueryPlugin.class);
    //构建列头信息(固定列头)
    private static final String[] FIELDS = {"orgcol", "prefiveyear", "prefouryear", "prethreeyear", "pretwoyear", "preoneyear", "curyear", "xj", "bnsjdmse", "kjzyhnddmse", "dqnfsxdme", "issumline", "orgid"};
    //字段类型
    private static final DataType[] TYPES = {DataType.StringType, DataType.BigDecimalType, DataType.BigDecimalType, DataType.BigDecimalType, DataType.BigDecimalType, DataType.BigDecimalType, DataType.BigDecimalType, DataType.BigDecimalType, DataType.BigDecimalType, DataType.BigDecimalType, DataType.BigDecimalType, DataType.StringType, DataType.LongType};

    /**
     * Returns rows with the same columns in every case; when the orgs filter is empty or no rows
     * are found, the result is the empty dataset from createEmptyRows with FIELDS and TYPES.
     */
    @Override
    public DataSet query(ReportQueryParam queryParam, Object selectedObj) {
        // The param returned here replaces the incoming one, so every later filter read sees the
        // org tree expansion done by the helper.
        queryParam = OrgTreeReportDataHelper.queryOrgTree(queryParam);

        //orgs不空
        List<FilterItemInfo> itemInfos = queryParam.getFilter().getFilterItems();
        // Only an "orgs" filter item that exists and holds a non-empty list reaches the data
        // queries; anything else falls through to the else branch.
        List<FilterItemInfo> orgs = itemInfos.stream().filter(item -> "orgs".equals(item.getPropName())).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(orgs) && !CollectionUtils.isEmpty((List<Long>) orgs.get(0).getValue())) {
            String sourceType = (String) BizCommonUtil.getCommonFilterValue(queryParam, "sourcetype");
            String ztType = (String) BizCommonUtil.getCommonFilterValue(queryParam, "zt_type");

            Date startDate = (Date) BizCommonUtil.getCommonFilterValue(queryParam, "startdate");
            Date endDate = (Date) BizCommonUtil.getCommonFilterValue(queryParam, "enddate");
            // These ids feed both the loader query and the org tree grouping at the end.
            List<Long> orgIds = (List<Long>) BizCommonUtil.getCommonFilterValue(queryParam, "orgs");

            //list集合(也就是报表dataset)
            List<Object[]> result = new ArrayList<>(8);

            //根据切换数据来源获取数据
            if ("dysds".equals(sourceType)) {
                // ztType is passed on as the templatetype condition of the declaration query.
                result = queryDYSDSDataset(orgIds, startDate, endDate, ztType);
            } else if ("qysds".equals(sourceType)) {
                // Any sourcetype other than "dysds" or "qysds" leaves result empty, which gives
                // the empty dataset below.
                result = queryQYSDSDataset(orgIds, startDate, endDate);
            }

            //无数据时返回空数据集
            if (result.isEmpty()) {
                // Returning here means a total row is never built for an empty result.
                return BizCommonUtil.createEmptyRows(FIELDS, TYPES);
            }

            //构造合计行
            List<Object> sumline = new ArrayList<>(12);
            // The list is filled with one null per column so that set(index, ...) below works; set
            // on an empty list would throw IndexOutOfBoundsException. The capacity of 12 is only a
            // hint, since FIELDS has 13 columns.
            for (int i = 0; i < FIELDS.length; i++) {
                sumline.add(null);
            }

            // Column 0 (orgcol) holds the localized total label; column 12 (orgid) stays null on
            // this row.
            sumline.set(0, ResManager.loadKDString("合计", "TaxCreditRptQueryPlugin_0", "taxc-tctsa-report"));
            // FIELDS.length - 2 is index 11, the issumline column, which marks this row as the
            // total.
            sumline.set(FIELDS.length - 2, "1");

            //合计行各金额列求和
            for (int i = 1; i < FIELDS.length - 2; i++) {
                // i runs from 1 to 10, which covers exactly the amount columns from prefiveyear to
                // dqnfsxdme. For example, curyear values of 100.00 and 50.50 in two rows give a
                // total of 150.50.
                BigDecimal sum = BigDecimal.ZERO;
                for (Object[] objects : result) {
                    // Each cell is turned into a String and parsed again, so every value must be
                    // numeric text. addRow always puts BigDecimal values in these columns.
                    sum = sum.add(new BigDecimal(String.valueOf(objects[i])));
                }
                sumline.set(i, sum);
            }

            if (!result.isEmpty()) {
                result.add(sumline.toArray(new Object[0]));
            }

            //表格敷颜色用
            Map<String, Object> colorTotal = new HashMap<>(8);
            // Matches the "1" set in the total row's issumline column, so the helper can pick that
            // row out for coloring.
            colorTotal.put("issumline", "1");
            String showtype = (String) queryParam.getCustomParam().get("showtype");//自定义参数
            Boolean showFlag = (Boolean) queryParam.getCustomParam().get("showFlag");

            // The row meta uses the same FIELDS and TYPES, so each Object[] must keep that column
            // order and types.
            RowMeta rowMeta = RowMetaFactory.createRowMeta(FIELDS, TYPES);
            Input inputs = new CollectionInput(rowMeta, result);
            // The current time in milliseconds makes the Algo name differ between calls.
            DataSet dataSet = Algo.create(getClass().getName() + System.currentTimeMillis()).createDataSet(inputs);
            // The listed columns are the ten amount columns, the same range summed into the total
            // row; orgcol, issumline and orgid are left out.
            return OrgTreeReportDataHelper.getOrgDataSet(showFlag, colorTotal, Arrays.asList("prefiveyear,prefouryear,prethreeyear,pretwoyear,preoneyear,curyear,xj,bnsjdmse,kjzyhnddmse,dqnfsxdme".split(",")), orgIds, showtype, getClass().getName(), dataSet);
        } else {
            return BizCommonUtil.createEmptyRows(FIELDS, TYPES);
        }
    }

    /**
     * 地方所得税获取数据
     *
     * @param orgIds
     * @param startDate
     * @param endDate
     * @param type
     * @return
     */
    private List<Object[]> queryDYSDSDataset(List<Long> orgIds, Date startDate, Date endDate, String type) {
        // Keeps declarations with billstatus B or C, the CHN tax system and the requested template
        // type, whose period end equals endDate.
        QFilter qFilter = new QFilter("org", "in", orgIds)
                .and("skssqz", "=", endDate)
                .and("billstatus", "in", Arrays.asList("B", "C"))
                .and("taxsystem", "=", TaxationsysMappingEnum.CHN.getId())
                .and("templatetype", "=", type);
        // isadjustperiod must be true when start and end dates are equal and false otherwise. For
        // example, a single-day range matches only adjustment-period declarations.
        qFilter.and("isadjustperiod", "=", startDate.compareTo(endDate) == 0);
        List<Object[]> result = new ArrayList<>(12);

        //获取申报主表信息
        DynamicObjectCollection declareMainTsd = QueryServiceHelper.query(MultiTableEnum.TSD001.getDeclareMainTable(), "id,org.id orgid,org.name orgname,org.number orgnumber", qFilter.toArray());

        //组织和名称的Map用于后续关联
        Map<Long, String> nameMap = declareMainTsd.stream().collect(Collectors.toMap(o -> o.getLong("orgid"), o -> o.getString("orgname"), (key1, key2) -> key1));

        //查询表单字段行列标识对应的key
        List<String> keys = Arrays.asList("preyear5#kzbndmdje",
                "preyear4#kzbndmdje",
                "preyear3#kzbndmdje",
                "preyear2#kzbndmdje",
                "preyear1#kzbndmdje",
                "curyear#kzbndmdje",
                "bnsjdm_hj#bnsjdmdgndse",
                "kjzyhnddmdse_hj#kjzyhnddmdse",
                "preyear5#bnsjdmdgndse");

        //如果有申报主表数据，就处理数据
        if (CollectionUtils.isNotEmpty(declareMainTsd)) {
            //申报主表id
            List<Long> ids = declareMainTsd.stream().map(m -> m.getLong("id")).collect(Collectors.toList());

            QFilter idFilter = new QFilter("id", "in", ids);
            // The same declaration ids are queried again as a DataSet so they can be joined with
            // the detail rows.
            DataSet mainTsdDataSet = QueryServiceHelper.queryDataSet(String.valueOf(System.currentTimeMillis()), "tpo_declare_main_tsd", "id,org.id orgid,org.name orgname,org.number orgnumber", idFilter.toArray(), null);

            // Detail rows point to the main declaration through entryid, so the main ids are used
            // as entryid values.
            List<Long> entryids = declareMainTsd.stream().map(m -> m.getLong("id")).distinct().collect(Collectors.toList());

            // Only the nine cells listed in keys are fetched.
            QFilter entryidQ = new QFilter("entryid", "in", entryids).and("cellnumber", "in", keys);
            DataSet mainTsdDetailSet = QueryServiceHelper.queryDataSet(String.valueOf(System.currentTimeMillis()), "tpo_declare_detail_tsd", "entryid,cellnumber,dynrowno,index,valuetype,value", entryidQ.toArray(), "cellnumber asc");

            //关联主表与明细两个dataSet
            DataSet joinDataSet = mainTsdDataSet.leftJoin(mainTsdDetailSet).on("id", "entryid").select(new String[]{"id", "orgid", "orgname", "orgnumber"}, new String[]{"cellnumber", "dynrowno", "index", "value"}).finish();

            //处理封装数据
            LinkedHashMap<Long, Map<String, BigDecimal>> dataMap = new LinkedHashMap<>(8);

            // Because of the left join, a declaration with no matching detail row still yields a
            // row, with a null cellnumber.
            for (Row row : joinDataSet) {
                Long orgid = row.getLong("orgid");
                String cellnumber = row.getString("cellnumber");
                String value = row.getString("value");
                // getOrDefault returns a new map that is not stored, so it is put into dataMap
                // while empty. The LinkedHashMap keeps orgs in the order of their first join row.
                Map<String, BigDecimal> map = dataMap.getOrDefault(orgid, new HashMap<>());
                if (MapUtils.isEmpty(map)) {
                    dataMap.put(orgid, map);
                }
                // A null cellnumber from the left join is skipped, so such an org still gets a
                // row, with all amounts zero. When one org has several declarations, a later value
                // for the same cell overwrites the earlier one.
                if (keys.contains(cellnumber)) {
                    map.put(cellnumber, getBigDecimal(value));
                }
            }
            // The joined DataSet is closed here, once its rows have been read.
            joinDataSet.close();

            /*
             * 以上，封装出orgId，key(历年kzbndmdje，bnsjdmdgndseAmt，kjzyhnddmdseAmt，preyear5BnsjdmdgndseAmt)对应的value的set集
             * 下面，获取value重新计算手动加入list集合
             */
            for (Map.Entry<Long, Map<String, BigDecimal>> entry : dataMap.entrySet()) {
                Long orgId = entry.getKey();
                // An org missing from nameMap gets an empty name in the orgcol column.
                String orgName = nameMap.getOrDefault(orgId, "");
                Map<String, BigDecimal> valueMap = entry.getValue();

                //不同年份的扣减金额
                BigDecimal preYear5Amt = valueMap.getOrDefault("preyear5#kzbndmdje", BigDecimal.ZERO);
                // Any cell missing from valueMap counts as zero, so the subtractions and the
                // addRow sum never meet null.
                BigDecimal preYear4Amt = valueMap.getOrDefault("preyear4#kzbndmdje", BigDecimal.ZERO);
                BigDecimal preYear3Amt = valueMap.getOrDefault("preyear3#kzbndmdje", BigDecimal.ZERO);
                BigDecimal preYear2Amt = valueMap.getOrDefault("preyear2#kzbndmdje", BigDecimal.ZERO);
                BigDecimal preYear1Amt = valueMap.getOrDefault("preyear1#kzbndmdje", BigDecimal.ZERO);
                BigDecimal curYearAmt = valueMap.getOrDefault("curyear#kzbndmdje", BigDecimal.ZERO);

                //本年实际抵免的各年度税额合计
                BigDecimal bnsjdmdgndseAmt = valueMap.getOrDefault("bnsjdm_hj#bnsjdmdgndse", BigDecimal.ZERO);
                //可结转以后年度抵免的税额合计
                BigDecimal kjzyhnddmdseAmt = valueMap.getOrDefault("kjzyhnddmdse_hj#kjzyhnddmdse", BigDecimal.ZERO);

                //前五年度本年实际抵免的税额
                BigDecimal preyear5BnsjdmdgndseAmt = valueMap.getOrDefault("preyear5#bnsjdmdgndse", BigDecimal.ZERO);
                //当前年份剩余抵免额
                BigDecimal dqnfsxdmeAmt = preYear5Amt.subtract(preyear5BnsjdmdgndseAmt);

                //非合计行
                addRow(result, orgId, orgName, preYear5Amt, preYear4Amt, preYear3Amt, preYear2Amt, preYear1Amt, curYearAmt, bnsjdmdgndseAmt, kjzyhnddmdseAmt, dqnfsxdmeAmt, "0");

            }
        }
        // Empty when no declaration matched the filter, which makes query return the empty
        // dataset.
        return result;
    }

    /**
     * 添加一行数据
     *
     * @param result
     * @param orgId
     * @param orgName
     * @param preYear5Amt
     * @param preYear4Amt
     * @param preYear3Amt
     * @param preYear2Amt
     * @param preYear1Amt
     * @param curYearAmt
     * @param bnsjdmdgndseAmt
     * @param kjzyhnddmdseAmt
     * @param dqnfsxdmeAmt
     * @param issumline
     */
    private void addRow(Collection<Object[]> result, Long orgId, String orgName, BigDecimal preYear5Amt, BigDecimal preYear4Amt, BigDecimal preYear3Amt, BigDecimal preYear2Amt, BigDecimal preYear1Amt, BigDecimal curYearAmt, BigDecimal bnsjdmdgndseAmt, BigDecimal kjzyhnddmdseAmt, BigDecimal dqnfsxdmeAmt, String issumline) {
        // Builds one row in FIELDS order. Column 11 carries the issumline flag and column 12 the
        // org id, which stay positional for the DataSet built in query.
        List<Object> rowData = new ArrayList<>(8);

        rowData.add(0, orgName);
        rowData.add(1, preYear5Amt);
        rowData.add(2, preYear4Amt);
        rowData.add(3, preYear3Amt);
        rowData.add(4, preYear2Amt);
        rowData.add(5, preYear1Amt);
        rowData.add(6, curYearAmt);
        // The xj column is the sum of the six yearly amounts. For example, 10 + 20 + 0 + 0 + 5 +
        // 15 gives 50.
        rowData.add(7, preYear5Amt.add(preYear4Amt).add(preYear3Amt).add(preYear2Amt).add(preYear1Amt).add(curYearAmt));
        rowData.add(8, bnsjdmdgndseAmt);
        rowData.add(9, kjzyhnddmdseAmt);
        rowData.add(10, dqnfsxdmeAmt);
        rowData.add(11, issumline);
        rowData.add(12, orgId);

        result.add(rowData.toArray(new Object[0]));
    }


    /**
     * An empty value gives zero, and other values are rounded to 2 decimals with HALF_UP, so
     * "12.345" becomes 12.35. Text that cannot be parsed is logged and also gives zero.
     */
    public BigDecimal getBigDecimal(String cellValue) {
        BigDecimal result = BigDecimal.ZERO;
        if (StringUtil.isEmpty(cellValue)) {
            return result;
        } else {
            try {
                result = new BigDecimal(cellValue).setScale(2, RoundingMode.HALF_UP);
            } catch (Exception e) {
                logger.error("getBigDecimal error", e);
            }
        }
        return result;
    }

    /**
     * 获取企业所得税数据
     *
     * @param orgIds
     * @param startDate
     * @param endDate
     * @return
     */
    private List<Object[]> queryQYSDSDataset(List<Long> orgIds, Date startDate, Date endDate) {
        List<Object[]> result = new ArrayList<>(12);
        // Unlike the other loader, this one requires both the period start and the period end to
        // match exactly, and only type "qysdsnb".
        QFilter qFilter = new QFilter("org", "in", orgIds)
                .and("skssqq", "=", startDate)
                .and("skssqz", "=", endDate)
                .and("billstatus", "in", Arrays.asList("B", "C"))
                .and("type", "=", "qysdsnb");
        // The ids are read as strings because they are matched against the sbbid values of the
        // A107050 rows.
        DynamicObjectCollection declareMainList = QueryServiceHelper.query("tcvat_nsrxx", "id,org,skssqq,skssqz,org.name as orgname", qFilter.toArray());
        List<String> declareMainIds = declareMainList.stream().map(m -> m.getString("id")).collect(Collectors.toList());

        //查询A107050表的行数据
        DynamicObjectCollection a107050Rows = QueryServiceHelper.query("tccit_qysds_a107050",
                "sbbid,ewblxh,nd,bndmqynse,bnyxdmdzysbtze,bnkdmse,qwnddme,qsinddme,qsnddme,qenddme,qynddme,xj,bnsjdmdgndse,kjzyhnddmdse",
                new QFilter[]{new QFilter("sbbid", "in", declareMainIds)});
        // Groups the A107050 rows by declaration so that each declaration reads only its own rows.
        Map<String, List<DynamicObject>> listMap = a107050Rows.stream().collect(Collectors.groupingBy(m -> m.getString("sbbid")));

        // Produces one report row per declaration, so an org with several matching declarations
        // appears more than once.
        for (DynamicObject declareMain : declareMainList) {
            String sbbid = declareMain.getString("id");
            String orgName = declareMain.getString("orgname");
            // A declaration with no A107050 rows gets zero for every amount.
            List<DynamicObject> rows = listMap.getOrDefault(sbbid, new ArrayList<>(8));

            // The rows with ewblxh "1" to "6" fill prefiveyear through curyear, each taken as
            // bnkdmse minus xj. For example, bnkdmse 100.00 and xj 30.00 give 70.00.
            BigDecimal preYear5Amt = queryValue("1", "bnkdmse", rows).subtract(queryValue("1", "xj", rows));
            BigDecimal preYear4Amt = queryValue("2", "bnkdmse", rows).subtract(queryValue("2", "xj", rows));
            BigDecimal preYear3Amt = queryValue("3", "bnkdmse", rows).subtract(queryValue("3", "xj", rows));
            BigDecimal preYear2Amt = queryValue("4", "bnkdmse", rows).subtract(queryValue("4", "xj", rows));
            BigDecimal preYear1Amt = queryValue("5", "bnkdmse", rows).subtract(queryValue("5", "xj", rows));
            BigDecimal curYearAmt = queryValue("6", "bnkdmse", rows).subtract(queryValue("6", "xj", rows));

            // The row totals come from ewblxh "7" for bnsjdmdgndse and "8" for kjzyhnddmdse.
            BigDecimal bnsjdmdgndseAmt = queryValue("7", "bnsjdmdgndse", rows);
            BigDecimal kjzyhnddmdseAmt = queryValue("8", "kjzyhnddmdse", rows);
            // As in the other loader, dqnfsxdme is the first-row amount minus that row's
            // bnsjdmdgndse. For example, 70.00 - 20.00 gives 50.00.
            BigDecimal dqnfsxdmeAmt = preYear5Amt.subtract(queryValue("1", "bnsjdmdgndse", rows));

            addRow(result, declareMain.getLong("org"), orgName, preYear5Amt, preYear4Amt, preYear3Amt, preYear2Amt, preYear1Amt, curYearAmt, bnsjdmdgndseAmt, kjzyhnddmdseAmt, dqnfsxdmeAmt, "0");
        }
        return result;
    }

    /**
     * Returns the named column from the first row whose ewblxh equals the given value, rounded to
     * scale 2 with HALF_UP, or zero when no row matches.
     */
    private BigDecimal queryValue(String ewblxh, String key, List<DynamicObject> rows) {
        for (DynamicObject row : rows) {
            String localEwblxh = row.getString("ewblxh");
            if (ewblxh.equals(localEwblxh)) {
                return row.getBigDecimal(key).setScale(2, RoundingMode.HALF_UP);
            }
        }
        return BigDecimal.ZERO;
    }
}
