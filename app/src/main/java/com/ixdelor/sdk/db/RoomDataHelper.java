package com.ixdelor.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The factory rooms. Their names are string resource keys; the first has id 0, the room a new
 * install shows first.
 */
public class RoomDataHelper {
    private static final String[][] ROOMS = {
            {"ixdelor_living_room", "living_room"},
            {"ixdelor_bedroom", "bedroom"},
            {"ixdelor_kitchen", "kitchen"}};

    public static void insertRoom(Context context, SQLiteDatabase db, int version) {
        for (int i = 0; i < ROOMS.length; i++) {
            db.execSQL("INSERT INTO room (id, name, img, orders) VALUES (?, ?, ?, ?)",
                    new Object[]{i, ROOMS[i][0], ROOMS[i][1], i});
        }
    }
}
