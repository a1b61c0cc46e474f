/*
 * Builds a report that totals tax and fee amounts for each organization and tax authority, with
 * one column per tax type, and can add same-period-last-year amounts and growth rates. query reads
 * the filter and returns an empty data set when no organizations are chosen. Otherwise it calls
 * initData before filterInfoTransToQFilter, because the date properties picked there depend on the
 * period type that initData stores. getDataResult looks up the organizations' main records and
 * queries current-period statistics, plus, when asked, the same query with dates moved back one
 * year. It turns each record into a map and folds the maps into one row per organization and
 * authority, followed by a total row. The fields periodType, isShowLastYear and taxTypeIds are set
 * on each query and read by the helpers after it.
 */
package kd.taxc.tctsa.report.taxanalysis;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.RowMeta;
import kd.bos.algo.input.CollectionInput;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.tctsa.business.taxmain.TctsaTaxMainBusiness;
import kd.taxc.tctsa.business.taxmain.TctsaTaxOrgBusiness;
import kd.taxc.tctsa.business.tjsjb.TjsjbBusiness;
import kd.taxc.tctsa.common.entity.RowMetaMsgInfo;
import kd.taxc.tctsa.common.enums.FilterItemEnum;
import kd.taxc.tctsa.common.enums.TaxTypeReportIdEnum;
import kd.taxc.tctsa.common.enums.TaxanalysisColEnum;
import kd.taxc.tctsa.common.helper.OrgTreeReportDataHelper;
import kd.taxc.tctsa.common.util.BigDecimalUtil;
import kd.taxc.tctsa.common.util.BizCommonUtil;
import kd.taxc.tctsa.common.util.EmptyCheckUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 主题：税负分析
 * 报表：各税种合计统计表
 */
public class TaxAndFeeStatisticsRptQueryPlugin extends AbstractReportListDataPlugin {
    /**
     * 申报期限
     */
    private String periodType;
    /**
     * 是否显示同期
     */
    private Boolean isShowLastYear;
    /**
     * 各税种
     */
    private List<Long> taxTypeIds;

