// Stand-in of the platform (kd.bos): a plain replacement of the host, only what the report plug-ins call.
package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/** Queries an in-memory entity store: entity name to its rows. */
public class QueryServiceHelper {
    private static Map<String, List<Map<String, Object>>> entities = new HashMap<>();

    public static void setEntities(Map<String, List<Map<String, Object>>> entities) {
        QueryServiceHelper.entities = entities;
    }

    /** The rows of an entity that hold every filter. */
    public static List<Map<String, Object>> rows(String entity, QFilter[] filters) {
        // Reads the in-memory map given to setEntities, unlike the platform, which queries the
        // database; an unknown entity gives no rows.
        return entities.getOrDefault(entity, Collections.emptyList()).stream()
                .filter(row -> filters == null || Arrays.stream(filters).allMatch(filter -> filter.test(row)))
                .collect(Collectors.toList());
    }

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        List<String[]> selected = parseFields(fields);
        for (Map<String, Object> row : rows(entity, filters)) {
            DynamicObject object = new DynamicObject();
            selected.forEach(field -> object.set(field[1], QFilter.valueOf(row, field[0])));
            result.add(object);
        }
        return result;
    }

    /** The selected fields of the rows, ordered by "field asc|desc" when orderBy is given. */
    public static DataSet queryDataSet(String algoKey, String entity, String fields, QFilter[] filters, String orderBy) {
        List<String[]> selected = parseFields(fields);
        List<Map<String, Object>> rows = new ArrayList<>(rows(entity, filters));
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            String[] order = orderBy.trim().split("\\s+");
            Comparator<Map<String, Object>> comparator = (a, b) -> QFilter.compare(QFilter.valueOf(a, order[0]), QFilter.valueOf(b, order[0]));
            rows.sort(order.length > 1 && "desc".equalsIgnoreCase(order[1]) ? comparator.reversed() : comparator);
        }
        List<Object[]> values = rows.stream().map(row -> selected.stream().map(field -> QFilter.valueOf(row, field[0])).toArray()).collect(Collectors.toList());
        DataType[] types = new DataType[selected.size()];
        for (int i = 0; i < types.length; i++) {
            int index = i;
            Object sample = values.stream().map(row -> row[index]).filter(v -> v != null).findFirst().orElse(null);
            // Column types come from the first non-null value: BigDecimal, Long, or else String.
            // The platform instead takes them from the entity's field metadata.
            types[i] = sample instanceof BigDecimal ? DataType.BigDecimalType : sample instanceof Long ? DataType.LongType : DataType.StringType;
        }
        return new DataSet(new RowMeta(selected.stream().map(field -> field[1]).toArray(String[]::new), types), values);
    }

    /** Comma separated fields, each "path", "path alias" or "path as alias", as {path, alias}. */
    private static List<String[]> parseFields(String fields) {
        List<String[]> result = new ArrayList<>();
        for (String field : fields.split(",")) {
            String[] words = field.trim().split("\\s+");
            result.add(new String[]{words[0], words[words.length - 1]});
        }
        return result;
    }
}
