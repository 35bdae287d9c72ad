// A small working replacement for LitePal (the LitePal library is not served here), over
// android.database.sqlite: one table per entity class, named after the class, with an "id" key and
// one column per declared non-static field (int/long/boolean as INTEGER, float/double as REAL,
// String as TEXT, List<String> as JSON text). All calls share one SQLiteOpenHelper and one lock,
// so io threads and the main thread may call it at once.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LitePal {

    private static final Object LOCK = new Object();
    private static final Gson GSON = new Gson();
    private static SQLiteOpenHelper mHelper;
    private static final Set<String> mTables = new HashSet<>();

    /**
     * Unlike LitePal, this reads no litepal.xml: the database name and version are fixed here, and
     * tables are made on first use by table() rather than in onCreate or onUpgrade.
     */
    public static void initialize(Context context) {
        synchronized (LOCK) {
            if (mHelper != null) {
                mHelper.close();
            }
            mTables.clear();
            mHelper = new SQLiteOpenHelper(context.getApplicationContext(), "litepal.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, null, null);
    }

    /** The clause is the caller's SQL with '?' placeholders; its args are bound as parameters. */
    public static FluentQuery where(String clause, String... args) {
        return new FluentQuery(clause, args);
    }

    public static class FluentQuery {
        private final String mClause;
        private final String[] mArgs;

        FluentQuery(String clause, String[] args) {
            mClause = clause;
            mArgs = args;
        }

        public <T> List<T> find(Class<T> modelClass) {
            return query(modelClass, mClause, mArgs);
        }
    }

    public static <T extends LitePalSupport> void saveAll(Collection<T> collection) {
        synchronized (LOCK) {
            SQLiteDatabase db = mHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (T item : collection) {
                    save(item);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    static boolean save(LitePalSupport model) {
        synchronized (LOCK) {
            SQLiteDatabase db = table(model.getClass());
            ContentValues values = new ContentValues();
            try {
                for (Field field : columns(model.getClass())) {
                    putValue(values, field, field.get(model));
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            String name = model.getClass().getSimpleName();
            // LitePal only updates a model it has saved. Here, an update that matches no row falls
            // through to an insert that gives the model a new id, for example after its row was
            // deleted elsewhere.
            if (model.baseObjId > 0 && db.update(name, values, "id = ?",
                    new String[]{String.valueOf(model.baseObjId)}) > 0) {
                return true;
            }
            long id = db.insert(name, null, values);
            if (id == -1) {
                return false;
            }
            model.baseObjId = id;
            return true;
        }
    }

    static int delete(LitePalSupport model) {
        synchronized (LOCK) {
            if (model.baseObjId <= 0) {
                return 0;
            }
            SQLiteDatabase db = table(model.getClass());
            int rows = db.delete(model.getClass().getSimpleName(), "id = ?",
                    new String[]{String.valueOf(model.baseObjId)});
            model.baseObjId = 0;
            return rows;
        }
    }

    private static <T> List<T> query(Class<T> modelClass, String clause, String[] args) {
        synchronized (LOCK) {
            SQLiteDatabase db = table(modelClass);
            List<T> list = new ArrayList<>();
            try (Cursor cursor = db.query(modelClass.getSimpleName(), null, clause, args, null, null, "id")) {
                List<Field> fields = columns(modelClass);
                while (cursor.moveToNext()) {
                    Constructor<T> constructor = modelClass.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    T model = constructor.newInstance();
                    ((LitePalSupport) model).baseObjId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                    for (Field field : fields) {
                        int index = cursor.getColumnIndexOrThrow(field.getName());
                        if (!cursor.isNull(index)) {
                            field.set(model, readValue(cursor, index, field));
                        }
                    }
                    list.add(model);
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            return list;
        }
    }

    /** Opens the database and creates the class's table on first use. */
    private static SQLiteDatabase table(Class<?> modelClass) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        String name = modelClass.getSimpleName();
        if (!mTables.contains(name)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(modelClass)) {
                sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
            }
            db.execSQL(sql.append(')').toString());
            // A table from an older version of the class gets the columns it lacks, as LitePal does.
            Set<String> existing = new HashSet<>();
            try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + name + ")", null)) {
                while (cursor.moveToNext()) {
                    existing.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                }
            }
            for (Field field : columns(modelClass)) {
                if (!existing.contains(field.getName())) {
                    db.execSQL("ALTER TABLE " + name + " ADD COLUMN " + field.getName() + " " + sqlType(field.getType()));
                }
            }
            mTables.add(name);
        }
        return db;
    }

    /** The declared non-static fields of a supported type, from the class up to LitePalSupport. */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || sqlType(field.getType()) == null || (field.getType() == List.class && !isStringList(field))) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static boolean isStringList(Field field) {
        return field.getGenericType() instanceof ParameterizedType
                && ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0] == String.class;
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == long.class || type == boolean.class) {
            return "INTEGER";
        } else if (type == float.class || type == double.class) {
            return "REAL";
        } else if (type == String.class || type == List.class) {
            return "TEXT";
        }
        return null;
    }

    private static void putValue(ContentValues values, Field field, Object value) {
        String key = field.getName();
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value ? 1 : 0);
        } else if (value instanceof Integer) {
            values.put(key, (Integer) value);
        } else if (value instanceof Long) {
            values.put(key, (Long) value);
        } else if (value instanceof Float) {
            values.put(key, (Float) value);
        } else if (value instanceof Double) {
            values.put(key, (Double) value);
        } else if (value instanceof String) {
            values.put(key, (String) value);
        } else {
            // A List<String> becomes one JSON text column, where LitePal keeps generic collections
            // in a table of their own.
            values.put(key, GSON.toJson(value));
        }
    }

    private static Object readValue(Cursor cursor, int index, Field field) {
        Class<?> type = field.getType();
        if (type == int.class) {
            return cursor.getInt(index);
        } else if (type == long.class) {
            return cursor.getLong(index);
        } else if (type == boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == float.class) {
            return cursor.getFloat(index);
        } else if (type == double.class) {
            return cursor.getDouble(index);
        } else if (type == String.class) {
            return cursor.getString(index);
        }
        return GSON.fromJson(cursor.getString(index), new TypeToken<List<String>>() {}.getType());
    }
}