    /**
     * Returns the report data set. The org-tree helper first rewrites the query parameter, and the
     * organization filter read from the result decides whether any data is fetched.
     */
    @Override
    public DataSet query(ReportQueryParam queryParam, Object selectedObj) {
        // 组织单独展示值
        queryParam = OrgTreeReportDataHelper.queryOrgTree(queryParam);
        List<FilterItemInfo> itemInfos = queryParam.getFilter().getFilterItems();
        // Only the first 'orgs' item is used later, and its value is treated as a list of strings.
        List<FilterItemInfo> orgs = itemInfos.stream().filter(item -> "orgs".equals(item.getPropName())).collect(Collectors.toList());
        // Column metadata is built first so that the empty result below has the same columns as a
        // filled one.
        List<RowMetaMsgInfo> rowMetaMsgInfoList = getRowMetaMsgInfoList();
        // 过滤查询条件为空
        if (CollectionUtils.isEmpty(orgs) || CollectionUtils.isEmpty((List<String>) orgs.get(0).getValue())) {
            // With no organization chosen, the report returns the full column layout with no rows,
            // not even a total row, under an algorithm name that ends in "empty".
            Collection<Object[]> coll = new ArrayList<>();
            RowMeta rowMeta = BizCommonUtil.createRowMeta(rowMetaMsgInfoList);
            CollectionInput inputs = new CollectionInput(rowMeta, coll);
            return Algo.create(this.getClass().getName()+"empty").createDataSet(inputs);
        }
        // initData must run before filterInfoTransToQFilter, because getDateQFilterProperty reads
        // the periodType that initData sets.
        FilterInfo filterInfo = queryParam.getFilter();
        // 初始化参数
        this.initData(filterInfo);
        // 获取查询条件
        List<QFilter> filters = this.filterInfoTransToQFilter(filterInfo);
        // 设置无数据的空列不隐藏
        setReportEmptyColumnHide(queryParam);
        // 获取报表结果
        DataSet dataset = getDataResult(rowMetaMsgInfoList, filters);
        // The first 'showtype' item's value is passed to the tree helper below as a string.
        List<FilterItemInfo> showtype = itemInfos.stream().filter(item -> "showtype".equals(item.getPropName())).collect(Collectors.toList());
        // Small option map handed to the tree helper together with the fixed list of amount column
        // names below.
        Map<String, Object> colorTotal = new HashMap<>(8);
        //合计行展示在最后一行
        colorTotal.put("issumline", "1");
        // showFlag stays false when there is no 'showFlag' item; otherwise the first item's value
        // is cast to Boolean.
        List<FilterItemInfo> showFlagList = itemInfos.stream().filter(item -> "showFlag".equals(item.getPropName())).collect(Collectors.toList());
        Boolean showFlag = false;
        if (!CollectionUtils.isEmpty(showFlagList)) {
            showFlag = (Boolean) showFlagList.get(0).getValue();
        }
        //结果树形展示
        return OrgTreeReportDataHelper.getOrgDataSet(showFlag, colorTotal, Arrays.asList("bq_zzs,sntq_zzs,bq_xfs,sntq_xfs,bq_qysds,sntq_qysds,bq_grsds,sntq_grsds,bq_zys,sntq_zys,bq_cswhjsf,sntq_cswhjsf,bq_fcs,sntq_fcs,bq_yhs,sntq_yhs,bq_cztdsys,sntq_cztdsys,bq_tdzzs,sntq_tdzzs,bq_ccsys,sntq_ccsys,bq_cpds,sntq_cpds,bq_clgzs,sntq_clgzs,bq_gs,sntq_gs,bq_gdzys,sntq_gdzys,bq_qs,sntq_qs,bq_yys,sntq_yys,bq_hbs,sntq_hbs,bq_jyffj,sntq_jyffj,bq_dfjyxffj,sntq_dfjyxffj,bq_fjsf,sntq_fjsf,bq_szys,sntq_szys,bq_gfjf,sntq_gfjf,bq_dfsljsjj,sntq_dfsljsjj,bq_zcljclf,sntq_zcljclf,bq_whsyjsf,sntq_whsyjsf,bq_gfcbj,sntq_gfcbj,bq_twfhf,sntq_twfhf,bq_cjrjybzj,sntq_cjrjybzj,subtotalcol".split(",")), (List<String>) orgs.get(0).getValue(), showtype.get(0).getValue().toString(), this.getClass().getName(), dataset);
    }

    /**
     * 初始化参数
     *
     * @param filterInfo
     */
    public void initData(FilterInfo filterInfo) {
        // 获取申报期限
        FilterItemInfo periodTypeFilterItem = filterInfo.getFilterItems().stream().filter(p -> "periodtype".equalsIgnoreCase(p.getPropName())).findFirst().orElse(null);
        // periodType is the 'periodtype' value with every comma removed and then trimmed, or an
        // empty string when the item is absent. The value "2" switches both the date properties
        // and the amount field used later; any other value uses the entry date and the sjsj
        // amount.
        if (periodTypeFilterItem == null) {
            periodType = "";
        } else {
            periodType = periodTypeFilterItem.getValue().toString().replaceAll(",", "").trim();
        }
        // 获取是否显示同期
        FilterItemInfo isShowFilterItem = filterInfo.getFilterItems().stream().filter(p -> "isshow".equalsIgnoreCase(p.getPropName())).findFirst().orElse(null);
        if (isShowFilterItem == null) {
            // isShowLastYear defaults to false. When it is true, getDataResult runs a second query
            // one year earlier and setDataSetRowValue fills the comparison and growth columns.
            isShowLastYear = false;
        } else {
            isShowLastYear = (Boolean) isShowFilterItem.getValue();
        }
        // 获取税种Ids
        FilterItemInfo taxTypeFilterItem = filterInfo.getFilterItems().stream().filter(p -> "taxtype".equalsIgnoreCase(p.getPropName())).findFirst().orElse(null);
        // Accepts either a collection of selected objects, taking their 'id' values, or a plain
        // list; anything else gives an empty list. With an empty list, setDataSetRowValue skips
        // every tax type, so detail rows keep only a zero subtotal.
        if (taxTypeFilterItem == null) {
            taxTypeIds = new ArrayList<>(0);
        } else if (taxTypeFilterItem.getValue() instanceof DynamicObjectCollection) {
            taxTypeIds = ((DynamicObjectCollection) taxTypeFilterItem.getValue()).stream().map(p -> p.getLong("id")).collect(Collectors.toList());
        } else if (taxTypeFilterItem.getValue() instanceof List) {
            taxTypeIds = (List<Long>) taxTypeFilterItem.getValue();
        } else {
            taxTypeIds = new ArrayList<>(0);
        }
    }

