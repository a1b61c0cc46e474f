// Stand-in of the platform (kd.bos): a plain replacement of the host, only what the report plug-ins call.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/** A field of a form: its key and caption. */
public class FieldProp implements IDataEntityProperty {
    private final String name;
    private final String caption;

    public FieldProp(String name, String caption) {
        this.name = name;
        this.caption = caption;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return new LocaleString(caption);
    }
}
