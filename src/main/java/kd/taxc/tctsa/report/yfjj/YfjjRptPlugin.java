/*
 * Report form logic that defaults the date filter, limits the "orgs" picker to organizations
 * returned by the permission helper, and fills an empty "orgs" filter with those same ids before a
 * query runs. The picker and the query step both read the org list through getOrgIds, so the user
 * can neither pick nor query beyond it. A query is rejected while "date" is empty.
 */
package kd.taxc.tctsa.report.yfjj;

import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.tctsa.common.helper.OrgServiceHelper;

public class YfjjRptPlugin extends AbstractReportFormPlugin implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        // The "orgs" control must be a multi-base-data field, or this cast fails when listeners
        // register.
        MulBasedataEdit orgControl = (MulBasedataEdit) this.getControl("orgs");
        orgControl.addBeforeF7SelectListener(this);
    }


    @Override
    public void afterCreateNewData(EventObject e) {
        // Truncates the last day of the current year, then goes back one year, so the default is
        // the last day of the previous year.
        this.getModel().setValue("date", DateUtils.addYear(DateUtils.trunc(DateUtils.getLastDateOfYear(new Date())), -1));
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        List<FilterItemInfo> filterItemInfoList = queryParam.getFilter().getFilterItems();
        for (FilterItemInfo filterItemInfo : filterItemInfoList) {
            // Only an "orgs" item with no value and compare type "67" is filled, so an explicit
            // user selection is never replaced.
            if ("orgs".equalsIgnoreCase(filterItemInfo.getPropName())
                    && filterItemInfo.getValue() == null
                    && "67".equalsIgnoreCase(filterItemInfo.getCompareType())) {
                List<Long> taxOrgIdsWithPerm = getOrgIds();
                filterItemInfo.setValue(taxOrgIdsWithPerm);
            }
        }
    }


    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String name = evt.getProperty().getName();
        ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
        if ("orgs".equalsIgnoreCase(name)) {
            formShowParameter.setMultiSelect(true);
            List<Long> taxOrgIds = getOrgIds();
            // Restricts the lookup list to ids within the permitted org list.
            QFilter qFilter = new QFilter("id", "in", taxOrgIds);
            evt.addCustomQFilter(qFilter);
        }

    }

    private List<Long> getOrgIds() {

       return OrgServiceHelper.getOrgListHasPermissionAll();
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        Date startdate = (Date) this.getModel().getValue("date");

        // Returning false here stops the query before the base class checks run.
        if (startdate == null) {
            return false;
        }
        return super.verifyQuery(queryParam);
    }
}
