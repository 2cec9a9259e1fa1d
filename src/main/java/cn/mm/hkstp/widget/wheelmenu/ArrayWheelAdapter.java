/*
 * Adapts a list for WheelView, which reads the count and the text at each index.
 */
package cn.mm.hkstp.widget.wheelmenu;

import java.util.List;

/**
 * Wheel adapter over a list; each item shows as its toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

    private List<T> items;
    /**
     * A width in characters given by the caller, not measured from the items; WheelView sizes
     * itself to this many digit widths.
     */
    private int length;

    public ArrayWheelAdapter(List<T> items, int length) {
        this.items = items;
        this.length = length;
    }

    @Override
    public String getItem(int index) {
        return items.get(index).toString();
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public int getMaximumLength() {
        return length;
    }
}
