/*
 * Maps each declaration template constant to the name of its main declaration table; TSD001 is the
 * only template listed.
 */
package kd.taxc.bdtaxr.common.enums;

/** Declaration templates and their main tables. */
public enum MultiTableEnum {
    TSD001("tpo_declare_main_tsd");

    private final String declareMainTable;

    MultiTableEnum(String declareMainTable) {
        this.declareMainTable = declareMainTable;
    }

    public String getDeclareMainTable() {
        return declareMainTable;
    }
}
