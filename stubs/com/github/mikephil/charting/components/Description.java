// Stand-in for MPAndroidChart's Description (the library is not served here): a chart's description; only drawn by the library, so its text is taken and not kept.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {

    public void setText(String text) {
    }
}
