/*
 * Immutable description of one report column. BizCommonUtil.createRowMeta turns a list of these
 * into a RowMeta, and TaxTypeReportIdEnum reads sort to find a tax type's column.
 */
package kd.taxc.tctsa.common.entity;

import kd.bos.algo.DataType;

/** A report column: field key, data type and sort position. */
public class RowMetaMsgInfo {
    private final String fieldKey;
    private final DataType dataType;
    /**
     * For TaxanalysisColEnum columns this is the constant's ordinal.
     */
    private final int sort;

    public RowMetaMsgInfo(String fieldKey, DataType dataType, int sort) {
        this.fieldKey = fieldKey;
        this.dataType = dataType;
        this.sort = sort;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public DataType getDataType() {
        return dataType;
    }

    public int getSort() {
        return sort;
    }
}
