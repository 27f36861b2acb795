// Stand-in for MPAndroidChart's BubbleEntry (the library is not served here): keeps a bubble's x, y and size; draws nothing.
package com.github.mikephil.charting.data;

public class BubbleEntry extends Entry {

    private final float mSize;

    public BubbleEntry(float x, float y, float size) {
        super(x, y);
        mSize = size;
    }

    public float getSize() {
        return mSize;
    }
}