    /**
     * <p>
     * 按照顺序获取各列列头信息
     * </p>
     *
     * @return {@link RowMetaMsgInfo}
     */
    public List<RowMetaMsgInfo> getRowMetaMsgInfoList() {
        // Columns are ordered by each enum entry's sort value, not by declaration order. Row
        // arrays built later index columns by position, so they rely on this order.
        return Arrays.stream(TaxanalysisColEnum.values()).map(TaxanalysisColEnum::getRowMetaMsgInfo).sorted(Comparator.comparing(RowMetaMsgInfo::getSort)).collect(Collectors.toList());
    }

    /**
     * 将过滤条件转换成QFilter
     *
     * @param filterInfo
     * @return
     */
    public List<QFilter> filterInfoTransToQFilter(FilterInfo filterInfo) {
        // Each recognised filter item becomes one QFilter, and unknown property names are ignored.
        // 'orgs' is renamed to 'org', the property that getTaxMainCollection and
        // getStatisticTaxTableData look for.
        List<QFilter> filters = new ArrayList<>(5);
        for (FilterItemInfo filterItem : filterInfo.getFilterItems()) {
            switch (filterItem.getPropName()) {
                case "orgs":
                    filters.add(FilterItemEnum.collectionValueToQFilter(filterItem, "org"));
                    break;
                case "taxtype":
                    filters.add(FilterItemEnum.collectionValueToQFilter(filterItem, filterItem.getPropName()));
                    break;
                case "ids":
                    filters.add(FilterItemEnum.collectionValueToQFilter(filterItem, "id"));
                    break;
                // For the start date with periodType "2", the filter becomes skssqq >= start date;
                // for any other period type it becomes entryentity.djtjkdate >= start date.
                case "startdate": {
                    String dateQFilterProperty = getDateQFilterProperty(">=");
                    filters.add(FilterItemEnum.startDateValueToQFilter(filterItem, ">=", dateQFilterProperty));
                    break;
                }
                // For the end date, "<=" is applied to skssqz when the period type is "2" and to
                // the entry date otherwise.
                case "enddate": {
                    String dateQFilterProperty = getDateQFilterProperty("<=");
                    filters.add(FilterItemEnum.endDateValueToQFilter(filterItem, "<=", dateQFilterProperty));
                    break;
                }
                case "levytype":
                    // A comma-separated string such as "1,,3" becomes the list ["1", "3"] once
                    // empty pieces are dropped. An empty or null string adds no filter.
                    String value = (String) filterItem.getValue();
                    if (StringUtils.isNotEmpty(value)) {
                        List<String> collect = Arrays.stream(value.split(",")).filter(v -> StringUtils.isNotEmpty(v)).collect(Collectors.toList());
                        filters.add(new QFilter("levytype", "in", collect));
                    }
                default:
                    break;
            }
        }
        return filters;
    }

