/*
 * Opens the app's SQLite database of map versions and creates its single table on first open.
 */
package com.milatro.maps;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local database of the map versions (file id per building) the app holds.
 */
public class MapVersionDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "map_version.db";
    private static final int DB_VERSION = 1;

    public MapVersionDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // building_id is the key, so a building holds at most one file id.
        db.execSQL("CREATE TABLE IF NOT EXISTS MapVersion (building_id TEXT PRIMARY KEY, file_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
