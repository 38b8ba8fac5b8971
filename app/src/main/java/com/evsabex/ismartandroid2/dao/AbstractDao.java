/*
 * Maps the rows of one table to objects of a model class by reflection. fields() reads the table's
 * column names once and keeps the model's non-static fields with the same names. values() turns an
 * object into ContentValues for insert and update, and read() turns each cursor row into a new
 * object. The list-based methods join raw SQL conditions into one where clause with no arguments.
 */
package com.evsabex.ismartandroid2.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.evsabex.ismartandroid2.service.DaoInterface;
import com.ixdelor.sdk.db.DbLibHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps a model to a table of DbLibHelper's database: a field is the column of the same name.
 * An id of 0 or less is left to AUTOINCREMENT on insert.
 */
public abstract class AbstractDao<T> implements DaoInterface<T> {
    private final Context mContext;
    private final String mTable;
    private final Class<T> mClass;
    private Map<String, Field> mFields;

    protected AbstractDao(Context context, String table, Class<T> cls) {
        mContext = context;
        mTable = table;
        mClass = cls;
    }

    public SQLiteDatabase getDb() {
        return DbLibHelper.getInstance(mContext).getWritableDatabase();
    }

    /**
     * A null where returns every row of the table.
     */
    public List<T> query(String where, String[] args, String orderBy) {
        return read(getDb().query(mTable, null, where, args, null, null, orderBy));
    }

    public List<T> rawQuery(String sql, String... args) {
        return read(getDb().rawQuery(sql, args));
    }

    /**
     * Reads every matching row and returns the first, or null when none match; without orderBy,
     * SQLite decides which row comes first.
     */
    public T first(String where, String... args) {
        List<T> list = query(where, args, null);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * With CONFLICT_IGNORE, a row whose change would break a constraint stays unchanged and is not
     * counted; an id above 0 in item is written too.
     */
    public int update(T item, String where, String... args) {
        return getDb().updateWithOnConflict(mTable, values(item), where, args, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public int delete(String where, String... args) {
        return getDb().delete(mTable, where, args);
    }

    /** The orders value that puts a new row last among the rows that match where (null: all). */
    public int nextOrders(String where, String... args) {
        // With orders 0, 1 and 4 this gives 5; with no matching rows MAX is NULL, so -1 + 1 = 0.
        // The table needs an orders column.
        return (int) DatabaseUtils.longForQuery(getDb(), "SELECT IFNULL(MAX(orders), -1) + 1 FROM " + mTable
                + (where == null ? "" : " WHERE " + where), args);
    }

    @Override
    public List<T> getItemByFeiled(List<String> conditions, String separator, String orderBy) {
        // Conditions are passed with no arguments, so each must hold its values as literal SQL.
        return query(where(conditions, separator), null, orderBy);
    }

    /**
     * Returns the new row id, or -1 when a constraint of the table refuses the row.
     */
    @Override
    public int insertItem(T item) {
        return (int) getDb().insertWithOnConflict(mTable, null, values(item), SQLiteDatabase.CONFLICT_IGNORE);
    }

    @Override
    public int updateItemByFeiled(T item, List<String> conditions, String separator) {
        return update(item, where(conditions, separator));
    }

    @Override
    public boolean deleteItemByFeiled(List<String> conditions, String separator) {
        return delete(where(conditions, separator)) > 0;
    }

    /**
     * ["a=1","b=2"] with "AND" gives "a=1 AND b=2"; a null separator joins them with nothing
     * between. A null or empty list gives null, which query, update and delete take as every row.
     */
    private static String where(List<String> conditions, String separator) {
        if (conditions == null || conditions.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String c : conditions) {
            if (sb.length() > 0 && separator != null) {
                sb.append(' ').append(separator).append(' ');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    private synchronized Map<String, Field> fields() {
        if (mFields == null) {
            Cursor c = getDb().query(mTable, null, "0", null, null, null, null);
            List<String> columns = Arrays.asList(c.getColumnNames());
            c.close();
            mFields = new HashMap<>();
            // Walks up to Object; on a name clash, the superclass field is put last and replaces
            // the subclass one.
            for (Class<?> k = mClass; k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) && columns.contains(f.getName())) {
                        f.setAccessible(true);
                        mFields.put(f.getName(), f);
                    }
                }
            }
        }
        return mFields;
    }

    private ContentValues values(T item) {
        ContentValues cv = new ContentValues();
        try {
            for (Field f : fields().values()) {
                Object v = f.get(item);
                // The id field must hold a non-null Number here, or the cast and intValue fail.
                if (f.getName().equals("id") && ((Number) v).intValue() <= 0) {
                    continue;
                }
                if (v == null) {
                    cv.putNull(f.getName());
                } else if (v instanceof Number) {
                    cv.put(f.getName(), ((Number) v).longValue());
                } else {
                    cv.put(f.getName(), v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return cv;
    }

    private List<T> read(Cursor c) {
        List<T> list = new ArrayList<>();
        try {
            Map<String, Field> fields = fields();
            while (c.moveToNext()) {
                // The model needs a no-argument constructor that newInstance can reach.
                T item = mClass.newInstance();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    Field f = fields.get(c.getColumnName(i));
                    // Columns with no matching field, and NULL cells, leave the field at its
                    // default.
                    if (f == null || c.isNull(i)) {
                        continue;
                    }
                    Class<?> t = f.getType();
                    if (t == int.class) {
                        f.set(item, c.getInt(i));
                    } else if (t == long.class) {
                        f.set(item, c.getLong(i));
                    } else {
                        f.set(item, c.getString(i));
                    }
                }
                list.add(item);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            c.close();
        }
        return list;
    }
}
