/*
 * Prepares tax report data for a flat list or an org tree. queryOrgTree runs before the query and
 * widens the orgs filter to whole subtrees. getOrgDataSet runs after it: it reads the result rows
 * and, for the tree, replaces the detail rows with one summed row per org through stepRows. It
 * then returns a new data set whose rowid and pid columns link each row to its parent.
 */
package kd.taxc.tctsa.common.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowMetaFactory;
import kd.bos.algo.input.CollectionInput;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tctsa.common.enums.TreeShowTypeEnum;
import kd.taxc.tctsa.common.util.BigDecimalUtil;
import kd.taxc.tctsa.common.util.BizCommonUtil;
import kd.taxc.tctsa.common.util.EmptyCheckUtils;

/** Lays report rows out flat or as an org tree (the {@code showtype} step display). */
public class OrgTreeReportDataHelper {

    /** In step display, adds to the {@code orgs} filter item every descendant of its orgs, once each. */
    public static ReportQueryParam queryOrgTree(ReportQueryParam param) {
        // Any showtype other than "2", including a missing one, returns the parameter untouched.
        if (!TreeShowTypeEnum.STEP.getCode().equals(BizCommonUtil.getCommonFilterValue(param, "showtype"))) {
            return param;
        }
        FilterItemInfo orgs = param.getFilter().getFilterItems().stream().filter(item -> "orgs".equals(item.getPropName())).findFirst().orElse(null);
        List<Object> ids = new ArrayList<>((List<?>) orgs.getValue());
        // ids.size() is read again on each pass, so appended children are expanded in turn, giving
        // a breadth-first walk: [100] grows to [100, 101, 102] and then to [100, 101, 102, 103].
        for (int i = 0; i < ids.size(); i++) {
            for (DynamicObject child : QueryServiceHelper.query("bos_org", "id", new QFilter("parent", "=", ids.get(i)).toArray())) {
                // Ids may be strings or numbers, so they are compared through toLong. Skipping ids
                // already present keeps each org once and ends the walk even if an org is reached
                // twice.
                if (ids.stream().noneMatch(id -> toLong(id).equals(child.getLong("id")))) {
                    ids.add(child.getLong("id"));
                }
            }
        }
        // Sets the value in place, so the caller's param now carries the widened list.
        orgs.setValue(ids);
        return param;
    }

    /**
     * The rows with {@code rowid} and {@code pid} added, total rows (those matching every colorTotal entry) last.
     * Flat unless showFlag is false and showtype is STEP: then one row per org of orgIds whose subtree has rows,
     * depth first, each sum field summed over the rows of the org and its descendants.
     */
    public static DataSet getOrgDataSet(Boolean showFlag, Map<String, Object> colorTotal, List<String> sumFields, List<?> orgIds,
                                        String showtype, String algoKey, DataSet dataSet) {
        RowMeta meta = dataSet.getRowMeta();
        int n = meta.getFieldNames().length;
        String[] names = Arrays.copyOf(meta.getFieldNames(), n + 2);
        names[n] = "rowid";
        names[n + 1] = "pid";
        DataType[] types = Arrays.copyOf(meta.getDataTypes(), n + 2);
        types[n] = DataType.StringType;
        types[n + 1] = DataType.StringType;
        List<Object[]> rows = new ArrayList<>();
        List<Object[]> totals = new ArrayList<>();
        for (Row row : dataSet) {
            Object[] values = new Object[n + 2];
            for (int i = 0; i < n; i++) {
                values[i] = row.get(names[i]);
            }
            // A row is a total when every colorTotal key's field equals its value as text, so
            // {issumline=1} matches 1 or "1". An empty colorTotal matches every row and sends all
            // rows to totals.
            boolean total = colorTotal.entrySet().stream().allMatch(e -> String.valueOf(e.getValue()).equals(String.valueOf(row.get(e.getKey()))));
            (total ? totals : rows).add(values);
        }
        // The input data set is read once and closed here, so it cannot be read again afterwards.
        dataSet.close();
        // A null showFlag keeps the flat layout. In the tree layout, the detail rows are replaced
        // by per-org summary rows and only the totals are kept as they are.
        if (Boolean.FALSE.equals(showFlag) && TreeShowTypeEnum.STEP.getCode().equals(showtype)) {
            rows = stepRows(meta, sumFields, orgIds, rows);
        }
        rows.addAll(totals);
        for (int i = 0; i < rows.size(); i++) {
            // Tree rows already carry a rowid and pid. Flat rows and totals get their 1-based
            // position and an empty pid, so three rows and one total get 1, 2, 3 and 4.
            if (rows.get(i)[n] == null) {
                rows.get(i)[n] = String.valueOf(i + 1);
                rows.get(i)[n + 1] = "";
            }
        }
        return Algo.create(algoKey).createDataSet(new CollectionInput(RowMetaFactory.createRowMeta(names, types), rows));
    }

