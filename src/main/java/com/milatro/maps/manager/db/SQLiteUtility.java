package com.milatro.maps.manager.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.milatro.mapsdk.NPMapEnvironment;
import cn.milatro.mapsdk.NPMapLanguage;

import com.milatro.maps.MapFileController;
import com.milatro.maps.entity.PoiItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Queries the places database of the downloaded map (<root>/<cityId>/<buildingId>/<buildingId>_POI.db,
 * table POI with PoiItem's columns). The database is opened for each query, so it follows the map
 * file in use; without it the queries find nothing.
 */
public class SQLiteUtility {

    private static final String TABLE = "POI";

    /**
     * Nothing to prepare: the database comes with the map, which is not there yet at start.
     */
    public static void initialize(Context context) {
    }

    public PoiItem getPoiDataByPoiId(String poiId) {
        ArrayList<PoiItem> items = query("POI_ID = ?", new String[]{poiId}, "1");
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * A place of the category; it carries the category's colour.
     */
    public PoiItem getColorIdByCategoryId(int categoryId) {
        ArrayList<PoiItem> items = query("CATEGORY_ID = ?", new String[]{String.valueOf(categoryId)}, "1");
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * The places on the item's floor named as the item is in the map language.
     */
    public ArrayList<PoiItem> getPoiDataByPoiItem(PoiItem item) {
        return query(nameColumn() + " = ? AND FLOOR_INDEX = ?",
                new String[]{item.getNameByLanguage(), String.valueOf(item.getFloor_index())}, null);
    }

    /**
     * The places whose name in any language contains the text.
     */
    public ArrayList<PoiItem> getPoiDataByPoiItem(String name) {
        String like = "%" + name + "%";
        return query("NAME_EN LIKE ? OR NAME_TC LIKE ? OR NAME_CHS LIKE ?", new String[]{like, like, like}, null);
    }

    private static String nameColumn() {
        NPMapLanguage language = NPMapEnvironment.getMapLanguage();
        if (language == NPMapLanguage.NPTraditionalChinese) {
            return "NAME_TC";
        }
        if (language == NPMapLanguage.NPSimplifiedChinese) {
            return "NAME_CHS";
        }
        return "NAME_EN";
    }

    private ArrayList<PoiItem> query(String selection, String[] args, String limit) {
        ArrayList<PoiItem> items = new ArrayList<>();
        MapFileController controller = MapFileController.getInstance();
        String path = controller.getPoiPath(controller.getCityId(), controller.getBuildingId());
        if (!new File(path).isFile()) {
            return items;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        try {
            Cursor c = db.query(TABLE, null, selection, args, null, null, "rowid", limit);
            try {
                while (c.moveToNext()) {
                    items.add(read(c));
                }
            } finally {
                c.close();
            }
        } finally {
            db.close();
        }
        return items;
    }

    /** The place in the cursor's current row of a POI table. */
    public static PoiItem read(Cursor c) {
        PoiItem item = new PoiItem();
        item.setGeo_id(c.getString(c.getColumnIndexOrThrow("GEO_ID")));
        item.setPoi_id(c.getString(c.getColumnIndexOrThrow("POI_ID")));
        item.setBuilding_id(c.getString(c.getColumnIndexOrThrow("BUILDING_ID")));
        item.setFloor_id(c.getString(c.getColumnIndexOrThrow("FLOOR_ID")));
        item.setName_en(c.getString(c.getColumnIndexOrThrow("NAME_EN")));
        item.setName_chs(c.getString(c.getColumnIndexOrThrow("NAME_CHS")));
        item.setName_tc(c.getString(c.getColumnIndexOrThrow("NAME_TC")));
        item.setCategory_id(c.getString(c.getColumnIndexOrThrow("CATEGORY_ID")));
        item.setColor(c.getInt(c.getColumnIndexOrThrow("COLOR")));
        item.setFloor_index(c.getInt(c.getColumnIndexOrThrow("FLOOR_INDEX")));
        item.setFloor_name(c.getString(c.getColumnIndexOrThrow("FLOOR_NAME")));
        item.setLabel_x(c.getDouble(c.getColumnIndexOrThrow("LABEL_X")));
        item.setLabel_y(c.getDouble(c.getColumnIndexOrThrow("LABEL_Y")));
        item.setLayer(c.getString(c.getColumnIndexOrThrow("LAYER")));
        return item;
    }
}
