/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.entity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.db.DBStore;
import kd.bos.entity.operate.Operations;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

/**
 * Entity metadata read from the stand-in's entities.txt (its format is described at its top); a test may declare
 * more entities the same way with {@link #define(String)}. Each entity's tables are created when it is declared.
 */
public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();
    private static final Map<String, MainEntityType> SUB_TYPES = new ConcurrentHashMap<>();
    private static volatile boolean loaded;

    public static void ensureLoaded() {
        if (!loaded) {
            load();
        }
    }

    private static synchronized void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream("entities.txt");
        if (in != null) {
            define(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)).lines()
                    .collect(Collectors.joining("\n")));
        }
    }

    public static MainEntityType getDataEntityType(String entityName) {
        ensureLoaded();
        MainEntityType type = entityName == null ? null : TYPES.get(entityName.toLowerCase());
        if (type == null) {
            throw new KDException(BosErrorCode.entityMetaDataNotExist, "entity " + entityName + " does not exist");
        }
        return type;
    }

    public static boolean exists(String entityName) {
        ensureLoaded();
        return entityName != null && TYPES.containsKey(entityName.toLowerCase());
    }

    public static Collection<MainEntityType> getAllTypes() {
        ensureLoaded();
        return TYPES.values();
    }

    public static Operations getDataEntityOperations(String entityName) {
        return new Operations(getDataEntityType(entityName).getSaveOperation());
    }

    /** A type holding only the named header fields (entries whole, when named or when one of their fields is). */
    public static MainEntityType getSubDataEntityType(String entityName, Collection<String> properties) {
        MainEntityType full = getDataEntityType(entityName);
        TreeSet<String> names = new TreeSet<>();
        for (String p : properties) {
            names.add(p.trim().toLowerCase());
        }
        if (names.contains("*")) {
            return full;
        }
        return SUB_TYPES.computeIfAbsent(entityName.toLowerCase() + names, k -> {
            MainEntityType sub = new MainEntityType(full.getName());
            sub.setAlias(full.getAlias());
            sub.setDBRouteKey(full.getDBRouteKey());
            sub.setAppId(full.getAppId());
            sub.setSaveOperation(full.getSaveOperation());
            sub.setExtendName(full.getName() + names);
            for (IDataEntityProperty p : full.getProperties()) {
                String n = p.getName().toLowerCase();
                boolean pk = p == full.getPrimaryKey();
                boolean entryUsed = p instanceof DynamicCollectionProperty
                        && names.stream().anyMatch(s -> s.startsWith(n + "."));
                if (pk || names.contains(n) || entryUsed) {
                    DynamicProperty copy = ((DynamicProperty) p).copy();
                    sub.registerProperty(copy);
                }
            }
            return sub;
        });
    }

    /**
     * Declares entities. Lines: "entity NAME TABLE [pk=COLUMN] [pktype=text] [route=KEY] [app=ID] [save=OPKEY]",
     * then indented "FIELD COLUMN TYPE [REFENTITY] [default=VALUE] [sum=HEADFIELD] [ctrl=FIELD]" (TYPE: text, locale, long, int,
     * bool, decimal, date, ref) and "entry NAME TABLE [pk=COLUMN]" whose fields are indented one step more.
     * An entity (or entry) declared again keeps what it has and gains the fields it lacked.
     */
    public static synchronized void define(String text) {
        List<MainEntityType> declared = new ArrayList<>();
        List<DynamicObjectType> stack = new ArrayList<>();
        List<Integer> indents = new ArrayList<>();
        for (String raw : text.split("\n")) {
            String line = raw.replace("\t", "    ");
            String t = line.trim();
            if (t.isEmpty() || t.startsWith("#")) {
                continue;
            }
            int indent = line.length() - line.replaceAll("^ +", "").length();
            String[] w = t.split("\\s+");
            Map<String, String> opts = new HashMap<>();
            List<String> args = new ArrayList<>();
            for (String s : w) {
                int eq = s.indexOf('=');
                if (eq > 0) {
                    opts.put(s.substring(0, eq), s.substring(eq + 1));
                } else {
                    args.add(s);
                }
            }
            if (indent == 0) {
                if (!"entity".equals(args.get(0))) {
                    throw new IllegalArgumentException("entities.txt: expected entity at: " + t);
                }
                MainEntityType type = TYPES.get(args.get(1).toLowerCase());
                for (MainEntityType d : declared) {
                    type = d.getName().equalsIgnoreCase(args.get(1)) ? d : type;
                }
                if (type == null) {
                    type = newMainType(args.get(1), opts);
                    type.setAlias(args.get(2));
                    type.setDBRouteKey(opts.getOrDefault("route", "sys"));
                    type.setAppId(opts.get("app"));
                    type.setSaveOperation(opts.get("save"));
                    addPk(type, opts.getOrDefault("pk", "fid"), "text".equals(opts.get("pktype")));
                }
                type.getOptions().putAll(opts);
                stack.clear();
                indents.clear();
                stack.add(type);
                indents.add(0);
                if (!declared.contains(type)) {
                    declared.add(type);
                }
                continue;
            }
            while (indents.size() > 1 && indent <= indents.get(indents.size() - 1)) {
                stack.remove(stack.size() - 1);
                indents.remove(indents.size() - 1);
            }
            DynamicObjectType owner = stack.get(stack.size() - 1);
            if ("entry".equals(args.get(0)) && owner.getProperty(args.get(1)) instanceof DynamicCollectionProperty) {
                stack.add(((DynamicCollectionProperty) owner.getProperty(args.get(1))).getItemType());
                indents.add(indent);
                continue;
            }
            if (owner.getProperty(args.get(0)) != null) {
                continue;
            }
            if ("entry".equals(args.get(0))) {
                EntryType entry = stack.size() == 1 ? new EntryType(args.get(1)) : new SubEntryType(args.get(1));
                entry.setAlias(args.get(2));
                entry.setDBRouteKey(owner.getDBRouteKey());
                entry.setParent(owner);
                addPk(entry, opts.getOrDefault("pk", stack.size() == 1 ? "fentryid" : "fdetailid"), false);
                entry.registerProperty(new DynamicSimpleProperty("seq", "fseq", Integer.class));
                owner.registerProperty(new kd.bos.entity.property.EntryProp(args.get(1), entry));
                stack.add(entry);
                indents.add(indent);
                continue;
            }
            DynamicProperty field = field(args, opts);
            field.setDefValue(opts.get("default"));
            owner.registerProperty(field);
        }
        for (MainEntityType type : declared) {
            TYPES.put(type.getName().toLowerCase(), type);
        }
        SUB_TYPES.clear();
        for (MainEntityType type : declared) {
            createTables(type, null);
        }
    }

    private static void addPk(DynamicObjectType type, String column, boolean text) {
        DynamicSimpleProperty pk = new DynamicSimpleProperty("id", column, text ? String.class : Long.class);
        pk.setPrimaryKey(true);
        type.registerProperty(pk);
    }

    private static DynamicProperty field(List<String> args, Map<String, String> opts) {
        String name = args.get(0);
        String column = args.get(1);
        String kind = args.get(2);
        switch (kind) {
            case "ref":
                return new BasedataProp(name, column, args.get(3));
            case "decimal":
                DecimalProp d = new DecimalProp(name, column);
                if (opts.containsKey("sum")) {
                    d.setSummaryToField(new SummaryToField(kd.bos.entity.list.SummaryType.SUM.getValue(), opts.get("sum")));
                }
                d.setControlPropName(opts.get("ctrl"));
                return d;
            case "text":
                return new DynamicSimpleProperty(name, column, String.class);
            case "locale":
                return new kd.bos.entity.property.MuliLangTextProp(name, column);
            case "long":
                return new DynamicSimpleProperty(name, column, Long.class);
            case "int":
                return new DynamicSimpleProperty(name, column, Integer.class);
            case "bool":
                return new DynamicSimpleProperty(name, column, Boolean.class);
            case "date":
                return new DynamicSimpleProperty(name, column, Date.class);
            default:
                throw new IllegalArgumentException("entities.txt: unknown field type " + kind);
        }
    }

    private static String columnType(DynamicProperty p) {
        if (p instanceof DynamicComplexProperty) {
            String ref = ((DynamicComplexProperty) p).getRefEntity();
            MainEntityType target = TYPES.get(ref.toLowerCase());
            return target != null && target.getPrimaryKey().getPropertyType() == String.class ? "VARCHAR(64)" : "BIGINT";
        }
        Class<?> t = p.getPropertyType();
        if (t == Long.class) {
            return "BIGINT";
        } else if (t == Integer.class) {
            return "INT";
        } else if (t == BigDecimal.class) {
            return "DECIMAL(23,10)";
        } else if (t == Boolean.class) {
            return "CHAR(1)";
        } else if (t == Date.class) {
            return "TIMESTAMP";
        }
        return "VARCHAR";
    }

    /** Creates the tables of a type (or adds missing columns): header or entry, its _l table, its entries. */
    private static void createTables(DynamicObjectType type, DynamicObjectType parent) {
        DynamicSimpleProperty pk = (DynamicSimpleProperty) type.getPrimaryKey();
        String table = type.getAlias();
        DBStore.ddl("CREATE TABLE IF NOT EXISTS " + table + " (" + pk.getAlias() + " "
                + (pk.getPropertyType() == String.class ? "VARCHAR(64)" : "BIGINT") + " PRIMARY KEY)");
        Map<String, String> columns = new LinkedHashMap<>();
        if (parent != null) {
            columns.put(parent.getPrimaryKey().getAlias(), parent.getPrimaryKey().getPropertyType() == String.class ? "VARCHAR(64)" : "BIGINT");
        }
        List<DynamicProperty> locales = new ArrayList<>();
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof DynamicCollectionProperty) {
                createTables(((DynamicCollectionProperty) p).getItemType(), type);
            } else if (p != pk && p.getAlias() != null) {
                columns.put(p.getAlias(), columnType((DynamicProperty) p));
                if (p.getPropertyType() == LocaleString.class) {
                    locales.add((DynamicProperty) p);
                }
            }
        }
        for (Map.Entry<String, String> c : columns.entrySet()) {
            DBStore.ddl("ALTER TABLE " + table + " ADD COLUMN IF NOT EXISTS " + c.getKey() + " " + c.getValue());
        }
        if (!locales.isEmpty()) {
            DBStore.ddl("CREATE TABLE IF NOT EXISTS " + table + "_l (fpkid VARCHAR(64) PRIMARY KEY)");
            DBStore.ddl("ALTER TABLE " + table + "_l ADD COLUMN IF NOT EXISTS " + pk.getAlias() + " "
                    + (pk.getPropertyType() == String.class ? "VARCHAR(64)" : "BIGINT"));
            DBStore.ddl("ALTER TABLE " + table + "_l ADD COLUMN IF NOT EXISTS flocaleid VARCHAR(16)");
            for (DynamicProperty p : locales) {
                DBStore.ddl("ALTER TABLE " + table + "_l ADD COLUMN IF NOT EXISTS " + p.getAlias() + " VARCHAR");
            }
        }
    }

    /** A bill (kind=bill), base data (kind=basedata) or plain main type; caption= gives its display name. */
    private static MainEntityType newMainType(String name, Map<String, String> opts) {
        String kind = opts.getOrDefault("kind", "");
        MainEntityType type = "bill".equals(kind) ? new BillEntityType(name)
                : "basedata".equals(kind) ? new BasedataEntityType(name) : new MainEntityType(name);
        if (opts.containsKey("caption")) {
            type.setDisplayName(new LocaleString(opts.get("caption")));
        }
        return type;
    }
}