    private static List<Object[]> stepRows(RowMeta meta, List<String> sumFields, List<?> orgIds, List<Object[]> rows) {
        List<Long> ids = orgIds.stream().map(OrgTreeReportDataHelper::toLong).distinct().collect(Collectors.toList());
        Map<Long, Long> parents = new HashMap<>();
        Map<Long, String> orgNames = new HashMap<>();
        for (DynamicObject org : QueryServiceHelper.query("bos_org", "id,name,parent", new QFilter("id", "in", ids).toArray())) {
            Long parent = org.getLong("parent");
            // A parent outside the selected orgs counts as none, so that org becomes a root. An id
            // missing from bos_org has no entry and is also treated as a root.
            parents.put(org.getLong("id"), ids.contains(parent) ? parent : null);
            orgNames.put(org.getLong("id"), org.getString("name"));
        }
        List<Long> order = new ArrayList<>();
        // Roots come in list order, each followed depth first by its descendants: with 101 and 102
        // under 100 and 103 under 101, the order is 100, 101, 103, 102.
        ids.stream().filter(id -> parents.get(id) == null).forEach(id -> visit(id, ids, parents, order));
        int n = meta.getFieldNames().length;
        int orgIndex = meta.getFieldIndex("orgid");
        List<Object[]> result = new ArrayList<>();
        for (Long org : order) {
            // A detail row counts for its orgid and every selected ancestor. With amounts 1, 2, 4
            // and 8 for orgs 100 to 103, org 101 sums 2 + 8 = 10 and org 100 sums 15. An org with
            // no rows in its subtree gets no row.
            List<Object[]> subtree = rows.stream().filter(r -> isUnder(toLong(r[orgIndex]), org, parents)).collect(Collectors.toList());
            if (subtree.isEmpty()) {
                continue;
            }
            Object[] values = new Object[n + 2];
            for (String field : sumFields) {
                int i = meta.getFieldIndex(field);
                BigDecimal sum = null;
                for (Object[] r : subtree) {
                    // Empty cells are skipped, and the sum stays null until the first value, so a
                    // field that is empty everywhere stays empty instead of showing zero.
                    sum = EmptyCheckUtils.isEmpty(r[i]) ? sum : BigDecimalUtil.addObject(sum, r[i]);
                }
                // A sum field typed as text gets the sum's string form so that the cell fits its
                // column type.
                values[i] = sum != null && meta.getDataTypes()[i] == DataType.StringType ? sum.toString() : sum;
            }
            // The meta must contain orgcol, issumline and orgid. Fields that are neither summed
            // nor set here stay null.
            values[meta.getFieldIndex("orgcol")] = orgNames.get(org);
            values[meta.getFieldIndex("issumline")] = "0";
            values[orgIndex] = org;
            // rowid is the org id and pid is the parent's id, or empty for a root, which is how
            // the rows form the tree.
            values[n] = String.valueOf(org);
            values[n + 1] = parents.get(org) == null ? "" : String.valueOf(parents.get(org));
            result.add(values);
        }
        return result;
    }

    private static void visit(Long org, List<Long> ids, Map<Long, Long> parents, List<Long> order) {
        order.add(org);
        ids.stream().filter(id -> org.equals(parents.get(id))).forEach(id -> visit(id, ids, parents, order));
    }

    /** Whether org is the ancestor, through the listed orgs, of id or id itself. */
    private static boolean isUnder(Long id, Long org, Map<Long, Long> parents) {
        // Walks up the selected-org parents starting from id; an org outside the selection ends
        // the walk at once.
        for (Long current = id; current != null; current = parents.get(current)) {
            if (current.equals(org)) {
                return true;
            }
        }
        return false;
    }

    private static Long toLong(Object id) {
        // Converting through toString handles Long, Integer and numeric strings alike; non-numeric
        // text throws NumberFormatException.
        return id == null ? null : Long.valueOf(id.toString());
    }
}
