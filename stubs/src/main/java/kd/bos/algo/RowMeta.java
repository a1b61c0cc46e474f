// Stand-in of the platform (kd.bos): a plain replacement of the host, only what the report plug-ins call.
package kd.bos.algo;

import java.util.Arrays;

public class RowMeta {
    private final String[] fieldNames;
    private final DataType[] dataTypes;

    public RowMeta(String[] fieldNames, DataType[] dataTypes) {
        this.fieldNames = fieldNames;
        this.dataTypes = dataTypes;
    }

    public String[] getFieldNames() {
        return fieldNames;
    }

    public DataType[] getDataTypes() {
        return dataTypes;
    }

    /** The position of a field, -1 when the meta has none of that name. */
    public int getFieldIndex(String name) {
        return Arrays.asList(fieldNames).indexOf(name);
    }
}
