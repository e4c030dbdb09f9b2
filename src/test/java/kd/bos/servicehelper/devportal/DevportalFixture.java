/*
 * Builds and saves the developer-portal records that tests start from: business clouds, apps,
 * menus, packets, form metadata, lock rows, isolation rows and users. The cloud and form records
 * carry the ISV constant. developer puts a developer on the process and on the current request,
 * and the later builders and helper calls run under that setup. Apps are saved through
 * AppMetaServiceHelper, the way the portal saves them. cloud, form, lock, isolation and user save
 * themselves through save. menu, packet and appObject only build and return a record, and the
 * caller decides when to save it.
 */
package kd.bos.servicehelper.devportal;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import static org.junit.Assert.assertEquals;

/** Records of the developer portal that its tests start from (ids and numbers begin with i9). */
public final class DevportalFixture {
    /**
     * Owner value written into the cloud and form records; developer also publishes it as the
     * isv.id system property.
     */
    public static final String ISV = "i9isv";

    private DevportalFixture() {
    }

    /** The request of a developer of this installation's ISV. */
    public static void developer(long userId, String userName) {
        // A system property, so it stays set for the whole JVM and every later test, not only for
        // this request.
        System.setProperty("isv.id", ISV);
        RequestContext rc = RequestContext.get();
        rc.setCurrUserId(userId);
        rc.setUserName(userName);
        // The account is fixed whatever user is passed, so every developer set up here shares one
        // account.
        rc.setAccountId("i9acct");
    }

    public static DynamicObject save(DynamicObject obj) {
        // Uses the array form of the save helper and returns the same instance, so a
        // build-and-save can be written inline.
        SaveServiceHelper.save(new DynamicObject[] { obj });
        return obj;
    }

    public static String cloud(String id, String number) {
        DynamicObject cloud = BusinessDataServiceHelper.newDynamicObject("bos_devportal_bizcloud");
        // The caller picks the id, and it is also the return value, so a test can pass it straight
        // on to appObject or app.
        cloud.set("id", id);
        cloud.set("number", number);
        cloud.set("name", new LocaleString("zh_CN", number + " cloud"));
        cloud.set("isv", ISV);
        save(cloud);
        return id;
    }

    /** An app record as the portal's form fills it, not saved. */
    public static DynamicObject appObject(String number, String cloudId) {
        DynamicObject app = BusinessDataServiceHelper.newDynamicObject("bos_devportal_bizapp");
        app.set("number", number);
        app.set("name", new LocaleString("zh_CN", number + " app"));
        // The cloud is loaded from storage by id, so cloud(...) must have saved it before this
        // call for the reference to be filled.
        app.set("bizcloud", BusinessDataServiceHelper.loadSingle(cloudId, "bos_devportal_bizcloud"));
        app.set("visible", true);
        app.set("alluserapp", false);
        app.set("sequence", 2);
        return app;
    }

    /** An app saved through the helper; gives its id. */
    public static String app(String number, String cloudId) {
        DynamicObject app = appObject(number, cloudId);
        // The helper reports through a map; the assertion fails the calling test, with the whole
        // map as its message, unless the success entry is Boolean.TRUE.
        Map<String, Object> result = AppMetaServiceHelper.saveDynamicAppObject(app);
        assertEquals(result.toString(), Boolean.TRUE, result.get("success"));
        // The id is read from the passed object after the save, so the helper has to fill it on
        // that same instance.
        return app.getString("id");
    }

    public static DynamicObject menu(String appId, String id, String number) {
        // Built but not saved; the app goes in as a plain id string under bizappid, and the caller
        // chooses the menu id.
        DynamicObject menu = BusinessDataServiceHelper.newDynamicObject("bos_devportal_menu");
        menu.set("id", id);
        menu.set("bizappid", appId);
        menu.set("number", number);
        menu.set("name", new LocaleString("zh_CN", number + " menu"));
        menu.set("visible", true);
        menu.set("seq", 1);
        return menu;
    }

    public static DynamicObject packet(String appId, String id, String number) {
        // Built as a leaf packet and not saved; the app is linked by its id under bizapp.
        DynamicObject unit = BusinessDataServiceHelper.newDynamicObject("bos_devportal_bizunit");
        unit.set("id", id);
        unit.set("bizapp", appId);
        unit.set("number", number);
        unit.set("name", new LocaleString("zh_CN", number + " packet"));
        unit.set("isleaf", true);
        return unit;
    }

    public static void form(String id, String number, String appId, String data) {
        // Saved right away under the caller's id, with data stored exactly as passed and the ISV
        // constant as owner.
        DynamicObject form = BusinessDataServiceHelper.newDynamicObject("bos_formmeta");
        form.set("id", id);
        form.set("number", number);
        form.set("name", number + " form");
        form.set("bizappid", appId);
        form.set("isv", ISV);
        form.set("devtype", "0");
        form.set("data", data);
        save(form);
    }

    /** A lock row of the form, held by the account. */
    public static void lock(String formNumber, String account) {
        // Saved with the account type fixed to sys; the form is named by its number, not its id.
        DynamicObject lock = BusinessDataServiceHelper.newDynamicObject("bos_app_locking");
        lock.set("formnumber", formNumber);
        lock.set("account", account);
        lock.set("accounttype", "sys");
        save(lock);
    }

    /** The apps the user may develop. */
    public static void isolation(long userId, String... appIds) {
        // One isolation row per user, with one isolationapp entry for each app id; with no ids the
        // row is saved with an empty entry list.
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("bos_app_isolation");
        row.set("account", userId);
        for (String appId : appIds) {
            row.getDynamicObjectCollection("isolationapp").addNew().set("fbasedataid", appId);
        }
        save(row);
    }

    public static void user(long userId, String name) {
        // Saved with the caller's id, so tests can refer to the user by the same number they
        // passed to developer.
        DynamicObject user = BusinessDataServiceHelper.newDynamicObject("bos_user");
        user.set("id", userId);
        user.set("name", name);
        save(user);
    }
}
