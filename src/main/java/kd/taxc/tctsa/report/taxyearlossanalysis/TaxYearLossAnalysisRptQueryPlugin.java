/*
 * Builds the annual loss analysis rows from the loss carry-forward table. It first turns the
 * filter items into a declaration-id filter and the maps from declaration to org and from org to
 * name. It then reads each declaration's rows 1 to 11 and forms one report row per declaration,
 * holding eleven yearly carry-forward amounts and two totals. A grand-total row follows.
 * filterInfoTransToQFilter stores the report year and year limit in instance fields, and
 * getColumns and getResultCollection later read them. The finished rows go to
 * OrgTreeReportDataHelper for the org tree display.
 */
package kd.taxc.tctsa.report.taxyearlossanalysis;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowMetaFactory;
import kd.bos.algo.input.CollectionInput;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.YbnsrServiceHelper;
import kd.taxc.bdtaxr.common.helper.bastax.taxcorg.TaxcOrgDataServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.tctsa.common.helper.OrgTreeReportDataHelper;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 年度亏损分析报表查询插件
 */
public class TaxYearLossAnalysisRptQueryPlugin extends AbstractReportListDataPlugin {
    private static final String YEARLIMIT = "yearlimit";
    private static final String ENTITYNAME = "tccit_qysds_a106000";
    private static final String QUERYFIELD = "sbbid,ewblxh,qyndynbe,hj,sjnbe,kjz";


    /**
     * YEAR and yearlimit start as 0 and the empty string and are set only by
     * filterInfoTransToQFilter; getColumns and getResultCollection read whatever values it last
     * stored.
     */
    private int YEAR = 0;
    private String yearlimit = "";

    /**
     * Row layout of 16 columns: org name, eleven yearly amounts from ten years back through this
     * year, the two totals, the issumline marker ("0" for data rows, "1" for the total row) and
     * the org id.
     */
    private static final String[] FIELDS = {"orgcol", "pretenyear", "prenineyear", "preeightyear","presevenyear","presixyear", "prefiveyear", "prefouryear", "prethreeyear", "pretwoyear", "preoneyear", "thisyear","nextyearloss", "currentyearloss", "issumline","orgid"};
    /**
     * Row numbers "1" to "11" in order; getResultCollection maps row n to the (n+1)th FIELDS
     * column, so "1" goes to pretenyear and "11" to thisyear.
     */
    private static final String[] pretenyear = {"1","2","3","4","5","6","7","8","9","10","11"};
    /**
     * Row numbers 6 to 11, which are the only rows counted in the totals when yearlimit is "1".
     */
    private static final List<String> prefiveyear = new ArrayList<>(12);
    private static final String NEXTYEARLOSS = "nextyearloss";
    private static final String CURRENTYEARLOSS = "currentyearloss";

    static {
        prefiveyear.add("6");
        prefiveyear.add("7");
        prefiveyear.add("8");
        prefiveyear.add("9");
        prefiveyear.add("10");
        prefiveyear.add("11");
    }

    /**
     * Types line up one to one with FIELDS: a string name, thirteen decimals, a string marker and
     * a long org id.
     */
    private static final DataType[] TYPES = new DataType[]{DataType.StringType, DataType.BigDecimalType,
            DataType.BigDecimalType, DataType.BigDecimalType, DataType.BigDecimalType,DataType.BigDecimalType,DataType.BigDecimalType, DataType.BigDecimalType,
            DataType.BigDecimalType, DataType.BigDecimalType, DataType.BigDecimalType, DataType.BigDecimalType,DataType.BigDecimalType, DataType.BigDecimalType,DataType.StringType,DataType.LongType};
    private static final RowMeta ROW_META = RowMetaFactory.createRowMeta(FIELDS, TYPES);

