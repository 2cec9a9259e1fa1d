package cn.milatro.mapsdk.entity;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the map SDK's picture marker symbol: an image with its size and its offset from
 * the anchor point (in dp, the offset y upward), used by graphics on the map and for the location.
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

    /**
     * Draws the image for the anchor at x, y (pixels), dp turned to pixels by the density.
     */
    public void draw(Canvas canvas, float x, float y, float density) {
        float cx = x + offsetX * density;
        float cy = y - offsetY * density;
        float w = width * density / 2;
        float h = height * density / 2;
        drawable.setBounds(Math.round(cx - w), Math.round(cy - h), Math.round(cx + w), Math.round(cy + h));
        drawable.draw(canvas);
    }
}
