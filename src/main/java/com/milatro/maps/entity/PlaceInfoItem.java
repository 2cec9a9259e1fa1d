/*
 * Carries a building's identity and beacon settings between Android components by writing its four
 * strings to a Parcel and reading them back in the same order.
 */
package com.milatro.maps.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The building a map, its positioning and its searches are for: city and building ids, and the
 * beacon region (proximity UUID, major; an empty major means any) of its positioning beacons.
 */
public class PlaceInfoItem implements Parcelable {
    private String cityId;
    private String buildingId;
    private String beaconServiceUuid;
    private String beaconRegionMajor;

    /**
     * Needed for building an item with setters, since the Parcel constructor is protected.
     */
    public PlaceInfoItem() {
    }

    /**
     * Reads in the order writeToParcel writes; changing one without the other swaps the fields.
     */
    protected PlaceInfoItem(Parcel in) {
        cityId = in.readString();
        buildingId = in.readString();
        beaconServiceUuid = in.readString();
        beaconRegionMajor = in.readString();
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public String getBeaconServiceUuid() {
        return beaconServiceUuid;
    }

    public void setBeaconServiceUuid(String beaconServiceUuid) {
        this.beaconServiceUuid = beaconServiceUuid;
    }

    public String getBeaconRegionMajor() {
        return beaconRegionMajor;
    }

    public void setBeaconRegionMajor(String beaconRegionMajor) {
        this.beaconRegionMajor = beaconRegionMajor;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel writes null strings too, so unset fields come back as null.
        dest.writeString(cityId);
        dest.writeString(buildingId);
        dest.writeString(beaconServiceUuid);
        dest.writeString(beaconRegionMajor);
    }

    /**
     * Parcelable needs this public static CREATOR to rebuild items, and arrays of them, from a
     * Parcel.
     */
    public static final Creator<PlaceInfoItem> CREATOR = new Creator<PlaceInfoItem>() {
        @Override
        public PlaceInfoItem createFromParcel(Parcel in) {
            return new PlaceInfoItem(in);
        }

        @Override
        public PlaceInfoItem[] newArray(int size) {
            return new PlaceInfoItem[size];
        }
    };
}
