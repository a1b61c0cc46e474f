// Stand-in of the platform (kd.bos): a plain replacement of the host, only what the report plug-ins call.
package kd.bos.form.field;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.BindingContext;

/** The control of a field. */
public class FieldEdit {
    private final IDataEntityProperty property;

    public FieldEdit(IDataEntityProperty property) {
        this.property = property;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    /** A basedata value as {id, name}, a multi-basedata value as a list of those, a date as yyyy-MM-dd. */
    public Object getBindingValue(BindingContext context) {
        Object value = ((DynamicObject) context.getDataEntity()).get(property.getName());
        if (value instanceof DynamicObjectCollection) {
            List<Object[]> pairs = new ArrayList<>();
            for (DynamicObject entry : (DynamicObjectCollection) value) {
                DynamicObject picked = entry.getDynamicObject("fbasedataid");
                pairs.add(new Object[]{picked.get("id"), picked.get("name")});
            }
            return pairs;
        }
        if (value instanceof DynamicObject) {
            return new Object[]{((DynamicObject) value).get("id"), ((DynamicObject) value).get("name")};
        }
        return value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd").format(value) : value;
    }
}
