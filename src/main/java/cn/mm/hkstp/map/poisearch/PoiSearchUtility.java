package cn.mm.hkstp.map.poisearch;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.mm.hkstp.map.entity.Shop;

import com.milatro.maps.MapFileController;
import com.milatro.maps.entity.PoiItem;
import com.milatro.maps.manager.db.SQLiteUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Local look-ups in the POI database of the downloaded map (MapFileController.getPoiPath): places
 * by category and the shop record of a place (name look-ups are SQLiteUtility's). Each call opens
 * the file read-only and closes it again; no database gives no rows.
 */
public class PoiSearchUtility {

    private static final String POI_TABLE = "POI";
    private static final String SHOP_TABLE = "SHOP";

    /**
     * Nothing to prepare ahead: every look-up opens the file of the map in use at that time.
     */
    public static void initialize(Context context) {
    }

    /**
     * Places of any of the given categories, in floor order.
     */
    public ArrayList<PoiItem> searchByCategoryIds(String cityId, String buildingId, int[] categoryIds) {
        StringBuilder marks = new StringBuilder();
        String[] args = new String[categoryIds.length];
        for (int i = 0; i < categoryIds.length; i++) {
            marks.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(categoryIds[i]);
        }
        return query(cityId, buildingId, "SELECT * FROM " + POI_TABLE + " WHERE CATEGORY_ID IN (" + marks
                + ") ORDER BY FLOOR_INDEX", args);
    }

    /**
     * Groups places by their floor number.
     */
    public static HashMap<Integer, ArrayList<PoiItem>> groupByFloor(ArrayList<PoiItem> items) {
        HashMap<Integer, ArrayList<PoiItem>> map = new HashMap<Integer, ArrayList<PoiItem>>();
        for (PoiItem item : items) {
            ArrayList<PoiItem> list = map.get(item.getFloor_index());
            if (list == null) {
                list = new ArrayList<PoiItem>();
                map.put(item.getFloor_index(), list);
            }
            list.add(item);
        }
        return map;
    }

    /**
     * The shop record kept for a place in the map's POI database, or null when the place has none
     * (or the map carries no shop table).
     */
    public Shop getShopByPoiId(String poiId) {
        MapFileController files = MapFileController.getInstance();
        SQLiteDatabase db = open(files.getCityId(), files.getBuildingId());
        if (db == null) {
            return null;
        }
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{SHOP_TABLE});
            boolean hasTable = c.moveToFirst();
            c.close();
            if (!hasTable) {
                return null;
            }
            c = db.rawQuery("SELECT * FROM " + SHOP_TABLE + " WHERE POI_ID=?", new String[]{poiId});
            if (!c.moveToFirst()) {
                return null;
            }
            Shop shop = new Shop();
            shop.setAdd(text(c, "add"));
            shop.setCpc(text(c, "cpc"));
            shop.setTel(text(c, "tel"));
            shop.setShopHours(text(c, "shopHours"));
            shop.setShopType(text(c, "shopType"));
            shop.setShopLogo(text(c, "shopLogo"));
            shop.setImageId(text(c, "imageId"));
            return shop;
        } finally {
            if (c != null) {
                c.close();
            }
            db.close();
        }
    }

    private ArrayList<PoiItem> query(String cityId, String buildingId, String sql, String[] args) {
        ArrayList<PoiItem> items = new ArrayList<PoiItem>();
        SQLiteDatabase db = open(cityId, buildingId);
        if (db == null) {
            return items;
        }
        Cursor c = null;
        try {
            c = db.rawQuery(sql, args);
            while (c.moveToNext()) {
                items.add(SQLiteUtility.read(c));
            }
        } finally {
            if (c != null) {
                c.close();
            }
            db.close();
        }
        return items;
    }

    private SQLiteDatabase open(String cityId, String buildingId) {
        if (TextUtils.isEmpty(cityId) || TextUtils.isEmpty(buildingId)) {
            return null;
        }
        String path = MapFileController.getInstance().getPoiPath(cityId, buildingId);
        if (!new File(path).isFile()) {
            return null;
        }
        return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
    }

    private static String text(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? null : c.getString(i);
    }
}
