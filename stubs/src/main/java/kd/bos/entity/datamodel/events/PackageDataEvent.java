// Stand-in of the platform (kd.bos): a plain replacement of the host, only what the report plug-ins call.
package kd.bos.entity.datamodel.events;

/** One cell about to be shown: its formatted value may be replaced. */
public class PackageDataEvent {
    private Object formatValue;

    public PackageDataEvent(Object formatValue) {
        this.formatValue = formatValue;
    }

    public Object getFormatValue() {
        return formatValue;
    }

    public void setFormatValue(Object formatValue) {
        this.formatValue = formatValue;
    }
}