    /**
     * 获取查询结果
     *
     * @param rowMetaMsgInfoList
     * @param filters
     * @return
     */
    public DataSet getDataResult(List<RowMetaMsgInfo> rowMetaMsgInfoList, List<QFilter> filters) {
        // 按照主组织分组数据
        DynamicObjectCollection taxMainCollection = getTaxMainCollection(filters);
        // Main records are grouped by 'orgid'. Only organizations with at least one main record
        // end up in orgIds, so the statistics query is limited to them.
        Map<Long, List<DynamicObject>> orgIdTaxMainMap = taxMainCollection.stream().collect(Collectors.groupingBy(p -> p.getLong("orgid")));
        List<Long> orgIds = orgIdTaxMainMap.keySet().stream().collect(Collectors.toList());
        // This call also replaces the org filter inside filters, so the year-earlier query below
        // inherits the narrowed organization list.
        List<DynamicObject> curYearDataCollection = getStatisticTaxTableData(filters, orgIds);
        // When the current period has no data, the result has no rows at all and the year-earlier
        // query is skipped.
        if (CollectionUtils.isEmpty(curYearDataCollection)) {
            return getDataSet(rowMetaMsgInfoList, new ArrayList<>(0));
        }
        // preYearDataCollection is null when comparison is off, and getMapListData turns that into
        // an empty list.
        List<DynamicObject> preYearDataCollection = isShowLastYear ? getPreYearData(filters, orgIds) : null;

        List<Map<String, Object>> curYearDataMapList = getMapListData(curYearDataCollection, orgIdTaxMainMap);
        List<Map<String, Object>> preYearDataMapList = getMapListData(preYearDataCollection, orgIdTaxMainMap);
        //收集每行数据
        List<Object[]> dataSetRows = new ArrayList<>(16);
        //收集合计行数据
        Object[] dataSetTotalRow = this.initDataSetRowData(null, null, null, null, null, true, rowMetaMsgInfoList.size());
        // Both periods are grouped by the numeric org id stored under 'orgidnew'; the 'orgid' key
        // holds the organization name.
        Map<Object, List<Map<String, Object>>> curYearOrgKeyMapData = curYearDataMapList.stream().collect(Collectors.groupingBy(k -> k.get("orgidnew")));
        Map<Object, List<Map<String, Object>>> preYearOrgKeyMapData = preYearDataMapList.stream().collect(Collectors.groupingBy(k -> k.get("orgidnew")));
        // Taxpayer text is looked up with a key made of the org id followed by "_1".
        Map<String, String> taxOrgTaxpayerChina = TctsaTaxOrgBusiness.getTaxOrgTaxpayerChina(orgIds);
        // Rows come from current-period data only. An organization or authority that appears only
        // in the year-earlier data gets no row.
        for (Map.Entry<Object, List<Map<String, Object>>> curYearOrgKeyEntryData : curYearOrgKeyMapData.entrySet()) {
            // 当前年
            Map<Object, List<Map<String, Object>>> curYearAuthorityKeyMapData = curYearOrgKeyEntryData.getValue().stream().filter(p -> EmptyCheckUtils.isNotEmpty(p.get("authority"))).collect(Collectors.groupingBy(p -> p.get("authority")));
            // 同期
            Map<Object, List<Map<String, Object>>> preYearAuthorityKeyMapData = preYearOrgKeyMapData.getOrDefault(curYearOrgKeyEntryData.getKey(), new ArrayList<>(0)).stream().filter(p -> EmptyCheckUtils.isNotEmpty(p.get("authority"))).collect(Collectors.groupingBy(p -> p.get("authority")));

            // Records with an empty authority are left out of both groupings, so they add to no
            // row and not to the total. One row is made per organization and authority, and its
            // org name comes from that organization's first record.
            for (Map.Entry<Object, List<Map<String, Object>>> curYearAuthorityKeyEntryData : curYearAuthorityKeyMapData.entrySet()) {
                Object[] dataSetRow = this.initDataSetRowData(taxOrgTaxpayerChina.get(curYearOrgKeyEntryData.getKey() + "_1"), (Long) curYearOrgKeyEntryData.getKey(), curYearOrgKeyEntryData.getValue().get(0).get("orgid").toString(), curYearAuthorityKeyEntryData.getKey().toString(), curYearAuthorityKeyEntryData.getValue(), false, rowMetaMsgInfoList.size());

                // A missing year-earlier group becomes an empty list, which sums to zero.
                List<Map<String, Object>> preYearAuthorityKeyEntryDataValue = preYearAuthorityKeyMapData.getOrDefault(curYearAuthorityKeyEntryData.getKey(), new ArrayList<>(0));
                //行数据
                this.setDataSetRowValue(curYearAuthorityKeyEntryData.getValue(), preYearAuthorityKeyEntryDataValue, dataSetRow, dataSetTotalRow, rowMetaMsgInfoList.size());
                dataSetRows.add(dataSetRow);
            }
        }
        // The total row is appended after all the detail rows.
        dataSetRows.add(dataSetTotalRow);
        return getDataSet(rowMetaMsgInfoList, dataSetRows);
    }

