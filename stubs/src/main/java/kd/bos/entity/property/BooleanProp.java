// Stand-in of the platform (kd.bos): a plain replacement of the host, only what the report plug-ins call.
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {
    public BooleanProp(String name, String caption) {
        super(name, caption);
    }
}
