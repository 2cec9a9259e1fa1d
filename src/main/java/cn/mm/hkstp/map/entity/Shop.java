/*
 * Value object of seven nullable strings with getters and setters, carried between Android
 * components as a Parcel. writeToParcel writes the fields and the protected constructor, reached
 * through CREATOR, reads them back in the same fixed order.
 */
package cn.mm.hkstp.map.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A shop at a place of the map (fastjson bean of shop/getShops). cpc is the average price,
 * shopLogo an image id, imageId comma-separated image ids.
 */
public class Shop implements Parcelable {
    private String add;
    private String cpc;
    private String tel;
    private String shopHours;
    private String shopType;
    private String shopLogo;
    private String imageId;

    /**
     * Lets a shop be built field by field through the setters.
     */
    public Shop() {
    }

    /**
     * A Parcel holds no field names, so these reads must follow the exact order of writeToParcel;
     * swapping two lines would put, say, tel into cpc.
     */
    protected Shop(Parcel in) {
        add = in.readString();
        cpc = in.readString();
        tel = in.readString();
        shopHours = in.readString();
        shopType = in.readString();
        shopLogo = in.readString();
        imageId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order shared with the Parcel constructor; a new field must be added at the same place in
        // both.
        dest.writeString(add);
        dest.writeString(cpc);
        dest.writeString(tel);
        dest.writeString(shopHours);
        dest.writeString(shopType);
        dest.writeString(shopLogo);
        dest.writeString(imageId);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no flags are reported.
        return 0;
    }

    /**
     * The Parcel machinery looks up a public static field of exactly this name to rebuild a Shop,
     * for example from an Intent extra.
     */
    public static final Creator<Shop> CREATOR = new Creator<Shop>() {
        @Override
        public Shop createFromParcel(Parcel in) {
            return new Shop(in);
        }

        @Override
        public Shop[] newArray(int size) {
            return new Shop[size];
        }
    };

    public String getAdd() {
        return add;
    }

    public void setAdd(String add) {
        this.add = add;
    }

    public String getCpc() {
        return cpc;
    }

    public void setCpc(String cpc) {
        this.cpc = cpc;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getShopHours() {
        return shopHours;
    }

    public void setShopHours(String shopHours) {
        this.shopHours = shopHours;
    }

    public String getShopType() {
        return shopType;
    }

    public void setShopType(String shopType) {
        this.shopType = shopType;
    }

    public String getShopLogo() {
        return shopLogo;
    }

    public void setShopLogo(String shopLogo) {
        this.shopLogo = shopLogo;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }
}
