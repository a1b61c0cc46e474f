// Stand-in of the platform (kd.bos): a plain replacement of the host, only what the report plug-ins call.
package kd.bos.entity.property;

import java.util.Map;

public class ComboProp extends FieldProp {
    private final Map<String, String> items;

    public ComboProp(String name, String caption, Map<String, String> items) {
        super(name, caption);
        this.items = items;
    }

    /** The caption of the item with that value, null when none. */
    public String getItemByName(String value) {
        return items.get(value);
    }
}
