/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.list.query;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/** Reads the saved filter schemes of lists (entity bos_filterscheme): a user's own ones and the preset ones. */
public class SchemeQuery {
    private static final String ENTITY = "bos_filterscheme";
    private static final String FIELDS = "id,name,formid,userid,scheme,isdefault,preset";

    private static List<FilterScheme> read(QFilter... filters) {
        List<FilterScheme> schemes = new ArrayList<>();
        for (DynamicObject row : ORM.create().query(ENTITY, FIELDS, filters, "id")) {
            FilterScheme fs = new FilterScheme();
            fs.setId(String.valueOf(row.get("id")));
            fs.setName(row.getString("name"));
            fs.setFormId(row.getString("formid"));
            fs.setUserId(row.getString("userid"));
            fs.setScheme(row.getString("scheme"));
            fs.setDefault(row.getBoolean("isdefault"));
            fs.setPreset(row.getBoolean("preset"));
            schemes.add(fs);
        }
        return schemes;
    }

    /** The user's own schemes of the form. */
    public List<FilterScheme> getScheme(String formId, String userId) {
        return read(new QFilter("formid", "=", formId), new QFilter("userid", "=", userId));
    }

    /** The preset schemes of the form. */
    public List<FilterScheme> getPreScheme(String formId) {
        return read(new QFilter("formid", "=", formId), new QFilter("preset", "=", true));
    }

    /** The user's default scheme of the form, else the preset default, else null. */
    public FilterScheme getDefaultScheme(String formId, String userId) {
        List<FilterScheme> schemes = getScheme(formId, userId);
        schemes.addAll(getPreScheme(formId));
        for (FilterScheme fs : schemes) {
            if (fs.isDefault()) {
                return fs;
            }
        }
        return null;
    }

    /** The scheme with this id, or null when there is none. */
    public FilterScheme getScheme(String schemeId) {
        if (schemeId == null || !schemeId.trim().matches("\\d+")) {
            return null;
        }
        List<FilterScheme> schemes = read(new QFilter("id", "=", Long.valueOf(schemeId.trim())));
        return schemes.isEmpty() ? null : schemes.get(0);
    }
}
