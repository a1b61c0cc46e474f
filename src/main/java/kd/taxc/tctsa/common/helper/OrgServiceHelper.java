/*
 * Resolves org ids for the current user from perm_userorg permission rows, optionally narrowed to
 * one form or intersected with bastax_taxcorg tax org records, and can preset a view's orgs field.
 * Every list comes from orgIds, which reads the org column of each row, drops repeats and keeps
 * first-seen order.
 */
package kd.taxc.tctsa.common.helper;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** The orgs the current user may see. */
public class OrgServiceHelper {

    public static List<Long> getOrgListHasPermissionAll() {
        return orgIds("perm_userorg", new QFilter("user", "=", RequestContext.get().getCurrUserId()));
    }

    /** The permitted orgs of the view's form. */
    public static List<Long> getOrgListHasPermission(IFormView view) {
        // The form id comes from the view's custom parameters; when it is absent, get returns null
        // and the filter is built with a null form value.
        Object formId = view.getFormShowParameter().getCustomParams().get("formId");
        return orgIds("perm_userorg", new QFilter("user", "=", RequestContext.get().getCurrUserId()).and("form", "=", formId));
    }

    /** The permitted orgs that are tax orgs of that taxation system. */
    public static List<Long> queryOrgListByCondition(Long taxationsys) {
        // Runs two queries: the first gets every org the user is permitted, the second keeps those
        // with a tax org record under that system.
        return orgIds("bastax_taxcorg", new QFilter("org", "in", getOrgListHasPermissionAll()).and("taxationsys", "=", taxationsys));
    }

    /** The permitted orgs that are tax orgs of any taxation system. */
    public static List<Long> queryOrgListByCondition() {
        return orgIds("bastax_taxcorg", new QFilter("org", "in", getOrgListHasPermissionAll()));
    }

    /** Puts the current org into the {@code orgs} field when it is a permitted tax org. */
    public static void initOrgArr(IFormView view, boolean isMul) {
        long orgId = RequestContext.get().getOrgId();
        // The current org id is a primitive long, autoboxed for contains. If it is not a permitted
        // tax org of some system, the field is left unchanged.
        if (!queryOrgListByCondition().contains(orgId)) {
            return;
        }
        for (DynamicObject org : QueryServiceHelper.query("bos_org", "id,name", new QFilter("id", "=", orgId).toArray())) {
            // A multi-select base data field takes a collection of entries whose fbasedataid holds
            // the base data, while a single-select field takes the org object directly; isMul
            // chooses between the two.
            DynamicObject entry = new DynamicObject();
            entry.set("fbasedataid", org);
            DynamicObjectCollection orgs = new DynamicObjectCollection();
            orgs.add(entry);
            view.getModel().setValue("orgs", isMul ? orgs : org);
        }
    }

    private static List<Long> orgIds(String entity, QFilter filter) {
        // distinct keeps one id per org when several rows name the same org.
        return QueryServiceHelper.query(entity, "org", filter.toArray()).stream().map(o -> o.getLong("org")).distinct().collect(Collectors.toList());
    }
}