    /**
     * 获取主组织表数据
     *
     * @param filters
     * @return
     */
    public DynamicObjectCollection getTaxMainCollection(List<QFilter> filters) {
        // 获取组织
        List<Long> orgIds = filters.stream().filter(p -> "org".equalsIgnoreCase(p.getProperty())).map(p -> (List<Long>) p.getValue()).findFirst().orElseGet(() -> new ArrayList<>(0));
        // 根据主组织id和税种id查询数据
        return TctsaTaxMainBusiness.getTaxMainCollection(orgIds, new ArrayList<>(0));
    }

    /**
     * 统计表数据
     *
     * @param filters
     * @param orgIds
     * @return
     */
    public List<DynamicObject> getStatisticTaxTableData(List<QFilter> filters, List<Long> orgIds) {
        // 根据组织id查询数据
        filters.removeIf(p -> p.getProperty().equalsIgnoreCase("org"));
        // Any earlier org filter is removed before this one is added, so repeated calls do not
        // stack org conditions. The list passed in is changed in place.
        filters.add(new QFilter("org", "in", orgIds));
        return TjsjbBusiness.getTaxesAndFeesStatistics(filters);
    }

    /**
     * 获取同期数据
     *
     * @param filters
     * @param orgIds
     * @return
     */
    private List<DynamicObject> getPreYearData(List<QFilter> filters, List<Long> orgIds) {
        // Copies the filters, rebuilding each date filter with the same operator and a date one
        // year earlier; other filters are reused as they are. A filter counts as a date filter
        // only when its property matches the one getDateQFilterProperty gives for its operator.
        List<QFilter> preYearQFilters = new ArrayList<>(filters.size());
        for (QFilter filter : filters) {
            String dateQFilterProperty = getDateQFilterProperty(filter.getCP());
            if (filter.getProperty().equalsIgnoreCase(dateQFilterProperty)) {
                preYearQFilters.add(new QFilter(dateQFilterProperty, filter.getCP(), DateUtils.addYear((Date) filter.getValue(), -1)));
            } else {
                preYearQFilters.add(filter);
            }
        }
        // Passing the copy means the org replacement inside getStatisticTaxTableData leaves the
        // caller's list untouched.
        return getStatisticTaxTableData(preYearQFilters, orgIds);
    }

    /**
     * Converts statistic records into maps keyed by the names that getDataResult and
     * setDataSetRowValue read. Null or empty input gives an empty list.
     */
    private List<Map<String, Object>> getMapListData(List<DynamicObject> collectionData, Map<Long, List<DynamicObject>> orgIdTaxMainMap) {
        if (collectionData == null || collectionData.size() == 0) {
            return new ArrayList<>(0);
        }
        List<Map<String, Object>> result = new ArrayList<>(collectionData.size());
        for (DynamicObject rowObject : collectionData) {
            Map<String, Object> rowMap = new HashMap<>(16);
            rowMap.put("orgid", rowObject.getString("orgname"));
            rowMap.put("orgidnew", rowObject.getLong("org"));
            rowMap.put("authority", rowObject.getString("taxofficename"));
            rowMap.put("taxtype", rowObject.getLong("taxtype"));
            // The amount field depends on periodType: "2" reads bqybtse, and any other value reads
            // sjsj.
            rowMap.put("bqje", "2".equals(periodType) ? rowObject.getBigDecimal("bqybtse") : rowObject.getBigDecimal("sjsj"));
            // Records whose organization has no main record are left out of the result.
            List<DynamicObject> taxMains = orgIdTaxMainMap.get(rowObject.getLong("org"));
            if (CollectionUtils.isEmpty(taxMains)) {
                continue;
            }
            // The industry name comes from the first main record only. Management area and segment
            // come from whichever main records carry the matching numbers, and a later match
            // overwrites an earlier one.
            rowMap.put("industryname", taxMains.get(0).getString("codename"));
            for (DynamicObject taxMain : taxMains) {
                if ("regulated_areas".equalsIgnoreCase(taxMain.getString("number"))) {
                    rowMap.put("managareas", taxMain.getString("name"));
                } else if ("biz-segment001".equalsIgnoreCase(taxMain.getString("number"))) {
                    rowMap.put("segment", taxMain.getString("name"));
                }
            }


            result.add(rowMap);
        }
        return result;
    }

