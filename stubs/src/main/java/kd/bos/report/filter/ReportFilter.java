// Stand-in of the platform (kd.bos): a plain replacement of the host, only what the report plug-ins call.
package kd.bos.report.filter;

/** The filter panel: which field keys its summary shows, as a JSON list. */
public class ReportFilter {
    private String showFilterFields;

    public String getShowFilterFields() {
        return showFilterFields;
    }

    public void setShowFilterFields(String showFilterFields) {
        this.showFilterFields = showFilterFields;
    }
}
