// Stand-in for MPAndroidChart's ComponentBase (the library is not served here): keeps a chart component's text colour; draws nothing, so the enabled flag and text size are taken and not kept.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {

    protected int mTextColor = Color.BLACK;

    public void setEnabled(boolean enabled) {
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextSize(float size) {
    }
}
