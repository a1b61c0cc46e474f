/*
 * Drives a tree-style tax credit report form. It limits the organization picker to the IDs
 * returned for the CHN taxation system and fills default date ranges for each data source. Before
 * a query it checks the period, then rewrites the filter and custom parameters and hands off to
 * the base class. Source "dysds" defaults to last month and accepts monthly or quarterly spans;
 * "qysds" defaults to last year and needs a full year. After the columns are built, the year
 * captions are replaced with actual years counted back from the end date.
 */
package kd.taxc.tctsa.report.taxcredit;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.events.TreeReportListEvent;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.utils.json.JsonUtil;
import kd.taxc.tctsa.common.enums.TreeShowTypeEnum;
import kd.taxc.tctsa.common.helper.OrgServiceHelper;
import kd.taxc.tctsa.common.util.EmptyCheckUtils;
import kd.taxc.tctsa.common.util.StringUtil;

/**
 * Registers itself as the F7 listener for the organization field, so beforeF7Select runs whenever
 * that picker opens.
 */
public class TaxCreditRptPlugin extends AbstractReportFormPlugin implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        // The cast assumes "orgs" is a multi-select basedata field; any other control type would
        // fail here.
        MulBasedataEdit orgControl = (MulBasedataEdit)this.getControl("orgs");
        orgControl.addBeforeF7SelectListener(this);
    }

    @Override
    public void setTreeReportList(TreeReportListEvent event) {
        event.setTreeReportList(true);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String name = evt.getProperty().getName();
        ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
        // Only the organization picker is restricted. Other F7 fields open with their default
        // list.
        if ("orgs".equalsIgnoreCase(name)) {
            formShowParameter.setMultiSelect(true);
            // The picker is limited to the same ID list that beforeQuery uses when nothing is
            // selected, so both paths cover the same organizations.
            List<Long> taxOrgIdsWithPerm = OrgServiceHelper.queryOrgListByCondition(TaxationsysMappingEnum.CHN.getId());
            QFilter qFilter = new QFilter("id", "in", taxOrgIdsWithPerm);
            evt.addCustomQFilter(qFilter);
        }

    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        this.getView().setVisible(Boolean.TRUE, new String[]{"flexpanelap"});
        List<FilterItemInfo> itemInfos = queryParam.getFilter().getFilterItems();
        // itemInfos is the live filter list, so any stale showtype item is dropped before exactly
        // one is added with the current model value.
        itemInfos.removeIf(item -> "showtype".equals(item.getPropName()));
        FilterItemInfo dimensionInfo = new FilterItemInfo();
        dimensionInfo.setPropName("showtype");
        dimensionInfo.setValue(this.getModel().getValue("showtype"));
        queryParam.getFilter().getFilterItems().add(dimensionInfo);
        // Stops at the first orgs item, replacing its value with a plain list of IDs the query
        // side can use.
        for (FilterItemInfo filterItemInfo : itemInfos) {
            if ("orgs".equalsIgnoreCase(filterItemInfo.getPropName())) {
                // 如果用户没有选中组织就查询所有有权限的组织
                if (CollectionUtils.isEmpty(((List<DynamicObject>) this.getModel().getValue("orgs")))) {
                    List<Long> taxOrgIdsWithPerm = OrgServiceHelper.queryOrgListByCondition(TaxationsysMappingEnum.CHN.getId());
                    filterItemInfo.setValue(taxOrgIdsWithPerm);
                } else {
                    // Each selected entry is a multi-basedata row whose basedata ID sits under
                    // fbasedataid; distinct drops repeated IDs.
                    filterItemInfo.setValue(((List<DynamicObject>) this.getModel().getValue("orgs")).stream().map(v -> v.getLong("fbasedataid.id")).distinct().collect(Collectors.toList()));
                }
                break;
            }
        }

        String showType = (String)this.getModel().getValue("showtype");
        queryParam.getCustomParam().put("showtype", showType);
        // 统计数据源为 qysds 时，从显示的过滤字段中移除 zt_type
        String sourceType = (String)this.getModel().getValue("sourcetype");
        if ("qysds".equals(sourceType)) {
            ReportFilter reportFilter = this.getView().getControl("reportfilterap");
            String showFilterFields = reportFilter.getShowFilterFields();
            if (StringUtil.isNotEmpty(showFilterFields)) {
                List<String> showFieldList = JsonUtil.fromJson(showFilterFields, List.class);
                // remove has no effect when zt_type is not in the list, so rewriting the setting
                // is harmless.
                showFieldList.remove("zt_type");
                reportFilter.setShowFilterFields(JsonUtil.toJson(showFieldList));
            }
        }

        // Tree display is turned off only when organizations are selected and the show type is the
        // STEP code. Every other case, including an empty selection, sends true.
        Boolean showFlag = null;
        if (!CollectionUtils.isEmpty(((List<DynamicObject>) this.getModel().getValue("orgs"))) && this.getModel().getValue("showtype").equals(TreeShowTypeEnum.STEP.getCode())) {
            showFlag = Boolean.FALSE;
        } else {
            showFlag = Boolean.TRUE;
        }
        queryParam.getCustomParam().put("showFlag", showFlag);
        super.beforeQuery(queryParam);
    }

    /**
     * Example: with the end date in year Y, a child column keyed prefiveyear gets the caption Y-5
     * followed by the localized year suffix, and curyear gets Y. Only direct children of top-level
     * column groups are renamed; ungrouped columns and deeper levels keep their captions.
     */
    public void afterCreateColumn(CreateColumnEvent event) {
        Date endDate = (Date)this.getModel().getValue("enddate");
        int yearOfEndDate = DateUtils.getYearOfDate(endDate);
        Map<String, Integer> nameMap = new HashMap<>(8);
        nameMap.put("prefiveyear", yearOfEndDate - 5);
        nameMap.put("prefouryear", yearOfEndDate - 4);
        nameMap.put("prethreeyear", yearOfEndDate - 3);
        nameMap.put("pretwoyear", yearOfEndDate - 2);
        nameMap.put("preoneyear", yearOfEndDate - 1);
        nameMap.put("curyear", yearOfEndDate);
        // The localized year suffix is appended directly to the number when the caption is built.
        String year = ResManager.loadKDString("年", "TaxCreditRptPlugin_0", "taxc-tctsa-report", new Object[0]);
        event.getColumns().stream().filter(m -> m instanceof ReportColumnGroup).forEach(abstractReportColumn -> {
            ReportColumnGroup reportColumnGroup = (ReportColumnGroup)abstractReportColumn;
            List<AbstractReportColumn> children = reportColumnGroup.getChildren();

            for (AbstractReportColumn child : children) {
                if (child instanceof ReportColumn) {
                    ReportColumn reportColumn = (ReportColumn)child;
                    String field = reportColumn.getFieldKey();
                    Integer localYear = nameMap.get(field);
                    if (localYear != null) {
                        reportColumn.setCaption(new LocaleString(localYear + year));
                    }
                }
            }

        });
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // A new form starts on the previous calendar month. The panel stays hidden until
        // beforeQuery shows it.
        this.setLastMonth();
        this.getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap"});
    }

    public void propertyChanged(PropertyChangedArgs e) {
        // The model already holds the new value here, so sourceType reflects the change being
        // handled.
        String sourceType = (String)this.getModel().getValue("sourcetype");
        String name = e.getProperty().getName();
        if ("sourcetype".equalsIgnoreCase(name)) {
            if ("dysds".equals(sourceType)) {
                this.setLastMonth();
            } else if ("qysds".equals(sourceType)) {
                // A source type other than these two leaves the dates untouched.
                this.setLastYear();
            }

            // zt_type is shown only for dysds, matching beforeQuery, which drops it from the shown
            // filter fields for qysds.
            this.getView().setVisible("dysds".equals(sourceType), new String[]{"zt_type"});
        } else if ("showtype".equals(name)) {
            // Changing the display type reloads the view so the tree layout follows the new value.
            this.getView().refresh();
        }
    }

    /**
     * The checks run in a fixed order: both dates present, a source type chosen, then the period
     * rule. Only after all of them pass does the base class verify.
     */
    public boolean verifyQuery(ReportQueryParam queryParam) {
        Date startDate = (Date)this.getModel().getValue("startdate");
        Date endDate = (Date)this.getModel().getValue("enddate");
        if (!EmptyCheckUtils.isEmpty(startDate) && !EmptyCheckUtils.isEmpty(endDate)) {
            String sourceType = (String)this.getModel().getValue("sourcetype");
            if (StringUtil.isEmpty(sourceType)) {
                this.getView().showErrorNotification(ResManager.loadKDString("统计数据源不能为空。", "TaxCreditRptPlugin_3", "taxc-tctsa-report", new Object[0]));
                return false;
            } else {
                // The error text depends on the source type, since the two sources accept
                // different period shapes.
                boolean result = this.validateDate(startDate, endDate, sourceType);
                if (!result && "dysds".equals(sourceType)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("查询期间需输入完整月度、季度或年末调整期。", "TaxCreditRptPlugin_4", "taxc-tctsa-report", new Object[0]));
                    return false;
                } else if (!result && "qysds".equals(sourceType)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("查询期间需输入完整年度。", "TaxCreditRptPlugin_5", "taxc-tctsa-report", new Object[0]));
                    return false;
                } else {
                    return super.verifyQuery(queryParam);
                }
            }
        } else {
            this.getView().showErrorNotification(ResManager.loadKDString("起止日期必须同时维护。", "TaxCreditRptPlugin_2", "taxc-tctsa-report", new Object[0]));
            return false;
        }
    }

    /**
     * Returns true only for a well-formed period. For "qysds" the span must run from the first day
     * of a month to the last day of a month and be classified as a year. For "dysds" the span must
     * be classified as a season or month, or the start and end must be the same day.
     */
    private boolean validateDate(Date startDate, Date endDate, String sourceType) {
        if (startDate != null && endDate != null) {
            if (startDate.after(endDate)) {
                return false;
            } else {
                // getTaxLimit2 classifies the span, and that label is compared against the allowed
                // labels for each source.
                String taxLimit = DateUtils.getTaxLimit2(startDate, endDate);
                if ("qysds".equals(sourceType)) {
                    if (DateUtils.getFirstDateOfMonth(startDate).compareTo(startDate) != 0) {
                        return false;
                    } else if (DateUtils.trunc(DateUtils.getLastDateOfMonth(endDate)).compareTo(endDate) != 0) {
                        return false;
                    } else {
                        return "year".equalsIgnoreCase(taxLimit);
                    }
                } else if ("dysds".equals(sourceType)) {
                    // A start equal to the end, within one year, is accepted before the
                    // month-boundary checks, so a one-day range passes.
                    if (DateUtils.getLastDateOfYear(startDate).compareTo(DateUtils.getLastDateOfYear(endDate)) == 0 && startDate.compareTo(endDate) == 0) {
                        return true;
                    } else if (DateUtils.getFirstDateOfMonth(startDate).compareTo(startDate) != 0) {
                        return false;
                    } else if (DateUtils.trunc(DateUtils.getLastDateOfMonth(endDate)).compareTo(endDate) != 0) {
                        return false;
                    } else {
                        // A "year" span is not allowed here, so a full-year range with this source
                        // is rejected.
                        List<String> allowedLimit = Arrays.asList("season", "month");
                        return allowedLimit.contains(taxLimit);
                    }
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }


    private void setLastMonth() {
        this.getModel().setValue("startdate", DateUtils.getFirstDateOfMonth(DateUtils.addMonth(new Date(), -1)));
        // trunc removes the time part so the default end date passes the month-end check in
        // validateDate.
        this.getModel().setValue("enddate", DateUtils.trunc(DateUtils.getLastDateOfMonth(DateUtils.addMonth(new Date(), -1))));
    }

    private void setLastYear() {
        Date now = new Date();
        this.getModel().setValue("startdate", DateUtils.getFirstDateOfYear(DateUtils.addYear(now, -1)));
        // The end date is truncated for the same reason as in setLastMonth: the qysds month-end
        // check compares exact values.
        this.getModel().setValue("enddate", DateUtils.trunc(DateUtils.getLastDateOfYear(DateUtils.addYear(now, -1))));
    }

}