    /**
     * ">" and ">=" map to the period start skssqq when the period type is "2", and any other
     * operator maps to the period end skssqz. Every other period type uses entryentity.djtjkdate
     * for both.
     */
    private String getDateQFilterProperty(String cp) {
        if (Stream.of(">", ">=").anyMatch(p -> p.equals(cp))) {
            return "2".equals(periodType) ? "skssqq" : "entryentity.djtjkdate";
        }
        return "2".equals(periodType) ? "skssqz" : "entryentity.djtjkdate";
    }

    /**
     * 初始化dataset数据
     *
     * @param taxOrgTaxpayer                  征收机关
     * @param orgId                           组织id
     * @param orgName                         组织名字
     * @param authority                       征管机关
     * @param curYearAuthorityKeyEntryDataValue 数据源
     * @param isTotalRow                      是否是合计行
     * @param rowDataSize                     行数据大小
     * @return
     */
    private Object[] initDataSetRowData(String taxOrgTaxpayer, Long orgId, String orgName, String authority, List<Map<String, Object>> curYearAuthorityKeyEntryDataValue, Boolean isTotalRow, int rowDataSize) {
        // Rows are positional. The first three slots hold org name, taxpayer and authority, and
        // tax amounts sit at indexes from TaxTypeReportIdEnum. The last seven slots hold the
        // subtotal, management area, industry, segment, a total-row flag and the org id twice.
        Object[] rowData = new Object[rowDataSize];
        // The total row gets only a localised label in slot 0 and the flag "1". Its tax columns
        // are filled later by setDataSetRowValue.
        if (isTotalRow) {
            rowData[0] = ResManager.loadKDString("合计", "TaxAndFeeStatisticsRptQueryPlugin_0", "taxc-tctsa-report");
            rowData[rowDataSize - 3] = "1";
            rowData[rowDataSize - 2] = null;
            rowData[rowDataSize - 1] = null;
            return rowData;
        }
        rowData[0] = orgName;
        rowData[1] = taxOrgTaxpayer;
        rowData[2] = authority;
        Map<String, Object> mapValue;

        // Descriptive fields are taken from the group's first record. getMapListData gives every
        // record of one organization the same values, so any record would do.
        if (curYearAuthorityKeyEntryDataValue != null && !curYearAuthorityKeyEntryDataValue.isEmpty()) {
            mapValue = curYearAuthorityKeyEntryDataValue.get(0);
        } else {
            mapValue = new HashMap<>(0);
        }
        rowData[rowDataSize - 6] = mapValue.get("managareas");
        rowData[rowDataSize - 5] = mapValue.get("industryname");
        rowData[rowDataSize - 4] = mapValue.get("segment");
        // Detail rows carry the flag "0" and the org id in both trailing slots.
        rowData[rowDataSize - 3] = "0";
        rowData[rowDataSize - 2] = orgId;
        rowData[rowDataSize - 1] = orgId;
        return rowData;
    }

