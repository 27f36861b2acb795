// Stand-in for MPAndroidChart's LegendEntry (the library is not served here): keeps one legend entry's label, form and colour; draws nothing.
package com.github.mikephil.charting.components;

public class LegendEntry {

    public String label;
    public Legend.LegendForm form = Legend.LegendForm.DEFAULT;
    public int formColor;

    public LegendEntry() {
    }
}
