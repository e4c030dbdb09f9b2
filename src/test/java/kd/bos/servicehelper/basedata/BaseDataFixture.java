package kd.bos.servicehelper.basedata;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Data the base-data tests make: the request, orgs, currencies, units; numbers are unique in the shared database. */
final class BaseDataFixture {
    /**
     * Shared by every test class in the JVM, so unique() never repeats within one run.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();

    private BaseDataFixture() {
    }

    /**
     * Replaces the thread's context. Each test class calls this with its own org before making
     * data, and user, account and tenant stay fixed.
     */
    static void request(long orgId) {
        RequestContext rc = new RequestContext();
        rc.setCurrUserId(6001L);
        rc.setOrgId(orgId);
        rc.setAccountId("basedata");
        rc.setTenantId("basedata");
        RequestContext.set(rc);
    }

    static String unique(String prefix) {
        // For example, the third call made with "M" returns "B6-M-3".
        return "B6-" + prefix + "-" + SEQ.incrementAndGet();
    }

    /**
     * Expects dashes, as in "2024-05-01"; the result is midnight in the default time zone. A bad
     * string becomes an IllegalArgumentException.
     */
    static Date day(String yyyyMMdd) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(yyyyMMdd);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static DynamicObject save(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[] {obj});
        return obj;
    }

    /** A new object of the entity with the given property/value pairs, saved. */
    static DynamicObject make(String entity, Object... pairs) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < pairs.length; i += 2) {
            obj.set((String) pairs[i], pairs[i + 1]);
        }
        return save(obj);
    }

    static long id(DynamicObject obj) {
        return (Long) obj.getPkValue();
    }

    static long org(String name) {
        return id(make("bos_org", "number", unique(name), "name", name));
    }

    static long currency(String code) {
        return id(make("bd_currency", "number", unique(code), "name", code));
    }

    /** A default view of the view type (e.g. "01" administrative, "10" accounting). */
    static long view(String treeType) {
        return id(make("bos_org_viewschema", "number", unique("V"), "name", "view " + treeType, "treetype", treeType,
                "isdefault", true));
    }

    /** The org placed under its parent (0: a root) in the view. */
    static void place(long viewId, long org, long parent) {
        make("bos_org_structure", "view", viewId, "org", org, "parent", parent);
    }
}
