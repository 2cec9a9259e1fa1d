package cn.milatro.mapsdk.entity;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the map SDK's picture marker symbol: an image with its size and its offset from
 * the anchor point, used by graphics on the map. The stand-in map view draws no graphics, so the
 * symbol keeps nothing.
 */
public class NPPictureMarkerSymbol {

    public NPPictureMarkerSymbol(Drawable drawable) {
    }

    public void setWidth(float width) {
    }

    public void setHeight(float height) {
    }

    public void setOffsetX(float offsetX) {
    }

    public void setOffsetY(float offsetY) {
    }
}
