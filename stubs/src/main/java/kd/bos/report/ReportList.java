// Stand-in of the platform (kd.bos): a plain replacement of the host, only what the report plug-ins call.
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.events.HyperLinkClickListener;

/** The list control that shows a report's rows. */
public class ReportList {
    private final List<HyperLinkClickListener> hyperClickListeners = new ArrayList<>();

    /**
     * Stored only; the platform fires these on hyperlink clicks.
     */
    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperClickListeners.add(listener);
    }
}
