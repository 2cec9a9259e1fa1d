/*
 * A plain data holder for one point of interest on an indoor map: names in three languages, a
 * label position, floor details, several identifiers, a layer code, a color and a time.
 * getNameByLanguage and setNameByLanguage pick the name field that matches the language reported
 * by NPMapEnvironment at call time, and use the English name for any other language. The item can
 * travel between Android components as a Parcelable. writeToParcel and the Parcel constructor form
 * a pair that must stay in step field by field.
 */
package com.milatro.maps.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.milatro.mapsdk.NPMapEnvironment;

/**
 * Poi元素
 */

public class PoiItem implements Parcelable {
    /**
     * One display name per language. Which of the three getNameByLanguage returns depends on the
     * current map language.
     */
    public String name_en;
    public String name_chs;
    public String name_tc;
    /**
     * Map coordinates of the POI label. MapViewManager.addMark(PoiItem, ...) places its marker at
     * (label_x, label_y).
     */
    public double label_x;
    public double label_y;
    public String floor_name;
    public int floor_index;
    public int color;
    public String poi_id;
    public String floor_id;
    public String geo_id;
    public String building_id;
    public String category_id;
    /**
     * Kept as text. MapViewManager parses it as an integer where 1, 2 and 3 select the room, asset
     * and facility layers. Any other value, including non-numeric text or null, selects no layer.
     */
    public String layer;
    public String time;

    /**
     * Not written by writeToParcel, so an item rebuilt from a Parcel has a null type.
     */
    public String type;

    public String getName_tc() {
        return name_tc;
    }

    public void setName_tc(String name_tc) {
        this.name_tc = name_tc;
    }

    public String getName_en() {
        return name_en;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGeo_id() {
        return geo_id;
    }

    public void setGeo_id(String geo_id) {
        this.geo_id = geo_id;
    }

    public String getBuilding_id() {
        return building_id;
    }

    public void setBuilding_id(String building_id) {
        this.building_id = building_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getLayer() {
        return layer;
    }

    public void setLayer(String layer) {
        this.layer = layer;
    }

    public String getPoi_id() {
        return poi_id;
    }

    public void setPoi_id(String poi_id) {
        this.poi_id = poi_id;
    }

    public String getFloor_id() {
        return floor_id;
    }

    public void setFloor_id(String floor_id) {
        this.floor_id = floor_id;
    }


    public int getFloor_index() {
        return floor_index;
    }

    public void setFloor_index(int floor_index) {
        this.floor_index = floor_index;
    }

    public String getFloor_name() {
        return floor_name;
    }

    public void setFloor_name(String floor_name) {
        this.floor_name = floor_name;
    }

    public String getName_chs() {
        return name_chs;
    }

    /**
     * The language is read on every call, so the same item can return different names after the
     * map language changes. The result is null when the field for that language was never set.
     */
    public String getNameByLanguage() {
        String name = null;
        switch (NPMapEnvironment.getMapLanguage()) {
            case NPSimplifiedChinese:
                name = getName_chs();
                break;

            case NPEnglish:
                name = getName_en();
                break;

            case NPTraditionalChinese:
                name = getName_tc();
                break;

            default:
                name = getName_en();
        }
        return name;
    }

    public void setName_chs(String name_chs) {
        this.name_chs = name_chs;
    }

    /**
     * Writes only the field for the current language and leaves the other two unchanged. It reads
     * back through getNameByLanguage only while the language is the same.
     */
    public void setNameByLanguage(String name) {
        switch (NPMapEnvironment.getMapLanguage()) {
            case NPSimplifiedChinese:
                setName_chs(name);
                break;
            case NPEnglish:
                setName_en(name);
                break;
            case NPTraditionalChinese:
                setName_tc(name);
                break;
            default:
                setName_en(name);
                break;
        }
    }

    public double getLabel_x() {
        return label_x;
    }

    public void setLabel_x(double label_x) {
        this.label_x = label_x;
    }

    public double getLabel_y() {
        return label_y;
    }

    public void setLabel_y(double label_y) {
        this.label_y = label_y;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel values are read back by position, not by name, so this order must match the
        // Parcel constructor exactly, with color last.
        dest.writeString(name_chs);
        dest.writeString(name_en);
        dest.writeString(name_tc);
        dest.writeDouble(label_x);
        dest.writeDouble(label_y);
        dest.writeString(floor_name);
        dest.writeInt(floor_index);
        dest.writeString(poi_id);
        dest.writeString(floor_id);
        dest.writeString(geo_id);
        dest.writeString(building_id);
        dest.writeString(category_id);
        dest.writeString(layer);
        dest.writeString(time);
        dest.writeInt(color);
    }

    public static final Parcelable.Creator<PoiItem> CREATOR = new Parcelable.Creator<PoiItem>() {

        @Override
        public PoiItem createFromParcel(Parcel source) {
            return new PoiItem(source);
        }

        @Override
        public PoiItem[] newArray(int size) {
            return new PoiItem[size];
        }
    };

    /**
     * Reads in the same order writeToParcel wrote. A new field must be added at the same position
     * in both methods, or every later value is read into the wrong field.
     */
    public PoiItem(Parcel in) {
        name_chs = in.readString();
        name_en = in.readString();
        name_tc = in.readString();
        label_x = in.readDouble();
        label_y = in.readDouble();
        floor_name = in.readString();
        floor_index = in.readInt();
        poi_id = in.readString();
        floor_id = in.readString();
        geo_id = in.readString();
        building_id = in.readString();
        category_id = in.readString();
        layer = in.readString();
        time = in.readString();
        color = in.readInt();
    }

    /**
     * Lets callers create an empty item and fill it through setters. All strings start null and
     * all numbers start at zero.
     */
    public PoiItem() {

    }

}
