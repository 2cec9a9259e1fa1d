package cn.milatro.mapsdk.entity;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the map SDK's picture marker symbol: an image with its size and its offset from
 * the anchor point, used by graphics on the map.
 */
public class NPPictureMarkerSymbol {
    private final Drawable drawable;
    private float width;
    private float height;
    private float offsetX;
    private float offsetY;

    public NPPictureMarkerSymbol(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }
}
