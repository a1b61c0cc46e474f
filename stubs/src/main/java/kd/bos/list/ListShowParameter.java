// Stand-in of the platform (kd.bos): a plain replacement of the host, only what the report plug-ins call.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

/** The show parameter of a list (a picker). */
public class ListShowParameter extends FormShowParameter {
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();
    private boolean multiSelect;

    /**
     * The flag is only stored, and pick lists every matching row whatever its value, whereas the
     * platform's list allows choosing several rows only when it is set.
     */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }
}
