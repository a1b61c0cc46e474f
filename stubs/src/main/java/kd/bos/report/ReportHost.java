// Stand-in of the platform (kd.bos): the report page that opens a form of forms.json, fires its plug-ins'
// events in the platform's order and prints what the page would show. The example of this project.
package kd.bos.report;

import java.io.File;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.events.FormatShowFilterEvent;
import kd.bos.report.events.TreeReportListEvent;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.QueryServiceHelper;

/** ReportHost &lt;formId&gt; &lt;data.json&gt; [key=value | f7:key | op:key | query ...] */
public class ReportHost implements IFormView, IDataModel {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private final PrintStream out;
    private final JsonNode form;
    private final Map<String, FieldProp> props = new LinkedHashMap<>();
    private final Map<String, Object> controls = new HashMap<>();
    private final DynamicObject dataEntity = new DynamicObject();
    private final Set<String> hidden = new LinkedHashSet<>();
    private final FormShowParameter showParameter = new FormShowParameter();
    private final AbstractReportFormPlugin plugin;

    public static void main(String[] args) throws Throwable {
        run(System.out, args);
    }

    public static void run(PrintStream out, String... args) throws Throwable {
        loadData(MAPPER.readTree(new File(args[1])));
        JsonNode form = MAPPER.readTree(ReportHost.class.getResourceAsStream("/forms.json")).get(args[0]);
        if (form == null) {
            throw new IllegalArgumentException("no form " + args[0] + " in forms.json");
        }
        ReportHost host = new ReportHost(out, args[0], form);
        List<String> actions = Arrays.asList(args).subList(2, args.length);
        for (String action : actions) {
            host.act(action);
        }
        if (!actions.contains("query")) {
            host.query();
        }
        if (!host.hidden.isEmpty()) {
            out.println("hidden: " + String.join(", ", host.hidden));
        }
    }

