/*
 * Carries one beacon's three identifying strings and lets Android pass it between components
 * inside a Parcel. The Parcel constructor rebuilds an instance by reading the fields in the order
 * writeToParcel writes them, and CREATOR is how the platform reaches that constructor. The
 * no-argument constructor leaves all three fields null until the setters fill them.
 */
package cn.mm.hkstp.hkstp.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An iBeacon of a push entity: uuid with dashes, major and minor as decimal text.
 */
public class PreferentialBeacon implements Parcelable {
    private String uuid;
    private String major;
    private String minor;

    public PreferentialBeacon() {
    }

    /**
     * The read order must match writeToParcel exactly; all three fields are strings, so a
     * reordered side would swap values without any error.
     */
    protected PreferentialBeacon(Parcel in) {
        uuid = in.readString();
        major = in.readString();
        minor = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(major);
        dest.writeString(minor);
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * The platform looks up this static field by the name CREATOR; without it, reading the object
     * back from a Parcel or Bundle fails at runtime.
     */
    public static final Creator<PreferentialBeacon> CREATOR = new Creator<PreferentialBeacon>() {
        @Override
        public PreferentialBeacon createFromParcel(Parcel in) {
            return new PreferentialBeacon(in);
        }

        @Override
        public PreferentialBeacon[] newArray(int size) {
            return new PreferentialBeacon[size];
        }
    };

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getMinor() {
        return minor;
    }

    public void setMinor(String minor) {
        this.minor = minor;
    }
}
