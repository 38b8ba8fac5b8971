/*
 * Serialises the tables named in TABLES to one JSON object and rebuilds them from such an object.
 * Both directions walk the same table list and open the database through DbLibHelper on every
 * call, so they share no state besides that database. Export reads rows in id order. Import first
 * wipes every listed table, then inserts all rows inside one transaction.
 */
package com.evsabex.ismartandroid2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.sdk.db.DbLibHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The home configuration as JSON: for each table below, an array of its rows keyed by column.
 * getJSONData is what is uploaded to the account server; updateDataBase applies a downloaded one.
 */
public class SysData {
    private static final String[] TABLES = {"room", "device", "deviceGroup", "IRKey", "IRKeyHXD",
            "gateway", "rl_device_gateway", "scene", "sceneAction"};
    private final Context mContext;

    public SysData(Context context) {
        mContext = context;
    }

    private SQLiteDatabase db() {
        return DbLibHelper.getInstance(mContext).getWritableDatabase();
    }

    public String getJSONData() {
        JSONObject conf = new JSONObject();
        for (String table : TABLES) {
            JSONArray rows = new JSONArray();
            // Ordering by id means every listed table needs an id column; rows with ids 3, 1 and 2
            // export as 1, 2, 3.
            Cursor c = db().query(table, null, null, null, null, null, "id");
            while (c.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // Only integer, float and text cells are written; NULL and BLOB cells leave
                    // their key out, so a row with id 3, name Hall and a NULL icon exports as
                    // {"id":3,"name":"Hall"}.
                    int type = c.getType(i);
                    if (type == Cursor.FIELD_TYPE_INTEGER) {
                        row.put(c.getColumnName(i), c.getLong(i));
                    } else if (type == Cursor.FIELD_TYPE_FLOAT) {
                        row.put(c.getColumnName(i), c.getDouble(i));
                    } else if (type == Cursor.FIELD_TYPE_STRING) {
                        row.put(c.getColumnName(i), c.getString(i));
                    }
                }
                rows.add(row);
            }
            c.close();
            conf.put(table, rows);
        }
        return conf.toJSONString();
    }

    /**
     * Replaces the local rooms, devices and scenes (with their gateways, groups, IR keys and scene
     * actions) by the configuration, in one transaction. Keys that are no column are skipped.
     */
    public void updateDataBase(JSONObject configuration, int clientVersion) throws Exception {
        // clientVersion is only logged here.
        GLog.i("SysData", "updateDataBase from client version " + clientVersion);
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // Deletes run from the last listed table to the first, the reverse of the insert order
            // below.
            for (int t = TABLES.length - 1; t >= 0; t--) {
                db.delete(TABLES[t], null, null);
            }
            for (String table : TABLES) {
                JSONArray rows = configuration.getJSONArray(table);
                // A table missing from the configuration stays empty, since its rows were already
                // deleted above.
                if (rows == null) {
                    continue;
                }
                // Selection "0" is always false, so the query returns no rows but still reports
                // the table's column names.
                Cursor c = db.query(table, null, "0", null, null, null, null);
                List<String> columns = Arrays.asList(c.getColumnNames());
                c.close();
                for (int r = 0; r < rows.size(); r++) {
                    ContentValues cv = new ContentValues();
                    // Integer and Long values become SQLite integers, any other Number a real, and
                    // the rest their toString text; a JSON null is written as NULL.
                    for (Map.Entry<String, Object> e : rows.getJSONObject(r).entrySet()) {
                        Object v = e.getValue();
                        if (!columns.contains(e.getKey())) {
                            continue;
                        } else if (v == null) {
                            cv.putNull(e.getKey());
                        } else if (v instanceof Integer || v instanceof Long) {
                            cv.put(e.getKey(), ((Number) v).longValue());
                        } else if (v instanceof Number) {
                            cv.put(e.getKey(), ((Number) v).doubleValue());
                        } else {
                            cv.put(e.getKey(), v.toString());
                        }
                    }
                    // insertOrThrow raises on a constraint failure, which skips
                    // setTransactionSuccessful, so endTransaction rolls back and the deleted rows
                    // come back.
                    db.insertOrThrow(table, null, cv);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