    /**
     * Captions each year column with an absolute year counted back from YEAR plus the localized
     * year suffix; with YEAR 2023, pretenyear reads 2013 and thisyear reads 2023. Columns are
     * returned in their original order.
     */
    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
        // 创建一个新的列表，用于存储处理过的列
        List<AbstractReportColumn> tempList = new ArrayList<>(12);
        String year = ResManager.loadKDString("年", "TaxYearLossAnalysisRptQueryPlugin_1", "taxc-tctsa-report", new Object[0]);
        // 遍历原始列表
        for (AbstractReportColumn column : columns) {
            String fieldKey = ((ReportColumn) column).getFieldKey();
            // 根据字段的fieldKey设置其显示名称
            switch (fieldKey) {
                case "pretenyear":
                    column.setCaption(new LocaleString(String.valueOf(YEAR - 10) + year));
                    // With yearlimit "1" the five oldest year columns (pretenyear to presixyear)
                    // are hidden; they match rows 1 to 5, which getResultCollection then leaves
                    // out of the totals.
                    if ("1".equalsIgnoreCase(yearlimit)) {
                        ((ReportColumn) column).setHide(true);
                    }
                    break;
                case "prenineyear":
                    column.setCaption(new LocaleString(String.valueOf(YEAR - 9) + year));
                    if ("1".equalsIgnoreCase(yearlimit)) {
                        ((ReportColumn) column).setHide(true);
                    }
                    break;
                case "preeightyear":
                    column.setCaption(new LocaleString(String.valueOf(YEAR - 8) + year));
                    if ("1".equalsIgnoreCase(yearlimit)) {
                        ((ReportColumn) column).setHide(true);
                    }
                    break;
                case "presevenyear":
                    column.setCaption(new LocaleString(String.valueOf(YEAR - 7) + year));
                    if ("1".equalsIgnoreCase(yearlimit)) {
                        ((ReportColumn) column).setHide(true);
                    }
                    break;
                case "presixyear":
                    column.setCaption(new LocaleString(String.valueOf(YEAR - 6) + year));
                    if ("1".equalsIgnoreCase(yearlimit)) {
                        ((ReportColumn) column).setHide(true);
                    }
                    break;
                case "prefiveyear":
                    column.setCaption(new LocaleString(String.valueOf(YEAR - 5) + year));
                    break;
                case "prefouryear":
                    column.setCaption(new LocaleString(String.valueOf(YEAR - 4) + year));
                    break;
                case "prethreeyear":
                    column.setCaption(new LocaleString(String.valueOf(YEAR - 3) + year));
                    break;
                case "pretwoyear":
                    column.setCaption(new LocaleString(String.valueOf(YEAR - 2) + year));
                    break;
                case "preoneyear":
                    column.setCaption(new LocaleString(String.valueOf(YEAR - 1) + year));
                    break;
                case "thisyear":
                    column.setCaption(new LocaleString(String.valueOf(YEAR) + year));
                    break;
                // Columns that are not year columns keep their captions.
                default:
                    break;
            }
            tempList.add(column);
        }
        return tempList;
    }


    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object selectedObj) throws Throwable {
        // The org tree helper rewrites the query param first, and the filter items are read from
        // the rewritten param.
        reportQueryParam = OrgTreeReportDataHelper.queryOrgTree(reportQueryParam);

        List<FilterItemInfo> itemInfos = reportQueryParam.getFilter().getFilterItems();
        List<FilterItemInfo> orgs = itemInfos.stream().filter(item -> "orgs".equals(item.getPropName())).collect(Collectors.toList());
        // 查看组织有没有选择，如果有才执行这个查询
        if (CollectionUtils.isEmpty(orgs) || CollectionUtils.isEmpty((List<?>) orgs.get(0).getValue())) {
            return emptyResultDataSet();
        }
        FilterInfo filterInfo = reportQueryParam.getFilter();
        // key是申报表id，value是组织id
        Map<String, String> sbbToOrgMap = new HashMap<>(512);
        // key是组织id，value是组织名称
        Map<String, String> orgIdToOrgNameMap = new HashMap<>(512);
        // This call also sets YEAR and yearlimit, so it must run before getDataResult builds its
        // totals.
        List<QFilter> qFilters = filterInfoTransToQFilter(filterInfo, sbbToOrgMap, orgIdToOrgNameMap);

        setReportEmptyColumnHide(reportQueryParam);

        DataSet dataset = getDataResult(qFilters, sbbToOrgMap, orgIdToOrgNameMap);
        List<FilterItemInfo> showtype = itemInfos.stream().filter(item -> "showtype".equals(item.getPropName())).collect(Collectors.toList());
        Map<String, Object> colorTotal = new HashMap<>(8);
        colorTotal.put("issumline", "1");
        List<FilterItemInfo> showFlagList = itemInfos.stream().filter(item -> "showFlag".equals(item.getPropName())).collect(Collectors.toList());
        // showFlag stays false if no showFlag item is present; the form plugin's beforeQuery
        // always adds one.
        Boolean showFlag = false;
        if (!CollectionUtils.isEmpty(showFlagList)) {
            showFlag = (Boolean) showFlagList.get(0).getValue();
        }

        // The thirteen amount columns, the org ids, the display type and the issumline "1" marker
        // (the value written on the total row) are passed to the helper, which produces the final
        // dataset from the rows.
        return OrgTreeReportDataHelper.getOrgDataSet(showFlag, colorTotal, Arrays
                        .asList(("pretenyear,prenineyear,preeightyear,presevenyear,presixyear,prefiveyear,prefouryear,prethreeyear,"
                                + "pretwoyear,preoneyear,thisyear,nextyearloss,currentyearloss").split(",")),
                (List) orgs.get(0).getValue(), showtype.get(0).getValue().toString(), this.getClass().getName(), dataset);
    }


    /**
     * Reads the orgs, startdate and yearlimit items, finds the annual income tax declarations
     * ("qysdsnb", yearly) of those orgs for the start date's year, and returns a single sbbid-in
     * filter. Along the way it fills both maps passed in.
     */
    public List<QFilter> filterInfoTransToQFilter(FilterInfo filterInfo, Map<String, String> sbbToOrgMap,
                                                  Map<String, String> orgIdToOrgNameMap) {
        // 过滤条件
        List<QFilter> filters = new ArrayList(12);
        // 组织id list
        List<String> org = new ArrayList<>();
        List<Long> orgs = new ArrayList<>();
        // 所属期起
        String skssqq = "";
        // 所属期止
        String skssqz = "";
        String taxlimit = "year";
        String type = "qysdsnb";
        // 解析过滤条件
        for (FilterItemInfo filterItem : filterInfo.getFilterItems()) {
            switch (filterItem.getPropName()) {
                case "orgs":
                    Object value = filterItem.getValue();
                    // orgs keeps the raw value for the org-name lookup, while org receives string
                    // ids for the declaration query.
                    orgs = (List<Long>) value;
                    // A DynamicObjectCollection yields each object's id; a plain List yields each
                    // element's toString, so Long ids become decimal strings.
                    if (value instanceof DynamicObjectCollection) {
                        org = ((DynamicObjectCollection) value).stream().map(p -> p.getString("id"))
                                .collect(Collectors.toList());
                    }
                    if (value instanceof List) {
                        org = ((List<?>) value).stream().map(Object::toString).collect(Collectors.toList());
                    }
                    break;
                // The period starts at startdate and ends at the date DateUtils.getLastDateOfYear
                // returns for it; both are formatted as yyyy-MM-dd, and YEAR becomes the start
                // date's year.
                case "startdate":
                    Date startdate = (Date) filterItem.getValue();
                    Date enddate = DateUtils.getLastDateOfYear(startdate);
                    YEAR = DateUtils.getYearOfDate(startdate);

                    // 将日期转换为字符串格式
                    skssqq = DateUtils.format(startdate, "yyyy-MM-dd");
                    skssqz = DateUtils.format(enddate, "yyyy-MM-dd");
                    break;
                // yearlimit is kept as its string value; only "1" changes columns and totals.
                case YEARLIMIT:
                    yearlimit = (String) filterItem.getValue();
                default:
                    break;
            }
        }
        // 根据过滤条件查询申报表id
        List<DynamicObject> sbbDyos = YbnsrServiceHelper.querySbbs(org, type, taxlimit, skssqq, skssqz);
        // 存储申报表的过滤条件
        List<String> sbbids = new ArrayList<>(12);
        for (DynamicObject sbbDyo : sbbDyos) {
            sbbToOrgMap.put(sbbDyo.getString("id"), sbbDyo.getString("org"));
            sbbids.add(sbbDyo.getString("id"));
        }
        filters.add(new QFilter("sbbid", "in", sbbids));

        // 组织过滤条件
        TaxResult<List<DynamicObject>> listTaxResult = TaxcOrgDataServiceHelper.queryTaxcOrgByIds(orgs, null);
        if (!ObjectUtils.isEmpty(listTaxResult) && !ObjectUtils.isEmpty(listTaxResult.getData())) {
            for (DynamicObject dyo : listTaxResult.getData()) {
                String name = dyo.getLocaleString("org.name").getLocaleValue();
                String nameZhCn = dyo.getLocaleString("org.name").getLocaleValue_zh_CN();
                // If the current-locale name is empty, the Simplified Chinese name is used
                // instead.
                if (StringUtils.isEmpty(name)) {
                    name = nameZhCn;
                }
                orgIdToOrgNameMap.put(dyo.getString("id"), name);
            }
        }
        return filters;
    }

    private static void setReportEmptyColumnHide(ReportQueryParam reportQueryParam) {
        // 把没有数据的列隐藏
        Map<String, Object> isVisible = new HashMap(16);
        // Sets the isVisble custom param to "0" on the query param.
        isVisible.put("isVisble", "0");
        reportQueryParam.setCustomParam(isVisible);
    }

    private DataSet emptyResultDataSet() {
        // Uses ROW_META so an empty result has the same columns as a filled one.
        CollectionInput inputs = new CollectionInput(ROW_META, new ArrayList<>());
        return Algo.create(this.getClass().getName() + "emptyResultDataSet").createDataSet(inputs);
    }

    /**
     *
     * @param qFilters 申报表过滤条件
     * @param sbbToOrgMap 申报表对应的组织id
     * @param orgIdToOrgNameMap 组织id对应的名称
     * @return dataset
     */
    public DataSet getDataResult(List<QFilter> qFilters, Map<String, String> sbbToOrgMap, Map<String, String> orgIdToOrgNameMap) {
        // 结果集
        DynamicObjectCollection datas = QueryServiceHelper.query(ENTITYNAME, QUERYFIELD, qFilters.toArray(new QFilter[0]));
        // 根据申报表分组计算
        Map<String,Map<String,Map<String,BigDecimal>>> sbbDetailMap = detailDatas(datas);
        // 根据申报表金额封装返回结果
        Collection<Object[]> result = getResultCollection(sbbDetailMap, sbbToOrgMap, orgIdToOrgNameMap);
        // Reads the six fields of the loss table for the matched declarations, groups them by
        // declaration and row number, builds the rows, and wraps them in a dataset with ROW_META.
        CollectionInput inputs = new CollectionInput(ROW_META, result);
        return Algo.create(this.getClass().getName()).createDataSet(inputs);
    }

    /**
     * 根据申报表分组计算
     * @param originDatas 原数据
     * @return 根据申报表分组，行序号分组
     *
     * 返回数据格式：
     * key是申报表id，value是map
     * map的key是行序号ewblxh
     * value是可结转金额kjz，以及结转今年弥补的亏损金额
     */
    public Map<String, Map<String, Map<String, BigDecimal>>> detailDatas(DynamicObjectCollection originDatas) {
        // 存储申报表和对应的行数据
        Map<String, Map<String, Map<String, BigDecimal>>> sbbidToDetailMessageMap = new HashMap<>(8);
        // For each table row, kjz is stored as nextyearloss and the result of
        // calCurrentYearLossAmount as currentyearloss, keyed by declaration id, then row number.
        for (DynamicObject data : originDatas) {
            String sbbid = data.getString("sbbid");
            String ewblxh = data.getString("ewblxh");
            BigDecimal qyndynbe = data.getBigDecimal("qyndynbe");
            BigDecimal hj = data.getBigDecimal("hj");
            BigDecimal sjnbe = data.getBigDecimal("sjnbe");
            BigDecimal kjz = data.getBigDecimal("kjz");
            // 计算结转今年弥补的亏损
            BigDecimal currentyearloss = calCurrentYearLossAmount(qyndynbe, hj, sjnbe, kjz);
            // Both branches give the same result: the inner map for the declaration is created on
            // first sight, and a second row with the same sbbid and ewblxh replaces the earlier
            // loss map.
            if (sbbidToDetailMessageMap.containsKey(sbbid)) {
                Map<String, Map<String, BigDecimal>> ewblDetailMap = sbbidToDetailMessageMap.get(sbbid);
                Map<String, BigDecimal> lossMap = new HashMap<>(8);
                lossMap.put(NEXTYEARLOSS, kjz);
                lossMap.put(CURRENTYEARLOSS, currentyearloss);
                ewblDetailMap.put(ewblxh, lossMap);
                sbbidToDetailMessageMap.put(sbbid, ewblDetailMap);
            } else {
                Map<String, BigDecimal> lossMap = new HashMap<>(8);
                Map<String, Map<String, BigDecimal>> ewblDetailMap = new HashMap<>(8);
                lossMap.put(NEXTYEARLOSS, kjz);
                lossMap.put(CURRENTYEARLOSS, currentyearloss);
                ewblDetailMap.put(ewblxh, lossMap);
                sbbidToDetailMessageMap.put(sbbid, ewblDetailMap);
            }
        }
        return sbbidToDetailMessageMap;
    }

    /**
     * kjz为零且qyndynbe不为零时，返回 |qyndynbe| - hj - sjnbe，否则返回零
     * @param qyndynbe qyndynbe
     * @param hj 合计
     * @param sjnbe sjnbe
     * @param kjz kjz
     * @return 结转今年弥补的亏损
     */
    public BigDecimal calCurrentYearLossAmount(BigDecimal qyndynbe, BigDecimal hj, BigDecimal sjnbe, BigDecimal kjz) {
        // A nonzero kjz gives zero. Example: kjz 0, qyndynbe -500, hj 200, sjnbe 100 gives 500 -
        // 200 - 100 = 200; kjz 0 with qyndynbe 0 also gives zero.
        if (kjz.compareTo(BigDecimal.ZERO) != 0) {
            return BigDecimal.ZERO;
        }
        if (kjz.compareTo(BigDecimal.ZERO) == 0 && qyndynbe.compareTo(BigDecimal.ZERO) != 0) {
            return qyndynbe.abs().subtract(hj).subtract(sjnbe);
        }
        return BigDecimal.ZERO;
    }

    /**
     * 结转亏损年份
     * @param map 根据申报表分组，行序号分组
     * @param sbbToOrgMap 根据申报表映射获取组织
     * @param orgIdToOrgNameMap 根据组织id获取名称
     * @return result 最终封装的数据
     */
    public Collection<Object[]> getResultCollection(Map<String, Map<String, Map<String, BigDecimal>>> map, Map<String, String> sbbToOrgMap,
                                                    Map<String, String> orgIdToOrgNameMap) {
        // 结果集，每个元素为一行数据
        Collection<Object[]> result = new ArrayList<>(12);
        // 每张申报表一行；统计年限为"1"时，合计只累加序号6至11的行
        for (Map.Entry<String, Map<String, Map<String, BigDecimal>>> sbbEntry : map.entrySet()) {
            // One row per declaration: the org name is resolved through sbbToOrgMap and then
            // orgIdToOrgNameMap.
            List<Object> dyoRow = new ArrayList<>(12);
            // 获取申报表，申报表-企业信息对应的组织，组织-组织名称对应map中分别对应的组织，组织名称，然后加到返回数据集的首列，铺展示用
            String sbbid = sbbEntry.getKey();
            String org = sbbToOrgMap.get(sbbid);
            String orgName = orgIdToOrgNameMap.get(org);
            Map<String, Map<String, BigDecimal>> value = sbbEntry.getValue();
            BigDecimal sumnextyearloss = BigDecimal.ZERO;
            BigDecimal sumcurrentyearloss = BigDecimal.ZERO;
            dyoRow.add(orgName);
            // 按行序号1至11依次取值
            for (String s : pretenyear) {
                // Every row number from "1" to "11" is looked up, and its kjz fills the matching
                // year column whether or not it is counted in the totals.
                Map<String, BigDecimal> lossMap = value.get(s);
                BigDecimal nextyearloss = lossMap.get(NEXTYEARLOSS);
                BigDecimal currentyearloss = lossMap.get(CURRENTYEARLOSS);
                dyoRow.add(nextyearloss);
                // With yearlimit "1", rows 1 to 5 add zero; for example, kjz values of 100 in row
                // 3 and 40 in row 8 give a nextyearloss total of 40, against 140 under any other
                // limit.
                if("1".equalsIgnoreCase(yearlimit)&&!prefiveyear.contains(s)){
                    sumnextyearloss = sumnextyearloss.add(BigDecimal.ZERO);
                    sumcurrentyearloss = sumcurrentyearloss.add(BigDecimal.ZERO);
                }else{
                    sumnextyearloss = sumnextyearloss.add(nextyearloss);
                    sumcurrentyearloss = sumcurrentyearloss.add(currentyearloss);
                }
            }
            dyoRow.add(sumnextyearloss);
            dyoRow.add(sumcurrentyearloss);
            // "0" marks a data row in issumline, and the org id is parsed as a long from the
            // declaration's org string.
            dyoRow.add("0");
            dyoRow.add(Long.valueOf(org));
            result.add(dyoRow.toArray(new Object[0]));
        }
        List<Object> sumline = new ArrayList<>(12);
        for (int i = 0; i < FIELDS.length; i++) {
            sumline.add(null);
        }
        sumline.set(0, ResManager.loadKDString("合计", "TaxYearLossAnalysisRptQueryPlugin_2", "taxc-tctsa-report", new Object[0]));
        // The total row is labelled with the localized total caption and marked "1" in issumline;
        // its orgid column stays null.
        sumline.set(FIELDS.length - 2, "1");
        // 对每一列金额做竖向合计
        for (int i = 1; i < FIELDS.length -2; i++) {
            BigDecimal sum = BigDecimal.ZERO;
            for (Object[] objects : result) {
                sum = sum.add(new BigDecimal(String.valueOf(objects[i])));
            }
            sumline.set(i, sum);
        }
        // With no declaration rows, the empty list is returned and no total row is added.
        if (result.isEmpty()) {
            return result;
        }
        result.add(sumline.toArray(new Object[0]));
        return result;
    }
}
