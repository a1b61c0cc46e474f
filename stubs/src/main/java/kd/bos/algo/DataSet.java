// Stand-in of the platform (kd.bos): a plain replacement of the host, only what the report plug-ins call.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class DataSet implements Iterable<Row> {
    private final RowMeta rowMeta;
    private final List<Object[]> rows;

    public DataSet(RowMeta rowMeta, List<Object[]> rows) {
        this.rowMeta = rowMeta;
        this.rows = rows;
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.stream().map(values -> new Row(rowMeta, values)).iterator();
    }

    /**
     * This stub's close does nothing, unlike the platform's DataSet, which frees the resources
     * behind the data set when closed.
     */
    public void close() {
    }

    public JoinDataSet leftJoin(DataSet right) {
        return new JoinDataSet(this, right);
    }

    /** A left join: each left row with each right row whose field equals, else once with the right fields null. */
    public static class JoinDataSet {
        private final DataSet left;
        private final DataSet right;
        private String leftField;
        private String rightField;
        private String[] leftFields;
        private String[] rightFields;

        JoinDataSet(DataSet left, DataSet right) {
            this.left = left;
            this.right = right;
        }

        public JoinDataSet on(String leftField, String rightField) {
            this.leftField = leftField;
            this.rightField = rightField;
            return this;
        }

        public JoinDataSet select(String[] leftFields, String[] rightFields) {
            this.leftFields = leftFields;
            this.rightFields = rightFields;
            return this;
        }

        public DataSet finish() {
            String[] names = new String[leftFields.length + rightFields.length];
            DataType[] types = new DataType[names.length];
            List<Object[]> joined = new ArrayList<>();
            for (int i = 0; i < names.length; i++) {
                boolean isLeft = i < leftFields.length;
                RowMeta meta = (isLeft ? left : right).getRowMeta();
                names[i] = isLeft ? leftFields[i] : rightFields[i - leftFields.length];
                types[i] = meta.getFieldIndex(names[i]) < 0 ? DataType.StringType : meta.getDataTypes()[meta.getFieldIndex(names[i])];
            }
            for (Row leftRow : left) {
                boolean matched = false;
                for (Row rightRow : right) {
                    if (QFilter.compare(leftRow.get(leftField), rightRow.get(rightField)) == 0) {
                        joined.add(joinedRow(leftRow, rightRow));
                        matched = true;
                    }
                }
                if (!matched) {
                    joined.add(joinedRow(leftRow, null));
                }
            }
            return new DataSet(new RowMeta(names, types), joined);
        }

        private Object[] joinedRow(Row leftRow, Row rightRow) {
            Object[] values = Arrays.copyOf(Arrays.stream(leftFields).map(leftRow::get).toArray(), leftFields.length + rightFields.length);
            for (int i = 0; i < rightFields.length && rightRow != null; i++) {
                values[leftFields.length + i] = rightRow.get(rightFields[i]);
            }
            return values;
        }
    }
}
