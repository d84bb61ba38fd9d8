/*
 * A small reflection-based store over SQLite: each model's non-static fields become columns of a
 * table named after the class, with booleans kept as 0 or 1. select() builds model objects from
 * rows ordered by id. updateModel() writes a model back, by its id unless a where clause is given.
 * onCreate creates only the SettingData table, with one row holding that class's default field
 * values.
 */
package com.ixvozo.lock.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvozo.lock.model.SettingData;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores each model class in the table of its simple name, one column per field, keyed by its id
 * field. The first use creates the SettingData table with its one default row.
 */
public class UserDbClient extends SQLiteOpenHelper {
    private static UserDbClient instance;
    private final Context context;

    private UserDbClient(Context context) {
        super(context, "lock.db", null, 1);
        this.context = context;
    }

    /**
     * Keeps one helper per application context; a call with a different application context builds
     * a fresh one. Synchronized so two threads cannot each create one.
     */
    public static synchronized UserDbClient getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new UserDbClient(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // String fields become TEXT columns and all others INTEGER, which also holds the 0 or 1
        // written for booleans.
        StringBuilder sql = new StringBuilder("CREATE TABLE SettingData (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields(SettingData.class)) {
            if (!"id".equals(field.getName())) {
                sql.append(", ").append(field.getName())
                        .append(field.getType() == String.class ? " TEXT" : " INTEGER");
            }
        }
        db.execSQL(sql.append(")").toString());
        // id is dropped so AUTOINCREMENT assigns it; on the new empty table this first row gets id
        // 1.
        ContentValues values = values(new SettingData());
        values.remove("id");
        db.insert("SettingData", null, values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * selection and args go straight into SQLite's WHERE clause; null for both returns every row.
     * Each row becomes a new instance made with the class's no-argument constructor.
     */
    public <T> List<T> select(Class<T> cls, String selection, String[] args) {
        List<T> list = new ArrayList<T>();
        Cursor cursor = getReadableDatabase().query(cls.getSimpleName(), null, selection, args,
                null, null, "id");
        try {
            while (cursor.moveToNext()) {
                T model = cls.newInstance();
                for (Field field : fields(cls)) {
                    // Every field needs a column of the same name; renaming a field without
                    // changing the table leaves getColumnIndex at -1.
                    int index = cursor.getColumnIndex(field.getName());
                    if (field.getType() == String.class) {
                        field.set(model, cursor.getString(index));
                    } else if (field.getType() == boolean.class) {
                        // Any nonzero stored value reads back as true.
                        field.setBoolean(model, cursor.getInt(index) != 0);
                    } else {
                        // All other fields are read with getInt and set with setInt, so their
                        // types must accept an int.
                        field.setInt(model, cursor.getInt(index));
                    }
                }
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * With where null the row is matched by the model's own id. A given where clause is used with
     * no arguments, and every matching row gets all of the model's values.
     */
    public void updateModel(Object model, String where) {
        ContentValues values = values(model);
        String[] args = null;
        if (where == null) {
            where = "id = ?";
            args = new String[]{values.getAsString("id")};
        }
        // id is never written, so an update cannot move a row to another key.
        values.remove("id");
        getWritableDatabase().update(model.getClass().getSimpleName(), values, where, args);
    }

    private static List<Field> fields(Class<?> cls) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : cls.getDeclaredFields()) {
            // Static and synthetic fields are skipped so only the model's own data maps to
            // columns.
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Turns each field into a string; booleans become 1 or 0 first, so true is stored as "1", and
     * null stays null.
     */
    private static ContentValues values(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(model.getClass())) {
                Object value = field.get(model);
                if (value instanceof Boolean) {
                    value = (Boolean) value ? 1 : 0;
                }
                values.put(field.getName(), value == null ? null : value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }
}