    /**
     * @param curYearAuthorityKeyEntryDataValue 主表值
     * @param preYearAuthorityKeyEntryDataValue 同期值
     * @param dataSetRowData                    当年行数据
     * @param dataSetTotalRowData               合计行小计数据
     * @param rowDataSize                       行数据大小
     */
    private void setDataSetRowValue(List<Map<String, Object>> curYearAuthorityKeyEntryDataValue, List<Map<String, Object>> preYearAuthorityKeyEntryDataValue, Object[] dataSetRowData, Object[] dataSetTotalRowData, int rowDataSize) {
        // 当年值
        Map<Long, List<Map<String, Object>>> curYearTaxTypeKeyMapDataValue = curYearAuthorityKeyEntryDataValue.stream().collect(Collectors.groupingBy(k -> (Long) k.get("taxtype")));
        // 同期值
        Map<Long, List<Map<String, Object>>> preYearTaxTypeKeyMapDataValue = preYearAuthorityKeyEntryDataValue.stream().collect(Collectors.groupingBy(k -> (Long) k.get("taxtype")));
        // subTotal sums this row's current-period amounts for the tax types kept, and is written
        // once after the loop.
        BigDecimal subTotal = BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP);
        BigDecimal zero = BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP);
        for (Map.Entry<Long, List<Map<String, Object>>> curYearTaxTypeKeyEntryData : curYearTaxTypeKeyMapDataValue.entrySet()) {

            Long taxTypeId = curYearTaxTypeKeyEntryData.getKey();
            // A tax type is skipped unless it was selected in the filter and maps to a non-zero
            // column index; slot 0 holds the org name.
            if (!taxTypeIds.contains(taxTypeId)) {
                continue;
            }

            int index = TaxTypeReportIdEnum.getTaxIndexByType(taxTypeId);
            if (index == 0) {
                continue;
            }
            // Amounts are summed unrounded, and only the stored cell is rounded to two places, so
            // subTotal keeps full precision.
            BigDecimal curYearAmount = curYearTaxTypeKeyEntryData.getValue().stream().map(s -> (BigDecimal) s.get("bqje")).reduce(zero, BigDecimal::add);
            dataSetRowData[index] = curYearAmount.setScale(2, RoundingMode.HALF_UP);
            subTotal = subTotal.add(curYearAmount);
            // The total row adds this amount to the existing cell, which is still null the first
            // time any row reaches this tax column.
            dataSetTotalRowData[index] = BigDecimalUtil.addObject(dataSetTotalRowData[index], curYearAmount).setScale(2, RoundingMode.HALF_UP);
            if (isShowLastYear) {
                // The year-earlier amount goes in the column right after the current one, and the
                // growth rate in the column after that.
                List<Map<String, Object>> preYearTaxTypeKeyEntryDataValue = preYearTaxTypeKeyMapDataValue.getOrDefault(taxTypeId, new ArrayList<>(0));
                BigDecimal preYearAmount = preYearTaxTypeKeyEntryDataValue.stream().map(s -> (BigDecimal) s.get("bqje")).reduce(zero, BigDecimal::add);
                dataSetRowData[index + 1] = preYearAmount.setScale(2, RoundingMode.HALF_UP);
                dataSetTotalRowData[index + 1] = BigDecimalUtil.addObject(dataSetTotalRowData[index + 1], preYearAmount).setScale(2, RoundingMode.HALF_UP);
                // Example: current 150 and earlier 120 give (150 - 120) / 120 = 0.2500 at scale 4.
                // Times 100 that is 25.00, stored as the string "25.00%". A zero earlier amount
                // leaves the growth cell null, and growth is never added to the total row.
                if (preYearAmount.compareTo(BigDecimal.ZERO) != 0) {//同期值不等于0  计算同比增长率
                    dataSetRowData[index + 2] = BigDecimalUtil.divideObject(BigDecimalUtil.subtractObject(curYearAmount, preYearAmount, 4), preYearAmount, 4).multiply(new BigDecimal(100)).setScale(2, BigDecimal.ROUND_HALF_UP) + "%";
                }
            }
        }
        // The subtotal is stored as a string seven slots from the end, and only on this row; the
        // total row's subtotal cell is not set here.
        dataSetRowData[rowDataSize - 7] = subTotal.setScale(2, RoundingMode.HALF_UP).toString();
    }

    /**
     * Wraps the positional rows in a data set whose columns come from the same metadata list, so
     * each row must have as many slots as that list.
     */
    private DataSet getDataSet(List<RowMetaMsgInfo> rowMetaMsgInfoList, Collection<Object[]> rowValues) {
        RowMeta rowMeta = BizCommonUtil.createRowMeta(rowMetaMsgInfoList);
        CollectionInput inputs = new CollectionInput(rowMeta, rowValues);
        return Algo.create(this.getClass().getName()).createDataSet(inputs);
    }

    /**
     * Hands the query a one-entry custom parameter map whose key 'isVisble' is set to "0".
     */
    private static void setReportEmptyColumnHide(ReportQueryParam queryParam) {
        Map<String,Object> isVisible = new HashMap<>(1);
        isVisible.put("isVisble","0");
        queryParam.setCustomParam(isVisible);
    }

}
