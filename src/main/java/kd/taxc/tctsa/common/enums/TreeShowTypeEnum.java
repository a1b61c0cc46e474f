/*
 * Holds the codes of the showtype field. OrgTreeReportDataHelper compares STEP's code "2" with the
 * form value to choose the tree layout.
 */
package kd.taxc.tctsa.common.enums;

/** Values of the {@code showtype} field: flat rows or an org tree. */
public enum TreeShowTypeEnum {
    FLAT("1"), STEP("2");

    private final String code;

    TreeShowTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
