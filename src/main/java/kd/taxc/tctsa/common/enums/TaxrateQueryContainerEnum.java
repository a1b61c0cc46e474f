/*
 * Names the form fields that hold the org selection (orgs) and the tax type selection (taxtype).
 */
package kd.taxc.tctsa.common.enums;

/** Filter fields of the report forms. */
public enum TaxrateQueryContainerEnum {
    ORG("orgs"), TAX_TYPE("taxtype");

    private final String code;

    TaxrateQueryContainerEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
