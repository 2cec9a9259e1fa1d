/*
 * Stores picked places in SQLite, one row per place and building, with a text time that orders the
 * results. Both tables live in one database file and are created together on first open, so the
 * table field only chooses where reads and writes of this helper go. updateOrInsert writes a whole
 * row with CONFLICT_REPLACE, and filterAllCacheResultByBuildingId reads rows back into PoiItem
 * objects under the same column names, so the two must change together.
 */
package cn.mm.hkstp.map.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.milatro.maps.entity.PoiItem;

import java.util.ArrayList;

/**
 * Places the user picked, per building, newest first. One helper serves one table: the search
 * screen's history (default) or the route picker's navigation history. A place is kept once per
 * building; picking it again only renews its time.
 */
public class SearchCacheDbHelper extends SQLiteOpenHelper {

    public static final String TABLE_SEARCH = "search_history";
    /**
     * The table name is joined into SQL text and passed to insert, query and delete without
     * binding, so a helper's table has to be one the database actually holds.
     */
    public static final String TABLE_NAVIGATION = "navigation_history";

    private static final String DB_NAME = "search_cache.db";
    /**
     * onCreate runs only when the file does not exist yet, and onUpgrade is empty, so raising this
     * number leaves existing tables as they are.
     */
    private static final int DB_VERSION = 1;

    /**
     * Fixed per helper; the search screen and the route picker each hold their own helper on the
     * same file.
     */
    private final String table;

    public SearchCacheDbHelper(Context context) {
        this(context, TABLE_SEARCH);
    }

    public SearchCacheDbHelper(Context context, String table) {
        super(context, DB_NAME, null, DB_VERSION);
        this.table = table;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs once per file, so whichever helper opens the file first has to create both
        // tables, or the other history would have no table.
        createTable(db, TABLE_SEARCH);
        createTable(db, TABLE_NAVIGATION);
    }

    private void createTable(SQLiteDatabase db, String name) {
        // The primary key on (poi_id, building_id) gives the once-per-building rule: the same
        // poi_id may appear once in each building, and a second pick hits the key.
        db.execSQL("CREATE TABLE " + name + " (poi_id TEXT NOT NULL, building_id TEXT NOT NULL,"
                + " name_en TEXT, name_chs TEXT, name_tc TEXT, label_x REAL, label_y REAL, floor_name TEXT,"
                + " floor_index INTEGER, color INTEGER, floor_id TEXT, geo_id TEXT, category_id TEXT, layer TEXT,"
                + " time TEXT, PRIMARY KEY (poi_id, building_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores the place with the given time, replacing an earlier row of the same place.
     */
    public void updateOrInsert(PoiItem item, String time) {
        // Every column is written each time, so a renewed row also takes any changed names,
        // position or floor of the place.
        ContentValues v = new ContentValues();
        v.put("poi_id", item.getPoi_id());
        v.put("building_id", item.getBuilding_id());
        v.put("name_en", item.getName_en());
        v.put("name_chs", item.getName_chs());
        v.put("name_tc", item.getName_tc());
        v.put("label_x", item.getLabel_x());
        v.put("label_y", item.getLabel_y());
        v.put("floor_name", item.getFloor_name());
        v.put("floor_index", item.getFloor_index());
        v.put("color", item.getColor());
        v.put("floor_id", item.getFloor_id());
        v.put("geo_id", item.getGeo_id());
        v.put("category_id", item.getCategory_id());
        v.put("layer", item.getLayer());
        v.put("time", time);
        // REPLACE deletes the clashing row and inserts a new one, which gets a new rowid; the
        // rowid tie-break of the read then puts the latest write first among rows with equal time
        // text.
        getWritableDatabase().insertWithOnConflict(table, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * At most limit places of the building, newest first.
     */
    public ArrayList<PoiItem> filterAllCacheResultByBuildingId(String buildingId, int limit) {
        // A null building gives an empty list without touching the database.
        ArrayList<PoiItem> items = new ArrayList<PoiItem>();
        if (buildingId == null) {
            return items;
        }
        // Time is TEXT and sorts by character, so newest first holds only while the time strings
        // sort like dates; a negative limit means no limit in SQLite, and 0 returns no rows.
        Cursor c = getReadableDatabase().query(table, null, "building_id=?", new String[]{buildingId},
                null, null, "time DESC, rowid DESC", String.valueOf(limit));
        try {
            while (c.moveToNext()) {
                PoiItem item = new PoiItem();
                item.setPoi_id(c.getString(c.getColumnIndex("poi_id")));
                item.setBuilding_id(c.getString(c.getColumnIndex("building_id")));
                item.setName_en(c.getString(c.getColumnIndex("name_en")));
                item.setName_chs(c.getString(c.getColumnIndex("name_chs")));
                item.setName_tc(c.getString(c.getColumnIndex("name_tc")));
                item.setLabel_x(c.getDouble(c.getColumnIndex("label_x")));
                item.setLabel_y(c.getDouble(c.getColumnIndex("label_y")));
                item.setFloor_name(c.getString(c.getColumnIndex("floor_name")));
                item.setFloor_index(c.getInt(c.getColumnIndex("floor_index")));
                item.setColor(c.getInt(c.getColumnIndex("color")));
                item.setFloor_id(c.getString(c.getColumnIndex("floor_id")));
                item.setGeo_id(c.getString(c.getColumnIndex("geo_id")));
                item.setCategory_id(c.getString(c.getColumnIndex("category_id")));
                item.setLayer(c.getString(c.getColumnIndex("layer")));
                item.setTime(c.getString(c.getColumnIndex("time")));
                items.add(item);
            }
        } finally {
            // Closed in finally so a failing getter does not leave the cursor open.
            c.close();
        }
        return items;
    }

    /**
     * Deletes every place of this table, for all buildings.
     */
    public void cleanData() {
        // Only this helper's table is emptied; the other history in the same file is kept.
        getWritableDatabase().delete(table, null, null);
    }
}