    private static void loadData(JsonNode data) {
        RequestContext.get().setCurrUserId(data.path("user").asLong());
        RequestContext.get().setOrgId(data.path("org").asLong());
        Map<String, List<Map<String, Object>>> entities = new HashMap<>();
        data.path("entities").fields().forEachRemaining(entity -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (JsonNode row : entity.getValue()) {
                Map<String, Object> values = new HashMap<>();
                row.fields().forEachRemaining(field -> values.put(field.getKey(), value(field.getValue())));
                rows.add(values);
            }
            entities.put(entity.getKey(), rows);
        });
        QueryServiceHelper.setEntities(entities);
    }

    /** A yyyy-MM-dd string becomes a Date, a whole number a Long, a decimal a BigDecimal. */
    private static Object value(JsonNode node) {
        if (node.isIntegralNumber()) {
            return node.asLong();
        }
        if (node.isNumber()) {
            return new BigDecimal(node.asText());
        }
        if (node.isBoolean()) {
            return node.asBoolean();
        }
        return node.isNull() ? null : node.asText().matches("\\d{4}-\\d{2}-\\d{2}") ? date(node.asText()) : node.asText();
    }

    private static Date date(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a yyyy-MM-dd date: " + text, e);
        }
    }

    private ReportHost(PrintStream out, String formId, JsonNode form) throws ReflectiveOperationException {
        this.out = out;
        this.form = form;
        showParameter.getCustomParams().put("formId", formId);
        form.path("fields").fields().forEachRemaining(field -> {
            String key = field.getKey();
            JsonNode meta = field.getValue();
            String caption = meta.path("caption").asText(key);
            String type = meta.path("type").asText();
            FieldProp prop = "date".equals(type) ? new DateProp(key, caption) : "boolean".equals(type) ? new BooleanProp(key, caption)
                    : "mulbasedata".equals(type) ? new MulBasedataProp(key, caption, meta.path("entity").asText())
                    : new ComboProp(key, caption, MAPPER.convertValue(meta.path("items"), LinkedHashMap.class));
            props.put(key, prop);
            controls.put(key, prop instanceof MulBasedataProp ? new MulBasedataEdit(prop) : new FieldEdit(prop));
        });
        ReportFilter reportFilter = new ReportFilter();
        reportFilter.setShowFilterFields(form.path("showFilterFields").toString());
        controls.put("reportfilterap", reportFilter);
        controls.put("reportlistap", new ReportList());
        resetFields();
        plugin = (AbstractReportFormPlugin) Class.forName(form.path("formPlugin").asText()).newInstance();
        plugin.setView(this);
        plugin.registerListener(new EventObject(this));
        plugin.afterCreateNewData(new EventObject(this));
        plugin.initDefaultQueryParam(new ReportQueryParam());
    }

    /** Puts every field back to its default: a multi-basedata field empty, a boolean false. */
    private void resetFields() {
        props.forEach((key, prop) -> dataEntity.set(key, prop instanceof MulBasedataProp ? new DynamicObjectCollection()
                : prop instanceof BooleanProp ? Boolean.valueOf(form.path("fields").path(key).path("default").asBoolean())
                : prop instanceof DateProp ? null : form.path("fields").path(key).path("default").textValue()));
    }

    private void act(String action) throws Throwable {
        if ("query".equals(action)) {
            query();
        } else if (action.startsWith("op:")) {
            if ("op:reset".equals(action)) {
                resetFields();
            }
            plugin.afterDoOperation(new AfterDoOperationEventArgs(action.substring(3)));
        } else if (action.startsWith("f7:")) {
            pick(action.substring(3));
        } else {
            String key = action.substring(0, action.indexOf('='));
            setValue(key, parse(props.get(key), action.substring(key.length() + 1)));
        }
    }

    private Object parse(FieldProp prop, String text) {
        if (prop instanceof MulBasedataProp) {
            List<String> ids = Arrays.stream(text.split(",")).filter(id -> !id.isEmpty()).collect(Collectors.toList());
            DynamicObjectCollection entries = new DynamicObjectCollection();
            for (Map<String, Object> row : QueryServiceHelper.rows(((MulBasedataProp) prop).getBaseEntityId(), new QFilter("id", "in", ids).toArray())) {
                DynamicObject entry = new DynamicObject();
                entry.set("fbasedataid", new DynamicObject(new HashMap<>(row)));
                entries.add(entry);
            }
            return entries;
        }
        if (text.isEmpty()) {
            return null;
        }
        return prop instanceof DateProp ? date(text) : prop instanceof BooleanProp ? Boolean.valueOf(text) : text;
    }

    /** Opens a field's picker: fires beforeF7Select, then lists the rows that pass the filters it added. */
    private void pick(String key) {
        MulBasedataProp prop = (MulBasedataProp) props.get(key);
        ListShowParameter listShowParameter = new ListShowParameter();
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(prop, listShowParameter);
        for (BeforeF7SelectListener listener : ((MulBasedataEdit) getControl(key)).getBeforeF7SelectListeners()) {
            listener.beforeF7Select(event);
        }
        List<QFilter> filters = new ArrayList<>(event.getCustomQFilters());
        filters.addAll(listShowParameter.getListFilterParameter().getQFilters());
        for (Map<String, Object> row : QueryServiceHelper.rows(prop.getBaseEntityId(), filters.toArray(new QFilter[0]))) {
            out.println(row.get("id") + " " + row.get("name"));
        }
    }

    private void query() throws Throwable {
        ReportQueryParam param = new ReportQueryParam();
        for (String key : props.keySet()) {
            Object value = dataEntity.get(key);
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection picked = new DynamicObjectCollection();
                ((DynamicObjectCollection) value).forEach(entry -> picked.add(entry.getDynamicObject("fbasedataid")));
                param.getFilter().getFilterItems().add(picked.isEmpty() ? new FilterItemInfo(key, null, "67") : new FilterItemInfo(key, picked, null));
            } else {
                param.getFilter().getFilterItems().add(new FilterItemInfo(key, value, null));
            }
        }
        if (!plugin.verifyQuery(param)) {
            return;
        }
        plugin.beforeQuery(param);
        out.println("query: " + param.getFilter().getFilterItems().stream().map(item -> item.getPropName() + "=" + text(item.getValue())).collect(Collectors.joining("; ")));
        if (!form.has("queryPlugin")) {
            return;
        }
        AbstractReportListDataPlugin queryPlugin = (AbstractReportListDataPlugin) Class.forName(form.path("queryPlugin").asText()).newInstance();
        DataSet dataSet = queryPlugin.query(param, null);
        List<AbstractReportColumn> columns = new ArrayList<>();
        for (JsonNode column : form.path("columns")) {
            columns.add(column(column));
        }
        columns = queryPlugin.getColumns(columns);
        plugin.afterCreateColumn(new CreateColumnEvent(columns));
        TreeReportListEvent treeEvent = new TreeReportListEvent();
        plugin.setTreeReportList(treeEvent);
        FormatShowFilterEvent filterEvent = new FormatShowFilterEvent();
        plugin.formatDisplayFilterField(filterEvent);
        String showFields = ((ReportFilter) getControl("reportfilterap")).getShowFilterFields();
        out.println("filter: " + (filterEvent.getFormatedFilterString() != null ? filterEvent.getFormatedFilterString()
                : String.join(", ", MAPPER.readValue(showFields, String[].class))));
        List<ReportColumn> shown = new ArrayList<>();
        for (AbstractReportColumn column : columns) {
            List<AbstractReportColumn> leaves = column instanceof ReportColumnGroup ? ((ReportColumnGroup) column).getChildren() : Arrays.asList(column);
            leaves.stream().map(leaf -> (ReportColumn) leaf).filter(leaf -> !leaf.isHide()).forEach(shown::add);
        }
        out.println(shown.stream().map(column -> String.valueOf(column.getCaption())).collect(Collectors.joining(" | ")));
        List<Row> rows = new ArrayList<>();
        dataSet.forEach(rows::add);
        Map<String, String> parents = new HashMap<>();
        rows.forEach(row -> parents.put(String.valueOf(row.get("rowid")), String.valueOf(row.get("pid"))));
        for (Row row : rows) {
            String indent = "";
            for (String id = String.valueOf(row.get("pid")); treeEvent.isTreeReportList() && parents.containsKey(id); id = parents.get(id)) {
                indent += "  ";
            }
            List<String> cells = new ArrayList<>();
            for (ReportColumn column : shown) {
                PackageDataEvent event = new PackageDataEvent(String.valueOf(row.get(column.getFieldKey())));
                plugin.packageData(event);
                cells.add(("orgcol".equals(column.getFieldKey()) ? indent : "") + event.getFormatValue());
            }
            out.println(String.join(" | ", cells));
        }
    }

    private static AbstractReportColumn column(JsonNode meta) {
        if (meta.isTextual()) {
            ReportColumn column = new ReportColumn(meta.asText());
            column.setCaption(new LocaleString(meta.asText()));
            return column;
        }
        ReportColumnGroup group = new ReportColumnGroup();
        group.setCaption(new LocaleString(meta.path("caption").asText()));
        for (JsonNode child : meta.path("children")) {
            group.getChildren().add(column(child));
        }
        return group;
    }

    private static String text(Object value) {
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format(value);
        }
        if (value instanceof DynamicObjectCollection) {
            return ((DynamicObjectCollection) value).stream().map(picked -> picked.get("id")).collect(Collectors.toList()).toString();
        }
        return String.valueOf(value);
    }

    @Override
    public IDataModel getModel() {
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public void showErrorNotification(String message) {
        out.println("error: " + message);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        // Only the set of hidden keys changes, and run prints it after all actions and the query,
        // where the platform shows or hides the controls on the page at once.
        if (visible) {
            hidden.removeAll(Arrays.asList(keys));
        } else {
            hidden.addAll(Arrays.asList(keys));
        }
    }

    @Override
    public void refresh() {
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    /** Sets a field and, as the platform does, tells the plug-in of the change. */
    @Override
    public void setValue(String key, Object value) {
        dataEntity.set(key, value);
        if (props.containsKey(key)) {
            plugin.propertyChanged(new PropertyChangedArgs(props.get(key)));
        }
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }
}
