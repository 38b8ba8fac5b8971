package com.ixdelor.sdk.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * The factory scenes, named by the string resource keys the voice screen knows.
 */
public class SceneDataHelper {
    private static final String[] SCENES = {"ixdelor_home", "ixdelor_out", "ixdelor_sleep",
            "ixdelor_eat", "ixdelor_movie", "ixdelor_read"};

    public static void insertData(SQLiteDatabase db, int version) {
        for (int i = 0; i < SCENES.length; i++) {
            db.execSQL("INSERT INTO scene (name, icon, orders) VALUES (?, ?, ?)",
                    new Object[]{SCENES[i], "zq_scene_icon" + (i + 1), i});
        }
    }
}
