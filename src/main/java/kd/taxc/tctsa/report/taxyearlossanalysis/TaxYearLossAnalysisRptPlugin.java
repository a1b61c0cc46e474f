/*
 * Turns the annual loss analysis report's form inputs into query filters and keeps the form's
 * controls in step with them. verifyQuery blocks a query until a start date and a year limit are
 * chosen. beforeQuery then rewrites three filter items from the model: showtype, orgs and
 * showFlag. The query plugin reads these three items back. The org picker is limited to permitted
 * organisations, and the result panel stays hidden until the first query runs.
 */
package kd.taxc.tctsa.report.taxyearlossanalysis;

import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.events.TreeReportListEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;
import kd.taxc.tctsa.common.enums.TaxrateQueryContainerEnum;
import kd.taxc.tctsa.common.enums.TreeShowTypeEnum;
import kd.taxc.tctsa.common.helper.OrgServiceHelper;
import kd.taxc.tctsa.common.util.EmptyCheckUtils;

/**
 * 年度亏损分析报表表单插件
 */
public class TaxYearLossAnalysisRptPlugin extends AbstractReportFormPlugin {
    private static final String STARTDATE = "startdate";

    /**
     * A query is refused while startdate or yearlimit is empty, because the query plugin takes the
     * report year, the declaration period and the hidden columns from these two values.
     */
    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        Object querydate = this.getModel().getValue(STARTDATE);
        if (EmptyCheckUtils.isEmpty(querydate)) {
            this.getView().showErrorNotification(ResManager.loadKDString("请先选择查询期间。", "TaxYearLossAnalysisRptPlugin_1", "taxc-tctsa-report", new Object[0]));
            return false;
        }
        if (EmptyCheckUtils.isEmpty(this.getModel().getValue("yearlimit"))) {
            this.getView().showErrorNotification(ResManager.loadKDString("统计年限。", "TaxYearLossAnalysisRptPlugin_2", "taxc-tctsa-report", new Object[0]));
            return false;
        }
        return super.verifyQuery(queryParam);
    }

    @Override
    public void registerListener(EventObject e) {
        // Each time the org F7 opens, orgAddBeforeF7SelectListener narrows its list.
        MulBasedataEdit org = this.getView().getControl(TaxrateQueryContainerEnum.ORG.getCode());
        org.addBeforeF7SelectListener(this::orgAddBeforeF7SelectListener);
        this.addItemClickListeners("toolbarap");
        this.addItemClickListeners("showtype");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The panel stays hidden on a new form and is made visible in beforeQuery, so it appears
        // only once a query runs.
        this.getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap"});
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        if ("showtype".equals(name)) {
            // Changing the display type refreshes the view so the report is shown again with the
            // new value.
            this.getView().refresh();
        }
    }

    @Override
    public void setTreeReportList(TreeReportListEvent event) {
        super.setTreeReportList(event);
        event.setTreeReportList(true);
    }


    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        this.getView().setVisible(Boolean.TRUE, new String[]{"flexpanelap"});
        List<FilterItemInfo> itemInfos = queryParam.getFilter().getFilterItems();
        // itemInfos is the same list that getFilterItems returns, so removing the item and then
        // adding it leaves exactly one showtype item per query.
        itemInfos.removeIf(item -> "showtype".equals(item.getPropName()));
        FilterItemInfo dimensionInfo = new FilterItemInfo();
        dimensionInfo.setPropName("showtype");
        dimensionInfo.setValue(this.getModel().getValue("showtype"));
        queryParam.getFilter().getFilterItems().add(dimensionInfo);

        // 处理组织过滤项
        itemInfos.removeIf(item -> "orgs".equals(item.getPropName()));
        FilterItemInfo dimensionInfoorg = new FilterItemInfo();
        dimensionInfoorg.setPropName("orgs");
        // Org ids are read from each selected row's fbasedataid.id and deduplicated.
        dimensionInfoorg.setValue(((List<DynamicObject>) this.getModel().getValue("orgs")).stream()
                .map(v -> v.getLong("fbasedataid.id")).distinct().collect(Collectors.toList()));
        // With no org chosen, the filter falls back to the org ids that OrgServiceHelper returns
        // for the CHN taxation system.
        if (CollectionUtils.isEmpty((List<DynamicObject>) this.getModel().getValue("orgs"))) {
            List<Long> taxOrgIdsWithPerm = OrgServiceHelper.queryOrgListByCondition(TaxationsysMappingEnum.CHN.getId());
            dimensionInfoorg.setValue(taxOrgIdsWithPerm);
        }
        queryParam.getFilter().getFilterItems().add(dimensionInfoorg);

        // 处理展示标志项
        itemInfos.removeIf(item -> "showFlag".equals(item.getPropName()));
        FilterItemInfo dimensionInfoShow = new FilterItemInfo();
        dimensionInfoShow.setPropName("showFlag");
        // showFlag is false only when orgs were picked and showtype equals the STEP code; an empty
        // selection or any other display type gives true.
        if (!CollectionUtils.isEmpty((List<DynamicObject>) this.getModel().getValue("orgs"))
                && this.getModel().getValue("showtype").equals(TreeShowTypeEnum.STEP.getCode())) {
            dimensionInfoShow.setValue(false);
        } else {
            dimensionInfoShow.setValue(true);
        }
        queryParam.getFilter().getFilterItems().add(dimensionInfoShow);

        super.beforeQuery(queryParam);
    }

    /**
     * Adds an id-in filter to the picker's list, so only ids from getOrgListHasPermissionAll can
     * be chosen.
     */
    public void orgAddBeforeF7SelectListener(BeforeF7SelectEvent event) {
        List<Long> orgIds = OrgServiceHelper.getOrgListHasPermissionAll();
        ListShowParameter formShowParameter = (ListShowParameter) event.getFormShowParameter();
        QFilter orgIdsFilter = new QFilter("id", "in", orgIds);
        formShowParameter.getListFilterParameter().getQFilters().add(orgIdsFilter);
    }


}
